/*
 * Holds an x, y point and an info string, which setResult writes together. Every accessor takes
 * the same lock, and the position starts at -1 until set.
 */
package com.lanbevia.runaengine.epubviewer;

public class BDBePubGetHrefInfoResult {
	protected float		mPosX		= -1;
	protected float		mPosY		= -1;
	protected String	mInfo		= "";

	public synchronized String InfoObject()
	{
		return mInfo;
	}

	public synchronized float getPosX()
	{
		return mPosX;
	}

	public synchronized float getPosY()
	{
		return mPosY;
	}

	public synchronized void setResult(float x, float y, String o )
	{
		mPosX       = x;
		mPosY       = y;
		mInfo       = o;
	}

	final public String toString() {
		return "[POINT=(" + mPosX + ", " + mPosY+"), INFO=" + mInfo + "]";
	}
}
