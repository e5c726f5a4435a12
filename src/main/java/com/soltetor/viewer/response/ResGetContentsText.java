package com.soltetor.viewer.response;

import com.garvirio.crema.lunar.sync.connection.response.ResBaseObject;

/**
 * Answer of GetContentsText: the book's full text.
 */
public class ResGetContentsText extends ResBaseObject {

	/**
	 * The whole book text, held in memory as one string.
	 */
	public String fullText;
}
