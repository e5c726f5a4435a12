package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PDF;

/**
 * A file attached at a point of a page, shown by the engine as its icon (Name: "PushPin",
 * "Paperclip" ...). Before it is added it holds the path of the file to embed.
 */
public class FileAttachmentAnnotation extends MarkupAnnotation {

	public static final String TYPE = "FileAttachment";

	private String name;
	/**
	 * Path of the file to embed; null until set.
	 */
	private String srcPath;

	/**
	 * name is the icon name, kept as given.
	 */
	public FileAttachmentAnnotation(PDF pdf, int page, double[] pgPts, String name) {
		super(pdf, page, pgPts);
		this.name = name;
	}

	/** The icon name. */
	public String getName() {
		return name;
	}

	public String getSrcPath() {
		return srcPath;
	}

	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}

	@Override
	public String getTypeName() {
		return TYPE;
	}
}
