package udk.android.reader.pdf.action;

import android.content.Context;

import udk.android.reader.pdf.PDF;

/**
 * The actions of this document's annotations.
 */
public class ActionService {

	private PDF pdf;

	public ActionService(PDF pdf) {
		this.pdf = pdf;
	}

	/**
	 * Readies a page's quiz actions ahead of use: its annotations (with their actions and media)
	 * are looked up and cached, so a tap does not wait for them.
	 */
	public void preServeQuizActionContents(Context context, int page, boolean collectMarkupReplies) {
		if (!pdf.isOpened() || !pdf.isValidPage(page)) {
			return;
		}
		// A page already looked up is not looked up again.
		if (!pdf.getAnnotationService().isAnnotationsLookupProcessed(page)) {
			pdf.getAnnotationService().lookupAnnotations(page, collectMarkupReplies);
		}
	}
}
