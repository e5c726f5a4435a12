package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PDF;

/**
 * An annotation of a type this library does not handle; shown as the engine draws it.
 */
public class UnknownAnnotation extends Annotation {

	/**
	 * Reported as the type until setTypeName is called.
	 */
	private String typeName = "Unknown";

	public UnknownAnnotation(PDF pdf, int page, double[] pgPts) {
		super(pdf, page, pgPts);
	}

	/** The subtype the engine reported. */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	@Override
	public String getTypeName() {
		return typeName;
	}

	/**
	 * No annotation of this class is ever offered for removal.
	 */
	@Override
	public boolean isRemovable() {
		return false;
	}
}
