/*
 * Builds the XML record for a find-password request from a FindpwdRequestEntity, escaping the user
 * id and email.
 */
package com.ixdevia.iwan2.util;

import com.ixdevia.iwan2.common.api.net.entity.request.FindpwdRequestEntity;

public class XmlUtil {

	/**
	 * 发送找回密码邮件时用户所传数据转换为Xml
	 * 
	 * @param requestData
	 */
	public static String SendFindPassword(Object requestData) {
		FindpwdRequestEntity findpwdRequestEntity = (FindpwdRequestEntity) requestData;
		StringBuffer sbbody = new StringBuffer();
		sbbody.append("<record><username>" + escapeXml(findpwdRequestEntity.getUserid()) + "</username><useremail>"
				+ escapeXml(findpwdRequestEntity.getEmail()) + "</useremail></record>");
		return sbbody.toString();

	}

	// 转义用户输入中的XML特殊字符
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first, so the entities added by later replacements are not
		// escaped again: "<" becomes "&lt;", not "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

}
