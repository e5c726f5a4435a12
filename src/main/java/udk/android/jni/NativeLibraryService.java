/*
 * Loads the native libraries once per process, tracking each in a static flag so repeat calls do
 * nothing. A failure loading the core library is rethrown to the caller. A failure loading the
 * script library returns false and switches the script setting off. A failure loading the graphics
 * library is logged and swallowed. Below Froyo, on devices that are not x86 or MIPS, the graphics
 * library is first copied from a bundled resource into the app's files directory and loaded from
 * there.
 */
package udk.android.jni;

import android.content.Context;
import android.os.Build;

import java.io.File;

import udk.android.reader.env.LibConfiguration;
import udk.android.util.DeviceUtil;
import udk.android.util.IOUtil;
import udk.android.util.LogUtil;

public class NativeLibraryService {

	private static boolean ezpdfLoaded;
	private static boolean ezpdfJsLoaded;
	private static boolean jnigraphicsLoaded;
	
	public static void initEzpdf() {
		if(!ezpdfLoaded){
			try {
				LogUtil.d("## TRY LOAD LIBRARY : ezpdf");
				System.loadLibrary("ezpdf");
				LogUtil.d("## TRY LOAD LIBRARY : ezpdf.. ok");
				ezpdfLoaded = true;
			} catch (RuntimeException e) {
				LogUtil.d("## TRY LOAD LIBRARY : ezpdf.. failure");
				throw e;
			} catch (Error e) {
				LogUtil.d("## TRY LOAD LIBRARY : ezpdf.. failure");
				throw e;
			}
		}
	}
	
	public static boolean initEzpdfJs() {
		boolean result = false;
		// While the script setting is off, nothing is loaded and false is returned, so one failed
		// load disables later attempts.
		if(LibConfiguration.USE_JAVASCRIPT){
			if(ezpdfJsLoaded){
				result = true;
			} else {
				try {
					LogUtil.d("## TRY LOAD LIBRARY : ezpdfjs");
					System.loadLibrary("ezpdfjs");
					LogUtil.d("## TRY LOAD LIBRARY : ezpdfjs.. ok");
					ezpdfJsLoaded = true;
					result = true;
				} catch (Error e) {
					LibConfiguration.USE_JAVASCRIPT = false; // Turn off the script engine.
					LogUtil.d("## TRY LOAD LIBRARY : ezpdfjs.. failure");
				}
			}
		}
		return result;
	}

	public static void initJnigraphics(Context context){
		if(!jnigraphicsLoaded){
			try {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO && !DeviceUtil.isX86() && !DeviceUtil.isMips()){
					File destDir = new File(context.getFilesDir().getAbsolutePath() + File.separator + "nativelib");
					if(!destDir.exists()){
						destDir.mkdirs();
					}
					File destFile = new File(destDir.getAbsolutePath() + File.separator + "libjnigraphics.so");
					// The copy is written only once; later calls, even in new processes, load the
					// file already on disk.
					if(!destFile.exists()){
						IOUtil.writeStreamToFile(destFile, NativeLibraryService.class.getResourceAsStream("/udk/android/jni/libjnigraphics"));
					}
					LogUtil.d("## TRY LOAD LIBRARY : jnigraphics");
					System.load(destFile.getAbsolutePath());
					LogUtil.d("## TRY LOAD LIBRARY : jnigraphics.. ok");
				}
				// Also reached when no copy is needed, so on newer or x86/MIPS devices the flag is
				// set without any load here.
				jnigraphicsLoaded = true;
			} catch (Throwable t) {
				LogUtil.d("## TRY LOAD LIBRARY : jnigraphics.. failure");
				LogUtil.e(t);
			}
		}
	}
}
