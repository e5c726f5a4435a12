/*
 * Limits reads from a wrapped stream to a byte range, skipping up to the range start lazily on the
 * first read, skip or available call. pos counts bytes handed out inside the range, and each read
 * caps its request at length - pos, so reads return -1 once length bytes were given. close closes
 * the wrapped stream as well.
 */
package com.talsara.xsync;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * <pre>
 * window of length bytes starting at start of the underlying stream.
 * </pre>
 */
public class PartialInputStream extends InputStream {

	private final InputStream in;
	private final long start;
	private final long length;

	private long pos = 0;
	private boolean positioned = false;

	public PartialInputStream(InputStream in, long start, long length) {
		this.in = in;
		this.start = start;
		this.length = length;
	}

	/**
	 * <pre>
	 * skip to start on first use.
	 * </pre>
	 */
	private void position() throws IOException {
		if (positioned) {
			return;
		}
		long remain = start;
		while (remain > 0) {
			long skipped = in.skip(remain);
			// skip may return 0 before the end, so one byte is read instead; -1 there means the
			// stream is shorter than start.
			if (skipped <= 0) {
				if (in.read() == -1) {
					throw new IOException("stream ends before entry data.");
				}
				skipped = 1;
			}
			remain -= skipped;
		}
		positioned = true;
	}

	@Override
	public int read() throws IOException {
		position();
		if (pos >= length) {
			return -1;
		}
		int b = in.read();
		if (b != -1) {
			pos++;
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		position();
		if (len == 0) {
			return 0;
		}
		if (pos >= length) {
			return -1;
		}
		int n = in.read(b, off, (int) Math.min(len, length - pos));
		if (n > 0) {
			pos += n;
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		position();
		// A negative n skips nothing.
		long skipped = in.skip(Math.min(Math.max(n, 0), length - pos));
		pos += skipped;
		return skipped;
	}

	@Override
	public int available() throws IOException {
		position();
		return (int) Math.min(in.available(), length - pos);
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
