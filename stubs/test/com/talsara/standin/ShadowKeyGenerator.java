/*
 * Stand-in for the native key generator libxsync-keygen.so (KeyGenerator.generateKey), which
 * can't be had here: a Robolectric shadow. The generator turns a device key into the licence key
 * with secret material this stand-in does not hold, so it refuses every request with code 2,
 * which KeyGenerator reports as an expired XSync API. Nothing that needs the licence key (meta
 * data, licence, content, the stored access time) can be decrypted.
 */
package com.talsara.standin;

import com.talsara.xsync.core.KeyGenerator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = KeyGenerator.class, isInAndroidSdk = false)
public class ShadowKeyGenerator {

    /** KeyGenerator's codes: 0 success, 1 invalid key size, anything else the API refusing. */
    private static final int INVALID_KEY_SIZE = 1;
    private static final int REFUSED = 2;

    @Implementation
    protected int generateKey(byte[] seed, int keySize) {
        if (seed == null || seed.length == 0 || keySize <= 0) {
            return INVALID_KEY_SIZE;
        }
        return REFUSED;
    }
}
