/*
 * Unpacks a zip stream into a target directory, writing entries whose file name ends with one of
 * the given suffixes through XSyncSimplePackager and copying all others as plain bytes. extract()
 * reads the stream entry by entry and rejects any entry that resolves outside the target. It
 * records created files and directories in extractedFile so that a failure can delete them again
 * in reverse order. The packager for each matching entry is configured from the XSyncContent given
 * to the constructor. Options such as overWrite, onError and the entry-name encoding must be set
 * before extract() is called.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * zip 파일을 풀면서 지정한 확장자로 끝나는 파일은 XSync 패키징 해 주는 클래스
 */
public  class 	XSyncZipExtractor
{


	/**
	 * Creation order matters here: deleteExtractedFile walks the list backwards, so files are
	 * removed before the directories that hold them.
	 */
	private ArrayList<File> extractedFile 	= new ArrayList<File>();	// 에러시 삭제를 위해
	private InputStream 	xInputStream	= null;
	private String 			[]extention		= null;
	private File 			extractPath		= null;
	private boolean 		overWrite		= true;
	/**
	 * When true, entries are not recorded for cleanup, so a failure leaves them on disk; a target
	 * directory that extract() created is still recorded.
	 */
	private boolean			onError			= false;
	private String			devKey			= null;
	private XSyncContent	xSyncContent	= null;

	private String 			zipEntryNameEncoding = "euc-kr";


	public static final boolean 	ON_ERROR_EXIT = true;
	public static final boolean 	ON_ERROR_DELETE = false;
	public static final boolean 	OVERWRITE = true;
	public static final boolean 	DO_NOT_OVERWITE = false;





	public boolean isOverWrite() {
		return overWrite;
	}

	public void setOverWrite(boolean overWrite) {
		this.overWrite = overWrite;
	}

	public boolean getOnError() {
		return onError;
	}

	public void setOnError(boolean onError) {
		this.onError = onError;
	}




	/**
	 * Rejects a null argument or an empty suffix array with NullPointerException; the device key
	 * is read once here and reused for every packaged entry.
	 */
	public XSyncZipExtractor(XSyncContent xSyncContent , InputStream xSyncInputStream , String []extention , File extractPath)
	{
		if(xSyncContent == null)
			throw new NullPointerException("XSync Content is null");

		if (xSyncInputStream == null)
			throw new NullPointerException("inputstream is null.");

		if (extention == null || extention.length == 0)
			throw new NullPointerException("extention is null.");

		if (extractPath == null)
			throw new NullPointerException("extract path is null.");


		this.xSyncContent = xSyncContent;
		this.devKey = xSyncContent.getDeviceKey();
		this.xInputStream = xSyncInputStream;
		this.extention = extention;
		this.extractPath = extractPath;
	}

	public String getZipEntryNameEncoding() {
		return zipEntryNameEncoding;
	}

	public void setZipEntryNameEncoding(String zipEntryNameEncoding) {
		this.zipEntryNameEncoding = zipEntryNameEncoding;
	}

	public void extract() throws XSyncZipExtractException, XSyncException
	{
		// An existing target is reused only when overWrite is true, otherwise code 1000; a missing
		// one is created with mkdirs and recorded so a failed run removes it.
		if (extractPath.exists()) 
		{
			if (overWrite == false) {
				throw (new XSyncZipExtractException(1000, "already exists directory. " + extractPath.getAbsolutePath()));
			}
		} 
		else 
		{
			if (extractPath.mkdirs() == false) {
				throw (new XSyncZipExtractException(1002, "can not create directory. " + extractPath.getAbsolutePath()));
			}

			extractedFile.add(extractPath);
		}

		ZipInputStream	zis = null;
		byte[] 			buf = new byte[8192];
		

		try {

			zis = new ZipInputStream(xInputStream);
			zis.setEncoding(zipEntryNameEncoding);
			
			String		rootPath = extractPath.getCanonicalPath();
			ZipEntry	entry;

			while ((entry = zis.getNextEntry()) != null) {

				File file = new File(extractPath.getAbsolutePath() + "/" + entry.getName());

				// 압축 해제 경로를 벗어나는 항목은 거부
				String filePath = file.getCanonicalPath();
				// Canonical paths resolve '..' segments, so an entry named '../x' under /out lands
				// beside /out and fails with code 1100; appending the separator also rejects a
				// sibling such as /out2.
				if ((filePath.equals(rootPath) == false) && (filePath.startsWith(rootPath + File.separator) == false)) {
					throw (new XSyncZipExtractException(1100, "invalid entry name. " + entry.getName()));
				}

				if (onError == false) {
					extractedFile.add(file);
				}

				if (entry.isDirectory()) {
					if ((file.exists() == false) && (file.mkdir() == false)) {
						throw (new XSyncZipExtractException(1002, "can not create directory. " + extractPath.getAbsolutePath()));
					}

					continue;
				}

				File parentDir = file.getParentFile();
				if ((parentDir.exists() == false) && (parentDir.mkdirs() == false)) {
					throw (new XSyncZipExtractException(1002, "can not create directory. " + parentDir.getAbsolutePath()));
				}

				// Matching entries are written by the packager, which reads this entry's bytes
				// from zis; other entries are copied in 8192-byte chunks until read returns -1 at
				// the entry's end.
				if (encryptFile(file.getName())) 
				{
					XSyncSimplePackager xSyncSimplePackager = new XSyncSimplePackager();
					xSyncSimplePackager.setDeviceKey(devKey);
					xSyncSimplePackager.setMeta(xSyncContent.getMetaData());
					xSyncSimplePackager.setRawEncLicense(xSyncContent.getRawEncLicense());
					xSyncSimplePackager.setCek(xSyncContent.getCek());
					xSyncSimplePackager.setDomainName(xSyncContent.getDomainName());
					
					xSyncSimplePackager.xsyncPack(file, zis);
				} 
				else
				{
					FileOutputStream fos= null;
					try
					{
						fos = new FileOutputStream(file);

						int 	readNum;

						while ((readNum = zis.read(buf)) != -1)
						{
							fos.write(buf, 0, readNum);
						}
					} 
					finally
					{
						close(fos);
					}
				}
			}
		} 
		catch (XSyncZipExtractException e)
		{
			deleteExtractedFile();
			throw e;
		} 
		catch (XSyncException e)
		{
			deleteExtractedFile();
			throw e;
		} 
		catch (Exception e) 
		{
			// Any other failure, such as an IOException, is reported as code 1100 carrying the
			// original message, after cleanup.
			deleteExtractedFile();
			throw (new XSyncZipExtractException(1100, e.getMessage()));
		} 
		finally 
		{
			close(zis);
			zis = null;
		}

	}


	/**
	 * Case-insensitive suffix test on the entry's last path component: with suffixes {"mp4"},
	 * "Clip.MP4" returns true and "clip.txt" returns false.
	 */
	private  boolean encryptFile(String fullpath)
	{
		boolean bEncrypt = true;

		for (int i = 0; i < extention.length; i++) {
			if (fullpath.toUpperCase().endsWith(extention[i].toUpperCase())) {

				return bEncrypt;
			}
		}

		bEncrypt = false;
		return bEncrypt;
	}



	private void close(OutputStream o)
	{
		if (o == null)
		{
			return;
		}
		
		try
		{
			o.close();
		}
		catch (IOException e)
		{
			// skip exception
			e.printStackTrace();
		}
	}
	
	private void close(InputStream o)
	{
		if (o == null)
		{
			return;
		}
		
		try
		{
			o.close();
		}
		catch (IOException e)
		{
			// skip exception
			e.printStackTrace();
		}
	}
	
	
	private void deleteExtractedFile()
	{

		File o;
		// Results of delete are ignored, so an item that cannot be removed is skipped silently.
		for (int i = extractedFile.size() - 1; i >= 0; i--) {
			o = extractedFile.get(i);
			o.delete();
		}
	}


}
