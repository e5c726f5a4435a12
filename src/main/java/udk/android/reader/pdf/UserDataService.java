package udk.android.reader.pdf;

import udk.android.util.xml.XMLManager;

/**
 * Makes the XML documents the annotation data of this document is exchanged in.
 */
public class UserDataService {

	private static final String XFDF_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<xfdf xmlns=\"http://ns.adobe.com/xfdf/\" xml:space=\"preserve\"><annots/><f href=\"%s\"/></xfdf>";

	private PDF pdf;

	public UserDataService(PDF pdf) {
		this.pdf = pdf;
	}

	/** An empty XFDF document (an empty annots element) naming this document's file. */
	public XMLManager newXFDF() throws Exception {
		String path = pdf.getFilePath();
		// With no file path the href is empty.
		String name = path == null ? "" : new java.io.File(path).getName();
		// & goes first so the entities made after it are not escaped again: a&b".pdf becomes
		// a&amp;b&quot;.pdf inside the quoted href.
		name = name.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
		return new XMLManager(String.format(XFDF_TEMPLATE, name), "UTF-8");
	}
}
