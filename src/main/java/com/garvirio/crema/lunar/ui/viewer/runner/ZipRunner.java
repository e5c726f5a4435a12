/*
 * A Runner that keeps its Context and BookInfo like the others, but both of its run overloads have
 * empty bodies, so calling either starts no screen.
 */
package com.garvirio.crema.lunar.ui.viewer.runner;

import android.content.Context;

import com.garvirio.crema.module.db.object.BookInfo;

public class ZipRunner extends Runner {

	public ZipRunner( Context context, BookInfo bookinfo ) {
		super( context, bookinfo );
	}
	
	@Override
	public void run() {
	}
	
	@Override
	public void run( int requestCode ) {
		
	}
	
}
