/*
 * Runs an HTTP server on loopback at a free port, with handle routing by path on the decoded
 * query: info.json returns phone and credits for donut_id, set_info.json stores them,
 * count_down.json counts a hit per app_name, other /api/app_user/ paths give an error, and any
 * other path serves a file stored by putFile or 404.
 */
package com.ixleria.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the plug-in's account and analytics server, which can't be had: a small HTTP server on
 * loopback at a free port. It keeps accounts (phone, credits) by donut_id and download counts by app
 * name in memory, answers JSON like the plug-in expects, and serves files a run has put there (icons).
 */
public class StubBackend implements HttpHandler {
	private final HttpServer server;
	private final Map<String, String> phones = new ConcurrentHashMap<String, String>();
	private final Map<String, Integer> credits = new ConcurrentHashMap<String, Integer>();
	private final Map<String, Integer> downloads = new ConcurrentHashMap<String, Integer>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	public StubBackend() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void putFile(String path, byte[] data) {
		files.put(path, data);
	}

	public void stop() {
		server.stop(0);
	}

	public int credits(String donutId) {
		return credits.getOrDefault(donutId, 0);
	}

	public String phone(String donutId) {
		return phones.getOrDefault(donutId, "");
	}

	public int downloads(String appName) {
		return downloads.getOrDefault(appName, 0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String id = query.get("donut_id");
		String answer = "{\"status\":\"success\"}";
		if (path.equals("/api/app_user/info.json") && id != null) {
			answer = "{\"status\":\"success\",\"phone\":" + JSONObject.quote(phone(id)) + ",\"credits_app\":" + credits(id) + "}";
		} else if (path.equals("/api/app_user/set_info.json") && id != null) {
			if (query.containsKey("credits_app")) {
				credits.put(id, Integer.parseInt(query.get("credits_app")));
			}
			if (query.containsKey("phone")) {
				phones.put(id, query.get("phone"));
			}
		} else if (path.equals("/api/analyze/count_down.json") && query.containsKey("app_name")) {
			downloads.merge(query.get("app_name"), 1, Integer::sum);
		} else if (path.startsWith("/api/app_user/")) {
			answer = "{\"status\":\"error\"}";
		} else {
			byte[] file = files.get(path);
			send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
			return;
		}
		send(exchange, 200, answer.getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
