package com.talsara.xsync.core;

import java.util.Calendar;

/**
 * Zip entry of an XSync package: java.util.zip.ZipEntry plus the offset of its local header,
 * which XSyncZipFile reads from the central directory.
 */
public class ZipEntry extends java.util.zip.ZipEntry {

	/** offset of the local file header in the package */
	int offset = -1;

	public ZipEntry(String name) {
		super(name);
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * Sets the time from an MS-DOS date and time: bits 25-31 year since 1980, 21-24 month,
	 * 16-20 day, 11-15 hour, 5-10 minute, 0-4 seconds / 2.
	 */
	public void setDOSTime(int dostime) {
		Calendar cal = Calendar.getInstance();
		// Clearing removes the current time's fields, milliseconds included, before setting them.
		cal.clear();
		// Calendar months start at 0, and DOS keeps seconds halved, so they are doubled here. The
		// default time zone applies.
		cal.set(((dostime >> 25) & 0x7f) + 1980, ((dostime >> 21) & 0x0f) - 1, (dostime >> 16) & 0x1f,
				(dostime >> 11) & 0x1f, (dostime >> 5) & 0x3f, (dostime & 0x1f) << 1);
		setTime(cal.getTimeInMillis());
	}
}
