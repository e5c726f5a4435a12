/*
 * Holds what makes up one signature on a form field, through plain getters and setters with no
 * checks. Each setter stores the reference it is given, and each getter hands back that same
 * object, so the arrays and the stream are shared with the caller rather than copied.
 */
package udk.android.reader.pdf.form;

import java.util.Date;

import udk.android.reader.pdf.PDFDataInputStream;

/**
 * The data of one signature: the field, who signed and when, the signed byte ranges and the
 * document bytes they cover, and the signature bytes made for them.
 */
public class PDFSignData {
	private int fieldIndex;
	private String fieldTitle;
	private Date signedAt;
	private String signedBy;
	private String cert;
	private String filter;
	private String subFilter;
	/**
	 * Stored as passed: neither its length nor its values are checked here, and later changes the
	 * caller makes to the array show through getByteRange.
	 */
	private int[] byteRange;
	private byte[] original;
	private byte[] signed;
	/**
	 * Set separately from original; the class ties neither to the other, so a caller that reads
	 * both must keep them in step itself.
	 */
	private PDFDataInputStream originalStream;


	public int getFieldIndex() {
		return fieldIndex;
	}

	public void setFieldIndex(int fieldIndex) {
		this.fieldIndex = fieldIndex;
	}

	public String getFieldTitle() {
		return fieldTitle;
	}

	public void setFieldTitle(String fieldTitle) {
		this.fieldTitle = fieldTitle;
	}

	public Date getSignedAt() {
		return signedAt;
	}

	public void setSignedAt(Date signedAt) {
		this.signedAt = signedAt;
	}

	public String getSignedBy() {
		return signedBy;
	}

	public void setSignedBy(String signedBy) {
		this.signedBy = signedBy;
	}

	public String getCert() {
		return cert;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getSubFilter() {
		return subFilter;
	}

	public void setSubFilter(String subFilter) {
		this.subFilter = subFilter;
	}

	public int[] getByteRange() {
		return byteRange;
	}

	public void setByteRange(int[] byteRange) {
		this.byteRange = byteRange;
	}

	public byte[] getOriginal() {
		return original;
	}

	public void setOriginal(byte[] original) {
		this.original = original;
	}

	public byte[] getSigned() {
		return signed;
	}

	public void setSigned(byte[] signed) {
		this.signed = signed;
	}

	public PDFDataInputStream getOriginalStream() {
		return originalStream;
	}

	public void setOriginalStream(PDFDataInputStream originalStream) {
		this.originalStream = originalStream;
	}
}
