package dorlato.xcrypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * 이 class 는 MAC (data 의 무결성과 verification 의 통합) 을 지원하는 algorithm 의 핵심기능을 제공한다.
 * 
 *
 */
public class CryptoMac {

	protected static final int IDLE = 0;
	protected static final int BUSY = 1;
	
	private int keyed = IDLE;
	/**
	 * engine and algorithmName are public, so code outside this class can replace them after
	 * create and bypass the name that checkAccess relies on.
	 */
	public MacEngine engine = null;
	public String algorithmName = null;
	private boolean lockHeldAtCreate;
	private boolean otherLockHeldAtCreate;

	/**
	 * The public constructor leaves engine null until checkAccess, on first use, attaches the
	 * engine create gives for the name; only instances from create or clone have their lock flags
	 * set.
	 */
	public CryptoMac(String algorithm) {
		this.lockHeldAtCreate = false;
		this.otherLockHeldAtCreate = false;
		this.algorithmName = algorithm;
	}

	/**	
	 * 주어진 engine 에 이해 instance 가 생성된다. 
	 * 
	 * <p>APPROVE_MODE 에서는 다음의 MAC 만이 대기상태가 된다:	
	 * 		SHA1, SHA256, SHA384, SHA512, HAS160.
	 * 
	 * @param		algorithm		 engine 을 알려주는  String  
	 * 
	 * @return			MAC instance 는 정상동작한 instance 를 돌려받는다.
	 * 		Zeroize 또는 Power-Up test 가 처리되는 동안 이 instance 의 operation 들을
	 * 		사용하는 all the thread 들은 denied 된다.
	 * 
	 * @exception		IllegalArgumentException MAC algorithm 이 null 또는 임의의 algorithm 을 알수없는 경우.
	 * *@see MacEngine
	 * */
	public static CryptoMac create(String algorithm)
	{
		CryptoContext.getInstance().ensurePowerUp();
		if (algorithm == null)
			throw new IllegalArgumentException ("algorithm is null");

		CryptoMac it = null;
		// Both "HmacXXX" and "Hmac_XXX" are accepted without regard to case, and the instance
		// always stores the "HmacXXX" form used by checkAccess.
		if (algorithm.equalsIgnoreCase ("HmacSHA1" ) ||
			algorithm.equalsIgnoreCase ("Hmac_SHA1"))
		{
			it = new CryptoMac("HmacSHA1" );
			it.engine = new dorlato.jce.provider.hmac.HmacSHA1();
		}
		else if (algorithm.equalsIgnoreCase ("HmacMD5" ) ||
				algorithm.equalsIgnoreCase ("Hmac_MD5"))
		{
			it = new CryptoMac("HmacMD5" );
			it.engine = new dorlato.jce.provider.hmac.HmacMD5();
		}
		else if (algorithm.equalsIgnoreCase ("HmacMD2" ) ||
				algorithm.equalsIgnoreCase ("Hmac_MD2"))
		{
			it = new CryptoMac("HmacMD2" );
			it.engine = new dorlato.jce.provider.hmac.HmacMD2();
		}
		else if (algorithm.equalsIgnoreCase ("HmacSHA256" ) ||
			algorithm.equalsIgnoreCase ("Hmac_SHA256"))
		{
			it = new CryptoMac("HmacSHA256" );
			it.engine = new dorlato.jce.provider.hmac.HmacSHA256();
		}
		
		else if (algorithm.equalsIgnoreCase ("HmacSHA384" ) ||
				algorithm.equalsIgnoreCase ("Hmac_SHA384"))
		{
			it = new CryptoMac("HmacSHA384" );
			it.engine = new dorlato.jce.provider.hmac.HmacSHA384();
		}
		else if (algorithm.equalsIgnoreCase ("HmacSHA512" ) ||
				algorithm.equalsIgnoreCase ("Hmac_SHA512"))
		{
			it = new CryptoMac("HmacSHA512" );
			it.engine = new dorlato.jce.provider.hmac.HmacSHA512();
		}
		else if (algorithm.equalsIgnoreCase ("HmacHAS160" ) ||
				algorithm.equalsIgnoreCase ("Hmac_HAS160"))
		{
			it = new CryptoMac("HmacHAS160" );
			it.engine = new dorlato.jce.provider.hmac.HmacHAS160();
		}
		else if (algorithm.equalsIgnoreCase ("HmacMD4" ) ||
				algorithm.equalsIgnoreCase ("Hmac_MD4"))
		{
			it = new CryptoMac("HmacMD4" );
			it.engine = new dorlato.jce.provider.hmac.HmacMD4();
		}
		else
			throw new IllegalArgumentException ("algorithm is invalid: " + algorithm);
		
		// Lock flags are taken from the creating thread so that instances built inside the
		// power-up test or zeroize code remain usable while the context is in
		// POWER_UP_TEST_PROCESSING.
		it.lockHeldAtCreate = Thread.holdsLock (CryptoContext.powerUpLock);
		it.otherLockHeldAtCreate = Thread.holdsLock (CryptoContext.zeroizeLock);
		checkAccess (it);
		return it;
	}

	/*
	 	mode access algorithm
		-----------------------------------------------------------------------------
		'POWER_UP_TEST_PROCESSING'	생성 시 test lock 을 보유한 instance 만 Allow
		'GENERAL_MODE'	Allow			'HmacSHA1','HmacMD5','HmacMD2','HmacMD4','HmacSHA256','HmacSHA384','HmacSHA512','HmacHAS160'
		'APPROVED_MODE'	Allow			'HmacSHA1','HmacSHA256','HmacSHA384','HmacSHA512','HmacHAS160'
		'ON_ERROR'	Deny
		그 외	Deny
	 
	 Hmac_SHA1		HmacSHA1
	 Hmac_MD5		HmacMD5
	 Hmac_MD2		HmacMD2	
	 Hmac_SHA256	HmacSHA256
	 Hmac_SHA384	HmacSHA384
	 Hmac_SHA512	HmacSHA512
	 Hmac_HAS160	HmacHAS160
	 Hmac_MD4		HmacMD4 
	 */
	private static void checkAccess(CryptoMac it) {
		CryptoContext.getInstance().ensurePowerUp();
		// An instance from the public constructor gets the engine create gives for its name.
		if (it.engine == null)
			it.engine = create(it.algorithmName).engine;
		int mode = CryptoContext.getInstance().getStatus();
		String algorithm = it.algorithmName;
		boolean holdLockAtCreate = it.lockHeldAtCreate;

		// Mode 4 allows all algorithms; 5 allows only the SHA-family and HAS160 HMACs; 2 requires
		// a lock held at creation; 9 and all other values throw.
		if (mode == 4) // GENERAL_MODE
		{
			return ;
		}
		else if( mode == 5 ) // APPROVED_MODE
		{
			if( !algorithm.equals("HmacSHA1"	)
			&& !algorithm.equals("HmacSHA256"	)	
			&& !algorithm.equals("HmacSHA384"	)	
			&& !algorithm.equals("HmacSHA512"	)	
			&& !algorithm.equals("HmacHAS160"	))	
			{
				throw new CryptoAccessException ("non-approved algorithm is denied on APPROVED_MODE");
				
			}
		}
		else
		{
			if (mode != 2) // POWER_UP_TEST_PROCESSING
			{
				if (mode == 9) // ON_ERROR
					throw new CryptoAccessException ("access denied on ON_ERROR, " + CryptoContext.getInstance().getMessage() );
				else
					throw new CryptoAccessException ("GENERAL_MODE or APPROVED_MODE required");
			}
			
			// Either the power-up test lock or the zeroize lock held at creation lets the instance
			// run during POWER_UP_TEST_PROCESSING.
			if (!holdLockAtCreate && !it.otherLockHeldAtCreate)
				throw new CryptoAccessException ("access denied on POWER_UP_TEST_PROCESSING");
		}
	}

	/**	
	 * 
	 * <p>mode 의 각각에서의 action 은 아래와 같다:
	 * <ul><li>POWER_UP_TEST_PROCESSING : <br>- 생성 시 test lock 을 보유하지 않은 instance 는 CryptoAccessException 예외처리를 던진다.
	 * <li>GENERAL_MODE: <br>- algorithm 을 돌려받는다.
	 * <li>APPROVED_MODE: <br>-  algorithm 을 돌려받는다.
	 * <li>ON_ERROR: <br>- CryptoAccessException 예외처리를 던진다.
	 * <li>TERMINATE: <br>- CryptoAccessException 예외처리를 던진다.
	 * </ul>
	 * @return		algorithm 의 표준이름들
	 * */
	public String getAlgorithm()
	{
		checkAccess(this);
		return algorithmName;
	}
	
	/**	
	 * 
	 * 인스턴스를 생성하고 그 예정된 operation 들을 위해 이것을 초기화한다. 
	 * 
	 * <p>mode 의 각각에서의 action 은 아래와 같다:
	 * <ul><li>POWER_UP_TEST_PROCESSING : <br>- 생성 시 test lock 을 보유하지 않은 instance 는 CryptoAccessException 예외처리를 던진다.
	 * <li>GENERAL_MODE: <br>- secret-key 에 의해 사용된 MacEngine 을 instance 안에 넣는다
	 * <li>APPROVED_MODE: <br>- secret-key 에 의해 사용된 MacEngine 을 instance 안에 넣는다.
	 * <li>ON_ERROR: <br>- CryptoAccessException 예외처리를 던진다.
	 * <li>TERMINATE: <br>-  CryptoAccessException 예외처리를 던진다.
	 * </ul>
	 * @param			key- secret-key
	 *
	 * @exception		IllegalArgumentException - key 가 null
	 * @exception		InvalidKeyException - key 가 invalid secret-key 인 경우 
	 * @exception		InvalidAlgorithmParameterException - MacEngine 내에서의 algorithm-specific parameter 가 필요한 경우
	 * 
	 * @see InvalidKeyException 
	 * @see InvalidAlgorithmParameterException 
	 */
	public void init(Key key) throws InvalidKeyException, InvalidAlgorithmParameterException {
		checkAccess(this);
		if (key == null) 
			throw new IllegalArgumentException ("secret-key is null");
		// A null parameter spec is passed to the engine; whether that is accepted is up to the
		// engine.
		engine.init(key, null);
		// keyed becomes BUSY only after the engine accepts the key; if engine.init throws, the
		// previous keyed state is kept.
		keyed = BUSY;
	}

	/**
	 * 인스턴스를 생성하고 그 예정된 operation 들을 위해 이것을 초기화한다. 
	 * 
	 * <p>mode 의 각각에서의 action 은 아래와 같다:
	 * <ul><li>POWER_UP_TEST_PROCESSING : <br>- 생성 시 test lock 을 보유하지 않은 instance 는 CryptoAccessException 예외처리를 던진다.
	 * <li>GENERAL_MODE: <br>- secret-key 에 의해 사용된 MacEngine 을 instance 안에 넣는다
	 * <li>APPROVED_MODE: <br>- secret-key 에 의해 사용된 MacEngine 을 instance 안에 넣는다.
	 * <li>ON_ERROR: <br>- CryptoAccessException 예외처리를 던진다.
	 * <li>TERMINATE: <br>-  CryptoAccessException 예외처리를 던진다.
	 * </ul>
	 * @param			key 	Secret-key
	 * @param			algorithmParameter 알고리즘 -implied 을 포함하는 parameter 
	 * 
	 * @exception		IllegalArgumentException - key 가 null
	 * @exception		InvalidKeyException - key 가 invalid secret-key 
	 * @exception		InvalidAlgorithmParameterException - MacEngine 내에서의 algorithm-specific parameter 가 필요한 경우
	 * 							핵심 algorithm 를 위해 algorithm parameter 가 invalid 한 값을 제공하려고 시도한 경우
	 * 
	 * @see InvalidKeyException 
	 * @see InvalidAlgorithmParameterException 
	 */
	public void init(Key key, AlgorithmParameterSpec algorithmParameter) 
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		checkAccess(this);
		if (key == null)
			throw new IllegalArgumentException ("secret-key is null");
		engine.init(key, algorithmParameter);
		keyed = BUSY;
	}

	/**
	 * 지정된 buffer 의 byte 이용 mac 을 업데이트한다. 
	 * 
	 * <p>mode 의 각각에서의 action 은 아래와 같다:
	 * <ul><li>POWER_UP_TEST_PROCESSING : <br>- 생성 시 test lock 을 보유하지 않은 instance 는 CryptoAccessException 예외처리를 던진다.
	 * <li>GENERAL_MODE: <br>- byte 를 이용해 MAC 을 업데이트한다. INTERNAL operation status 을 update 한다.
	 * <li>APPROVED_MODE: <br>- byte 를 이용해 MAC 을 업데이트한다. INTERNAL operation status 을 update 한다.
	 * <li>ON_ERROR: <br>- CryptoAccessException 예외처리를 던진다.
	 * <li>TERMINATE: <br>-  CryptoAccessException 예외처리를 던진다.
	 * </ul>
	 * @param			input		를 이용해 data 를 업데이트한다
	 * @exception		IllegalArgumentException - init 이 호출되지 않은 경우
	 * 
	 * @see InvalidKeyException 
	 * @see InvalidAlgorithmParameterException 
	 */
	public void update(byte[] input) {
		checkAccess(this);
		// update and doFinal refuse to run until init has succeeded once; doFinal does not clear
		// keyed, so later calls reuse the same key.
		if (keyed != BUSY)
			throw new IllegalArgumentException ("object not initialized for secret-key");
		// A null input throws NullPointerException here, not the IllegalArgumentException thrown
		// by the three-argument form.
		engine.update(input, 0, input.length);
		
	}

	/**
	 * 지정된 buffer 의 byte 이용 mac 을 업데이트한다 
	 * 
	 * <p>mode 의 각각에서의 action 은 아래와 같다:
	 * <ul><li>POWER_UP_TEST_PROCESSING : <br>- 생성 시 test lock 을 보유하지 않은 instance 는 CryptoAccessException 예외처리를 던진다.
	 * <li>GENERAL_MODE: <br>- byte 를 이용해 MAC 을 업데이트한다. INTERNAL operation status 을 update 한다.
	 * <li>APPROVED_MODE: <br>- byte 를 이용해 MAC 을 업데이트한다. INTERNAL operation status 을 update 한다.
	 * <li>ON_ERROR: <br>- CryptoAccessException 예외처리를 던진다.
	 * <li>TERMINATE: <br>-  CryptoAccessException 예외처리를 던진다.
	 * </ul>
	 * @param			input		를 이용해 data 를 업데이트한다
	 * @exception		IllegalArgumentException - init 이 호출되지 않은 경우
	 * @exception		IllegalArgumentException - buffer 가 null 이거나 buffer length 가 invalid 인경우
	 * 
	 * @see InvalidKeyException 
	 * @see InvalidAlgorithmParameterException 
	 */
	public void update(byte[] input, int offset, int len) {
		checkAccess(this);
		if (keyed != BUSY)
			throw new IllegalArgumentException ("object not initialized for secret-key");
		
		if (input == null) {
			throw new IllegalArgumentException ("No input buffer given");
		}
		
		// Only the upper bound is checked; negative offset or len reach the engine as given.
		if (input.length - offset < len) {
			throw new IllegalArgumentException ("Input buffer too short");
		}
		engine.update(input, offset, len);
	}
	
	/**
	 * <p>mode 의 각각에서의 action 은 아래와 같다:
	 * <ul><li>POWER_UP_TEST_PROCESSING : <br>- 생성 시 test lock 을 보유하지 않은 instance 는 CryptoAccessException 예외처리를 던진다.
	 * <li>GENERAL_MODE: <br>- Mac length 값을 돌려받는다.
	 * <li>APPROVED_MODE: <br>-  Mac length 값을 돌려받는다.
	 * <li>ON_ERROR: <br>- CryptoAccessException 예외처리를 던진다.
	 * <li>TERMINATE: <br>-  CryptoAccessException 예외처리를 던진다.
	 * </ul>
	 * @return			Mac length
	 *
	 */
	public int getMacLength() {
		checkAccess(this);
		return engine.getMacLength();
	}

	/**	
	 * Mac operation 의 완결
	 * 
	 * <p>mode 의 각각에서의 action 은 아래와 같다:
	 * <ul><li>POWER_UP_TEST_PROCESSING : <br>- 생성 시 test lock 을 보유하지 않은 instance 는 CryptoAccessException 예외처리를 던진다.
	 * <li>GENERAL_MODE: <br>- output buffer 내의 Mac result 값을 돌려받는다.
	 * <li>APPROVED_MODE: <br>-  output buffer 내의 Mac result 값을 돌려받는다.
	 * <li>ON_ERROR: <br>- CryptoAccessException 예외처리를 던진다.
	 * <li>TERMINATE: <br>-  CryptoAccessException 예외처리를 던진다.
	 * </ul>
	 * @param			input	data 의 마지막 chunk 
	 * 
	 * @return			output buffer
	 * 
	 * @exception		IllegalArgumentException - MacEngine 의 init method  가 호출되지 않으면
	 */
	public byte[] doFinal(byte[] input){
		
	  checkAccess(this);
	  if(keyed != BUSY)
		throw new IllegalArgumentException ("object not initialized for secret-key");

	  // A null input throws NullPointerException rather than finishing the MAC.
	  engine.update(input, 0, input.length);
	  return engine.doFinal();
	}

	/**	
	 * Mac operation 의 완결. 
	 * 
	 * <p>mode 의 각각에서의 action 은 아래와 같다:
	 * <ul><li>POWER_UP_TEST_PROCESSING : <br>- 생성 시 test lock 을 보유하지 않은 instance 는 CryptoAccessException 예외처리를 던진다.
	 * <li>GENERAL_MODE: <br>- output buffer 내의 Mac result 값을 돌려받는다.
	 * <li>APPROVED_MODE: <br>-  output buffer 내의 Mac result 값을 돌려받는다.
	 * <li>ON_ERROR: <br>- CryptoAccessException 예외처리를 던진다.
	 * <li>TERMINATE: <br>-  CryptoAccessException 예외처리를 던진다.
	 * </ul>
	 * @return			output buffer
	 * 
	 * @exception		IllegalArgumentException - MacEngine 의 init method  가 호출되지 않으면
	 */
	public byte[] doFinal(){
		checkAccess(this);
		if (keyed != BUSY)
			throw new IllegalArgumentException ("object not initialized for secret-key");
		return engine.doFinal();
	}

	@Override
	public Object clone() throws CloneNotSupportedException{
		checkAccess(this);
		CryptoMac copy = new CryptoMac(algorithmName);
		copy.algorithmName = new String(algorithmName);
		copy.keyed = keyed;
		// The engine is cloned along with keyed, so the copy can continue the same keyed
		// computation separately from the original.
		copy.engine = (MacEngine) engine.clone();
		copy.lockHeldAtCreate = lockHeldAtCreate;
		copy.otherLockHeldAtCreate = otherLockHeldAtCreate;
		return copy;
	}
}
