/*
 * Holds the server's description of the latest package. XStream fills the private fields by
 * reflection from the child elements of apkInfo, so the field names must match the XML tag names.
 */
package com.ixdevia.iwan2.common.update;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 服务器上最新安装包的说明（SleepAndHealth.xml）：
 * &lt;apkInfo&gt;&lt;name&gt;…&lt;/name&gt;&lt;version&gt;2&lt;/version&gt;&lt;url&gt;…&lt;/url&gt;&lt;/apkInfo&gt;
 */
@XStreamAlias("apkInfo")
public class ApkInfo {
	/*安装包名称*/
	private String name;
	/*版本号，与 versionCode 比较*/
	private int version;
	/*下载地址*/
	private String url;

	public String getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}
}
