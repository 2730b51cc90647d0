/*
 * Parses a server reply JSON object into a JsonResult holding its stateCode, msg and optional data
 * fields as strings.
 */
package com.ixdevia.iwan2.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 辅助工具类
 */
public class MyJsonParser {
	/**
	 * 解析服务器返回接口的json格式
	 * 
	 * @param message
	 *            需解析的为json格式的数据
	 * @return jsonResult json解析类实例
	 */
	public static JsonResult paser(String message) {
		// Returns null for null input, for text that isn't a JSON object, or when stateCode or msg
		// is missing, since getString throws JSONException for an absent key; a missing data key
		// only leaves data null.
		if (message == null) {
			return null;
		}
		JsonResult jsonResult = new JsonResult();
		try {
			JSONObject jsonObject = new JSONObject(message);
			jsonResult.setStateCode(jsonObject.getString("stateCode"));
			jsonResult.setMsg(jsonObject.getString("msg"));
			// 判断是否存在data属性
			String data = jsonObject.has("data") ? jsonObject.getString("data")
					: null;
			jsonResult.setData(data);
			return jsonResult;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 服务器返回信息类
	 */
	public static class JsonResult {
		/**
		 * 状态码
		 */
		private String stateCode;

		/**
		 * 信息
		 */
		private String msg;

		/**
		 * 数据信息
		 */
		private String data;

		/**
		 * 是否请求成功
		 */
		public boolean isSuccess() {
			// Only the exact string "001" counts as success; a code that StringUtil.isBlank
			// rejects is a failure.
			if (StringUtil.isBlank(stateCode)) {
				return false;
			}
			return stateCode.equals("001");
		}

		public String getStateCode() {
			return stateCode;
		}

		public void setStateCode(String stateCode) {
			this.stateCode = stateCode;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}

	}
}
