/*
 * Holds the outcome of one hit test: a point, whether an interactive object was found there, and
 * that node's name and src. Each getter and setter is synchronized on the object. Until set, the
 * point is (-1, -1) and the flag is false.
 */
package com.lanbevia.runaengine.epub;

public final class BDBePubHitTestResult {
	
	public final synchronized String getNodeName() {
		return this.nodeName;
	}
	
	protected String src;
	
	public final synchronized float getPosX() {
		return this.mPosX;
	}
	
	public final synchronized float getPosY() {
		return this.mPosY;
	}
	
	public final synchronized String getSrc() {
		return this.src;
	}
	
	public final synchronized boolean hasInteractiveObject() {
		return this.mHasInterfactive;
	}
	
	protected float mPosX = -1;
	protected float mPosY = -1;
	protected String nodeName;
	protected boolean mHasInterfactive = false;
	
	public final synchronized void setResult(float posX, float posY, boolean hasInteractive) {
		this.mPosX = posX;
		this.mPosY = posY;
		this.mHasInterfactive = hasInteractive;
	}
	
	/**
	 * Calls the three-value form first, then stores name and src. The shorter form leaves any
	 * earlier name and src in place.
	 */
	public final synchronized void setResult(float posX, float posY, boolean hasInteractive, String nodeName, String src) {
		setResult(posX, posY, hasInteractive);
		this.nodeName = nodeName;
		this.src = src;
	}
	
	@Override
	public final String toString() {
		// Leaves out nodeName and src.
		return "[POINT=(" + mPosX + ", " + mPosY + "), interactive=" + mHasInterfactive + "]";
	}
}
