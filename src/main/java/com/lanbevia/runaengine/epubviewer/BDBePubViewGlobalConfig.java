/*
 * Holds the reader's display settings (font, size, weight, line height, margins, indent,
 * alignment, page animation and theme) and persists them as an XML file named runa.cfg in a
 * directory resolved by BDBUtil from configDir. The constructor sets most values and the path;
 * loadIfExists then overwrites fields from the file when it exists, and saveToFile rewrites the
 * whole file from the current fields. Colors come from the theme list, looked up by the current
 * theme name. Tags written by saveToFile must match the names loadFromFile recognizes, or those
 * values are lost on the next load.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.util.Xml;

import com.lanbevia.runaengine.common.BDBUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class BDBePubViewGlobalConfig {
	private Context context = null;
	private String theme = "";
	private String configFilePath = "";
	private BDBePubViewTheme themeList = null;
	/**
	 * keepBookStyle and lastViewMode are not constructor arguments, so they start at these
	 * defaults; only keepBookStyle is written to and read from the file.
	 */
	private boolean keepBookStyle = false;
	private String configDir = "";
	private String font = "";
	private String fontPath = "";
	private String fontWeight = "";
	private int fontsize = 110;
	private float lineHeight = 1.6f;
	private float leftRightMargin = 10f;
	private PARAGRAPH_ALIGN_MODE alignMode = PARAGRAPH_ALIGN_MODE.LEFT_ALIGN;
	private float paragraphMargin = 10f;
	private float topBottomMargin = 10f;
	private float indent = 0f;
	private PAGE_ANIMATION_EFFECT pageEffect = PAGE_ANIMATION_EFFECT.CURL;
	private BDB_DEVICE_ORIENTATION lastViewMode = BDB_DEVICE_ORIENTATION.PORTRAIT;

	public BDBePubViewGlobalConfig(Context context, String configDir,
			String font, String fontPath, int fontsize, String fontWeight,
			float lineHeight, float leftRightMargin, float topBottomMargin,
			float paragraphMargin, PARAGRAPH_ALIGN_MODE alignMode,
			float indent, PAGE_ANIMATION_EFFECT pageEffect,
			BDBePubViewTheme themeList, String theme) {
		this.context = context;
		this.theme = theme;
		this.themeList = themeList;
		this.configDir = configDir;
		this.font = font;
		this.fontPath = fontPath;
		this.fontWeight = fontWeight;
		this.fontsize = fontsize;
		this.lineHeight = lineHeight;
		this.leftRightMargin = leftRightMargin;
		this.topBottomMargin = topBottomMargin;
		this.paragraphMargin = paragraphMargin;
		this.alignMode = alignMode;
		this.indent = indent;
		this.pageEffect = pageEffect;
		// The path is computed once here and then reused by every load and save; configDir has no
		// setter.
		configFilePath = BDBUtil.CheckAndBaseConfigPath(this.context,
				this.configDir)
				+ File.separator + "runa.cfg";
	}

	/**
	 * Streams the XML with a pull parser, remembering the latest start-tag name and, on each text
	 * event, converting the text into the field that name selects. It returns false if opening,
	 * parsing or a number conversion throws; fields set before the failure keep their new values.
	 * Example: for <fontsize>120</fontsize> the start tag sets name to fontsize, then the text 120
	 * sets fontsize to 120.
	 */
	private boolean loadFromFile(File file) {
		boolean result = true;
		String name = "";
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(file);
			XmlPullParserFactory fac = XmlPullParserFactory.newInstance();
			XmlPullParser parser = fac.newPullParser();
			// A null encoding lets the parser detect it from the document.
			parser.setInput(stream, null);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {

				case XmlPullParser.START_TAG:

					// name is not cleared at end tags, so each text event is applied to the
					// element opened most recently.
					name = parser.getName();
					break;

				case XmlPullParser.TEXT:
					String val = parser.getText();
					// The stored version is only exposed through getVersion; nothing here compares
					// it.
					if (name.equals("version"))
						m_Version = val;
					if (name.equals("theme"))
						theme = val;
					if (name.equals("bookstyle"))
						keepBookStyle = Boolean.parseBoolean(val);
					if (name.equals("font"))
						font = val;
					if (name.equals("fontpath"))
						fontPath = val;
					if (name.equals("fontsize"))
						fontsize = Integer.parseInt(val);
					if (name.equals("fontweight"))
						fontWeight = val;
					if (name.equals("lineheight"))
						lineHeight = Float.parseFloat(val);
					if (name.equals("margin"))
						leftRightMargin = Float.parseFloat(val);
					if (name.equals("tbmargin"))
						topBottomMargin = Float.parseFloat(val);
					if (name.equals("para_margin"))
						paragraphMargin = Float.parseFloat(val);
					if (name.equals("align"))
						alignMode = PARAGRAPH_ALIGN_MODE.fromInteger(Integer
								.parseInt(val));
					if (name.equals("indent"))
						indent = Float.parseFloat(val);
					if (name.equals("animation"))
						pageEffect = PAGE_ANIMATION_EFFECT.fromInteger(Integer
								.parseInt(val));
				default:
					break;
				}

				eventType = parser.next();
			}
			stream.close();
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	/**
	 * A missing file or an empty path leaves every field as it is; the load result is not passed
	 * on.
	 */
	final void loadIfExists() {
		if (configFilePath != "") {
			File file = new File(configFilePath);
			if (file.exists())
				loadFromFile(file);
		}
	}

	/**
	 * Kept only in memory; saveToFile does not write it.
	 */
	final void setLastViewMode(BDB_DEVICE_ORIENTATION mode) {
		lastViewMode = mode;
	}

	final void setPageEffect(PAGE_ANIMATION_EFFECT effect) {
		pageEffect = effect;
	}

	/**
	 * Builds the whole XML document in a string first and only then replaces the file, so a
	 * serializer error leaves the old file in place. Exceptions are caught and ignored, so callers
	 * get no signal of failure.
	 */
	final void saveToFile() {

		String data;
		try {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			File file = new File(configFilePath);
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "ruev");

			serializer.startTag("", "version");
			// The version written is this fixed literal, not m_Version.
			serializer.text("1.0.0.41");
			serializer.endTag("", "version");

			serializer.startTag("", "theme");
			serializer.text(theme);
			serializer.endTag("", "theme");

			serializer.startTag("", "theme");
			serializer.text(theme);
			serializer.endTag("", "theme");

			serializer.startTag("", "bookstyle");
			serializer.text(Boolean.toString(keepBookStyle));
			serializer.endTag("", "bookstyle");

			serializer.startTag("", "font");
			serializer.text(font);
			serializer.endTag("", "font");

			serializer.startTag("", "fontpath");
			serializer.text(fontPath);
			serializer.endTag("", "fontpath");

			serializer.startTag("", "fontsize");
			serializer.text(Integer.toString(fontsize));
			serializer.endTag("", "fontsize");

			serializer.startTag("", "fontweight");
			serializer.text(fontWeight);
			serializer.endTag("", "fontweight");

			serializer.startTag("", "lineheight");
			serializer.text(Float.toString(lineHeight));
			serializer.endTag("", "lineheight");

			serializer.startTag("", "margin");
			serializer.text(Float.toString(leftRightMargin));
			serializer.endTag("", "margin");

			serializer.startTag("", "tbmargin");
			serializer.text(Float.toString(topBottomMargin));
			serializer.endTag("", "tbmargin");

			serializer.startTag("", "para_margin");
			serializer.text(Float.toString(paragraphMargin));
			serializer.endTag("", "para_margin");

			serializer.startTag("", "align");
			// Both enum values must be written as integer text, because loadFromFile reads align
			// and animation with Integer.parseInt.
			serializer.text(PARAGRAPH_ALIGN_MODE.toIntString(alignMode));
			serializer.endTag("", "align");

			serializer.startTag("", "indent");
			serializer.text(Float.toString(indent));
			serializer.endTag("", "indent");

			serializer.startTag("", "animation");
			serializer.text(PAGE_ANIMATION_EFFECT.toString(pageEffect));
			serializer.endTag("", "animation");
			serializer.endTag("", "ruev");

			serializer.endDocument();
			data = writer.toString();

			if (file.exists()) {
				file.delete();
			}

			FileOutputStream stream = new FileOutputStream(file);
			stream.write(data.getBytes());
			stream.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns a new config sharing this one's context and theme list object. keepBookStyle,
	 * lastViewMode and m_Version are not constructor arguments, so the copy starts with their
	 * defaults and reads no file.
	 */
	public BDBePubViewGlobalConfig copy() {
		return new BDBePubViewGlobalConfig(context, configDir, font, fontPath,
				fontsize, fontWeight, lineHeight, leftRightMargin,
				topBottomMargin, paragraphMargin, alignMode, indent,
				pageEffect, themeList, theme);
	}

	public PARAGRAPH_ALIGN_MODE getAlignMode() {
		return alignMode;
	}

	public String getBackColor() {
		// Without a theme list the result is white; with one, a theme name not in the list yields
		// null.
		return (themeList != null) ? themeList.getBackgroundColor(theme)
				: "#FFFFFF";
	}

	public String getFont() {
		return font;
	}

	public String getFontColor() {
		// Same fallback pattern as getBackColor, with black when there is no theme list.
		return (themeList != null) ? themeList.getForegroundColor(theme)
				: "#000000";
	}

	public String getFontPath() {
		return fontPath;
	}

	public String getFontWeight() {
		return fontWeight;
	}

	public int getFontsize() {
		return fontsize;
	}

	public float getIndent() {
		return indent;
	}

	public boolean getKeepBookStyle() {
		return keepBookStyle;
	}

	public BDB_DEVICE_ORIENTATION getLastViewMode() {
		return lastViewMode;
	}

	public float getLeftRightMargin() {
		return leftRightMargin;
	}

	public float getLineHeight() {
		return lineHeight;
	}

	public PAGE_ANIMATION_EFFECT getPageEffect() {
		return pageEffect;
	}

	public float getParagraphMargin() {
		return paragraphMargin;
	}

	public String getTheme() {
		return theme;
	}

	public BDBePubViewTheme getThemeList() {
		return themeList;
	}

	public float getTopBottomMargin() {
		return topBottomMargin;
	}

	/**
	 * Filled only by loadFromFile from the version element; empty until a file has been loaded.
	 */
	public String m_Version = "";

	public String getVersion() {
		return m_Version;
	}

	public boolean isFontForceColor() {
		// False both when there is no theme list and when the current theme name is not in it.
		return (themeList != null) ? themeList.getForceFontColor(theme) : false;
	}

	/**
	 * Setters change only the in-memory value; saveToFile must be called to persist it.
	 */
	public void setAlignMode(PARAGRAPH_ALIGN_MODE mode) {
		alignMode = mode;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public void setFontPath(String path) {
		fontPath = path;
	}

	public void setFontWeight(String weight) {
		fontWeight = weight;
	}

	public void setFontsize(int size) {
		fontsize = size;
	}

	public void setIndent(float indent) {
		this.indent = indent;
	}

	public void setKeepBookStyle(boolean isKeep) {
		keepBookStyle = isKeep;
	}

	public void setLeftRightMargin(float margin) {
		leftRightMargin = margin;
	}

	public void setLineHeight(float height) {
		lineHeight = height;
	}

	public void setParagraphMargin(float margin) {
		paragraphMargin = margin;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public void setTopBottomMargin(float margin) {
		topBottomMargin = margin;
	}

	/**
	 * Replaces the list without emptying the old one, which a copy() may still hold.
	 */
	public void set_ThemeList(BDBePubViewTheme value) {
		themeList = value;
	}
}
