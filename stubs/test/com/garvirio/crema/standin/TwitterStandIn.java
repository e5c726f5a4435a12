/*
 * Stand-in for the Twitter REST API that app A's viewers post a shared selection to (twitter4j's
 * statuses/update). It runs on 127.0.0.1 at a free port; twitter4j is pointed at it through its
 * own setting, the twitter4j.restBaseURL system property. It keeps the posted statuses, each
 * with the access token it came with, and answers each post with the status as Twitter does.
 *
 * It also signs in (OAuth 1.0a, the twitter4j.oauth.*URL properties, see oauthProperties): an app
 * registered with addApp gets a request token; its authorize page (what the sign-in web view
 * loads) signs the account in and redirects to the app's callback with a verifier; the verifier
 * is exchanged once for the account's access token. Signatures are not checked; an unknown
 * consumer key or token is refused with 401.
 *
 * twitter4j keeps the settings it read at its first use as its default (new TwitterFactory()), so
 * tests use shared(): one stand-in per class loader, named in the settings before twitter4j's
 * first use and cleared for each test.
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
	/** consumer key -> the app's callback URL. */
	private final java.util.Map<String, String> apps = new java.util.concurrent.ConcurrentHashMap<>();
	/** request token -> { consumer key, verifier once authorized }. */
	private final java.util.Map<String, String[]> requestTokens = new java.util.concurrent.ConcurrentHashMap<>();
	/** access token -> screen name. */
	private final java.util.Map<String, String> accessTokens = new java.util.concurrent.ConcurrentHashMap<>();
	private volatile String account = "reader";
	private int next = 1;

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
			// Only the presence of an oauth_token is checked, not its entry in accessTokens, and
			// repeated texts are all kept; Twitter refuses a token it did not issue and a
			// duplicate status.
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
				// The user in the reply is always id 1, "reader", whatever account the token
				// belongs to; Twitter names the account that posted.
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
		server.createContext("/oauth/request_token", exchange -> {
			String key = oauth(exchange.getRequestHeaders().getFirst("Authorization"), "oauth_consumer_key");
			String callback = key == null ? null : apps.get(key);
			if (callback == null) {
				reply(exchange, 401, "Invalid consumer key");
				return;
			}
			String token = newToken("rt");
			requestTokens.put(token, new String[] { key, null });
			reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + token + "-secret&oauth_callback_confirmed=true");
		});
		// The sign-in page: the account signs in and the page goes on to the app's callback.
		server.createContext("/oauth/authorize", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String token = query == null ? null : query.replaceAll("^(?:.*&)?oauth_token=([^&]*).*$", "$1");
			String[] request = token == null ? null : requestTokens.get(token);
			if (request == null) {
				reply(exchange, 401, "Invalid request token");
				return;
			}
			// Twitter shows a sign-in form at this point; here the account is signed in at once
			// and sent on with a 302.
			request[1] = newToken("v");
			exchange.getResponseHeaders().add("Location", apps.get(request[0]) + "?oauth_token=" + token + "&oauth_verifier=" + request[1]);
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		server.createContext("/oauth/access_token", exchange -> {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			String token = oauth(auth, "oauth_token");
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String verifier = body.contains("oauth_verifier=") ? URLDecoder.decode(body.replaceAll("^(?:.*&)?oauth_verifier=([^&]*).*$", "$1"), "UTF-8")
					: oauth(auth, "oauth_verifier");
			String[] request = token == null ? null : requestTokens.get(token);
			if (request == null || request[1] == null || !request[1].equals(verifier)) {
				reply(exchange, 401, "Invalid verifier");
				return;
			}
			requestTokens.remove(token);
			String access = newToken("1");
			accessTokens.put(access, account);
			reply(exchange, 200, "oauth_token=" + access + "&oauth_token_secret=" + access + "-secret&user_id=1&screen_name=" + account);
		});
		server.start();
	}

	private static TwitterStandIn shared;

	/** The stand-in of this class loader, cleared, with twitter4j's settings (system properties) naming it. */
	public static synchronized TwitterStandIn shared() throws IOException {
		if (shared == null) {
			shared = new TwitterStandIn();
		}
		shared.reset();
		System.setProperty("twitter4j.restBaseURL", shared.restBaseUrl());
		shared.oauthProperties().forEach(System::setProperty);
		return shared;
	}

	/** Forgets the posted statuses, apps, tokens and the signed-in account. */
	public void reset() {
		synchronized (statuses) {
			statuses.clear();
		}
		apps.clear();
		requestTokens.clear();
		accessTokens.clear();
		account = "reader";
	}

	/** Registers an app (its consumer key) and the callback its sign-in returns to. */
	public void addApp(String consumerKey, String callbackUrl) {
		apps.put(consumerKey, callbackUrl);
	}

	/** The account the sign-in page signs in. */
	public void setAccount(String screenName) {
		account = screenName;
	}

	/** Access tokens handed out, with their accounts. */
	public java.util.Map<String, String> accessTokens() {
		return accessTokens;
	}

	/** twitter4j's settings (system properties) pointing its sign-in at this stand-in. */
	public java.util.Map<String, String> oauthProperties() {
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/oauth/";
		java.util.Map<String, String> p = new java.util.LinkedHashMap<>();
		p.put("twitter4j.oauth.requestTokenURL", base + "request_token");
		p.put("twitter4j.oauth.authorizationURL", base + "authorize");
		p.put("twitter4j.oauth.accessTokenURL", base + "access_token");
		// No context serves authenticate, so HttpServer answers it with 404, unlike Twitter.
		p.put("twitter4j.oauth.authenticationURL", base + "authenticate");
		return p;
	}

	private synchronized String newToken(String prefix) {
		return prefix + "-" + (next++);
	}

	private static String oauth(String authorization, String name) throws IOException {
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(authorization == null ? "" : authorization);
		return m.find() ? URLDecoder.decode(m.group(1), "UTF-8") : null;
	}

	private static void reply(com.sun.net.httpserver.HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/plain");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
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
