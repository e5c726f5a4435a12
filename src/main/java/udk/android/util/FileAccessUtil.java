package udk.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 바이너리 파일을 액세스하기 위한 Static Helper
 */
public class FileAccessUtil {

	/**
	 * Long file split
	 * 
	 * @param file
	 * @param directory
	 * @param filename
	 * @param limitSize
	 * @throws IOException
	 */
	public static void split(String file, String directory, String filename,
			int limitSize) throws IOException {
		// The RandomAccessFile opened here is handed on and never closed by this method.
		split(new RandomAccessFile(file, "r"), directory, filename, limitSize);
	}

	public static void split(RandomAccessFile raf, String directory,
			String filename, int limitSize) throws IOException {
		File dir = new File(directory);
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
		}

		long rafLength = raf.length();
		long offset = 0;
		int index = 0;
		while (offset < rafLength) {

			// Shrinks limitSize for the final piece; since the loop reuses it, the last piece is
			// the only one that can be shorter, e.g. a 2500-byte file with limit 1000 gives pieces
			// of 1000, 1000 and 500.
			if (limitSize > (rafLength - offset)) {
				limitSize = (int) (rafLength - offset);
			}

			byte[] bytes = FileAccessUtil.readAt(raf, offset, limitSize);
			// Pieces are named filename plus a zero-based index with no padding, so combineSplited
			// can rebuild them by counting from 0.
			IOUtil.writeBytesToFile(dir.getAbsolutePath() + File.separator
					+ filename + index, bytes);
			offset += limitSize;
			index++;
		}
	}

	/**
	 * Long file combine.
	 * 
	 * @param sourceDir
	 * @param filenamePrefix
	 * @param combineFile
	 * @param bufferSize
	 */
	public static void combineSplited(String sourceDir, String filenamePrefix,
			String combineFile, int bufferSize) throws IOException {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(combineFile);
			File sourceDirFile = new File(sourceDir);
			byte[] buffer = new byte[bufferSize];
			// Reads pieces prefix0, prefix1, ... in order and stops at the first missing index, so
			// a gap in the numbering drops every later piece.
			for (int i = 0;; i++) {
				try {
					fis = new FileInputStream(sourceDirFile.getAbsolutePath()
							+ File.separator + filenamePrefix + i);
				} catch (FileNotFoundException e) {
					// A missing piece is the normal end of input, not an error.
					fos.flush();
					break;
				}

				int read;
				while ((read = fis.read(buffer)) >= 0) {
					fos.write(buffer, 0, read);
					fos.flush();
				}
				// Each piece is closed before the next one is opened; the finally block only
				// covers the stream still open when an exception escapes.
				fis.close();
			}
		} finally {
			CloseUtil.close(fis, fos);
		}
	}

	/**
	 * 지정 파일의 맨 앞쪽이 해당 문자열로 시작하는가<br>
	 * skipWhiteSpace 가 true 이면 파일 시작의 공백은 무시
	 * 
	 * @param file
	 * @param with
	 * @param skipWhiteSpace
	 * @return
	 * @throws IOException
	 */
	public static boolean fileStartsWith(File file, byte[] with,
			boolean skipWhiteSpace) throws IOException {
		// Any byte whose signed value is at or below the space byte counts as whitespace, so
		// control characters are skipped too, while bytes of 0x80 and above are negative and also
		// count as whitespace.
		byte space = "\u0020".getBytes()[0];

		RandomAccessFile raf = new RandomAccessFile(file, "r");
		if (skipWhiteSpace) {
			long offset = -1;
			while (true) {
				offset++;
				// readByte throws EOFException if the file holds nothing but whitespace.
				int readByte = raf.readByte();
				if (readByte > space) {
					break;
				}
			}

			// offset counts the whitespace bytes read, so seeking there puts the pointer on the
			// first non-whitespace byte.
			raf.seek(offset);
		}
		return offsetStartWith(raf, with);
	}

	public static boolean fileEndsWith(File file, byte[] with,
			boolean skipWhiteSpace) throws IOException {
		byte space = "\u0020".getBytes()[0];

		RandomAccessFile raf = new RandomAccessFile(file, "r");

		long filePointer = raf.length();
		int skipWhiteSpaces = 0;
		if (skipWhiteSpace) {
			while (true) {
				// Steps backward from the last byte; a file of only whitespace ends with a seek to
				// a negative offset, which throws.
				raf.seek(filePointer - skipWhiteSpaces - 1);
				int readByte = raf.readByte();
				if (readByte > space) {
					break;
				}
				skipWhiteSpaces++;
			}
		}
		// Positions the pointer so the pattern would end just before the trailing whitespace, e.g.
		// length 10, pattern 3, 2 trailing spaces gives offset 5.
		raf.seek(raf.length() - with.length - skipWhiteSpaces);
		return offsetStartWith(raf, with);
	}

	public static boolean fileStartsWith(File file, byte[] with)
			throws IOException {
		return fileStartsWith(file, with, false);
	}

	public static boolean fileEndsWith(File file, byte[] with)
			throws IOException {
		return fileEndsWith(file, with, false);
	}

	/**
	 * 현재 파일 포인터 위치가 해당 바이트열로 시작하는가 판단
	 * 
	 * @param raf
	 * @param what
	 * @return
	 * @throws IOException
	 */
	public static boolean offsetStartWith(RandomAccessFile raf, byte[] what)
			throws IOException {
		boolean exists = false;
		long originalOffset = raf.getFilePointer();
		// Checks the first byte before reading the whole pattern as a cheap early exit; a null or
		// empty pattern always yields false.
		if (what != null && what.length > 0 && raf.readByte() == what[0]) {
			raf.seek(originalOffset);
			byte[] bytes = new byte[what.length];

			int read = raf.read(bytes);
			// A short read near end of file means no match.
			if (read == what.length) {
				exists = true;
				for (int i = 0; i < what.length; i++) {
					if (what[i] != bytes[i]) {
						exists = false;
						break;
					}
				}
			}
		}
		// The file pointer is always restored, so callers can probe without losing their position.
		raf.seek(originalOffset);
		return exists;
	}

	public static long getOffset(RandomAccessFile raf, byte[] what)
			throws IOException {
		return getOffset(raf, what, 0);
	}

	/**
	 * RandomAccessFile 객체 내부 데이터를 순회하며 원하는 byte[]가 위치한 오프셋을 반환
	 * 
	 * @param raf
	 * @param what
	 * @param searchStart
	 * @return
	 * @throws IOException
	 */
	public static long getOffset(RandomAccessFile raf, byte[] what,
			long searchStart) throws IOException {
		long offset = -1;
		long originalOffset = raf.getFilePointer();
		long currentOffset = searchStart;
		long rafLength = raf.length();
		// Tries every offset one byte at a time, so the cost is about file length times pattern
		// length.
		while (currentOffset < rafLength) {
			raf.seek(currentOffset);
			if (offsetStartWith(raf, what)) {
				// offsetStartWith restores the pointer, so this equals currentOffset, the start of
				// the match, not its end.
				offset = raf.getFilePointer();
				break;
			}
			currentOffset++;
		}
		// Returns -1 when nothing is found; the caller's pointer is restored either way.
		raf.seek(originalOffset);
		return offset;
	}

	public static long getOffsetReverse(RandomAccessFile raf, byte[] what)
			throws IOException {
		return getOffsetReverse(raf, what, raf.length() - 1);
	}

	/**
	 * RandomAccessFile 객체 내부 데이터를 역순으로 순회하며 원하는 byte[]가 위치한 오프셋을 반환
	 * 
	 * @param raf
	 * @param what
	 * @param searchStart
	 * @return
	 * @throws IOException
	 */
	public static long getOffsetReverse(RandomAccessFile raf, byte[] what,
			long searchStart) throws IOException {
		long offset = -1;
		long originalOffset = raf.getFilePointer();
		long currentOffset = searchStart;
		// Scans from searchStart down to offset 0 and returns the start of the last match at or
		// before searchStart.
		while (currentOffset > -1) {
			raf.seek(currentOffset);
			if (offsetStartWith(raf, what)) {
				offset = raf.getFilePointer();
				break;
			}
			currentOffset--;
		}
		raf.seek(originalOffset);
		return offset;
	}

	/**
	 * 주어진 startOffset 부터 length 만큼 메모리에 읽어와서 반환
	 * 
	 * @param raf
	 * @param startOffset
	 * @param length
	 * @return
	 * @throws IOException
	 */
	public static byte[] readAt(RandomAccessFile raf, long startOffset,
			int length) throws IOException {
		byte[] read = null;
		// A negative offset or non-positive length returns null instead of an empty array;
		// readFully throws EOFException if the range runs past the end.
		if (startOffset >= 0 && length > 0) {
			read = new byte[length];
			raf.seek(startOffset);
			raf.readFully(read);
		}
		return read;
	}

	/**
	 * 주어진 startOffset부터 endWith 가 있는 위치까지 읽어들임
	 * 
	 * @param raf
	 * @param startOffset
	 * @param endWith
	 * @return
	 * @throws IOException
	 */
	public static byte[] readAt(RandomAccessFile raf, long startOffset,
			byte[] endWith) throws IOException {
		long endOffset = getOffset(raf, endWith, startOffset);
		byte[] read = null;
		if (startOffset >= 0 && endOffset >= 0) {
			// Excludes the terminator, e.g. start 10 with endWith found at 25 reads 15 bytes.
			read = readAt(raf, startOffset, (int) (endOffset - startOffset));
		}
		return read;
	}

	/**
	 * startOffset 이후에서 startWith 와 endWith 가 발견된 위치 사이의 byte[]를 반환
	 * 
	 * @param raf
	 * @param startOffset
	 * @param startWith
	 * @param endWith
	 * @return
	 * @throws IOException
	 */
	public static byte[] readAt(RandomAccessFile raf, long startOffset,
			byte[] startWith, byte[] endWith) throws IOException {
		long startWithOffset = getOffset(raf, startWith, startOffset);
		// The endWith search begins right after startWith, so an endWith that occurs only before
		// startWith is not found and yields null.
		long endWithOffset = getOffset(raf, endWith, startWithOffset + startWith.length);
		byte[] read = null;
		if (startWithOffset >= 0 && endWithOffset >= 0
				&& endWithOffset >= startWithOffset) {
			// Content begins right after startWith; if endWith follows it directly the length is
			// zero and readAt returns null.
			read = readAt(raf, startWithOffset + startWith.length,
					(int) (endWithOffset - (startWithOffset + startWith.length)));
		}
		return read;
	}

	/**
	 * startWith 와 endWith 가 발견된 위치 사이의 byte[]를 반환
	 * 
	 * @param raf
	 * @param startWith
	 * @param endWith
	 * @return
	 * @throws IOException
	 */
	public static byte[] readAt(RandomAccessFile raf, byte[] startWith,
			byte[] endWith) throws IOException {
		return readAt(raf, 0, startWith, endWith);
	}

	/**
	 * startWith 와 endWith 가 발견된 위치 사이의 byte[]를 반환
	 * 
	 * @param raf
	 * @param startWith
	 * @param endWith
	 * @return
	 * @throws IOException
	 */
	public static byte[] readAtReverse(RandomAccessFile raf, byte[] startWith,
			byte[] endWith) throws IOException {
		long startWithOffset = getOffsetReverse(raf, startWith);
		long endWithOffset = getOffsetReverse(raf, endWith);
		byte[] read = null;
		// There is no ordering check here, so an endWith found before startWith gives a negative
		// length and null.
		if (startWithOffset >= 0 && endWithOffset >= 0) {
			read = readAt(raf, startWithOffset + startWith.length,
					(int) (endWithOffset - (startWithOffset + startWith.length)));
		}
		return read;
	}

	/**
	 * 동일 길이의 문자열로 치환
	 * 
	 * @param reader
	 * @param find
	 * @param replacement
	 * @throws IOException
	 */
	public static void replaceFirst(RandomAccessFile reader, byte[] find,
			byte[] replacement) throws IOException {
		// Equal lengths are required because the bytes are overwritten in place and nothing after
		// them moves.
		if (find.length != replacement.length) {
			throw new IOException("find and replace bytes length is not equal");
		}
		long offset = getOffset(reader, find);
		reader.seek(offset);
		reader.write(replacement);
	}

	/**
	 * 동일 길이의 문자열로 치환
	 * 
	 * @param filename
	 * @param find
	 * @param replacement
	 * @throws IOException
	 */
	public static void replaceFirst(String filename, byte[] find,
			byte[] replacement) throws IOException {
		FileAccessUtil.replaceFirst(new RandomAccessFile(filename, "rw"), find,
				replacement);
	}

	public static void replaceLast(RandomAccessFile reader, byte[] find,
			byte[] replacement) throws IOException {
		if (find.length != replacement.length) {
			throw new IOException("find and replace bytes length is not equal");
		}
		long offset = getOffsetReverse(reader, find);
		reader.seek(offset);
		reader.write(replacement);
	}

	public static void replaceLast(String filename, byte[] find,
			byte[] replacement) throws IOException {
		FileAccessUtil.replaceLast(new RandomAccessFile(filename, "rw"), find,
				replacement);
	}

	public static void replaceFirst(File in, File out, byte[] find,
			byte[] replaced) throws IOException {
		RandomAccessFile inReader = new RandomAccessFile(in, "r");
		long offset = getOffset(inReader, find);
		inReader.close();
		if (offset < 0) {
			throw new IOException("find bytes not found");
		}

		FileInputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(in);
			os = new FileOutputStream(out, false);
			int limitSize = 1024 * 1024;
			byte[] buffer = new byte[limitSize];

			int read;
			long p = 0;
			while (true) {
				// Reads no more than the bytes left before the match, so the first loop copies
				// exactly the bytes preceding it.
				read = buffer.length;
				if (p + read > offset) {
					read = (int) (offset - p);
				}

				read = is.read(buffer, 0, read);
				p += read;
				os.write(buffer, 0, read);
				os.flush();
				if (p >= offset) {
					break;
				}
			}

			// The replacement is written in place of find, and offset now marks the end of the
			// skipped match.
			os.write(replaced);
			offset += find.length;

			// Reads and discards the matched bytes without writing them.
			while (true) {
				read = buffer.length;
				if (p + read > offset) {
					read = (int) (offset - p);
				}

				read = is.read(buffer, 0, read);
				p += read;
				if (p >= offset) {
					break;
				}
			}

			// Copies the rest of the input unchanged.
			while (true) {
				read = is.read(buffer);
				if (read < 0) {
					break;
				}
				os.write(buffer, 0, read);
				os.flush();
			}
		} finally {
			CloseUtil.close(is, os);
		}
	}

	public static void main(String[] args) throws Exception {
		FileAccessUtil.replaceFirst(new File("d:/abc.txt"), new File(
				"d:/abc.out.txt"), "45".getBytes(), "xz".getBytes());
	}
}
