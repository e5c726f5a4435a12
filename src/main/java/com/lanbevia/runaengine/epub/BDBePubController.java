package com.lanbevia.runaengine.epub;

import android.content.Context;

import com.lanbevia.runaengine.common.BDBUtil;
import com.lanbevia.runaengine.epubviewer.BDBePubViewConfig;
import com.lanbevia.runaengine.epubviewer.IBDBePubDrmHelper;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Opens an unzipped EPUB folder in steps: CheckMimeType, ParseBaseData (container.xml and the
 * OPF package), FileOrdering (spine order of the content files), ParseExtra (table of contents),
 * then hands page building and TOC lookups to its BDBePubEntry.
 */
public class BDBePubController {
	public static final String MIMETYPE_EPUB = "application/epub+zip";
	public static final String MEDIA_TYPE_OPF = "application/oebps-package+xml";

	public BDBePubPackage Package = new BDBePubPackage();
	/** Absolute paths of the spine's content files; index i is spine index i. */
	public List ContentFileList = new ArrayList();
	public String CoverImgPath = "";

	private final String bookPath;
	/** True when a book is only being added to the shelf: the table of contents is not read. */
	private final boolean addBookMode;
	private IBDBePubDrmHelper drmHelper = null;
	private BDBePubEntry entry = null;
	private BDBEPUBTocType tocType = BDBEPUBTocType.NONE;

	public BDBePubController(Context context, String bookPath, boolean addBookMode) {
		this(context, bookPath, addBookMode, null, null, null, null, null, null);
	}

	/**
	 * The page templates are built by BDBePubHeadMaker and the page script is loaded by the page
	 * itself, so their resource names are not needed here.
	 */
	public BDBePubController(Context context, String bookPath, boolean addBookMode, String template, String templateOrg,
			String templateBg, String templateOrgBg, String scriptName, IBDBePubDrmHelper drmHelper) {
		// One trailing separator is dropped so that paths joined with File.separator never get a
		// doubled one.
		this.bookPath = bookPath.endsWith(File.separator) ? bookPath.substring(0, bookPath.length() - 1) : bookPath;
		this.addBookMode = addBookMode;
		this.drmHelper = drmHelper;
	}

	/** The mimetype file at the book root must say application/epub+zip. */
	public boolean CheckMimeType() {
		byte[] data = BDBUtil.ReadFile(bookPath + File.separator + BDBePubFileList.FILE_MIMETYPE);
		// Trimmed and compared without case, so a trailing newline in the mimetype file is still
		// accepted.
		return data != null && new String(data).trim().equalsIgnoreCase(MIMETYPE_EPUB);
	}

	/** Finds the OPF through META-INF/container.xml and parses it into Package. */
	public boolean ParseBaseData() {
		String containerPath = bookPath + File.separator + BDBePubFileList.META_INF + File.separator + BDBePubFileList.XML_CONTAINER;
		byte[] data = BDBUtil.ReadFile(containerPath);
		if (data == null) {
			return false;
		}
		final List rootFiles = new ArrayList();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace-aware so localName is filled; qName is the fallback when a parser leaves
			// it empty.
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(new String(data, "UTF-8").trim())), new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					String name = localName.length() > 0 ? localName : qName;
					if (name.equalsIgnoreCase("rootfile") && attributes.getValue("full-path") != null) {
						String mediaType = attributes.getValue("media-type");
						// A rootfile with no media-type is kept; one with any other type is
						// skipped.
						if (mediaType == null || mediaType.equalsIgnoreCase(MEDIA_TYPE_OPF)) {
							rootFiles.add(attributes.getValue("full-path"));
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (rootFiles.isEmpty()) {
			return false;
		}
		// Only the first OPF rootfile is used when several are listed.
		String opfPath = bookPath + File.separator + rootFiles.get(0);
		if (!BDBUtil.IsFileExist(opfPath)) {
			return false;
		}
		// Also fails when the package has no version or an empty spine.
		return Package.Parse(opfPath) && Package.GetVersion() != null && Package.SpineData.GetItemCount() > 0;
	}

	/**
	 * Lists the spine's files in reading order. Spine items whose manifest file is missing are
	 * dropped and the rest renumbered, so spine index and ContentFileList index stay equal.
	 */
	public boolean FileOrdering() {
		ContentFileList.clear();
		String opfDir = Package.getOPFpath();
		// Every manifest href is mapped to its id before the spine is walked.
		for (int i = 0; i < Package.Manifest.size(); i++) {
			SpineEntry manifestEntry = Package.Manifest.getEntry(i);
			Package.SpineData.mItemIdByHref.put(manifestEntry.href, manifestEntry.id);
		}
		// Iterates a copy because removeItem changes mItems during the walk.
		List spineItems = new ArrayList(Package.SpineData.mItems);
		for (int i = 0; i < spineItems.size(); i++) {
			BDBePubSpineItem item = (BDBePubSpineItem) spineItems.get(i);
			SpineEntry manifestEntry = Package.Manifest.getEntry(item.idHref);
			if (manifestEntry == null) {
				Package.SpineData.removeItem(item.idHref);
				continue;
			}
			// The index is the position in ContentFileList: the spine [a, missing, b] gives a
			// index 0 and b index 1.
			item.index = ContentFileList.size();
			ContentFileList.add(opfDir + File.separator + manifestEntry.href);
		}
		return ContentFileList.size() > 0;
	}

	/** Reads the table of contents (NCX, TOC or NAV) unless a book is only being added. */
	public boolean ParseExtra() {
		try {
			entry = new BDBePubEntry(this, drmHelper);
			// The entry is built even in add-book mode, so later calls still find one.
			if (!addBookMode) {
				entry.Parse();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Puts the viewer's DRM helper in use. When it differs from the one given at construction the
	 * entry is rebuilt with it, so pages and the navigation file are read through it.
	 */
	public void MakeObjVersion(IBDBePubDrmHelper drmHelper) {
		// Also builds the entry when ParseExtra has not run yet.
		if (drmHelper != this.drmHelper || entry == null) {
			this.drmHelper = drmHelper;
			ParseExtra();
		}
	}

	/**
	 * Finds the cover image: the EPUB 3 "cover-image" item, then a cover meta (name "cover" or
	 * "opf:cover-image") naming a manifest id, then a guide reference of type cover that points
	 * at an image.
	 */
	public boolean FindCover() {
		String opfDir = Package.getOPFpath();
		String href = null;
		java.util.Map covers = Package.Manifest.getEntriesByAttribute("properties", "cover-image");
		if (covers.get("cover-image") != null) {
			href = ((SpineEntry) covers.get("cover-image")).href;
		}
		for (int i = 0; href == null && i < Package.Metadata.Type.size(); i++) {
			BDBePubMeta meta = (BDBePubMeta) Package.Metadata.Type.get(i);
			// Any meta name containing "cover", in any case, matches; its Value is used as a
			// manifest id, not a path.
			if (meta.Name != null && meta.Name.toLowerCase().contains("cover") && meta.Value != null) {
				SpineEntry coverEntry = Package.Manifest.getEntry(meta.Value);
				if (coverEntry != null) {
					href = coverEntry.href;
				}
			}
		}
		for (int i = 0; href == null && i < Package.GuideData.size(); i++) {
			ManifestItem ref = Package.GuideData.getItem(i);
			// The guide fallback only takes jpg, jpeg, png or gif targets in any case, so a cover
			// page in XHTML is skipped.
			if ("cover".equalsIgnoreCase(ref.id) && ref.href != null && ref.href.matches("(?i).*\\.(jpe?g|png|gif)$")) {
				href = ref.href;
			}
		}
		if (href == null) {
			return false;
		}
		CoverImgPath = opfDir + File.separator + href;
		// CoverImgPath is set even when the file is missing; the return value tells which.
		return BDBUtil.IsFileExist(CoverImgPath);
	}

	/** Folder the package file sits in; manifest hrefs are relative to it. */
	public String getHomeDir() {
		return Package.getOPFpath();
	}

	public String MakeFolder(String dir, String path) {
		return BDBUtil.MakeFolder(dir, path);
	}

	/**
	 * Resolves href against basePath; a result inside the home folder is given relative to it,
	 * the form the manifest hrefs have.
	 */
	public String myPathToAbPath(String basePath, String href) {
		String path = BDBUtil.MakeFolder(basePath, href);
		String home = getHomeDir() + File.separator;
		// A path outside the home folder stays as resolved; with home /b/OEBPS,
		// /b/OEBPS/text/c.xhtml gives text/c.xhtml.
		return path.startsWith(home) ? path.substring(home.length()) : path;
	}

	/** Spine index of the content file an anchor's file part names, or -1. */
	public int spineIndexAtAnchorHref(String href) {
		for (int i = 0; i < ContentFileList.size(); i++) {
			String path = (String) ContentFileList.get(i);
			// Matches the whole path or its tail after a separator, so c.xhtml finds
			// /b/OEBPS/text/c.xhtml; the first match wins.
			if (path.equals(href) || path.endsWith(File.separator + href)) {
				return i;
			}
		}
		return -1;
	}

	public int GetContentFileCount() {
		return ContentFileList.size();
	}

	public String MakePage(Context ctx, int index, BDBePubViewConfig viewConfig, float zoom, int width, int height, boolean isContinuous,
			boolean isDoublePage, boolean isHardwareAcc, boolean isHorzMode) {
		return entry.MakePage(index, ctx, viewConfig, zoom, width, height, isContinuous, isDoublePage, isHardwareAcc, isHorzMode);
	}

	public String getFilename(int index) {
		return entry != null ? entry.getFilename(index) : "";
	}

	public BDBePubEntry getBDBePubEntry() {
		return entry;
	}

	public Object getTocList() {
		return entry != null ? entry.getTocList() : null;
	}

	public Object getToc(String id) {
		return entry != null ? entry.getToc(id) : null;
	}

	public String getTocFilePath() {
		return entry.getTocFilePath();
	}

	public BDBEPUBTocType getTocType() {
		return tocType;
	}

	public void setTocType(BDBEPUBTocType tocType) {
		this.tocType = tocType;
	}

	public void setIsEbookDevice(boolean isEbookDevice) {
		if (entry != null) {
			entry.setIsEbookDevice(isEbookDevice);
		}
	}

	/** Frees the parsed book; the controller cannot be used afterwards. */
	public void dismis() {
		if (entry != null) {
			entry.dismis();
			entry = null;
		}
		// The entry is freed first, then the parsed package and the file list.
		Package.clear();
		ContentFileList.clear();
	}
}
