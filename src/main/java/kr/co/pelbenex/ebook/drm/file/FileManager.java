/*
 * Builds and returns the app's storage folders, creating any missing folder on demand, and offers
 * recursive deletion plus a check for superuser files. initKephDirectory prepares the top-level
 * fonts, books and cover folders under the app's external files area. Book and cache paths nest as
 * library id, then user id, then book cache name. Cover folders live in external storage when it
 * is mounted and in internal storage otherwise.
 */
package kr.co.pelbenex.ebook.drm.file;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FileManager {
	
	public static final String DIR_FONTS = "fonts"; 
	public static final String DIR_BOOKS = "books"; 
	public static final String DIR_COVER = "cover"; 
	public static final String DIR_CACHE = "cache"; 
	
	/**
	 * The nested checks create fonts, then books, then cover, and stop at the first folder that
	 * neither exists nor can be made. True therefore means all three are present; the cache folder
	 * is not part of this set.
	 */
	public static boolean initKephDirectory(Context context){
		boolean result = false;
		
		File externalFileDir = context.getExternalFilesDir(null);
		
		File kephFontsFile = new File(externalFileDir, DIR_FONTS);
		if(kephFontsFile.exists() || kephFontsFile.mkdirs()){
			File kephBooksFile = new File(externalFileDir, DIR_BOOKS);
			if(kephBooksFile.exists() || kephBooksFile.mkdirs()){
				File kephCoverFile = new File(externalFileDir, DIR_COVER);
				if(kephCoverFile.exists() || kephCoverFile.mkdirs()){
					result = true;
				}
			}
		}
		
		return result;
	}
	
	public static boolean isRootingDevice(){
		
		File su_bin = new File("/system/bin/su");
		File su_xbin = new File("/system/xbin/su");
		File super_user_apk = new File("/system/app/superuser.apk");
		File super_datauser_apk = new File("/data/app/superuser.apk");
		
		// True as soon as any one of the four fixed superuser paths exists.
		return (su_bin.exists() || su_xbin.exists() || super_user_apk.exists() || super_datauser_apk.exists());
	}

	/**
	 * Resolves books/<library_id>/<user_id> under the external files area, creating each level if
	 * absent; for example, library "L1" and user "U7" give .../books/L1/U7.
	 */
	public static File getBooksDirectory(Context context, String library_id, String user_id){
		
		Log.d("getBooksDirectory", library_id + " : " + context.getExternalFilesDir(DIR_BOOKS));
		
		File root_library = new File(context.getExternalFilesDir(DIR_BOOKS), library_id);
		if(!root_library.exists()){
			root_library.mkdirs();
		}
		
		File user_library = new File(root_library, user_id);
		if(!user_library.exists()){
			user_library.mkdirs();
		}
		
		return user_library;
	}
	
	public static File getCacheDirectory(Context context){
		
		// The cache folder sits inside getExternalCacheDir(), apart from the files area used for
		// books and fonts.
		File root_library_cache = new File(context.getExternalCacheDir(), DIR_CACHE);
		if(!root_library_cache.exists()){
			root_library_cache.mkdirs();
		}
		
		return root_library_cache;
	}
	
	/**
	 * Same nesting as the books path but rooted at getCacheDirectory, giving
	 * cache/<library_id>/<user_id>/<book_cache>.
	 */
	public static File getBookCacheDirectory(Context context, String library_id, String user_id, String book_cache){
		
		File root_library_cache = new File(getCacheDirectory(context), library_id);
		if(!root_library_cache.exists()){
			root_library_cache.mkdirs();
		}
		
		File user_library_cache = new File(root_library_cache, user_id);
		if(!user_library_cache.exists()){
			user_library_cache.mkdirs();
		}
		
		File book_library_cache = new File(user_library_cache, book_cache);
		if(!book_library_cache.exists()){
			book_library_cache.mkdirs();
		}
		
		return book_library_cache;
	}

	/**
	 * Depth-first: children are removed before their parent, because File.delete only removes a
	 * directory once it is empty.
	 */
	public static void deleteFiles(File target) throws IOException{

		if(target.isDirectory())
		{
			File[] files = target.listFiles();
			for(int i=0; i<files.length; i++)
				deleteFiles(files[i]);
		}

		target.delete();
	}
	
	public static File getCoverDirectory(Context context, boolean cache){
		File coverDir = null;
		
		// When external storage is not mounted, the internal cache or files area is used instead,
		// so a path is returned in either case.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			if(cache){
				coverDir = new File(context.getExternalCacheDir(), DIR_COVER);
			} else {
				coverDir = new File(context.getExternalFilesDir(null), DIR_COVER);
			}
		} else {
			if(cache){
				coverDir = new File(context.getCacheDir(), DIR_COVER);
			} else {
				coverDir = new File(context.getFilesDir(), DIR_COVER);
			}
		}
		
		if(!coverDir.exists()){
			coverDir.mkdirs();
		}
		
		return coverDir;
	}

	/**
	 * Defaults to the cache location.
	 */
	public static File getCoverDirectory(Context context){
		return getCoverDirectory(context, true);
	}
}
