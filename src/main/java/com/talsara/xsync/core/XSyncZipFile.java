/*
 * Reads the zip structure of a protected content file through the random-access reader that
 * XSyncContent supplies. The central directory is loaded lazily by getEntries, which every entry
 * lookup goes through. It is cached in a name-keyed map plus a list that keeps directory order.
 * getInputStream checks an entry's local header to find where its data begins, then opens a fresh
 * content stream over those bytes, inflating them when deflated. Reads of raf happen while
 * synchronized on raf, and close() makes later lookups fail.
 */
package com.talsara.xsync.core;

import android.content.Context;

import com.talsara.xsync.PartialInputStream;
import com.talsara.xsync.XSyncException;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.zip.Inflater;

/**
 * 암호화된 zip 파일을 읽기 위한 API
 */

public class XSyncZipFile implements ZipConstants 
{
	public static final int 			OPEN_READ = 1;
	public static final int 			OPEN_DELETE =  4;

	/**
	 * Null until the central directory is read, and again after close; a repeated entry name keeps
	 * only the later entry here while entriesName lists it twice.
	 */
	private HashMap<String, ZipEntry> 	entries;
	private final String 				name;
	private final XSyncRandomAccess 	raf;

	private ArrayList<String>			entriesName				= null;

	private boolean						closed					= false;
	private XSyncContent 				xSyncContent 			= null;
	private String 						encoding				= "euc-kr";
	/**
	 * Shared buffer for local headers, used only inside checkLocalHeader's lock on raf.
	 */
	private byte[] 						locBuf 					= new byte[LOCHDR];

	
	/**
	 * Opens the random-access reader immediately, so a failure there surfaces from the
	 * constructor; name is the content file's name and appears in error messages.
	 */
	public XSyncZipFile(XSyncContent xSyncContent , Context context) throws XSyncException
	{
		if(xSyncContent == null)
			throw new NullPointerException("xsync content is null");
		
		
		this.xSyncContent = xSyncContent;
		raf = xSyncContent.getRandomAccessFile(context);
		name = xSyncContent.getDrmFile().getName();
		
	}
	
	
	
	/**
	 * Same as the other constructor, but passes nowDate to the content when opening the reader.
	 */
	public XSyncZipFile(XSyncContent xSyncContent , Date 				nowDate , Context context) throws XSyncException
	{
		if(xSyncContent == null)
			throw new NullPointerException("xsync content is null");
		
		
		this.xSyncContent = xSyncContent;
		raf = xSyncContent.getRandomAccessFile(nowDate,context);
		name = xSyncContent.getDrmFile().getName();
		
	}
	

	/**
	 * Zip integers are little-endian: bytes 0x34, 0x12 give 0x1234. These overloads read from raf
	 * into buf; the later two decode from a buffer at an offset.
	 */
	private final int readLeShort(XSyncRandomAccess raf , byte[] buf) throws XSyncException
	{
		raf.read(buf, 0, 2);
		
		return (buf[0] & 255) | (buf[1] & 255) << 8;
	}

	private final int readLeInt(XSyncRandomAccess raf , byte[] buf) throws XSyncException
	{
		raf.read(buf, 0, 4);

		int short1 = (buf[0] & 255) | (buf[1] & 255) << 8;
		int short2 = (buf[2] & 255) | (buf[3] & 255) << 8;

		// Shifting the high half by 16 can set the sign bit, so values of 2^31 or more come back
		// negative; readEntries masks the sizes and CRC for that reason.
		return short1 | short2 << 16;
	}

	private final int readLeShort(byte[] buf , int startPos)
	{
		return (buf[startPos] & 255) | (buf[startPos + 1] & 255) << 8;
	}

	private final int readLeInt(byte[] buf , int startPos)
	{
		int short1 = (buf[startPos] & 255) | (buf[startPos + 1] & 255) << 8;
		
		int short2 = (buf[startPos + 2] & 255) | (buf[startPos + 3] & 255) << 8;

		return short1 | short2 << 16;
	}


	private void readEntries() throws ZipException, IOException, XSyncException 
	{

		long centralDirOffset = -1L;
		
		// The search starts ENDHDR bytes before the end and steps back one byte per try until a
		// 4-byte read matches ENDSIG; going below offset 0 without a match throws ZipException.
		long start = raf.length() - ENDHDR;
		byte[] ebs = new byte[CENHDR];
		long pos = start;
		
		// 파일 끝에서부터 역방향으로 end of central directory 시그니처를 찾는다
		do {
			if (pos < 0L) {
				
				throw (new ZipException("central directory not found, probably not a zip file: " + name));
			}
			
			raf.seek(pos--);
			
		} while (readLeInt(raf, ebs) != ENDSIG);

		
		// Per the zip end-record layout, the 6 skipped bytes are the two disk numbers and this
		// disk's entry count, so the next short is the total count; the 4 skipped after it are the
		// directory size.
		if (raf.skipBytes(6) != 6) { }
		
		int 	thisEntryCnt = readLeShort(raf, ebs);
		
		if (raf.skipBytes(4) != 4) { }
		
		centralDirOffset = readLeInt(raf, ebs);
		
		// A capacity of 1.5 times the count keeps the map below the default 0.75 load factor, so
		// 10 entries fit without a resize.
		entries = new HashMap<String, ZipEntry>(thisEntryCnt / 2 + thisEntryCnt);
		entriesName = new ArrayList<String>();
		

		raf.seek(centralDirOffset);

		int 	nameLen;
		int 	extraLen;
		int 	commentLen;
		byte[] 	buffer = new byte[16];

		for (int i = 0; i < thisEntryCnt; i++) 
		{
			// Each central record is a fixed CENHDR block followed by name, extra field and
			// comment, read in that order so raf ends at the next record.
			raf.read(ebs);

			if (readLeInt(ebs, 0) != CENSIG) {
				throw (new ZipException("Wrong Central Directory signature: " + name));
			}

			int 		method = readLeShort(ebs, CENHOW);
			int 		dostime = readLeInt(ebs, CENTIM);
			int 		crc = readLeInt(ebs, CENCRC);
			int 		csize = readLeInt(ebs, CENSIZ);
			int 		size = readLeInt(ebs, CENLEN);
			nameLen = readLeShort(ebs, CENNAM);
			extraLen = readLeShort(ebs, CENEXT);
			commentLen = readLeShort(ebs, CENCOM);
			int 		offset = readLeInt(ebs, CENOFF);

			// buffer serves both names and comments and only grows, starting at 16 bytes.
			int 		needBuffer = Math.max(nameLen, commentLen);
			
			if (buffer.length < needBuffer) {
				buffer = new byte[needBuffer];
			}

			raf.read(buffer, 0, nameLen);
			// Names use the configurable encoding; the comment below is decoded with the platform
			// default charset.
			String name = new String(buffer, 0, nameLen, encoding);

			ZipEntry entry = new ZipEntry(name);
			entry.setMethod(method);
			// Masking treats the 32-bit fields as unsigned: a stored -1 becomes 4294967295.
			entry.setCrc((crc) & 0xFFFFFFFFL);
			entry.setSize((size) & 0xFFFFFFFFL);
			entry.setCompressedSize((csize) & 0xFFFFFFFFL);
			entry.setDOSTime(dostime);
			
			if (extraLen > 0)
			{
				byte[] extra = new byte[extraLen];
				raf.read(extra);
				entry.setExtra(extra);
			}

			if (commentLen > 0) 
			{
				raf.read(buffer, 0, commentLen);
				entry.setComment(new String(buffer, 0, commentLen));
			}

			entry.offset = offset;
			
			entries.put(name, entry);
			
			entriesName.add(name);
		}
	}

	
	
	public void close() throws XSyncException 
	{
		// Locking on raf waits for any directory read or header check in progress; once closed is
		// set, getEntries throws IllegalStateException.
		synchronized (raf) 
		{
			closed = true;
			entries = null;
			raf.close();
		}
	}

	@Override
	protected void finalize() throws XSyncException 
	{
		if (!closed) 
		{
			if (raf != null) {
				close();
			}
		}
	}

	/**
	 * Enumerates clones in central-directory order, taken from entriesName.
	 */
	public Enumeration<ZipEntry> entries() 
	{
		Enumeration<ZipEntry> e = null;
		try
		{
			getEntries();
			e = new ZipEntryEnumeration(entries, entriesName);
		} catch (XSyncException e1) {
			// 읽기 실패 시 null 반환
		} catch (IOException e1) {
			// 읽기 실패 시 null 반환
		}
		
		return e;
	}

	public HashMap<String, ZipEntry> getEntries() throws XSyncException, IOException
	{
		synchronized (raf) 
		{
			if (closed) 
			{
				throw (new IllegalStateException("ZipFile has closed: " + name));
			}

			// The directory is read at most once while open; later calls return the cached map
			// itself, not a copy.
			if (entries == null) 
			{
				readEntries();
			}

			return entries;
		}
	}
	

	public ZipEntry getEntry(String name)
	{
		ZipEntry entry = null;
		
		try
		{
			HashMap<String, ZipEntry> entriesT = getEntries();
			
			ZipEntry zipEntry = entriesT.get(name);
			// A clone is returned so callers cannot change the cached entry's fields.
			entry = zipEntry != null ? (ZipEntry) zipEntry.clone() : null;
			
		} catch (XSyncException e1) {
			// 읽기 실패 시 null 반환
		} catch (IOException e1) {
			// 읽기 실패 시 null 반환
		}
		
		return entry;
	}

	/**
	 * Verifies the local header against the central record and returns where the data starts:
	 * offset 100 with an 8-byte name and 4-byte local extra gives 100 + LOCHDR + 12. The extra
	 * length comes from the local header, since it can differ from the central one.
	 */
	private long checkLocalHeader(ZipEntry entry) throws IOException, XSyncException 
	{
		synchronized (raf) 
		{
			raf.seek(entry.offset);
			raf.read(locBuf);

			if (readLeInt(locBuf, 0) != LOCSIG) {
				throw (new ZipException("Wrong Local header signature: " + name));
			}
			
			if (entry.getMethod() != readLeShort(locBuf, LOCHOW)) {
				throw (new ZipException("Compression method mismatch: " + name));
			}
			
			// The name is re-encoded with the current encoding, so changing encoding after the
			// directory was read can make this check fail.
			if (entry.getName().getBytes(encoding).length != readLeShort(locBuf, LOCNAM)) {
				throw (new ZipException("file name length mismatch: " + name));
			}

			int fileNameLength = entry.getName().getBytes(encoding).length;
			
			int 				extraLen = fileNameLength + readLeShort(locBuf, LOCEXT);
			return (entry.offset + (long) LOCHDR + extraLen);
		}
	}

	
	/**
	 * The entry is looked up by name in the cached map, so the caller's entry supplies only its
	 * name. Each call opens a new content stream, wrapped in PartialInputStream with the data
	 * start and compressed size, so raf's position is not involved.
	 */
	public InputStream getInputStream(ZipEntry entry , Date nowDate , Context context) throws IOException, XSyncException
	{
		HashMap<String, ZipEntry> 	entriesT = getEntries();
		String 						name = entry.getName();
		
		ZipEntry zipEntry = entriesT.get(name);
		
		if (zipEntry == null) {
			throw (new NoSuchElementException(name));
		}

		long 			start = checkLocalHeader(zipEntry);
		
		int 			method = zipEntry.getMethod();
		
		FilterInputStream is = null;
		
		switch (method) 
		{
			case 0: // stored
				
				is = new BufferedInputStream(new PartialInputStream(xSyncContent.getInputStream(nowDate,context), start, zipEntry.getCompressedSize()));
				
				break;
			// The window reaches 4 bytes past the compressed data, and Inflater(true) decodes raw
			// deflate with no zlib header; in that mode the Inflater can need input beyond the
			// compressed bytes to finish.
			case 8: // deflated
				is = new BufferedInputStream(new PartialInputStream(xSyncContent.getInputStream(nowDate,context), start, zipEntry.getCompressedSize() + 4));
				is = new java.util.zip.InflaterInputStream(is, new Inflater(true));
				break;
				
			default:
				throw (new ZipException("Unknown compression method " + method));
		}
		

		return is;
	}
	
	/**
	 * Uses the current time as the date.
	 */
	public InputStream getInputStream(ZipEntry entry , Context context) throws IOException, XSyncException
	{
		return getInputStream(entry , new Date() , context);
	}

	
	public String getName() 
	{
		return name;
	}

	/**
	 * Counts map keys, so a duplicated name counts once.
	 */
	public int size() 
	{
		int size = 0;
		try 
		{
			size = getEntries().size();
			
		} catch (IOException e) {
			// 읽기 실패 시 0 반환
		} catch (XSyncException e) {
			// 읽기 실패 시 0 반환
		}
		return size;
	}

	/**
	 * Walks names by index and returns a clone of each map entry; totalEntry is fixed at
	 * construction, and nextElement past the end throws from ArrayList.get.
	 */
	private static class ZipEntryEnumeration implements Enumeration<ZipEntry> 
	{
		private final HashMap<String, ZipEntry> 	elements;
		private final ArrayList<String>		 		names;

		int 										pos = 0;
		int 										totalEntry = 0;
		
		public ZipEntryEnumeration(HashMap<String, ZipEntry> elements , ArrayList<String> names) 
		{
			this.elements = elements;
			this.names = names;
			totalEntry = names.size();
		}

		public boolean hasMoreElements() 
		{
			return pos < totalEntry;
		}

		public ZipEntry nextElement() 
		{
			ZipEntry zipEntry = elements.get(names.get(pos++));
			ZipEntry ze = (ZipEntry) zipEntry.clone();
			
			
			return ze;
		}
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * Set before the first entry lookup so names are decoded with it.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
