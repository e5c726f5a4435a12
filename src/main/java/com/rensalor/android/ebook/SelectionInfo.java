/*
 * Describes a text selection by its text, the rectangles of its first and last parts, and an
 * overall bounding rectangle.
 */
package com.rensalor.android.ebook;

import android.graphics.Rect;

public interface SelectionInfo
{
    String getText();
    Rect getFirstRect();
    Rect getLastRect();
    Rect getBoundingRect();
}
