package kr.co.beltevan.lib.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the given stream to its end at once and closes it, then serves the bytes from memory, so
 * readers such as the bitmap decoder see a stream that neither stalls nor skips short.
 */
public class BFFlushedInputStream extends ByteArrayInputStream {

	public BFFlushedInputStream(InputStream in) throws IOException {
		// This takes ownership of in: it is read to the end and closed here, even when reading
		// fails.
		super(readAll(in));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			// read on a non-empty buffer returns at least one byte or -1, so the loop ends only at
			// the end of the stream.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
