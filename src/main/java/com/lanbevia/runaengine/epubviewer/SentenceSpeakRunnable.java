/*
 * Prepares the current text-to-speech sentence. In scroll mode it scrolls the web view to bring
 * the sentence into view; at a page end it either hands off to a subview or jumps to the page that
 * holds the sentence. Finally it normalizes helper.ttsSentenceText and sends it to the listener.
 */
package com.lanbevia.runaengine.epubviewer;

final class SentenceSpeakRunnable implements Runnable
{
private BDBePubScriptHelper helper;
private final BDBePubAnnotationItem item;

SentenceSpeakRunnable(BDBePubScriptHelper helper, BDBePubAnnotationItem item)
{
	this.helper = helper;
    this.item = item;
}

@Override
public final void run()
{        
    if (helper.epubView.mUseScrollMode )
    {
        if(item != null)
        {
            if (item.startOffsets.size() > 0)
            {
                // Scrolls only when the sentence's last line ends past half the content height. If
                // the span from first top to last bottom fits in half a screen, the start is
                // centered at mid-height, e.g. contentHeight 800 and start 1000 scroll to 600, and
                // there is no scroll when that would be 0 or less. Otherwise the start is placed
                // 20 pixels below the top.
                if ( ((Integer)(item.startOffsets.get( item.startOffsets.size() - 1) )) + ((Integer)(item.Height.get(item.Height.size() - 1))).intValue() > (helper.epubView.contentHeight / 2) )
                {
                    if ( ((Integer)( item.Top.get(0) )) + ((helper.epubView.contentHeight / 2)) >  ((Integer)(item.Top.get(item.Top.size() - 1)) + ((Integer)item.Height.get(item.Height.size() - 1)).intValue()))
                    {
                        if ( ((Integer)(item.startOffsets.get(0) )) - (helper.epubView.contentHeight / 2) > 0)
                            helper.webView.scrollTo(0, (((Integer)(item.startOffsets.get(0) )) - (helper.epubView.contentHeight / 2)) );
                    }
                    else
                        helper.webView.scrollTo(0, (((Integer)(item.startOffsets.get(0) )) - 20));
                }
            }
        }       
    }

    if(helper.isTtsAtPageEnd)
    {
        // When a subview takes over speech, the method returns here and no sentence is sent.
        if(helper.epubView.startTTSWhenSubviewExist(helper.epubView.getIsRightDirection())) {
            return;
        }
        else
        {
            // Reading right, it jumps to the page of the last extra position; otherwise to the
            // page of the first.
            if(helper.epubView.getIsRightDirection()) {
                helper.epubView.GotoPage(helper.webViewHelper.getOffsetForPage(helper.spineIndex, ((Integer) (item.extraPositions.get(item.extraPositions.size() - 1))).intValue()));
            }
            else {
                helper.epubView.GotoPage(helper.webViewHelper.getOffsetForPage(helper.spineIndex, ((Integer) (item.extraPositions.get(0))).intValue()));
            }
        }
    }
    
    // Normalizes text for speech: the curly apostrophe becomes a straight one, a no-break space
    // becomes a space, and characters U+2500 to U+27FF become spaces before trimming.
    helper.ttsSentenceText = helper.ttsSentenceText.replaceAll( "\u2019", "'" );
    helper.ttsSentenceText = helper.ttsSentenceText.replaceAll( "\u00A0", " " );
    helper.ttsSentenceText = helper.ttsSentenceText.replaceAll( "[\u2500-\u27ff]", " " );
    
    helper.ttsSentenceText = helper.ttsSentenceText.trim();
        
    if(helper.listener != null)
        helper.listener.OnGetSentenceForTTS(helper.ttsSentenceText);
} 
}
