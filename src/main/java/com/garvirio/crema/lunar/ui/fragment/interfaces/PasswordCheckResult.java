/*
 * Single-method callback that reports one boolean result back to its caller.
 */
package com.garvirio.crema.lunar.ui.fragment.interfaces;

public interface PasswordCheckResult {
	public void onResult(boolean result);
}
