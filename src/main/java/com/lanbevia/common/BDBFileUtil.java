/*
 * Builds the folder paths under external storage, level by level, with each method creating its
 * level if absent. CheckAndBaseExtractPath and CheckAndBaseCoverPath call CheckAndBasePath, which
 * calls getAppDataDir, which calls getExternalDataDir. Because each step makes only one folder,
 * this chain is what lets the deepest folder exist. The storage folders get an empty .nomedia file
 * as well. The rest are stateless helpers: name and extension splitting, hex and size formatting,
 * directory listing, and stream or file copying that reports success as a boolean.
 */
package com.lanbevia.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Path, file-name and copy helpers. Storage folders sit under <external
 * storage>/Android/data/<package>/swage.
 */
public class BDBFileUtil {
	public static final String DEFAULT_FOLDER_PASSWORD = "BUILDBOOK";
	public static final String BASE_STORE = "swage";
	/**
	 * File name of the media-scanner marker created in each storage folder.
	 */
	public static final String BASE_NO_DEDIA = ".nomedia";
	public static final String BASE_EXTRACT = ".book";
	public static final String BASE_COVER = ".cover";
	
	public static final String TXT = "txt";
	public static final String EPUB = "epub";
	public static final String PDF = "pdf";
	public static final String ZIP = "zip";
	
	public static String getExternalDataDir(Context context) {
		String sBaseExternalPath = null;
		File fBase;
		// getExternalStorageState returns a state string rather than null when storage is
		// unmounted, so this check does not detect missing media.
		if(Environment.getExternalStorageState() == null ){
			return sBaseExternalPath;
		}else{
			sBaseExternalPath = Environment.getExternalStorageDirectory() + File.separator + "Android/data";
			
			fBase = new File(sBaseExternalPath);
			
			if(!fBase.exists()){
				// mkdir creates only the last path component and its result is ignored. Callers
				// get the path even if the folder could not be made.
				fBase.mkdir();
			}
		}
		
		return sBaseExternalPath;
	}
	/**
	 * Adds the package name under Android/data. Its parent must already exist, because mkdir makes
	 * only one level; getExternalDataDir has just been called to make it.
	 */
	public static String getAppDataDir(Context context) {
		String sBaseAppPath = null;
		File fBase;
		if(Environment.getExternalStorageState() == null ){
			return sBaseAppPath;
		}else{
			String strExternalBaseDir = getExternalDataDir(context);
			sBaseAppPath = strExternalBaseDir + File.separator + context.getPackageName();
			fBase = new File(sBaseAppPath);
			if(!fBase.exists()){
				fBase.mkdir();
			}
		}
		return sBaseAppPath;
	}
	/**
	 * Returns <app dir>/swage. Each call repeats the existence checks, so it is safe to call
	 * before every use.
	 */
	public static String CheckAndBasePath(Context context){
		String sDataPath = null;
		File xFile;
		
		if(Environment.getExternalStorageState() == null ){
			return sDataPath;
		}
		String strAppDataDir = getAppDataDir(context);
		sDataPath = strAppDataDir + File.separator + BASE_STORE;
		String sDataPathNoMedia = sDataPath + File.separator + BASE_NO_DEDIA;

		xFile = new File(sDataPath);
		File xFileNomedia = new File(sDataPathNoMedia);
		if(!xFile.exists()){
			xFile.mkdir();
		}
		
		if(!xFileNomedia.exists()){
			try {
				// An empty .nomedia file stops the media scanner from indexing this folder's
				// images.
				xFileNomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return sDataPath;
	}

	
	/**
	 *압축 해제된 파일이 위치하는 폴더의 절대 패스를 찾아준다.
	 *폴더도 없으면 폴더도 새로 만든다.
	 * @param context	context
	 * @return			압축해제폴더의 절대패스
	 */
	public static String CheckAndBaseExtractPath(Context context){
		String sDataPath = null;
		File xFile;
		
		if(Environment.getExternalStorageState() == null ){
			return sDataPath;
		}
		
		// Builds on CheckAndBasePath, so the base folder and its .nomedia marker are created
		// first.
		String strAppDataDir = CheckAndBasePath(context);
		// The result is <app dir>/swage/.book, with its own .nomedia marker.
		sDataPath = strAppDataDir + File.separator + BASE_EXTRACT;
		String sDataPathNoMedia = sDataPath + File.separator + BASE_NO_DEDIA;
		xFile = new File(sDataPath);
		File xFileNomedia = new File(sDataPathNoMedia);
		if(!xFile.exists()){
			xFile.mkdir();
		}

		if(!xFileNomedia.exists()){
			try {
				xFileNomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sDataPath;
	}
	
	
	
	/**
	 *커버 이미지가 위치하는 폴더의 절대 패스를 찾아준다.
	 *폴더가 없으면 폴더도 만들어준다.
	 * @param context	context
	 * @return			커버 이미지가 위치하는 폴더의 절대 패스
	 */
	public static String CheckAndBaseCoverPath(Context context){
		String sDataPath = null;
		File xFile;
		
		if(Environment.getExternalStorageState() == null ){
			return sDataPath;
		}
		
		String strAppDataDir = CheckAndBasePath(context);
		// The result is <app dir>/swage/.cover, built the same way as the extract folder.
		sDataPath = strAppDataDir + File.separator + BASE_COVER;
		String sDataPathNoMedia = sDataPath + File.separator + BASE_NO_DEDIA;
		
		xFile = new File(sDataPath);
		File xFileNomedia = new File(sDataPathNoMedia);
		
		
		if(!xFile.exists()){
			xFile.mkdir();
		}
		
		if(!xFileNomedia.exists()){
			try {
				xFileNomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return sDataPath;
	}
	
	
	/**
	 * 풀 패스에서 파일의 이름을 찾아낸다. split의 인자값으로 regexp가 넘어가기 때문에 ex) '.' 와 같은 경우 '[.]'로 표현해야한다.
	 * @param fullpath	절대 패스
	 * @return			파일의 이름 ex) test.txt
	 */
	public static String GetFileNameFromPath(String fullpath){
		// Splits on "/" only. A path with no slash returns the whole string.
		String [] filepathArray = fullpath.split("\\/");
		
		// split drops trailing empty strings, so "dir/" gives "dir", not an empty name.
		return filepathArray[filepathArray.length-1];
	}
	
	/**
	 * 풀 패스 또는 이름에서 확장자를 추출한다.
	 * @param filename	절대 패스 또는 파일 이름
	 * @return			확장자 ex) path.txt	=> txt
	 */
	public static String GetExtensionByFileName(String filename){
		// Takes the text after the last dot. A name without a dot is returned unchanged, e.g.
		// "README" gives "README".
		String [] filenameArray = filename.split("\\.");
		
		// A name ending in a dot, such as "a.", gives "a", because the trailing empty piece is
		// dropped.
		return filenameArray[filenameArray.length-1];
	}
	
	
	/**
	 * 풀 패스 또는 이름에서 파일의 이름만 추출한다.
	 * @param filename	절대 패스 또는 파일 이름
	 * @return			추출된 파일이름
	 */
	public static String GetNameByFileName(String filename){
		// Takes the file name's text before its first dot, so "a.b.txt" gives "a". split never
		// returns null, so the check below always passes.
		String [] filenameArray = GetFileNameFromPath(filename).split("\\.");
		String name = "";
		if(filenameArray != null){
			// A name beginning with a dot, such as ".nomedia", gives "", because the first piece
			// is empty.
			name = filenameArray[0];
		}
		return name;
	}
	
	/**
	 * 문자열을 헥사 코드값 문자열로 변경한다.
	 * @param s	문자열
	 * @return	변경된 헥사 문자열
	 */
	public static String stringToHex(String s){
		String result = "";
		
		for (int i = 0; i < s.length(); i++) {
			// Each UTF-16 char becomes at least two hex digits. Chars above 0xFF give more, e.g.
			// 'A' gives "41" and U+AC00 gives "AC00", so the output cannot be split back into
			// fixed-width pairs.
			result += String.format("%02X", (int)s.charAt(i));
		}
		return result;
	}
	
	/**
	 * 파일의 크기를 B, KB, MB, GB 단위로 변환해 표시한다.
	 * @param fileSize	파일의 크기
	 * @return			세 자리마다 콤마를 넣고 단위를 붙인 문자열
	 */
	public static String GetFileSize(long fileSize){
		String unit = "";
		// Integer division truncates at each step: 1536 gives "1KB" and 5,000,000 gives "4MB".
		// Sizes of 1024 GB or more stay in GB, e.g. "2,048GB".
		if(fileSize >= 1024){
			unit = "KB";
			fileSize = fileSize / 1024;
			if(fileSize >= 1024){
				unit = "MB";
				fileSize = fileSize / 1024;
				if(fileSize >= 1024){
					unit = "GB";
					fileSize = fileSize / 1024;
				}
			}
		}else{
			unit = "B";
		}
		
		StringBuilder buider = new StringBuilder(Long.toString(fileSize));
		
		// Commas go in every three digits from the right: 12345 becomes "12,345".
		int i = buider.length() - 3;
		
		while(i > 0){
	    	buider.insert(i, ',');
	        i -= 3;
	    }
		
		if(unit != null){
			buider.append(unit);
		}
		return buider.toString();
	}
	
	/***
	 * 지정된 경로에서 조건에 맞는 파일 리스트를 반환한다.
	 * @param path 읽어오고자하는 파일의 경로
	 * @param condition 필터링 조건
	 * @return 조건에 맞는 파일 배열을 반환
	 */
	public static File[] getFileList(String path, FilenameFilter condition){
		// File.listFiles returns null when the path is not a readable directory, so callers must
		// check for null as well as for an empty array.
		File f = null;
		File [] files = null;
		try{
			f = new File(path);
			files = f.listFiles(condition);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return files;
	}
	

	/**
	 * 입력 스트림으로 부터 목적 파일로 바이트 단위로 복사한다. 필요하면 기존 파일을 삭제
	 * @param inputStream	읽어오는 입력 스트림
	 * @param dstFile		작성할 파일
	 * @param delete		작성할 파일이 이미 있는 경우 삭제 여부 결정
	 * @return				복사를 성공했는지 여부
	 */
	public static boolean copyToFile(InputStream inputStream, File dstFile,
            boolean delete) {

        try {
            // The delete result is ignored. Without delete, FileOutputStream still truncates an
            // existing file.
            if (delete && dstFile.exists()) {
                dstFile.delete();
            }

            OutputStream out = new FileOutputStream(dstFile);
            try {
                // Copies in 4 KB chunks. Each write uses only the bytesRead bytes actually filled.
                byte[] buffer = new byte[4096];
                int bytesRead;
                // read returns -1 at end of stream, so the loop copies until EOF. The caller keeps
                // ownership of inputStream and must close it.
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                // The output is closed even when a read or write fails. A failed copy can leave a
                // partly written file behind.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
	
    /**
     * 지정된 경로의 파일을 복사한다. 
     * @param sourceFile 원본 파일 경로
     * @param destFile 복사할 파일의 경로
     * @param delete 복사할 Full 파일명이 이미 존재할 경우 해당파일을 삭제할지 여부
     * @return 복사를 성공했는지 여부 반환
     */
	public static boolean copyFile(File sourceFile, File destFile, boolean delete) {

	    InputStream in;
		try {
			in = new FileInputStream(sourceFile);
		    try {
		        // The input stream is closed here in all cases. An IOException from that close
		        // also reports failure.
		        return copyToFile(in, destFile, delete);
		    } finally {
		        in.close();
		    }
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
	}
}
