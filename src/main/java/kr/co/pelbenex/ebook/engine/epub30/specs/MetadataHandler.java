/*
 * Base class for OPF metadata readers in which every callback is a no-op, so subclasses override
 * only the elements they need. BookInfoHandler calls these callbacks while the parser sits on the
 * matching start tag. An override can therefore read attributes or text through getXPP and store
 * the results in the BookInfo from getBookInof.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** OPF 파일에서 도서의 정보를 읽어오는 핸들러입니다. */
public class MetadataHandler implements OpfHandlerIF {
	/**
	 * This is the same BookInfo the owning BookInfoHandler exposes, so subclasses fill it in place
	 * rather than returning values.
	 */
	private final BookInfo		book;
	private final XmlPullParser	xpp;

	public MetadataHandler(XmlPullParser xpp, BookInfo book) {
		this.xpp = xpp;
		this.book = book;
	}

	protected XmlPullParser getXPP() {
		return xpp;
	}

	protected BookInfo getBookInof() {
		return book;
	}

	public void onMetadata() throws IOException, XmlPullParserException {
	}

	public void onIdentifier() throws IOException, XmlPullParserException {
	}

	public void onTitle() throws IOException, XmlPullParserException {
	}

	public void onLanguage() throws IOException, XmlPullParserException {
	}

	public void onCreator() throws IOException, XmlPullParserException {
	}

	public void onPublisher() throws IOException, XmlPullParserException {
	}

	public void onContributor() throws IOException, XmlPullParserException {
	}

	public void onCoverage() throws IOException, XmlPullParserException {
	}

	public void onDate() throws IOException, XmlPullParserException {
	}

	public void onDescription() throws IOException, XmlPullParserException {
	}

	public void onFormat() throws IOException, XmlPullParserException {
	}

	public void onRelation() throws IOException, XmlPullParserException {
	}

	public void onRights() throws IOException, XmlPullParserException {
	}

	public void onSource() throws IOException, XmlPullParserException {
	}

	public void onSubject() throws IOException, XmlPullParserException {
	}

	public void onType() throws IOException, XmlPullParserException {
	}
	
	public void onMeta() throws IOException, XmlPullParserException {
	}

	public void onManifest() throws IOException, XmlPullParserException {
	}

	public void onItem() throws IOException, XmlPullParserException {
	}

	public void onSpine() throws IOException, XmlPullParserException {
	}

	public void onItemref() throws IOException, XmlPullParserException {
	}
	
	/**
	 * Unlike the tag callbacks it cannot throw parser exceptions, and BookInfoHandler.onFinish
	 * invokes it only when a handler was created.
	 */
	public void onFinish() {
	}
}
