/*
 * Makes the four SAX callbacks that BDBePubPackage implements abstract, so a subclass must supply
 * its own start-of-document, start-tag, text and end-tag handling instead of DefaultHandler's
 * empty ones.
 */
package com.lanbevia.runaengine.epub;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BDBePubSaxHandler extends DefaultHandler {
	@Override
	public abstract void characters(char[] ch, int start, int length); 
        
	@Override
	public abstract void endElement(String uri, String localName, String qName);
	
	@Override
	public abstract void startDocument();
	
	@Override
	public abstract void startElement(String uri, String localName, String qName,
			Attributes attributes);
}
