/*
 * Runnable that passes the script helper's spine index, read when it runs, and the target string
 * captured at construction to the epub view's applyMultimediaState.
 */
package com.lanbevia.runaengine.epubviewer;

final class PageTargetTask implements Runnable {
    private BDBePubScriptHelper scriptHelper;
    
	private final String target;

	PageTargetTask(BDBePubScriptHelper scriptHelper, String target) {
        this.scriptHelper = scriptHelper;
		this.target	= target;
    }

    @Override
    public final void run() {
    	scriptHelper.epubView.applyMultimediaState(scriptHelper.spineIndex, target);
    }
}
