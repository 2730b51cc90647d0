/*
 * Reads cities.json once in the constructor and starts a JDK HttpServer whose single root context
 * sends every request through serve. serve picks a reply by host and path, and answers 404 with no
 * body when nothing matches. The host comes from the absolute URI that a proxied request carries,
 * or else from the Host header. A nine-digit city-info id splits 5+2+2 into province, city and
 * station keys, so "123450102" looks up province "12345", city "01" and station "02". The IP
 * lookup maps the caller's address through the ip table to such an id, reuses cityInfo for it and
 * adds the ip field.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the HTTP hosts the app asks (a small working replacement for tests and the start
 * command; none of them is reached): the update description and package on care.vendor.example,
 * the city-code pages of www.weather.com.cn, the IP-to-city service of api.go2map.com and the
 * portraits that the NetworkCenter stand-in keeps, on care.vendor.example. It is a proxy the app
 * sends its requests to (settings http.proxyHost and http.proxyPort), answering them from
 * cities.json and SleepAndHealth.apk beside it and from the portraits' folder. The version that
 * SleepAndHealth.xml announces is the system property standin.apkVersion (default 1), read at each
 * request, so it holds for every stand-in running in the process.
 * <p>
 * Alone: {@code main [port [apkVersion]]}. In-process: {@link #startLocal()}.
 */
public class HttpStandIn {
	private static final String DIR = "stubs/hosts/standin/";
	private static final Pattern PROVINCE = Pattern.compile("/data/city3jdata/provshi/(\\d{5})\\.html");
	private static final Pattern CITY = Pattern.compile("/data/city3jdata/station/(\\d{5})(\\d{2})\\.html");
	private static final Pattern CITY_INFO = Pattern.compile("/data/cityinfo/(\\d{5})(\\d{2})(\\d{2})\\.html");
	/** one file per account, on disk so that the stand-ins can run in separate processes */
	private static final File PORTRAITS = new File("target/standin-portraits");
	private static HttpStandIn local;

	private final HttpServer server;
	private final JsonObject cities;

	public HttpStandIn(InetSocketAddress address) throws IOException {
		InputStreamReader in = new InputStreamReader(Files.newInputStream(new File(DIR + "cities.json").toPath()), "utf-8");
		cities = JsonParser.parseReader(in).getAsJsonObject();
		in.close();
		server = HttpServer.create(address, 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	/**
	 * Runs the stand-in once per process on a free loopback port and sets the proxy settings to
	 * it; the app's HTTP client keeps its proxy once made, so later calls return the same one.
	 */
	public static synchronized HttpStandIn startLocal() throws IOException {
		if (local == null) {
			local = new HttpStandIn(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(local.server.getAddress().getPort()));
		}
		return local;
	}

	/**
	 * Keeps an account's portrait and returns the URL it is served at.
	 */
	static String savePortrait(String account, byte[] image) throws IOException {
		PORTRAITS.mkdirs();
		Files.write(new File(PORTRAITS, account).toPath(), image);
		return "http://care.vendor.example/portrait/" + account;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		if (args.length > 1) {
			System.setProperty("standin.apkVersion", args[1]);
		}
		new HttpStandIn(new InetSocketAddress(port));
		System.out.println("HTTP stand-in listening on port " + port);
	}

	private void serve(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() == null ? exchange.getRequestHeaders().getFirst("Host") : uri.getHost();
		String path = uri.getPath();
		byte[] body = null;
		String type = "text/html; charset=utf-8";
		Matcher m;
		if ("care.vendor.example".equals(host) && "/apk_update/SleepAndHealth.xml".equals(path)) {
			body = ("<apkInfo><name>SleepAndHealth</name><version>" + Integer.getInteger("standin.apkVersion", 1)
					+ "</version><url>http://care.vendor.example/apk_update/SleepAndHealth.apk</url></apkInfo>").getBytes("utf-8");
			type = "text/xml; charset=utf-8";
		} else if ("care.vendor.example".equals(host) && "/apk_update/SleepAndHealth.apk".equals(path)) {
			body = Files.readAllBytes(new File(DIR + "SleepAndHealth.apk").toPath());
			type = "application/vnd.android.package-archive";
		} else if ("care.vendor.example".equals(host) && path.startsWith("/portrait/") && new File(PORTRAITS, path.substring(10)).isFile()) {
			body = Files.readAllBytes(new File(PORTRAITS, path.substring(10)).toPath());
			type = "image/png";
		} else if ("www.weather.com.cn".equals(host)) {
			JsonObject provinces = cities.getAsJsonObject("provinces");
			if ("/data/city3jdata/china.html".equals(path)) {
				body = names(provinces);
			} else if ((m = PROVINCE.matcher(path)).matches() && provinces.has(m.group(1))) {
				body = names(provinces.getAsJsonObject(m.group(1)).getAsJsonObject("cities"));
			} else if ((m = CITY.matcher(path)).matches() && city(m.group(1), m.group(2)) != null) {
				body = city(m.group(1), m.group(2)).getAsJsonObject("stations").toString().getBytes("utf-8");
			} else if ((m = CITY_INFO.matcher(path)).matches()) {
				body = cityInfo(m.group(1) + m.group(2) + m.group(3));
			}
		} else if ("api.go2map.com".equals(host) && "/engine/api/ipcity/json".equals(path)) {
			String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
			if (cities.getAsJsonObject("ip").has(ip)) {
				JsonObject reply = JsonParser.parseString(new String(cityInfo(cities.getAsJsonObject("ip").get(ip).getAsString()), "utf-8"))
						.getAsJsonObject().getAsJsonObject("weatherinfo");
				reply.addProperty("ip", ip);
				body = reply.toString().getBytes("utf-8");
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/** code → name of each entry */
	private static byte[] names(JsonObject entries) throws IOException {
		JsonObject names = new JsonObject();
		for (Map.Entry<String, com.google.gson.JsonElement> e : entries.entrySet()) {
			names.add(e.getKey(), e.getValue().getAsJsonObject().get("name"));
		}
		return names.toString().getBytes("utf-8");
	}

	private JsonObject city(String province, String city) {
		JsonObject p = cities.getAsJsonObject("provinces").getAsJsonObject(province);
		return p == null ? null : p.getAsJsonObject("cities").getAsJsonObject(city);
	}

	/** {"weatherinfo":{"city":name,"cityid":id}}, null for an unknown id */
	private byte[] cityInfo(String id) throws IOException {
		JsonObject city = city(id.substring(0, 5), id.substring(5, 7));
		if (city == null || !city.getAsJsonObject("stations").has(id.substring(7))) {
			return null;
		}
		JsonObject info = new JsonObject();
		info.addProperty("city", city.getAsJsonObject("stations").get(id.substring(7)).getAsString());
		info.addProperty("cityid", id);
		JsonObject reply = new JsonObject();
		reply.add("weatherinfo", info);
		return reply.toString().getBytes("utf-8");
	}
}
