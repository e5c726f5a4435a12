package udk.android.reader.pdf.fileattachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.FileAttachmentAnnotation;

/**
 * The files embedded in the document: listing, adding, exporting and deleting them.
 */
public class FileAttachmentService {

	private PDF pdf;

	public FileAttachmentService(PDF pdf) {
		this.pdf = pdf;
	}

	public List<DocumentAttachedFile> getAttachedFileList() {
		return pdf.getAttachedFileList();
	}

	/** The document's files, then the files attached on pages, page by page. */
	public List<AttachedFile> getAttachedFileListIncludeAnnots() {
		List<AttachedFile> result = new ArrayList<AttachedFile>(getAttachedFileList());
		for (int page = 1; page <= pdf.getPageCount(); page++) {
			if (!pdf.getAnnotationService().isAnnotationsLookupProcessed(page)) {
				pdf.getAnnotationService().lookupAnnotations(page, false);
			}
			List<Annotation> annotations = pdf.getAnnotationService().getAnnotationsFromCached(page);
			if (annotations != null) {
				for (Annotation a : annotations) {
					if (a instanceof FileAttachmentAnnotation) {
						result.add(new AnnotationAttachedFile((FileAttachmentAnnotation) a));
					}
				}
			}
		}
		return result;
	}

	/** Embeds a file under its own name; the document is saved. */
	public boolean attachFile(File file, String desc, String mimeType) {
		return pdf.attachFile(file.getName(), desc, file, mimeType, true);
	}

	/** Writes the embedded file's data to the path. */
	public boolean exportAttachedFileData(DocumentAttachedFile file, String exportPath) {
		return pdf.exportAttachedFileData(file, exportPath);
	}

	public boolean deleteAttachedFile(DocumentAttachedFile file) {
		return pdf.deleteAttachedFile(file);
	}

	/** Images and text can be shown before they are exported. */
	public boolean isPreviewable(AttachedFile file) {
		String type = file.getMimeType();
		return type != null && (type.startsWith("image/") || type.startsWith("text/"));
	}
}
