package com.lanbevia.runaengine.epub;

/**
 * 
 * 미디어 타입 enum
 * 
 * 
 */
public enum BDBePubEnum
{
	/**
	 * Kinds of media content.
	 */
	TEXT, IMG, AUDIO, VIDEO
}
