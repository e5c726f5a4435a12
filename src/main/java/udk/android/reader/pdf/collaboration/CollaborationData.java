/*
 * Plain holder filled through setters; nothing checks that version and XFDF belong together. Unset
 * fields stay null, and version stays 0.
 */
package udk.android.reader.pdf.collaboration;

/**
 * One stored version of a document's shared annotations (XFDF).
 */
public class CollaborationData {

	private String doc_seq;
	private int version;
	private String xfdf;

	public String getDoc_seq() {
		return doc_seq;
	}

	public void setDoc_seq(String doc_seq) {
		this.doc_seq = doc_seq;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getXfdf() {
		return xfdf;
	}

	public void setXfdf(String xfdf) {
		this.xfdf = xfdf;
	}
}
