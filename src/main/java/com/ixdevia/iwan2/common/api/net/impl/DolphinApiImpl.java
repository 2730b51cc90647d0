/*
 * Sends each API call to a server over a TCP socket on a background AsyncTask and reports the
 * result to an optional NetworkHandler. Each public method fixes a protocol code and passes its
 * request entity to excute. excute encodes the payload, frames it with NcFormatUtil, writes it in
 * GBK, reads the reply until the server closes the stream, and reverses the encoding on the reply
 * body. The handler is called in a fixed order: prepare on the UI thread, backgroundSuccess or
 * backgroundFailure on the worker thread, then success or failure, and finally end on the UI
 * thread.
 */
package com.ixdevia.iwan2.common.api.net.impl;

import android.os.AsyncTask;

import com.ixdevia.iwan2.common.api.net.NcFormatUtil;
import com.ixdevia.iwan2.common.api.net.NetworkApi;
import com.ixdevia.iwan2.common.api.net.NetworkHandler;
import com.ixdevia.iwan2.common.api.net.entity.NcRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.NcResponseEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitAlarmClockRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitDevInfoRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitSleepOriginalDataRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitSleepQualityRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.CommitSleepTimeRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.FindpwdRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadAlarmClockRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadDevInfoRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadRecordListRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadRecordRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadRecordsRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadSleepTimeRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoadStatisticsRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.LoginRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.ModifyUserInfoRequestEntity;
import com.ixdevia.iwan2.common.api.net.entity.request.RegistRequestEntity;
import com.ixdevia.iwan2.util.CompressUtil;
import com.ixdevia.iwan2.util.GsonUtil;
import com.ixdevia.iwan2.util.LogUtil;
import com.ixdevia.iwan2.util.XmlUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringEscapeUtils;

public class DolphinApiImpl implements NetworkApi {

	/**
	 * GBK is the wire encoding for the outgoing bytes and for the reader over the reply.
	 */
	private Charset charsetGbk = Charset.forName("gbk");
	/**
	 * Each reply line is converted with UTF-8 after it has been read.
	 */
	private Charset charsetUtf8 = Charset.forName("utf-8");
	/**
	 * Connect and read timeout, ms: a server that does not answer fails the request, and the
	 * requests queued after it go out.
	 */
	private static final int TIMEOUT = 10 * 1000;
	
	@Override
	public void excute(final String proCode, final Object requestData, final NetworkHandler handler) {

		// Every call builds and starts a new task, because an AsyncTask instance can run only
		// once.
		new AsyncTask<Void, Void, Map<String, Object>>() {

			// The map carries the outcome from doInBackground to onPostExecute. KEY_IS_SUCCESS is
			// set by the success path or by either catch, so the Boolean unboxing casts below rely
			// on it.
			final String KEY_IS_SUCCESS = "KEY_IS_SUCCESS";
			final String KEY_EXCEPTION = "KEY_EXCEPTION";
			final String KEY_DATA = "KEY_DATA";

			@Override
			protected void onPreExecute() {
				// A null handler is accepted; every callback checks for it first.
				if (handler != null) {
					handler.prepare();
				}
				super.onPreExecute();
			}

			@Override
			protected Map<String, Object> doInBackground(Void... params) {
				Map<String, Object> map = new HashMap<String, Object>();

				String dataBodyTemp = null;
				String finalSendData = null;

				//+++ 1.格式化data数据
				if(proCode.equals("30014")) {
					// Code 30014 is the only request sent as XML, and it skips the escape, gzip
					// and Base64 chain entirely.
					dataBodyTemp = XmlUtil.SendFindPassword(requestData);
				} else {
					dataBodyTemp = GsonUtil.getGsonInstant().toJson(requestData);
					LogUtil.i("proCode=" + proCode);
					LogUtil.iLong(dataBodyTemp);
					
					String javaScript = StringEscapeUtils.escapeJavaScript(dataBodyTemp);
					byte[] bytes = javaScript.getBytes();
					// 压缩区块 1
					bytes = CompressUtil.gZip(bytes);

					// base64 区块
					dataBodyTemp = new String(Base64.encodeBase64(bytes));
					// --- IWAN2 压缩数据
				}

				// The entity only carries the code and body into NcFormatUtil, which builds the
				// framed string that is actually written.
				NcRequestEntity requestParams = new NcRequestEntity(proCode, dataBodyTemp);
				finalSendData = NcFormatUtil.format(requestParams.getProtocolCode(), requestParams.getDataBody());
				//--- 1.格式化data数据

				//+++ 2.发送请求
				LogUtil.i("send");
				LogUtil.iLong(finalSendData);
				Socket socket = null;
				try {
					// Settings iwan2.server.host and iwan2.server.port, else the default endpoint
					String ip = System.getProperty("iwan2.server.host", DEFAULT_HOST);
					// Integer.getInteger returns DEFAULT_PORT when the property is missing or is
					// not a parseable integer.
					int port = Integer.getInteger("iwan2.server.port", DEFAULT_PORT);

					socket = new Socket();
					// The connect timeout bounds connection setup. setSoTimeout then bounds each
					// blocking read, so readLine throws SocketTimeoutException instead of waiting
					// forever.
					socket.connect(new InetSocketAddress(ip, port), TIMEOUT);
					socket.setSoTimeout(TIMEOUT);

					// 赋予参数
					OutputStream out = socket.getOutputStream();
					// No end-of-request marker or output shutdown follows, so the loop below ends
					// only when the server closes its side.
					out.write(finalSendData.getBytes(charsetGbk));

					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), charsetGbk));
					String tempbf = "";
					StringBuffer sb = new StringBuffer();
					// readLine strips line terminators, and each line gets "\r\n" appended. A
					// two-line reply "a\nb" therefore becomes "a\r\nb\r\n", and an empty reply
					// gives "".
					while ((tempbf = in.readLine()) != null) {
						String decodeStr = new String(tempbf.getBytes(), charsetUtf8);
						sb.append(decodeStr + "\r\n");
					}
					String out_s = sb.toString();
					//--- 2.终于发送请求了

					//+++ 3.接收返回，分析返回
					NcResponseEntity response = NcResponseEntity.generateEntity(out_s);
					byte[] bs = Base64.decodeBase64(response.getDataBody().getBytes());
					// 解压缩区块 2
					bs = CompressUtil.unGZip(bs);

					String deZipData = new String(bs);
					deZipData = StringEscapeUtils.unescapeJavaScript(deZipData);
					// The decoded text replaces the body, so handlers receive the entity with
					// plain JSON rather than its wire form.
					response.setDataBody(deZipData);

					LogUtil.i("receive");
					LogUtil.iLong(response.getDataBody());

					map.put(KEY_DATA, response);
					//--- 3.接收返回，分析返回

					//+++ 4.返回回调
					map.put(KEY_IS_SUCCESS, true);
					//--- 4.返回回调
				} catch (Exception e) {
					// Any failure in framing, I/O, parsing or decoding ends up here. The throwable
					// is handed to the handler instead of being rethrown.
					e.printStackTrace();
					map.put(KEY_IS_SUCCESS, false);
					map.put(KEY_EXCEPTION, e);
				} catch (Error e) {
					// Errors are reported through the same failure path rather than ending the
					// worker thread.
					e.printStackTrace();
					map.put(KEY_IS_SUCCESS, false);
					map.put(KEY_EXCEPTION, e);
				} finally {
					//+++ 5.释放资源
					// 关闭Socket连接  
					if (socket != null && !socket.isClosed()) {
						try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					//--- 5.释放资源
				}

				// These callbacks run on the worker thread before onPostExecute, so a handler can
				// do blocking work here but must not touch views.
				if ((Boolean) map.get(KEY_IS_SUCCESS)) {
					if (handler != null) {
						handler.backgroundSuccess(map.get(KEY_DATA));
					}
				} else {
					if (handler != null) {
						handler.backgroundFailure((Throwable) map.get(KEY_EXCEPTION));
					}
				}

				return map;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				// This runs on the UI thread after doInBackground. end follows both success and
				// failure, so handlers can put cleanup there.
				if ((Boolean) result.get(KEY_IS_SUCCESS)) {
					if (handler != null) {
						handler.success(result.get(KEY_DATA));
					}
				} else {
					if (handler != null) {
						handler.failure((Throwable) result.get(KEY_EXCEPTION));
					}
				}
				if (handler != null) {
					handler.end();
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	@Override
	public void register(RegistRequestEntity params, NetworkHandler handler) {
		// Each wrapper differs only in the protocol code, which NcFormatUtil writes into the frame
		// together with the encoded body.
		final String proCode = "100011";
		excute(proCode, params, handler);
	}

	@Override
	public void login(LoginRequestEntity params, NetworkHandler handler) {
		final String proCode = "100012";
		excute(proCode, params, handler);
	}

	@Override
	public void findpwd(FindpwdRequestEntity params, NetworkHandler handler) {
		// excute compares against this same string to choose XML formatting, so changing only one
		// of the two changes the request format.
		final String proCode = "30014";
		excute(proCode, params, handler);
	}

	@Override
	public void modifyUserInfo(ModifyUserInfoRequestEntity params, NetworkHandler handler) {
		final String proCode = "30008";
		excute(proCode, params, handler);
	}

	@Override
	public void commitSleepQuality(CommitSleepQualityRequestEntity params, NetworkHandler handler) {
		final String proCode = "40001";
		excute(proCode, params, handler);
	}

	@Override
	public void loadStatistics(LoadStatisticsRequestEntity params, NetworkHandler handler) {
		final String proCode = "40002";
		excute(proCode, params, handler);
	}

	@Override
	public void loadRecord(LoadRecordRequestEntity params, NetworkHandler handler) {
		final String proCode = "40003";
		excute(proCode, params, handler);
	}

	@Override
	public void loadRecords(LoadRecordsRequestEntity params, NetworkHandler handler) {
		final String proCode = "40013";
		excute(proCode, params, handler);
	}

	@Override
	public void loadRecordList(LoadRecordListRequestEntity params, NetworkHandler handler) {
		final String proCode = "40004";
		excute(proCode, params, handler);
	}

	@Override
	public void loadDevInfo(LoadDevInfoRequestEntity params, NetworkHandler handler) {
		final String proCode = "40007";
		excute(proCode, params, handler);
	}

	@Override
	public void commitDevInfo(CommitDevInfoRequestEntity params, NetworkHandler handler) {
		final String proCode = "40008";
		excute(proCode, params, handler);
	}

	@Override
	public void commitAlarmClock(CommitAlarmClockRequestEntity params, NetworkHandler handler) {
		final String proCode = "40010";
		excute(proCode, params, handler);
	}

	@Override
	public void loadAlarmClock(LoadAlarmClockRequestEntity params, NetworkHandler handler) {
		final String proCode = "40009";
		excute(proCode, params, handler);
	}

	@Override
	public void commitSleepTime(CommitSleepTimeRequestEntity params, NetworkHandler handler) {
		final String proCode = "40012";
		excute(proCode, params, handler);
	}

	@Override
	public void loadSleepTime(LoadSleepTimeRequestEntity params, NetworkHandler handler) {
		final String proCode = "40011";
		excute(proCode, params, handler);
	}

	@Override
	public void commitSleepOriginal(CommitSleepOriginalDataRequestEntity params, NetworkHandler handler) {
		// Raw sleep data takes the JSON path, so it is gzipped before Base64 and decoded the same
		// way on reply.
		final String proCode = "40014";
		excute(proCode, params, handler);
	}
}
