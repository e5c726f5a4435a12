/*
 * Moves the viewer one spine forward or backward for text-to-speech by turning spine page offsets
 * into page numbers, and tells the listener an end was reached when no page exists in that
 * direction.
 */
package com.lanbevia.runaengine.epubviewer;

final class PageTurnRunnable implements Runnable
{
private BDBePubScriptHelper helper;
private final boolean forward;

PageTurnRunnable(BDBePubScriptHelper helper, boolean forward)
{
	this.helper = helper;
    this.forward = forward;
}

@Override
public final void run()
{
    if (forward)
    {
        // The next spine's page offset plus one is its first page, e.g. offset 12 gives page 13; a
        // null offset is treated as the end.
        if (helper.epubView.webViewHelper.getPageOffset(helper.spineIndex + 1) != null)
        {
            int num = helper.epubView.webViewHelper.getPageOffset(helper.spineIndex + 1);
            int pageNo = num + 1;
            helper.epubView.GotoPage(pageNo);
        }
        else
        {
            helper.listener.OnEndPageForTTS( true, helper.isTtsSpineMode );
        }
    }
    else
    {
        int num = helper.epubView.webViewHelper.getPageOffset(helper.spineIndex);
        // Backward goes to the last page before this spine, which is its offset; 0 or less means
        // there is nothing earlier.
        int pageNo = num;

        if (pageNo <= 0)
        {
            helper.listener.OnEndPageForTTS( true, helper.isTtsSpineMode );

        }
        else
        {
            helper.epubView.GotoPage(pageNo);
        }
    }
}
}
