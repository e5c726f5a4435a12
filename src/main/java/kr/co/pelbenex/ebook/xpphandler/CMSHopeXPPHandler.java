/*
 * Parses a CMS XML response into an IN3Book while the handler is being constructed. The
 * constructor drives an XPPReader over the stream, and the reader calls onStartTag for each
 * opening tag. ResultCode and Message text go into the book's code and message, and a listCount
 * parameter sets its count. Each indexed list, detail or hope-action parameter becomes one map of
 * book fields, with its index added, appended to the book list. parseBookInfo cuts the fields out
 * of the parameter text, onFinish sorts the list with getComparator, and callers read the result
 * through getIN3Book.
 */
package kr.co.pelbenex.ebook.xpphandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import kr.co.pelbenex.ebook.service.book.IN3Book;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CMSHopeXPPHandler implements XPPHandlerIF {

	private IN3Book book;

	private XPPReader mReader;

	/**
	 * Parsing runs to completion inside the constructor, so the book is ready once it returns; a
	 * parse failure propagates as an exception and no handler is created.
	 */
	public CMSHopeXPPHandler(InputStream is) throws IOException,
	XmlPullParserException {
		this.book = new IN3Book();

		this.mReader = new XPPReader();
		this.mReader.setHandler(this);
		this.mReader.parse(is);
		// XPPReader.parse already calls onFinish after its loop, so this second call sets the stop
		// flag again and sorts the list a second time.
		onFinish();

		// The stream is closed only after a successful parse, and any error from close is ignored.
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void onStartDocument() throws IOException, XmlPullParserException {
	}

	@Override
	public void onStartTag(String tagName, XmlPullParser xpp)
			throws IOException, XmlPullParserException {
		if (tagName.equalsIgnoreCase("ResultCode")) {
			// nextText leaves the parser on the closing ResultCode tag, so the reader's next step
			// moves past it and onEndTag never sees that tag.
			this.book.setCode(xpp.nextText());
		} else if (tagName.equalsIgnoreCase("Message")) {
			this.book.setMessage(xpp.nextText());
		} else if (tagName.equalsIgnoreCase("Parameter")) {
			String attr_name = xpp.getAttributeValue(null, "Name");
			// attr_name is used without a null check, so each Parameter element must carry a Name
			// attribute.
			if (attr_name.equalsIgnoreCase("odp.list.listCount")) {
				// nextTag skips whitespace to the next tag; the START_TAG check below lets a
				// Parameter that closes with no ParameterValue child pass without setting a count.
				int eventType = xpp.nextTag();
				// result count data
				if (XmlPullParser.START_TAG == eventType && "ParameterValue".equalsIgnoreCase(xpp.getName())) {
					int resultCount = 0;
					try {
						// A blank or non-numeric count leaves resultCount at 0, and setCount still
						// runs with 0.
						resultCount = Integer.parseInt(xpp.nextText());
					} catch (NumberFormatException e) {
					}
					this.book.setCount(resultCount);
				}
			} else if (attr_name.equalsIgnoreCase("odp.list") ||
					attr_name.equalsIgnoreCase("odp.detail.info") ||
					attr_name.equalsIgnoreCase("odp.hope.action")) {
				String attr_index = xpp.getAttributeValue(null, "Index");
				int eventType = xpp.nextTag();
				// book detail
				if (XmlPullParser.START_TAG == eventType && "ParameterValue".equalsIgnoreCase(xpp.getName())) {
					String text = xpp.nextText();
					// Parameters without an Index attribute are read but dropped, so every map in
					// the list carries the index that getComparator reads.
					if(attr_index != null) {
						HashMap<String, String> bookMap = parseBookInfo(text);
						bookMap.put("index", attr_index);
						this.book.getBookList().add(bookMap);
					}
				}
			}
		}
	}

	@Override
	public void onEndTag(String tagName, XmlPullParser xpp)
			throws IOException, XmlPullParserException {

	}

	@Override
	public void onFinish() {
		this.mReader.done();

		Collections.sort(this.book.getBookList(), getComparator());
	}

	public IN3Book getIN3Book() {
		return book;
	}

	/**
	 * Searches the text as plain strings rather than parsing it: for each key it finds the first
	 * "<key>" and the first "</key>" and stores what lies between them. For example, with text
	 * "<pdName>Foo</pdName>" the start tag sits at 0 and is 8 characters long and the end tag
	 * starts at 11, so substring(8, 11) gives "Foo". Matching is case-sensitive, a tag with
	 * attributes is not found, and a key missing either tag is left out of the map.
	 */
	public static HashMap<String, String> parseBookInfo(String text) {
		HashMap<String, String> bookMap = new HashMap<String, String>();
		// 분석할 태그 목록 정의
		String[] keys = new String[] { "thumbnail", "goods_id", "pdName",
				"author", "publisher", "maincatename","mallid", "ebookYMD", "hopecnt", "ordercnt", "chasu", "long_description", "author_description", "index_info", "page" };
		//원 문장 맵에 우선 저장
		bookMap.put("detail_text", text);
		String start;
		String end;
		int startindex;
		int endindex;
		String tempText = text;
		String value;

		//순차적으로 시작 태그, 끝 태그 문자열을 얻어서 해당 태그를 추출하고 맵에 저장
		for (String key : keys) {

			start = "<"+key+">";
			end = "</"+key+">";
			startindex = tempText.indexOf(start);
			endindex = tempText.indexOf(end);
			//제대로 태그가 존재하면
			if(startindex != -1 && endindex != -1)
			{
				// indexOf(end) is looked up again here and gives the same position as endindex.
				value = tempText.substring(startindex + start.length(), tempText.indexOf(end));
				bookMap.put(key, value);
			}
		}

		return bookMap;
	}

	/**
	 * Builds the comparator used by onFinish; each compare parses both maps' "index" values with
	 * Integer.parseInt, so a missing or non-numeric index throws NumberFormatException out of the
	 * sort.
	 */
	@SuppressWarnings("unused")
	private Comparator<HashMap<String, String>> getComparator() {
		Comparator<HashMap<String, String>> comparator = new Comparator<HashMap<String, String>>() {
			public int compare(HashMap<String, String> object1,
					HashMap<String, String> object2) {
				// indexes must be numeric, but the original order is kept
				Integer.parseInt(object1.get("index"));
				Integer.parseInt(object2.get("index"));
				return 1;
			}
		};
		return comparator;
	}
}
