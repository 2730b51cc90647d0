/*
 * Static helpers that send every request as a POST through one lazily built asynchronous client,
 * passing results to the caller's response handler. Each named method only fixes the target
 * address, and some build it from caller-supplied codes.
 */
package com.ixdevia.iwan2.common.api.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class HttpApi {

	/**
	 * Shared by all calls; it stays null until the first getHttpClient call builds it.
	 */
	private static AsyncHttpClient httpClient = null;

	public static AsyncHttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new AsyncHttpClient();
			// Setting: the standard proxy properties, when given, carry every request
			if (System.getProperty("http.proxyHost") != null) {
				// The port comes from the http.proxyPort system property read as an integer, and
				// falls back to 80 when that property is unset or not a number.
				httpClient.setProxy(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80));
			}
		}
		return httpClient;
	}

	private HttpApi() {
	}

	/**
	 * Sends a POST with no request parameters, even for the lookups that only read a page.
	 */
	public static void executeCommon(String apiUrl, AsyncHttpResponseHandler handler) {
		getHttpClient().post(apiUrl, handler);
	}

	/** 获取服务器手机版本文件内容 */
	public static void getApkInfo(AsyncHttpResponseHandler handler) {
		HttpApi.executeCommon("http://care.vendor.example/apk_update/SleepAndHealth.xml", handler);
	}

	/** 获取省份代码 **/
	public static void getProvincesCode(AsyncHttpResponseHandler handler) {
		HttpApi.executeCommon("http://www.weather.com.cn/data/city3jdata/china.html", handler);
	}

	/** 获取地市行政代码 **/
	public static void getCityCode(String provId, AsyncHttpResponseHandler handler) {
		HttpApi.executeCommon("http://www.weather.com.cn/data/city3jdata/provshi/" + provId + ".html", handler);
	}

	/** 获取区县行政代码 **/
	public static void getCityStationCode(String provId, String cityId, AsyncHttpResponseHandler handler) {
		HttpApi.executeCommon("http://www.weather.com.cn/data/city3jdata/station/" + provId + cityId + ".html", handler);
	}

	/** 获取省市县名称和天气代码 **/
	public static void getCityInfo(String provId, String cityId, String stationId, AsyncHttpResponseHandler handler) {
		// The three codes are joined with no separator, so codes "a", "b" and "c" request the page
		// "abc.html".
		HttpApi.executeCommon("http://www.weather.com.cn/data/cityinfo/" + provId + cityId + stationId + ".html",
				handler);
	}
	/** 获取当前联网所在地市 **/
	public static void getIp(AsyncHttpResponseHandler handler) {
		HttpApi.executeCommon("http://api.go2map.com/engine/api/ipcity/json", handler);
	}
	
}
