/*
 * Stand-in for the push SDK's API server (pms.properties' api_server_url), which can't be had. An
 * HTTP server on 127.0.0.1 that takes the SDK's *.m requests in the SDK's own envelope (form field
 * "d", SEED-encrypted with the shared envelope key; past deviceCert the body carries the device's id
 * and its data encrypted with the key this server handed out) and keeps real state: devices, their
 * logins and flags, the messages it is given (per member or for everyone), which of them each member
 * has read, clicks and collected logs. run() with main() also starts a broker stand-in, both at the
 * addresses pms.properties names.
 */
package com.drataro.standin;

import com.drataro.sdk.common.security.SA2Dec;
import com.drataro.sdk.common.security.SA2Enc;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushServerStandIn implements HttpHandler {

	/** The app key this server knows (pms.properties' app_key). */
	public static final String APP_KEY = "ebook-reader-pms";
	/** The envelope key the SDK and the server share (APIManager). */
	private static final String ENVELOPE_KEY = "YOUR_DEFAULT_ENC_KEY";
	public static final String BASE_PATH = "/msg-api/";

	public static final class Device {
		public final String appUserId;
		public final String encKey;
		public String uuid;
		public String pushToken;
		public String custId;
		public String loginState = "N";
		public String msgFlag = "Y";
		public String notiFlag = "Y";
		public String mktFlag = "P";
		public JSONObject userData;

		Device(String appUserId, String encKey) {
			this.appUserId = appUserId;
			this.encKey = encKey;
		}

		/** Reads and the marketing choice belong to the member when one is logged in. */
		String owner() {
			return custId != null ? custId : appUserId;
		}
	}

	public static final class Message {
		public final int userMsgId;
		public final String msgId;
		public final String custId;
		public final String grpCd;
		public final String grpNm;
		public final String title;
		public final String text;
		public final String link;
		public final String regDate;
		public final String expireDate;

		Message(int userMsgId, String custId, String grpCd, String grpNm, String title, String text, String link) {
			this.userMsgId = userMsgId;
			this.msgId = String.valueOf(5000 + userMsgId);
			this.custId = custId;
			this.grpCd = grpCd;
			this.grpNm = grpNm;
			this.title = title;
			this.text = text;
			this.link = link;
			long now = System.currentTimeMillis();
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			this.regDate = f.format(new Date(now));
			this.expireDate = f.format(new Date(now + 30L * 24 * 3600 * 1000));
		}
	}

	private final HttpServer server;
	private final Map<String, Device> devices = new HashMap<String, Device>();
	private final Map<String, String> memberMktFlags = new HashMap<String, String>();
	private final List<Message> messages = new ArrayList<Message>();
	private final Map<String, Set<String>> reads = new HashMap<String, Set<String>>();
	private final List<String> clicks = new ArrayList<String>();
	private final List<JSONObject> collectedLogs = new ArrayList<JSONObject>();
	private final List<String> calls = new ArrayList<String>();
	private String license = "A";
	private String collectApiLogFlag = "N";
	private int nextUserMsgId = 1;

	public PushServerStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(BASE_PATH, this);
		server.start();
	}

	/** A server on a free port. */
	public PushServerStandIn() throws IOException {
		this(0);
	}

	/** The API base address, for PMSUtil.setServerUrl. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
	}

	public void stop() {
		server.stop(0);
	}

	/** The license state deviceCert hands out: "A" active, "P" pending, "E" expired. */
	public synchronized void setLicense(String license) {
		this.license = license;
	}

	public synchronized void setCollectApiLogFlag(String flag) {
		this.collectApiLogFlag = flag;
	}

	/** A message for one member, or for everyone when custId is null. */
	public synchronized Message addMessage(String custId, String grpCd, String grpNm, String title, String text, String link) {
		Message m = new Message(nextUserMsgId++, custId, grpCd, grpNm, title, text, link);
		messages.add(m);
		return m;
	}

	/** The push the private server sends for a message (the keys PushReceiver reads). */
	public static String pushPayload(Message m, boolean popup) {
		try {
			JSONObject d = new JSONObject();
			d.put("l", m.link);
			JSONObject p = new JSONObject();
			p.put("i", m.msgId);
			p.put("t", "T");
			p.put("notiTitle", m.title);
			p.put("notiMsg", m.text);
			p.put("message", m.text);
			p.put("a", popup ? "Y" : "N");
			p.put("d", d.toString());
			return p.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sends the message's push through the broker to every device it is for. */
	public void push(MqttBrokerStandIn broker, Message m, boolean popup) {
		List<String> targets = new ArrayList<String>();
		synchronized (this) {
			for (Device d : devices.values()) {
				if (m.custId == null || m.custId.equals(d.custId)) {
					targets.add(d.appUserId);
				}
			}
		}
		for (String appUserId : targets) {
			broker.publish(appUserId, pushPayload(m, popup));
		}
	}

	public synchronized Device device(String appUserId) {
		return devices.get(appUserId);
	}

	/** The msgIds the member (or the device, logged out) has read. */
	public synchronized Set<String> readsOf(String owner) {
		Set<String> r = reads.get(owner);
		return r == null ? new HashSet<String>() : new HashSet<String>(r);
	}

	public synchronized List<JSONObject> collectedLogs() {
		return new ArrayList<JSONObject>(collectedLogs);
	}

	/** The APIs called, in order (e.g. "deviceCert.m"). */
	public synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String api = ex.getRequestURI().getPath().substring(BASE_PATH.length());
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		String d = null;
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && "d".equals(pair.substring(0, eq))) {
				d = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		String answer;
		try {
			answer = answer(api, d);
		} catch (Exception e) {
			answer = plain("200", "inner error: " + e);
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private synchronized String answer(String api, String d) throws Exception {
		calls.add(api);
		String outer = d == null ? null : SA2Dec.decrypt(d, ENVELOPE_KEY);
		if (outer == null) {
			return plain("103", "decrypt fail");
		}
		if ("deviceCert.m".equals(api)) {
			return SA2Enc.encode(deviceCert(new JSONObject(outer)).toString(), ENVELOPE_KEY);
		}
		JSONObject envelope = new JSONObject(outer);
		Device device = devices.get(envelope.optString("id"));
		if (device == null) {
			// an unknown device: the SDK reads this unencrypted answer and certifies again
			return plain("105", "wrong session");
		}
		String data = SA2Dec.decrypt(envelope.optString("data"), device.encKey);
		if (data == null) {
			return plain("103", "decrypt fail");
		}
		JSONObject params = new JSONObject(data);
		JSONObject result;
		if ("loginPms.m".equals(api)) {
			result = loginPms(device, params);
		} else if ("logoutPms.m".equals(api)) {
			result = logoutPms(device);
		} else if ("setConfig.m".equals(api)) {
			result = setConfig(device, params);
		} else if ("newMsg.m".equals(api)) {
			result = newMsg(device, params);
		} else if ("readMsg.m".equals(api)) {
			result = readMsg(device, params);
		} else if ("clickMsg.m".equals(api)) {
			JSONArray c = params.optJSONArray("clicks");
			for (int i = 0; c != null && i < c.length(); i++) {
				clicks.add(device.owner() + ":" + c.get(i));
			}
			result = ok();
		} else if ("collectLog.m".equals(api)) {
			params.put("appUserId", device.appUserId);
			collectedLogs.add(params);
			result = ok();
		} else {
			result = code("109", "api invalid");
		}
		return SA2Enc.encode(result.toString(), device.encKey);
	}

	private JSONObject deviceCert(JSONObject p) throws Exception {
		if (!APP_KEY.equals(p.optString("appKey"))) {
			return code("102", "wrong appKey");
		}
		String uuid = p.optString("uuid");
		String token = p.optString("pushToken");
		Device device = null;
		for (Device d : devices.values()) {
			if (!token.isEmpty() && token.equals(d.pushToken) && uuid.equals(d.uuid)) {
				device = d;
			}
		}
		if (device == null) {
			String id = String.valueOf(100000 + devices.size() + 1);
			String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			device = new Device(id, key);
			devices.put(id, device);
		}
		device.uuid = uuid;
		device.pushToken = token;
		String custId = p.optString("custId");
		if (!custId.isEmpty()) {
			device.custId = custId;
		}
		JSONObject r = ok();
		r.put("appUserId", device.appUserId);
		r.put("encKey", device.encKey);
		r.put("license", license);
		r.put("sdkHalt", "N");
		r.put("collectApiLogFlag", collectApiLogFlag);
		r.put("collectPrivateLogFlag", "N");
		r.put("msgFlag", device.msgFlag);
		r.put("notiFlag", device.notiFlag);
		r.put("mktFlag", mktFlagOf(device));
		r.put("privateFlag", "Y");
		r.put("privateProtocol", "T");
		return r;
	}

	private String mktFlagOf(Device device) {
		if (device.custId == null) {
			return device.mktFlag;
		}
		String f = memberMktFlags.get(device.custId);
		return f == null ? "P" : f;
	}

	private JSONObject loginPms(Device device, JSONObject p) throws Exception {
		String custId = p.optString("custId");
		if (custId.isEmpty()) {
			return code("100", "custId is null");
		}
		device.custId = custId;
		device.loginState = "Y";
		device.userData = p.optJSONObject("userData");
		JSONObject r = ok();
		r.put("notiFlag", device.notiFlag);
		r.put("mktFlag", mktFlagOf(device));
		return r;
	}

	private JSONObject logoutPms(Device device) throws Exception {
		device.custId = null;
		device.loginState = "N";
		JSONObject r = ok();
		r.put("notiFlag", device.notiFlag);
		r.put("mktFlag", device.mktFlag);
		return r;
	}

	private JSONObject setConfig(Device device, JSONObject p) throws Exception {
		device.msgFlag = p.optString("msgFlag", device.msgFlag);
		device.notiFlag = p.optString("notiFlag", device.notiFlag);
		String mkt = p.optString("mktFlag", device.mktFlag);
		if (device.custId != null) {
			memberMktFlags.put(device.custId, mkt);
		} else {
			device.mktFlag = mkt;
		}
		JSONObject r = ok();
		r.put("msgFlag", device.msgFlag);
		r.put("notiFlag", device.notiFlag);
		r.put("mktFlag", mktFlagOf(device));
		return r;
	}

	/**
	 * type "N": messages after reqUserMsgId; "P": messages before it ("-1": from the newest). Newest
	 * first, paged by pageInfo {page (from 1), row}.
	 */
	private JSONObject newMsg(Device device, JSONObject p) throws Exception {
		String type = p.optString("type");
		int req = Integer.parseInt(p.optString("reqUserMsgId", "-1"));
		String grp = p.optString("msgGrpCd", "-1");
		JSONObject pageInfo = p.optJSONObject("pageInfo");
		int page = pageInfo == null ? 1 : Integer.parseInt(pageInfo.optString("page", "1"));
		int row = pageInfo == null ? 100 : Integer.parseInt(pageInfo.optString("row", "100"));
		if (!"N".equals(type) && !"P".equals(type)) {
			return code("102", "wrong type");
		}
		List<Message> found = new ArrayList<Message>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message m = messages.get(i);
			if (m.custId != null && !m.custId.equals(device.custId)) {
				continue;
			}
			if (!"-1".equals(grp) && !grp.equals(m.grpCd)) {
				continue;
			}
			if ("N".equals(type) ? m.userMsgId > req : (req < 0 || m.userMsgId < req)) {
				found.add(m);
			}
		}
		Set<String> read = reads.get(device.owner());
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * row; i < found.size() && i < page * row; i++) {
			Message m = found.get(i);
			JSONObject o = new JSONObject();
			o.put("userMsgId", String.valueOf(m.userMsgId));
			o.put("msgId", m.msgId);
			o.put("msgGrpCd", m.grpCd);
			o.put("msgGrpNm", m.grpNm);
			o.put("pushTitle", m.title);
			o.put("pushMsg", m.text);
			o.put("msgText", m.text);
			o.put("appLink", m.link);
			o.put("msgType", "T");
			o.put("readYn", read != null && read.contains(m.msgId) ? "Y" : "N");
			o.put("regDate", m.regDate);
			o.put("expireDate", m.expireDate);
			list.put(o);
		}
		JSONObject r = ok();
		r.put("total", found.size());
		r.put("list", list);
		return r;
	}

	/** Each read must be an object {msgId, workday}; a bare id is a parsing error (104). */
	private JSONObject readMsg(Device device, JSONObject p) throws Exception {
		JSONArray list = p.optJSONArray("reads");
		if (list == null) {
			return code("100", "reads is null");
		}
		for (int i = 0; i < list.length(); i++) {
			if (!(list.get(i) instanceof JSONObject)) {
				return code("104", "parsing json error");
			}
		}
		Set<String> r = reads.get(device.owner());
		if (r == null) {
			r = new HashSet<String>();
			reads.put(device.owner(), r);
		}
		for (int i = 0; i < list.length(); i++) {
			r.add(list.getJSONObject(i).optString("msgId"));
		}
		return ok();
	}

	private static JSONObject ok() throws Exception {
		return code("000", "success");
	}

	private static JSONObject code(String code, String msg) throws Exception {
		JSONObject r = new JSONObject();
		r.put("code", code);
		r.put("msg", msg);
		return r;
	}

	private static String plain(String code, String msg) {
		try {
			return code(code, msg).toString();
		} catch (Exception e) {
			return "{}";
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/** Runs the API server and the broker at the addresses pms.properties names. */
	public static void main(String[] args) throws Exception {
		new PushServerStandIn(18090);
		new MqttBrokerStandIn(11883);
		System.out.println("push API stand-in on http://127.0.0.1:18090" + BASE_PATH + ", MQTT broker stand-in on tcp://127.0.0.1:11883");
		Thread.sleep(Long.MAX_VALUE);
	}
}
