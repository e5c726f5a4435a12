// Stand-in for the Android platform's SAXParserFactory on the JVM host: Android's parsers
// (ExpatReader) process namespaces unless told otherwise, so handlers get local names; the JDK's
// default factory does not. Tests select it with the javax.xml.parsers.SAXParserFactory property.
package com.lanbevia.runaengine;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class AndroidSaxParserFactory extends SAXParserFactory {
	private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

	public AndroidSaxParserFactory() {
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		if (isValidating()) {
			// as on Android, which has no validating parser
			throw new ParserConfigurationException("No validating SAXParser implementation available");
		}
		jdk.setNamespaceAware(isNamespaceAware());
		return jdk.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jdk.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jdk.getFeature(name);
	}
}
