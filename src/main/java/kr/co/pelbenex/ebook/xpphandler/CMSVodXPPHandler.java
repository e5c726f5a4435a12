/*
 * Parses a CMS VOD response into an IN3Vod during construction, with XPPReader calling onStartTag
 * for every opening tag. ResultCode, Message and PLAY_URL text fill the code, message and play
 * URL. An odp.mylibrary.partCount parameter sets the count, and each indexed odp.mylibrary.part
 * parameter yields a map of part fields, plus its index, added to the list. parseBookInfo extracts
 * the fields from the parameter text, and onFinish sorts the list with getComparator. The result
 * is read through getIN3Book.
 */
package kr.co.pelbenex.ebook.xpphandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import kr.co.pelbenex.ebook.service.vod.IN3Vod;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CMSVodXPPHandler implements XPPHandlerIF {

	private IN3Vod book;

	private XPPReader mReader;

	public CMSVodXPPHandler(InputStream is) throws IOException,
	XmlPullParserException {
		this.book = new IN3Vod();

		this.mReader = new XPPReader();
		this.mReader.setHandler(this);
		this.mReader.parse(is);
		// parse has already called onFinish, so done is set and the list sorted again here; the
		// stream is closed only if parsing did not throw.
		onFinish();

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
			this.book.setCode(xpp.nextText());
		} else if (tagName.equalsIgnoreCase("Message")) {
			this.book.setMessage(xpp.nextText());
		} else if(tagName.equalsIgnoreCase("PLAY_URL")) {
			// PLAY_URL is matched anywhere in the document, not only inside a Parameter, and a
			// later occurrence replaces an earlier one.
			this.book.setPlayUrl(xpp.nextText());
		} else if (tagName.equalsIgnoreCase("Parameter")) {
			String attr_name = xpp.getAttributeValue(null, "Name");
			if (attr_name.equalsIgnoreCase("odp.mylibrary.partCount")) {
				// nextTag skips whitespace before ParameterValue; non-whitespace text there makes
				// it throw XmlPullParserException.
				int eventType = xpp.nextTag();
				// result count data
				if (XmlPullParser.START_TAG == eventType && "ParameterValue".equalsIgnoreCase(xpp.getName())) {
					int resultCount = 0;
					try {
						// A count that is not an integer leaves 0, which is still stored.
						resultCount = Integer.parseInt(xpp.nextText());
					} catch (NumberFormatException e) {
					}
					this.book.setCount(resultCount);
				}
			} else if (attr_name.equalsIgnoreCase("odp.mylibrary.part")) {
				String attr_index = xpp.getAttributeValue(null, "Index");
				int eventType = xpp.nextTag();
				// book detail
				if (XmlPullParser.START_TAG == eventType && "ParameterValue".equalsIgnoreCase(xpp.getName())) {
					String text = xpp.nextText();
					// Entries lacking an Index attribute are discarded, so every list map can be
					// sorted by its index.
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

	public IN3Vod getIN3Book() {
		return book;
	}

	/**
	 * Cuts each listed key's value out of the text by a plain string search for its first start
	 * and end tags. For text "<partid>7</partid>" the 8-character start tag is at 0 and the end
	 * tag begins at 9, so the value is substring(8, 9), "7". Keys are case-sensitive, and a key
	 * with a missing tag is simply absent.
	 */
	public static HashMap<String, String> parseBookInfo(String text) {
		HashMap<String, String> bookMap = new HashMap<String, String>();
		// 분석할 태그 목록 정의
		String[] keys = new String[] { "thumbnail", "goods_id", "pdName",
				"author", "publisher", "mallid", "ebookYMD", "contentsort", "lendingidx", "partid", "partname" };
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
				value = tempText.substring(startindex + start.length(), tempText.indexOf(end));
				bookMap.put(key, value);
			}
		}

		return bookMap;
	}

	/**
	 * Parses both maps' "index" on every compare, so a non-numeric or missing index aborts the
	 * sort with NumberFormatException.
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
