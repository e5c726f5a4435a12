/*
 * Click listener whose only effect is writing an info log line, tagged with its class name, on
 * each click.
 */
package com.garvirio.crema.lunar.ui.fragment.liteners.bookShelf;

import android.view.View;

import com.garvirio.crema.module.util.Log;

public class BookClickListener implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		Log.i(getClass().getName(), "Book OPEN!");
	}
	
}
