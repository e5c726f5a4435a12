/*
 * Handles the metadata and item callbacks of an OPF 2.0 package for MetadataHandler and stores the
 * results in the BookInfo passed at construction. Identifier, title, creator and publisher
 * elements are each turned into a Dcmes object from their attributes and text, then added to the
 * book. The identifier whose id matches the book's unique-identifier id is also recorded as its
 * unique identifier. Meta elements named cover or thumbnail supply manifest ids. Later item
 * callbacks with those ids set the cover and thumbnail image href and media type.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Opf20MetadataHandler extends MetadataHandler
{
	private String uidId;
	
	private String coverId;
	private String thumbnailId;
	
	public Opf20MetadataHandler(XmlPullParser xpp, BookInfo book) {
		super(xpp, book);
		// The unique-identifier id is read once here, so BookInfo must already hold it when the
		// handler is built; if it is null, no identifier is marked as unique.
		uidId = book.getUniqueIdentifierId();
	}

	@Override
	public void onIdentifier() throws IOException, XmlPullParserException {
		DcmesIdentifier mIdentifier = getIdentifier();
		
		BookInfo bookInfo = getBookInof();
		// Only the first identifier whose id equals uidId exactly becomes the unique one; later
		// matches are still added to the list below but do not replace it.
		if (bookInfo.getUniqueIdentifier() == null && uidId != null)
		{
			String id = mIdentifier.getId();
			if (id != null)
			{
				if (uidId.equals(id))
					bookInfo.setUniqueIdentifier(mIdentifier);
			}
		}
		bookInfo.addIdentifier(mIdentifier);
	}
	@Override
	public void onTitle() throws IOException, XmlPullParserException {
		getBookInof().addTitle(getTitle());
	}
	@Override
	public void onCreator() throws IOException, XmlPullParserException {
		getBookInof().addCreator(getCreator());
	}
	@Override
	public void onPublisher() throws IOException, XmlPullParserException {
		getBookInof().addPublisher(getPublisher());
	}
	@Override
	public void onMeta() throws IOException, XmlPullParserException {
		XmlPullParser xpp = getXPP();
		String name = xpp.getAttributeValue(null, "name");
		if ("cover".equalsIgnoreCase(name)) {
			// Names are compared ignoring case; content holds the manifest id of the image, and a
			// repeated cover or thumbnail meta replaces the earlier id.
			coverId = xpp.getAttributeValue(null, "content");
		} else if ("thumbnail".equalsIgnoreCase(name)) {
			thumbnailId = xpp.getAttributeValue(null, "content");
		}
	}
	@Override
	public void onItem() throws IOException, XmlPullParserException {
		// Items are examined only after a cover or thumbnail meta has been seen, so those metas
		// must come before the manifest items; ids are compared ignoring case.
		if (coverId != null || thumbnailId != null)
		{
			XmlPullParser xpp = getXPP();
			String name = xpp.getAttributeValue(null, "id");
			if (coverId != null && coverId.equalsIgnoreCase(name))
			{
				String href = xpp.getAttributeValue(null, "href");
				// The href and the media type are each set only when present, so a missing
				// attribute keeps any value set before.
				if (href != null)
				{
					getBookInof().setCoverImageHref(href);
				}
				String mediaType = xpp.getAttributeValue(null, "media-type");
				if (mediaType != null)
				{
					getBookInof().setCoverImageType(mediaType);
				}
			}
			else if (thumbnailId != null && thumbnailId.equalsIgnoreCase(name))
			{
				String href = xpp.getAttributeValue(null, "href");
				if (href != null)
				{
					getBookInof().setThumbnailImageHref(href);
				}
				String mediaType = xpp.getAttributeValue(null, "media-type");
				if (mediaType != null)
				{
					getBookInof().setThumbnailImageType(mediaType);
				}
			}
		}
	}
	@Override
	public void onFinish() {
	}
	
	/**
	 * Attributes are read first because nextText moves the parser past the start tag; nextText
	 * returns the element's text and throws if the element contains child elements.
	 */
	private DcmesIdentifier getIdentifier() throws IOException, XmlPullParserException
	{
		DcmesIdentifier id = new DcmesIdentifier();
		
		// get attributes
		XmlPullParser xpp = getXPP();
		for (int i=0; i < xpp.getAttributeCount(); i++)
		{
			String name = xpp.getAttributeName(i);
			if ("id".equalsIgnoreCase(name))
			{
				id.setId(xpp.getAttributeValue(i));
			}
			else if ("scheme".equalsIgnoreCase(name))
			{
				id.setScheme(xpp.getAttributeValue(i));
			}
		}
		
		// get text
		id.setText(xpp.nextText());
		
		return id;
	}
	private DcmesTitle getTitle() throws IOException, XmlPullParserException
	{
		DcmesTitle title = new DcmesTitle();
		
		// get attributes
		XmlPullParser xpp = getXPP();
		for (int i=0; i < xpp.getAttributeCount(); i++)
		{
			String name = xpp.getAttributeName(i);
			if ("lang".equalsIgnoreCase(name))
			{
				title.setLang(xpp.getAttributeValue(i));
			}
		}
		
		// get text
		title.setText(xpp.nextText());
		
		return title;
	}
	private DcmesCreator getCreator() throws IOException, XmlPullParserException
	{
		DcmesCreator creator = new DcmesCreator();
		
		// get attributes
		XmlPullParser xpp = getXPP();
		for (int i=0; i < xpp.getAttributeCount(); i++)
		{
			String name = xpp.getAttributeName(i);
			if ("id".equalsIgnoreCase(name))
			{
				creator.setId(xpp.getAttributeValue(i));
			}
			else if ("file-as".equalsIgnoreCase(name))
			{
				creator.setFileAs(xpp.getAttributeValue(i));
			}
			else if ("role".equalsIgnoreCase(name))
			{
				creator.setRole(xpp.getAttributeValue(i));
			}
			else if ("lang".equalsIgnoreCase(name))
			{
				creator.setLang(xpp.getAttributeValue(i));
			}
		}
		
		// get text
		creator.setText(xpp.nextText());
		
		return creator;
	}
	private DcmesPublisher getPublisher() throws IOException, XmlPullParserException
	{
		DcmesPublisher publisher = new DcmesPublisher();
		
		// get attributes
		XmlPullParser xpp = getXPP();
		for (int i=0; i < xpp.getAttributeCount(); i++)
		{
			String name = xpp.getAttributeName(i);
			if ("lang".equalsIgnoreCase(name))
			{
				publisher.setLang(xpp.getAttributeValue(i));
			}
		}
		
		// get text
		publisher.setText(xpp.nextText());
		
		return publisher;
	}
}
