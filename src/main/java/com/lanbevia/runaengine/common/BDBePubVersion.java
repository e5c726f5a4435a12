/*
 * Holds two version strings as compile-time constants.
 */
package com.lanbevia.runaengine.common;

public class BDBePubVersion {
	public static final String VERSION = "1.0.0.41";
	public static final String ANCHOR_VERSION = "1.0.0.37";
}
