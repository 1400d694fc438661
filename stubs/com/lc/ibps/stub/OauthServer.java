/*
 * Stand-in for the IBPS OAuth2 server and the platform's API registry, for trying the module and for its
 * tests; not the real server. It binds 127.0.0.1, reads stubs/oauth-server.properties, issues random tokens
 * and keeps them in memory. Run with the JDK alone: java stubs/com/lc/ibps/stub/OauthServer.java [port]
 */
package com.lc.ibps.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OauthServer {

	private static final Properties DATA = new Properties();
	// token -> grant type, account or client id, client id
	private static final Map<String, String[]> TOKENS = new ConcurrentHashMap<String, String[]>();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("OAuth server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	public static HttpServer start(int port) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get("stubs/oauth-server.properties"))) {
			DATA.load(reader);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", OauthServer::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String path = exchange.getRequestURI().getPath();
		String rawQuery = "/oauth2/token".equals(path) ? new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).readLine()
				: exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String json;
		if ("/oauth2/token".equals(path)) {
			json = token(query);
		} else if ("/oauth2/verify".equals(path)) {
			json = verify(query.get("access_token"));
		} else if ("/api/anon".equals(path)) {
			json = result(200, null, allowed("anon", query.get("uri")), "");
		} else if ("/api/permission".equals(path)) {
			String account = query.getOrDefault("account", "");
			json = result(200, null, allowed("api." + (account.isEmpty() ? query.get("clientId") : account), query.get("uri")), "");
		} else {
			json = result(400, "Unknown call " + path, null, "");
		}
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String token(Map<String, String> query) {
		String[] grant;
		if ("client_credentials".equals(query.get("grant_type"))
				&& secretMatches("client." + query.get("client_id"), query.get("client_secret"))) {
			grant = new String[] { "client_credentials", query.get("client_id"), query.get("client_id") };
		} else if ("password".equals(query.get("grant_type"))
				&& secretMatches("user." + query.get("username"), query.get("password"))) {
			grant = new String[] { "password_credentials", query.get("username"), query.getOrDefault("client_id", "") };
		} else {
			return result(401, "Bad credentials", null, "");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		TOKENS.put(token, grant);
		return result(200, null, token, "");
	}

	private static String verify(String token) {
		String[] grant = token == null ? null : TOKENS.get(token);
		if (grant == null) {
			return result(4011, "Unknown access token", null, "");
		}
		if (DATA.getProperty("user." + grant[1], "").endsWith(",limited")) {
			return result(4012, "Account limited", null, "");
		}
		return result(200, null, grant[1], "\"grant.type\":\"" + grant[0] + "\",\"clientId\":\"" + grant[2] + "\"");
	}

	private static boolean secretMatches(String key, String given) {
		String value = DATA.getProperty(key);
		return value != null && value.split(",")[0].equals(given);
	}

	private static boolean allowed(String key, String uri) {
		return uri != null && Arrays.stream(DATA.getProperty(key, "").split(","))
				.anyMatch(glob -> !glob.trim().isEmpty() && FileSystems.getDefault().getPathMatcher("glob:" + glob.trim()).matches(Paths.get(uri)));
	}

	private static String result(int state, String cause, Object data, String variables) {
		return "{\"state\":" + state + ",\"cause\":" + quote(cause) + ",\"data\":" + (data instanceof String ? quote((String) data) : data)
				+ ",\"variables\":{" + variables + "}}";
	}

	private static String quote(String value) {
		return value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

}
