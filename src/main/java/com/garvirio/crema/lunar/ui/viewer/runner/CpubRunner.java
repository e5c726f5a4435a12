/*
 * Opens the CPUB viewer for a book. run() starts CremaCPUBActivity from the Context held by
 * Runner, while run(int) starts it for a result, and only when that Context is an Activity.
 */
package com.garvirio.crema.lunar.ui.viewer.runner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garvirio.crema.lunar.ui.viewer.cpub.CremaCPUBActivity;
import com.garvirio.crema.module.db.object.BookInfo;

public class CpubRunner extends Runner {

	public CpubRunner( Context context, BookInfo bookinfo ) {
		super( context, bookinfo );
	}
	
	@Override
	public void run() {
		Intent infoIntent = new Intent( _context, CremaCPUBActivity.class );
		// With CLEAR_TOP, an existing instance of the viewer in the task is brought forward and
		// the activities above it are closed, so no second copy is stacked.
		infoIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		_context.startActivity( infoIntent );
	}
	
	@Override
	public void run( int requestCode ) {
		// startActivityForResult exists only on Activity, so with any other Context this overload
		// starts nothing.
		if( _context instanceof Activity ){
			Intent infoIntent = new Intent( _context, CremaCPUBActivity.class );
			infoIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			((Activity)_context).startActivityForResult( infoIntent, requestCode );
		}
	}
	
	
}
