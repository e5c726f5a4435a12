/*
 * Classifies files by name, maps names to MIME types, and turns storage-access URIs into real
 * paths on KitKat and later. guessMimeType checks MIMETYPE_MAP before the platform MimeTypeMap and
 * falls back to a generic binary type; isImage builds on it. getExternalSDCardRootsForSDK19
 * derives removable-volume roots from the app's external files directories, and both
 * guessAccessFilePath and isReadOnlyBecauseExistsInExternalSDForSDK19 match paths against those
 * roots.
 */
package udk.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidFileUtil {
	public static Map<String, String> MIMETYPE_MAP;
	
	static {
		MIMETYPE_MAP = new HashMap<String, String>();
		MIMETYPE_MAP.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		MIMETYPE_MAP.put("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
		MIMETYPE_MAP.put("potx", "application/vnd.openxmlformats-officedocument.presentationml.template");
		MIMETYPE_MAP.put("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
		MIMETYPE_MAP.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		MIMETYPE_MAP.put("sldx", "application/vnd.openxmlformats-officedocument.presentationml.slide");
		MIMETYPE_MAP.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		MIMETYPE_MAP.put("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
		MIMETYPE_MAP.put("xlam", "application/vnd.ms-excel.addin.macroEnabled.12");
		MIMETYPE_MAP.put("xlsb", "application/vnd.ms-excel.sheet.binary.macroEnabled.12");
		
		MIMETYPE_MAP.put("jpg", "image/*");
		MIMETYPE_MAP.put("gif", "image/*");
		MIMETYPE_MAP.put("png", "image/*");
		
		MIMETYPE_MAP.put("pdf", "application/pdf");
	}
	
	public static boolean isText(File tfile) {
		return isText(tfile, true);
	}
	public static boolean isText(File tfile, boolean checkDir) {
		// With checkDir false the directory test is skipped, so a folder named notes.txt counts as
		// text.
		if(checkDir && tfile.isDirectory()) return false;
		String ext = FileUtil.getExtension(tfile.getName());
		if(AssignChecker.inSilently(ext, new String[]{"txt", "htm", "html", "xml"}, false)) return true;
		else return false;
	}
	
	public static boolean isPDF(File tfile) {
		return isPDF(tfile, true);
	}
	
	public static boolean isPDF(File tfile, boolean checkDir) {
		if(checkDir && tfile.isDirectory()) return false;
		// Suffix test on the lowercased absolute path, so Book.PDF matches.
		if(tfile.getAbsolutePath().toLowerCase().endsWith(".pdf")) return true;
		else return false;
	}
	
	public static boolean isEPUB(File tfile) {
		return isEPUB(tfile, true);
	}
	public static boolean isEPUB(File tfile, boolean checkDir) {
		if(checkDir && tfile.isDirectory()) return false;
		if(tfile.getAbsolutePath().toLowerCase().endsWith(".epub")) return true;
		else return false;
	}
	
	public static boolean isZip(File tfile) {
		return isZip(tfile, true);
	}
	public static boolean isZip(File tfile, boolean checkDir) {
		if(checkDir && tfile.isDirectory()) return false;
		if(tfile.getAbsolutePath().toLowerCase().endsWith(".zip")) return true;
		else return false;
	}

	public static String guessMimeType(File tfile) {
		String fname = tfile.getName();

		if(fname.indexOf(".") >= 0) {
			// Extension is everything after the last dot, lowercased: Report.Tar.GZ gives gz, and
			// a name without a dot skips both lookups.
			String ext = fname.substring(fname.lastIndexOf(".") + 1).toLowerCase();

			String ret = MIMETYPE_MAP.get(ext);
			if(AssignChecker.isAssigned(ret)) return ret;
			ret = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if(AssignChecker.isAssigned(ret)) return ret;
		}
		// Returned when neither lookup yields a value that AssignChecker treats as assigned.
		return "application/octet-stream";
	}
	public static boolean isImage(File tfile) {
		return isImage(tfile, true);
	}
	public static boolean isImage(File tfile, boolean checkDir) {
		if(checkDir && tfile.isDirectory()) return false;
		String mime = guessMimeType(tfile);
		if(mime.indexOf("image") >= 0) return true;
		else return false;
	}
	
	public static void sync(String path) {
		try {
			// Mode rws opens the file for reading and synchronous writing; syncing its descriptor
			// forces buffered data to the device. Errors are logged, not thrown.
			RandomAccessFile ra = new RandomAccessFile(path, "rws");
			ra.getFD().sync();
			ra.close();
		} catch(Exception e) {
			LogUtil.e(e);
		}
	}
	
	@SuppressLint("NewApi")
	public static String[] getExternalSDCardRootsForSDK19(Context context) {
		// Null below KitKat, with fewer than two directories, or when no secondary volume yields a
		// root.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return null;
		String[] ret = null;
		File[] fs = context.getExternalFilesDirs(null);
		if(fs != null && fs.length >= 2) {
			List<String> tmpDirs = new ArrayList<String>();
			// Index 0 is the primary external storage and is skipped; later entries may be null
			// when a volume is unavailable.
			for(int i = 1; i < fs.length; i++) {
				if(fs[i] != null) {
					String rawPath = fs[i].getAbsolutePath();
					int sepIdx = rawPath.indexOf(File.separator + "Android");
					// Cuts at the first /Android segment:
					// /storage/AB12-34CD/Android/data/pkg/files becomes /storage/AB12-34CD;
					// requiring sepIdx above 0 never keeps an empty root.
					if(sepIdx > 0) tmpDirs.add(rawPath.substring(0, sepIdx));
				}
			}
			if(AssignChecker.isAssigned(tmpDirs)) ret = tmpDirs.toArray(new String[0]);
		}
		return ret;
	}
	
	/**
	 * logical path(such as SD or ...)를 실제 경로로 반환해 줌.
	 */
	public static String guessAccessFilePath(Context context, Uri uri, boolean checkSDCardForSDK19) {
		String ret = null;
		
		String scheme = uri.getScheme();
		String tmpPath = uri.getPath();
		
		if("file".equals(scheme)) {
			ret = uri.getPath();
		} else if("content".equals(scheme)) {
			if(tmpPath != null && tmpPath.startsWith("/document/primary:")) {
				// Primary-volume documents map onto the external storage directory:
				// /document/primary:Download/a.pdf becomes that directory plus /Download/a.pdf.
				ret = tmpPath.replace("/document/primary:", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);
			} else if(checkSDCardForSDK19 && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
				/* 외부 SD 루트마다 상대 경로를 붙여 실제 존재하는 파일을 찾음. */
				String[] tmpExtSDRoots = getExternalSDCardRootsForSDK19(context);
				if(AssignChecker.isAssigned(tmpExtSDRoots)) {
					// Strips the /document/<volume>: prefix, leaving e.g. Download/a.pdf, then
					// takes the first root under which that file exists; if none exists the result
					// stays null.
					String relativePath = tmpPath.replaceAll("^/document/[^:]+?:", "");
					for(String root : tmpExtSDRoots) {
						File tmpF = new File(root + File.separator + relativePath);
						if(tmpF.exists()) {
							ret = tmpF.getAbsolutePath();
							break;
						} else continue;
					}
				}
			}
		}
		// Null for other schemes and for content URIs no branch matched.
		return ret;
	}
	
	public static boolean isReadOnlyBecauseExistsInExternalSDForSDK19(Context context, String filePath) {
		String[] tmpExtSDRoots = getExternalSDCardRootsForSDK19(context);
		if(AssignChecker.isAssigned(tmpExtSDRoots)) {
			for(int i = 0; i < tmpExtSDRoots.length; i++) {
				if(filePath.startsWith(tmpExtSDRoots[i])) return true;
			}
		}
		return false;
	}
}
