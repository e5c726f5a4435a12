/*
 * Stand-in for the Twitter REST API that app A's viewers post a shared selection to (twitter4j's
 * statuses/update). It runs on 127.0.0.1 at a free port; twitter4j is pointed at it through its
 * own setting, the twitter4j.restBaseURL system property. It keeps the posted statuses, each
 * with the access token it came with, and answers each post with the status as Twitter does.
 */
package com.garvirio.crema.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterStandIn implements AutoCloseable {
	/** A posted status: its text and the access token of the account it was posted for. */
	public static class Status {
		public final String text;
		public final String accessToken;

		Status(String text, String accessToken) {
			this.text = text;
			this.accessToken = accessToken;
		}
	}

	private final HttpServer server;
	private final List<Status> statuses = new ArrayList<>();

	public TwitterStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/1.1/statuses/update.json", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			String text = null;
			for (String pair : body.split("&")) {
				if (pair.startsWith("status=")) {
					text = URLDecoder.decode(pair.substring(7), "UTF-8");
				}
			}
			Matcher token = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(auth == null ? "" : auth);
			byte[] reply;
			int code;
			if (text == null || !token.find()) {
				code = 401;
				reply = "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}".getBytes(StandardCharsets.UTF_8);
			} else {
				long id;
				synchronized (statuses) {
					statuses.add(new Status(text, URLDecoder.decode(token.group(1), "UTF-8")));
					id = statuses.size();
				}
				code = 200;
				reply = ("{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"text\":" + new com.google.gson.Gson().toJson(text)
						+ ",\"created_at\":\"Mon Dec 14 08:00:00 +0000 2026\",\"user\":{\"id\":1,\"screen_name\":\"reader\",\"name\":\"Reader\",\"created_at\":\"Mon Dec 14 08:00:00 +0000 2026\"}}")
						.getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(code, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
	}

	/** The base URL for twitter4j's restBaseURL setting. */
	public String restBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/1.1/";
	}

	public List<Status> statuses() {
		synchronized (statuses) {
			return new ArrayList<>(statuses);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
