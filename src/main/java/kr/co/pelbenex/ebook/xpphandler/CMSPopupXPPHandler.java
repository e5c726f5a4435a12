/*
 * Turns a CMS popup response into an IN3Popup while the handler is constructed. XPPReader feeds
 * each opening tag to onStartTag, which stores ResultCode and Message. For every indexed
 * odp.popup.info parameter it adds a map of popup fields, tagged with its index, to the popup's
 * list. parsePopupInfo extracts those fields from the parameter's text, and onFinish sorts the
 * list with getComparator once the document has been read. getIN3Book returns the filled IN3Popup.
 */
package kr.co.pelbenex.ebook.xpphandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import kr.co.pelbenex.ebook.service.popup.IN3Popup;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CMSPopupXPPHandler implements XPPHandlerIF {

	private IN3Popup popup;

	private XPPReader mReader;

	public CMSPopupXPPHandler(InputStream is) throws IOException,
	XmlPullParserException {
		this.popup = new IN3Popup();
		this.mReader = new XPPReader();
		this.mReader.setHandler(this);
		this.mReader.parse(is);
		// parse already invokes onFinish after its loop, so here the stop flag is set and the list
		// sorted a second time.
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
			this.popup.setCode(xpp.nextText());
		} else if (tagName.equalsIgnoreCase("Message")) {
			this.popup.setMessage(xpp.nextText());
		} else if (tagName.equalsIgnoreCase("Parameter")) {
			String attr_name = xpp.getAttributeValue(null, "Name");
			// A Parameter without a Name attribute leaves attr_name null and makes this call
			// throw, so the response must name every Parameter.
			if (attr_name.equalsIgnoreCase("odp.popup.info")) {
				String attr_index = xpp.getAttributeValue(null, "Index");
				int eventType = xpp.nextTag();
				// popup detail
				if (XmlPullParser.START_TAG == eventType && "ParameterValue".equalsIgnoreCase(xpp.getName())) {
					String text = xpp.nextText();
					// Only indexed entries are kept, since the comparator reads "index" from each
					// map.
					if(attr_index != null) {
						HashMap<String, String> bookMap = parsePopupInfo(text);
						bookMap.put("index", attr_index);
						this.popup.getBookList().add(bookMap);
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

		Collections.sort(this.popup.getBookList(), getComparator());
	}

	public IN3Popup getIN3Book() {
		return popup;
	}

	/**
	 * Uses the same plain-string extraction over three keys: for text "<mode>1</mode>" the
	 * 6-character start tag sits at 0 and the end tag starts at 7, so substring(6, 7) stores "1"
	 * under "mode". A key lacking either tag stays absent from the map.
	 */
	public static HashMap<String, String> parsePopupInfo(String text) {
		HashMap<String, String> popupMap = new HashMap<String, String>();
		// 분석할 태그 목록 정의
		String[] keys = new String[] { "mode", "pop_message", "link_url" };
		//원 문장 맵에 우선 저장
		popupMap.put("detail_text", text);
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
				popupMap.put(key, value);
			}
		}

		return popupMap;
	}

	/**
	 * Each compare parses both "index" values, so a missing or non-numeric index fails the sort
	 * with NumberFormatException.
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
