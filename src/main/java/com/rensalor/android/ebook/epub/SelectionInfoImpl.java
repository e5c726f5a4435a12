/*
 * Holds the screen rectangles and text of a selection plus their bounding rectangle, and moves
 * them between coordinate spaces by offset, scale or conversion against a scrolled view. With
 * exactly one rect, the bounding rect is that same object. For that reason every transform adjusts
 * boundRect separately only when there are several rects, so it is never moved twice.
 */
package com.rensalor.android.ebook.epub;

import android.graphics.Rect;
import android.view.View;

import com.rensalor.android.ebook.SelectionInfo;

class SelectionInfoImpl implements SelectionInfo {

	/**
	 * Requires at least one rect; an empty array throws on index 0.
	 */
	public SelectionInfoImpl(Rect[] rects, String text) {

		this.rects = rects;
		if(rects.length == 1)
			boundRect = rects[0];
		else
			boundRect = getBoundRect(rects);
		this.text = text;
	}
	
	public Rect getFirstRect() {

		return rects[0];
	}

	public Rect getLastRect() {

		return rects[rects.length - 1];
	}

	public Rect getBoundingRect() {

		return boundRect;
	}

	/**
	 * Union of all rects, built on a copy of the first so the input rects stay unchanged.
	 */
	static private Rect getBoundRect(Rect[] rects) {
		Rect r = new Rect(rects[0]);
		
		for(int i = 1; i < rects.length; i++) {
			Rect r2 = rects[i];
			r.left = Math.min(r.left, r2.left);
			r.top = Math.min(r.top, r2.top);
			r.right = Math.max(r.right, r2.right);
			r.bottom = Math.max(r.bottom, r2.bottom);
		}
		
		return r;
	}

	public void offset(int dx, int dy) {
		for(Rect r : rects)
			r.offset(dx, dy);
		
		if(rects.length > 1)
			boundRect.offset(dx, dy);
	}

	public void scale(float s) {
		
		for(Rect r : rects) {
			// The int cast truncates toward zero; for example, a left of 15 scaled by 0.5 becomes
			// 7.
			r.left = (int)(r.left * s);
			r.top = (int)(r.top * s);
			r.right = (int)(r.right * s);
			r.bottom = (int)(r.bottom * s);
		}
		
		if(rects.length > 1) {
			boundRect.left = (int)(boundRect.left * s);
			boundRect.top = (int)(boundRect.top * s);
			boundRect.right = (int)(boundRect.right * s);
			boundRect.bottom = (int)(boundRect.bottom * s);
		}
	}
	
	/**
	 * Every rect's x is shifted by the horizontal scroll. If the first rect ends below the view
	 * height, every y is wrapped with changeValue, and a negative wrapped top moves the following
	 * rects down by the same amount. Otherwise, rects ending below the view keep their y.
	 */
	public void convTo(View view) {

		Boolean bPaging = false;
		float scrollX = view.getScrollX();
		float fPage = scrollX / view.getMeasuredWidth();
		float maxHeight = view.getMeasuredHeight() + fPage;
		int startRectIndex = 0;
		int i = 0;
		for(Rect r : rects) {
			r.left = (int)(r.left + scrollX);
			r.right = (int)(r.right + scrollX);
			if(i == 0 && r.bottom > view.getMeasuredHeight())
				bPaging = true;
			i++;
			int top = r.top;
			int bottom = r.bottom;
			if(bPaging) {
				top = changeValue(r.top, maxHeight);
				bottom = changeValue(r.bottom, maxHeight);
				
				if(top < 0) {
					startRectIndex = top;
					bottom = bottom - top;
					top = top - top;
				}else if(startRectIndex < 0) {
					top = top - startRectIndex;
					bottom = bottom - startRectIndex;
				}
					
				 
			} else {
				if(r.bottom > view.getMeasuredHeight())
					continue;
			}
			r.top = top;
			r.bottom = bottom;
		}
		
		if(rects.length > 1) {
			// boundRect x is shifted by scrollX, the same as the rects.
			boundRect.left = (int)(boundRect.left + scrollX);
			boundRect.right = (int)(boundRect.right + scrollX);
			
			boundRect.top = changeValue(boundRect.top, maxHeight);
			boundRect.bottom = changeValue(boundRect.bottom, maxHeight);
		}
		
	}
	
	/**
	 * Subtracts maxHeight until the value no longer exceeds it; for example, 2500 with 1000 gives
	 * 1500, then 500. Values at or below maxHeight, negatives included, pass through unchanged.
	 */
	private int changeValue(int value, float maxHeight) {
		while(value > maxHeight) {
			value = (int)(value - maxHeight);
		}
		
		return value;
	}

	public String getText() {

		return text;
	}

	@Override
	public String toString() {

		return SelectionInfoImpl.class.getSimpleName() + "[(" + boundRect.left + ", " + boundRect.top + ") - (" + boundRect.right + ", " + boundRect.bottom + ")]";
	}

	public Rect[] rects;
	public Rect boundRect;
	public String text;
}
