/*
 * Builds the HTML page that wraps book content for display in a web view. The page has a head with
 * meta tags, a fixed stylesheet, an optional multi-column rule and one script tag, followed by
 * nested layout divs and empty overlay divs. getHtml chooses one of two template builders and
 * keeps the result in one of two static caches, one for init pages and one for plain pages. The
 * returned templates still hold %s slots that the caller fills before use: getTempleat has 18
 * slots and getTempleatOrg has 10, in different orders.
 */
package com.lanbevia.runaengine.epub;

public class BDBePubHeadMaker {
	private static BDBePubHeadMaker instance = null;
	/**
	 * Holds the last plain (non-init) template; getHtml rebuilds it when any
	 * cachedWidth..cachedPositionColumn value differs from the new arguments.
	 */
	private static StringBuilder plainCache = null;
	/**
	 * Holds the last init template; its key is the cachedInit* fields.
	 */
	private static StringBuilder initCache = null;
	/**
	 * Key of plainCache: the arguments used to build it last time.
	 */
	private int cachedWidth;
	private int cachedHeight;
	/**
	 * Key of initCache; it has no initScript entry because the init branch ignores that argument.
	 */
	private int cachedInitWidth;
	private int cachedInitHeight;
	private boolean cachedInitScript;
	private boolean cachedOrgStyle;
	private boolean cachedPositionColumn;
	private boolean cachedInitOrgStyle;
	private boolean cachedInitPositionColumn;
	
	/**
	 * Column rule with six %d slots, filled as width/0 pairs. A width of 720 gives column-width
	 * 720px and column-gap 0px in the -webkit-, -moz- and unprefixed forms. max-width and
	 * max-height are set to none so the layout box is not capped.
	 */
	private String columnStyleFormat =
		"div#runaengine_columns_Layout{"+
				"-webkit-column-width : %dpx !important;"+
				"-webkit-column-gap : %dpx !important;"+
				"-moz-column-width : %dpx !important;"+
				"-moz-column-gap : %dpx !important;"+
				"column-width : %dpx !important;"+
				"column-gap : %dpx !important;"+
				"max-width : none !important;"+
				"max-height : none !important;}";

	/**
	 * Returns a CSS rule, not a script tag. The rule fits each img that is a direct child of the
	 * column layout inside one column (at most 100% each way) and forces a column break before and
	 * after it, so the image stands alone in its column.
	 */
	public String AddScript() {
		StringBuilder css = new StringBuilder();
		return css.append("div#runaengine_columns_Layout>img{"+
				"max-width: 100% !important; "+
				"position : initial !important; "+
				"max-height: 100% !important; "+
				"display: inline-block; "+
				"padding: 0px; "+
				"margin: 0px;"+
				"-webkit-column-break-after : always;"+
				"-webkit-column-break-before : always;"+
				"}").toString();
	}

	/**
	 * Creates one shared instance in the static field on first call and returns that same object
	 * on every later call.
	 */
	public BDBePubHeadMaker BDBePubHeadMaker() {
		if (instance == null) {
			instance = new BDBePubHeadMaker();
		}
		return instance;
	}

	// Templates are cached and only rebuilt when the size or a flag changes; the %s placeholders are filled by the caller.
	public String getHtml(int width, int height, boolean initSource, boolean initScript, boolean IsUseOrgStyle, boolean IsUsePositionColumn) {
		// Init and plain pages are cached separately, so building one kind does not discard the
		// other kind's template.
		if (initSource) {
			// The cache key is width, height, IsUseOrgStyle and IsUsePositionColumn; initScript is
			// not used here since this template always loads the full script.
			if ((initCache == null) || (this.cachedInitWidth != width) || (this.cachedInitHeight != height)
					|| (this.cachedInitOrgStyle != IsUseOrgStyle) || (this.cachedInitPositionColumn != IsUsePositionColumn)) {
				// The key is stored together with the rebuild, so the next call with the same
				// arguments returns the cached copy.
				this.cachedInitWidth = width;
				this.cachedInitHeight = height;
				this.cachedInitOrgStyle = IsUseOrgStyle;
				this.cachedInitPositionColumn = IsUsePositionColumn;

				// IsUseOrgStyle selects the shorter template, which leaves out the standalone slot
				// and the body/div/span/p, body/div/p/span and p style slots.
				if (IsUseOrgStyle) {
					initCache = getTempleatOrg(width, height, false, IsUsePositionColumn);
				} else {
					initCache = getTempleat(width, height, false, IsUsePositionColumn);
				}
			}

			// toString returns a new String, so the cached builder itself is never handed to
			// callers.
			return initCache.toString();
		}

		// The plain cache is rebuilt when the size, initScript or a style flag changes.
		if ((plainCache == null) || (this.cachedWidth != width) || (this.cachedHeight != height)
				|| (this.cachedInitScript != initScript) || (this.cachedOrgStyle != IsUseOrgStyle)
				|| (this.cachedPositionColumn != IsUsePositionColumn)) {
			this.cachedWidth = width;
			this.cachedHeight = height;
			this.cachedInitScript = initScript;
			this.cachedOrgStyle = IsUseOrgStyle;
			this.cachedPositionColumn = IsUsePositionColumn;

			if (IsUseOrgStyle) {
				// Unlike the init branch, this branch passes initScript through, so it decides
				// which script file is loaded.
				plainCache = getTempleatOrg(width, height, initScript, IsUsePositionColumn);
			} else {
				plainCache = getTempleat(width, height, initScript, IsUsePositionColumn);
			}
		}

		return plainCache.toString();
	}

	/**
	 * Builds the full template with 18 %s slots in this order: head extra after the charset meta,
	 * vertical layout style, column layout style, two content-element styles, body style, a free
	 * slot, body/div/span/p style, link color, body/div/p/span style, five p styles, content div
	 * style, text after </head>, and the content itself.
	 */
	public StringBuilder getTempleat(int width, int height, boolean InitScript, boolean IsUsePositionColumn) {
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html>").append("<html><head>");
		html.append("<meta http-equiv='Cache-Control' content='no-cache' /><meta http-equiv='Expires' content='0' />");
		html.append("<meta http-equiv='Content-Type' content='text/html; charset=utf-8' />" + "%s");
		html.append("<meta name='viewport' content='width=device-width, height=device-height, user-scalable=no, initial-scale=1.0' />"
		+ "<style type='text/css'>");
		// The fixed rules come first. The content div and body rules near the end force zero
		// margin and padding on both, and give the content 20px padding on each side.
		html.append("@charset 'UTF-8';"
		+ "html > ::-webkit-scrollbar {width: 0px;display: none; }"
		+ "* {-webkit-touch-callout: inherit;-webkit-user-select: ignore;}"
		+ "a:link,a:visited,a:active {text-decoration: none !important;}"
		+ "table{position :  initial !important;}"
		+ "td{word-break: break-all !important;}"
		+ "td > div{position :  initial !important; }"
		+ "a{padding-left: 5px !important;"
			+ "\tpadding-right: 8px !important;"
			+ "\tpadding-bottom:20px !important;"
			+ "padding-top: 20px !important;"
		+ "}"
		+ "pre {white-space: pre-wrap !important; }" 
		+ "div#runaengine_vertical_layout {width : 0px;height : 0px; %s;}"
		+ "div#runaengine_columns_Layout {"
			+ "%s"
			+ "\tpadding: 0px !important;"
			+ "\tmargin: 0px !important;"
			+ "\tz-index:0;"
		+ "}"
		+ "div#runaengine_content div,span,p,h1,h2,h3,h4,h5,h6,blockquote {"
			+ "%s;%s;"
		+ "}"
		+ "body{%s ;}"
		+ "%s"
		+ "body,div,span,p{%s}"
		+ "a:link,a:visited,a:active {color: %s !important;}" // link color
		+ "body,div,p,span {%s}"
		+ "p {%s"
			+ "\t%s"
			+ "\t%s"
			+ "\t%s"
			+ "\t%s"
		+ "}"
		+ "p{word-break : break-word;}"
		+ "div#runaengine_content {%s"
			+ " margin : 0px !important;"
			+ " padding-left: 20px !important;"
			+ "\tpadding-right: 20px !important;"
			+ "\t max-width: none !important;"
			+ " max-height: none !important;"
		+ "}"
		+ "body{padding: 0px !important;" 
			+ "\tmargin: 0px !important;"
		+ "}"
	);
		// The column rule is appended after the earlier runaengine_columns_Layout block, so its
		// later !important declarations win over the same properties set in that block's slot.
		// When IsUsePositionColumn is true, no column CSS is added. Only width is used here;
		// height is not.
		if(!(IsUsePositionColumn)) {
			html.append(String.format(this.columnStyleFormat, 
					new Object[] { Integer.valueOf(width), Integer.valueOf(0), Integer.valueOf(width), Integer.valueOf(0), Integer.valueOf(width), Integer.valueOf(0) }));
		}
		html.append("</style>");
		// This is formatted now, so the script tag holds no slot. initScript true loads
		// runaengine_init.min.js from the app assets; false loads runaengine.js.
		html.append(String.format("%s", new Object[] { (InitScript) ? 
				"<script type='text/javascript' src='file:///android_asset/runaengine_init.min.js' ></script>" : "<script type='text/javascript' src='file:///android_asset/runaengine.js' ></script>" }));
		
		// The slot after </head> comes before the layout divs. The content slot sits inside
		// runaengine_content, which is nested inside runaengine_columns_Layout.
		html.append("</head>" + "%s").append("<div id='runaengine_columns_Layout'><div id='runaengine_content'>");
		html.append("%s</div>");
		
		// Ends with empty containers for highlight, selection, video and audio, then closes the
		// document.
		html.append("<div id='runaengine_vertical_layout' /></div>" +
						"<div id='Rue_Highlight_Layer'></div><div id='Rue_Selection_Container'><div id='Rue_Selection_Layer'></div></div><div id='RueVideo'></div><div id='RueAudio'></div></body></html>");

		return html;
	}
	/**
	 * Builds the same page as getTempleat without the standalone slot and the body/div/span/p,
	 * body/div/p/span and p style slots. That leaves 10 %s slots: head extra, vertical layout,
	 * column layout, two content-element styles, body, link color, content div, text after
	 * </head>, and content.
	 */
	public StringBuilder getTempleatOrg(int width, int height, boolean initScript, boolean IsUsePositionColumn) {
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html>" + "<html>");
		html.append("<head><meta http-equiv='Cache-Control' content='no-cache' />" + 
		"<meta http-equiv='Expires' content='0' /><meta http-equiv='Content-Type' content='text/html; charset=utf-8' />" + "%s"
				+ "<meta name='viewport' content='width=device-width, height=device-height, user-scalable=no, initial-scale=1.0' />"
				+ "<style type='text/css'>@charset 'UTF-8';"
							+ "html > ::-webkit-scrollbar {width: 0px;display: none; }"
							+ "* {-webkit-touch-callout: inherit;-webkit-user-select: ignore;}"
							+ "a:link,a:visited,a:active {text-decoration: none !important;}"
							+ "table{position :  initial !important;}"
							+ "td{word-break: break-all !important;}"
							+ "td > div{position :  initial !important; }"
							+ "a{padding-left: 5px !important;"
								+ "\tpadding-right: 8px !important;"
								+ "\tpadding-bottom:20px !important;"
								+ "padding-top: 20px !important;"
							+ "}"
							+ "pre {white-space: pre-wrap !important; }" 
							+ "div#runaengine_vertical_layout {width : 0px;height : 0px; %s;}"
							+ "div#runaengine_columns_Layout {"
								+ "%s"
								+ "\tpadding: 0px !important;"
								+ "\tmargin: 0px !important;"
								+ "\tz-index:0;"
							+ "}"
							+ "div#runaengine_content div,span,p,h1,h2,h3,h4,h5,h6,blockquote {"
								+ "%s;%s;"
							+ "}"
							+ "body{%s ;}"
							+ "a:link,a:visited,a:active {color: %s !important;}" // link color
							+ "p{word-break : break-word;}"
							+ "div#runaengine_content {%s"
								+ " margin : 0px !important;"
								+ " padding-left: 20px !important;"
								+ "\tpadding-right: 20px !important;"
								+ "\t max-width: none !important;"
								+ " max-height: none !important;"
							+ "}"
							+ "body{padding: 0px !important;"
							+ "\tmargin: 0px !important;"
							+ "}"
							
		);
		// Uses the same column rule and condition as getTempleat, and likewise ignores height.
		if(!(IsUsePositionColumn)) {
			html.append(String.format(this.columnStyleFormat, 
					new Object[] { Integer.valueOf(width), Integer.valueOf(0), Integer.valueOf(width), Integer.valueOf(0), Integer.valueOf(width), Integer.valueOf(0) }));
		}
		html.append("</style>");
		
		// Chooses the script the same way as getTempleat: the init script when initScript is true,
		// otherwise runaengine.js.
		html.append(String.format("%s", new Object[] { (initScript) ? 
				"<script type='text/javascript' src='file:///android_asset/runaengine_init.min.js' ></script>" : "<script type='text/javascript' src='file:///android_asset/runaengine.js' ></script>" }));
		
		html.append("</head>" + "%s").append("<div id='runaengine_columns_Layout'><div id='runaengine_content'>");
		html.append("%s</div>");
		html.append("<div id='runaengine_vertical_layout' /></div>" +
						"<div id='Rue_Highlight_Layer'></div><div id='Rue_Selection_Container'><div id='Rue_Selection_Layer'></div></div><div id='RueVideo'></div><div id='RueAudio'></div></body></html>");
						

		return html;
	}
}
