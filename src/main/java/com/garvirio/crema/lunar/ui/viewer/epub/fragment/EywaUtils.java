/*
 * Static helpers used by the EPUB viewer, mostly stateless: file-name parsing and recursive
 * deletion, quote escaping for SQL-style and XPath string literals, whole-stream reading and
 * bitmap decoding, network and screen-orientation checks, toasts and the locale name. The only
 * shared state is mExternalDirPath, the absolute external cache directory. loadExternalDir fills
 * it lazily, and the folder getters build every "soltetor/…" path under it.
 * getDefaultReadOnFontFolderPath takes no Context and cannot load the field, so a context-taking
 * getter or loadExternalDir must run before it. createNoMediaFile goes through
 * getDefaultReadOnFolder to place its marker file.
 */
package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.garvirio.crema.module.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class EywaUtils {

	public static final int LIMIT_PHONE_UI_SIZE = 1024;
    public static final int TAB_MIDDLE_UI = 1;
    public static final int TAB_LAGE_UI = 2;
    public static final int PHONE_UI = 0;

    public static final int LIMIT_TAB_MIDDLE_UI_WIDTH = 800;
    
    /**
     * Read once when the class loads and compared against PROYO_SDK_VERSION by
     * IsAvailRotationVersion.
     */
    private static final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

	private static final int PROYO_SDK_VERSION = 8;

	/**
	 * Literal values equal to the framework's reverse-landscape (8) and reverse-portrait (9)
	 * constants; initRotationProcess passes them to setRequestedOrientation.
	 */
	private static final int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = 8;//ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	private static final int SCREEN_ORIENTATION_REVERSE_PORTRAIT = 9;//ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	
	/**
	 * Stays null until loadExternalDir gets a non-null external cache directory; after that it is
	 * reused and never reset by this class.
	 */
	protected static String mExternalDirPath = null;

    /**
     * Returns the name between the last "/" and the last "."; when no "." follows the last "/",
     * the whole name after that "/" is returned.
     */
    public static String getFileName(String szPath)	// 파일명을 추출한다.
    {
    	// 디렉토리 경로를 포함한 파일명을 "/"를 구분자로 하여  저장한다.
    	int dotIndex = szPath.lastIndexOf(".");
    	int slashIndex = szPath.lastIndexOf("/");
    	// A dot that sits inside a directory name is ignored. For "/a.b/file", dot is 2 and slash
    	// is 4, so the end moves to the length and "file" comes back. For "/books/ch1.xhtml" the
    	// result is "ch1", and with no slash the start is 0.
    	if (dotIndex <= slashIndex) dotIndex = szPath.length();
    	return szPath.substring(slashIndex + 1, dotIndex);
    }
    
    public static String getFileNameWithExtension(String szPath)	// 파일명을 추출한다.
    {
    	// 디렉토리 경로를 포함한 파일명을 "/"를 구분자로 하여  저장한다.
    	int startIndex = szPath.lastIndexOf("/");
    	int endIndex = szPath.length();
    	
    	return szPath.substring(startIndex + 1, endIndex);
    }
    
    public static boolean deleteFile(String path)
    {
    	File file = new File(path);
    	if(file.exists() == false) return false;
    	
    	// The result of delete() is not checked, so true means only that the path existed.
    	file.delete();
    	
    	
    	return true;
    }
    
    public static boolean deleteDir(String path)
    {
    	return deleteDir(new File(path));
    }
    
    public static boolean deleteDir(File file)
    {
    	if(file.exists() == false) return false;
    	 if (!file.isDirectory()) { 
    		 file.delete(); 
	    } 
         else { 
        	 // Children are removed depth-first before the directory itself, because File.delete
        	 // removes a directory only when it is empty.
        	 File[] files = file.listFiles(); 
        	 for (int i = 0; i < files.length; i++) { 
        		 if (files[i].isDirectory()) { 
        			 // The recursive call's return value is ignored; the method reports true once
        			 // the top path existed.
        			 deleteDir(files[i]); 
        		 } 
        		 else { 
        			 files[i].delete();
        		 }
        	 } 
        	 file.delete();
         } 
    	
    	return true;
    }
    
    public static String ChangeSingleQuote(String szInput)
    {
    	String szResult = "";
    	
    	// Null or empty input yields "" rather than null.
    	if(szInput == null || szInput.length() <= 0) return szResult;
    	
    	// Each single quote is doubled, the escaping used in SQL string literals: "it's" becomes
    	// "it''s".
    	szResult = szInput.replaceAll("'", "''");
    	
    	return szResult;
    }
    
 	public static  String getXpathString(final String vInputString){
 		String tInputString = vInputString;
 		String tReturnString = "";
 		// A null input is concatenated as text, giving the literal 'null'.
 		if(tInputString == null){
 			tReturnString = "'" + tInputString + "'";
 		}else if(tInputString.contains("'")){
 			String tStartString = "";
 			String tEndString = "";
 			// A leading quote becomes a separate "'" argument, because split() yields an empty
 			// first piece for it, and that piece is skipped below.
 			if(tInputString.charAt(0) == '\''){
 				if(tInputString.length() < 3){
 					tStartString = "\"'\"";
 				}else{
 					tStartString = "\"'\",";
 				}
 			}
 			// A trailing quote is restored here because split() drops trailing empty pieces; a
 			// one-character input gets no end suffix.
 			if(tInputString.length() == 1 || tInputString.charAt(tInputString.length() - 1) != '\''){
 				
 			}else{
 				tEndString = ",\"'\"";
 			}
 	
 			// Trace for "it's": the pieces are "it" and "s", which build concat('it',"'",'s'). For
 			// "'ab" the start part "'", is added and the result is concat("'",'ab').
 			String[] tStringArray = tInputString.split("'");
 			for(int tIndex1 = 0; tIndex1 < tStringArray.length; tIndex1++){
 				if(!TextUtils.isEmpty(tStringArray[tIndex1])){
 					if (!TextUtils.isEmpty(tReturnString)) {
 						tReturnString = tReturnString + ",\"'\",";
 					}
 					tReturnString = tReturnString + "'" + tStringArray[tIndex1]
 							+ "'";
 				}
 			}
 			tReturnString = "concat(" + tStartString + tReturnString
 					+ tEndString + ")";
 		}else{
 			tReturnString = "'" + tInputString + "'";
 		}
 		return tReturnString;
 	}
    
public static byte[] readBytes(BufferedInputStream bis) throws IOException {
	    
	    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
	    int bufferSize = 4096;
	    byte[] buffer = new byte[bufferSize];
	    
	    // The stream is read to end of stream in 4096-byte chunks and is not closed here, so the
	    // caller keeps ownership of it.
	    while(true)
	    {
	    	 // Read bytes into buffer
	        int len = bis.read(buffer);
	        if (len == -1) {
	            break;
	        }
	        
	        byteBuffer.write(buffer, 0, len);
	    }

	    return byteBuffer.toByteArray();
	}

		public static Bitmap getBitmap(byte[] source, int nOffset, int nLength,
				BitmapFactory.Options bitmapOptions)
		{
			Bitmap BitmapToReturn;

			// Without options the plain decode overload is used. The result is null when the bytes
			// in the given range cannot be decoded.
			if (bitmapOptions == null)
			{
				BitmapToReturn =
					BitmapFactory.decodeByteArray(source, nOffset, nLength);
			}
			else
			{
				BitmapToReturn =
					BitmapFactory.decodeByteArray(source, nOffset, nLength, bitmapOptions);
			}
	
			if (BitmapToReturn == null)
			{
	
				BitmapToReturn = null;
				
			}
	
			return BitmapToReturn;
		}

    public static String getStoreNameId(int store) {
    	
    	String ret = null;
    	// Codes 1 to 6 map to fixed id strings; any other code returns null.
    	switch (store) {
		case 1:
			ret = "keph_daekyo_edu";
			break;
			
		case 2 : 
			ret = "keph_libro";
			break;
			
		case 3:
			ret = "keph_bandi";
			break;
			
		case 4:
			ret = "keph_aladin";
			break;
			
		case 5:
			ret = "keph_yes24";
			break;
			
		case 6 : 
			ret = "keph_yp";
			break;
				
		default:
			break;
		}
    	
    	return ret;
	}
	
	public static Bitmap getBitmap(BufferedInputStream bis,
			BitmapFactory.Options bitmapOptions)
	{
		Bitmap BitmapToReturn;

		// The stream is consumed by the decode, and the result is null when it holds no decodable
		// image.
		if (bitmapOptions == null)
		{
			BitmapToReturn =
				BitmapFactory.decodeStream(bis);
		}
		else
		{
			BitmapToReturn =
				BitmapFactory.decodeStream(bis, null, bitmapOptions);
		}

		if (BitmapToReturn == null)
		{

			BitmapToReturn = null;
			
		}

		return BitmapToReturn;
	} 
   
    public static int getWidthOfBitmapFile(String szFileName)
	{
    	int width = 0;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the image header is read and no pixels are allocated. On a decode error
			// outWidth is set to -1, so callers can see -1 as well as 0 from the catch.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(szFileName, options);

			width = options.outWidth;
		} catch (Exception e) {
		}
		
		return width;
	}
    
    public static int getHeightOfBitmapFile(String szFileName)
	{
    	int height = 0;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Same bounds-only decode as getWidthOfBitmapFile; an undecodable file reports -1
			// through outHeight.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(szFileName, options);

			height = options.outHeight;
		} catch (Exception e) {
		}
		
		return height;
	}
    
    public static void createNoMediaFile(Context context) {
    	
    	String DEFAULT_READON_FOLDER = getDefaultReadOnFolder(context);
 	    /** save to data folder [nomedia file] **/ 
 	    File outFile = new File(DEFAULT_READON_FOLDER + ".nomedia");
 	    try { 
 	    	if (!outFile.exists()) { 
 	    		// The parent folder is created first, because createNewFile throws an IOException
 	    		// when its directory is missing.
 	    		File folder = new File(DEFAULT_READON_FOLDER);
 	    		if(folder.exists() == false){ 
 	    			folder.mkdirs(); 
 	    		} 
 	    		
 	    		outFile.createNewFile(); 
 	       }
 	    } 
 	    catch (IOException e) { 
 	    	Log.e("copyManual", e.toString()); 
 	    }
    }
	
    public static boolean IsNetworkAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activiNetworkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network; the network must be
        // both available and connected to count.
        return activiNetworkInfo != null && activiNetworkInfo.isAvailable() && activiNetworkInfo.isConnected();
    }

    public static boolean IsAvailRotationVersion() {
        boolean ret = false;
        // True on API level 8 and above.
        if (SDK_VERSION >= PROYO_SDK_VERSION)
        	ret = true;
       
        return ret;
	}

    /**
     * The context must be an Activity, since it is cast without a check.
     */
    public static void initRotationProcess(Context context, int screenOrientation)
    {
    	((Activity)context).setRequestedOrientation(screenOrientation);
    }
    
    public static int initRotationProcess(Context context, boolean bReverseMode)
    {
    	// Portrait is the default, applied when neither branch picks something else.
    	int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    	if(bReverseMode)
    	{

    		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    		final Display display = wm.getDefaultDisplay();

    		// In reverse mode the current rotation and the display's width and height decide which
    		// of the four orientations is locked, so a reversed screen stays reversed. Example:
    		// ROTATION_180 with width 800 and height 1280 gives reverse portrait.
    		int dipRotation = display.getRotation();

    		if(dipRotation == Surface.ROTATION_90) { //90 degrees

    			if (display.getWidth() > display.getHeight()) { //If the product width is bigger than height, it's landscape
    				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    			}

    			else { //If the product width is smaller than height, it's reversed portrait
    				screenOrientation = SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    			}
    		}

    		else if(dipRotation == Surface.ROTATION_180) { //180 degrees
    			if (display.getWidth() < display.getHeight()) { //If the product width is smaller than height, it's reversed portrait
    				screenOrientation = SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    			}

    			else { //If the product width is bigger than height, it's reversed landscape
    				screenOrientation = SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    			}

    		}

    		else if(dipRotation == Surface.ROTATION_270) { //270 degrees

    			if (display.getWidth() > display.getHeight()) { //If the product width is bigger than height, it's reverse landscape
    				screenOrientation = SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    			}

    			else { //If the product width is smaller than height, it's portrait mode
    				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    			}

    		}
    		else  {//0 degrees (normal display)

    			if (display.getWidth() < display.getHeight()) { //If the product width is smaller than height, it's portrait mode
    				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    			}

    			else { //If the product width is bigger than height, it's landscape mode
    				screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    			}
    		}
    	}
    	else
    	{
    		// Without reverse mode only portrait or landscape can come out, and an undefined or
    		// square configuration falls back to portrait.
    		Configuration config = context.getResources().getConfiguration();
    		if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
    		{
    			screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    		}
    		else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
    		{
    			screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    		}
    		else
    			screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    	}


    	((Activity)context).setRequestedOrientation(screenOrientation);		

    	// The orientation just requested is returned so a caller can reapply it later through the
    	// int overload.
    	return screenOrientation;
	}
    
	public static void loadExternalDir(Context context) {
	
		if(mExternalDirPath == null){
			
			// getExternalCacheDir returns null when external storage is unavailable; the field
			// then stays null and the next call tries again.
			File filesDir = context.getExternalCacheDir();
			
			if (filesDir != null) {
				mExternalDirPath = filesDir.getAbsolutePath();
	        }
		}
	}
    
    
	public static String getInternalFilesDir(Context context)
	{
		String DEFAULT_TMP_READON_FOLDER;
		File defaultDir = context.getFilesDir();
		
		if(!defaultDir.exists())
			defaultDir.mkdir();
			
			
		DEFAULT_TMP_READON_FOLDER = defaultDir.getAbsolutePath();
		// Appends "/" only when the path lacks one, so "/x/files" becomes "/x/files/js/". The js
		// folder is then created with mkdir, which makes only that last level.
		if(	DEFAULT_TMP_READON_FOLDER.lastIndexOf("/") != (DEFAULT_TMP_READON_FOLDER.length() - 1) ){
			DEFAULT_TMP_READON_FOLDER += "/";
			DEFAULT_TMP_READON_FOLDER += "js/";
		}else{
			DEFAULT_TMP_READON_FOLDER += "js/";
		}
	 
		File fileJsDir = new File(DEFAULT_TMP_READON_FOLDER);
		if(!fileJsDir.exists())
			fileJsDir.mkdir();
		
	 return DEFAULT_TMP_READON_FOLDER; 
	}
	
	public static String getDefaultReadOnFolder(Context context) {
		
		
		// Loads the shared base path lazily before building "soltetor/" under it; the soltetor
		// folder itself is not created here.
		if(mExternalDirPath == null)
			loadExternalDir(context);


		File defaultDir = new File(mExternalDirPath);
		
		if(!defaultDir.exists())
			defaultDir.mkdir();
		
		String DEFAULT_TMP_READON_FOLDER = defaultDir.getAbsolutePath();
		if(	DEFAULT_TMP_READON_FOLDER.lastIndexOf("/") != (DEFAULT_TMP_READON_FOLDER.length() - 1) ){
			DEFAULT_TMP_READON_FOLDER += "/";
			DEFAULT_TMP_READON_FOLDER += "soltetor/";
		}else{
			DEFAULT_TMP_READON_FOLDER += "soltetor/";
		}	
	 
	 return DEFAULT_TMP_READON_FOLDER; 
	}

	public static String getDefaultReadOnBookFolderPath(Context context) {
		// Only the base cache directory is created. The returned ".../soltetor/ebook/" path is
		// left for the caller to create.
		if(mExternalDirPath == null)
			loadExternalDir(context);


		File defaultDir = new File(mExternalDirPath);
		
		if(!defaultDir.exists())
			defaultDir.mkdir();
		
		String DEFAULT_READON_BOOK_FOLDER = defaultDir.getAbsolutePath();
		if(	DEFAULT_READON_BOOK_FOLDER.lastIndexOf("/") != (DEFAULT_READON_BOOK_FOLDER.length() - 1) ){
			DEFAULT_READON_BOOK_FOLDER += "/";
			DEFAULT_READON_BOOK_FOLDER += "soltetor/";
			DEFAULT_READON_BOOK_FOLDER += "ebook/";
		}else{
			DEFAULT_READON_BOOK_FOLDER += "soltetor/";
			DEFAULT_READON_BOOK_FOLDER += "ebook/";
		}	
	 
	 return DEFAULT_READON_BOOK_FOLDER; 

	}
	
	public static String getDefaultReadOnThumbFolderPath(Context context) {
		// Same pattern as the book folder, returning ".../soltetor/thumb/" without creating it.
		if(mExternalDirPath == null)
			loadExternalDir(context);


		File defaultDir = new File(mExternalDirPath);
		
		if(!defaultDir.exists())
			defaultDir.mkdir();
		
		String DEFAULT_READON_THUMB_FOLDER = defaultDir.getAbsolutePath();
		if(	DEFAULT_READON_THUMB_FOLDER.lastIndexOf("/") != (DEFAULT_READON_THUMB_FOLDER.length() - 1) ){
			DEFAULT_READON_THUMB_FOLDER += "/";
			DEFAULT_READON_THUMB_FOLDER += "soltetor/";
			DEFAULT_READON_THUMB_FOLDER += "thumb/";
		}else{
			DEFAULT_READON_THUMB_FOLDER += "soltetor/";
			DEFAULT_READON_THUMB_FOLDER += "thumb/";
		}	
	 
	 return DEFAULT_READON_THUMB_FOLDER;

	}
	
	public static String getDefaultReadOnFontFolderPath() {
		// Uses mExternalDirPath directly with no loading step, so it depends on an earlier
		// context-taking call having set the field.
		File defaultDir = new File(mExternalDirPath);
		
		if(!defaultDir.exists())
			defaultDir.mkdir();
		
		String DEFAULT_READON_THUMB_FOLDER = defaultDir.getAbsolutePath();
		if(	DEFAULT_READON_THUMB_FOLDER.lastIndexOf("/") != (DEFAULT_READON_THUMB_FOLDER.length() - 1) ){
			DEFAULT_READON_THUMB_FOLDER += "/";
			DEFAULT_READON_THUMB_FOLDER += "soltetor/";
			DEFAULT_READON_THUMB_FOLDER += "fonts/";
		}else{
			DEFAULT_READON_THUMB_FOLDER += "soltetor/";
			DEFAULT_READON_THUMB_FOLDER += "fonts/";
		}	
	 
	 return DEFAULT_READON_THUMB_FOLDER;

	}
	
	public static String getDefaultReadOnUnzipFolderPath(Context context) {
		String DEFAULT_READON_UNZIP_FOLDER;
	
		context.getExternalFilesDir(null);
		// Reads the cache directory directly instead of the cached field; the base is the same one
		// that loadExternalDir stores.
		File defaultDir = context.getExternalCacheDir();
		
		if(!defaultDir.exists())
			defaultDir.mkdir();
		
		DEFAULT_READON_UNZIP_FOLDER = defaultDir.getAbsolutePath();
		if(	DEFAULT_READON_UNZIP_FOLDER.lastIndexOf("/") != (DEFAULT_READON_UNZIP_FOLDER.length() - 1) ){
			DEFAULT_READON_UNZIP_FOLDER += "/";
			DEFAULT_READON_UNZIP_FOLDER += "soltetor/";
			DEFAULT_READON_UNZIP_FOLDER += "unzip/";
		}else{
			DEFAULT_READON_UNZIP_FOLDER += "soltetor/";
			DEFAULT_READON_UNZIP_FOLDER += "unzip/";
		}	

	 
	 return DEFAULT_READON_UNZIP_FOLDER;

	}
	
	public static void showShortToastMessage(Context context, int gravity, String toastMsg) {
		Toast toast = Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT);
		// The toast is centred on the given gravity with zero x and y offsets;
		// showLongToastMessage differs only in duration.
		if (toast != null) {
			toast.setGravity(gravity, 0, 0);
			toast.show();
		}
	}
	
	public static void showLongToastMessage(Context context, int gravity, String toastMsg) {
		Toast toast = Toast.makeText(context, toastMsg, Toast.LENGTH_LONG);
		if (toast != null) {
			toast.setGravity(gravity, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * 디바이스 로케일 정보를 알아오기 위한 함수.
	 **/
	public static String getCurrentLocaleName()
	{
		String mLocaleLanguageName;
		
		Locale mLocale = Locale.getDefault();
		
		// getDisplayName returns a readable name in the default locale's language, such as
		// "English (United States)", not a language code.
		mLocaleLanguageName = mLocale.getDisplayName();
		
		return mLocaleLanguageName;
	}

}
