// Stand-in for the page script of the EPUB engine (the runaengine.js asset the web views load,
// which is not in the project) together with the WebView shadow that hands it every loadUrl.
// Robolectric's WebView runs no script, so this plays the script's part through the same bridge
// object (BDBePubScriptHelper) the real script calls: it paginates each loaded chapter by a
// fixed number of characters per page, keeps the current page, answers page moves, the search,
// highlights and bookmark requests. Register RecordingWebView with @Config(shadows=...).
package com.lanbevia.runaengine.epubviewer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

public final class PageScriptStandIn {
	/** Characters of chapter text that fit on one page. */
	public static final int CHARS_PER_PAGE = 12;

	private static final List<Object[]> calls = new ArrayList<>();

	/** Robolectric's WebView shadow that also queues each URL for the page script. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		@RealObject private WebView real;

		@Implementation
		@Override
		protected void loadUrl(String url) {
			super.loadUrl(url);
			// a page starts loading at once, so its file is read now: the engine deletes it later
			String html = null;
			if (url.startsWith("file://")) {
				try {
					html = new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), StandardCharsets.UTF_8);
				} catch (Exception e) {
					html = null;
				}
			}
			synchronized (calls) {
				calls.add(new Object[] { real, url, html });
			}
		}
	}

	private static final class Page {
		String html = "";
		String text = "";
		int total = 1;
		int current = 1;
	}

	private final Map<BDBWebView, Page> pages = new IdentityHashMap<>();
	/** Every script call the engine made, in order, for tests to look at. */
	public final List<String> scriptCalls = new ArrayList<>();

	public PageScriptStandIn() {
		synchronized (calls) {
			calls.clear();
		}
	}

	/** Runs the main looper and answers script calls until both are quiet. */
	public void settle() {
		for (int round = 0; round < 500; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			List<Object[]> batch;
			synchronized (calls) {
				batch = new ArrayList<>(calls);
				calls.clear();
			}
			if (batch.isEmpty()) {
				return;
			}
			for (Object[] call : batch) {
				if (call[0] instanceof BDBWebView) {
					answer((BDBWebView) call[0], (String) call[1], (String) call[2]);
				}
			}
		}
	}

	public static String cfi(int spine, int page) {
		return "epubcfi(/6/" + (spine + 1) * 2 + "!/4/" + page + ")";
	}

	private Page page(BDBWebView view) {
		Page p = pages.get(view);
		if (p == null) {
			p = new Page();
			pages.put(view, p);
		}
		return p;
	}

	/** HTML of the page the web view loaded last. */
	public String html(BDBWebView view) {
		return page(view).html;
	}

	private void answer(BDBWebView view, String url, String html) {
		BDBePubScriptHelper helper = view.mScriptHelper;
		if (helper == null) {
			return;
		}
		if (url.startsWith("file://")) {
			if (html == null) {
				return;
			}
			Page p = page(view);
			p.html = html;
			p.text = Jsoup.parse(html).body().text();
			p.total = Math.max(1, (p.text.length() + CHARS_PER_PAGE - 1) / CHARS_PER_PAGE);
			p.current = 1;
			helper.OnPageLoaded();
			return;
		}
		if (!url.startsWith("javascript:")) {
			return;
		}
		String script = url.substring("javascript:".length());
		scriptCalls.add(script);
		Page p = page(view);
		List<String> args = args(script);
		if (script.startsWith("bdb_page_init(")) {
			helper.InitResult("[{\"total\":\"" + p.total + "\"}]");
		} else if (script.startsWith("bdb_GotoPage(")) {
			move(helper, p, Integer.parseInt(args.get(0)));
		} else if (script.startsWith("bdb_GotoNextPage(")) {
			move(helper, p, p.current + 1);
		} else if (script.startsWith("bdb_GotoPrevPage(")) {
			move(helper, p, p.current - 1);
		} else if (script.startsWith("bdb_GotoFirstPage(")) {
			move(helper, p, 1);
		} else if (script.startsWith("bdb_GotoLastPage(")) {
			move(helper, p, p.total);
		} else if (script.startsWith("bdb_GotoPageByCfi(")) {
			Matcher m = Pattern.compile("!/4/(\\d+)\\)").matcher(args.get(0));
			move(helper, p, m.find() ? Integer.parseInt(m.group(1)) : 1);
		} else if (script.startsWith("bdb_GotoPageByAnchor(") || script.startsWith("bdb_GotoPageByXPath(")) {
			move(helper, p, 1);
		} else if (script.startsWith("bdb_GetCurrentPageInfo(")) {
			helper.getCurrentPageInfoResult(cfi(helper.spineIndex, p.current), "/HTML/BODY/DIV/DIV/P[1]/text()", 0);
		} else if (script.startsWith("bdb_search(")) {
			helper.KeywordSearchResult(search(p, args.get(0)));
		} else if (script.startsWith("bdb_add_highlight(")) {
			helper.CreateHighLightResult("{\"id\":\"" + args.get(0) + "\",\"res\":1,\"positions\":[{\"left\":10,\"top\":20,\"width\":60,\"height\":14,\"pageNo\":" + p.current + "}]}");
		} else if (script.startsWith("bdb_remove_highlight(")) {
			helper.DeleteHighLightResult(1, args.get(0));
		} else if (script.startsWith("bdb_getBookmarkInfo(")) {
			int from = Math.min(p.text.length(), (p.current - 1) * CHARS_PER_PAGE);
			helper.getBookmarkInfoResult(p.current, cfi(helper.spineIndex, p.current), "/HTML/BODY/DIV/DIV/P[1]/text()", from,
					p.text.substring(from, Math.min(p.text.length(), from + CHARS_PER_PAGE)));
		}
	}

	private static void move(BDBePubScriptHelper helper, Page p, int page) {
		p.current = Math.max(1, Math.min(p.total, page));
		helper.getCurrentPageResult(p.current, cfi(helper.spineIndex, p.current), "/HTML/BODY/DIV/DIV/P[1]/text()", 0);
	}

	/** Result XML the engine's search parser reads: one item per match with its page. */
	private static String search(Page p, String keyword) {
		StringBuilder xml = new StringBuilder("<result>");
		String text = p.text.toLowerCase(Locale.ROOT);
		String key = keyword.toLowerCase(Locale.ROOT);
		for (int at = text.indexOf(key); key.length() > 0 && at >= 0; at = text.indexOf(key, at + key.length())) {
			xml.append("<item><start>").append(at).append("</start><end>").append(at + key.length()).append("</end><page>")
					.append(at / CHARS_PER_PAGE + 1).append("</page><text>").append(p.text, at, at + key.length()).append("</text></item>");
		}
		return xml.append("</result>").toString();
	}

	/** Quoted or bare arguments of a script call, with the engine's \\uXXXX escapes undone. */
	private static List<String> args(String script) {
		List<String> out = new ArrayList<>();
		int open = script.indexOf('(');
		int close = script.lastIndexOf(')');
		if (open < 0 || close <= open) {
			return out;
		}
		Matcher m = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'|([^,\\s][^,]*)").matcher(script.substring(open + 1, close));
		while (m.find()) {
			String raw = m.group(1) != null ? m.group(1) : m.group(2).trim();
			Matcher u = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(raw);
			StringBuffer sb = new StringBuffer();
			while (u.find()) {
				u.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(u.group(1), 16))));
			}
			u.appendTail(sb);
			out.add(sb.toString());
		}
		return out;
	}
}
