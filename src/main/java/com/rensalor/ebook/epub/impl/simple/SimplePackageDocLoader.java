/*
 * Turns an EPUB on disk, either a packed .epub archive or an unpacked directory, into a parsed
 * PackageDocument. Both paths first read META-INF/container.xml and pick the first rootfile with
 * the OPF package media type. They then parse that entry with the shared SimpleXmlSerializer into
 * a SimplePackageDocument that records the source path and OPF name. Failures along the way are
 * logged and end in a null result; only a null argument to load throws.
 */
package com.rensalor.ebook.epub.impl.simple;

import com.rensalor.ebook.epub.EpubFile;
import com.rensalor.ebook.epub.PackageDocumentLoader;
import com.rensalor.ebook.epub.spec.Container;
import com.rensalor.ebook.epub.spec.PackageDocument;
import com.rensalor.ebook.epub.spec.Rootfile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SimplePackageDocLoader implements PackageDocumentLoader {

	private static final Logger sLogger = LoggerFactory
			.getLogger(SimplePackageDocLoader.class.getSimpleName());
	/**
	 * 8192-byte buffer for the streams read out of the archive.
	 */
	private static final int BUFFER_SIZE = 0x2000;

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed object
	 * to other threads.
	 */
	private static volatile SimplePackageDocLoader mInstance;

	private SimplePackageDocLoader() {
		// do nothing
	}

	/**
	 * The outer check skips locking once the instance exists. The inner check stops two threads
	 * that both saw null from each creating one.
	 */
	public static SimplePackageDocLoader getInstance() {
		if (mInstance == null) {
			synchronized (SimplePackageDocLoader.class) {
				if (mInstance == null) {
					mInstance = new SimplePackageDocLoader();
				}
			}
		}
		return mInstance;
	}

	/**
	 * The archive check runs before the directory check. A path that is neither, such as a missing
	 * path, a file without the .epub suffix or a directory without container.xml, returns null.
	 */
	@Override
	public PackageDocument load(File file) {
		if (file == null) {
			throw new IllegalArgumentException("File must not be null.");
		}
		PackageDocument packageDocument = null;
		if (isEpubFile(file)) {
			packageDocument = loadFromFile(file);
		} else if (isEpubDir(file)) {
			packageDocument = loadFromDir(file);
		}
		return packageDocument;
	}

	/**
	 * Only the existing-file check and the case-sensitive .epub suffix affect the result; for
	 * example book.epub passes while BOOK.EPUB returns false.
	 */
	public static boolean isEpubFile(File file) {
		if (file == null || !file.isFile()) {
			return false;
		}
		String filename = file.getName();
		boolean isValidFileName = (filename != null && filename
				.endsWith(".epub"));
		boolean isValidMimetype = true;
		boolean isValidStructure = true;
		return (isValidFileName && isValidMimetype && isValidStructure);
	}

	/**
	 * A directory counts only when it holds META-INF/container.xml; no other entry is checked.
	 */
	public static boolean isEpubDir(File file) {
		boolean isDir = false;
		if (file != null && file.isDirectory()) {
			File container = new File(file, "META-INF/container.xml");
			isDir = container.exists();
		}
		return isDir;
	}

	/**
	 * Returns null when the archive can't be opened, has no usable container or rootfile, lacks
	 * the OPF entry, or fails to parse. The outer finally closes the EpubFile on every one of
	 * these exits, including the early returns.
	 */
	private static SimplePackageDocument loadFromFile(File file) {
		EpubFile epubFile = null;
		SimplePackageDocument packageDocument = null;

		try {
			epubFile = new EpubFile(file.getAbsolutePath());
			if (!epubFile.isAvailable()) {
				sLogger.info("Fail to create EpubFile from "
						+ file.getAbsolutePath());
				return null;
			}

			String opfName = getOpfName(epubFile);
			if (opfName == null) {
				sLogger.info("Fail to get Publication document name from "
						+ file.getAbsolutePath());
				return null;
			}

			InputStream is = epubFile.getInputStream(opfName);
			if (is == null) {
				sLogger.info("Fail to get InputStream from Publication "
						+ "document " + opfName + " in "
						+ file.getAbsolutePath());
				return null;
			}
			BufferedInputStream bis = null;
			try {
				bis = new BufferedInputStream(is, BUFFER_SIZE);
				// The serializer fills this pre-built instance instead of creating one, so the
				// source path and OPF name set by the constructor survive the read.
				packageDocument = SimpleXmlSerializer.getInstance().read(
						new SimplePackageDocument(file.getAbsolutePath(),
								opfName), bis);
			} catch (Exception e) {
				sLogger.info("Fail to load PackageDocument from "
						+ file.getAbsolutePath());
				sLogger.debug("buildFromEpubFile] " + e);
			} finally {
				// Closing the buffered stream also closes the entry stream it wraps.
				if (bis != null) {
					try {
						bis.close();
					} catch (Exception e) {
						sLogger.debug("Error occurs while closing InputStream "
								+ opfName, e);
					}
				}
			}
		} finally {
			if (epubFile != null) {
				epubFile.close();
			}
		}
		return packageDocument;
	}

	/**
	 * The OPF name from container.xml is resolved against the directory. For example, a directory
	 * /books/x with rootfile OEBPS/content.opf reads /books/x/OEBPS/content.opf, and the
	 * serializer opens that file itself.
	 */
	private static SimplePackageDocument loadFromDir(File file) {
		SimplePackageDocument packageDocument = null;

		String opfName = getOpfName(file.getAbsolutePath());
		if (opfName == null) {
			sLogger.info("Fail to get Publication document name from "
					+ file.getAbsolutePath());
			return null;
		}

		File pubFile = new File(file, opfName);
		try {
			packageDocument = SimpleXmlSerializer.getInstance().read(
					new SimplePackageDocument(file.getAbsolutePath(), opfName),
					pubFile);
		} catch (Exception e) {
			sLogger.info("Fail to load PackageDocument from "
					+ file.getAbsolutePath());
			sLogger.debug("buildFromDir] " + e);
		}

		return packageDocument;
	}

	/**
	 * Both overloads share getFullpath, so archives and directories pick the rootfile by the same
	 * rule.
	 */
	private static String getOpfName(EpubFile epubFile) {
		String opfName = null;
		Container container = loadContainer(epubFile);
		if (container == null) {
			sLogger.info("Fail to load Container : " + epubFile.getName());
		} else {
			opfName = getFullpath(container);
		}
		return opfName;
	}

	private static String getOpfName(String directory) {
		String opfName = null;
		Container container = loadContainer(directory);
		if (container == null) {
			sLogger.info("Fail to load Container : " + directory);
		} else {
			opfName = getFullpath(container);
		}
		return opfName;
	}

	/**
	 * Returns null when the EpubFile is null, the container entry is missing or it fails to parse.
	 * The XML is always parsed as SimpleContainer.
	 */
	private static Container loadContainer(EpubFile epubFile) {
		Container container = null;
		if (epubFile == null) {
			return container;
		}

		InputStream is = epubFile
				.getInputStream("META-INF/container.xml");
		if (is == null) {
			sLogger.info("Can't find META-INF/container.xml"
					+ " in " + epubFile.getName());
		} else {
			BufferedInputStream bis = null;
			try {
				bis = new BufferedInputStream(is, BUFFER_SIZE);
				container = SimpleXmlSerializer.getInstance().read(
						SimpleContainer.class, bis);
			} catch (Exception e) {
				sLogger.info("Fail to parse container file : "
						+ epubFile.getName());
				sLogger.debug("loadContainer] " + e);
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						sLogger.error("Error occurs while closing stream : "
								+ epubFile.getName(), e);
					}
				}
			}
		}
		return container;
	}

	private static Container loadContainer(String directory) {
		Container container = null;
		File file = new File(directory,
				"META-INF/container.xml");
		if (file.exists()) {
			try {
				container = SimpleXmlSerializer.getInstance().read(
						SimpleContainer.class, file);
			} catch (Exception e) {
				sLogger.info("Fail to parse container file : "
						+ directory);
				sLogger.debug("loadContainer] " + e);
			}
		} else {
			sLogger.info("Can't find "
					+ "META-INF/container.xml" + " in "
					+ directory);
		}
		return container;
	}

	/**
	 * Takes the first rootfile whose media type equals application/oebps-package+xml exactly. For
	 * example, rootfiles [PDF, OPF A, OPF B] yield OPF A's full path. An empty list or one with no
	 * match gives null.
	 */
	private static String getFullpath(Container container) {
		String fullpath = null;
		if (container == null) {
			return fullpath;
		}

		List<Rootfile> rootfiles = container.getRootfiles();
		for (Rootfile rootfile : rootfiles) {
			if ("application/oebps-package+xml"
					.equals(rootfile.getMediaType())) {
				return rootfile.getFullPath();
			}
		}
		sLogger.info("No proper rootfile element.");

		return fullpath;
	}
}
