/*
 * Hosts the paged image viewer for the book currently selected in the book manager. onCreate sets
 * up the window, turns the book's stored chapter number into a zero-based index and installs the
 * main viewer fragment under a fixed tag. Back presses, key presses and the return from
 * multi-window mode are then forwarded to that fragment. The window is always marked secure, and
 * it is kept awake only when the stored preference asks for it.
 */
package com.garvirio.crema.lunar.ui.viewer.cpub;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.ui.viewer.cpub.fragment.CremaCPUBMainFragment;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.db.object.BookInfo;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

public class CremaCPUBActivity extends CremaActivity {

    CremaCPUBMainFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cpub_viewer_activity);

        if (Yes24PrefrenceManager.getInstance(this).getBoolean("KEY_KEEP_SCREEN_ON")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        BookInfo bookInfo = CremaBookManager.getInstance().getSelectedBook();
        // An empty chapter number counts as the first chapter. The next line then makes it
        // zero-based, so "1" becomes "0" and "5" becomes "4", and writes the result back into the
        // BookInfo object. A non-numeric value makes parseInt throw.
        if (bookInfo.chapterNo.isEmpty())
            bookInfo.chapterNo = "1";
        bookInfo.chapterNo = String.valueOf(Integer.parseInt(bookInfo.chapterNo) - 1);
        fragment = CremaCPUBMainFragment.newInstance(bookInfo, false);
        // The retained fragment survives configuration changes such as rotation, so the viewer
        // state is not rebuilt.
        fragment.setRetainInstance(true);
        // The tag must match the lookups in onBackPressed and in the bookmark fragment's
        // onDestroy.
        replaceFragment(R.id.fragment_container, fragment, "CremaCPUBMainFragment");
    }

    @Override
    public void onBackPressed() {
        if (isFinish()) {
            CremaCPUBMainFragment fragment = (CremaCPUBMainFragment) getSupportFragmentManager().findFragmentByTag("CremaCPUBMainFragment");
            fragment.onBackPressed(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees the key first, and the default handling runs only if the fragment
        // returns false.
        return fragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        // Full screen is restored only when leaving multi-window mode, and only after the fragment
        // exists.
        if(!isInMultiWindowMode && fragment != null) {
            fragment.setViewFullScreen();
        }
    }
}
