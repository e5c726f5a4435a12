/*
 * Builds zip archives from files, directory trees, in-memory byte arrays or ZipEntryContent lists,
 * and extracts archives to a directory, to a list, or into a map of selected names. Writing goes
 * through addFileToZip, which recurses into directories so that each child's entry name is its
 * parent's entry name plus its own. Reading drains each entry into a buffer and checks the byte
 * count against the entry's declared size. Each compress method closes its ZipOutputStream at the
 * end, which writes the archive's closing directory and also closes the stream beneath it.
 */
package dorlato.xutil;

/**
* This class zips and unzips.
*/
public class ZipUtil {
	/**
	 * Entry names use '/' whatever the platform; extraction maps it to File.separatorChar.
	 */
	public static final String ZIP_SEPARATOR = "/";
	public static final char ZIP_SEPARATOR_CHAR = '/';

	// buffer size for reading and writing data. (modify this to fit to your network and machine speed)
	public static int BUFFER_SIZE = 1024;
	/**
	 * Sets the size of the BufferedInputStream wrapped around every read source, while BUFFER_SIZE
	 * sizes the copy arrays and W_BUFFER_SIZE the output buffers. All three are mutable statics
	 * shared by every call.
	 */
	public static int R_BUFFER_SIZE = 1024;
	public static int W_BUFFER_SIZE = 1024;
	
	/**
	 * For a directory, the entry name is prefix plus zipPrefix (or the directory's own name when
	 * zipPrefix is null), with a trailing '/'. For a file, zipPrefix is ignored and the file's own
	 * name is used. Example: directory "logs" holding "a.txt" gives the entries "logs/" and
	 * "logs/a.txt".
	 */
	private static void addFileToZip(java.io.File file, String prefix, String zipPrefix, java.util.zip.ZipOutputStream zipOutputStream) throws java.io.IOException {
		if (file.isDirectory()) {
			zipPrefix = (zipPrefix==null ? file.getName() : zipPrefix);
			zipPrefix = (zipPrefix.endsWith(ZIP_SEPARATOR) ? zipPrefix : zipPrefix+ZIP_SEPARATOR);
		} else {
			zipPrefix = file.getName();
		}
		String zipEntryName = prefix+zipPrefix;

		java.util.zip.ZipEntry zipEntry = new java.util.zip.ZipEntry(zipEntryName);
		zipEntry.setTime(file.lastModified());
		zipOutputStream.putNextEntry(zipEntry);

		if (file.isDirectory()) {
			// if `file` is a directory, archives ALL includes SUB-directories itself
			java.io.File [] files = file.listFiles();
			// Children get this directory's entry name as their prefix and a null zipPrefix, so
			// only the top directory can be given another name.
			for (int i=0; i<files.length; i++) addFileWithPrefixToZip(files[i], zipEntryName, zipOutputStream);
		} else {
			java.io.BufferedInputStream bufferedInputStream = new java.io.BufferedInputStream(new java.io.FileInputStream(file), R_BUFFER_SIZE);
			byte buffer[] = new byte[BUFFER_SIZE];
			long current = 0L;
			// Copies file.length() bytes, measured at each loop test. An early end of stream
			// throws EOFException naming the offset reached.
			while (current < file.length()) {
				int tmp = bufferedInputStream.read(buffer);
				if (tmp < 0) { throw new java.io.EOFException("reach illegal eof : "+file.getName()+" (idx."+current+")"); }
				zipOutputStream.write(buffer, 0, tmp);
				current += tmp;
			}
			bufferedInputStream.close();
		}
	}
	
	private static void addFileWithPrefixToZip(java.io.File file, String prefix, java.util.zip.ZipOutputStream zipOutputStream) throws java.io.IOException {
		addFileToZip(file, prefix, null, zipOutputStream);
	}
	
	private static void addFileToZipRoot(java.io.File file, java.util.zip.ZipOutputStream zipOutputStream) throws java.io.IOException {
		// if `file` is a directory, archives ALL includes SUB-directories itself
		addFileWithPrefixToZip(file, "", zipOutputStream);
	}


	private static void extractZipStream(java.util.zip.ZipInputStream zipInputStream, java.io.File outputDirectory) throws java.io.IOException {
		String basePath = outputDirectory.getCanonicalPath();
		// The appended separator keeps a sibling such as "out2" from passing as inside "out".
		String basePrefix = (basePath.endsWith(java.io.File.separator) ? basePath : basePath + java.io.File.separator);
		while (true) {
			java.util.zip.ZipEntry zipEntry = zipInputStream.getNextEntry();
			if (zipEntry == null) break;
			java.io.File file = new java.io.File(outputDirectory, zipEntry.getName().replace(ZIP_SEPARATOR_CHAR, java.io.File.separatorChar));
			String filePath = file.getCanonicalPath();
			// Canonical paths resolve "..", so an entry like "../x" resolves outside the output
			// directory and aborts extraction with IOException. Entries written before it stay on
			// disk.
			if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix)) {
				throw new java.io.IOException("illegal entry outside of output directory : [ZIP]/"+zipEntry.getName());
			}
			if (zipEntry.isDirectory()) {
				if (!file.exists()) { file.mkdirs(); } continue;
			}
			// Parent directories are created here because an archive need not carry directory
			// entries before their files.
			if (file.getParentFile() != null && !file.getParentFile().exists()) { file.getParentFile().mkdirs(); }
			java.io.BufferedOutputStream bufferedOutputStream = new java.io.BufferedOutputStream(new java.io.FileOutputStream(file));
			byte buffer[] = new byte[BUFFER_SIZE];
			int tmp = 0;long current = 0L;
			while (true) {
				tmp = zipInputStream.read(buffer);
				if (tmp < 0) break;
				bufferedOutputStream.write(buffer, 0, tmp);
				current += tmp;
			}
			// getSize() is -1 when the size is not recorded in the local header, so this check
			// fires only for entries that declare more bytes than were read.
			if (current < zipEntry.getSize()) { throw new java.io.EOFException("reach illegal eof : [ZIP]/"+zipEntry.getName()+" (idx."+current+")"); }
			bufferedOutputStream.flush();
			bufferedOutputStream.close();
		}
	}

	public static void compressFile(java.io.File file, java.io.File zipFile) throws java.io.IOException {
		java.io.FileOutputStream fileOutputStream = new java.io.FileOutputStream(zipFile);
		// The inner call closes the zip stream, which closes this buffered stream and the file
		// stream with it.
		compressFile(file, new java.io.BufferedOutputStream(fileOutputStream, W_BUFFER_SIZE));
		fileOutputStream.flush();
		fileOutputStream.close();
	}

	public static void compressFile(java.io.File file, java.io.OutputStream outputStream) throws java.io.IOException {
		java.util.zip.ZipOutputStream zipOutputStream = new java.util.zip.ZipOutputStream(outputStream);
		addFileToZipRoot(file, zipOutputStream);
		zipOutputStream.flush();
		zipOutputStream.close();
	}
	
	public static void compressFiles(java.io.File [] files, java.io.File zipFile) throws java.io.IOException {
		java.io.FileOutputStream fileOutputStream = new java.io.FileOutputStream(zipFile);
		compressFiles(files, new java.io.BufferedOutputStream(fileOutputStream, W_BUFFER_SIZE));
		fileOutputStream.flush();
		fileOutputStream.close();
	}

	public static void compressFiles(java.io.File [] files, java.io.OutputStream outputStream) throws java.io.IOException {
		java.util.zip.ZipOutputStream zipOutputStream = new java.util.zip.ZipOutputStream(outputStream);
		// Each element becomes a top-level entry. Two elements with the same name make
		// ZipOutputStream throw ZipException for the duplicate entry.
		for (int i=0; i<files.length; i++) addFileToZipRoot(files[i], zipOutputStream);
		zipOutputStream.flush();
		zipOutputStream.close();
	}

	/**
	* @param entries byte [] - byte array to be compressed
	*                null    - no body for this entry will be compressed
	*/
	public static void compressFilesWithEnv(java.util.Map entries, java.io.File directory, String zipDirectoryName, java.io.File zipFile) throws java.io.IOException {
		java.util.zip.ZipOutputStream zipOutputStream = new java.util.zip.ZipOutputStream((java.io.OutputStream)new java.io.BufferedOutputStream(new java.io.FileOutputStream(zipFile), W_BUFFER_SIZE));
		// Map entries are written first, in the map's iteration order, each with an empty body
		// when its value is null. The directory tree follows under zipDirectoryName.
		for (java.util.Iterator it=entries.keySet().iterator(); it.hasNext(); ) {
			String name = (String)it.next();
			byte[] bytes = (byte[])entries.get(name);
			zipOutputStream.putNextEntry(new java.util.zip.ZipEntry(name));
			if (bytes != null) zipOutputStream.write(bytes, 0, bytes.length);
		}
		addFileToZip(directory, "", zipDirectoryName, zipOutputStream);
		zipOutputStream.flush();
		zipOutputStream.close();
	}
	/**
	* like ZipEntry
	*/
	public static class ZipEntryContent {
		public boolean isDirectory = false;
		public String name;
		public byte[] content;
		public ZipEntryContent(String name, boolean isDirectory, byte[] content) {
			this.name = name;
			this.isDirectory = isDirectory;
			this.content = content;
		}
	}
	public static void compressFilesWithList(java.util.List entries, java.io.File zipFile) throws java.io.IOException {
		java.util.zip.ZipOutputStream zipOutputStream = new java.util.zip.ZipOutputStream((java.io.OutputStream)new java.io.BufferedOutputStream(new java.io.FileOutputStream(zipFile), W_BUFFER_SIZE));
		for (java.util.Iterator it=entries.iterator(); it.hasNext(); ) {
			ZipEntryContent zec = (ZipEntryContent)it.next();
			zipOutputStream.putNextEntry(new java.util.zip.ZipEntry(zec.name));
			// A non-directory entry needs non-null content here.
			if (!zec.isDirectory) zipOutputStream.write(zec.content, 0, zec.content.length);
		}
		zipOutputStream.flush();
		zipOutputStream.close();
	}


	public static void decompress(java.io.InputStream inputStream, java.io.File outputDirectory) throws java.io.IOException {
		java.util.zip.ZipInputStream zipInputStream = new java.util.zip.ZipInputStream((java.io.InputStream)new java.io.BufferedInputStream(inputStream, R_BUFFER_SIZE));
		extractZipStream(zipInputStream, outputDirectory);
		zipInputStream.close();
	}

	/**
	 * Keeps every entry's bytes in memory at once, so the whole archive must fit in the heap.
	 */
	public static java.util.List decompressAsList(java.io.InputStream inputStream) throws java.io.IOException {
		java.util.zip.ZipInputStream zipInputStream = new java.util.zip.ZipInputStream((java.io.InputStream)new java.io.BufferedInputStream(inputStream, R_BUFFER_SIZE));
		java.util.List entries = new java.util.ArrayList();
		
		while (true) {
			java.util.zip.ZipEntry zipEntry = zipInputStream.getNextEntry();
			if (zipEntry == null) break;
			java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
			byte buffer[] = new byte[BUFFER_SIZE];
			int tmp = 0;long current = 0L;
			while (true) {
				tmp = zipInputStream.read(buffer);
				if (tmp < 0) break;
				baos.write(buffer, 0, tmp);
				current += tmp;
			}
			if (current < zipEntry.getSize()) { throw new java.io.EOFException("reach illegal eof : [ZIP]/"+zipEntry.getName()+" (idx."+current+")"); }
			baos.flush();
			baos.close();
			
			entries.add(new ZipEntryContent(zipEntry.getName(), zipEntry.isDirectory(), baos.toByteArray()));
		}
		zipInputStream.close();
		return entries;
	}

	public static void decompressFile(java.io.File zipFile, java.io.File outputDirectory) throws java.io.IOException {
		decompress(new java.io.FileInputStream(zipFile), outputDirectory);
	}

	public static java.util.List decompressFileAsList(java.io.File zipFile) throws java.io.IOException {
		return decompressAsList(new java.io.FileInputStream(zipFile));
	}

	public static void decompressFileWithEnv(java.io.File zipFile, java.util.Map needJceFiles) throws java.io.IOException {
		decompressWithEnv(new java.io.FileInputStream(zipFile), needJceFiles);
	}

	/**
	* @param env key   String  - file-name to be extracted
	*            value byte [] - file extracted into this bytes
	*                  null    - file not found
	*/
	public static void decompressWithEnv(java.io.InputStream inputStream, java.util.Map env) throws java.io.IOException {
		
		java.util.zip.ZipInputStream zipInputStream = new java.util.zip.ZipInputStream((java.io.InputStream)new java.io.BufferedInputStream(inputStream, R_BUFFER_SIZE));
		while (true) {
			java.util.zip.ZipEntry zipEntry = zipInputStream.getNextEntry();
			if (zipEntry == null) break;
			// Only names already present as keys are extracted, matched exactly including '/'
			// separators. Keys never found keep their old value, and the map is changed in place.
			if (env.containsKey(zipEntry.getName())) {
				java.io.ByteArrayOutputStream bytesOutputStream = new java.io.ByteArrayOutputStream();
				byte buffer[] = new byte[BUFFER_SIZE];
				int tmp = 0;long current = 0L;
				while (true) {
					tmp = zipInputStream.read(buffer);
					if (tmp < 0) break;
					bytesOutputStream.write(buffer, 0, tmp);
					current += tmp;
				}
				if (current < zipEntry.getSize()) { throw new java.io.EOFException("reach illegal eof : [ZIP]/"+zipEntry.getName()+" (idx."+current+")"); }
				bytesOutputStream.flush();
				bytesOutputStream.close();
				env.put(zipEntry.getName(), bytesOutputStream.toByteArray());
			}
		}
		zipInputStream.close();
	}

	public static void main(String [] args) throws Exception {
		// Archives five sample entries with one-byte bodies, together with the "jutil" directory
		// renamed "jutil_altName" inside the archive, into res.zip in the working directory.
		java.util.Map map = new java.util.HashMap();
		
		map.put("DC/rootca/dcrootca.der", new byte[]{ '1' });
		map.put("DC/mfgca/cablecardca001.der", new byte[]{ '2' });
		map.put("CVC/rootca/cvcrootca.der", new byte[]{ '3' });
		map.put("CVC/cvcca/cvcca.der", new byte[]{ '4' });
		map.put("CVC/appcvcca/appcvcca.der", new byte[]{ '5' });

		compressFilesWithEnv(map, new java.io.File("jutil"), "jutil_altName", new java.io.File("res.zip"));
	}
	
}
