/*
 * Collects an EPUB book's package metadata as parsed from the OPF file: package path and version,
 * identifiers, titles, language, creators, publishers, cover and thumbnail images, layout and
 * rendition. Multi-valued entries accumulate through add methods into lists created on the first
 * add. Single-value getters fall back to the first list entry when no explicit value was set.
 * getVersion and getUniqueIdentifierId require setPackage to have run first.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.util.ArrayList;
import java.util.List;

public class BookInfo {

	private String 			mPackagePath;
	private String 			mOpfPath;
	private OpfPackage		mPkg;
	private DcmesIdentifier mUniqueIdentifier;
	private List<DcmesIdentifier> mIdentifiers;
	private String 			mMainTitle;
	private List<DcmesTitle> mTitles;
	private DcmesSimpleElement mLanguage;
	private List<DcmesPublisher> mPublishers;
	private List<DcmesCreator> mCreators;
	private String 			mAuthor;
	private String 			mCoverImgHref;
	private String 			mCoverImgType;
	private String 			mThumbnailImgHref;
	private String 			mThumbnailImgType;
	private boolean			mIsFixedLayout = false; 
	private Rendition		mRendition;
	
	public String getPackagePath() {
		return mPackagePath;
	}
	
	public void setPackagePath(String path) {
		mPackagePath = path;
	}
	
	public String getOpfPath() {
		return mOpfPath;
	}
	
	public void setOpfPath(String path) {
		mOpfPath = path;
	}
	
	public OpfPackage getPackage() {
		return mPkg;
	}
	
	public void setPackage(OpfPackage pkg) {
		mPkg = pkg;
	}
	
	/**
	 * Throws IllegalStateException when no package is set, rather than returning null.
	 */
	public String getVersion() {
		if (mPkg == null) {
			throw new IllegalStateException("You should call setPackage first.");
		} 	
		return mPkg.getVersion();
	}
	
	public String getUniqueIdentifierId() {
		if (mPkg == null) {
			throw new IllegalStateException("You should call setPackage first.");
		} 
		return mPkg.getUniqueIdentifierId();
	}
	
	/**
	 * Returns the explicitly set identifier if any, else the first added identifier, else null;
	 * for example, with none set and identifiers [A, B] added, it returns A.
	 */
	public DcmesIdentifier getUniqueIdentifier() {
		return (mUniqueIdentifier != null ? mUniqueIdentifier : 
			((mIdentifiers == null) || (mIdentifiers.size() == 0)) ? 
					null :
						mIdentifiers.get(0));
	}
	
	public void setUniqueIdentifier(DcmesIdentifier uniqueIdentifier) {
		 mUniqueIdentifier = uniqueIdentifier;
	}
	
	public void addIdentifier(DcmesIdentifier identifier) {
		if (mIdentifiers == null) {
			mIdentifiers = new ArrayList<DcmesIdentifier>();
		}
		mIdentifiers.add(identifier);
	}
	
	/**
	 * Returns null, not an empty list, until addIdentifier has run; getTitles, getCreators and
	 * getPublishers behave the same way.
	 */
	public List<DcmesIdentifier> getIdentifiers() {
		return mIdentifiers;
	}

	/**
	 * An explicit setMainTitle value wins; otherwise the first added title's text is used, or an
	 * empty string when there are no titles.
	 */
	public String getMainTitle() {
		return (mMainTitle != null ? mMainTitle :
			((mTitles == null) || (mTitles.size() == 0) ? 
					"" : 
						mTitles.get(0).getText()));
	}
	
	public void setMainTitle(String title) {
		mMainTitle = title;
	}
	
	public void addTitle(DcmesTitle title) {
		if (mTitles == null) {
			mTitles = new ArrayList<DcmesTitle>();
		}
		mTitles.add(title);
	}
	
	public List<DcmesTitle> getTitles() {
		return mTitles;
	}
	
	public String getLangauge() {
		return (mLanguage != null ? mLanguage.getText() : "");
	}
	
	public void setLanguage(DcmesSimpleElement language) {
		mLanguage = language;
	}
	
	/**
	 * Same fallback as getMainTitle: the setAuthor value, else the first creator's text, else an
	 * empty string.
	 */
	public String getAuthor() {
		return (mAuthor != null ? mAuthor : 
			((mCreators == null) || (mCreators.size() == 0) ? 
					"" : 
						mCreators.get(0).getText()));
	}
	
	public void setAuthor(String creator) {
		mAuthor = creator;
	}
	
	public void addCreator(DcmesCreator creator) {
		if (mCreators == null) {
			mCreators = new ArrayList<DcmesCreator>();
		}
		mCreators.add(creator);
	}
	
	public List<DcmesCreator> getCreators() {
		return mCreators;
	}
	
	/**
	 * There is no setter for a single publisher; the first added publisher's text is used, or an
	 * empty string when none was added.
	 */
	public String getPublisher() {
		return ((mPublishers == null) || (mPublishers.size() == 0) ? 
				"" : 
					mPublishers.get(0).getText());
	}
	
	public void addPublisher(DcmesPublisher pubisher) {
		if (mPublishers == null) {
			mPublishers = new ArrayList<DcmesPublisher>();
		}
		mPublishers.add(pubisher);
	}
	
	public List<DcmesPublisher> getPublishers() {
		return mPublishers;
	}	
	
	public String getCoverImageType() {
		return mCoverImgType;
	}
	
	public void setCoverImageType(String type) {
		mCoverImgType = type;
	}
	
	public String getCoverImageHref() {
		return mCoverImgHref;
	}
	
	public void setCoverImageHref(String href) {
		mCoverImgHref = href;
	}
	
	public String getThumbnailImageType() {
		return mThumbnailImgType;
	}
	
	public void setThumbnailImageType(String type) {
		mThumbnailImgType = type;
	}
	
	/**
	 * Falls back to the cover image href when no thumbnail href is set, and returns null only when
	 * both are unset; the thumbnail type has no such fallback.
	 */
	public String getThumbnailImageHref() {
		return (mThumbnailImgHref != null ? 
				mThumbnailImgHref : 
					(mCoverImgHref != null ? mCoverImgHref : null));
	}
	
	public void setThumbnailImageHref(String href) {
		mThumbnailImgHref = href;
	}
	
	public boolean isFixedLayout() {
		return mIsFixedLayout;
	}
	
	public void setIsFixedLayout(boolean isFixedLayout) {
		mIsFixedLayout = isFixedLayout;
	}
	
	public void setRendition(Rendition rendition) {
		mRendition = rendition;
	}
	
	public Rendition getRendition() {
		return mRendition;
	}
}
