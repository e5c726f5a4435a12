package dorlato.xcrypto;

import dorlato.jce.provider.key.AesKeyGenerator;
import dorlato.jce.provider.key.AriaKeyGenerator;
import dorlato.jce.provider.key.DesEdeKeyGenerator;
import dorlato.jce.provider.key.DesKeyGenerator;
import dorlato.jce.provider.key.Rc2KeyGenerator;
import dorlato.jce.provider.key.Rc4KeyGenerator;
import dorlato.jce.provider.key.SeedKeyGenerator;

import javax.crypto.SecretKey;

/**
 * 키 생성기 객체이다. BTW-Crypto 의 동작 모드에 따라서 사용할 수 있는
 * 알고리즘 종류가 달라진다.
 * <p/>
 * <pre>
           | GENERAL_MODE                 | APPROVED_MODE
   --------+------------------------------+-----------------------------
   SEED    | checked                      | checked
   ARIA    | checked                      | checked
   AES     | checked                      | NOT Supported
   DES     | checked                      | NOT Supported
   DES-EDE | checked                      | NOT Supported
   RC2     | checked                      | NOT Supported
   RC4     | checked                      | NOT Supported
 * </pre>
 * <p/>
 * clone 함수는 지원하지 않으며, 호출하면 CloneNotSupportedException 예외가 발생한다.
 *
 * @see CryptoContext
 */
public class SecretKeyGenerator {
    /**
     * KeyGenerator 구현객체의 내부 필드 이다.
     */
    public KeyGeneratorEngine engine = null;
    /**
     * 임의데이터를 유도할 난수발생기 객체이다.
     */
    private CryptoSecureRandom random = null;

    /**
     * KeyGenerator 구현객체가 현재 사용하고 있는 알고리즘에 대한 내부 필드 이다.
     */
    public String algorithm = null;

    private boolean holdsPowerUpLock = false;
    private boolean holdsZeroizeLock = false;

    /**
     * Only fixes the name; getInstance attaches the engine afterwards, and an object built here
     * directly gets its engine from checkAccess on first use.
     */
    public SecretKeyGenerator(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * 지정된 이름을 갖는 비밀키 생성 객체를 반환한다.
     *
     * @param algorithm 사용하고자 하는 알고리즘의 이름
     * @return 생성된 비밀키 생성기 객체
     * @throws IllegalArgumentException algorithm 인자가 null 이거나 지원하지 않는
     *                                  알고리즘인 경우 발생한다.
     * @throws CryptoAccessException    현재 CryptoContext 의 상태에서 algorithm 의
     *                                  사용이 허용되지 않는 경우 발생한다.
     */
    public static SecretKeyGenerator getInstance(String algorithm) {
        SecretKeyGenerator obj;
        // The power-up runs before the argument checks, so even a call with a null name first
        // starts the self test while the context is still INITIALIZED.
        CryptoContext.getInstance().ensurePowerUp();
        if (algorithm == null) {
            throw new IllegalArgumentException("algorithm is null");
        }
        // Names match in any case but are stored in one spelling, because checkAccess and
        // generateKey compare them with equals.
        if (algorithm.equalsIgnoreCase("ARIA")) {
            obj = new SecretKeyGenerator("ARIA");
            obj.engine = new AriaKeyGenerator();
        } else if (algorithm.equalsIgnoreCase("SEED")) {
            obj = new SecretKeyGenerator("SEED");
            obj.engine = new SeedKeyGenerator();
        } else if (algorithm.equalsIgnoreCase("AES")) {
            obj = new SecretKeyGenerator("AES");
            obj.engine = new AesKeyGenerator();
        } else if (algorithm.equalsIgnoreCase("DES")) {
            obj = new SecretKeyGenerator("DES");
            obj.engine = new DesKeyGenerator();
        } else if (algorithm.equalsIgnoreCase("DES-EDE")) {
            obj = new SecretKeyGenerator("DES-EDE");
            obj.engine = new DesEdeKeyGenerator();
        } else if (algorithm.equalsIgnoreCase("RC2")) {
            obj = new SecretKeyGenerator("RC2");
            obj.engine = new Rc2KeyGenerator();
        } else if (algorithm.equalsIgnoreCase("RC4")) {
            obj = new SecretKeyGenerator("RC4");
            obj.engine = new Rc4KeyGenerator();
        } else {
            throw new IllegalArgumentException("algorithm is invalid: " + algorithm);
        }
        // Records whether the creating thread is inside the power-up or zeroize lock. These flags
        // are taken once, here, and let this object pass checkAccess while the status is
        // POWER_UP_TEST_PROCESSING.
        obj.holdsPowerUpLock = Thread.holdsLock(CryptoContext.powerUpLock);
        obj.holdsZeroizeLock = Thread.holdsLock(CryptoContext.zeroizeLock);
        checkAccess(obj);
        return obj;
    }

    /**
     * Shared by every public operation. The status is read again on each call, so a mode change
     * after creation takes effect on the next use.
     */
    private static void checkAccess(SecretKeyGenerator obj) {
        CryptoContext.getInstance().ensurePowerUp();
        // An object built with the public constructor gets the engine getInstance gives its name.
        if (obj.engine == null) {
            obj.engine = getInstance(obj.algorithm).engine;
        }
        int mode = CryptoContext.getInstance().getStatus();
        String algorithm = obj.algorithm;
        boolean holdsPowerUpLock = obj.holdsPowerUpLock;
        switch (mode) {
            case CryptoContext.GENERAL_MODE:
                break;
            case CryptoContext.POWER_UP_TEST_PROCESSING:
                if (!holdsPowerUpLock && !obj.holdsZeroizeLock) {
                    throw new CryptoAccessException("access denied on POWER_UP_TEST_PROCESSING");
                }
                break;
            case CryptoContext.APPROVED_MODE:
                // In APPROVED_MODE only SEED and ARIA pass; the other five throw here.
                if (!algorithm.equals("SEED") && !algorithm.equals("ARIA")) {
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

    /**
     * 설정된 난수발생기를 사용하여 새로운 비밀키를 생성한다.
     * APPROVED_MODE 에서 생성된 SEED/ARIA 비밀키는 CryptoContext 에 SecureParameter 로
     * 등록된다.
     *
     * @return 생성된 비밀키 객체
     * @throws CryptoAccessException    현재 CryptoContext 의 상태에서 사용이 허용되지
     *                                  않는 경우 발생한다.
     * @throws IllegalArgumentException SEED/ARIA 생성기에 난수발생기가 지정되지 않은 경우
     *                                  발생한다.
     */
    public SecretKey generateKey() {
        checkAccess(this);
        // SEED and ARIA need a random set through one of the init methods before generating, in
        // any mode.
        if ((algorithm.equals("SEED") || algorithm.equals("ARIA"))) {
            if (random == null) {
                throw new IllegalArgumentException("Approved-PRNG not assigned");
            }
        }
        SecretKey key = engine.generateKey();
        CryptoContext cryptoContext = CryptoContext.getInstance();
        // Status is read after generation. In APPROVED_MODE the SEED/ARIA key is registered so
        // CryptoContext can erase it when the mode leaves APPROVED_MODE.
        if (CryptoContext.APPROVED_MODE == cryptoContext.getStatus()) {
            if (algorithm.equals("SEED") || algorithm.equals("ARIA")) {
                cryptoContext.addSecureParameter(key);
            }
        }
        return key;
    }

    /**
     * "DSA-RNG-SHA1" 난수발생기를 생성하여 지정된 크기의 비밀키를 생성하도록 생성기를
     * 초기화한다.
     *
     * @param keysize 생성기를 통해 생성될 비밀키의 크기
     * @throws CryptoAccessException 현재 CryptoContext 의 상태에서 사용이 허용되지
     *                               않는 경우 발생한다.
     */
    public void initWithSize(int keysize) {
        checkAccess(this);
        // Replaces any random given earlier with a new "DSA-RNG-SHA1" instance.
        random = CryptoSecureRandom.create("DSA-RNG-SHA1");
        this.initWithSizeAndRandom(keysize, random);
    }

    /**
     * 지정된 CryptoSecureRandom 객체와 크기를 사용하여 생성기를 초기화한다. 생성기 객체의 CryptoSecureRandom 객체는 지정된
     * random 으로 설정된다.
     *
     * @param keysize 생성기를 통해 생성될 비밀키의 크기
     * @param random  생성기에서 사용할 임의의 CryptoSecureRandom 객체
     * @throws CryptoAccessException 현재 CryptoContext 의 상태에서 사용이 허용되지
     *                               않는 경우 발생한다.
     */
    public void initWithSizeAndRandom(int keysize, CryptoSecureRandom random) {
        checkAccess(this);
        // Stored before engine.init, so the random stays set even if init throws.
        this.random = random;
        engine.init(keysize, this.random);
    }

    /**
     * 지정된 CryptoSecureRandom 객체로 생성기를 초기화한다. 생성기의 CryptoSecureRandom
     * 객체는 지정된 CryptoSecureRandom 객체로 설정된다.
     * <p/>
     * ARIA/AES 알고리즘은 키 크기를 지정해야 하므로 이 함수를 사용할 수 없다.
     *
     * @param random 생성기에서 사용할 임의의 CryptoSecureRandom 객체
     * @throws CryptoAccessException    현재 CryptoContext 의 상태에서 사용이 허용되지
     *                                  않는 경우 발생한다.
     * @throws IllegalArgumentException ARIA/AES 알고리즘인 경우 발생한다.
     */
    public void initWithRandom(CryptoSecureRandom random) {
        checkAccess(this);
        // ARIA and AES need a key size; use initWithSize or initWithSizeAndRandom for them.
        if (this.algorithm == "ARIA" || this.algorithm == "AES") {
            throw new IllegalArgumentException(this.algorithm + " needs KeySize");
        }
        this.random = random;
        this.engine.init(this.random);
    }

    /**
     * 키생성기의 이름을 반환하는 함수이다.
     *
     * @return algorithm 설정된 알고리즘 이름
     */
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies are refused, so every generator comes from getInstance and its access checks.
        throw new CloneNotSupportedException(" not Supported");
    }
}
