/*
 * All five fields are set once by the constructor and afterwards only read through getters, so an
 * instance never changes after it is made. Nothing checks the values, so modDate and desc may be
 * null if they were passed as null.
 */
package udk.android.reader.pdf;

/**
 * One revision (incremental update) of the document.
 */
public class PDFRevision {

	private int revisionNumber;
	private String modDate;
	private String desc;
	private int startXRef;
	private int length;

	public PDFRevision(int revisionNumber, String modDate, String desc, int startXRef, int length) {
		this.revisionNumber = revisionNumber;
		this.modDate = modDate;
		this.desc = desc;
		this.startXRef = startXRef;
		this.length = length;
	}

	public int getRevisionNumber() {
		return revisionNumber;
	}

	public String getModDate() {
		return modDate;
	}

	public String getDesc() {
		return desc;
	}

	public int getStartXRef() {
		return startXRef;
	}

	public int getLength() {
		return length;
	}
}
