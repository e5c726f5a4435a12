/*
 * Holds one metadata value with its role text, file-as text and role type, which defaults to
 * Author.
 */
package com.lanbevia.runaengine.epub;

public class BDBePubMetaValue
{
	public String ROLE = "";
	public String FileAS = "";
	
	public BDBePubMarcType type = BDBePubMarcType.Author;
	
	public String Value = "";
}
