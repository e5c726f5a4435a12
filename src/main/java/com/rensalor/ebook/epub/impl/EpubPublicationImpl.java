/*
 * Answers EBook queries for an EPUB by reading a parsed package document. Metadata getters
 * delegate to MetadataInterpreter on every call, logging syntax errors and returning null. The
 * identifier and table of contents are computed once and cached. The cover image and navigation
 * file are found in the manifest by EPUB 2 or EPUB 3 rules, chosen by an exact "2.0" version
 * match, and are prefixed with the package directory before use.
 */
package com.rensalor.ebook.epub.impl;

import com.rensalor.ebook.EBookIdentifier;
import com.rensalor.ebook.EBookTocItem;
import com.rensalor.ebook.epub.EpubIdentifier;
import com.rensalor.ebook.epub.EpubPublication;
import com.rensalor.ebook.epub.model.NavInfo;
import com.rensalor.ebook.epub.spec.Item;
import com.rensalor.ebook.epub.spec.Manifest;
import com.rensalor.ebook.epub.spec.Meta;
import com.rensalor.ebook.epub.spec.Metadata;
import com.rensalor.ebook.epub.spec.PackageDocument;
import com.rensalor.ebook.epub.spec.Spine;
import com.rensalor.ebook.epub.syntax.MetadataInterpreter;
import com.rensalor.ebook.epub.util.EpubUtils;
import com.rensalor.ebook.epub.util.XPPReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EpubPublicationImpl implements EpubPublication {

	private static final Logger sLogger = LoggerFactory.getLogger(EpubPublicationImpl.class.getSimpleName());

	private PackageDocument	mPkgDoc;

	/**
	 * Derived from the package file name. When non-empty, it is joined with File.separator in
	 * front of manifest hrefs, since those are relative to the package document.
	 */
	private String mPkgPath;

	private EpubIdentifier mId;

	private NavInfo	mNavInfo;

	public EpubPublicationImpl(PackageDocument pkgDoc) {
		mPkgDoc = pkgDoc;

		mPkgPath = EpubUtils.getPackageName(mPkgDoc.getOpfName());
	}

	@Override
	public EBookType getType() {
		return EBookType.EPUB;
	}

	@Override
	public EBookIdentifier getIdentifier() {
		// Cached only on success; if the identifier cannot be read, null is returned and the
		// lookup runs again on the next call.
		if (mId == null) {
			try {
				mId = new EpubIdentifier(MetadataInterpreter.getUid(mPkgDoc));
			} catch (MetadataInterpreter.EpubSyntaxException e) {
				sLogger.info("fail to read identifier. " + e.getMessage() + " src=" + mPkgDoc.getSourcePath());
			}
		}

		return mId;
	}

	public PackageDocument getPackageDocument() {
		return mPkgDoc;
	}

	@Override
	public String getTitle() {
		String title = null;

		try {
			title = MetadataInterpreter.getTitle(mPkgDoc);
		} catch (MetadataInterpreter.EpubSyntaxException e) {
			sLogger.info("fail to read title. " + e.getMessage() + " src=" + mPkgDoc.getSourcePath());
		}

		return title;
	}

	@Override
	public String getSubject() {
		String subject = null;

		try {
			subject = MetadataInterpreter.getSubject(mPkgDoc);
		} catch (MetadataInterpreter.EpubSyntaxException e) {
			sLogger.info("fail to read subject. " + e.getMessage() + " src=" + mPkgDoc.getSourcePath());
		}

		return subject;
	}

	@Override
	public String getCreator() {
		String creator = null;

		try {
			creator = MetadataInterpreter.getCreator(mPkgDoc);
		} catch (MetadataInterpreter.EpubSyntaxException e) {
			sLogger.info("fail to read creator. " + e.getMessage() + " src=" + mPkgDoc.getSourcePath());
		}

		return creator;
	}

	@Override
	public String getPublisher() {
		String publisher = null;

		try {
			publisher = MetadataInterpreter.getPublisher(mPkgDoc);
		} catch (MetadataInterpreter.EpubSyntaxException e) {
			sLogger.info("fail to read publisher. " + e.getMessage() + " src=" + mPkgDoc.getSourcePath());
		}

		return publisher;
	}

	@Override
	public String getCreated() {
		String created = null;

		try {
			created = MetadataInterpreter.getDate(mPkgDoc);
		} catch (MetadataInterpreter.EpubSyntaxException e) {
			sLogger.info("fail to read date. " + e.getMessage() + " src=" + mPkgDoc.getSourcePath());
		}

		return created;
	}

	@Override
	public String getModified() {
		String modified = null;

		try {
			modified = MetadataInterpreter.getModified(mPkgDoc);
		} catch (MetadataInterpreter.EpubSyntaxException e) {
			sLogger.info("fail to read modified. " + e.getMessage() + " src=" + mPkgDoc.getSourcePath());
		}

		return modified;
	}

	@Override
	public String getDescription() {
		String description = null;

		try {
			description = MetadataInterpreter.getDescription(mPkgDoc);
		} catch (MetadataInterpreter.EpubSyntaxException e) {
			sLogger.info("fail to read description. " + e.getMessage() + " src=" + mPkgDoc.getSourcePath());
		}

		return description;
	}

	@Override
	public String getCoverImage() {
		String coverImage = null;

		// Any version other than exactly "2.0", including null, takes the EPUB 3 path, which looks
		// for the cover-image manifest property.
		if ("2.0".equals(mPkgDoc.getVersion())) {
			coverImage = getEpub2CoverImage(mPkgDoc.getMetadata(), mPkgDoc.getManifest());
		} else {
			coverImage = getEpub3CoverImage(mPkgDoc.getManifest());
		}

		if (coverImage == null) {
			sLogger.info("fail to read cover-image. src=" + mPkgDoc.getSourcePath());
		} else if (mPkgPath != null && mPkgPath.length() > 0) {
			coverImage = new StringBuilder(mPkgPath).append(File.separator).append(coverImage).toString();
		}

		return coverImage;
	}

	@Override
	public String getLanguage() {
		String language = null;

		try {
			language = MetadataInterpreter.getLanguage(mPkgDoc);
		} catch (MetadataInterpreter.EpubSyntaxException e) {
			sLogger.info("fail to read language. " + e.getMessage() + " src=" + mPkgDoc.getSourcePath());
		}

		return language;
	}

	@Override
	public EBookTocItem getTableOfContents() {
		return getNavInfo();
	}

	public NavInfo getNavInfo() {
		// A failed lookup or parse leaves mNavInfo null, so the whole search and parse is repeated
		// on later calls.
		if (mNavInfo == null) {
			String tocFileName = null;

			if ("2.0".equals(mPkgDoc.getVersion())) {
				tocFileName = getEpub2Nav(mPkgDoc.getManifest(), mPkgDoc.getSpine());
			} else {
				tocFileName = getEpub3Nav(mPkgDoc.getManifest());
			}

			if (tocFileName == null) {
				sLogger.debug("fail to get TOC path from " + mPkgDoc.getSourcePath());

				return null;
			}

			String tocPath = tocFileName;

			if (mPkgPath != null && mPkgPath.length() > 0) {
				tocPath = new StringBuilder(mPkgPath).append(File.separator).append(tocFileName).toString();
			}

			XPPReader xr = new XPPReader();

			BufferedInputStream tocStream = null;
			try {
				// The TOC is opened as a plain file under the source path, so the source path must
				// name an unpacked book directory, not the archive.
				File tocFile = new File(mPkgDoc.getSourcePath(), tocPath);

				// Both paths are canonicalised first, so hrefs with ".." or links that resolve
				// outside the book directory are refused and null is returned.
				if (!isInsideDirectory(mPkgDoc.getSourcePath(), tocFile)) {
					sLogger.debug("TOC path is outside of " + mPkgDoc.getSourcePath() + ". path=" + tocPath);

					return null;
				}

				tocStream = new BufferedInputStream(new FileInputStream(tocFile), 8192);

				// NCX grammar for EPUB 2 and the XHTML nav document for EPUB 3. The handler must
				// be set on the reader before parse, and it holds the result read afterwards.
				NavInfoHandlerIF handler = null;
				if ("2.0".equals(mPkgDoc.getVersion())) {
					handler = new NcxHandler(xr);
				} else {
					handler = new NavHandler(xr);
				}

				xr.setHandler(handler);

				xr.parse(tocStream);

				mNavInfo = handler.getNavInfo();

			} catch (Exception e) {
				// Any failure here is only logged at debug level, and mNavInfo stays null. This
				// includes a missing file or an IOException from canonicalising in
				// isInsideDirectory.
				sLogger.debug("fail to parse TOC file " + mPkgDoc.getSourcePath() + File.separator + tocPath + ". " + e);
			} finally {
				// Close errors are ignored so they cannot replace the parse outcome.
				try {
					if (tocStream != null) {
						tocStream.close();
					}
				} catch (Exception e) {
				}
			}

			if (mNavInfo != null) {
				mNavInfo.getTopNavItems();
			}
		}

		return mNavInfo;
	}

	/**
	 * Only meta entries named "cover" count, and the last one wins. Its content is an item id, and
	 * the first manifest item with that id supplies the href. Example: meta cover=img1 and item id
	 * img1 with href cover.png give "cover.png".
	 */
	private static String getEpub2CoverImage(Metadata metadata, Manifest manifest) {
		String coverImage = null;

		if (metadata == null || manifest == null) {
			return coverImage;
		}

		List<Meta> metas = metadata.getMetas();

		if (metas == null || metas.size() == 0) {
			return coverImage;
		}

		String coverId = null;
		for (Meta meta : metas) {
			if (meta.getName() != null && "cover".equals(meta.getName())) {
				coverId = meta.getContent();
			}
		}

		if (coverId == null || coverId.length() == 0) {
			return coverImage;
		}

		List<Item> items = manifest.getItems();

		if (items == null || items.size() == 0) {
			return coverImage;
		}

		for (Item item : items) {
			if (coverId.equals(item.getId())) {
				coverImage = item.getHref();
				break;
			}
		}

		return coverImage;
	}

	/**
	 * The spine's toc attribute names a manifest id, and the first item with that id gives the NCX
	 * href. The result is null when any piece is missing.
	 */
	private static String getEpub2Nav(Manifest manifest, Spine spine) {
		String nav = null;

		if (manifest == null || spine == null) {
			return nav;
		}

		String tocId = spine.getToc();

		if (tocId == null || tocId.length() == 0) {
			return nav;
		}

		List<Item> items = manifest.getItems();

		if (items == null || items.size() == 0) {
			return nav;
		}

		for (Item item : items) {
			if (tocId.equals(item.getId())) {
				nav = item.getHref();
				break;
			}
		}

		return nav;
	}

	private static String getEpub3CoverImage(Manifest manifest) {
		String coverImage = null;

		if (manifest == null) {
			return coverImage;
		}

		List<Item> items = manifest.getItems();

		if (items == null || items.size() == 0) {
			return coverImage;
		}

		// properties holds space-separated tokens, so "cover-image svg" matches, and the first
		// such item in manifest order wins.
		for (Item item : items) {
			String[] props = splitProperties(item.getProperties());
			if (props != null) {
				for (String prop : props) {
					if ("cover-image".equals(prop)) {
						return item.getHref();
					}
				}
			}
		}

		return coverImage;
	}

	private static String getEpub3Nav(Manifest manifest) {
		String nav = null;

		if (manifest == null) {
			return nav;
		}

		List<Item> items = manifest.getItems();

		if (items == null || items.size() == 0) {
			return nav;
		}

		// Same token search as the cover lookup, here for the "nav" property.
		for (Item item : items) {
			String[] props = splitProperties(item.getProperties());
			if (props != null) {
				for (String prop : props) {
					if ("nav".equals(prop)) {
						return item.getHref();
					}
				}
			}
		}

		return nav;
	}

	private static String[] splitProperties(String properties) {
		// Splits on runs of whitespace; a leading space yields an empty first token, which matches
		// nothing.
		return (properties == null ? null : properties.split("\\s+"));
	}

	/**
	 * Path.startsWith compares whole name elements, so a base of "/books/a" does not contain
	 * "/books/ab/x". A null base resolves to the current working directory.
	 */
	private static boolean isInsideDirectory(String basePath, File file) throws IOException {
		File base = new File(basePath == null ? "" : basePath).getCanonicalFile();

		return file.getCanonicalFile().toPath().startsWith(base.toPath());
	}

}
