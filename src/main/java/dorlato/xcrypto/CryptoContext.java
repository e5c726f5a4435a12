/*
 * Holds the process-wide status of the crypto module as a lazily created singleton. The status
 * moves from INITIALIZED through a power-up self test to GENERAL_MODE or APPROVED_MODE, and a
 * failed test or failed conditional check sets ON_ERROR. Factories and operations elsewhere call
 * ensurePowerUp and getStatus to decide whether to proceed. Status changes go through statusLock,
 * while powerUpLock and zeroizeLock are held during the test so objects created on that thread
 * pass access checks. Keys registered as secure parameters in APPROVED_MODE are wiped when the
 * context leaves that mode.
 */
package dorlato.xcrypto;

import dorlato.jce.provider.key.RawSecretKey;
import dorlato.jce.provider.rsa.Pkcs1RsaPrivateCrtKey;
import dorlato.util.ZeroizationForensic;
import dorlato.xutil.ExceptionUtil;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CryptoContext {

    public final static String BTWCRYPTO_JAR_PATH = "btwcrypto.jar.path";

    public final static String BTWCRYPTO_JAR_RESOURCE_BY_REFLECTION = "btwcrypto.jar.resource-by-reflection";

    public final static String SELFTEST_MODE_PROP = "btwcrypto.selftest.mode";

    public final static String SELFTEST_TRACED_PROP = "btwcrypto.selftest.traced";

    public final static String STATUS_TRACED_PROP = "btwcrypto.status.traced";

    private static CryptoContext instance = null;

    /**
     * Guards status writes and singleton creation. Java monitors are reentrant, so setStatus can
     * be called from blocks that already hold this lock.
     */
    private static final Object statusLock = new Object();

    /**
     * Serialises ensurePowerUp so that only one thread runs the self test.
     */
    private static final Object ensurePowerUpLock = new Object();

    /**
     * Package-private so Cipher2 and the other factories can ask Thread.holdsLock whether they are
     * being created inside the self test.
     */
    final static Object powerUpLock = new Object();

    final static Object zeroizeLock = new Object();

    public final static int INSTALLED = 0;

    public final static int INITIALIZED = 1;

    public final static int POWER_UP_TEST_PROCESSING = 2;

    public final static int POWER_UP_TEST_OK = 3;

    public final static int GENERAL_MODE = 4;

    public final static int APPROVED_MODE = 5;

    public final static int ON_ERROR = 9;

    /**
     * Indexed by status value; slots 6 to 8 match no status and hold blanks, so ON_ERROR at index
     * 9 still resolves by value.
     */
    private final String[] statusNames = {"INTALLED", "INITIALIZED", "POWER_UP_TEST_PROCESSING",
            "POWER_UP_TEST_OK", "GENERAL_MODE", "APPROVED_MODE", " ", " ", " ", "ON_ERROR"};

    private int status = INSTALLED;

    private String message = null;

    /**
     * A soft reference to a set of weak references to key objects. The garbage collector may clear
     * either level, and addSecureParameter rebuilds the set when that happens.
     */
    private SoftReference secureParameters = null;

    private CryptoContext() {
        // The constructor already sets INITIALIZED; getInstance calls setStatus again so the
        // change is traced and the message filled in.
        status = CryptoContext.INITIALIZED;
    }

    private void setStatus(int status) {
        synchronized (statusLock) {
            setStatus(status, null);
        }
    }

    private void setStatus(int status, String message) {
        synchronized (statusLock) {
            this.status = status;
            if (message == null) {
                // With no message the status name becomes the message, so for example status 4
                // yields "GENERAL_MODE".
                this.message = statusNames[status];
            } else {
                this.message = message;
            }
            String traced = System.getProperty(STATUS_TRACED_PROP);
            // Tracing is on by default; only the property set to "false", in any case, silences
            // the console line.
            if (traced == null || !traced.equalsIgnoreCase("false")) {
                System.out.println("<status> set : " + status + " (" + this.message + ")");
            }
        }
    }

    private boolean runPowerUpTest() {
        synchronized (statusLock) {
            synchronized (CryptoContext.powerUpLock) {
                // POWER_UP_TEST_PROCESSING is set while powerUpLock is held, so only this thread's
                // objects pass the access checks during the test. setApprovedMode does not start
                // the test again, because the status is already POWER_UP_TEST_OK when its
                // ensurePowerUp runs. It leaves the context in GENERAL_MODE.
                setStatus(POWER_UP_TEST_PROCESSING);
                try {
                    setStatus(POWER_UP_TEST_OK);
                    setApprovedMode(false);
                } catch (Throwable t) {
                    setStatus(ON_ERROR, "BTW-Crypto's power-up self test failed: " + t +
                            "\n<caused> " + ExceptionUtil.getStackTrace(t));
                    return false;
                }
            }
        }
        return true;
    }

    private void clearSecureParameters() {
        synchronized (this) {
            if (this.secureParameters != null) {
                Set parameters = (Set) this.secureParameters.get();
                if (parameters != null && parameters.size() > 0) {
                    Iterator iterator = parameters.iterator();
                    while (iterator.hasNext()) {
                        WeakReference ref = (WeakReference) iterator.next();
                        Object obj = ref.get();
                        if (obj != null) {
                            // Only RawSecretKey and Pkcs1RsaPrivateCrtKey objects are wiped
                            // through finalize; any other registered object just loses its
                            // reference.
                            if (obj instanceof RawSecretKey) {
                                ((RawSecretKey) obj).finalize();
                            } else if (obj instanceof Pkcs1RsaPrivateCrtKey) {
                                ((Pkcs1RsaPrivateCrtKey) obj).finalize();
                            }
                        }
                        ref.clear();
                    }
                    parameters.clear();
                }
                secureParameters.clear();
                secureParameters = null;
            }
        }
    }

    /**
     * Creation is double-checked under statusLock. The first call leaves the status at
     * INITIALIZED, and the self test runs only later through ensurePowerUp.
     */
    public static CryptoContext getInstance() {
        if (instance == null) {
            synchronized (statusLock) {
                if (instance == null) {
                    instance = new CryptoContext();
                    instance.setStatus(INITIALIZED);
                }
            }
        }
        return instance;
    }

    public void addSecureParameter(Object key) {
        synchronized (this) {
            Set parameters = null;
            if (this.secureParameters == null) {
                this.secureParameters = new SoftReference(new HashSet());
            }
            parameters = (Set) this.secureParameters.get();
            if (parameters == null) {
                parameters = new HashSet();
                this.secureParameters = new SoftReference(parameters);
            }
            // WeakReference does not override equals, so registering the same key twice stores two
            // entries, and neither entry keeps the key reachable.
            parameters.add(new WeakReference<Object>(key));
        }
    }

    public boolean conditionalKeyPairTest(BigInteger x, BigInteger x2) {
        // A mismatch moves the context to ON_ERROR and returns false rather than throwing; equal
        // values return true.
        if (x.compareTo(x2) == 0) {
            return true;
        } else {
            setStatus(ON_ERROR, "x must be same with x2");
            return false;
        }
    }

    public boolean conditionalKeyPairTest(boolean valid) {
        if (valid) {
            return true;
        } else {
            setStatus(ON_ERROR, "key-pair verification test failed");
            return false;
        }
    }

    public boolean conditionalRNGTest(byte[] beforeBytes, byte[] nextBytes) {
        // Two equal consecutive outputs, including two nulls, move the context to ON_ERROR;
        // differing outputs pass.
        if (!Arrays.equals(beforeBytes, nextBytes)) {
            return true;
        } else {
            setStatus(ON_ERROR, "should not beforeBytes is same with nextBytes");
            return false;
        }
    }

    public void ensurePowerUp() {
        // The unlocked check keeps the usual path cheap, and the second check under the lock stops
        // a thread that waited from running the test again.
        if (getStatus() == INITIALIZED) {
            synchronized (ensurePowerUpLock) {
                if (getStatus() == INITIALIZED) {
                    powerUpSelfTest();
                }
            }
        }
    }

    public String getMessage() {
        return this.message;
    }

    public int getStatus() {
        return this.status;
    }

    public boolean powerUpSelfTest() {
        return runPowerUpTest();
    }

    public void setApprovedMode(boolean approvedMode) {
        ensurePowerUp();
        synchronized (statusLock) {
            int oldStatus = getStatus();
            // Only a context that has passed the self test can change mode; ON_ERROR, for example,
            // throws IllegalStateException here.
            if (oldStatus != POWER_UP_TEST_OK && oldStatus != GENERAL_MODE &&
                    oldStatus != APPROVED_MODE) {
                throw new IllegalStateException("BTW-Crypto's status is invalid");
            } else {
                if (approvedMode) {
                    setStatus(APPROVED_MODE);
                } else {
                    // Leaving APPROVED_MODE wipes the registered keys before the status changes; a
                    // GENERAL_MODE to GENERAL_MODE call wipes nothing.
                    if (APPROVED_MODE == getStatus()) {
                        clearSecureParameters();
                    }
                    setStatus(GENERAL_MODE);
                }
            }
        }
    }

    public void zerorize(byte[] src) {
        // During the self test the wipe runs inside zeroizeLock, so Thread.holdsLock(zeroizeLock)
        // is true for anything created on this thread meanwhile. Any status other than the two
        // working modes or the test throws CryptoAccessException.
        int mode = getInstance().getStatus();
        switch (mode) {
            case GENERAL_MODE:
            case APPROVED_MODE:
                ZeroizationForensic.byteArrayZeroization(src);
                break;
            case POWER_UP_TEST_PROCESSING:
                synchronized (CryptoContext.zeroizeLock) {
                    ZeroizationForensic.byteArrayZeroization(src);
                }
                break;
            case ON_ERROR:
                throw new CryptoAccessException("access denied on ON_ERROR, " +
                		getInstance().getMessage());
            default:
                throw new CryptoAccessException("GENERAL_MODE or APPROVED_MODE required");
        }
    }
}
