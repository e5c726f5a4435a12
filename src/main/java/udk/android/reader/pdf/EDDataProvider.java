package udk.android.reader.pdf;

/**
 * Gives the engine the bytes of a document that is not in a local file (read on demand).
 */
public interface EDDataProvider {

	/** The whole length of the document in bytes. */
	long getLength();

	/** Reads up to length bytes at offset into buffer; the count read, or -1 at the end. */
	int read(long offset, byte[] buffer, int length);
}
