// Stand-in for the page script of the EPUB engine (the runaengine.js asset the web views load,
// which is not in the project) together with the WebView shadow that hands it every loadUrl.
// Robolectric's WebView runs no script, so this plays the script's part through the same bridge
// object (BDBePubScriptHelper) the real script calls: it paginates each loaded chapter by a
// fixed number of characters per page, keeps the current page, answers page moves, the search,
// highlights and bookmark requests. A page lays its characters out in a grid of CHARS_PER_LINE
// columns filling the page size the engine gives bdb_page_init; text selections (long press and
// drag) take whole words under the touched points, and highlights are placed on the grid cells of
// their characters. The annotations the engine hands over (bdb_page_init, bdb_recal_annotation)
// are placed on their pages, and the pages of TOC anchors are found. An XPath position is
// XPATH with an offset into the chapter's text; moves go to the page of a CFI, an XPath
// position or an element id. The layout holds text only, so no point has a picture or a link
// under it.
// Register RecordingWebView with @Config(shadows=...).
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

public final class PageScriptStandIn {
	/** Characters of chapter text that fit on one page. */
	public static final int CHARS_PER_PAGE = 12;
	/** Characters of one line of a page. */
	public static final int CHARS_PER_LINE = 6;
	private static final int LINES_PER_PAGE = CHARS_PER_PAGE / CHARS_PER_LINE;
	private static final String XPATH = "/HTML/BODY/DIV/DIV/P[1]/text()";

	private static final List<Object[]> calls = new ArrayList<>();
	/** The script of the running test: it answers the calls the engine waits for at once. */
	private static PageScriptStandIn current;

	/** Robolectric's WebView shadow that also queues each URL for the page script. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		@RealObject private WebView real;

		@Implementation
		@Override
		protected void loadUrl(String url) {
			super.loadUrl(url);
			// the engine waits for these answers before it goes on; the page script answers them
			// on its own thread meanwhile
			if ((url.startsWith("javascript:bdb_getimginfo(") || url.startsWith("javascript:bdb_hittest(")) && real instanceof BDBWebView && current != null) {
				// The bridge is answered here, on the calling thread, before loadUrl returns; a
				// real WebView runs the script and calls its JavaScript interface later, on its
				// own background thread.
				current.answerAtOnce((BDBWebView) real, url.substring("javascript:".length()));
				return;
			}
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
		int width = CHARS_PER_LINE;
		int height = LINES_PER_PAGE;
		/** The selection as character offsets in the chapter text (end exclusive); -1 when none. */
		int selStart = -1;
		int selEnd = -1;
		/** The word a selection started on; the selection always keeps it. */
		int anchorStart;
		int anchorEnd;
	}

	private final Map<BDBWebView, Page> pages = new IdentityHashMap<>();
	/** Every script call the engine made, in order, for tests to look at. */
	public final List<String> scriptCalls = new ArrayList<>();

	public PageScriptStandIn() {
		synchronized (calls) {
			calls.clear();
		}
		current = this;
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
					try {
						answer((BDBWebView) call[0], (String) call[1], (String) call[2]);
					} catch (JSONException e) {
						throw new IllegalArgumentException(e);
					}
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

	private void answer(BDBWebView view, String url, String html) throws JSONException {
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
			p.width = Math.max(CHARS_PER_LINE, Integer.parseInt(args.get(0)));
			p.height = Math.max(LINES_PER_PAGE, Integer.parseInt(args.get(1)));
			String init = "[{\"total\":\"" + p.total + "\"},{\"tocs\":" + tocs(p, args.get(6)) + "},{\"annos\":" + annos(helper, p, args.get(7)) + "}";
			if ("0".equals(args.get(9))) { // the page to open is given by XPath and offset: its CFI comes back
				init += ",{\"media\":[]},{\"anchors\":[]},{\"xpathtocfi\":\"0\",\"cfi\":\"" + position(helper.spineIndex, Integer.parseInt(args.get(11))) + "\"}";
			}
			helper.InitResult(init + "]");
		} else if (script.startsWith("bdb_recal_annotation(")) {
			helper.RecalAnnotationResult("[{\"annos\":" + annos(helper, p, args.get(0)) + "}]");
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
			move(helper, p, pageOf(offset(args.get(0))));
		} else if (script.startsWith("bdb_GotoPageByAnchor(")) {
			move(helper, p, pageOf(anchorOffset(p, args.get(0))));
		} else if (script.startsWith("bdb_GotoPageByXPath(")) {
			move(helper, p, pageOf(Integer.parseInt(args.get(1))));
		} else if (script.startsWith("bdb_GetCurrentPageInfo(")) {
			helper.getCurrentPageInfoResult(cfi(helper.spineIndex, p.current), XPATH, (p.current - 1) * CHARS_PER_PAGE);
		} else if (script.startsWith("bdb_search(")) {
			helper.KeywordSearchResult(search(p, args.get(0)));
		} else if (script.startsWith("bdb_add_highlight(")) {
			int start = offset(args.get(1));
			int end = offset(args.get(2));
			String positions = start < end ? rects(p, start, end) : "";
			helper.CreateHighLightResult("{\"id\":\"" + args.get(0) + "\",\"res\":" + (start < end ? 1 : -1) + ",\"positions\":[" + positions + "]}");
		} else if (script.startsWith("bdb_remove_highlight(")) {
			helper.DeleteHighLightResult(1, args.get(0));
		} else if (script.startsWith("bdb_selection_start(")) {
			int at = charAt(p, Float.parseFloat(args.get(0)), Float.parseFloat(args.get(1)));
			p.anchorStart = p.selStart = wordStart(p.text, at);
			p.anchorEnd = p.selEnd = wordEnd(p.text, at);
		} else if (script.startsWith("bdb_selection_move(") || script.startsWith("bdb_selection_end(")) {
			if (p.selStart < 0) {
				return;
			}
			int at = charAt(p, Float.parseFloat(args.get(0)), Float.parseFloat(args.get(1)));
			p.selStart = Math.min(p.anchorStart, wordStart(p.text, at));
			p.selEnd = Math.max(p.anchorEnd, wordEnd(p.text, at));
			if (script.startsWith("bdb_selection_end(")) {
				reportSelection(helper, p);
			}
		} else if (script.startsWith("bdb_selection_del(")) {
			p.selStart = p.selEnd = -1;
		} else if (script.startsWith("bdb_getBookmarkInfo(")) {
			int from = Math.min(p.text.length(), (p.current - 1) * CHARS_PER_PAGE);
			helper.getBookmarkInfoResult(p.current, cfi(helper.spineIndex, p.current), XPATH, from,
					p.text.substring(from, Math.min(p.text.length(), from + CHARS_PER_PAGE)));
		}
	}

	private static void move(BDBePubScriptHelper helper, Page p, int page) {
		p.current = Math.max(1, Math.min(p.total, page));
		helper.getCurrentPageResult(p.current, cfi(helper.spineIndex, p.current), XPATH, (p.current - 1) * CHARS_PER_PAGE);
	}

	/** The page that holds the character at this offset of the chapter's text. */
	private static int pageOf(int offset) {
		return offset / CHARS_PER_PAGE + 1;
	}

	/** Pages of the TOC anchors of the chapter the engine asks for. */
	private static String tocs(Page p, String given) throws JSONException {
		JSONArray asked = new JSONArray(given.isEmpty() ? "[]" : given);
		JSONArray tocs = new JSONArray();
		for (int i = 0; i < asked.length(); i++) {
			int at = anchorOffset(p, asked.getJSONObject(i).getString("anchor"));
			tocs.put(new JSONObject().put("id", asked.getJSONObject(i).getString("id")).put("page", pageOf(at)));
		}
		return tocs.toString();
	}

	/**
	 * The annotations of the chapter placed on its pages: a bookmark's page and text, the cells of
	 * a highlight or memo; one given by XPath (ver 0) also gets its positions; one outside the
	 * text is refused (res -1).
	 */
	private static String annos(BDBePubScriptHelper helper, Page p, String given) throws JSONException {
		JSONArray asked = new JSONArray(given.isEmpty() ? "[]" : given);
		JSONArray annos = new JSONArray();
		for (int i = 0; i < asked.length(); i++) {
			JSONObject a = asked.getJSONObject(i);
			boolean byXPath = "0".equals(a.getString("ver"));
			boolean bookmark = "1".equals(a.getString("type"));
			int start = byXPath ? a.getInt("startoffset") : offset(a.getString("start"));
			int end = bookmark ? start + 1 : byXPath ? a.getInt("endoffset") : offset(a.getString("end"));
			boolean placed = 0 <= start && start < end && end <= p.text.length();
			int page = pageOf(start);
			int from = (page - 1) * CHARS_PER_PAGE;
			annos.put(new JSONObject().put("id", a.getString("id")).put("res", placed ? 1 : -1).put("page", page)
					.put("start", bookmark ? cfi(helper.spineIndex, page) : position(helper.spineIndex, start))
					.put("end", bookmark ? cfi(helper.spineIndex, page) : position(helper.spineIndex, end))
					.put("text", placed ? p.text.substring(from, Math.min(p.text.length(), from + CHARS_PER_PAGE)) : "")
					.put("positions", new JSONArray("[" + (placed && !bookmark ? rects(p, start, end) : "") + "]")));
		}
		return annos.toString();
	}

	/** Offset in the chapter text where the element of this id starts (0 when there is none). */
	private static int anchorOffset(Page p, String id) {
		Document doc = Jsoup.parse(p.html);
		Element element = doc.getElementById(id);
		if (element == null) {
			return 0;
		}
		element.prependText("\uE000");
		return Math.max(0, doc.body().text().indexOf('\uE000'));
	}

	/** The calls the engine waits for: what lies under a point (text only, so no picture or link). */
	private void answerAtOnce(BDBWebView view, String script) {
		BDBePubScriptHelper helper = view.mScriptHelper;
		List<String> args = args(script);
		float x = Float.parseFloat(args.get(0));
		float y = Float.parseFloat(args.get(1));
		if (script.startsWith("bdb_getimginfo(")) {
			helper.GetHrefInfoResult("", x, y);
		} else {
			helper.GetHitTestResult(false, x, y, "", "");
		}
	}

	/** Position of a character of the chapter text, as the script gives selections and takes highlights. */
	private static String position(int spine, int offset) {
		return "epubcfi(/6/" + (spine + 1) * 2 + "!/4/2/1:" + offset + ")";
	}

	/** Character offset of a position: a character position, or the first character of a page's CFI. */
	private static int offset(String position) {
		Matcher m = Pattern.compile(":(\\d+)\\)$").matcher(position);
		if (m.find()) {
			return Integer.parseInt(m.group(1));
		}
		m = Pattern.compile("!/4/(\\d+)\\)$").matcher(position);
		return m.find() ? (Integer.parseInt(m.group(1)) - 1) * CHARS_PER_PAGE : -1;
	}

	private static int cellWidth(Page p) {
		return p.width / CHARS_PER_LINE;
	}

	private static int lineHeight(Page p) {
		return p.height / LINES_PER_PAGE;
	}

	/** The character of the current page under a point of the page (clamped to the page). */
	private static int charAt(Page p, float x, float y) {
		int column = Math.max(0, Math.min(CHARS_PER_LINE - 1, (int) (x / cellWidth(p))));
		int line = Math.max(0, Math.min(LINES_PER_PAGE - 1, (int) (y / lineHeight(p))));
		return Math.max(0, Math.min(p.text.length() - 1, (p.current - 1) * CHARS_PER_PAGE + line * CHARS_PER_LINE + column));
	}

	private static int wordStart(String text, int at) {
		while (at > 0 && !Character.isWhitespace(text.charAt(at)) && !Character.isWhitespace(text.charAt(at - 1))) {
			at--;
		}
		return at;
	}

	private static int wordEnd(String text, int at) {
		int end = at + 1;
		while (!Character.isWhitespace(text.charAt(at)) && end < text.length() && !Character.isWhitespace(text.charAt(end))) {
			end++;
		}
		return end;
	}

	/** The grid cells of characters start..end, one rectangle a line, each with its page. */
	private static String rects(Page p, int start, int end) {
		StringBuilder json = new StringBuilder();
		for (int line = start / CHARS_PER_LINE; line <= (end - 1) / CHARS_PER_LINE; line++) {
			int from = Math.max(start, line * CHARS_PER_LINE);
			int to = Math.min(end, (line + 1) * CHARS_PER_LINE);
			json.append(json.length() == 0 ? "" : ",").append("{\"left\":").append(from % CHARS_PER_LINE * cellWidth(p))
					.append(",\"top\":").append(line % LINES_PER_PAGE * lineHeight(p)).append(",\"width\":").append((to - from) * cellWidth(p))
					.append(",\"height\":").append(lineHeight(p)).append(",\"pageNo\":").append(line / LINES_PER_PAGE + 1).append("}");
		}
		return json.toString();
	}

	/**
	 * Hands the selection to the engine: its positions, text and box on the current page, and
	 * whether it runs to the page's end (so it may go on onto the next page).
	 */
	private static void reportSelection(BDBePubScriptHelper helper, Page p) {
		int pageStart = (p.current - 1) * CHARS_PER_PAGE;
		int first = Math.max(p.selStart, pageStart) - pageStart;
		int last = Math.min(p.selEnd, pageStart + CHARS_PER_PAGE) - 1 - pageStart;
		boolean oneLine = first / CHARS_PER_LINE == last / CHARS_PER_LINE;
		int left = oneLine ? first % CHARS_PER_LINE * cellWidth(p) : 0;
		int width = oneLine ? (last - first + 1) * cellWidth(p) : CHARS_PER_LINE * cellWidth(p);
		int top = first / CHARS_PER_LINE * lineHeight(p);
		int height = (last / CHARS_PER_LINE - first / CHARS_PER_LINE + 1) * lineHeight(p);
		helper.SetSelectionData(position(helper.spineIndex, p.selStart), position(helper.spineIndex, p.selEnd), XPATH, p.selStart, XPATH, p.selEnd,
				p.text.substring(p.selStart, p.selEnd), left, top, width, height, p.selEnd >= pageStart + CHARS_PER_PAGE);
	}

	/** Where on the viewer a word of the shown page is: the middle of its first character. */
	public float[] pointOf(BDBePubView epubView, String word) {
		BDBWebView view = epubView.mainWebView;
		Page p = page(view);
		int at = p.text.indexOf(word, (p.current - 1) * CHARS_PER_PAGE);
		int onPage = at - (p.current - 1) * CHARS_PER_PAGE;
		return new float[] { view.mParentView.contentMargins.left + (onPage % CHARS_PER_LINE + 0.5f) * cellWidth(p),
				view.mParentView.contentMargins.top + (onPage / CHARS_PER_LINE + 0.5f) * lineHeight(p) };
	}

	/** Result XML the engine's search parser reads: one item per match with its page. */
	private static String search(Page p, String keyword) {
		StringBuilder xml = new StringBuilder("<result>");
		String text = p.text.toLowerCase(Locale.ROOT);
		String key = keyword.toLowerCase(Locale.ROOT);
		for (int at = text.indexOf(key); key.length() > 0 && at >= 0; at = text.indexOf(key, at + key.length())) {
			xml.append("<item><start>").append(at).append("</start><end>").append(at + key.length()).append("</end><page>")
					.append(pageOf(at)).append("</page><text>").append(p.text, at, at + key.length()).append("</text></item>");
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
