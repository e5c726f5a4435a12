/*
 * Display preferences handed over through ReaderSettingsDelegator: spread per orientation, gutter,
 * fonts, text alignment, margins, header and footer heights, colours and page-number visibility.
 * Font size and line height are strings, while margins, heights and colours are ints.
 */
package com.rensalor.android.ebook;

import java.util.Map;

public interface ReaderSettings
{
    /**
     * Alignment codes for getTextAlign, numbered 0 to 4.
     */
    int TEXT_ALIGN_NONE = 0;
    int TEXT_ALIGN_JUSTIFY = 1;
    int TEXT_ALIGN_CENTER = 2;
    int TEXT_ALIGN_LEFT = 3;
    int TEXT_ALIGN_RIGHT = 4;

    boolean preferSpreadInLandscape();
    boolean preferSpreadInPortrait();
    int getGutterWidth();
    String getFontFamily();
    Map<String, String> getFontFaceMap();
    String getFontSize();
    int getTextAlign();
    String getLineHeight();
    int getLeftMargin();
    int getRightMargin();
    int getHeaderHeight();
    int getFooterHeight();
    int getBackgroundColor();
    int getFontColor();
    boolean showPageNo();
}
