package udk.android.reader.pdf;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import udk.android.util.Range;

/**
 * Reads the bytes of a locked document stream that fall within the given ranges, in order (the
 * parts of a signed document a signature covers). With a total length nothing past it is read.
 * The stream handle stays the caller's: unlockDocStream releases it.
 */
public class PDFDataInputStream extends InputStream {

	/**
	 * Bytes asked of the engine per fill; the direct buffer and the byte array are both this size.
	 */
	private static final int CHUNK = 10240;

	private PDF pdf;
	private int streamHandle;
	private boolean closed;
	private List<Range> ranges;
	private Long totalLength;

	private ByteBuffer buffer = ByteBuffer.allocateDirect(CHUNK);
	private byte[] chunk = new byte[CHUNK];
	private int chunkSize;
	private int chunkPos;
	private long offset;
	private boolean ended;

	public PDFDataInputStream(PDF pdf, int streamHandle, boolean closed, List<Range> ranges) {
		this(pdf, streamHandle, closed, ranges, null);
	}

	public PDFDataInputStream(PDF pdf, int streamHandle, boolean closed, List<Range> ranges, Long totalLength) {
		this.pdf = pdf;
		this.streamHandle = streamHandle;
		this.closed = closed;
		this.ranges = ranges;
		this.totalLength = totalLength;
	}

	public int getStreamHandle() {
		return streamHandle;
	}

	/**
	 * With no ranges every byte counts. A range covers offset up to but not including offset +
	 * length: offset 100, length 50 covers 100 to 149.
	 */
	private boolean inRanges(long at) {
		if (ranges == null) {
			return true;
		}
		for (Range r : ranges) {
			if (at >= r.offset && at < r.offset + r.length) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Once the engine gives 0 or less, ended stays set and the engine is not asked again.
	 */
	private boolean fill() {
		if (ended) {
			return false;
		}
		buffer.clear();
		chunkSize = pdf.streamGetData(streamHandle, buffer, CHUNK);
		if (chunkSize <= 0) {
			ended = true;
			return false;
		}
		// Back to position 0, so the copy below starts at the first byte the engine wrote.
		buffer.clear();
		buffer.get(chunk, 0, chunkSize);
		chunkPos = 0;
		return true;
	}

	@Override
	public int read() throws IOException {
		if (closed) {
			throw new IOException("closed");
		}
		while (true) {
			// The total length caps the document offset, not the number of bytes returned.
			if (totalLength != null && offset >= totalLength) {
				return -1;
			}
			if (chunkPos >= chunkSize && !fill()) {
				return -1;
			}
			// offset counts every byte taken from the stream, skipped ones too, so it stays the
			// position in the document.
			long at = offset++;
			int b = chunk[chunkPos++] & 0xFF;
			if (inRanges(at)) {
				return b;
			}
		}
	}

	@Override
	public void close() {
		closed = true;
	}
}
