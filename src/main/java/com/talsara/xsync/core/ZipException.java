package com.talsara.xsync.core;

import java.io.IOException;

/**
 * Signals that a Zip exception of some sort has occurred.
 */


public class ZipException extends IOException 
{
	/**
	 * Extends IOException, so handlers for IOException also catch these zip errors.
	 */
	private static final long serialVersionUID = 8000196834066748623L;

	public ZipException() 
	{
		super();
	}

	public ZipException(String s) 
	{
		super(s);
	}
}
