/*
 * Declares one method that takes progress as current and total counts with a step value.
 */
package com.lanbevia;

public interface IUnDrmListener {
	public void callbackProgress(int current, int total, int step);
}
