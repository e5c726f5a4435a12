/*
 * Base for the per-format launchers: it holds the Context and BookInfo given at construction,
 * exposes the book, and leaves both run overloads to subclasses.
 */
package com.garvirio.crema.lunar.ui.viewer.runner;

import android.content.Context;

import com.garvirio.crema.module.db.object.BookInfo;

abstract public class Runner {
	
	BookInfo	_bookInfo = null;	// 실행할 BookInfo
	Context		_context = null;
	
	public Runner( Context context, BookInfo bookinfo ){
		super();
		this._context	= context;
		this._bookInfo	= bookinfo;
	};
	
	public BookInfo getBookInfo() {
		return this._bookInfo;
	}
	
	
	abstract public void run() ;
	/**
	 * Subclasses pass this argument to startActivityForResult as the request code.
	 */
	abstract public void run( int resultCode );
	
}
