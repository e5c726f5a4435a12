/*
 * Reads the first 28 bytes of a file, an 8-byte prefix and a 20-byte version field, and records
 * whether the prefix matches a fixed marker and whether the version sorts at or below a fixed
 * supported version. The constructor does all reading once, and the getters only report the stored
 * results. The static isXSyncFile is a lighter check that reads just the prefix and turns any
 * failure into false.
 */
package com.talsara.xsync.core;

import com.talsara.xsync.SimpleLogger;
import com.talsara.xsync.XSyncException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XSyncDetector{
	private String prefix = null;
	private String version = null;
	
	private boolean xSyncFile = false;
	private boolean supportedVersion = false;
	
	public XSyncDetector(File file) throws XSyncException{
		if(file == null){
			throw new IllegalArgumentException("drm file is null");
		}
		
		if(!file.exists()){
			throw new IllegalArgumentException("not exists drm file[" + file.getAbsolutePath() + "]");
		}
		SimpleLogger log = SimpleLogger.getInstance();
		
		InputStream is = null;
		// Buffers are fixed at 8 and 20 bytes, and trim below strips padding from the version
		// field.
		byte[] prefixBuf = new byte[8];
		byte[] versionBuf = new byte[20];
		
		try{
			try {
				is = new FileInputStream(file);
				
				is.read(prefixBuf);
				is.read(versionBuf);
				
				prefix = new String(prefixBuf);
				version = new String(versionBuf).trim();
				
				log.info(this, "FILE PREFIX :: [" + prefix + "]");
				log.info(this, "VERSION :: [" + version + "]");
				
				if("XsYnCdRm".equals(prefix)){
					xSyncFile = true;
				}
				
				if("02.00.01.00".compareTo(version) >= 0 ){
					supportedVersion = true;
				}
			}catch(Exception e){
				throw new XSyncException(2147500037L, "header data read error.", e);
			}
		}finally{
			close(is);
		}
	}
	
	public String getVersion(){
		return version;
	}
	
	public boolean isSupportedVersion(){
		return supportedVersion;
	}
	
	public boolean isXSyncFile(){
		return xSyncFile;
	}
	
	private static void close(InputStream is){
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static boolean isXSyncFile(File file){
		boolean result = false;
		// A null or missing file yields false instead of the exceptions the constructor throws.
		if(file != null && file.exists()){
			InputStream is = null;
			byte[] prefixBuf = new byte[8];
			
			try {
				is = new FileInputStream(file);
				
				is.read(prefixBuf);
				
				String prefix = new String(prefixBuf);
				boolean isXSyncByException = "XsYnCdRm".equals(prefix);
				result = isXSyncByException;
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				close(is);
			}			
		}
		return result;
	}
}
