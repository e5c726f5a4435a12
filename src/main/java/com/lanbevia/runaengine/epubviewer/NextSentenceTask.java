/*
 * Runnable that resets the helper's TTS sentence index to 0 through a static call and then asks it
 * for the next TTS sentence.
 */
package com.lanbevia.runaengine.epubviewer;

final class NextSentenceTask
  implements Runnable
{
  private BDBePubScriptHelper helper;
  
  NextSentenceTask(BDBePubScriptHelper helper)
  {
    this.helper = helper;
  }
  
  public final void run()
  {
    BDBePubScriptHelper.resetTtsSentenceIndex(this.helper, 0);
    this.helper.GetTTSNextSentence();
  }
}
