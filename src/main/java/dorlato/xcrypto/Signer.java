package dorlato.xcrypto;

import dorlato.jce.provider.kcdsa.KcdsaSignature;
import dorlato.jce.provider.rsa.RsaMd5Signature;
import dorlato.jce.provider.rsa.RsaSha1Mgf1Signature;
import dorlato.jce.provider.rsa.RsaSha1Signature;
import dorlato.jce.provider.rsa.RsaSha256Signature;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

/**
 * Wraps a signature engine with the module access checks and a state that allows update, sign and
 * verify only after the matching init.
 */
public class Signer {

    private final static int STATE_UNINITIALIZED = 0;

    private final static int STATE_SIGN = 2;
    
    private final static int STATE_VERIFY = 3;

    /**
     * 정확한 동작을 보장하기 위해, engine 은 반드시 사용하는 클라이언트가 정해진 타이밍에 초기화 해야만
     * 한다.
     * update(),sign(),verify() 함수는 무조건 initSign() 이나 initVerify()
     * 함수가 호출된 후 수행되어야 한다.
     */
    private SignerEngine engine;

    private int state = STATE_UNINITIALIZED;

    private boolean holdsPowerUpLock = false;
    private boolean holdsZeroizeLock = false;

    private String algorithm;

    private Signer(String algorithm) {
        this.algorithm = algorithm;
    }

    public static Signer getInstance(String algorithm) {
        CryptoContext.getInstance().ensurePowerUp();
        Signer signer;
        if (algorithm == null) {
            throw new IllegalArgumentException("algorithm is null");
        }
        if (algorithm.equalsIgnoreCase("MD5withRSA")) {
            signer = new Signer("MD5withRSA");
            signer.engine = new RsaMd5Signature();
        } else if (algorithm.equalsIgnoreCase("SHA1withRSA")) {
            signer = new Signer("SHA1withRSA");
            signer.engine = new RsaSha1Signature();
        } else if (algorithm.equalsIgnoreCase("SHA256withRSA")) {
            signer = new Signer("SHA256withRSA");
            signer.engine = new RsaSha256Signature();
        } else if (algorithm.equalsIgnoreCase("SHA1withRSAandMGF1")) {
            signer = new Signer("SHA1withRSAandMGF1");
            signer.engine = new RsaSha1Mgf1Signature();
        } else if (algorithm.equalsIgnoreCase("HAS160withKCDSA")) {
            // Both KCDSA variants are stored as "KCDSA", so getAlgorithm returns that rather than
            // the requested name.
            signer = new Signer("KCDSA");
            signer.engine = new KcdsaSignature("kcdsa1WithHAS160");
        } else if (algorithm.equalsIgnoreCase("SHA1withKCDSA")) {
            signer = new Signer("KCDSA");
            signer.engine = new KcdsaSignature("kcdsa1WithSHA1");
        } else {
            throw new IllegalArgumentException("algorithm is invalid: " + algorithm);
        }
        // Lock flags are taken at creation and used by checkAccess during
        // POWER_UP_TEST_PROCESSING.
        signer.holdsPowerUpLock = Thread.holdsLock(CryptoContext.powerUpLock);
        signer.holdsZeroizeLock = Thread.holdsLock(CryptoContext.zeroizeLock);
        checkAccess(signer);
        return signer;
    }

    /**
     * Runs before every public operation, so a status change applies to existing objects. In
     * APPROVED_MODE, MD5withRSA and SHA256withRSA are refused, while the SHA1 RSA variants and
     * KCDSA pass.
     */
    private static void checkAccess(Signer signer) {
        CryptoContext.getInstance().ensurePowerUp();
        String algorithm = signer.algorithm;
        boolean holdsPowerUpLock = signer.holdsPowerUpLock;
        int mode = CryptoContext.getInstance().getStatus();
        switch (mode) {
            case CryptoContext.GENERAL_MODE:
                break;
            case CryptoContext.POWER_UP_TEST_PROCESSING:
                if (!holdsPowerUpLock && !signer.holdsZeroizeLock) {
                    throw new CryptoAccessException("access denied on POWER_UP_TEST_PROCESSING");
                }
                break;
            case CryptoContext.APPROVED_MODE:
                // KCDSA signers are stored under the name "KCDSA"
                if (!algorithm.equals("SHA1withRSA") &&
                        !algorithm.equals("SHA1withRSAandMGF1") &&
                        !algorithm.equals("SHA1withKCDSA") &&
                        !algorithm.equals("HAS160withKCDSA") &&
                        !algorithm.equals("KCDSA")) {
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
     * 이 서명 객체와 관련된 알고리즘의 이름을 반환하는 함수이다.
     *
     * @return algorithm 알고리즘의 이름
     */
    public final String getAlgorithm() {
        checkAccess(this);
        return algorithm;
    }

    /**
     * 서명 또는 검증을 위한 데이터의 단일 바이트 입력을 업데이트 한다. 호출 순서 제한조건은
     * update(byte[]) 와 동일하다.
     *
     * @param b 업데이트 입력 바이트
     * @throws IllegalArgumentException 서명 또는 검증을 위해 사용하도록 초기화되지
     *                                  않은 경우에 발생한다.
     */
    public final void update(byte b) throws SignatureException {
        checkAccess(this);
        // Either init mode allows update; UNINITIALIZED throws.
        if ((state != STATE_VERIFY) && (state != STATE_SIGN)) {
            throw new IllegalArgumentException("object not initialized for signing or verification");
        }
        engine.update(b);
    }

    /**
     * 지정된 개인키를 사용하여 이 서명 객체를 서명 모드로 초기화 한다. 이 서명 객체가 이미
     * 초기화 되었더라도 개인키/서명 모드로 다시 설정된다.
     *
     * @param privateKey 데이터를 서명하는데 필요한 개인키
     * @throws java.security.InvalidKeyException 잘못 지정된 키인 경우에 발생한다.
     */
    public final void initSign(PrivateKey privateKey) throws InvalidKeyException {
        checkAccess(this);
        engine.initSign(privateKey);
        // State is set only after the engine accepts the key, so an InvalidKeyException leaves the
        // previous state and key.
        state = STATE_SIGN;
    }

    /**
     * 지정된 공개키로 이 서명 객체를 초기화한다. 이 서명 객체가 이미 초기화 되었더라도
     * 공개키/검증 모드로 다시 설정된다.
     *
     * @param publicKey 서명을 확인하는데 필요한 공개키
     * @throws java.security.InvalidKeyException 잘못 지정된 키인 경우에 발생한다.
     */
    public final void initVerify(PublicKey publicKey) throws InvalidKeyException {
        checkAccess(this);
        engine.initVerify(publicKey);
        state = STATE_VERIFY;
    }

    /**
     * 서명 또는 검증을 위한 데이터의 버퍼 입력을 업데이트 한다. data 인자가 null 이면 NullPointerException
     * 예외가 발생된다.
     *
     * @param data 입력버퍼
     * @throws IllegalArgumentException 이 서명 객체가 서명 또는 검증을 위해 사용하도록 초기화되지 않은
     *                                  경우에 발생한다.
     */
    public final void update(byte[] data) throws SignatureException {
        // A null data array throws NullPointerException here, before any access check.
        this.update(data, 0, data.length);
    }

    /**
     * 데이터의 버퍼 입력을 업데이트 한다.
     *
     * @param data   데이터
     * @param offset data 배열에서 이 서명 객체가 서명이나 검증에
     *               사용할 데이터의 시작 오프셋
     * @param length 데이터 버퍼 길이
     * @throws IllegalArgumentException
     *          이 서명 객체가 서명 또는 검증을 위해
     *          사용하도록 초기화되지 않은 경우에 발생한다.
     */
    public final void update(byte[] data, int offset, int length)
            throws SignatureException {
        checkAccess(this);
        if (state == STATE_SIGN || state == STATE_VERIFY) {
            engine.update(data, offset, length);
        } else {
            throw new IllegalArgumentException("object not initialized for signing or verification");
        }
    }

    /**
     * 지정된 서명을 업데이트 된 데이터에 대해 검증한다.
     *
     * @param signature 검사할 서명
     * @return 서명이 올바르면 true, 그렇지 않으면 false
     * @throws IllegalArgumentException 이 서명 객체가 검증을 위해
     *                                  초기화되지 않은 경우 발생한다.
     */
    public final boolean verify(byte[] signature) throws SignatureException {
        checkAccess(this);
        // Only an object set up by initVerify can verify; a signing object throws.
        if (state == STATE_VERIFY) {
            return engine.verify(signature);
        } else {
            throw new IllegalArgumentException("object not initialized for verification");
        }
    }

    /**
     * 업데이트 된 데이터의 서명 바이트를 반환한다.
     *
     * @return 데이터의 서명
     * @throws IllegalArgumentException 이 서명 객체가 서명을 위해 초기화되지 않은 경우에
     *                                  발생한다.
     */
    public final byte[] sign() throws SignatureException {
        checkAccess(this);
        // Only an object set up by initSign can sign.
        if (state == STATE_SIGN) {
            return engine.sign();
        } else {
            throw new IllegalArgumentException("object not initialized for signing");
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

}
