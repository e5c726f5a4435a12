package udk.android.reader.pdf.form;

import udk.android.reader.pdf.PDF;

/**
 * The root of the document's form field tree.
 */
public class AcroForm extends VirtualField {

	public static final String ROOT_NAME = "AcroForm";

	public AcroForm(PDF pdf) {
		super(pdf, ROOT_NAME);
	}

	@Override
	public String getTypeName() {
		return ROOT_NAME;
	}

	/** The root's children as XML under one root element. */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		// One header and one root element, so the output is well-formed XML even with several
		// children.
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><").append(ROOT_NAME).append('>');
		for (FormField child : getChildren()) {
			// The root writes no element for itself other than ROOT_NAME.
			child.appendXML(sb);
		}
		sb.append("</").append(ROOT_NAME).append('>');
		return sb.toString();
	}
}
