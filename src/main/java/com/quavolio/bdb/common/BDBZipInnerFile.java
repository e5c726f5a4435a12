/*
 * Plain mutable holder pairing a file number with a file path; it has no behavior of its own.
 */
package com.quavolio.bdb.common;

public class BDBZipInnerFile {
	/**
	 * 파일번호
	 */
	public int idx;
	
	/**
	 * 파일경로
	 */
	public String Path;
}
