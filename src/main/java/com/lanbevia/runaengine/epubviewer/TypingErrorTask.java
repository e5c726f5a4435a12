/*
 * Runnable that forwards a difference HTML string to the helper's view as a typing error report.
 */
package com.lanbevia.runaengine.epubviewer;

final class TypingErrorTask
  implements Runnable
{
  private final String differenceHtml;
  private BDBePubScriptHelper helper;
  
  TypingErrorTask(BDBePubScriptHelper helper, String differenceHtml)
  {
    this.helper = helper;
    this.differenceHtml = differenceHtml;
  }
  
  public final void run()
  {
    // The URL, spine index and web view are read from the helper when the task runs, not when it
    // is built.
    this.helper.epubView.reportTypingError(this.helper.pendingUrl, this.differenceHtml, this.helper.spineIndex, this.helper.webView);
  }
}
