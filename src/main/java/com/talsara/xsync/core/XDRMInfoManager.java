package com.talsara.xsync.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * <pre>
 * XSync Manager.
 * </pre>
 */
public class XDRMInfoManager {
	
	/**
	 * <pre>
	 * file name.
	 * </pre>
	 */
	public static final String FILE_NAME = "XDRMINFO.SYS";
	
	/**
	 * <pre>
	 * </pre>
	 * @param vid
	 * @param pid
	 * @param devKey
	 * @param dest
	 * @throws IOException
	 */
	public static void createXDRMInfo(String vid, String pid, String devKey, File[] dest) throws IOException {
		// With no MTP ids, the MTP_VID and MTP_PID elements are left out.
		createXDRMInfo(vid, pid, null, null, devKey, dest);
		
	}
	
	/**
	 * <pre>
	 * </pre>
	 * @param vid
	 * @param pid
	 * @param mtpVid
	 * @param mtpPid
	 * @param devKey
	 * @param dest
	 * @throws IOException
	 */
	public static void createXDRMInfo(String vid, String pid, String mtpVid, String mtpPid, String devKey, File[] dest) throws IOException {
		
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n");
		sb.append("<XSYNC_DRM Version=\"02.00.01.00\">\n");
		sb.append("\t<DEVICE>\n");
		// Values are inserted as-is. A null becomes the text "null", and characters such as < or &
		// end up in the XML unchanged.
		sb.append("\t\t<VID>"+vid+"</VID>\n");
		sb.append("\t\t<PID>"+pid+"</PID>\n");
		
		if(mtpVid != null) {
			sb.append("\t\t<MTP_VID>"+mtpVid+"</MTP_VID>\n");
		}
		
		if(mtpPid != null) {
			sb.append("\t\t<MTP_PID>"+mtpPid+"</MTP_PID>\n");
		}
		sb.append("\t\t<DEVKEY>"+devKey+"</DEVKEY>\n");
		sb.append("\t</DEVICE>\n");
		sb.append("</XSYNC_DRM>\n");
		
		// The bytes use the platform default charset.
		byte[] xdrmInfo = sb.toString().getBytes();
		// Destinations are written in order. A failure stops the loop: earlier directories keep
		// their file, later ones are untouched.
		for (int i = 0; i < dest.length; i++) {
			createFile(xdrmInfo, dest[i]);
		}
	}
	
	/**
	 * <pre>
	 * create file
	 * </pre>
	 * 
	 * @param buf : will be saved data.
	 * @param dest : destination file.
	 * @throws IOException 
	 */
	private static void createFile(byte[] buf, File dest) throws IOException {
		// check directory.
		if (!dest.exists()) {
			// dest is a directory; the file is created inside it.
			throw new IOException("NOT exists directory. [" + dest.getAbsolutePath() + "]");
		}
		
		// check write permission.
		if (!dest.canWrite()) {
			throw new IOException("NOT writable directory. [" + dest.getAbsolutePath() + "]");
		}
		
		// open xsyncinfo file.
		FileOutputStream fos = null;
		try {
			// An existing XDRMINFO.SYS is truncated and overwritten.
			fos = new FileOutputStream(dest.getAbsolutePath() + "/" + FILE_NAME);
			fos.write(buf);
		} finally {
			// An error on close is printed, not thrown.
			close(fos);
		}
	}
	
	/**
	 * <pre>
	 * close out.
	 * </pre>
	 * 
	 * @param os : stream to be closed.
	 */
	private static void close(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
