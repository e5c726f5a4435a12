/*
 * Holds the reading settings for one book, and the pagination worked out for them, and saves both
 * as XML files in one config folder. Each setting has a local field, and every public getter and
 * setter uses a shared global config object instead while useGlobalConfig is set. Page counts per
 * spine item and per table-of-contents entry are kept in tables keyed by a string built from the
 * orientation, view size and layout settings in force. Results stored under one set of settings
 * are therefore found only while the same settings hold. loadAll reads the global config, then
 * this book's settings file, then its anchors file; saveConfig and saveAnchores each rewrite one
 * whole file.
 */
package com.lanbevia.runaengine.epubviewer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.lanbevia.runaengine.common.BDBUtil;
import com.lanbevia.runaengine.epub.BDBePubMultimedia;
import com.lanbevia.runaengine.epub.BDBePubMultimediaItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Other methods read settings through the getters rather than the fields, so that the global
 * config is honoured; buildModeKey and copy both depend on this.
 */
public class BDBePubViewConfig
{
	/**
	 * Maps a mode key from buildModeKey to a BDBePubSpineInfo holding page counts per spine index.
	 * The short constructor leaves it null, and then getSpineInfo returns null and removeSpineInfo
	 * does nothing.
	 */
	private Hashtable spineInfos = null;
	/**
	 * Maps the same mode keys to a BDBePubTocInfo holding a page number per TOC id.
	 */
	private Hashtable tocInfos = null;
	private Context context = null;
	/**
	 * Stays empty with the short constructor, so that loadAll skips the settings file and reads
	 * only the anchors file.
	 */
	private String configPath = "";
	private String anchorsPath = "";
	
	public String m_StoreId = "";
	public String m_UniqueId = "";
	
	/**
	 * The locked and saved flags are only stored and returned by this class; nothing here reads
	 * them to change behaviour.
	 */
	private boolean locked = false;
	private boolean saved = false;
	
	/*{{ options*/
	
	private String theme = "";
	private BDBePubViewTheme themeList = null;
	private boolean keepBookStyle = true;
	private String font = "";
	private String fontPath = "";
	private String fontWeight = "";
	private int fontsize = 133;
	/**
	 * Keeps the size given at construction; the migration in loadConfig falls back to it and
	 * scales towards it.
	 */
	private int defaultFontsize = 133;
	/**
	 * Base size that scaleFontsize divides by when converting sizes from settings files of build
	 * 37 or earlier; setOldFontSize replaces it.
	 */
	private float oldFontSize = 81;
	private float lineHeight = 1.6f;
	private float leftRightMargin = 10.0f;
	private PARAGRAPH_ALIGN_MODE alignMode = PARAGRAPH_ALIGN_MODE.LEFT_ALIGN;
	private float paragraphMargin = 10.0f;
	private float topBottomMargin = 10.0f;
	private float indent = 0.0f;
	private PAGE_ANIMATION_EFFECT pageEffect = PAGE_ANIMATION_EFFECT.CURL;
	private BDB_DEVICE_ORIENTATION lastViewMode = BDB_DEVICE_ORIENTATION.PORTRAIT;
	/**
	 * While true, every public getter and setter of a layout setting goes to globalConfig instead
	 * of the local field.
	 */
	private boolean useGlobalConfig = false;
	
	private BDBePubViewGlobalConfig globalConfig = null;
	
	/*{{ Anchors part */
	public boolean mIsNeedAnchorsCal = false;
	/*}}*/
	
	/*{{ Multimedia List store*/
	public BDBePubMultimedia mMultiMediaList = new BDBePubMultimedia(); 
	/*}}*/
	public String m_Version = "1.0";
	
	/*{{ Constructor*/

	public BDBePubViewConfig(Context context, String path, String filename) {
		// Only the anchors path is set here; context, configPath and both page tables keep their
		// defaults, so this instance can load and save anchors but holds no pagination.
		String config_path = BDBUtil.CheckAndBaseConfigPath(context, path);
		this.anchorsPath = config_path + File.separator + filename + "_anchors" + ".cfg";
	}

	public BDBePubViewConfig(Context context, String path, String filename, String font, String fontPath,
			int fontsize, String fontWeight, float lineHeight,
			float leftRightMargin, float topBottomMargin,
			float paragraphMargin, PARAGRAPH_ALIGN_MODE align, float indent,
			PAGE_ANIMATION_EFFECT pageEffect,
			BDBePubViewTheme themeList, String theme) {

		this.context = context;
		this.spineInfos = new Hashtable();
		this.tocInfos = new Hashtable();
		
		this.theme = theme;
		this.themeList = themeList;
		
		this.m_StoreId = path;
		this.m_UniqueId = filename;
		
		this.font = font;
		this.fontPath = fontPath;
		this.fontWeight = fontWeight;
		this.fontsize = fontsize;
		// The starting size is also remembered as the default used when migrating an old settings
		// file.
		this.defaultFontsize = fontsize;
		this.lineHeight = lineHeight;
		this.leftRightMargin = leftRightMargin;
		this.topBottomMargin = topBottomMargin;
		this.paragraphMargin = paragraphMargin;
		this.alignMode = align;
		this.indent = indent;
		this.pageEffect = pageEffect;
		
		this.useGlobalConfig = false;
		
		String config_path = BDBUtil.CheckAndBaseConfigPath(this.context, this.m_StoreId);
		String ext = ".cfg";
		
		// Both files sit in the folder returned for the store id; a filename of "book1" gives
		// "book1.cfg" and "book1_anchors.cfg".
		this.configPath = config_path + File.separator + this.m_UniqueId + ext;
		this.anchorsPath = config_path + File.separator + filename + "_anchors" + ".cfg";
	}
	
	public BDBePubViewConfig(Context context, String path, String filename, String font, String fontPath,
			int fontsize, String fontWeight, float lineHeight,
			float leftRightMargin, float topBottomMargin,
			float paragraphMargin, PARAGRAPH_ALIGN_MODE align, float indent,
			PAGE_ANIMATION_EFFECT pageEffect,
			BDBePubViewTheme themeList, String theme,
			boolean useGlobalConfig, BDBePubViewGlobalConfig globalConfig) {
		
		this.context = context;
		this.spineInfos = new Hashtable();
		this.tocInfos = new Hashtable();
		
		this.theme = theme;
		this.themeList = themeList;
		
		this.m_StoreId = path;
		this.m_UniqueId = filename;
		
		this.font = font;
		this.fontPath = fontPath;
		this.fontsize = fontsize;
		this.defaultFontsize = fontsize;
		this.lineHeight = lineHeight;
		this.leftRightMargin = leftRightMargin;
		this.topBottomMargin = topBottomMargin;
		this.paragraphMargin = paragraphMargin;
		this.alignMode = align;
		this.indent = indent;
		this.pageEffect = pageEffect;
		this.fontWeight = fontWeight;
		this.useGlobalConfig = useGlobalConfig;
		this.globalConfig = globalConfig;
		// The flag is dropped without a global config, so the delegating getters and setters do
		// not start out pointing at a missing object.
		if (this.globalConfig == null) {
			this.useGlobalConfig = false;
		}
		
		String config_path = BDBUtil.CheckAndBaseConfigPath(this.context, this.m_StoreId);
		String ext = ".cfg";
		
		this.configPath = config_path + File.separator + this.m_UniqueId + ext;
		this.anchorsPath = config_path + File.separator + filename + "_anchors" + ".cfg";
	}
	/*}}*/
	
	/*{{Private methods*/
	
	private String buildModeKey(int width, int height, boolean doublePage) {
		// Builds the table key from the effective settings. Example: orientation first, then
		// keepBookStyle true with size 133 on a 1080 by 1920 single-page view gives the
		// orientation's string form followed by ":t:133:1080:1920:false:". Changing any setting
		// that enters the key makes earlier pagination unreachable until it is recomputed and
		// stored under the new key.
		BDB_DEVICE_ORIENTATION ori = this.getLastViewMode();
		String key = ori + ":";
		if (this.getKeepBookStyle()) {
			key += "t:";
			key += this.getFontsize() + ":";
		} else {
			key += "u:";
		}
		key += Integer.toString(width) + ":";
		key += Integer.toString(height) + ":";
		key += Boolean.toString(doublePage) + ":";
		// When the book's own styles are not kept, every layout setting joins the key, and the
		// font size appears after the size fields instead of before them.
		if (!this.getKeepBookStyle()) {
			key += this.getFont() + ":";
			key += this.getFontsize() + ":";
			key += this.getFontWeight() + ";";
			key += this.getLineHeight() + ":";
			key += this.getLeftRightMargin() + ":";
			key += this.getTopBottomMargin() + ":";
			key += this.getAlignMode() + ":";
			key += this.getParagraphMargin() + ":";
			key += this.getIndent() + ":";
		}
		return key;
	}
	
	/**
	 * Reads the settings file into the fields, collecting spine and TOC pagination into local
	 * tables first. The pagination is kept only when the file is at the current version; an older
	 * file has its settings migrated and its pagination dropped, so every mode is measured again.
	 * Returns false on any parse or I/O failure.
	 */
	private boolean loadConfig(File file) {
		FileInputStream ifs = null;
		// Local tables, so nothing reaches spineInfos or tocInfos until the whole file has parsed
		// and its version is known.
		Hashtable spines = new Hashtable();
		Hashtable tocs = new Hashtable();
		try {
			ifs = new FileInputStream(file);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(ifs, null);
			int eventType = xpp.getEventType();
			String tag = "";
			String parent_tag = "";
			String last_mode = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tag = xpp.getName();
					// A spine element opens a new entry for its mode; a second spine with the same
					// mode replaces the first in the local table.
					if (tag.equals("spine")) {
						parent_tag = xpp.getName();
						last_mode = xpp.getAttributeValue(null, "mode");
						BDBePubSpineInfo spineInfo = new BDBePubSpineInfo();
						spineInfo.Mode = last_mode;
						spines.put(last_mode, spineInfo);
					} else if (tag.equals("spine_item")) {
						if (parent_tag.equals("spine")) {
							String strId = xpp.getAttributeValue(null, "id");
							String strPage = xpp.getAttributeValue(null, "page");
							// A page or id attribute that is not an integer throws, which ends the
							// whole load with false.
							int pageCount = Integer.parseInt(strPage);
							BDBePubSpineInfo spineInfo = (BDBePubSpineInfo) spines.get(last_mode);
							if (spineInfo != null) {
								spineInfo.mPages.put(Integer.parseInt(strId), pageCount);
								// The running total counts every item's pages, so items of 12 and
								// 30 pages give a total of 42.
								spineInfo.Total += pageCount;
							}
						}
					} else if (tag.equals("toc")) {
						parent_tag = xpp.getName();
						last_mode = xpp.getAttributeValue(null, "mode");
						BDBePubTocInfo tocInfo = new BDBePubTocInfo();
						tocInfo.Mode = last_mode;
						tocs.put(last_mode, tocInfo);
					} else if (tag.equals("toc_item")) {
						if (parent_tag.equals("toc")) {
							String href = xpp.getAttributeValue(null, "id");
							String strPage = xpp.getAttributeValue(null, "page");
							BDBePubTocInfo tocInfo = (BDBePubTocInfo) tocs.get(last_mode);
							if (tocInfo != null) {
								tocInfo.mItems.put(href, Integer.parseInt(strPage));
							}
						}
					} else if (tag.equals("Media")) {
						parent_tag = xpp.getName();
						// Each Media element starts a fresh list, replacing whatever media list
						// this object held before the load.
						mMultiMediaList = new BDBePubMultimedia();
					} else if (tag.equals("MediaItem")) {
						if (parent_tag.equals("Media")) {
							BDBePubMultimediaItem tmp_mediaItem = new BDBePubMultimediaItem();
							tmp_mediaItem.Spine = Integer.parseInt(xpp.getAttributeValue(null, "spine"));
							tmp_mediaItem.Index = Integer.parseInt(xpp.getAttributeValue(null, "index"));
							tmp_mediaItem.Path = xpp.getAttributeValue(null, "path");
							tmp_mediaItem.Type = xpp.getAttributeValue(null, "type");
							tmp_mediaItem.Filename = xpp.getAttributeValue(null, "filename");
							tmp_mediaItem.Position = xpp.getAttributeValue(null, "CFI");
							tmp_mediaItem.IsPlay = false;
							tmp_mediaItem.IsPlayNowView = false;
							tmp_mediaItem.DurationTime = -1.0;
							tmp_mediaItem.CurrentTime = -1.0;
							// When two items share a spine and index, the first one read wins and
							// later ones are dropped.
							if (mMultiMediaList.getItem(tmp_mediaItem.Spine, tmp_mediaItem.Index) == null)
								mMultiMediaList.setItem(tmp_mediaItem);
						}
					} else if (tag.equals("anchor")) {
						parent_tag = xpp.getName();
					}
					break;
				case XmlPullParser.END_TAG:
					// the current tag keeps the name of the last start tag
					if (tag.equals("spine")) {
						parent_tag = "";
					}
					break;
				// Text is matched against the most recent start tag, so an element's value is the
				// text right after its opening tag; a numeric value that fails to parse ends the
				// load with false, but settings already assigned keep their new values.
				case XmlPullParser.TEXT:
					String text = xpp.getText();
					if (tag.equals("version")) {
						m_Version = text;
					}else if (tag.equals("theme")) {
						this.theme = text;
					} else if (tag.equals("bookstyle")) {
						this.keepBookStyle = Boolean.parseBoolean(text);
					} else if (tag.equals("font")) {
						this.font = text;
					} else if (tag.equals("fontpath")) {
						this.fontPath = text;
					} else if (tag.equals("fontsize")) {
						this.fontsize = Integer.parseInt(text);
					} else if (tag.equals("fontweight")) {
						this.fontWeight = text;
					} else if (tag.equals("lineheight")) {
						this.lineHeight = Float.parseFloat(text);
					} else if (tag.equals("margin")) {
						this.leftRightMargin = Float.parseFloat(text);
					} else if (tag.equals("tbmargin")) {
						this.topBottomMargin = Float.parseFloat(text);
					} else if (tag.equals("para_margin")) {
						this.paragraphMargin = Float.parseFloat(text);
					} else if (tag.equals("align")) {
						this.alignMode = PARAGRAPH_ALIGN_MODE.fromInteger(Integer.parseInt(text));
					} else if (tag.equals("indent")) {
						this.indent = Float.parseFloat(text);
					} else if (tag.equals("animation")) {
						this.pageEffect = PAGE_ANIMATION_EFFECT.fromInteger(Integer.parseInt(text));
					} else if (tag.equals("curpage")) {
						if (parent_tag.equals("spine")) {
						}
					} else if (tag.equals("totalpage")) {
						if (parent_tag.equals("spine")) {
						}
					}
					break;
				default:
					break; 
				}
				eventType = xpp.next();
			}
			ifs.close();
			// Media items are sorted once after all have been added, rather than on each insert.
			mMultiMediaList.Sort();
			// Only a file already at the current version has its pagination copied into the live
			// tables.
			if (m_Version.equalsIgnoreCase("1.0.0.41")) {
				//spine copy
				for (Object key: spines.keySet()) { 
		   		  	BDBePubSpineInfo spInfo = (BDBePubSpineInfo) spines.get((String) key);
		   			BDBePubSpineInfo tmp_spInfo = new BDBePubSpineInfo();
		   			tmp_spInfo.Mode = spInfo.Mode;
		   			tmp_spInfo.Total = 0;
		   			tmp_spInfo.CurrentPage = spInfo.CurrentPage;
		   			// The total is rebuilt by summing the copied page counts instead of being
		   			// taken from the file.
		   			for (Object sp_key: spInfo.mPages.keySet()) {
		   				int key2 = (Integer)sp_key;
		   				int value2 = (Integer)spInfo.mPages.get(key2);
		   				tmp_spInfo.mPages.put(key2, value2);
		   				tmp_spInfo.Total += value2;
		   			}
		   			spineInfos.put(tmp_spInfo.Mode, tmp_spInfo);
				}
				//toc copy
				for (Object key: tocs.keySet()) { 
					BDBePubTocInfo tocInfo = (BDBePubTocInfo) tocs.get((String) key);
					BDBePubTocInfo tmp_tocInfo = new BDBePubTocInfo();
					tmp_tocInfo.Mode = tocInfo.Mode;
					for (Object toc_key: tocInfo.mItems.keySet()) {
		   				String key2 = (String)toc_key;
		   				int value2 = (Integer)tocInfo.mItems.get(key2);
		   				tmp_tocInfo.mItems.put(key2, value2);
		   			}
					tocInfos.put(tmp_tocInfo.Mode, tmp_tocInfo);
				}
			} else {
				// older config version: migrate the settings
				int ver = Integer.parseInt(m_Version.substring(m_Version.lastIndexOf(".")+1));
				
				if (ver <= 22 && theme.equals("white")) {
					theme = "noTheme";
				}
				
				// Files up to build 37 stored font size against the old base. Depending on the
				// mode, either the local or the global size is converted, and the other is reset
				// to the default. The global value is touched only while a global config exists and
				// has no version of its own.
				if (ver <= 37) {
					if (this.useGlobalConfig) {
						this.fontsize = this.defaultFontsize;
						if (TextUtils.isEmpty(this.globalConfig.getVersion())) {
							this.globalConfig.setFontsize(this.scaleFontsize());
						}
					} else {
						// Example: a stored size of 100 with oldFontSize 81 and defaultFontsize
						// 133 converts to 160, as traced in scaleFontsize.
						this.fontsize = this.scaleFontsize();
						if (this.globalConfig != null && TextUtils.isEmpty(this.globalConfig.getVersion())) {
							this.globalConfig.setFontsize(this.defaultFontsize);
						}
					}
				}
				
				// Marking the version current means the next saveConfig and load treat these
				// settings as already migrated.
				m_Version = "1.0.0.41";
			}
		} catch (Exception e) {
			// Any failure makes the load return false, but the fields assigned before the failure
			// keep their values and the local tables are not copied.
			return false;
		} finally {
			// The temporary tables are cleared on every path, success or failure.
			spines.clear();
			tocs.clear();
		}
		return true;
	}

	/**
	 * Reads the anchors file, adding each well-formed anchor_item to anchorList and marking its
	 * spine, and sets mIsNeedAnchorsCal from the recorded finished flag and the file's version.
	 * Returns false on a parse or I/O failure.
	 */
	private boolean loadAnchors(File file, BDBePubAnchorList anchorList) {
		FileInputStream ifs = null;
		try {
			ifs = new FileInputStream(file);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(ifs, null);
			int eventType = xpp.getEventType();
			String tag = "";
			String parent_tag = "";
			String anchor_version = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tag = xpp.getName();
					if (tag.equals("anchor")) {
						parent_tag = xpp.getName();
					} else if (tag.equals("anchor_item") && parent_tag.equals("anchor")) {
						String aspine = xpp.getAttributeValue(null, "aspine");
						String aid = xpp.getAttributeValue(null, "aid");
						String ahref = xpp.getAttributeValue(null, "ahref");
						String atext = xpp.getAttributeValue(null, "atext");
						String atspine = xpp.getAttributeValue(null, "atspine");
						String atid = xpp.getAttributeValue(null, "atid");
						String athref = xpp.getAttributeValue(null, "athref");
						String attext = xpp.getAttributeValue(null, "attext");
						String atype = xpp.getAttributeValue(null, "atype");
						String aremark = xpp.getAttributeValue(null, "ReMark");
						BDBePubAnchor tmp_anchor = new BDBePubAnchor();
						// Failures are caught per item: a non-integer spine index, or a missing
						// atype or ReMark attribute that leaves a null to compare, skips only that
						// anchor.
						try {
							tmp_anchor.SpineIdx = Integer.parseInt(aspine);
							tmp_anchor.TargetSpineIdx = Integer.parseInt(atspine);
							tmp_anchor.Id = aid;
							tmp_anchor.TargetId = atid;
							tmp_anchor.Href = ahref;
							tmp_anchor.TargetHref = athref;
							tmp_anchor.Text = atext;
							tmp_anchor.TargetText = attext;
							tmp_anchor.isInsideLink = atype.equalsIgnoreCase("true");
							tmp_anchor.isRemark = aremark.equalsIgnoreCase("true");
							anchorList.AddAnchor(tmp_anchor);
							// Marks the anchor's source spine as having anchors in the list.
							anchorList.setAnchorStatusBySpineNo(Integer.parseInt(aspine), true);
						} catch (Exception e) {
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					String text = xpp.getText();
					if (tag.equals("version")) {
						anchor_version = text;
					} else if (tag.equals("anchor_finished")) {
						mIsNeedAnchorsCal = text.equals("false");
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
			// Checked after parsing, so a file of another version, or one with no version element,
			// needs recalculation even if it recorded anchor_finished as true.
			if (TextUtils.isEmpty(anchor_version) || !anchor_version.equalsIgnoreCase("1.0.0.37")) {
				this.mIsNeedAnchorsCal = true;
			}
			ifs.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Removes only the entry for the key of the current settings; other modes stay.
	 */
	private synchronized void removeSpineInfo(boolean onlyOldWindowsSize, int width, int height, boolean doublePage) {
		if (this.spineInfos == null) {
			return;
		}

		this.spineInfos.remove(buildModeKey(width, height, doublePage));
	}

	// rescales the font size from the old base size, in steps of 5 percent
	private int scaleFontsize() {
		// Example with fontsize 100, oldFontSize 81 and defaultFontsize 133: 100 / 81 is about
		// 1.2346, which rounds to 123 percent.
		float vFromBastSize = this.getFontsize() / this.oldFontSize;
		float vPT = Math.round(vFromBastSize * 100);
		// Rounds down to a multiple of 5: 123 becomes 120.
		float vPT_NoCent = vPT - vPT % 5;
		// 1.20 times 133 is 159.6, held as 15960 after scaling by 100; dividing back and rounding
		// gives 160.
		int vF = Math.round(vPT_NoCent / 100 * this.defaultFontsize * 100);
		vF = Math.round(vF / 100.0f);
		return vF;
	}

	/*}}*/
	
	/*{{ Final methods*/
	final int getTocPage(String href, boolean onlyOldWindowsSize, int width, int height, boolean doublePage) {
		// Returns 0 when no table exists for the current key, when the id has no entry, or when a
		// lookup throws.
		int result = 0;
		String key = buildModeKey(width, height, doublePage);

		try {
			BDBePubTocInfo tocInfo = (BDBePubTocInfo)tocInfos.get(key);
			if (tocInfo != null) {
				Integer page = (Integer)tocInfo.mItems.get(href);
				if (page != null) {
					result = page;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Returns the entry for the current settings, or null when none was stored or loaded.
	 */
	final BDBePubSpineInfo getSpineInfo(boolean onlyOldWindowsSize, int width, int height, boolean doublePage) {
		if (this.spineInfos == null) {
			return null;
		}

		String key = buildModeKey(width, height, doublePage);
		return (BDBePubSpineInfo) this.spineInfos.get(key);
	}
	
	/**
	 * The orientation stored here is the first part of every mode key, so changing it switches
	 * which pagination entries are visible.
	 */
	final void setLastViewMode(BDB_DEVICE_ORIENTATION lastViewMode) {
		if (this.useGlobalConfig) {
			this.globalConfig.setLastViewMode(lastViewMode);
		} else {
			this.lastViewMode = lastViewMode;
		}
	}

	/**
	 * Loads in a set order. The global config is read first, because the migration in loadConfig
	 * checks whether it has its own version and may write its font size. A missing settings file
	 * leaves the constructor's values in place. A missing anchors file means anchors must be
	 * calculated.
	 */
	final void loadAll(BDBePubAnchorList anchorList) {
		if (this.globalConfig != null) {
			this.globalConfig.loadIfExists();
		}
		if (this.configPath != "") {
			File file = new File(this.configPath); 
			if (file.exists()) {
				this.loadConfig(file);
			}
		}
		if (this.anchorsPath != null) {
			File file = new File(this.anchorsPath); 
			if (file.exists()) {
				this.loadAnchors(file, anchorList);
			} else {
				this.mIsNeedAnchorsCal = true;
			}
		}
	}
	
	final void setPageEffect(PAGE_ANIMATION_EFFECT pageEffect) {
		if (this.useGlobalConfig) {
			this.globalConfig.setPageEffect(pageEffect);
		} else {
			this.pageEffect = pageEffect;
		}
	}
	
	/**
	 * Stores a page for one TOC id under the current mode key, creating that mode's table on first
	 * use; a later call for the same id overwrites the earlier page.
	 */
	final void putTocPage(String id, int page, boolean onlyOldWindowsSize, int width, int height, boolean doublePage) {
		String key = buildModeKey(width, height, doublePage);
		try {
			BDBePubTocInfo tocInfo = (BDBePubTocInfo) this.tocInfos.get(key);
			if (tocInfo != null) {
				Integer tmp = (Integer) tocInfo.mItems.get(id);
				if (tmp != null) {
					tocInfo.mItems.remove(id);
				}
				tocInfo.mItems.put(id, page);
			} else {
				tocInfo = new BDBePubTocInfo();
				tocInfo.Mode = key;
				tocInfo.mItems.put(id, page);
				this.tocInfos.put(tocInfo.Mode, tocInfo);
			}
		} catch(Exception e) {
		}
	}

	/**
	 * Replaces the whole spine entry for the current mode key with a new one holding the given
	 * page counts. The entries are copied into a new table, so later changes to the caller's table
	 * do not reach it. An exception after the removal leaves that mode with no entry.
	 */
	final void putSpineInfo(Hashtable pages, boolean onlyOldWindowsSize, boolean ignoreExists, int width, int height, boolean doublePage) {
		String key = buildModeKey(width, height, doublePage);
		try {
			this.removeSpineInfo(ignoreExists, width, height, doublePage);
			BDBePubSpineInfo spineInfo = new BDBePubSpineInfo();
			spineInfo.Mode = key;
			if (pages != null && pages.size() > 0) {
				for (Object o: pages.keySet()) { 
					spineInfo.mPages.put((Integer) o, (Integer) pages.get(o));
				}
			}
			this.spineInfos.put(key, spineInfo);
		} catch(Exception e) {
		}
	}

	final void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	final boolean isLocked() {
		return this.locked;
	}

	final void setSaved(boolean saved) {
		this.saved = saved;
	}
	
	final boolean isSaved() {
		return this.saved;
	}
	
	/**
	 * Serializes all settings, media items and pagination for every mode to a string, then
	 * replaces the settings file with it and saves the global config as well. Failures are
	 * swallowed.
	 */
	final void saveConfig(boolean flag) {
		try {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();

			File file = new File(configPath);
			
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "ruev");

			serializer.startTag("", "version");
			// The current version is always written, so the next loadConfig takes the copy branch
			// and keeps this pagination.
			serializer.text("1.0.0.41");
			serializer.endTag("", "version");
			
			serializer.startTag("", "theme");
			serializer.text(this.theme);
			serializer.endTag("", "theme");

			serializer.startTag("", "theme");
			serializer.text(this.theme);
			serializer.endTag("", "theme");

			serializer.startTag("", "bookstyle");
			serializer.text(Boolean.toString(this.keepBookStyle));
			serializer.endTag("", "bookstyle");
			
			serializer.startTag("", "useglobal");
			serializer.text(Boolean.toString(this.useGlobalConfig));
			serializer.endTag("", "useglobal");

			// Raw local fields are written rather than the getters, so while delegating this file
			// keeps the local values and the global ones are stored by saveToFile below.
			serializer.startTag("", "font");
			serializer.text(this.font);
			serializer.endTag("", "font");
			
			serializer.startTag("", "fontpath");
			serializer.text(this.fontPath);
			serializer.endTag("", "fontpath");

			serializer.startTag("", "fontsize");
			serializer.text(Integer.toString(this.fontsize));
			serializer.endTag("", "fontsize");

			serializer.startTag("", "fontweight");
			serializer.text(this.fontWeight);
			serializer.endTag("", "fontweight");

			serializer.startTag("", "lineheight");
			serializer.text(Float.toString(this.lineHeight));
			serializer.endTag("", "lineheight");

			serializer.startTag("", "margin");
			serializer.text(Float.toString(this.leftRightMargin));
			serializer.endTag("", "margin");

			serializer.startTag("", "tbmargin");
			serializer.text(Float.toString(this.topBottomMargin));
			serializer.endTag("", "tbmargin");

			serializer.startTag("", "para_margin");
			serializer.text(Float.toString(this.paragraphMargin));
			serializer.endTag("", "para_margin");

			serializer.startTag("", "align");
			serializer.text(PARAGRAPH_ALIGN_MODE.toIntString(this.alignMode));
			serializer.endTag("", "align");
			
			serializer.startTag("", "indent");
			serializer.text(Float.toString(this.indent));
			serializer.endTag("", "indent");

			serializer.startTag("", "animation");
			serializer.text(PAGE_ANIMATION_EFFECT.toString(this.pageEffect));
			serializer.endTag("", "animation");

			//{{ media items
			serializer.startTag("", "Media");
			if (mMultiMediaList.getList().size()>0) {
				Iterator<BDBePubMultimediaItem> mIterator = mMultiMediaList.getList().iterator();
				while (mIterator.hasNext()) {
					BDBePubMultimediaItem val = mIterator.next();
					serializer.startTag("", "MediaItem");
					serializer.attribute("", "spine", "" + val.Spine);
					serializer.attribute("", "index", "" + val.Index);
					serializer.attribute("", "path", "" + val.Path);
					serializer.attribute("", "type", "" + val.Type);
					serializer.attribute("", "filename", "" + val.Filename);
					serializer.attribute("", "CFI", "" + val.Position);
					serializer.endTag("", "MediaItem");
				}
			}
			serializer.endTag("", "Media");
			//}}
			
			if (this.spineInfos != null) {
				// Each mode becomes one spine element whose mode attribute is the key it is stored
				// under in spineInfos.
				for (Object key: this.spineInfos.keySet()) { 
					BDBePubSpineInfo spInfo = (BDBePubSpineInfo) this.spineInfos.get((String) key);
					if (spInfo != null) {
						serializer.startTag("", "spine");
						serializer.attribute("", "mode", spInfo.Mode);
						
						serializer.startTag("", "totalpage");
						serializer.text(Integer.toString(spInfo.Total));
						serializer.endTag("", "totalpage");
			
						serializer.startTag("", "curpage");
						serializer.text(Integer.toString(spInfo.CurrentPage));
						serializer.endTag("", "curpage");
						
						for (Object k: spInfo.mPages.keySet()) { 
							int id = (Integer) k;
							int pg = (Integer) spInfo.mPages.get((Integer) k);
							serializer.startTag("", "spine_item");
							serializer.attribute("", "id", Integer.toString(id));
							serializer.attribute("", "page", Integer.toString(pg));
							serializer.endTag("", "spine_item");
						}
						
						serializer.endTag("", "spine");
					}
				}
				// Kept inside the same null check as the spine table, since both tables are
				// created together by the full constructors.
				for (Object key: this.tocInfos.keySet()) { 
					BDBePubTocInfo tocInfo = (BDBePubTocInfo) this.tocInfos.get((String) key);
					if (tocInfo != null) {
						serializer.startTag("", "toc");
						serializer.attribute("", "mode", tocInfo.Mode);
						for (Object k: tocInfo.mItems.keySet()) { 
							String href = (String) k;
							int pg = (Integer) tocInfo.mItems.get(href);
							serializer.startTag("", "toc_item");
							serializer.attribute("", "id", href);
							serializer.attribute("", "page", Integer.toString(pg));
							serializer.endTag("", "toc_item");
						}
						serializer.endTag("", "toc");
					}
				}
			}

			serializer.endTag("", "ruev");
			serializer.endDocument();

			// The document is built completely in memory before the old file is deleted, so a
			// serializer error leaves the previous file untouched.
			String strContent = writer.toString();

			if (file.exists()) {
				file.delete();
			}

			FileOutputStream ofs = new FileOutputStream(file);
			ofs.write(strContent.getBytes());
			ofs.close();
			
			if (this.globalConfig != null) {
				this.globalConfig.saveToFile();
			}
		} catch(Exception e) {
		}
	}
	/*}}*/
	
	/*{{ Public methods*/
	public BDBePubViewConfig copy() {
		// Builds a new config from the effective values read through the getters, so while
		// delegating the global values become the copy's local values, and the global config
		// itself is copied. Only the constructor's arguments carry over; pagination tables, the
		// anchors flag and the media list start fresh.
		BDBePubViewConfig cfgCopy = new BDBePubViewConfig(
				this.context,
				this.m_StoreId,
				this.m_UniqueId,
				this.getFont(),
				this.getFontPath(),
				this.getFontsize(),
				this.getFontWeight(),
				this.getLineHeight(),
				this.getLeftRightMargin(),
				this.getTopBottomMargin(),
				this.getParagraphMargin(),
				this.getAlignMode(),
				this.getIndent(),
				this.getPageEffect(), 
				this.getThemeList(),
				this.getTheme(),
				this.getUseGlobalConfig(),
				this.globalConfig != null ? this.globalConfig.copy() : null);
		return cfgCopy;
	}

	public PARAGRAPH_ALIGN_MODE getAlignMode() {
		// Every setting getter follows this pattern: the global config's value while delegating,
		// the local field otherwise.
		return this.useGlobalConfig ? this.globalConfig.getAlignMode() : this.alignMode;
	}

	public String getBackColor() {
		String theme = this.getTheme();
		// Falls back to white when no theme list is set, and getFontColor below falls back to
		// black.
		return this.themeList != null
				? this.themeList.getBackgroundColor(theme)
				: "#FFFFFF";
	}

	public String getFont() {
		return this.useGlobalConfig ? this.globalConfig.getFont() : this.font;
	}

	public String getFontColor() {
		String theme = this.getTheme();
		return this.themeList != null
				? this.themeList.getForegroundColor(theme)
				: "#000000";
	}

	public String getFontPath() {
		return this.useGlobalConfig ? this.globalConfig.getFontPath() : this.fontPath;
	}

	public String getFontWeight() {
		return this.useGlobalConfig ? this.globalConfig.getFontWeight() : this.fontWeight;
	}

	public int getFontsize() {
		return this.useGlobalConfig ? this.globalConfig.getFontsize() : this.fontsize;
	}
	
	public BDBePubViewGlobalConfig getGlobalConfig() {
		return this.globalConfig;
	}

	public float getIndent() {
		return this.useGlobalConfig ? this.globalConfig.getIndent() : this.indent;
	}

	public boolean getKeepBookStyle() {
		return this.useGlobalConfig ? this.globalConfig.getKeepBookStyle() : this.keepBookStyle;
	}

	public BDB_DEVICE_ORIENTATION getLastViewMode() {
		return this.useGlobalConfig ? this.globalConfig.getLastViewMode() : this.lastViewMode;
	}

	public float getLeftRightMargin() {
		return this.useGlobalConfig ? this.globalConfig.getLeftRightMargin() : this.leftRightMargin;
	}

	public float getLineHeight() {
		return this.useGlobalConfig ? this.globalConfig.getLineHeight() : this.lineHeight;
	}

	public PAGE_ANIMATION_EFFECT getPageEffect() {
		return this.useGlobalConfig ? this.globalConfig.getPageEffect() : this.pageEffect;
	}

	public float getParagraphMargin() {
		return this.useGlobalConfig ? this.globalConfig.getParagraphMargin() : this.paragraphMargin;
	}

	public String getTheme() {
		return this.useGlobalConfig ? this.globalConfig.getTheme() : this.theme;
	}

	public BDBePubViewTheme getThemeList() {
		return this.themeList;
	}

	public float getTopBottomMargin() {
		return this.useGlobalConfig ? this.globalConfig.getTopBottomMargin() : this.topBottomMargin;
	}

	public boolean getUseGlobalConfig() {
		return this.useGlobalConfig;
	}

	public boolean isFontForceColor() {
		String theme = this.getTheme();
		// Without a theme list the font colour is never forced.
		return this.themeList != null ? this.themeList.getForceFontColor(theme)
				: false;
	}
	
	/**
	 * Writes the anchors file and records whether anchor calculation finished; the flag in memory
	 * is set first, so it changes even when writing fails. The global config is saved too.
	 */
	public void saveAnchores(BDBePubAnchorList anchorLists, boolean isFinished) {
		this.mIsNeedAnchorsCal = !isFinished;
		try {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			File file = new File(anchorsPath);
			
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "ruev");

			serializer.startTag("", "version");
			// This version is the only one loadAnchors accepts without forcing recalculation.
			serializer.text("1.0.0.37");
			serializer.endTag("", "version");

			serializer.startTag("", "anchor_finished");
			serializer.text(isFinished ? "true" : "false");
			serializer.endTag("", "anchor_finished");
			
			if (anchorLists != null && anchorLists != null) {
				// An empty list writes no anchor element, so a later load finds no anchors.
				if (anchorLists.anchors.size() > 0) {
					serializer.startTag("", "anchor");
					BDBePubAnchor pubAnchor;
					for (int i=0; i<anchorLists.anchors.size(); i++) {
						pubAnchor = (BDBePubAnchor) anchorLists.anchors.get(i);
						// Only inside links are written, so every anchor read back by loadAnchors
						// has isInsideLink true.
						if (pubAnchor != null && pubAnchor.isInsideLink) {
							serializer.startTag("", "anchor_item");
							serializer.attribute("", "aspine", Integer.toString(pubAnchor.SpineIdx));
							serializer.attribute("", "aid", pubAnchor.Id);
							serializer.attribute("", "ahref", pubAnchor.Href==null? "":pubAnchor.Href);
							serializer.attribute("", "atext", pubAnchor.Text==null? "":pubAnchor.Text);
							serializer.attribute("", "atspine", Integer.toString(pubAnchor.TargetSpineIdx));
							serializer.attribute("", "atid", pubAnchor.TargetId);
							serializer.attribute("", "athref", pubAnchor.TargetHref==null? "":pubAnchor.TargetHref);
							serializer.attribute("", "attext", pubAnchor.TargetText==null? "":pubAnchor.TargetText);
							serializer.attribute("", "atype", pubAnchor.isInsideLink? "true" : "false");
							serializer.attribute("", "ReMark", pubAnchor.isRemark? "true" : "false");
							serializer.endTag("", "anchor_item");
						}
					}
					serializer.endTag("", "anchor");
				}
			}

			serializer.endTag("", "ruev");
			serializer.endDocument();
			String strContent = writer.toString();

			if (file.exists()) {
				file.delete();
			}

			FileOutputStream ofs = new FileOutputStream(file);
			ofs.write(strContent.getBytes());
			ofs.close();
			
			if (this.globalConfig != null) {
				this.globalConfig.saveToFile();
			}
		} catch(Exception e) {
		}
	}
	
	public void setAlignMode(PARAGRAPH_ALIGN_MODE align) {
		if (this.useGlobalConfig) {
			this.globalConfig.setAlignMode(align);
		} else {
			this.alignMode = align;
		}
	}

	public void setFont(String font) {
		if (this.useGlobalConfig) {
			this.globalConfig.setFont(font);
		} else {
			this.font = font;
		}
	}
	
	public void setFontPath(String fontPath) {
		if (this.useGlobalConfig) {
			this.globalConfig.setFontPath(fontPath);
		} else {
			this.fontPath = fontPath;
		}
	}

	public void setFontWeight(String fontWeight) {
		if (this.useGlobalConfig) {
			this.globalConfig.setFontWeight(fontWeight);
		} else {
			this.fontWeight = fontWeight;
		}
	}

	/**
	 * Font size enters every mode key, so a new size makes stored pagination unreachable until it
	 * is recomputed.
	 */
	public void setFontsize(int fontsize) {
		if (this.useGlobalConfig) {
			this.globalConfig.setFontsize(fontsize);
		} else {
			this.fontsize = fontsize;
		}
	}
	
	public void setIndent(float indent) {
		if (this.useGlobalConfig) {
			this.globalConfig.setIndent(indent);
		} else {
			this.indent = indent;
		}
	}

	public void setKeepBookStyle(boolean keepBookStyle) {
		if (this.useGlobalConfig) {
			this.globalConfig.setKeepBookStyle(keepBookStyle);
		} else {
			this.keepBookStyle = keepBookStyle;
		}
	}

	public void setLeftRightMargin(float leftRightMargin) {
		if (this.useGlobalConfig) {
			this.globalConfig.setLeftRightMargin(leftRightMargin);
		} else {
			this.leftRightMargin = leftRightMargin;
		}
	}

	public void setLineHeight(float lineHeight) {
		if (this.useGlobalConfig) {
			this.globalConfig.setLineHeight(lineHeight);
		} else {
			this.lineHeight = lineHeight;
		}
	}
	
	/**
	 * Must be called before loadAll to affect the font size migration of an old settings file.
	 */
	public void setOldFontSize(float fontsize) {
		this.oldFontSize = fontsize;
	}

	public void setParagraphMargin(float paragraphMargin) {
		if (this.useGlobalConfig) {
			this.globalConfig.setParagraphMargin(paragraphMargin);
		} else {
			this.paragraphMargin = paragraphMargin;
		}
	}

	public void setTheme(String theme) {
		if (this.useGlobalConfig) {
			this.globalConfig.setTheme(theme);
		} else {
			this.theme = theme;
		}
	}

	public void setTopBottomMargin(float topBottomMargin) {
		if (this.useGlobalConfig) {
			this.globalConfig.setTopBottomMargin(topBottomMargin);
		} else {
			this.topBottomMargin = topBottomMargin;
		}
	}
	
	/**
	 * No values are copied between local fields and the global config when the flag changes; the
	 * getters simply start reading the other source.
	 */
	public void setUseGlobalConfig(boolean useGlobalConfig) {
		this.useGlobalConfig = useGlobalConfig;
	}
	
	/**
	 * The previous theme list is replaced, not emptied, as a copy() may still hold it.
	 */
	public void set_ThemeList(BDBePubViewTheme themeListReader){
		themeList = themeListReader;
	}
	/*}}*/
}
