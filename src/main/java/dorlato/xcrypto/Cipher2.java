/*
 * Wraps one of several symmetric and RSA cipher engines behind a single factory, and gates every
 * call on the shared CryptoContext status. getInstance picks the engine from the start of the
 * algorithm name and applies an optional "/mode/padding" suffix. It also records which
 * CryptoContext locks the creating thread holds, then runs checkAccess once before returning. Each
 * public operation repeats checkAccess, so a context that later moves to ON_ERROR or APPROVED_MODE
 * blocks further calls. Callers must call init before update or doFinal, while wrap and unwrap go
 * straight to the engine.
 */
package dorlato.xcrypto;

import dorlato.jce.provider.rsa.RsaCipher;
import dorlato.jce.provider.rsa.RsaOaepCipher;
import dorlato.jce.provider.seed.AesCipher;
import dorlato.jce.provider.seed.AriaCipher;
import dorlato.jce.provider.seed.DesCipher;
import dorlato.jce.provider.seed.DesEdeCipher;
import dorlato.jce.provider.seed.Rc2Cipher;
import dorlato.jce.provider.seed.Rc4Cipher;
import dorlato.jce.provider.seed.SeedCipher;
import dorlato.xutil.ExceptionUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class Cipher2 {

    /**
     * The *_ALIAS constants carry the same values as ENCRYPT_MODE, DECRYPT_MODE and WRAP_MODE, so
     * either name passes the checks in init.
     */
    public static final int ENCRYPT_MODE_ALIAS = 1;

    public static final int DECRYPT_MODE_ALIAS = 2;

    public static final int WRAP_MODE_ALIAS = 3;

    public static final int ENCRYPT_MODE = 1;

    public static final int DECRYPT_MODE = 2;

    public static final int WRAP_MODE = 3;

    /**
     * UNWRAP_MODE has no alias; init folds WRAP_MODE into ENCRYPT_MODE and UNWRAP_MODE into
     * DECRYPT_MODE before storing them.
     */
    public static final int UNWRAP_MODE = 4;

    public static final int NO_MODE = 0;

    /**
     * Stays NO_MODE until a successful init, and update and doFinal refuse to run while it is
     * anything other than ENCRYPT_MODE or DECRYPT_MODE. It is set only after engine.init returns,
     * so a failed init leaves the previous value in place.
     */
    private int opMode = NO_MODE;

    /**
     * Captured once in getInstance: each flag is true when the creating thread held
     * CryptoContext.powerUpLock or zeroizeLock. Either one lets checkAccess admit this object
     * while the power-up self test is running.
     */
    private boolean holdsPowerUpLock = false;
    private boolean holdsZeroizeLock = false;

    private CipherEngine engine;

    /**
     * Holds the canonical name, such as "DES-EDE" or "RSA-OAEP", never the caller's string;
     * checkAccess, wrap and unwrap compare against these exact values.
     */
    private String algorithm;

    private Cipher2(String algorithm) {
        this.algorithm = algorithm;
    }

    public static Cipher2 getInstance(String algorithm) {
        // Triggers the self test on first use, so the test has already run by the time checkAccess
        // reads the status.
        CryptoContext.getInstance().ensurePowerUp();
        Cipher2 cipher;
        if (algorithm == null) {
            throw new IllegalArgumentException("algorithm is null");
        }
        // Matching is by case-insensitive prefix, so branch order matters: DES-EDE and DESEDE are
        // tested before DES, and RSA-OAEP before RSA. For example "rsa-oaep" selects RSA-OAEP
        // rather than plain RSA.
        if (algorithm.toUpperCase().startsWith("SEED")) {
            cipher = new Cipher2("SEED");
            cipher.engine = new SeedCipher();
        } else if (algorithm.toUpperCase().startsWith("ARIA")) {
            cipher = new Cipher2("ARIA");
            cipher.engine = new AriaCipher();
        } else if (algorithm.toUpperCase().startsWith("AES")) {
            cipher = new Cipher2("AES");
            cipher.engine = new AesCipher();
        } else if (algorithm.toUpperCase().startsWith("DES-EDE") ||
                algorithm.toUpperCase().startsWith("DESEDE")) {
            cipher = new Cipher2("DES-EDE");
            cipher.engine = new DesEdeCipher();
        } else if (algorithm.toUpperCase().startsWith("DES")) {
            cipher = new Cipher2("DES");
            cipher.engine = new DesCipher();
        } else if (algorithm.toUpperCase().startsWith("RC2")) {
            cipher = new Cipher2("RC2");
            cipher.engine = new Rc2Cipher();
        } else if (algorithm.toUpperCase().startsWith("RC4")) {
            cipher = new Cipher2("RC4");
            cipher.engine = new Rc4Cipher();
        } else if (algorithm.toUpperCase().startsWith("RSA-OAEP")) {
            cipher = new Cipher2("RSA-OAEP");
            cipher.engine = new RsaOaepCipher();
        } else if (algorithm.toUpperCase().startsWith("RSA")) {
            cipher = new Cipher2("RSA");
            cipher.engine = new RsaCipher();
        } else {
            throw new IllegalArgumentException("algorithm is invalid: " + algorithm);
        }
        // A transformation needs two slashes: "AES/CBC/PKCS5Padding" gives mode "CBC" and padding
        // "PKCS5Padding", passed in the caller's case. With no slash neither setMode nor
        // setPadding is called; with one slash, as in "AES/CBC", the name is rejected.
        int x = algorithm.indexOf("/");
        if (x >= 0) {
            int y = algorithm.indexOf("/", x + 1);
            if (y < 0) {
                throw new IllegalArgumentException("algorithm-transformation is invalid: " + algorithm);
            }
            try {
            	String algOp = algorithm.substring(x + 1, y);
            	String pad = algorithm.substring(y + 1);
                cipher.engine.setMode(algOp);
                cipher.engine.setPadding(pad);
            } catch (Exception e) {
                throw new IllegalArgumentException("algorithm-transformation is invalid: " + algorithm + "\n<caused> " + ExceptionUtil.getStackTrace(e));
            }
        }
        // Thread.holdsLock is true only when the current thread is inside a synchronized block on
        // that lock. That happens when this cipher is created during the self test, or during a
        // zeroization that runs while the test is in progress.
        cipher.holdsPowerUpLock = Thread.holdsLock(CryptoContext.powerUpLock);
        cipher.holdsZeroizeLock = Thread.holdsLock(CryptoContext.zeroizeLock);
        checkAccess(cipher);
        return cipher;
    }

    /**
     * Throws CryptoAccessException unless the current status allows this cipher. GENERAL_MODE
     * allows every algorithm, APPROVED_MODE only SEED, ARIA and RSA-OAEP, and
     * POWER_UP_TEST_PROCESSING only objects created inside the test's locks. Every other status,
     * including ON_ERROR, is refused.
     */
    private static void checkAccess(Cipher2 cipher) {
        CryptoContext.getInstance().ensurePowerUp();
        int mode = CryptoContext.getInstance().getStatus();
        String algorithm = cipher.algorithm;
        boolean holdsPowerUpLock = cipher.holdsPowerUpLock;
        switch (mode) {
            case CryptoContext.GENERAL_MODE:
                break;
            case CryptoContext.POWER_UP_TEST_PROCESSING:
                if (!holdsPowerUpLock && !cipher.holdsZeroizeLock) {
                    throw new CryptoAccessException("access denied on POWER_UP_TEST_PROCESSING");
                }
                break;
            case CryptoContext.APPROVED_MODE:
                // The check runs again on every call, so an RSA or AES cipher created in
                // GENERAL_MODE is refused here once the context switches to APPROVED_MODE.
                if (!algorithm.equals("SEED") && !algorithm.equals("ARIA") &&
                        !algorithm.equals("RSA-OAEP")) {
                    throw new CryptoAccessException("non-approved algorithm is denied on " +
                    		"APPROVED_MODE");
                }
                break;
            case CryptoContext.ON_ERROR:
                throw new CryptoAccessException("access denied on ON_ERROR, " +
                		CryptoContext.getInstance().getMessage());
            default:
                throw new CryptoAccessException("GENERAL_MODE or APPROVED_MODE required");
        }
    }

    public final int getOutputSize(int inputLength) {
        checkAccess(this);
        return this.engine.getOutputSize(inputLength);
    }

    public final String getAlgorithm() {
        checkAccess(this);
        return this.algorithm;
    }

    /**
     * Accepts only SEED, ARIA and RSA-OAEP; RSA-OAEP refuses key types 1 and 2 (public and private).
     */
    public Key unwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType) throws InvalidKeyException, NoSuchAlgorithmException {
        checkAccess(this);
        if (this.algorithm.equals("SEED") || this.algorithm.equals("ARIA") ||
                this.algorithm.equals("RSA-OAEP")) {
            if (this.algorithm.equals("RSA-OAEP") && (wrappedKeyType == 1 ||
                    wrappedKeyType == 2)) {
                throw new RuntimeException("not Supported...Asymmetric Key unwrap with RSA");
            } else {
                // Unlike update and doFinal, this path makes no opMode check; init(UNWRAP_MODE,
                // ...) hands DECRYPT_MODE to the engine.
                return this.engine.unwrap(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType);
            }
        } else {
            throw new RuntimeException("not Supported... this Algorithm " + this.algorithm);
        }
    }

    public final void init(int opMode, Key key) throws InvalidKeyException {
        checkAccess(this);
        // Values outside 1 to 4, including NO_MODE, are rejected before the engine is touched.
        if (opMode != Cipher2.ENCRYPT_MODE && opMode != Cipher2.DECRYPT_MODE &&
                opMode != Cipher2.WRAP_MODE && opMode != Cipher2.UNWRAP_MODE) {
            throw new IllegalArgumentException("invalid opMode : " + opMode);
        } else {
            if (opMode == Cipher2.WRAP_MODE) {
                opMode = Cipher2.ENCRYPT_MODE;
            } else if (opMode == Cipher2.UNWRAP_MODE) {
                opMode = Cipher2.DECRYPT_MODE;
            }
            this.engine.init(opMode, key, null);
            this.opMode = opMode;
        }
    }

    public final void init(int opMode, Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException {
        checkAccess(this);
        if (opMode != Cipher2.ENCRYPT_MODE && opMode != Cipher2.DECRYPT_MODE &&
                opMode != Cipher2.WRAP_MODE && opMode != Cipher2.UNWRAP_MODE) {
            throw new IllegalArgumentException("invalid opMode : " + opMode);
        } else {
            if (opMode == Cipher2.WRAP_MODE) {
                opMode = Cipher2.ENCRYPT_MODE;
            } else if (opMode == Cipher2.UNWRAP_MODE) {
                opMode = Cipher2.DECRYPT_MODE;
            }
            this.engine.init(opMode, key, params, null);
            this.opMode = opMode;
        }
    }

    public byte[] wrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
        checkAccess(this);
        if (this.algorithm.equals("SEED") || this.algorithm.equals("ARIA") ||
                this.algorithm.equals("RSA-OAEP")) {
            // Under RSA-OAEP, any key that is a PrivateKey or PublicKey is refused; SEED and ARIA
            // pass every key on to the engine.
            if (this.algorithm.equals("RSA-OAEP") &&
                    (key instanceof PrivateKey || key instanceof PublicKey)) {
                throw new RuntimeException("not Supported...Asymmetric Key wrap with RSA");
            } else {
                return this.engine.wrap(key);
            }
        } else {
            throw new RuntimeException("not Supported... this Algorithm " + this.algorithm);
        }
    }

    public final byte[] update(byte[] input) throws IllegalBlockSizeException, BadPaddingException {
        // A null input throws NullPointerException, because input.length is read before any check.
        return this.update(input, 0, input.length);
    }

    public final byte[] update(byte[] input, int offset, int length) throws IllegalBlockSizeException, BadPaddingException {
        checkAccess(this);
        if (this.opMode != Cipher2.ENCRYPT_MODE && this.opMode != Cipher2.DECRYPT_MODE) {
            throw new IllegalArgumentException("object not initialized");
        } else {
            return this.engine.update(input, offset, length);
        }
    }

    public final int getBlockSize() {
        checkAccess(this);
        return this.engine.getBlockSize();
    }

    public final byte[] doFinal(byte[] input) throws IllegalBlockSizeException, BadPaddingException {
        checkAccess(this);
        if (this.opMode != Cipher2.ENCRYPT_MODE && this.opMode != Cipher2.DECRYPT_MODE) {
            throw new IllegalArgumentException("object not initialized");
        } else {
            // Always processes the whole array; the three-argument form handles a slice.
            return this.engine.doFinal(input, 0, input.length);
        }
    }

    public final byte[] doFinal(byte[] input, int offset, int length) throws IllegalBlockSizeException, BadPaddingException {
        checkAccess(this);
        if (this.opMode != Cipher2.ENCRYPT_MODE && this.opMode != Cipher2.DECRYPT_MODE) {
            throw new IllegalArgumentException("object not initialized");
        } else {
            return this.engine.doFinal(input, offset, length);
        }
    }

    /**
     * Cloning is always refused, so two Cipher2 objects never share one engine through clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

}
