/*
 * Holds built-in builder settings as a key-to-class-name map, created once on first access. Only
 * the EPUB key has a value, so getProperty returns null for the PDF key or any unknown key.
 */
package com.rensalor.ebook;

import java.util.HashMap;
import java.util.Map;

class EBookConfiguration {

	static final String	KEY_BUILDER_EPUB	= "key.builder.epub";
	static final String KEY_BUILDER_PDF		= "key.builder.pdf";

	private volatile static EBookConfiguration	SINGLETON	= null;

	private Map<String, String>	mProps;

	static EBookConfiguration getInstance() {
		if (SINGLETON == null) {
			synchronized (EBookConfiguration.class) {
				if (SINGLETON == null) {
					SINGLETON = new EBookConfiguration();
				}
			}
		}
		return SINGLETON;
	}

	private EBookConfiguration() {
		init();
	}

	private void init() {
		mProps = new HashMap<String, String>();

		mProps.put(KEY_BUILDER_EPUB, "com.rensalor.ebook.epub.impl.simple.SimpleEpubBuilder");
	}

	static String getProperty(String key) {
		return getInstance().mProps.get(key);
	}

}
