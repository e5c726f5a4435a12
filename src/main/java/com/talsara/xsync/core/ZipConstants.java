package com.talsara.xsync.core;

/**
 * Zip record signatures, header sizes and field offsets read by XSyncZipFile.
 */
interface ZipConstants {
	/* local file header */
	int LOCSIG = 0x04034b50;
	/**
	 * The fixed part of the header. The name and extra field follow it, with their lengths at
	 * LOCNAM and LOCEXT.
	 */
	int LOCHDR = 30;
	int LOCHOW = 8;
	int LOCNAM = 26;
	int LOCEXT = 28;

	/* central directory header */
	int CENSIG = 0x02014b50;
	/**
	 * The offsets are bytes from the record signature.
	 */
	int CENHDR = 46;
	int CENHOW = 10;
	int CENTIM = 12;
	int CENCRC = 16;
	int CENSIZ = 20;
	int CENLEN = 24;
	int CENNAM = 28;
	int CENEXT = 30;
	int CENCOM = 32;
	int CENOFF = 42;

	/* end of central directory */
	int ENDSIG = 0x06054b50;
	int ENDHDR = 22;
}
