/*
 * Stand-in for the native DRM module libundrmclient.so behind com.lanbevia.UnDrmHelper and
 * UnDrmAuthHelper, which can't be had here. Robolectric shadows. There is no key and no licence
 * server here, so no book passes the module's licence check: opening a book and its reading
 * rights are refused, no file content is handed over, and downloading, authorising and renewing
 * a licence are refused. Refusals answer LICENCE_REFUSED, one of the module's DRM error codes
 * (0xC1120C0x), which the app shows with its DRM error message.
 */
package com.lanbevia.standin;

import com.lanbevia.UnDrmAuthHelper;
import com.lanbevia.UnDrmHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class UnDrmShadows {
    public static final long LICENCE_REFUSED = 0xC1120C00L;

    @Implements(value = UnDrmHelper.class, isInAndroidSdk = false)
    public static class ShadowUnDrmHelper {
        /** opening a book needs its licence, which this device does not hold: refused */
        @Implementation
        public long initBook(String path, String password, boolean editable, boolean bShowProgress) {
            return LICENCE_REFUSED;
        }

        /** no book is open, so no file content is handed over */
        @Implementation
        public byte[] getFileContent(String filename) {
            return null;
        }

        /** reading rights of a book file: refused, there is no licence */
        @Implementation
        public long IsReadable(String DRMFileName, String BaseInfo, boolean bTemp) {
            return LICENCE_REFUSED;
        }

        @Implementation
        public long unInitBook(String path, String password, boolean editable) {
            return 0;
        }

        /** download and authorise: needs the licence server, which refuses */
        @Implementation
        public long startDrmProcess() {
            return LICENCE_REFUSED;
        }

        @Implementation
        public long startDrmProcessEx() {
            return LICENCE_REFUSED;
        }

        @Implementation
        public long reNewAuthDRMProcess(String BaseInfo) {
            return LICENCE_REFUSED;
        }
    }

    @Implements(value = UnDrmAuthHelper.class, isInAndroidSdk = false)
    public static class ShadowUnDrmAuthHelper {
        /** authorising a download needs the licence server, which refuses */
        @Implementation
        public long startAuthDRMProcess(String BaseInfo, boolean bTemp) {
            return LICENCE_REFUSED;
        }

        /** renewing a licence needs the licence server, which refuses */
        @Implementation
        public long reNewAuthDRMProcess(String BaseInfo) {
            return LICENCE_REFUSED;
        }
    }
}
