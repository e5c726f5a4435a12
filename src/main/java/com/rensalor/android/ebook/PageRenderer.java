/*
 * Requests page images by fragment and target rectangle. Zoom is set either as an absolute factor
 * or as one of two ZoomMode values, and each call returns a boolean. It also reports reading
 * direction as LTR or RTL and exposes per-fragment rendition details.
 */
package com.rensalor.android.ebook;

import android.graphics.Rect;

public interface PageRenderer
{
    enum PageProgression
    {
         LTR,
         RTL
    }

    enum ZoomMode
    {
         OVERVIEW,
         FIT_WIDTH
    }

    void requestPageImage(EBookFragmentIdentifier frgId, Rect pageRect);
    boolean applyZoom(float absZoom);
    boolean applyZoomMode(ZoomMode mode);
    PageRenditionInfo getPageRenditionInfo(EBookFragmentIdentifier frgId);
    PageProgression getPageProgression();
    boolean hideCustomView();
}
