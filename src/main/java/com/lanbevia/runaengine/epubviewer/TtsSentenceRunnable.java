/*
 * Runs one step of sentence fetching for speech: mode 0 with a listener requests speech for the
 * spine in the current reading direction, and every other case asks the helper for the next
 * sentence directly.
 */
package com.lanbevia.runaengine.epubviewer;

final class TtsSentenceRunnable implements Runnable
{
private BDBePubScriptHelper helper;
private final int mode;

TtsSentenceRunnable(BDBePubScriptHelper helper, int mode)
{
	this.helper = helper;
    this.mode = mode;
}

@Override
public final void run()
{
    if (mode == 0)
    {
        if (helper.listener != null)
        {
            BDBePubScriptHelper.requestTtsOnSpine(helper, helper.epubView.getIsRightDirection());
        }
        else
        {
            helper.GetTTSNextSentence();
        }
    }
    else
    {
        helper.GetTTSNextSentence();
    }
}
}
