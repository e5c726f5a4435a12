package com.lanbevia.runaengine.epubviewer;

/**
 * Runnable whose run does nothing; the helper argument is ignored.
 */
final class NoOpTask implements Runnable {
    /**
     * A task that does nothing.
     */
    NoOpTask(BDBePubScriptHelper scriptHelper) {

    }

    @Override
    public final void run() {
    }
}
