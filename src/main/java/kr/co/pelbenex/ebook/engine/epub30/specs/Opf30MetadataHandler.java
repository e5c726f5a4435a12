/*
 * Turns each Dublin Core metadata element of an EPUB 3 package document into a model object,
 * records it in the shared BookInfo, and applies later refining meta elements to it. Each on*
 * callback reads the current start tag's attributes and then its text with nextText, so it must be
 * called while the parser sits on that start tag. Elements that carry an id register a
 * RefineHelper in mRefineMap under that id. onMeta resolves a meta's refines target to that
 * helper, so a refinement only takes effect if its target element was handled earlier. Cover image
 * data comes from the first manifest item marked cover-image, and onFinish drops the refine map.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Opf30MetadataHandler extends MetadataHandler {
	/**
	 * Id of the identifier element that the package names as unique, taken from BookInfo at
	 * construction; when it is null, no unique identifier is chosen here.
	 */
	private String uidId;
	/**
	 * Maps element ids to the helper that applies refinements to that element; a later element
	 * with the same id replaces the earlier helper.
	 */
	private Map<String, RefineHelper> mRefineMap;
	/**
	 * Set once a cover-image item has been matched, so later items are ignored even if that item
	 * had no href or media type.
	 */
	private boolean isSetCover;
	
	/**
	 * Applies one parsed meta refinement to the element a helper wraps; properties a helper does
	 * not know are ignored.
	 */
	private interface RefineHelper {
		public void refine(DcmesRefineInfo refine);
	}
	
	/**
	 * Only identifier-type refinements are used; the meta's text becomes the identifier's type.
	 */
	private class IdentifierRefineHelper implements RefineHelper {
		private DcmesIdentifier mIdentifier;
		
		public IdentifierRefineHelper(DcmesIdentifier identifier) {
			mIdentifier = identifier;
		}
		
		@Override
		public void refine(DcmesRefineInfo refine) {
			String ref_prop = refine.getProperty();
			if (META_PROP_IDENTIFIER_TYPE.equalsIgnoreCase(ref_prop)) {
				mIdentifier.setType(refine.getText());
			}
		}
	}
	
	private class TitleRefineHelper implements RefineHelper {
		private DcmesTitle mTitle;
		
		public TitleRefineHelper(DcmesTitle title) {
			mTitle = title;
		}
		
		@Override
		public void refine(DcmesRefineInfo refine) {
			String ref_prop = refine.getProperty();
			String text = refine.getText();
			
			if (META_PROP_TITLE_TYPE.equalsIgnoreCase(ref_prop)) {
				mTitle.setType(text);
				
				// A title-type of main, ignoring case, also copies this title's text into BookInfo
				// as the main title.
				if ("main".equalsIgnoreCase(text)) {
					getBookInof().setMainTitle(mTitle.getText());
				}
			}
			else if (META_PROP_DISPLAY_SEQ.equalsIgnoreCase(ref_prop)) {
				mTitle.setDisplaySeq(text);
			}
			else if (META_PROP_GROUP_POSITION.equalsIgnoreCase(ref_prop)) {
				mTitle.setGroupPosition(text);
			}
		}
	}
	
	private class CreatorRefineHelper implements RefineHelper {
		private DcmesCreator mCreator;
		
		public CreatorRefineHelper(DcmesCreator creator) {
			mCreator = creator;
		}
		
		@Override
		public void refine(DcmesRefineInfo refine) {
			String ref_prop = refine.getProperty();
			String text = refine.getText();
			
			if (META_PROP_ROLE.equalsIgnoreCase(ref_prop)) {
				mCreator.setRole(text);
				mCreator.setRoleScheme(refine.getScheme());
				
				// A role of aut, ignoring case, pushes this creator's text to BookInfo as the
				// author, so every refining meta with that role calls setAuthor again.
				if ("aut".equalsIgnoreCase(text)) {
					getBookInof().setAuthor(mCreator.getText());
				}
			}
			else if (META_PROP_FILE_AS.equalsIgnoreCase(ref_prop)) {
				mCreator.setFileAs(text);
			}
			else if (META_PROP_DISPLAY_SEQ.equalsIgnoreCase(ref_prop)) {
				mCreator.setDisplaySeq(text);
			}
			else if (META_PROP_ALTERNATE_SCRIPT.equalsIgnoreCase(ref_prop)) {
				mCreator.setAlternateScript(text);
				mCreator.setAlternateLang(refine.getLang());
			}
		}
	}

	
	public Opf30MetadataHandler(XmlPullParser xpp, BookInfo book) {
		super(xpp, book);
		
		// Read here, so BookInfo must already hold the unique-identifier id before this handler is
		// built.
		uidId = book.getUniqueIdentifierId();
		mRefineMap = new HashMap<String, Opf30MetadataHandler.RefineHelper>();
	}

	
	@Override
	public void onIdentifier() throws IOException, XmlPullParserException {
		DcmesIdentifier identifier = getIdentifier();
		BookInfo book = getBookInof();
		
		String id = identifier.getId();
		if (id != null) {
			mRefineMap.put(id, new IdentifierRefineHelper(identifier));
			
			// Only the first identifier whose id matches uidId becomes the unique identifier;
			// later matches are still added to the list below but do not replace it.
			if (book.getUniqueIdentifier() == null && uidId != null) {
				if (uidId.equals(id)) {
					book.setUniqueIdentifier(identifier);
				}
			}
		}
		
		// Every identifier is added, including ones without an id, which simply cannot be refined.
		book.addIdentifier(identifier);
	}
	
	@Override
	public void onTitle() throws IOException, XmlPullParserException {
		DcmesTitle title = getTitle();
		
		String id = title.getId();
		if (id != null) {
			mRefineMap.put(id, new TitleRefineHelper(title));
		}
		
		getBookInof().addTitle(title);
	}
	
	@Override
	public void onLanguage() throws IOException, XmlPullParserException {
		// mRefineMap 없이 추가
		// 여러개의 Language 항목이 오는 경우에는 가장 마지막 항목으로 기록됨
		getBookInof().setLanguage(getDcmesSimpleElement(DC_LANGUAGE));
	}

	@Override
	public void onCreator() throws IOException, XmlPullParserException {
		DcmesCreator creator = getCreator();
		
		String id = creator.getId();
		if (id != null) {
			mRefineMap.put(id, new CreatorRefineHelper(creator));
		}
		
		getBookInof().addCreator(creator);
	}

	@Override
	public void onPublisher() throws IOException, XmlPullParserException {
		getBookInof().addPublisher(getPublisher());
	}

	/**
	 * These elements are skipped without reading their text, so the parser is left on their start
	 * tags.
	 */
	@Override
	public void onContributor() throws IOException, XmlPullParserException { /* not supported yet */ }

	@Override
	public void onCoverage() throws IOException, XmlPullParserException { /* not supported yet */ }

	@Override
	public void onDate() throws IOException, XmlPullParserException { /* not supported yet */ }

	@Override
	public void onDescription() throws IOException, XmlPullParserException { /* not supported yet */ }

	@Override
	public void onFormat() throws IOException, XmlPullParserException { /* not supported yet */ }

	@Override
	public void onRelation() throws IOException, XmlPullParserException { /* not supported yet */ }

	@Override
	public void onRights() throws IOException, XmlPullParserException { /* not supported yet */ }

	@Override
	public void onSource() throws IOException, XmlPullParserException { /* not supported yet */ }

	@Override
	public void onSubject() throws IOException, XmlPullParserException { /* not supported yet */ }

	@Override
	public void onType() throws IOException, XmlPullParserException { /* not supported yet */ }
	

	@Override
	public void onMeta() throws IOException, XmlPullParserException {
		XmlPullParser xpp = getXPP();
		
		String target = xpp.getAttributeValue(null, ATTR_REFINES);
		// A meta without a refines attribute is not handled here and its text is left unread.
		if (target == null) return;
		
		// Reads the meta's attributes and text; reading the text also moves the parser to the
		// meta's end tag.
		DcmesRefineInfo refine = getRefineInfo(xpp, target);
		
		if (refine != null && refine.getProperty() != null) {
			// The lookup uses the target with its fragment marker removed, so refines="#t1" finds
			// the helper stored for id t1; unknown targets and metas without a property are
			// dropped.
			RefineHelper helper = mRefineMap.get(refine.getTarget());
			if (helper != null) {
				helper.refine(refine);
			}
		}
	}

	@Override
	public void onItem() throws IOException, XmlPullParserException {
		if (isSetCover) return;
		
		XmlPullParser xpp = getXPP();
		String properties = xpp.getAttributeValue(null, ATTR_PROPERTIES);

		// Compares the entire properties attribute with cover-image, ignoring case; a missing
		// attribute gives null and no match.
		if (ITEM_PROP_COVER_IMAGE.equalsIgnoreCase(properties)) {
			String href = xpp.getAttributeValue(null, ATTR_HREF);
			if (href != null) {
				getBookInof().setCoverImageHref(href);
			}
			
			String type = xpp.getAttributeValue(null, ATTR_MEDIA_TYPE);
			if (type != null) {
				getBookInof().setCoverImageType(type);
			}
			
			isSetCover = true;
		}
	}

	
	@Override
	public void onFinish() {
		// After this, refining metas find no helper and are ignored.
		mRefineMap.clear();
	}

	
	/**
	 * Builds a refinement from the current meta start tag. Everything up to and including the
	 * first '#' is cut from target: "#creator01" gives index 0 and keeps "creator01", while a
	 * target without '#' gives index -1 and is kept whole.
	 */
	private static DcmesRefineInfo getRefineInfo(XmlPullParser xpp, String target) throws IOException, XmlPullParserException {
		DcmesRefineInfo refine = new DcmesRefineInfo();
		refine.setTarget(target.substring(target.indexOf('#') + 1));
		
		final int attrCount = xpp.getAttributeCount();
		for (int i = 0; i < attrCount; i++) {
			String attr_n = xpp.getAttributeName(i);
			
			if (ATTR_PROPERTY.equalsIgnoreCase(attr_n)) {
				refine.setProperty(xpp.getAttributeValue(i));
			}
			else if (ATTR_LANG.equalsIgnoreCase(attr_n)) {
				refine.setLang(xpp.getAttributeValue(i));
			}
			else if (ATTR_SCHEME.equalsIgnoreCase(attr_n)) {
				refine.setScheme(xpp.getAttributeValue(i));
			}
		}
		
		// nextText expects only text inside the meta; it throws XmlPullParserException if a child
		// element appears, and leaves the parser on the end tag.
		refine.setText(xpp.nextText());

		return refine;
	}
	
	private DcmesIdentifier getIdentifier() throws XmlPullParserException, IOException {
		DcmesIdentifier identifier = new DcmesIdentifier();
		XmlPullParser xpp = getXPP();
		
		// Only the id attribute with no namespace is read here, unlike the attribute loops used
		// for the other elements.
		identifier.setId(xpp.getAttributeValue(null, ATTR_ID));
		identifier.setText(xpp.nextText());
		
		return identifier;
	}
	
	private DcmesTitle getTitle() throws IOException, XmlPullParserException {
		DcmesTitle title = new DcmesTitle();
		XmlPullParser xpp = getXPP();
		
		// Each attribute name is matched ignoring case against id, lang and dir; any other
		// attribute is ignored.
		final int attrCount = xpp.getAttributeCount();
		for (int i = 0; i < attrCount; i++) {
			String attr_n = xpp.getAttributeName(i);

			if (ATTR_ID.equalsIgnoreCase(attr_n)) {
				title.setId(xpp.getAttributeValue(i));
			}
			else if (ATTR_LANG.equalsIgnoreCase(attr_n)) {
				title.setLang(xpp.getAttributeValue(i));
			}
			else if (ATTR_DIR.equalsIgnoreCase(attr_n)) {
				title.setDir(xpp.getAttributeValue(i));
			}
		}
		
		title.setText(xpp.nextText());
		
		return title;
	}
	
	/**
	 * Same id, lang and dir scan as getTitle; reading the text afterwards moves the parser to the
	 * end tag.
	 */
	private DcmesCreator getCreator() throws XmlPullParserException, IOException {
		DcmesCreator creator = new DcmesCreator();
		XmlPullParser xpp = getXPP();
		
		final int attrCount = xpp.getAttributeCount();
		for (int i = 0; i < attrCount; i++) {
			String attr_n = xpp.getAttributeName(i);
			
			if (ATTR_ID.equalsIgnoreCase(attr_n)) {
				creator.setId(xpp.getAttributeValue(i));
			}
			else if (ATTR_LANG.equalsIgnoreCase(attr_n)) {
				creator.setLang(xpp.getAttributeValue(i));
			}
			else if (ATTR_DIR.equalsIgnoreCase(attr_n)) {
				creator.setDir(xpp.getAttributeValue(i));
			}
		}
		
		creator.setText(xpp.nextText());
		
		return creator;
	}
	
	private DcmesPublisher getPublisher() throws XmlPullParserException, IOException {
		DcmesPublisher publisher = new DcmesPublisher();
		XmlPullParser xpp = getXPP();
		
		final int attrCount = xpp.getAttributeCount();
		for (int i = 0; i < attrCount; i++) {
			String attr_n = xpp.getAttributeName(i);
			
			if (ATTR_ID.equalsIgnoreCase(attr_n)) {
				publisher.setId(xpp.getAttributeValue(i));
			}
			else if (ATTR_LANG.equalsIgnoreCase(attr_n)) {
				publisher.setLang(xpp.getAttributeValue(i));
			}
			else if (ATTR_DIR.equalsIgnoreCase(attr_n)) {
				publisher.setDir(xpp.getAttributeValue(i));
			}
		}
		
		publisher.setText(xpp.nextText());
		
		return publisher;
	}
	
	/**
	 * Wraps any element in the generic model, tagged with the given element name, using the same
	 * id, lang and dir scan.
	 */
	private DcmesSimpleElement getDcmesSimpleElement(String elementName) throws IOException, XmlPullParserException {
		DcmesSimpleElement el = new DcmesSimpleElement(elementName);
		XmlPullParser xpp = getXPP();
		
		// attributes
		final int attrCount = xpp.getAttributeCount();
		for (int i = 0; i < attrCount; i++) {
			String attr_n = xpp.getAttributeName(i);
			
			if (ATTR_ID.equalsIgnoreCase(attr_n)) {
				el.setId(xpp.getAttributeValue(i));
			}
			else if (ATTR_LANG.equalsIgnoreCase(attr_n)) {
				el.setLang(xpp.getAttributeValue(i));
			}
			else if (ATTR_DIR.equalsIgnoreCase(attr_n)) {
				el.setDir(xpp.getAttributeValue(i));
			}
		}
		
		// text
		el.setText(xpp.nextText());
		
		return el;
	}

}
