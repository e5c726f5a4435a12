/*
 * Runnable that looks up the annotation item keyed by text_cfi in the web view helper's spineHrefs
 * map.
 */
package com.lanbevia.runaengine.epubviewer;

final class AnnotationMarkTask implements Runnable {
    private BDBePubScriptHelper scriptHelper;
    
	private final String text_cfi;
	private final int itemIndex;

	AnnotationMarkTask(BDBePubScriptHelper scriptHelper, String text_cfi, int itemIndex) {
        this.scriptHelper = scriptHelper;
		this.text_cfi = text_cfi;
		this.itemIndex = itemIndex;
    }

    @Override
    public final void run() {
		if (scriptHelper.webView != null && scriptHelper.webViewHelper != null) {
			BDBePubAnnotationItem anno = scriptHelper.webViewHelper.spineHrefs
					.get(text_cfi);
			// When no entry matches the CFI, or when the web view or helper is null, nothing
			// changes. Otherwise itemIndex is appended to extraPositions and reserved is set to 1.
			if (anno != null) {
                anno.extraPositions.add(itemIndex);
                anno.reserved = 1;
            }
        }
    }
}
