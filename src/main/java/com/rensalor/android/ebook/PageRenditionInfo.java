/*
 * Rendering state for one fragment, as returned by PageRenderer.getPageRenditionInfo: zoom mode,
 * page rectangle, and whether the page is shown, or can be shown, as a spread.
 */
package com.rensalor.android.ebook;

import android.graphics.Rect;

public interface PageRenditionInfo
{
    PageRenderer.ZoomMode getPageZoomMode();
    Rect getPageRect();
    boolean isPageSpread();
    boolean canBeSpread();
}
