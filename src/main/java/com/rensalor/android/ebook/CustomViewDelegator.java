/*
 * Lets a host show and hide a View. onShowCustomView returns a boolean, which EBookEngineClient
 * leaves false.
 */
package com.rensalor.android.ebook;

import android.view.View;

public interface CustomViewDelegator
{
    public boolean onShowCustomView(View view);
    public void onHideCustomView(View view);
}
