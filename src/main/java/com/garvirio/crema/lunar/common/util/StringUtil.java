/*
 * Turns a byte count, given as text or as a number, into a megabyte label.
 */
package com.garvirio.crema.lunar.common.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class StringUtil {

	/**
	 * Text that isn't a valid long, including null, is treated as 0 and gives "0 MB".
	 */
	public static String getFileSizeString(String fileSizeString){
		String fileSize = "";
		
		long size = 0;
		try {
			size = Long.parseLong(fileSizeString);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		fileSize = getFileSizeString(size);
		
		return fileSize;
	}
	
	public static String getFileSizeString(long size){
		double byteToMByte = 1024 * 1024;
		// Divides by 1,048,576 and keeps at most two decimals; for example, 1572864 bytes gives
		// "1.5 MB".
		double mSize = size / byteToMByte;
		
		NumberFormat df = new DecimalFormat("#.##");

		String fileSize = df.format(mSize);
		
		return fileSize + " MB";
	}
}
