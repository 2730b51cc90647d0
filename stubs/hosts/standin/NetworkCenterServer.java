/*
 * Accepts connections on a daemon thread and serves each socket on its own thread. Each request is
 * read as GBK characters until </body>, its protocol code is taken from the x-extern-data-code
 * header, and its body is decoded before dispatch. handle and findPassword are synchronized on the
 * server, so only one request at a time touches the accounts map and the Account records. Any
 * account-bound code creates an empty Account for an unknown name, which is why register and login
 * treat a null password as not registered. Replies are either bare JSON (direct) or a
 * stateCode/msg/data wrapper, and both are sent with state 001; a decoding or handler failure
 * gives 002 with the exception text. The Content-Length written by format counts its own header
 * line: the 16-character key, 8 digits and CRLF add 26 to the rest.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdevia.iwan2.common.api.net.NetworkApi;
import com.ixdevia.iwan2.util.CompressUtil;
import com.ixdevia.iwan2.util.StringUtil;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringEscapeUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the vendor's NetworkCenter server, a small working replacement for tests and for
 * the start command; not the vendor's service. It speaks the protocol as DolphinApiImpl writes and
 * NcResponseEntity parses it: one request per connection, headers with the protocol code, a
 * &lt;body&gt; of base64(gzip(escapeJavaScript(JSON))) (plain XML for 30014); the reply headers are
 * read by line position and its body is always base64(gzip(escapeJavaScript(text))); the socket
 * is closed after the reply. Accounts, profiles, bands, alarms, sleep windows and nights are kept
 * in memory but for portraits, which {@link HttpStandIn} serves from disk; the nights of 40014 are
 * computed from the band's raw data by {@link RawNights}.
 * <p>
 * Alone: {@code main [port]} (default 4123). In-process: {@link #startLocal()}, which also sets
 * the settings iwan2.server.host and iwan2.server.port that point the app at it.
 */
public class NetworkCenterServer {
	private static final Charset GBK = Charset.forName("gbk");
	private static final Charset UTF8 = Charset.forName("utf-8");

	private final ServerSocket serverSocket;
	private final Map<String, Account> accounts = new HashMap<String, Account>();

	static class Account {
		String password;
		String email;
		JsonObject profile = new JsonObject();
		String mac = "";
		String alarm = "";
		String sleep;
		String wakeup;
		TreeMap<Integer, JsonObject> nights = new TreeMap<Integer, JsonObject>();
	}

	public NetworkCenterServer(int port, InetAddress bindAddress) throws IOException {
		serverSocket = new ServerSocket(port, 50, bindAddress);
		Thread acceptor = new Thread("NetworkCenter stand-in") {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						new Thread() {
							@Override
							public void run() {
								serve(socket);
							}
						}.start();
					} catch (IOException closed) {
						return;
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/**
	 * Runs the server on a free loopback port and points the app at it.
	 */
	public static NetworkCenterServer startLocal() throws IOException {
		NetworkCenterServer server = new NetworkCenterServer(0, InetAddress.getLoopbackAddress());
		System.setProperty("iwan2.server.host", "127.0.0.1");
		System.setProperty("iwan2.server.port", String.valueOf(server.getPort()));
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : NetworkApi.DEFAULT_PORT;
		new NetworkCenterServer(port, null);
		System.out.println("NetworkCenter stand-in listening on port " + port);
		Thread.currentThread().join();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	private void serve(Socket socket) {
		try {
			Reader in = new InputStreamReader(socket.getInputStream(), GBK);
			StringBuilder request = new StringBuilder();
			int c;
			while (request.indexOf("</body>") < 0 && (c = in.read()) != -1) {
				request.append((char) c);
			}
			String code = header(request, "x-extern-data-code: ");
			String body = request.substring(request.indexOf("<body>") + 6, request.indexOf("</body>"));
			String[] reply;
			try {
				if ("30014".equals(code)) {
					reply = findPassword(body);
				} else {
					byte[] json = CompressUtil.unGZip(Base64.decodeBase64(body.getBytes(UTF8)));
					reply = handle(code, JsonParser.parseString(StringEscapeUtils.unescapeJavaScript(new String(json, UTF8))).getAsJsonObject());
				}
			} catch (Exception e) {
				reply = new String[] { "002", "请求无法处理：" + e };
			}
			OutputStream out = socket.getOutputStream();
			out.write(format(code, reply[0], reply[1]).getBytes(GBK));
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static String header(CharSequence request, String key) {
		for (String line : request.toString().split("\n")) {
			if (line.startsWith(key)) {
				return line.substring(key.length()).trim();
			}
		}
		return "";
	}

	/**
	 * Reply headers in the line positions NcResponseEntity reads: 2 time, 3 state code, 6
	 * protocol code.
	 */
	public static String format(String code, String stateCode, String text) {
		byte[] zipped = CompressUtil.gZip(StringEscapeUtils.escapeJavaScript(text).getBytes(UTF8));
		String rest = "x-extern-ver: V1.0\r\n"
				+ "x-extern-date-time: " + new SimpleDateFormat("yyyy-M-d H:m:s").format(new Date()) + "\r\n"
				+ "x-extern-error-code: " + stateCode + "\r\n"
				+ "x-extern-next-code: 000\r\n"
				+ "x-up-calling-line-id: (null)\r\n"
				+ "x-extern-data-code: " + code + "\r\n"
				+ "\r\n"
				+ "<body>" + new String(Base64.encodeBase64(zipped), UTF8) + "</body>";
		String first = "Content-Length: ";
		return first + String.format("%08d", first.length() + 10 + rest.length()) + "\r\n" + rest;
	}

	private static String[] direct(JsonElement json) {
		return new String[] { "001", json.toString() };
	}

	private static String[] wrapped(String stateCode, String msg, JsonElement data) {
		JsonObject json = new JsonObject();
		json.addProperty("stateCode", stateCode);
		json.addProperty("msg", msg);
		if (data != null) {
			json.add("data", data);
		}
		return new String[] { "001", json.toString() };
	}

	private static String text(JsonObject json, String key) {
		JsonElement e = json.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** accounts are 1 to 32 letters, digits or _ @ . - */
	private static boolean isAccount(String s) {
		return s != null && s.matches("[\\w@.\\-]{1,32}");
	}

	private Account account(JsonObject json) {
		String name = text(json, json.has("username") ? "username" : "userid");
		Account account = accounts.get(name);
		if (account == null) {
			account = new Account();
			accounts.put(name, account);
		}
		return account;
	}

	private synchronized String[] handle(String code, JsonObject json) throws Exception {
		if ("100011".equals(code)) {
			return register(json);
		} else if ("100012".equals(code)) {
			return login(json);
		}
		Account account = account(json);
		if ("30008".equals(code)) {
			for (String key : new String[] { "address", "birthday", "height", "weight", "sexCode" }) {
				account.profile.add(key, json.get(key));
			}
			// The portrait (hex of PNG data) is kept for the HTTP stand-in to serve; the login
			// answers with its URL. A save without one keeps the last.
			if (!isBlank(text(json, "portrait"))) {
				account.profile.addProperty("portraitUrl",
						HttpStandIn.savePortrait(text(json, "userid"), StringUtil.hexString2Bytes(text(json, "portrait"))));
			}
			account.profile.addProperty("hasInfo", 1);
			return wrapped("001", "修改成功", null);
		} else if ("40007".equals(code)) {
			JsonObject reply = new JsonObject();
			reply.addProperty("mac", account.mac);
			return direct(reply);
		} else if ("40008".equals(code)) {
			account.mac = text(json, "mac");
			return wrapped("001", "保存成功", null);
		} else if ("40009".equals(code)) {
			JsonObject reply = new JsonObject();
			reply.addProperty("alarm", account.alarm);
			return direct(reply);
		} else if ("40010".equals(code)) {
			account.alarm = text(json, "alarm");
			return wrapped("001", "保存成功", null);
		} else if ("40011".equals(code)) {
			JsonObject reply = new JsonObject();
			reply.addProperty("sleep", account.sleep);
			reply.addProperty("wakeup", account.wakeup);
			return direct(reply);
		} else if ("40012".equals(code)) {
			account.sleep = text(json, "sleep");
			account.wakeup = text(json, "wakeup");
			return wrapped("001", "保存成功", null);
		} else if ("40013".equals(code)) {
			return direct(loadRecords(account, text(json, "date")));
		} else if ("40014".equals(code)) {
			JsonArray reply = new JsonArray();
			for (JsonObject night : RawNights.compute(strings(json, "heartRates"), strings(json, "acts"))) {
				account.nights.put(night.get("date").getAsInt(), night);
				reply.add(night);
			}
			return direct(reply);
		}
		return new String[] { "002", "不支持的协议 " + code };
	}

	private static List<String> strings(JsonObject json, String key) {
		List<String> list = new ArrayList<String>();
		if (json.has(key) && json.get(key).isJsonArray()) {
			for (JsonElement e : json.getAsJsonArray(key)) {
				list.add(e.getAsString());
			}
		}
		return list;
	}

	private String[] register(JsonObject json) {
		String name = text(json, "userid");
		if (!isAccount(name)) {
			return wrapped("003", "账号格式不正确", null);
		}
		Account account = accounts.get(name);
		if (account != null && account.password != null) {
			return wrapped("002", "该账号已被注册", null);
		}
		account = account(json);
		account.password = text(json, "password");
		account.email = text(json, "email");
		account.profile.addProperty("userid", name);
		account.profile.addProperty("hasInfo", 0);
		return wrapped("001", "注册成功", null);
	}

	private String[] login(JsonObject json) {
		String name = text(json, "userid");
		if (!isAccount(name)) {
			return wrapped("003", "账号格式不正确", null);
		}
		Account account = accounts.get(name);
		if (account == null || account.password == null) {
			return wrapped("002", "账号不存在", null);
		}
		if (!account.password.equals(text(json, "password"))) {
			return wrapped("004", "密码错误", null);
		}
		return wrapped("001", "登录成功", account.profile);
	}

	private synchronized String[] findPassword(String xml) {
		String name = unescapeXml(tag(xml, "username"));
		String email = unescapeXml(tag(xml, "useremail"));
		Account account = accounts.get(name);
		if (account != null && account.password != null && email.equalsIgnoreCase(account.email)) {
			return new String[] { "001", "密码已发送到邮箱 " + email };
		}
		return new String[] { "002", "账号与邮箱不匹配" };
	}

	private static String tag(String xml, String tag) {
		int start = xml.indexOf("<" + tag + ">") + tag.length() + 2;
		return xml.substring(start, xml.indexOf("</" + tag + ">"));
	}

	private static String unescapeXml(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	/**
	 * The nights of one month "yyyyMM", or the latest 30.
	 */
	private static JsonArray loadRecords(Account account, String month) {
		JsonArray nights = new JsonArray();
		for (JsonObject night : account.nights.descendingMap().values()) {
			if (isBlank(month) ? nights.size() < 30 : night.get("date").getAsString().startsWith(month)) {
				nights.add(night);
			}
		}
		return nights;
	}
}
