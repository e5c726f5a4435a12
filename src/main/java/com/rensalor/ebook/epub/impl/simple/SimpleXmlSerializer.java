/*
 * Supplies one shared Persister, created lazily under double-checked locking, so every parse in
 * this package reuses the same serializer.
 */
package com.rensalor.ebook.epub.impl.simple;

import org.simpleframework.xml.core.Persister;

class SimpleXmlSerializer extends Persister {

	private static volatile SimpleXmlSerializer instance;

	private SimpleXmlSerializer() {
		super();
	}

	public static SimpleXmlSerializer getInstance() {
		if (instance == null) {
			synchronized (SimpleXmlSerializer.class) {
				if (instance == null) {
					instance = new SimpleXmlSerializer();
				}
			}
		}
		return instance;
	}

}
