/*
 * Wraps an EPUB archive on disk as a ZipFile and hands out streams for named entries. The
 * constructor throws for an empty name or a missing file. It leaves the archive unopened for
 * directories, other extensions or zip errors, which isAvailable then reports as false. close
 * releases the archive, and calling it again does nothing.
 */
package com.rensalor.ebook.epub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EpubFile {

	private static final Logger sLogger = LoggerFactory.getLogger(EpubFile.class);

	private String name;

	private ZipFile src;

	public EpubFile(String name) {
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException("File name is wrong.");
		}

		File file = new File(name);

		if (!file.exists()) {
			throw new IllegalArgumentException("No such file : " + name);
		}

		this.name = name;

		// Only a regular file with the ".epub" extension is opened as a zip archive.
		if (file.isFile() && name.endsWith(".epub")) {
			try {
				src = new ZipFile(file);
			} catch (Exception e) {
				sLogger.error("Fail to create ZipFile with given name " + name, e);
			}
		}
	}

	public String getName() {
		return name;
	}

	public boolean isAvailable() {
		return src != null;
	}

	/**
	 * Returns null rather than throwing when no archive is open, the entry is absent or reading it
	 * fails. Only a ZipFile that is already closed surfaces, as an IllegalStateException carrying
	 * the file name.
	 */
	public InputStream getInputStream(String entryName) {
		InputStream is = null;

		if (src == null) {
			sLogger.info("No source EPUB file : " + name);
		} else {
			ZipEntry entry = src.getEntry(entryName);

			if (entry != null) {
				try {
					is = src.getInputStream(entry);
				} catch (IOException e) {
					sLogger.debug("Fail to get InputStream from entry " + entryName, e);
				} catch (IllegalStateException e) {
					throw new IllegalStateException("EpubFile is already closed : " + name, e);
				}
			}
		}

		return is;
	}

	public void close() {
		if (src != null) {
			try {
				src.close();
			} catch (IOException e) {
				sLogger.debug("Error occurs while closing source ZipFile : " + name);
			}
		}

		// Cleared even if closing failed, so isAvailable turns false and later reads return null.
		src = null;
	}

}
