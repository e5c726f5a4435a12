// Stand-in for the page script of app B's EPUB engine (in3.init.js and the in3_web_lib assets the
// EpubXhtmlView loads, which are not in the project), with the WebView shadow that hands it every
// loadUrl. Robolectric's WebView runs no script, so this plays the script's part through the same
// bridge object (EpubJsBaseInterface) the real script calls: a loaded chapter is paginated by a
// fixed number of characters per page, page moves are answered, a long press selects the first
// characters of the current page, annotations are marked and deleted with marker ids, and read
// aloud gets the chapter's sentences one by one, and a search finds the keyword in the chapter text.
// Register RecordingWebView with @Config(shadows=...).
package com.rensalor.android.ebook.epub;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

public final class In3ScriptStandIn {
	/** Characters of chapter text that fit on one page. */
	public static final int CHARS_PER_PAGE = 40;
	/** Characters a long press selects. */
	public static final int SELECTION_LENGTH = 5;

	private static final Pattern PROC_CMD =
			Pattern.compile("^javascript:procCmd\\('([^']*)', '((?:[^'\\\\]|\\\\.)*)', '((?:[^'\\\\]|\\\\.)*)', '([^']*)'\\);$");

	private static final Pattern FIND = Pattern.compile("^javascript:\\(function\\(h,j\\).*\\('((?:[^'\\\\]|\\\\.)*)', \\d+\\)\\);$");

	private static final class Page {
		String text = "";
		int current = 1;
		int selStart = -1;
		int markers;
		int sentence;
		final Map<String, Integer> marked = new HashMap<>();

		int total() {
			return Math.max(1, (text.length() + CHARS_PER_PAGE - 1) / CHARS_PER_PAGE);
		}
	}

	private static final Map<WebView, Page> pages = new HashMap<>();

	/** Robolectric's WebView shadow that also hands each URL to the page script. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		@RealObject private WebView real;

		@Implementation
		@Override
		protected void loadUrl(String url) {
			super.loadUrl(url);
			if (real instanceof EpubXhtmlView) {
				script(real, this, url);
			}
		}
	}

	private In3ScriptStandIn() {
	}

	public static void reset() {
		pages.clear();
	}

	private static void script(final WebView view, final ShadowWebView shadow, final String url) {
		final Page page = pages.computeIfAbsent(view, v -> new Page());
		final EpubJsBaseInterface bridge = (EpubJsBaseInterface) shadow.getJavascriptInterface("IN3JSBridge");
		// Android calls a JavaScript interface's methods on a WebView background thread. This stub
		// posts most bridge calls to the main looper and makes the selection, mark and delete
		// replies directly on the thread that called loadUrl, before loadUrl returns.
		Handler main = new Handler(Looper.getMainLooper());
		Matcher find = FIND.matcher(url);
		if (url.startsWith("file://")) {
			try {
				String html = new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()),
						StandardCharsets.UTF_8);
				page.text = Jsoup.parse(html).body().text();
			} catch (Exception e) {
				page.text = "";
			}
			page.current = 1;
			// A real WebView reports onPageStarted and onPageFinished while it actually loads the
			// page and runs its scripts. Here both are posted together once the body text has been
			// read, and no script in the file runs.
			main.post(() -> {
				shadow.getWebViewClient().onPageStarted(view, url, null);
				shadow.getWebViewClient().onPageFinished(view, url);
			});
		} else if (url.startsWith("javascript:") && url.contains("in3.init.js")) {
			main.post(() -> bridge.IN3_JavascriptCallback(reply("IN3_PAGE_LOAD", "NO_SYNC_ID", ok())));
		} else if (url.startsWith("javascript:") && url.contains("IN3_onPaginated")) {
			main.post(() -> bridge.IN3_onPaginated(true));
		} else if (url.startsWith("javascript:getPaginateInfo")) {
			JSONArray indices = new JSONArray();
			for (int i = 0; i < page.total(); i++) {
				indices.put(put(new JSONObject(), "offset", i, "index", i * CHARS_PER_PAGE));
			}
			main.post(() -> bridge.IN3_onPaginateInfoRetrieved(page.total(), indices.toString(), "[]"));
		} else if (url.startsWith("javascript:reqStartSentenceExtractor") || url.startsWith("javascript:reqNextSentence")) {
			// read aloud: the chapter's sentences one at a time, each with the page (offset) it starts on
			if (url.contains("Start")) {
				page.sentence = 0;
			}
			String[] sentences = page.text.isEmpty() ? new String[0] : page.text.split("(?<=[.!?])\\s+");
			if (page.sentence < sentences.length) {
				int at = 0;
				for (int i = 0; i < page.sentence; i++) {
					at += sentences[i].length() + 1;
				}
				final String sentence = sentences[page.sentence++];
				final int offset = at / CHARS_PER_PAGE;
				main.post(() -> bridge.IN3_onSentenceReady(sentence, offset));
			} else {
				main.post(bridge::IN3_onNoMoreSentence);
			}
		} else if (url.startsWith("javascript:IN3_startSelection")) {
			page.selStart = (page.current - 1) * CHARS_PER_PAGE;
			int end = Math.min(page.text.length(), page.selStart + SELECTION_LENGTH);
			String rects = "[{\"l\":0,\"t\":0,\"r\":50,\"b\":20}]";
			bridge.IN3_onSelectionUpdated(rects);
			bridge.IN3_onSelectionInfo(rects, page.text.substring(page.selStart, end));
		} else if (find.matches()) {
			String keyword = unescape(find.group(1));
			JSONArray list = new JSONArray();
			String text = page.text.toLowerCase();
			String lower = keyword.toLowerCase();
			for (int at = text.indexOf(lower); at >= 0; at = text.indexOf(lower, at + lower.length())) {
				list.put(new JSONObject(Map.of("seq", list.length(), "matchCharIndex", at, "neighborText", page.text)));
			}
			String found = put(new JSONObject(), "keyword", keyword, "list", list).toString();
			main.post(() -> bridge.IN3_onFindCompleted(found));
		} else {
			Matcher m = PROC_CMD.matcher(url);
			if (m.matches()) {
				procCmd(page, bridge, main, unescape(m.group(2)), unescape(m.group(3)), m.group(4));
			}
		}
	}

	private static void procCmd(Page page, EpubJsBaseInterface bridge, Handler main, String code, String param, String cmdId) {
		try {
			if ("IN3_CMD_PAGE_INIT".equals(code)) {
				page.current = 1;
				JSONObject done = put(ok(), "FILE_PAGE_COUNT", page.total(), "CURRENT_PAGE", page.current);
				done.put("PIXEL_RATIO", 1.0);
				main.post(() -> bridge.IN3_JavascriptCallback(reply("IN3_CMD_COMPLETE_FILE_INIT", cmdId, done)));
			} else if ("IN3_CMD_ACTION_PAGE_MOVE".equals(code)) {
				page.current = Math.max(1, Math.min(page.total(), Integer.parseInt(param.trim())));
				JSONObject moved = put(ok(), "CURRENT_PAGE", page.current, "PIXEL_RATIO", 1.0);
				main.post(() -> bridge.IN3_JavascriptCallback(reply("IN3_CMD_ACTION_PAGE_MOVE", cmdId, moved)));
			} else if ("IN3_CMD_ACTION_MARK_ANNOTATION".equals(code)) {
				if (page.selStart < 0) {
					bridge.IN3_JavascriptCallback(reply(code, cmdId, error("no selection")));
					return;
				}
				JSONObject anno = new JSONObject(param);
				int end = Math.min(page.text.length(), page.selStart + SELECTION_LENGTH);
				String id = "IN3_MARKER_" + (++page.markers);
				page.marked.put(id, page.selStart);
				JSONObject result = put(ok(), "MARKER_ID", id, "START_INDEX", page.selStart);
				result.put("END_INDEX", end);
				result.put("SELECTION_TEXT", page.text.substring(page.selStart, end));
				result.put("BG_COLOR", anno.optString("BG_COLOR"));
				result.put("HAS_MEMO", anno.optBoolean("HAS_MEMO"));
				result.put("HAS_RECORD", anno.optBoolean("HAS_RECORD"));
				result.put("HAS_LINK", anno.optBoolean("HAS_LINK"));
				page.selStart = -1;
				bridge.IN3_JavascriptCallback(reply(code, cmdId, result));
				// the script ends the selection once it is marked
				main.post(bridge::IN3_onSelectionCancelled);
			} else if ("IN3_CMD_ACTION_DELETE_ANNOTATION".equals(code)) {
				String id = new JSONObject(param).optString("MARKER_ID");
				bridge.IN3_JavascriptCallback(reply(code, cmdId,
						page.marked.remove(id) != null ? ok() : error("no marker " + id)));
			} else if (!"NO_SYNC_ID".equals(cmdId)) {
				bridge.IN3_JavascriptCallback(reply(code, cmdId, ok()));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String reply(String code, String cmdId, JSONObject param) {
		JSONObject json = put(new JSONObject(), "SOURCE", "#SEND_ENGINE#", "CMD_TYPE", "CMD_VIEWER");
		try {
			json.put("CMD_CODE", code);
			json.put("PARAM", param);
			json.put("CMD_ID", cmdId);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	private static JSONObject ok() {
		return put(new JSONObject(), "RESULT_CODE", 0, "ERROR_MSG", "");
	}

	private static JSONObject error(String msg) {
		return put(new JSONObject(), "RESULT_CODE", 1, "ERROR_MSG", msg);
	}

	private static JSONObject put(JSONObject o, String k1, Object v1, String k2, Object v2) {
		try {
			return o.put(k1, v1).put(k2, v2);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				switch (n) {
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
				default: sb.append(n);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
