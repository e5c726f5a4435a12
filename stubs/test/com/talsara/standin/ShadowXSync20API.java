/*
 * Stand-in for the native XSync 2.0 library (class XSync20APIJNI), which can't be had here: a
 * Robolectric shadow of the key set-up calls. It holds no key, so XDRM_Initialize fails to
 * generate the key objects (XDRM_E_KEY_GENERATIONFAIL) and the key object stays unset; releasing
 * an unset key object answers XDRM_E_KEY_NOTINITED. Every other call keeps the default of an
 * absent library (0 or null).
 */
package com.talsara.standin;

import com.talsara.xsync20.android.api.XDRM_KEYOBJ;
import com.talsara.xsync20.android.api.XSync20APIJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = XSync20APIJNI.class, isInAndroidSdk = false)
public class ShadowXSync20API {

    private static final int XDRM_S_OK = 0;
    private static final int XDRM_E_INVALIDARG = (int) 0x80070057L;
    private static final int XDRM_E_KEY_GENERATIONFAIL = (int) 0x8004C101L;
    private static final int XDRM_E_KEY_NOTINITED = (int) 0x8004C103L;

    @Implementation
    protected static int XDRM_Initialize(String deviceKey, XDRM_KEYOBJ keyObj, int algMode) {
        if (deviceKey == null || deviceKey.isEmpty() || keyObj == null) {
            return XDRM_E_INVALIDARG;
        }
        return XDRM_E_KEY_GENERATIONFAIL;
    }

    @Implementation
    protected static int XDRM_UnInitialize(long keyObj) {
        return (keyObj == 0) ? XDRM_E_KEY_NOTINITED : XDRM_S_OK;
    }
}
