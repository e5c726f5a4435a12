package udk.android.reader.pdf.fileattachment;

import udk.android.reader.pdf.annotation.FileAttachmentAnnotation;

/**
 * A file attached at a point of a page, through a file attachment annotation.
 */
public class AnnotationAttachedFile extends AttachedFile {

	private FileAttachmentAnnotation fromAnnotation;

	public AnnotationAttachedFile(FileAttachmentAnnotation fromAnnotation) {
		this.fromAnnotation = fromAnnotation;
		// Name and description come from the annotation's contents and subject; file name, size
		// and type are set afterwards by the service.
		setName(fromAnnotation.getContents());
		setDesc(fromAnnotation.getSubject());
	}

	public FileAttachmentAnnotation getFromAnnotation() {
		return fromAnnotation;
	}
}
