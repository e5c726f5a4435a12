/*
 * A handler for the XML pull reader that also returns the NavInfo it builds.
 */
package com.rensalor.ebook.epub.impl;

import com.rensalor.ebook.epub.model.NavInfo;
import com.rensalor.ebook.epub.util.XPPHandlerIF;

public interface NavInfoHandlerIF extends XPPHandlerIF {	
	NavInfo getNavInfo();
}
/* EOF */
