/*
 * Wraps the PDF's embedded-file operations and adds the dialogs around them. The plain methods
 * delegate to PDF or to an Action. The ui methods show a folder chooser or a confirmation, report
 * through a ProcessCallback or PlainProcessCallback, and export paths end with a toast. Files
 * attached on pages are found by running annotation lookup page by page and reading the name, size
 * and type off each annotation's Action. Each Action obtained or passed in here is disposed once
 * used, whether the export succeeds, fails or is cancelled.
 */
package udk.android.reader.pdf.fileattachment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import udk.android.reader.ReaderAppContext;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.action.Action;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.FileAttachmentAnnotation;
import udk.android.reader.res.Message;
import udk.android.util.ActivityUtil;
import udk.android.util.PlainProcessCallback;
import udk.android.util.ProcessCallback;
import udk.android.widget.FileDialog;

/**
 * The files embedded in the document: listing, adding, exporting and deleting them.
 */
public class FileAttachmentService {

	/**
	 * Every operation goes to this document, fixed at construction.
	 */
	private PDF pdf;

	public FileAttachmentService(PDF pdf) {
		this.pdf = pdf;
	}

	public List<DocumentAttachedFile> getAttachedFileList() {
		return pdf.getAttachedFileList();
	}

	/** The document's files, then the files attached on pages, page by page. */
	public List<AttachedFile> getAttachedFileListIncludeAnnots() {
		// A new list, so appending annotation files leaves the list from pdf untouched.
		List<AttachedFile> result = new ArrayList<AttachedFile>(getAttachedFileList());
		// Pages are numbered from 1 through getPageCount inclusive.
		for (int page = 1; page <= pdf.getPageCount(); page++) {
			// Lookup runs only for pages not yet processed, so the cache read next holds that
			// page's annotations.
			if (!pdf.getAnnotationService().isAnnotationsLookupProcessed(page)) {
				pdf.getAnnotationService().lookupAnnotations(page, false);
			}
			List<Annotation> annotations = pdf.getAnnotationService().getAnnotationsFromCached(page);
			// A page with nothing cached is skipped.
			if (annotations != null) {
				for (Annotation a : annotations) {
					if (a instanceof FileAttachmentAnnotation) {
						AnnotationAttachedFile file = new AnnotationAttachedFile((FileAttachmentAnnotation) a);
						// The file's name, size and type come from the annotation's launch of it.
						Action action = a.getAction(null);
						// Without an action the file is still listed, only without name, size and
						// type.
						if (action != null) {
							file.setFileName(action.getDestURI());
							file.setSize(action.getFileSize());
							file.setMimeType(action.getFileType());
							// Disposed once its values are copied; the file keeps only those
							// values.
							action.dispose();
						}
						result.add(file);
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

	/** Writes the file the action carries (a file attachment's launch) to the path; the action is disposed. */
	public boolean exportAttachedFile(Action action, String exportPath) {
		// A null action gives false, and nothing is disposed.
		if (action == null) {
			return false;
		}
		try {
			return action.exportFile(exportPath);
		} finally {
			action.dispose();
		}
	}

	/** A preview opens the exported file in another app, started from the reader's app context. */
	public boolean isPreviewable() {
		// preview reads the same context, so this check tells whether preview can work.
		return ReaderAppContext.getInstance().getContext() != null;
	}

	/** Opens the file with an app that shows its type (guessed from the name when not given). */
	public void preview(String path, String mimeType) {
		Context context = ReaderAppContext.getInstance().getContext();
		// When no app takes the file, a toast says so instead.
		if (!ActivityUtil.viewBinaryFile(context, new File(path), mimeType)) {
			Toast.makeText(context, Message.NO_APPLICATION_TO_OPEN_THE_FILE, Toast.LENGTH_SHORT).show();
		}
	}

	/** Asks for the folder (or path) to save the document's file in, then saves it there. */
	public void uiExportAttachedFile(final Context context, final DocumentAttachedFile file, final ProcessCallback<String, String> callback) {
		uiChooseExportPath(context, new ProcessCallback<String, String>() {
			public void onSuccess(String path) {
				// The toast is shown before the callback runs, and the callback receives the
				// chosen path on either outcome.
				boolean exported = exportAttachedFileData(file, path);
				noticeExport(context, exported, path);
				if (exported) {
					callback.onSuccess(path);
				} else {
					callback.onFailure(path);
				}
			}

			// Cancelling the dialog passes on whatever path the dialog held.
			public void onFailure(String path) {
				callback.onFailure(path);
			}
		});
	}

	/** Asks for the folder (or path) to save the file of the action in, then saves it there. */
	public void uiExportAttachedFile(final Context context, final Action action) {
		uiChooseExportPath(context, new ProcessCallback<String, String>() {
			public void onSuccess(String path) {
				noticeExport(context, exportAttachedFile(action, path), path);
			}

			// exportAttachedFile never runs on cancel, so the action is disposed here instead.
			public void onFailure(String path) {
				if (action != null) {
					action.dispose();
				}
			}
		});
	}

	/** Asks whether to delete the document's file; deletes it (the document is saved) on yes. */
	public void uiDeleteAttachedFile(final Context context, final DocumentAttachedFile file, final PlainProcessCallback callback) {
		new AlertDialog.Builder(context).setMessage(Message.WOULDYOU_DELETE_THIS_ATTACHED_FILE)
				.setPositiveButton(Message.CONFIRM, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A failed delete reaches the callback as an IllegalStateException naming
						// the file; the Cancel button dismisses the dialog without calling the
						// callback.
						if (deleteAttachedFile(file)) {
							callback.onSuccess();
						} else {
							callback.onFailure(new IllegalStateException("The attached file was not deleted: " + file.getName()));
						}
					}
				}).setNegativeButton(Message.CANCEL, null).show();
	}

	/** A folder dialog from the external storage; the path chosen or typed goes to the callback. */
	private void uiChooseExportPath(Context context, final ProcessCallback<String, String> callback) {
		// The chooser opens at the external storage root.
		File dir = Environment.getExternalStorageDirectory();
		final FileDialog dialog = new FileDialog(context, dir, dir, null, false, true, true);
		dialog.setPositiveButton(Message.SAVE_AS, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				// The path is read when the button is pressed, so a typed path is included.
				callback.onSuccess(dialog.getPath());
			}
		});
		dialog.setNegativeButton(Message.CANCEL, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				callback.onFailure(dialog.getPath());
			}
		});
		dialog.show();
	}

	private void noticeExport(Context context, boolean exported, String path) {
		// Success shows the saved path; failure shows only the message.
		Toast.makeText(context, exported ? Message.SAVED + " " + path : Message.SAVE_FAILED, Toast.LENGTH_SHORT).show();
	}
}
