/*
 * Contract for a source that opens a URL, whole or as a byte range, then reads the opened bytes.
 */
package udk.android.util.http;

import java.nio.ByteBuffer;

public interface ByteServingProcessor {

	public void close();
	public long open(String url);
	public long open(String url, int offset, int length);
	public int readFromOpened(byte[] buf);
	public int readFromOpened(ByteBuffer buf, int requestBytes);
}
