package com.talsara.xsync.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads a zip stream entry by entry (java.util.zip does the work) with entry names in a chosen
 * encoding, handing out this package's ZipEntry.
 */
public class ZipInputStream extends InputStream {

	private final InputStream in;
	private String encoding = "UTF-8";
	private java.util.zip.ZipInputStream zis = null;

	public ZipInputStream(InputStream in) {
		this.in = in;
	}

	/**
	 * Takes effect only before the first entry is read.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	private java.util.zip.ZipInputStream stream() {
		if (zis == null) {
			// Created on first use, which is why setEncoding has no effect once anything has been
			// read.
			zis = new java.util.zip.ZipInputStream(in, Charset.forName(encoding));
		}
		return zis;
	}

	public ZipEntry getNextEntry() throws IOException {
		java.util.zip.ZipEntry e = stream().getNextEntry();
		if (e == null) {
			return null;
		}
		ZipEntry entry = new ZipEntry(e.getName());
		entry.setMethod(e.getMethod());
		entry.setTime(e.getTime());
		// The stream reports -1 for values not yet known. These setters reject -1, so unknown
		// values are left unset.
		if (e.getCrc() != -1) {
			entry.setCrc(e.getCrc());
		}
		if (e.getSize() != -1) {
			entry.setSize(e.getSize());
		}
		if (e.getCompressedSize() != -1) {
			entry.setCompressedSize(e.getCompressedSize());
		}
		if (e.getExtra() != null) {
			entry.setExtra(e.getExtra());
		}
		if (e.getComment() != null) {
			entry.setComment(e.getComment());
		}
		return entry;
	}

	@Override
	public int read() throws IOException {
		// Reads the data of the current entry and returns -1 at its end.
		return stream().read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return stream().read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		// Closing the zip stream closes in as well; without one, in is closed directly.
		if (zis != null) {
			zis.close();
		} else {
			in.close();
		}
	}
}
