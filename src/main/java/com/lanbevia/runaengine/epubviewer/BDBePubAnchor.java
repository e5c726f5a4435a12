/*
 * Holds one link from a spine item: its own spine index, id, href and text, plus the fields of the
 * anchor it is paired with.
 */
package com.lanbevia.runaengine.epubviewer;

public class BDBePubAnchor {
	
	public boolean isRemark = false;

	public int 		SpineIdx		= -1;
	public String 	Id 				= "";	
	public String 	Href			= "";
	public String	Text			= "";	
	public int 		TargetSpineIdx	= -1;
	public String 	TargetId 		= "";
	public String 	TargetHref;
	public String	TargetText		= "";
	
	public boolean isInsideLink = true;

	public BDBePubAnchor() {

	} // BDBePubAnchor
	
} // BDBePubAnchor
