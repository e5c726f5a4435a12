/*
 * Stand-in for loading the native PDF engine library "ezpdf" (udk.android.jni.NativeLibraryService),
 * which can't be had here: the engine's natives are answered by ShadowPDF and ShadowAction, so
 * loading the library only marks it loaded.
 */
package udk.android.reader.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import udk.android.jni.NativeLibraryService;

@Implements(value = NativeLibraryService.class, isInAndroidSdk = false)
public class ShadowNativeLibraryService {

    private static boolean ezpdfLoaded;

    @Implementation
    protected static void initEzpdf() {
        ezpdfLoaded = true;
    }

    static boolean isEzpdfLoaded() {
        return ezpdfLoaded;
    }
}
