/*
 * Reads EPUB packages, either as a zip archive or as an already extracted directory tree, and
 * builds book, resource and navigation metadata from them; it can also extract an archive into a
 * directory. Every metadata path first parses META-INF/container.xml to find the OPF path, then
 * parses that OPF, and may go on to parse a navigation file or a display-option file. All of these
 * parses share one XPPReader, and its handler is replaced right before each parse. The static
 * methods keep no state. An instance holds the DOM of one OPF loaded by readOPFFile, which must
 * succeed before getSpineList or getItemById can find anything. Most failures end in a log line
 * and a null result, while missing input files are reported with IllegalArgumentException.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import kr.co.pelbenex.utils.IN3Log;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class OCFProcessor {

	/**
	 * Log tag passed to every IN3Log call in this class.
	 */
	private static final String TAG = "OCFProcessor";

	/**
	 * Chunk size for the copy loops, and the buffer size given to every BufferedInputStream here.
	 */
	private static final int BUFFER_SIZE = 4096;

	/**
	 * Location of the container document, relative to the zip root or the extracted book
	 * directory; the OPF path is always looked up from it first.
	 */
	private static final String PATH_CONTAINER = "META-INF/container.xml";

	/**
	 * First of three display-option files, tried in the order PATH_DISP_OPT_APPLE,
	 * PATH_DISP_OPT_SAMSUNG, PATH_DISP_OPT_INCUBE; each name is used exactly as written, both as a
	 * zip entry name and as a relative file path.
	 */
	private static final String PATH_DISP_OPT_APPLE = "META-\u00adINF/com.apple.ibooks.display\u00ad\u2010options.xml";

	private static final String PATH_DISP_OPT_SAMSUNG = "META-INF/samsung.opm.property.xml";

	private static final String PATH_DISP_OPT_INCUBE = "META-INF/incube.opm.property.xml";

	/**
	 * URL string passed to the last successful readOPFFile call.
	 */
	private String mOPFFilePath;
	/**
	 * Prefix of mOPFFilePath up to and including its last '/'; getSpineList prepends it to every
	 * manifest href.
	 */
	private String mOPFBasePath;
	/**
	 * Parsed OPF document that the XPath queries run against; it stays null until readOPFFile
	 * parses a file.
	 */
	private Document mDocument;
	
	/**
	 * Extracts every entry of epub into targetDir by streaming it with ZipInputStream, in archive
	 * order. It returns false on the first problem of any kind. An entry that resolves outside
	 * targetDir stops the whole extraction, and so does a directory that can't be created.
	 * Exceptions are caught and logged, including the IllegalArgumentException thrown for a
	 * missing epub or an uncreatable targetDir, so this method never throws them. Files written
	 * before the failure stay on disk.
	 */
	public static boolean decompress2(final File epub, final File targetDir) {
		FileOutputStream output;
		ZipInputStream zis;
		try {
			if (!targetDir.exists()) {
				final boolean checkMakeDir = targetDir.mkdirs();
				if (!checkMakeDir) {
					throw new IllegalArgumentException("Fail to make directory : " + targetDir.getAbsolutePath());
				}
			}

			try {
				final FileInputStream ifin = new FileInputStream(epub);
				zis = new ZipInputStream(ifin);
			} catch (FileNotFoundException ex) {
				throw new IllegalArgumentException("Can't find the given file : " + epub.getAbsolutePath());
			}

			try {
				String entryName = null;
				ZipEntry ze;
				while ((ze = zis.getNextEntry()) != null) {
					boolean checkMakeDir;
					entryName = ze.getName();

					final File file = new File(targetDir, entryName);
					// The path is checked before anything is created, so an entry name such as
					// '../x' never touches the file system outside targetDir.
					if (!isInsideDir(targetDir, file)) {
						IN3Log.e(TAG, "decompress] entry is outside of target directory : " + entryName);
						return false;
					}

					if (ze.isDirectory()) {
						if (!file.exists()) {
							checkMakeDir = file.mkdirs();
							if (!checkMakeDir) {
								IN3Log.e(TAG, "decompress] can't make directories : " + file.getAbsolutePath());
								return false;
							}
						}
						continue;
					}

					// Parent folders are made here because an archive need not list a directory
					// entry before the files inside it.
					if (!file.getParentFile().exists()) {
						checkMakeDir = file.getParentFile().mkdirs();
						if (!checkMakeDir) {
							IN3Log.e(TAG, "decompress] can't make directories : " + file.getParentFile().getAbsolutePath());
							return false;
						}
					}
					final FileOutputStream fout = new FileOutputStream(file);
					output = fout;

					// Each read returns data of the current entry only and -1 at its end, so this
					// loop copies exactly one entry; the finally closes the file even if the copy
					// throws.
					try {
						final byte[] buff = new byte[BUFFER_SIZE];
						int count;
						while ((count = zis.read(buff, 0, BUFFER_SIZE)) != -1) {
							output.write(buff, 0, count);
						}
					} finally {
						output.flush();
						output.close();
					}
				}
			} finally {
				// Runs on every path, including the early returns inside the loop.
				zis.close();
			}
		} catch (Exception ex) {
			IN3Log.e(TAG, "decompress] error occurs : " + epub.getAbsolutePath(), ex);
			return false;
		}
		return true;
	}

	/**
	 * Extracts every entry of epub into targetDir using the commons-compress ZipFile. Unlike
	 * decompress2, it keeps going after a problem. Entries outside targetDir are skipped with a
	 * log line, and an IOException while copying one entry is logged before the next entry starts.
	 * So the method returns true whenever the loop runs to the end. Only an unreadable epub or a
	 * targetDir that can't be created stops it, with IllegalArgumentException.
	 */
	public static boolean decompress(final File epub, final File targetDir) {
		if (!targetDir.exists()) {
			final boolean checkMakeDir = targetDir.mkdirs();
			if (!checkMakeDir) {
				throw new IllegalArgumentException("Fail to make directory : " + targetDir.getAbsolutePath());
			}
		}

		ZipFile zipFile = null;
		try {
			try {
				// Any IOException while opening is reported as 'Can't find', not only a missing
				// file; the finally below still runs, with zipFile null.
				zipFile = new ZipFile(epub);
			} catch (final IOException ex) {
				throw new IllegalArgumentException("Can't find the given file : " + epub.getAbsolutePath());
			}

			final Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();

			while (entries.hasMoreElements()) {
				final ZipArchiveEntry entry = entries.nextElement();
				IN3Log.i(TAG, "decompress: entry: " + entry.getName());
				final File file = new File(targetDir, entry.getName());
				if (!isInsideDir(targetDir, file)) {
					IN3Log.e(TAG, "decompress: entry is outside of target directory : " + entry.getName());
					continue;
				}

				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}

				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}

				BufferedOutputStream output = null;
				BufferedInputStream input = null;

				// Each entry gets its own pair of streams, closed in the finally, so a failed copy
				// does not carry open handles into the next iteration.
				try {
					output = new BufferedOutputStream(new FileOutputStream(file));
					input = new BufferedInputStream(zipFile.getInputStream(entry));

					final byte[] buff = new byte[BUFFER_SIZE];
					int count;
					while ((count = input.read(buff, 0, BUFFER_SIZE)) != -1) {
						output.write(buff, 0, count);
					}
				} catch (final IOException e) {
					IN3Log.e(TAG, "decompress: error occurs while extracting " + file.getAbsolutePath(), e);
				} finally {

					// Output is flushed and closed before input, each in its own try, so a close
					// failure on one stream still lets the other be closed.
					if (output != null) {
						try {
							output.flush();
							output.close();
						} catch (final IOException e) {
							IN3Log.e(TAG, "decompress: fail to close output stream " + file.getAbsolutePath(), e);
						}
					}
					if (input != null) {
						try {
							input.close();
						} catch (final IOException e) {
							IN3Log.e(TAG, "decompress: fail to close intput stream " + file.getAbsolutePath(), e);
						}
					}
				}

			}
		} finally {
			// zipFile is still null if the constructor threw, hence the check.
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (final IOException ioex) {
					IN3Log.e(TAG, "decompress: failt to close ZipFile " + epub.getAbsolutePath());
				}
			}
		}
		return true;
	}

	/**
	 * Decides whether file lies inside dir by comparing canonical paths, which resolve '.', '..'
	 * and symbolic links. A separator is added to the base first, so a sibling whose name only
	 * starts with the same text is rejected: with base '/out', '/out/a.html' passes but
	 * '/outside/a.html' fails. A path equal to the base, as for an entry named '.', counts as
	 * inside. If canonicalisation throws, the file is treated as outside.
	 */
	private static boolean isInsideDir(final File dir, final File file) {
		try {
			final String base = dir.getCanonicalPath();
			final String path = file.getCanonicalPath();
			final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (final IOException e) {
			return false;
		}
	}

	/**
	 * Checks that eBookDir is a directory, then reads the metadata with a fresh XPPReader; the
	 * result is null when container.xml or the OPF can't be parsed.
	 */
	public static BookInfo getBookInfoFromDir(final File eBookDir) {
		if (!eBookDir.isDirectory()) {
			throw new IllegalArgumentException("The file type is not a directory.");
		}

		return OCFProcessor.getBookInfoFromDir(new XPPReader(), eBookDir);
	}

	/**
	 * With a targetDir, the archive is extracted there first and the metadata is read from the
	 * extracted tree, which stays on disk. With a null targetDir, the metadata is read straight
	 * from the zip and nothing is written.
	 */
	public static BookInfo getBookInfoFromEpub(final File epub, final File targetDir) {
		BookInfo bookInfo;
		if (targetDir != null) {
			if (OCFProcessor.decompress(epub, targetDir)) {
				bookInfo = OCFProcessor.getBookInfoFromDir(targetDir);
			} else {
				IN3Log.e(TAG, "getBookInfoFromEpub] fail to decompress : " + epub.getAbsolutePath());
				bookInfo = null;
			}
		} else {
			bookInfo = OCFProcessor.getBookInfoFromEpub(new XPPReader(), epub);
		}

		return bookInfo;
	}

	/**
	 * Runs three parses on one reader: container.xml to get the OPF path, then the OPF through
	 * BookInfoHandler, then a display-option file. A missing container.xml or OPF throws
	 * IllegalArgumentException, and any other parse error gives null. The package path and the OPF
	 * path are filled in here rather than by the handler, and the display option sets the
	 * fixed-layout flag.
	 */
	private static BookInfo getBookInfoFromDir(final XPPReader reader, final File eBookDir) {

		String opfPath = null;
		final File container = new File(eBookDir, PATH_CONTAINER);
		try {
			final InputStream contIn = new BufferedInputStream(new FileInputStream(container), BUFFER_SIZE);
			try {
				opfPath = OCFProcessor.getOpfPath(reader, contIn);
			} finally {
				contIn.close();
			}
		} catch (final FileNotFoundException ex) {
			throw new IllegalArgumentException("Can't find 'META-INF/container.xml' under "
					+ eBookDir.getAbsolutePath() + " directory.");
		} catch (final Exception ex) {
			IN3Log.e(TAG, "getBookInfoFromDir] error occurs : " + container.getAbsolutePath(), ex);
		}

		if (opfPath == null) {
			IN3Log.e(TAG, "getBookInfoFromDir] fail to get the path of OPF file : " + eBookDir.getAbsolutePath());
			return null;
		}

		// The handler must be set before parse, because the reader still holds the
		// ContainerHandler that getOpfPath set.
		final BookInfoHandler handler = new BookInfoHandler(reader);
		reader.setHandler(handler);
		final File opf = new File(eBookDir, opfPath);
		try {
			final InputStream opfIn = new BufferedInputStream(new FileInputStream(opf), BUFFER_SIZE);
			try {
				reader.parse(opfIn);
			} finally {
				opfIn.close();
			}
		} catch (final FileNotFoundException ex) {
			throw new IllegalArgumentException("Can't find '" + opfPath + "'. under " + eBookDir.getAbsolutePath());
		} catch (final Exception ex) {
			IN3Log.e(TAG, "getBookInfoFromDir] fail to retrieve BookInfo : " + eBookDir.getAbsolutePath() + "/" + opfPath, ex);
			return null;
		}

		final BookInfo bookInfo = handler.getBookInfo();
		// The package path is the OPF path up to and including its first '/': 'OEBPS/content.opf'
		// gives 'OEBPS/', and 'content.opf' (indexOf -1) gives ''.
		final int packageIdx = opfPath.indexOf('/');
		bookInfo.setPackagePath(opfPath.substring(0, (packageIdx == -1) ? 0 : packageIdx + 1));
		bookInfo.setOpfPath(opfPath);

		// An option of 1 clears the fixed-layout flag and any other value sets it; 1 is also what
		// the lookup returns when no option file exists.
		final int dispOption = OCFProcessor.getDisplayOptionFromDir(reader, eBookDir);
		bookInfo.setIsFixedLayout(1 != dispOption);
		return bookInfo;
	}

	/**
	 * Reads the same metadata as getBookInfoFromDir straight from the zip, looking entries up by
	 * exact name. Every exception is caught at the outer level and turned into a logged null, so
	 * callers never see one. That includes the IllegalArgumentException thrown for an unreadable
	 * archive or for a missing container.xml or OPF entry. A failed display-option parse also
	 * lands there and discards the whole BookInfo.
	 */
	private static BookInfo getBookInfoFromEpub(final XPPReader reader, final File epub) {
		java.util.zip.ZipFile zipFile;
		try {
			try {
				zipFile = new java.util.zip.ZipFile(epub, java.util.zip.ZipFile.OPEN_READ);
			} catch (final IOException ex) {
				throw new IllegalArgumentException("Can't read EPUB file : " + epub.getAbsolutePath(), ex);
			}

			try {
				// Entry names are matched as stored in the archive, so the path must use '/' and
				// the exact case.
				final ZipEntry contEntry = zipFile.getEntry(OCFProcessor.PATH_CONTAINER);
				if (contEntry == null) {
					throw new IllegalArgumentException("Can't find 'META-INF/container.xml' in "
							+ epub.getAbsolutePath());
				}

				String opfPath = null;
				final InputStream contIn = new BufferedInputStream(zipFile.getInputStream(contEntry), BUFFER_SIZE);
				try {
					opfPath = OCFProcessor.getOpfPath(reader, contIn);
				} finally {
					contIn.close();
				}

				if (opfPath == null) {
					IN3Log.e(TAG, "getBookInfoFromEpub] fail to get the path of OPF file : " + epub.getAbsolutePath());
					return null;
				}

				final ZipEntry opfEntry = zipFile.getEntry(opfPath);
				if (opfEntry == null) {
					throw new IllegalArgumentException("Can't find '" + opfPath + "' in " + epub.getAbsolutePath());
				}

				final BookInfoHandler handler = new BookInfoHandler(reader);
				reader.setHandler(handler);
				final InputStream opfIn = new BufferedInputStream(zipFile.getInputStream(opfEntry), BUFFER_SIZE);
				try {
					reader.parse(opfIn);
				} finally {
					opfIn.close();
				}

				final BookInfo bookInfo = handler.getBookInfo();
				final int packageIdx = opfPath.indexOf('/');
				bookInfo.setPackagePath(opfPath.substring(0, (packageIdx == -1) ? 0 : packageIdx + 1));
				bookInfo.setOpfPath(opfPath);

				final int dispOption = OCFProcessor.getDisplayOptionFromEpub(reader, zipFile);
				bookInfo.setIsFixedLayout(1 != dispOption);

				return bookInfo;
			} finally {
				// Runs after the return value is computed, so bookInfo is complete before the
				// archive closes; an exception from close is also caught below.
				zipFile.close();
			}

		} catch (final Exception ex) {
			IN3Log.e(TAG, "getBookInfoFromEpub] fail to retrieve BookInfo : " + epub.getAbsolutePath(), ex);
			return null;
		}

	}

	/**
	 * Checks that eBookDir is a directory, then reads the resource metadata with a fresh
	 * XPPReader.
	 */
	public static ResourceInfo getResourceInfoFromDir(final File eBookDir) {
		if (!eBookDir.isDirectory()) {
			throw new IllegalArgumentException("That file is not a directory.");
		}
		return OCFProcessor.getResourceInfoFromDir(new XPPReader(), eBookDir);
	}

	/**
	 * Accepts the file only when the text after its last '.' is 'opf' in any case, so
	 * 'content.OPF' passes. A name without a dot is compared whole, so 'content' fails. ebookDir
	 * itself is not checked here.
	 */
	public static ResourceInfo getResourceInfoFromOPF(final File eBookDir, final File opf) {
		final String name = opf.getName();
		final String ext = name.substring(name.lastIndexOf('.') + 1);
		if (!"opf".equalsIgnoreCase(ext)) {
			throw new IllegalArgumentException("That file is not a OPF.");
		}

		return OCFProcessor.getResourceInfoFromOpf(new XPPReader(), eBookDir, opf);
	}

	/**
	 * With a targetDir, the archive is extracted and the tree is read, and getResourceInfoFromDir
	 * throws IllegalArgumentException if targetDir is not a directory. With a null targetDir, the
	 * data is read from the zip.
	 */
	public static ResourceInfo getResourceInfoFromEpub(final File epub, final File targetDir) {
		ResourceInfo resourceInfo;
		if (targetDir != null) {
			OCFProcessor.decompress(epub, targetDir);
			resourceInfo = OCFProcessor.getResourceInfoFromDir(targetDir);
		} else {
			resourceInfo = OCFProcessor.getResourceInfoFromEpub(new XPPReader(), epub);
		}

		return resourceInfo;
	}

	/**
	 * Same two-step parse as getBookInfoFromDir, container.xml and then the OPF, but through
	 * ResourceInfoHandler and without the display-option step. It returns null on a parse failure;
	 * a missing container.xml or OPF throws IllegalArgumentException.
	 */
	private static ResourceInfo getResourceInfoFromDir(final XPPReader reader, final File eBookDir) {

		String opfPath = null;
		ResourceInfo resourceInfo = null;
		final File container = new File(eBookDir, PATH_CONTAINER);
		try {
			final InputStream contIn = new BufferedInputStream(new FileInputStream(container), BUFFER_SIZE);
			try {
				opfPath = OCFProcessor.getOpfPath(reader, contIn);
			} finally {
				contIn.close();
			}
		} catch (final FileNotFoundException ex) {
			throw new IllegalArgumentException("Can't find 'META-INF/container.xml' under "
					+ eBookDir.getAbsolutePath() + " directory.");
		} catch (final Exception ex) {
			IN3Log.e(TAG, "getResourceInfoFromDir] error occurs : " + container.getAbsolutePath(), ex);
		}

		if (opfPath == null) {
			IN3Log.e(TAG, "getResourceInfoFromDir] fail to get the path of OPF file : " + eBookDir.getAbsolutePath());
			return null;
		}

		final ResourceInfoHandler handler = new ResourceInfoHandler(reader);
		reader.setHandler(handler);
		final File opf = new File(eBookDir, opfPath);
		try {
			final InputStream opfIn = new BufferedInputStream(new FileInputStream(opf), BUFFER_SIZE);
			try {
				reader.parse(opfIn);
			} finally {
				opfIn.close();
			}
		} catch (final FileNotFoundException ex) {
			throw new IllegalArgumentException("Can't find '" + opfPath + "'. under " + eBookDir.getAbsolutePath());
		} catch (final Exception ex) {
			IN3Log.e(TAG, "getResourceInfoFromDir] fail to retrieve ResourceInfo : " + eBookDir.getAbsolutePath()
					+ "/" + opfPath, ex);
			// resourceInfo is still null at this point.
			return resourceInfo;
		}

		resourceInfo = handler.getResourceInfo();
		final int packageIdx = opfPath.indexOf('/');
		resourceInfo.setPackagePath(opfPath.substring(0, (packageIdx == -1) ? 0 : packageIdx + 1));
		return resourceInfo;
	}

	/**
	 * Parses a given OPF file directly, without reading container.xml. The package path comes from
	 * where the file sits under ebookDir rather than from an OPF path string.
	 */
	private static ResourceInfo getResourceInfoFromOpf(final XPPReader reader,
			final File ebookDir, final File file) {
		ResourceInfo resourceInfo;
		final ResourceInfoHandler handler = new ResourceInfoHandler(reader);
		reader.setHandler(handler);
		try {
			final InputStream opfIn = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
			try {
				reader.parse(opfIn);
			} finally {
				opfIn.close();
			}
		} catch (final FileNotFoundException ex) {
			throw new IllegalArgumentException("Can't find OPF file : " + file.getAbsolutePath());
		} catch (final Exception ex) {
			IN3Log.e(TAG, "getResourceInfoFromOpf] fail to retrieve ResourceInfo : " + file.getAbsolutePath(), ex);
			return null;
		}

		resourceInfo = handler.getResourceInfo();
		resourceInfo.setPackagePath(OCFProcessor.getPackagePath(ebookDir, file));
		return resourceInfo;
	}

	/**
	 * Opens the archive read-only, hands it to the zip overload and closes it afterwards. Every
	 * exception becomes a logged null, including the IllegalArgumentException for an unreadable
	 * file or a missing entry.
	 */
	private static ResourceInfo getResourceInfoFromEpub(final XPPReader reader, final File epub) {
		java.util.zip.ZipFile zipFile;
		try {
			try {
				zipFile = new java.util.zip.ZipFile(epub, java.util.zip.ZipFile.OPEN_READ);
			} catch (final IOException ex) {
				throw new IllegalArgumentException("Can't read EPUB file : " + epub.getAbsolutePath(), ex);
			}

			try {
				return OCFProcessor.getResourceInfoFromEpub(reader, zipFile);
			} finally {
				zipFile.close();
			}

		} catch (final Exception ex) {
			IN3Log.e(TAG, "getResourceInfoFromEpub] fail to retrieve ResourceInfo : " + epub.getAbsolutePath(), ex);
			return null;
		}
	}

	/**
	 * Zip-based resource lookup, used by getResourceInfoFromEpub and by getNavInfoFromEpub with
	 * its already open archive; it neither opens nor closes zipFile. A missing container.xml or
	 * OPF entry throws IllegalArgumentException and parse errors propagate, so callers must catch
	 * them. A null result means container.xml gave no OPF path.
	 */
	private static ResourceInfo getResourceInfoFromEpub(final XPPReader reader,
			final java.util.zip.ZipFile zipFile) throws IOException,
			XmlPullParserException {
		final ZipEntry contEntry = zipFile.getEntry(OCFProcessor.PATH_CONTAINER);
		if (contEntry == null) {
			throw new IllegalArgumentException("Can't find 'META-INF/container.xml' in " + zipFile.getName());
		}

		String opfPath = null;
		final InputStream contIn = new BufferedInputStream(zipFile.getInputStream(contEntry), BUFFER_SIZE);
		try {
			opfPath = OCFProcessor.getOpfPath(reader, contIn);
		} finally {
			contIn.close();
		}

		if (opfPath == null) {
			IN3Log.e(TAG, "getResourceInfoFromEpub] fail to get the path of OPF file : " + zipFile.getName());
			return null;
		}

		final ZipEntry opfEntry = zipFile.getEntry(opfPath);
		if (opfEntry == null) {
			throw new IllegalArgumentException("Can't find '" + opfPath + "' in " + zipFile.getName());
		}

		final ResourceInfoHandler handler = new ResourceInfoHandler(reader);
		reader.setHandler(handler);
		final InputStream opfIn = new BufferedInputStream(zipFile.getInputStream(opfEntry), BUFFER_SIZE);
		try {
			reader.parse(opfIn);
		} finally {
			opfIn.close();
		}

		final ResourceInfo resourceInfo = handler.getResourceInfo();
		// The package path runs through the OPF path's first '/', so 'OPS/package.opf' gives
		// 'OPS/'.
		final int packageIdx = opfPath.indexOf('/');
		resourceInfo.setPackagePath(opfPath.substring(0, (packageIdx == -1) ? 0 : packageIdx + 1));

		return resourceInfo;
	}

	/**
	 * Replaces the reader's handler with a ContainerHandler, parses container.xml from is, and
	 * returns the OPF path it found, or null. The caller owns and closes is, and must set its own
	 * handler again before reusing the reader.
	 */
	private static String getOpfPath(final XPPReader reader, final InputStream is) throws IOException,
			XmlPullParserException {
		final ContainerHandler contHandler = new ContainerHandler(reader);
		reader.setHandler(contHandler);
		reader.parse(is);
		final OcfContainer container = contHandler.getContainer();
		return container.getOpfPath();
	}

	/**
	 * Returns the directory of opf relative to ebookDir, with a trailing '/', by cutting the
	 * ebookDir path plus one separator off the OPF's parent path. With ebookDir '/books/b1' and
	 * opf '/books/b1/OEBPS/content.opf', the parent '/books/b1/OEBPS' is longer, so the result is
	 * 'OEBPS/'. An OPF directly in ebookDir gives ''. The result only has meaning when opf lies
	 * under ebookDir.
	 */
	private static String getPackagePath(final File ebookDir, final File opf) {
		final String ebookDirPath = ebookDir.getAbsolutePath();
		final String opfDirPath = opf.getParentFile().getAbsolutePath();
		return (ebookDirPath.length() < opfDirPath.length()) ? opfDirPath.substring(ebookDirPath.length() + 1) + "/"
				: "";
	}


	/**
	 * Parses a navigation document from an extracted book. When navPath is null, it is derived
	 * from the OPF and the type argument is ignored: version '2.0' uses the NCX entry and sets
	 * TYPE_NCX, and any other version uses the nav entry and sets TYPE_NAV. When navPath is given,
	 * it is taken relative to ebookDir and type picks the handler, with anything but TYPE_NCX
	 * selecting NavHandler. Every failure returns null.
	 */
	public static NavInfo getNavInfoFromDir(final File ebookDir, String navPath, int type) {
		final XPPReader reader = new XPPReader();

		if (navPath == null) {
			ResourceInfo resourceInfo = null;
			try {
				resourceInfo = OCFProcessor.getResourceInfoFromDir(reader, ebookDir);
			} catch (final Exception ex) {
				IN3Log.e(TAG, "getNavInfoFromDir] error occurs : " + ebookDir.getAbsolutePath(), ex);
			}

			if (resourceInfo == null) {
				IN3Log.e(TAG, "getNavInfoFromDir] fail to retrieve ResourceInfo from : "
						+ ebookDir.getAbsolutePath());
				return null;
			}

			// A null version or a missing nav/NCX entry ends with null, because neither the path
			// nor the handler can be chosen without it.
			final String version = resourceInfo.getVersion();
			if (version == null) {
				IN3Log.e(TAG, "getNavInfoFromEpub] fail to get the version of this EPUB file from "
						+ ebookDir.getAbsolutePath());
				return null;
			}

			final String packagePath = resourceInfo.getPackagePath();
			String relPath = null;
			if (version.equals("2.0")) {
				relPath = resourceInfo.getNcx();
			} else {
				relPath = resourceInfo.getNav();
			}

			if (relPath == null) {
				IN3Log.e(TAG, "getNavInfoFromEpub] fail to get the path of Nav (or NCX) file from "
						+ ebookDir.getAbsolutePath());
				return null;
			}

			navPath = ((packagePath == null) ? "" : packagePath + "/") + relPath;

			if (version.equals("2.0")) {
				type = NavInfo.TYPE_NCX;
			} else {
				type = NavInfo.TYPE_NAV;
			}
		}

		InputStream is = null;
		try {
			try {
				is = new BufferedInputStream(new FileInputStream(new File(ebookDir, navPath)), BUFFER_SIZE);
				// At this point type was either given by the caller or set above from the version.
				NavInfoHandlerIF handler;
				if (type == NavInfo.TYPE_NCX) {
					handler = new NcxHandler(reader);
				} else {
					handler = new NavHandler(reader);
				}
				reader.setHandler(handler);
				reader.parse(is);
				return handler.getNavInfo();
			} finally {
				// is is still null if opening the file threw.
				if (is != null) {
					is.close();
				}
			}

		} catch (final Exception ex) {
			IN3Log.e(TAG, "getNavInfoFromDir] error occurs : " + ebookDir.getAbsolutePath(), ex);
			return null;
		}
	}

	/**
	 * Zip counterpart of getNavInfoFromDir. The archive is opened first, and an unreadable file
	 * throws IllegalArgumentException. A given navPath whose type is neither TYPE_NCX nor TYPE_NAV
	 * also throws IllegalArgumentException. After that, every failure is logged and gives null,
	 * including a missing nav entry, and the inner finally closes the archive on all of those
	 * paths.
	 */
	public static NavInfo getNavInfoFromEpub(final File epub, String navPath, int type) {
		final XPPReader reader = new XPPReader();

		java.util.zip.ZipFile zipFile;
		try {
			zipFile = new java.util.zip.ZipFile(epub);
		} catch (final IOException ex) {
			throw new IllegalArgumentException("Can't read EPUB file : " + epub.getAbsolutePath(), ex);

		}

		if ((navPath != null) && (type != NavInfo.TYPE_NCX) && (type != NavInfo.TYPE_NAV)) {
			throw new IllegalArgumentException(
					"Type value must be NavInfo.TYPE_NCX or NavInfo.TYPE_NAV.");
		}

		try {
			try {
				// The archive stays open across both the resource lookup and the nav parse;
				// getResourceInfoFromEpub receives it and does not close it.
				if (navPath == null) {
					ResourceInfo resourceInfo = null;
					try {
						resourceInfo = OCFProcessor.getResourceInfoFromEpub(reader, zipFile);
					} catch (final Exception ex) {
						IN3Log.e(TAG, "getNavInfoFromEpub] error occurs : " + epub.getAbsolutePath(), ex);
						return null;
					}
					if (resourceInfo == null) {
						IN3Log.e(TAG, "getNavInfoFromEpub] fail to retrieve ResourceInfo from "
								+ epub.getAbsolutePath());
						return null;
					}

					final String version = resourceInfo.getVersion();
					if (version == null) {
						IN3Log.e(TAG, "getNavInfoFromEpub] fail to get the version of this EPUB file from "
								+ epub.getAbsolutePath());
						return null;
					}

					final String packagePath = resourceInfo.getPackagePath();
					String relPath = null;
					if (version.equals("2.0")) {
						relPath = resourceInfo.getNcx();
					} else {
						relPath = resourceInfo.getNav();
					}

					if (relPath == null) {
						IN3Log.e(TAG, "getNavInfoFromEpub] fail to get the path of Nav (or NCX) file from "
								+ epub.getAbsolutePath());
						return null;
					}

					// packagePath already ends in '/' or is empty, so 'OEBPS/' plus 'toc.ncx'
					// gives the entry name 'OEBPS/toc.ncx', which must match a zip entry name
					// exactly.
					navPath = ((packagePath == null) ? "" : packagePath) + relPath;

					if (version.equals("2.0")) {
						type = NavInfo.TYPE_NCX;
					} else {
						type = NavInfo.TYPE_NAV;
					}

				}

				// The handler is chosen before the entry lookup; a missing entry returns null
				// without any parse.
				NavInfoHandlerIF handler;
				if (type == NavInfo.TYPE_NCX) {
					handler = new NcxHandler(reader);
				} else {
					handler = new NavHandler(reader);
				}

				final ZipEntry entry = zipFile.getEntry(navPath);
				if (entry == null) {
					IN3Log.e(TAG, "getNavInfoFromEpub] can't find " + navPath + " in " + epub.getAbsolutePath());
					return null;
				}

				final InputStream is = new BufferedInputStream(zipFile.getInputStream(entry), BUFFER_SIZE);
				try {
					reader.setHandler(handler);
					reader.parse(is);

					return handler.getNavInfo();

				} finally {
					is.close();
				}
			} finally {
				zipFile.close();
			}

		} catch (final Exception ex) {
			IN3Log.e(TAG, "getNavInfoFromEpub] error occurs : " + epub.getAbsolutePath(), ex);
			return null;
		}
	}


	/**
	 * Checks that ebookDir is a directory; the first display-option file found under it then
	 * decides the value, and the result is 1 when none exists.
	 */
	public static int getDisplayOptionFromDir(final File ebookDir) {
		if (!ebookDir.isDirectory()) {
			throw new IllegalArgumentException("That file is not a directory : " + ebookDir.getAbsolutePath());
		}

		return OCFProcessor.getDisplayOptionFromDir(new XPPReader(), ebookDir);
	}

	/**
	 * Returns the option from the archive's first option entry, or 1 when no entry exists or the
	 * lookup throws.
	 */
	public static int getDisplayOptionFromEpub(final File epub) {
		java.util.zip.ZipFile zipFile = null;
		try {
			zipFile = new java.util.zip.ZipFile(epub);
		} catch (final IOException ex) {
			throw new IllegalArgumentException("Can't read EPUB file : " + epub.getAbsolutePath(), ex);
		}

		int dispOption = 1;
		try {
			dispOption = OCFProcessor.getDisplayOptionFromEpub(new XPPReader(), zipFile);
		} catch (final Exception ex) {
			IN3Log.e(TAG, "getDisplayOptionFromEpub] error occurs : " + epub.getAbsolutePath(), ex);
		}

		return dispOption;
	}

	/**
	 * Tries the three option files in a fixed order, and the first one that exists and parses
	 * returns its handler's value. A file that exists but fails to open or parse is logged, and
	 * the next file is tried. The result is 1 when none succeeds. Each parse installs a new
	 * handler on the shared reader.
	 */
	private static int getDisplayOptionFromDir(final XPPReader reader, final File ebookDir) {

		File dispOpt = new File(ebookDir, OCFProcessor.PATH_DISP_OPT_APPLE);

		if (dispOpt.exists()) {
			InputStream dispOptIn;
			try {
				dispOptIn = new BufferedInputStream(new FileInputStream(dispOpt), BUFFER_SIZE);
				try {
					final AppleDisplayOptHandler dispOptHandler = new AppleDisplayOptHandler(reader);
					reader.setHandler(dispOptHandler);
					reader.parse(dispOptIn);
					return dispOptHandler.getDisplayOption();
				} finally {
					dispOptIn.close();
				}
			} catch (final Exception ex) {
				IN3Log.e(TAG, "getBookInfoFromDir] fail to get display option : " + dispOpt.getAbsolutePath(),
						ex);
			}
		}

		dispOpt = new File(ebookDir, OCFProcessor.PATH_DISP_OPT_SAMSUNG);
		if (dispOpt.exists()) {
			InputStream dispOptIn;
			try {
				dispOptIn = new BufferedInputStream(new FileInputStream(dispOpt), BUFFER_SIZE);
				try {
					final SamsungDisplayOptHandler dispOptHandler = new SamsungDisplayOptHandler(reader);
					reader.setHandler(dispOptHandler);
					reader.parse(dispOptIn);
					return dispOptHandler.getDisplayOption();
				} finally {
					dispOptIn.close();
				}
			} catch (final Exception ex) {
				IN3Log.e(TAG, "getBookInfoFromDir] fail to get display option : " + dispOpt.getAbsolutePath(),
						ex);
			}
		}

		dispOpt = new File(ebookDir, OCFProcessor.PATH_DISP_OPT_INCUBE);
		if (dispOpt.exists()) {
			InputStream dispOptIn;
			try {
				dispOptIn = new BufferedInputStream(new FileInputStream(dispOpt), BUFFER_SIZE);
				try {
					final IncubeDisplayOptHandler dispOptHandler = new IncubeDisplayOptHandler(reader);
					reader.setHandler(dispOptHandler);
					reader.parse(dispOptIn);
					return dispOptHandler.getDisplayOption();
				} finally {
					dispOptIn.close();
				}
			} catch (final Exception ex) {
				IN3Log.e(TAG, "getBookInfoFromDir] fail to get display option : " + dispOpt.getAbsolutePath(),
						ex);
			}
		}
		return 1;
	}

	/**
	 * Zip variant of the same ordered lookup, but here the first option entry present decides. If
	 * its parse throws, the exception propagates and later entries are not tried. The result is 1
	 * when none of the three entries exists. The caller owns zipFile.
	 */
	private static int getDisplayOptionFromEpub(final XPPReader reader,
			final java.util.zip.ZipFile zipFile) throws IOException,
			XmlPullParserException {
		final ZipEntry dispOptAppleEntry = zipFile.getEntry(OCFProcessor.PATH_DISP_OPT_APPLE);
		if (dispOptAppleEntry != null) {
			final InputStream is = new BufferedInputStream(zipFile.getInputStream(dispOptAppleEntry), BUFFER_SIZE);
			try {
				final AppleDisplayOptHandler handler = new AppleDisplayOptHandler(reader);
				reader.setHandler(handler);
				reader.parse(is);
				return handler.getDisplayOption();
			} finally {
				is.close();
			}
		}

		final ZipEntry dispOptSamsungEntry = zipFile.getEntry(OCFProcessor.PATH_DISP_OPT_SAMSUNG);
		if (dispOptSamsungEntry != null) {
			final InputStream is = new BufferedInputStream(zipFile.getInputStream(dispOptSamsungEntry), BUFFER_SIZE);
			try {
				final SamsungDisplayOptHandler handler = new SamsungDisplayOptHandler(reader);
				reader.setHandler(handler);
				reader.parse(is);
				return handler.getDisplayOption();
			} finally {
				is.close();
			}
		}

		final ZipEntry dispOptIncubeEntry = zipFile.getEntry(OCFProcessor.PATH_DISP_OPT_INCUBE);
		if (dispOptIncubeEntry != null) {
			final InputStream is = new BufferedInputStream(zipFile.getInputStream(dispOptIncubeEntry), BUFFER_SIZE);
			try {
				final IncubeDisplayOptHandler handler = new IncubeDisplayOptHandler(reader);
				reader.setHandler(handler);
				reader.parse(is);
				return handler.getDisplayOption();
			} finally {
				is.close();
			}
		}

		return 1;
	}
	
	public boolean readOPFFile(String filePath)
	{
		boolean result = false;
		InputSource is = null;
		try {
			final URL url = new URL(filePath);
			is = new InputSource(url.openStream());
		} catch (FileNotFoundException e) {
			IN3Log.e(TAG, "OPF File open error: "+filePath, e);
		} catch (MalformedURLException e) {
			IN3Log.e(TAG, "OPF File open error: "+filePath, e);
		} catch (IOException e) {
			IN3Log.e(TAG, "OPF File open error: "+filePath, e);
		}
		if(is != null) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// These three features turn off loading of external general entities, external
				// parameter entities and external DTDs; a parser that rejects one of them is still
				// used, with its own default for that feature.
				setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
				setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
				setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	            DocumentBuilder db = factory.newDocumentBuilder();
	            Document doc = db.parse(is);
	            if(doc != null) {
	                this.mDocument = doc;
	                this.mOPFFilePath = filePath;
	                // The base is everything up to and including the last '/'; when there is no
	                // '/', lastIndexOf gives -1 and the base is ''.
	                int nIndex = mOPFFilePath.lastIndexOf("/");
	                this.mOPFBasePath = mOPFFilePath.substring(0, nIndex+1);
	            }
	            result = true;
			} catch (ParserConfigurationException e) {
				IN3Log.e(TAG, "OPF File open error: "+filePath, e);
			} catch (SAXException e) {
				IN3Log.e(TAG, "OPF File open error: "+filePath, e);
			} catch (IOException e) {
				IN3Log.e(TAG, "OPF File open error: "+filePath, e);
			}
		}
		return result;
	}

	/**
	 * Sets one parser feature, logging instead of failing when the factory does not support it, so
	 * readOPFFile can go on.
	 */
	private static void setFeatureIfSupported(DocumentBuilderFactory factory, String name, boolean value)
	{
		try {
			factory.setFeature(name, value);
		} catch (ParserConfigurationException e) {
			IN3Log.e(TAG, "parser feature not supported: " + name, e);
		}
	}
	
	public ArrayList<String> getSpineList()
	{
		ArrayList<String> result = new ArrayList<String>();
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		try {
				
			NodeList spine = (NodeList) xpath.evaluate("/package/spine/itemref", this.mDocument, XPathConstants.NODESET);
			if(spine != null)
			{
				for(int i=0; i<spine.getLength(); i++)
				{
					String idref = ((Element) spine.item(i)).getAttribute("idref");
					Element item = getItemById(idref);
					if (item == null) {
						continue;
					}
					result.add(mOPFBasePath+item.getAttribute("href"));
				}
				
			}
		} catch (XPathExpressionException e) {
			IN3Log.e(TAG, "get spine list error: ", e);
		}
		return result;
	}
	
	/**
	 * Finds the manifest item whose id attribute equals id; it returns null when no item matches
	 * or the expression fails, and builds a new XPath on every call.
	 */
	protected Element getItemById(String id)
	{
		Element result = null;
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		String expression = "/package/manifest/item[@id='"+id+"']";
		try {
			Node oResult = (Node)xpath.evaluate(expression, this.mDocument, XPathConstants.NODE);
			if(oResult != null)
			{
				result = (Element)oResult;
			}
		} catch (XPathExpressionException e) {
			IN3Log.e(TAG, "get manifest item by id: "+id, e);
		}
		return result;
	}
}
