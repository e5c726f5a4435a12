package com.quavolio.bdb.cpub.controller;

/**
 * How BDBImageController reads the pages of a DRM book: isDrm tells whether the pages must be
 * decrypted, getFileContent gives a page's decrypted bytes (null when it cannot).
 */
public interface IBDBCPubDrmHelper {
	boolean isDrm();

	byte[] getFileContent(String fn);
}
