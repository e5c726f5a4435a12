/*
 * Static helpers for an Android reader app. They build a folder tree on external storage under
 * Android/data/<package>, read whole files or streams into byte arrays, decrypt asset bytes, and
 * convert text between percent escapes, Java-style backslash escapes and XML entities. They also
 * look up resources by name, sample a bitmap's average colour, resolve relative paths and detect a
 * file's charset. The path methods chain downward: each calls the next one first, because
 * File.mkdir creates only one level and the parent must already exist. The charset detector
 * reports its result through the shared static fields sEncoding and bEncodefound, so concurrent
 * callers share them.
 */
package com.lanbevia.runaengine.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.commons.lang3.text.StrBuilder;
import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;
import org.mozilla.intl.chardet.nsPSMDetector;

public class BDBUtil {
	public static final String CLASS = "BDBUtil";
	public static final String TAG = "BUILDBOOK";
	public static final boolean D = false;
	/**
	 * Written only by DetectEncodingFromFile, which resets it to UTF-8 on each call and keeps that
	 * value when no charset is found.
	 */
	public static String sEncoding = "UTF-8";
	public static boolean bEncodefound = false;
	public static final String BASE_PREFIX_HIGHLIGHT = "bdbanno_";
	public static final String BASE_PREFIX_BOOKMARK = "bhl";
	public static final String BASE_PREFIX_MEMO_HIGHLIGHT = "bmm";

	/**
	 * These three are bracketed regex character classes, meant to be passed to methods such as
	 * replaceAll.
	 */
	public static final String NON_BREAK_SPACE = "[\u00a0]";
	public static final String RIGHT_SINGLE_QUOTE = "[\u2019]";
	public static final String SPECIAL_LETTER = "[\u2500-\u27ff]";

	public static final String BASE_CONFIG	= ".config";
	public static final String BASE_NO_DEDIA = ".nomedia";
	public static final String BASE_CONFIG_FILE = ".cfg";
	public static final String BASE_EXTRACT = ".book";
	public static final String BASE_TEMP_EXTRACT = ".tmp";
	
	// basefolder + extract
	public static String CheckAndBaseExtractPath(Context parent, String basefolder) {
		if(Environment.getExternalStorageState()==null){
			return null;
		}
		// The base folder must exist first, because mkdir below creates only the last path
		// segment.
		String basepath = CheckAndBasePath(parent, basefolder);
		String path = basepath+File.separator+BASE_EXTRACT;
		// The .nomedia marker follows the Android convention that stops the media scanner from
		// indexing the folder; failing to create it is only logged.
		String mediafileinapp = basepath+File.separator+BASE_EXTRACT+File.separator+BASE_NO_DEDIA;
		File cacheFolder = new File(path);
		File nedeifle = new File(mediafileinapp);
		if(!cacheFolder.exists()){
			cacheFolder.mkdir();
		}
		if(!nedeifle.exists()){
			try {
				nedeifle.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		
		return path;
	}
	// basefolder + temp extract
	public static String CheckAndBaseExtractTempPath(Context parent, String basefolder) {
		if(Environment.getExternalStorageState()==null){
			return null;
		}
		String basepath = CheckAndBasePath(parent, basefolder);
		String path = basepath+File.separator+BASE_TEMP_EXTRACT;
		String mediafileinapp = basepath+File.separator+BASE_TEMP_EXTRACT+File.separator+BASE_NO_DEDIA;
		File cacheFolder = new File(path);
		File nedeifle = new File(mediafileinapp);
		if(!cacheFolder.exists()){
			cacheFolder.mkdir();
		}
		if(!nedeifle.exists()){
			try {
				nedeifle.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		
		return path;
	}
	
	// basefolder+config
	public static String CheckAndBaseConfigPath(Context parent, String basefolder) {
		if(Environment.getExternalStorageState()==null){
			return null;
		}
		String basepath = CheckAndBasePath(parent, basefolder);
		String path = basepath+File.separator+BASE_CONFIG;
		String mediafileinapp = basepath+File.separator+BASE_CONFIG+File.separator+BASE_NO_DEDIA;
		File cacheFolder = new File(path);
		File nedeifle = new File(mediafileinapp);
		if(!cacheFolder.exists()){
			cacheFolder.mkdir();
		}
		if(!nedeifle.exists()){
			try {
				nedeifle.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		
		return path;
	}
	
	public static String CheckAndBasePath(Context parent, String basefoldername) {
		if(Environment.getExternalStorageState()==null){
			return null;
		}
		String appDataPath = getAppDataDir(parent);
		// Final layout: <external storage>/Android/data/<package>/<basefoldername>, with a
		// .nomedia file inside.
		String externalPath = appDataPath+File.separator+basefoldername;
		String mediafileinapp = appDataPath+File.separator+basefoldername+File.separator+BASE_NO_DEDIA;
		File extFolder = new File(externalPath);
		File nedeifle = new File(mediafileinapp);
		if(!extFolder.exists()){
			extFolder.mkdir();
		}
		if(!nedeifle.exists()){
			try {
				nedeifle.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		return externalPath;
	}
	
	public static boolean IsFileExist(String FullFileCachePath) {
		File file = new File(FullFileCachePath);
		return file.exists();
	}
	
	/**
	 * Returns null when the stream reports nothing available or when reading or decryption throws;
	 * exceptions are printed, not propagated.
	 */
	public static byte[] ReadEncrypedAssetFile(InputStream is){
		byte[] buffer = null;
		try {
			byte[] encrypted = ReadFile(is);
			if(encrypted!=null){
				buffer = BDBResCryptor.decrypt(encrypted);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}
	
	public static byte[] ReadFile(String fileName) {
		byte[] buffer = null;
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(fileName);
			// The buffer is sized from available(), so an empty file leaves buffer null and the
			// method returns null.
			int size = fin.available();
			if(size!=0){
				buffer = new byte[size];
				while(fin.read(buffer) != -1) {}
				fin.close();
				fin = null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			// Closes the stream on the paths where the try block did not already close it and
			// clear fin.
			if(fin!=null){
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return buffer;
	}
	public static byte[] ReadFile(InputStream is) {
		byte[] buffer = null;
		try {
			// When available() reports 0 the stream is neither read nor closed, and null is
			// returned; otherwise the loop reads until end of stream, so the result is not limited
			// to the first available() bytes.
			int size = is.available();
			if(size!=0){
				ByteArrayOutputStream bos = new ByteArrayOutputStream(size);
				byte[] chunk = new byte[size];
				int n;
				while((n = is.read(chunk)) != -1) { bos.write(chunk, 0, n); }
				buffer = bos.toByteArray();
				is.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}
	
	public static String EncodeEntityFromXML(String html){
		// Turns hex numeric entities for '<' and '>', in either hex case, into named ones; for
		// example "&#x003C;b&#x003e;" becomes "&lt;b&gt;".
		return html.replace("&#x003e;", "&gt;").replace("&#x003c;", "&lt;").replace("&#x003E;", "&gt;").replace("&#x003C;", "&lt;");
	}
	/**
	 * Produces JavaScript escape()-style output with lowercase hex: '-' becomes "%2d", a tab
	 * becomes "%09", and U+2019 becomes "%u2019". A null input gives "".
	 */
	public static String escape(String s) {
		if(s==null){
			return "";
		}else{
			StringBuffer sbuf = new StringBuffer();
			int len = s.length();
			sbuf.ensureCapacity(len*6);
			for (int i = 0; i < len; i++) {
				char ch = s.charAt(i);
		        // only letters and digits stay unescaped
				if (Character.isDigit(ch) || Character.isLowerCase(ch) || Character.isUpperCase(ch)) {
					sbuf.append(ch);
				}else if (ch < 256) {
					sbuf.append("%");
				// Pads so that each byte-range escape has exactly two hex digits, which unescape
				// relies on.
				if (ch < 16){
					sbuf.append("0");
				}
				sbuf.append(Integer.toString(ch, 16));
				} else {
					sbuf.append("%u");
					// %u sequences always carry four hex digits
					String hex = Integer.toString(ch, 16);
					for (int pad = hex.length(); pad < 4; pad++) {
						sbuf.append("0");
					}
					sbuf.append(hex);
				}
			}
			return sbuf.toString();
		}
	}
	
	/**
	 * Reverses escape: "%uXXXX" consumes six characters and "%XX" consumes three. Runs of text
	 * between escapes are copied in one substring. The input must be non-null, and every '%' must
	 * be followed by a complete sequence; otherwise substring or parseInt throws.
	 */
	public static String unescape(String str) {
	    StringBuffer sbuf = new StringBuffer();
	    int i = 0;
	    int len = str.length();
	    sbuf.ensureCapacity(len);
	    while (i < len) {
	        int pos = str.indexOf("%", i);
	        // A '%' at the current position starts an escape; when pos is -1 the rest is copied,
	        // and otherwise the plain text up to the next '%' is copied.
	        if (pos == i) {
	        	if (str.charAt(pos + 1) == 'u') {
	        	   String strTmp = str.substring(pos + 2, pos + 6);
		           sbuf.append((char) Integer.parseInt(strTmp, 16));
		           i = pos + 6;
	        	} else {
	        	   String strTmp = str.substring(pos + 1, pos + 3);
		           sbuf.append((char) Integer.parseInt(strTmp, 16));
		           i = pos + 3;
	        	}
	        }
	        else if(pos == -1){
	        	String strTmp = str.substring(i);
	        	sbuf.append(strTmp);
	        	i = len;
	        }
        	else {
     		   	String strTmp = str.substring(i, pos);
	            sbuf.append(strTmp);
	            i = pos;
	        }
	     }
	    return sbuf.toString();
	}

	/**
	 * Delegates unchanged; JavaScript string escapes are handled with the same rules as Java ones
	 * here.
	 */
	public static String unescapeJavaScript(String input){
		return unescapeJava(input);
	}
	
	/**
	 * Returns null for null input, and also when the writer throws, after logging the message.
	 */
	public static String unescapeJava(String input){
	        String rslt = null;
	        if (input != null) {
	            try {
	                StringWriter w = new StringWriter(input.length());
	                unescapeJava((Writer) w, input);
	                rslt = w.toString();
	            } catch (IOException e) {
	            	Log.e(TAG, e.getMessage());
	            }
	        }
	        return rslt;
	    }
	
	public static void unescapeJava(Writer w, String input) throws IOException{
        if (w == null) {
            throw new IllegalArgumentException("The Writer must not be null");
        } else if (input == null) {
            return;
        } else {
            int len = input.length();
            StrBuilder unicode = new StrBuilder(4);
            boolean hadSlash = false;
            boolean inUnicode = false;
            for (int i = 0; i < len; i++) {
                char ch = input.charAt(i);
                if (inUnicode) {
                // if in unicode, then we're reading unicode
                // values in somehow
                unicode.append(ch);
                if (unicode.length() == 4) {
                // unicode now contains the four hex digits
                // which represents our unicode character
                try {
                    int value =  Integer.parseInt(unicode.toString(), 16);
                    w.write((char) value);
                    unicode.setLength(0);
                    inUnicode = false;
                    hadSlash = false;
                } catch (NumberFormatException nfe) {
                	Log.e(TAG, "Unable to parse unicode value: " + unicode + "\n" + nfe);
                }
            }
            continue;
        }
        if (hadSlash) {
            hadSlash = false;
            switch (ch) {
            case 92: // '\\'
                w.write('\\');
                break;

            case 39: // '\''
                w.write('\'');
                break;

            case 34: // '"'
                w.write('"');
                break;

            case 114: // 'r'
                w.write('\r');
                break;

            case 102: // 'f'
                w.write('\f');
                break;

            case 116: // 't'
                w.write('\t');
                break;

            case 110: // 'n'
                w.write('\n');
                break;

            case 98: // 'b'
                w.write('\b');
                break;

            case 117: // 'u'
                inUnicode = true;
                break;

            // An unrecognised escape writes only the character, so \q becomes "q" and the
            // backslash is dropped.
            default:
                w.write(ch);
                break;
        }
        continue;
    }
    if (ch == '\\') {
        hadSlash = true;
    } else {
        w.write(ch);
    }
}

// A lone backslash at the very end has no character to escape, so it is written literally.
if (hadSlash) 
    w.write('\\');
}		
	}
	
	public static boolean isTablet(Context c) {
	    // Integer division gives the shorter side in whole inches, which must exceed 2. For
	    // example, 1200 px at 240 dpi gives 5 and returns true, while 720 px at 320 dpi gives 2
	    // and returns false.
	    return Math.min(c.getResources().getDisplayMetrics().widthPixels, c.getResources().getDisplayMetrics().heightPixels) / c.getResources().getDisplayMetrics().densityDpi  > 2;
	}
    
	public static boolean isDebuggable(Context context) {
	    boolean debuggable = false;
	    
	    PackageInfo pinfo = null;
		try {
			// If the package cannot be found, pinfo stays null and the method reports false.
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    if ( pinfo != null )
	    {
	        debuggable = (0 != ( pinfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	    }
	    return debuggable;
	}
	
	public static int getDrawableResourceId(Context c, String resourceName){
		// These lookups return 0 when no resource with that name and type exists in the app's own
		// package.
		return c.getResources().getIdentifier(resourceName, "drawable", c.getPackageName());
	}

	public static int getRawResourceId(Context c, String resourceName){
		return c.getResources().getIdentifier(resourceName,"raw", c.getPackageName());
	}
	public static int getResLayout(Context c, String resourceName){
		return c.getResources().getIdentifier(resourceName,"layout", c.getPackageName());
	}
	
	public static int getResourceId(Context c, String resourceName){
		return c.getResources().getIdentifier(resourceName,"id", c.getPackageName());
	}
	
	public static int getStringResourceId(Context c, String resourceName){
		return c.getResources().getIdentifier(resourceName,"string", c.getPackageName());
	}
	
	public static int getNavigationBarHeight(Context context) {
	    Resources resources = context.getResources();
	    // Reads the framework's own dimension, so the result is the configured bar height; it
	    // returns 0 when that resource is absent.
	    int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	    	return resources.getDimensionPixelSize(resourceId);
    	}
    	return 0;
	}
	
	public static int rgb(BDBColor _color){
		return Color.rgb(_color.Red, _color.Green, _color.Blue);
	}
	public static int rgba(BDBColor _color, int _alpha){
		return Color.argb(_alpha, _color.Red, _color.Green, _color.Blue);
	}
	
	/**
	 * Only the top-left block of at most 7 by 7 pixels (49 samples) is averaged, and alpha is
	 * ignored.
	 */
	public static int getAverageColor(Bitmap testImage) {
		long redBucket = 0; 
		long greenBucket = 0; 
		long blueBucket = 0; 
		long pixelCount = 0; 
		int maxSamples = 7;
		int w = Math.min(testImage.getWidth(), maxSamples); 
		int h = Math.min(testImage.getHeight(), maxSamples); 
	    for (int y = 0; y < h; y++) { 
	    	for (int x = 0; x < w; x++) {
	    		pixelCount++; 
	    		int c = testImage.getPixel(x, y);
	    		// Channels are summed while still in place and shifted only after dividing. The
	    		// buckets are long, so 49 samples cannot overflow.
	    		redBucket += c & 0x00FF0000;
	    		greenBucket += c & 0x0000FF00;
	    		blueBucket += c & 0x000000FF;
	    	}
	    }
		// Worked example: red values 0x10 and 0x30 sum to 0x400000; divided by 2 that is 0x200000,
		// and shifted right by 16 it gives 0x20.
		return android.graphics.Color.rgb((int)((redBucket/pixelCount)>>16)&0x000000FF, (int)((greenBucket/pixelCount)>>8)&0x000000FF, (int)((blueBucket/pixelCount))&0x000000FF);
	}
	
	/**
	 * Joins a possibly relative path onto Dir. For example, Dir "/a/b/c" with "../img/x.png"
	 * splits into ["", "a", "b", "c"] and counts one "..". That gives "/a/b/" plus "img/x.png", so
	 * the result is "/a/b/img/x.png".
	 */
	public static String MakeFolder(String Dir, String FullPath){
		String rtn = "";
		String [] Dirs;
		// Paths with no ".." at all, or ones starting with "./", are simply appended after every
		// "./" is removed.
		if(FullPath.startsWith("./")||FullPath.indexOf("..")==-1){
			FullPath = FullPath.replace("./", "");
			rtn = Dir + File.separator + FullPath;
		}else{
			Dirs = Dir.split(File.separator);
			String [] FullPaths = FullPath.split(File.separator);
			int fupcnt =0;
			for(int ctrcntr = 0 ; ctrcntr < FullPaths.length; ctrcntr++){
				if(FullPaths[ctrcntr].equals(".."))
					fupcnt++;
			}
			// Drops one trailing Dir segment per ".." found anywhere in FullPath.
			for(int cntr = 0 ;  cntr < Dirs.length - fupcnt; cntr++)
				rtn += Dirs[cntr] + File.separator;
			// Starts after fupcnt segments, which assumes every ".." sits at the front of
			// FullPath.
			for(int cntr = fupcnt ; cntr < FullPaths.length; cntr++){
				if(FullPaths.length-1!=cntr)
					rtn += FullPaths[cntr]+File.separator;
				else
					rtn += FullPaths[cntr];
			}
		}
		return rtn;
	}
	
	public static boolean DetectEncodingFromFile(String file) {
		boolean found = false;
		FileInputStream fis = null;

		// The detector considers all charsets it supports. Its observer is the only thing that
		// sets the static result fields.
		nsDetector det = new nsDetector(nsPSMDetector.ALL);

		// Both statics are reset first, so a stale result from an earlier file cannot leak into
		// this one.
		bEncodefound = false;
		sEncoding = "UTF-8";

		byte [] buffer = new byte[1024];

		// Set an observer...
		// The Notify() will be called when a matching charset is found.
		det.Init(new nsICharsetDetectionObserver() {
			public void Notify(String charset) {
				sEncoding = charset;
				bEncodefound = true;
			}
		});

		try {
			fis = new FileInputStream(file);

			boolean isAscii = true;
			boolean done = false;
			int len;

			// The file is read in 1 KB chunks. Once a chunk has non-ASCII bytes, isAscii stays
			// false. Feeding stops once DoIt reports done, and the loop exits as soon as the
			// observer has fired.
			while ((len = fis.read(buffer, 0, buffer.length)) != -1) {
				// Check if the stream is only ascii
				if (isAscii)
					isAscii = det.isAscii(buffer, len);

				// DoIt if non-ascii and not done yet.
				if (bEncodefound) {
					found = true;
					break;
				}
				if (!isAscii && !done)
					done = det.DoIt(buffer, len, false);
			}
			
			// DataEnd flushes the detector, so a charset recognised from the last chunk still
			// reaches the observer before the result is returned.
			det.DataEnd();

			if (!bEncodefound) {
				det.getProbableCharsets();
			}

			fis.close();
			fis = null;

			// On the normal path the result is the observer's flag. On an exception, the method
			// falls through to return found instead.
			return bEncodefound;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return found;
	}

	/**
	 * Creates <external>/Android/data/<package> when it is missing. Its parent must already exist,
	 * which getExternalDataDir ensures.
	 */
	public static String getAppDataDir(Context c) {
		if(Environment.getExternalStorageState()==null){
			return null;
		}
		String basedir = null;
		String externalPath = BDBUtil.getExternalDataDir(c);	
		basedir = externalPath+File.separator+c.getPackageName();
		File extFolder = new File(basedir);
		if(!extFolder.exists()){
			extFolder.mkdir();
		}
		return basedir;
	}

	public static String getExternalDataDir(Context c) {
		if(Environment.getExternalStorageState()==null){
			return null;
		}
		String externalPath = "";
		externalPath = Environment.getExternalStorageDirectory() + File.separator + "Android/data";
		File extFolder = new File(externalPath);
		if(!extFolder.exists()){
			extFolder.mkdir();
		}
		return externalPath;
}
}
