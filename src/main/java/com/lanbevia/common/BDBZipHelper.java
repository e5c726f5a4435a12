/*
 * Declares native zip methods implemented in the bdbzip library, which is loaded once when the
 * class is initialised. Java-side fields hold an in-memory file buffer and a list of entry names,
 * set and read through plain accessors.
 */
package com.lanbevia.common;

import android.content.Context;

public class BDBZipHelper {

	private Context mContext;

	private byte[] memFile = null;
	private String[] unzipFileList = null;

	static {
		try {
			System.loadLibrary("bdbzip");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public byte[] getMemFile() {
		return memFile;
	}

	public void setMemFile(byte[] memFile) {
		this.memFile = memFile;
	}

	/**
	 * Only drops the buffer reference; it does not call the native CloseZipFile.
	 */
	public void close() {

		if (memFile != null) {
			memFile = null;
		}
	}

	public String[] getUnzipFileList() {
		return unzipFileList;
	}

	public void setUnzipFileList(String[] unzipFileList) {
		if (this.unzipFileList != null) {
			this.unzipFileList = null;
		}

		if (unzipFileList != null) {
			// Stores a copy, so later changes to the caller's array do not affect this list.
			this.unzipFileList = unzipFileList.clone();
		}
	}


	
	public native long OpenZipFile(String strFileName);
	public native void CloseZipFile( );
	public native int getCountFileInZip( );
	public native int getDataInZip(int idx);
	public native boolean initMem();
	public native boolean uninitMem();
}
