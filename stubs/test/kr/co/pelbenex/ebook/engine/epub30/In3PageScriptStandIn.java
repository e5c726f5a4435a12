// Stand-in for the page script of the EPUB 3 engine of kr.co.pelbenex (in3.init.js and the
// in3_web_lib assets that IncubeWebViewInterface's web view client adds to every loaded page,
// which are not in the project), with the WebView shadow that hands it every loadUrl of an
// IncubeWebView. Robolectric's WebView runs no script, so this plays the script's part through the
// bridge object the engine adds as "IN3JSBridge": a loaded XHTML file is laid out in pages of a
// fixed number of characters of its text (fewer at a larger FONT_SIZE), its viewport meta is read,
// page moves and moves to an element id are answered with the page reached, and bookmarks are kept
// per page. Selection, annotations, search and hit tests are not played.
// Register ShadowIncubeWebView with @Config(shadows=...).
package kr.co.pelbenex.ebook.engine.epub30;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

public final class In3PageScriptStandIn {
	/** Characters of chapter text that fit on one page at FONT_SIZE 100%. */
	public static final int CHARS_PER_PAGE = 40;

	private static final Pattern PROC_CMD =
			Pattern.compile("^javascript:procCmd\\('([^']*)', '([^']*)', '(.*)'\\);$", Pattern.DOTALL);
	private static final Pattern VIEWPORT = Pattern.compile("(width|height)\\s*=\\s*([\\w-]+)");

	private static final class Page {
		String url;
		final StringBuilder text = new StringBuilder();
		final Map<String, Integer> idOffsets = new HashMap<>();
		String viewportWidth;
		String viewportHeight;
		int charsPerPage = CHARS_PER_PAGE;
		int current = 1;
		int markers;
		final Map<Integer, String> bookmarks = new TreeMap<>();

		int total() {
			return Math.max(1, (text.length() + charsPerPage - 1) / charsPerPage);
		}
	}

	private static final Map<WebView, Page> pages = Collections.synchronizedMap(new WeakHashMap<>());

	/** Robolectric's WebView shadow that also hands each URL of an IncubeWebView to the page script. */
	@Implements(WebView.class)
	public static class ShadowIncubeWebView extends ShadowWebView {
		@RealObject private WebView real;

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// as a WebView does, which refuses calls from any thread but its own (the main one)
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new RuntimeException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'.");
			}
			super.loadUrl(url);
			if (real instanceof IncubeWebView) {
				script(real, this, url);
			}
		}
	}

	private In3PageScriptStandIn() {
	}

	private static void script(final WebView view, final ShadowWebView shadow, final String url) {
		Handler main = new Handler(Looper.getMainLooper());
		if (url.startsWith("file://")) {
			final Page page = load(url);
			pages.put(view, page);
			// the page has loaded: the web view client is told, as the engine's client adds the script then
			main.post(() -> {
				shadow.getWebViewClient().onPageStarted(view, url, null);
				shadow.getWebViewClient().onPageFinished(view, url);
			});
			return;
		}
		final Page page = pages.get(view);
		final IncubeWebViewInterface bridge = (IncubeWebViewInterface) shadow.getJavascriptInterface("IN3JSBridge");
		if (page == null || bridge == null) {
			return;
		}
		if (url.startsWith("javascript:") && url.contains("in3.init.js")) {
			// the script has been added to the page and announces itself
			String loaded = reply("IN3_PAGE_LOAD", ok());
			main.post(() -> bridge.IN3_JavascriptCallback(loaded));
			return;
		}
		Matcher m = PROC_CMD.matcher(url);
		if (m.matches()) {
			JSONObject result = procCmd(view, page, m.group(2), m.group(3));
			if (result != null) {
				main.post(() -> bridge.IN3_JavascriptCallback(result.toString()));
			}
		}
	}

	/** Reads the XHTML file: its text, the text offset of every element with an id, its viewport. */
	private static Page load(String url) {
		final Page page = new Page();
		page.url = url;
		try {
			Document doc = Jsoup.parse(new File(url.substring("file://".length())), "UTF-8");
			doc.body().traverse(new NodeVisitor() {
				public void head(Node node, int depth) {
					if (node instanceof TextNode) {
						page.text.append(((TextNode) node).text());
					} else if (node instanceof Element && node.hasAttr("id")) {
						page.idOffsets.put(node.attr("id"), page.text.length());
					}
				}

				public void tail(Node node, int depth) {
				}
			});
			Matcher vp = VIEWPORT.matcher(doc.select("meta[name=viewport]").attr("content"));
			while (vp.find()) {
				if ("width".equals(vp.group(1))) {
					page.viewportWidth = vp.group(2);
				} else {
					page.viewportHeight = vp.group(2);
				}
			}
		} catch (Exception e) {
			// a file that cannot be read shows as an empty page
		}
		return page;
	}

	private static JSONObject procCmd(WebView view, Page page, String code, String param) {
		try {
			if ("IN3_CMD_PAGE_INIT".equals(code)) {
				JSONObject settings = new JSONObject(param);
				String fontSize = settings.optString("FONT_SIZE", "100%");
				page.charsPerPage = Math.max(1, CHARS_PER_PAGE * 100 / Integer.parseInt(fontSize.replace("%", "")));
				page.current = settings.optBoolean("KEEP_CURRENT_PAGE") ? Math.min(page.current, page.total()) : 1;
				JSONObject done = ok().put("FILE_NAME", page.url).put("FILE_PAGE_COUNT", page.total())
						.put("FILE_PAGE_WIDTH", view.getWidth() / Math.max(1, settings.optInt("COLUMN_COUNT", 1)))
						.put("CURRENT_PAGE", page.current)
						.put("HAS_VIEWPORT_META", page.viewportWidth != null || page.viewportHeight != null);
				if (page.viewportWidth != null || page.viewportHeight != null) {
					done.put("WIDTH", String.valueOf(page.viewportWidth)).put("HEIGHT", String.valueOf(page.viewportHeight));
				}
				return new JSONObject(reply("IN3_CMD_COMPLETE_FILE_INIT", done));
			} else if ("IN3_CMD_ACTION_PAGE_MOVE".equals(code)) {
				return moveTo(page, Integer.parseInt(param.trim()));
			} else if ("IN3_CMD_ACTION_MOVE_TO_OBJECT_ID".equals(code)) {
				Integer offset = page.idOffsets.get(param);
				if (offset == null) {
					return new JSONObject(reply(code, ok().put("RESULT_CODE", 1).put("ERROR_MSG", "no element " + param)));
				}
				return moveTo(page, offset / page.charsPerPage + 1);
			} else if ("IN3_CMD_ACTION_QUERY_BOOKMARK_STATUS".equals(code)) {
				return new JSONObject(reply("IN3_CMD_EVENT_BOOKMARK_STATUS",
						ok().put("HAS_BOOKMARK", page.bookmarks.containsKey(page.current))));
			} else if ("IN3_CMD_ACTION_SET_BOOKMARK".equals(code)) {
				String id = "IN3_BOOKMARK_" + (++page.markers);
				page.bookmarks.put(page.current, id);
				return new JSONObject(reply(code, ok().put("FILE_NAME", page.url).put("MARKER_ID", id)
						.put("MARKER_PAGE", page.current).put("MARKER_INDEX", (page.current - 1) * page.charsPerPage)));
			} else if ("IN3_CMD_ACTION_CLEAR_BOOKMARK".equals(code)) {
				JSONArray ids = new JSONArray();
				String id = page.bookmarks.remove(page.current);
				if (id != null) {
					ids.put(id);
				}
				return new JSONObject(reply(code, ok().put("FILE_NAME", page.url).put("MARKER_ID_LIST", ids)));
			}
			return null;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject moveTo(Page page, int target) throws JSONException {
		page.current = Math.max(1, Math.min(page.total(), target));
		return new JSONObject(reply("IN3_CMD_ACTION_PAGE_MOVE", ok().put("CURRENT_PAGE", page.current)));
	}

	private static String reply(String code, JSONObject param) {
		try {
			return new JSONObject().put("SOURCE", "#SEND_ENGINE#").put("CMD_TYPE", "CMD_VIEWER")
					.put("CMD_CODE", code).put("PARAM", param).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject ok() {
		try {
			return new JSONObject().put("RESULT_CODE", 0).put("ERROR_MSG", "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
