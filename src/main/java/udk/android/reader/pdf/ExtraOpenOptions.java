package udk.android.reader.pdf;

/**
 * Options of one open: the document is opened read-only; the path its DRM-encrypted file is
 * kept at (it also names the document).
 */
public class ExtraOpenOptions {

	/**
	 * When not set, readOnly is false and the save path is null.
	 */
	public boolean documentReadOnly;
	public String encryptedDrmFileSavePath;
}
