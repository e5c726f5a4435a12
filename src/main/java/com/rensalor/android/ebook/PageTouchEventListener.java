/*
 * Reports a single tap at an x and y position.
 */
package com.rensalor.android.ebook;

public interface PageTouchEventListener
{
    void onSingleTap(int posX, int posY);
}
