/*
 * Maps the EPUB container document with Simple XML: its rootfiles list is read into SimpleRootfile
 * entries, each giving a package path and media type. Both load methods use the shared serializer
 * and return null after printing the stack trace if reading fails.
 */
package com.rensalor.ebook.epub.impl.simple;

import com.rensalor.ebook.epub.spec.Container;
import com.rensalor.ebook.epub.spec.Rootfile;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;

/**
 * strict = false lets elements and attributes not mapped here be skipped rather than fail the
 * read.
 */
@Root(strict = false)
@Namespace(reference = "urn:oasis:names:tc:opendocument:xmlns:container")
class SimpleContainer implements Container {

	@ElementList(name = "rootfiles", entry = "rootfile", type = SimpleRootfile.class)
	private List<Rootfile> rootFiles;
	
	public static SimpleContainer load(final File contaier) {
		SimpleContainer ret = null;
		
		Serializer serializer = SimpleXmlSerializer.getInstance();
		try {
			ret = serializer.read(SimpleContainer.class, contaier);		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
		
	}
	
	public static SimpleContainer load(final InputStream in) {
		SimpleContainer ret = null;
		
		Serializer serializer = SimpleXmlSerializer.getInstance();
		try {
			ret = serializer.read(SimpleContainer.class, in);		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
		
	}
	
	@Override
	public List<Rootfile> getRootfiles() {
		return rootFiles;
	}

	
	@Root
	public static class SimpleRootfile implements Rootfile {

		/**
		 * Required by default, so a rootfile missing full-path or media-type makes load return
		 * null.
		 */
		@Attribute(name = "full-path")
		private String fullPath;
		
		@Attribute(name = "media-type")
		private String mediaType;
		
		@Override
		public String getFullPath() {
			return fullPath;
		}
		
		@Override
		public String getMediaType() {
			return mediaType;
		}
	}
	
}
/* EOF */
