/*
 * Plain holder with getters and setters only; subclasses fill it, as AnnotationAttachedFile's
 * constructor does for name and description. Unset fields stay null, and size stays 0, which
 * cannot be told apart from an empty file.
 */
package udk.android.reader.pdf.fileattachment;

import java.util.Date;

/**
 * A file embedded in the document: its name in the document, its file name, description, type,
 * size and dates.
 */
public abstract class AttachedFile {

	private String name;
	private String fileName;
	private String desc;
	private String mimeType;
	private long size;
	/**
	 * The Date passed in is kept itself rather than copied, so changing it later changes this
	 * record.
	 */
	private Date creationDate;
	private Date modDate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getModDate() {
		return modDate;
	}

	public void setModDate(Date modDate) {
		this.modDate = modDate;
	}
}
