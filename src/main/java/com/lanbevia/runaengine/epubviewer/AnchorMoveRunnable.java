/*
 * Defers a jump to a named anchor: run() hands the stored anchor string to moveAnchor on the
 * helper's webView.
 */
package com.lanbevia.runaengine.epubviewer;

final class AnchorMoveRunnable implements Runnable
{
private BDBePubScriptHelper helper;
private final String anchor;

AnchorMoveRunnable(BDBePubScriptHelper helper, String anchor)
{
	this.helper = helper;
    this.anchor = anchor;
}

@Override
public final void run()
{
    helper.webView.moveAnchor(anchor);
}
}
