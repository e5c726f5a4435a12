package dorlato.xcrypto;

/**
 * 이 class 는 hash 를 생산하는 engine object 의 Template 을 제공한다. 
 * 
 */

public class CryptoDigest {

	protected static final int IDLE = 0;
	protected static final int BUSY = 1;
	private int updateState = IDLE;

	private DigestEngine engine = null;
	private String algorithmName;
	private boolean lockHeldAtCreate = false;
	private boolean otherLockHeldAtCreate = false;

	private CryptoDigest(String algorithm)	{
		this.algorithmName = algorithm;
	}

	/**
	 * generate 된 instance 를 return 한다. 
	 * 
	 * <p>APPROVED_MODE 에서는 다른 algorithm 이 unavailable 한 동안 다음만 
	 * 사용할 수 있다:	SHA1, SHA256, SHA384, SHA512, HAS160
	 * 
	 * @param		algorithm		string denoting the engine
	 * 
	 * @return					engine instance. 그리고 after success. 리턴한다.	
	 * 		기그 method 와 함께하는 created instance 를 사용하는 모든 thread 는 
	 *		Power-Up Test Processing 의 시간동안 denied 된다
	 * 
	 * @exception	IllegalArgumentException	algorithm == null
	 * @exception	IllegalArgumentException	algorithm == malformed
	 * 
	 */
	public static CryptoDigest create(String algorithm)
	{
		// Power-up runs before the null check, so even a bad argument first triggers the
		// self-test.
		CryptoContext.getInstance().ensurePowerUp();
		if (algorithm == null)
			throw new IllegalArgumentException ("algorithm is null");
		
		CryptoDigest it = null;
		// Matching ignores case and accepts several spellings, but the stored name is always the
		// single canonical form such as "SHA-1", which is what the APPROVED_MODE list in
		// checkAccess compares against.
		if (algorithm.equalsIgnoreCase ("SHA1") ||
			algorithm.equalsIgnoreCase ("SHA-1") ||
			algorithm.equalsIgnoreCase ("SHA") ) 
		{
			it = new CryptoDigest ("SHA-1");
			it.engine = new dorlato.jce.provider.ripemd.SHA1();
		}
		else if (algorithm.equalsIgnoreCase ("SHA256") ||
				algorithm.equalsIgnoreCase ("SHA-256") )
		{
			it = new CryptoDigest ("SHA-256");
			it.engine = new dorlato.jce.provider.ripemd.SHA256();
		}
		else if (algorithm.equalsIgnoreCase ("SHA384") ||
				algorithm.equalsIgnoreCase ("SHA-384") )
		{
			it = new CryptoDigest ("SHA-384");
			it.engine = new dorlato.jce.provider.ripemd.SHA384();
		}
		else if (algorithm.equalsIgnoreCase ("SHA512") ||
				algorithm.equalsIgnoreCase ("SHA-512") )
		{
			it = new CryptoDigest ("SHA-512");
			it.engine = new dorlato.jce.provider.ripemd.SHA512();
		}
		else if (algorithm.equalsIgnoreCase ("HAS") ||
				algorithm.equalsIgnoreCase ("HAS160") ||
				algorithm.equalsIgnoreCase ("HAS-160") )
		{
			it = new CryptoDigest ("HAS-160");
			// The name is recorded as "HAS-160" while the engine object is the RIPEMD160 class
			// from the provider package.
			it.engine = new dorlato.jce.provider.ripemd.RIPEMD160();
		}
		else if (algorithm.equalsIgnoreCase ("MD2" ) )
		{
			it = new CryptoDigest ("MD2" );
			it.engine = new dorlato.jce.provider.ripemd.MD2();
		}
		else if (algorithm.equalsIgnoreCase ("MD4") )
		{
			it = new CryptoDigest ("MD4");
			it.engine = new dorlato.jce.provider.ripemd.MD4();
		}
		else if (algorithm.equalsIgnoreCase ("MD5")  )
		{
			it = new CryptoDigest("MD5");
			it.engine = new dorlato.jce.provider.ripemd.MD5();
		}
		else
			throw new IllegalArgumentException ("algorithm is invalid: " + algorithm);

		// Record whether the creating thread holds the power-up test lock or the zeroize lock, so
		// checkAccess can later let this instance through during POWER_UP_TEST_PROCESSING even
		// when called from another thread.
		it.lockHeldAtCreate = Thread.holdsLock (CryptoContext.powerUpLock);
		it.otherLockHeldAtCreate = Thread.holdsLock (CryptoContext.zeroizeLock);
		// Access is checked only after the engine is built, because the check needs the canonical
		// name and the lock flags set just above.
		checkAccess(it);
		return it;
	}

	/*
	 	mode access Algorithm
		-----------------------------------------------------------------------------
		'POWER_UP_TEST_PROCESSING'	생성 시 test lock 을 보유한 instance 만 Allow
		'GENERAL_MODE'	Allow			'MD2','MD4','MD5','SHA1','SHA256','SHA384','SHA512','HAS160'
		'APPROVED_MODE'	Allow			'SHA1','SHA256','SHA384','SHA512','HAS160'
		'ON_ERROR'	Deny
		그 외	Deny

	 SHA1		SHA-1	SHA
	 SHA256		SHA-256
	 SHA384		SHA-384
	 SHA512		SHA-512
	 HAS160		HAS-160
	 MD2
	 MD4
	 MD5
	 */
	private static void checkAccess(CryptoDigest it) {
		CryptoContext.getInstance().ensurePowerUp();
		String algorithm = it.algorithmName;
		boolean holdLockAtCreate = it.lockHeldAtCreate;
		int mode = CryptoContext.getInstance().getStatus();

		// Status codes as used here: 4 allows every algorithm, 5 allows only the approved list, 2
		// allows only instances created under a test or zeroize lock, 9 fails with the context
		// message, and any other value fails.
		if (mode == 4) // GENERAL_MODE
		{
			return ;
		}
		else if( mode == 5 ) // APPROVED_MODE
		{
			if( !algorithm.equals("SHA-1")
					&& !algorithm.equals("SHA-256")
					&& !algorithm.equals("SHA-384")
					&& !algorithm.equals("SHA-512")
					&& !algorithm.equals("HAS-160")
			)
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
			
			// During POWER_UP_TEST_PROCESSING either lock flag is enough; the flags come from
			// creation time, not from the calling thread now.
			if (!holdLockAtCreate && !it.otherLockHeldAtCreate)
				throw new CryptoAccessException ("access denied on POWER_UP_TEST_PROCESSING");
		}
	}

	
	/**
	 * <p>mode 의 각각에서의 action 은 아래와 같다:
	 * <ul><li>POWER_UP_TEST_PROCESSING 
	 * <li>GENERAL_MODE: algorithm name 을 return 한다.
	 * <li>APPROVED_MODE: algorithm name 을 return 한다.
	 * <li>ON_ERROR: throw CryptoAccessException 한다.
	 * <li>TERMINATE: throw CryptoAccessException 한다.
	 * </ul>
	 * @return	        		the standard name of algorithm.
	 * 
	 */
	public final String getAlgorithm() {
		checkAccess(this);
		return algorithmName;
	}

	/**
	 * <p>mode 의 각각에서의 action 은 아래와 같다:
	 * <ul><li>POWER_UP_TEST_PROCESSING 
	 * <li>GENERAL_MODE: byte 를 update 한다
	 * <li>APPROVED_MODE: byte 를 update 한다
	 * <li>ON_ERROR: throw CryptoAccessException 한다.
	 * <li>TERMINATE: throw CryptoAccessException 한다.
	 * </ul>
	 * 
	 * @param		theByte		를 이용해 data 를 update 한다.
	 *
	 */
	public void update(byte theByte) {
		checkAccess(this);
		engine.update(theByte);
		// updateState only tracks whether data has been fed since the last digest or reset; no
		// method here reads it.
		updateState = BUSY;
	}
		
	/**
	 * <p>mode 의 각각에서의 action 은 아래와 같다:
	 * <ul><li>POWER_UP_TEST_PROCESSING 
	 * <li>GENERAL_MODE: byte 를 update 한다
	 * <li>APPROVED_MODE: byte 를 update 한다
	 * <li>ON_ERROR: throw CryptoAccessException 한다.
	 * <li>TERMINATE: throw CryptoAccessException 한다.
	 * </ul>
	 * 
	 * @param		input			는 data 로부터 update 할 buffer 를 넣도록 한다.	
	 * 
	 */
	public void update(byte[] input) {
		update(input, 0, input.length);
	}

	/**
	 * <p>mode 의 각각에서의 action 은 아래와 같다:
	 * <ul><li>POWER_UP_TEST_PROCESSING 
	 * <li>GENERAL_MODE: byte 를 update 한다
	 * <li>APPROVED_MODE: byte 를 update 한다
	 * <li>ON_ERROR: throw CryptoAccessException 한다.
	 * <li>TERMINATE: throw CryptoAccessException 한다.
	 * </ul>
	 * 
	 * @param		input			는 data 로부터 update 할 buffer 를 넣도록 한다.	
	 *
	 * @exception	IllegalArgumentException			income buffer 가 null 이다.
	 * */
	public void update(byte[] input, int offset, int len) {
		checkAccess(this);
		if (input == null) 
			throw new IllegalArgumentException ("No input buffer given");
		
		// Checks only that offset plus len fits the buffer; a negative offset or len is passed on
		// to the engine unchecked.
		if (input.length - offset < len) 
			throw new IllegalArgumentException ("Input buffer too short");
			engine.update(input, offset, len);
		
		updateState = BUSY;
	}

	/**
	 * <p>mode 의 각각에서의 action 은 아래와 같다:
	 * <ul><li>POWER_UP_TEST_PROCESSING 
	 * <li>GENERAL_MODE: do-final status
	 * <li>APPROVED_MODE: do-final status
	 * <li>ON_ERROR: throw CryptoAccessException 한다.
	 * <li>TERMINATE: throw CryptoAccessException 한다.
	 * </ul>
	 * 
	 */
	public void reset() {
		checkAccess(this);
		engine.reset();
		updateState = IDLE;
	}

	/**
	 * <p>mode 의 각각에서의 action 은 아래와 같다:
	 * <ul><li>POWER_UP_TEST_PROCESSING 
	 * <li>GENERAL_MODE: hash digest 를 return 
	 * <li>APPROVED_MODE: hash digest 를 return 
	 * <li>ON_ERROR: throw CryptoAccessException 한다.
	 * <li>TERMINATE: throw CryptoAccessException 한다.
	 * </ul>
	 * 
	 * @param		input		정보 digest 를 생산하기 위한 buffer
	 * 
	 * @return					input 의 hash digest 가 실행하는 방법
	 * 
	 */
	public byte[] digest(byte[] input) {
		// A null input throws NullPointerException in update(byte[]) before any access check,
		// since input.length is read first.
		update(input);
		return digest();
	}

	/**
	 * <p>mode 의 각각에서의 action 은 아래와 같다:
	 * <ul><li>POWER_UP_TEST_PROCESSING 
	 * <li>GENERAL_MODE: digest 의 길이
	 * <li>APPROVED_MODE: digest 의 길이
	 * <li>ON_ERROR: throw CryptoAccessException 한다.
	 * <li>TERMINATE: throw CryptoAccessException 한다.
	 * </ul>
	 * @return			byte 안에 algorithm 에 의해 생산된 결과 hash digest 의 길이
	 * 
	 */
	public final int getDigestLength()
	{
		checkAccess(this);

		int sum = engine.getDigestLength();
		// An engine that reports 0 has its length measured by finishing a clone, so this instance
		// keeps its pending data; if cloning fails the 0 is returned.
		if (sum == 0) 
		{
			try {
				sum = ((CryptoDigest) clone ()).digest().length;
			}
			catch (CloneNotSupportedException e ) { }
		}
		return sum;
	}

	/**
	 * <p>mode 의 각각에서의 action 은 아래와 같다:
	 * <ul><li>POWER_UP_TEST_PROCESSING 
	 * <li>GENERAL_MODE: completing 하기 위한 operation 을 digest 화 한다. digest 의 resetting
	 * <li>APPROVED_MODE: completing 하기 위한 operation 을 digest 화 한다. digest 의 resetting
	 * <li>ON_ERROR: throw CryptoAccessException 한다.
	 * <li>TERMINATE: throw CryptoAccessException 한다.
	 * </ul>
	 * 
	 * @return				input values 안의 각각의 digest operation 의 instance 에서 update 안의 hash value 를 return 한다.
	 * 
	 */
	public byte[] digest() {
		checkAccess(this);
		byte[] result = engine.digest();
		updateState = IDLE;
		return result;
	}

	/**
	 * <p>mode 의 각각에서의 action 은 아래와 같다:
	 * <ul><li>POWER_UP_TEST_PROCESSING 
	 * <li>GENERAL_MODE: clone 한다.
	 * <li>APPROVED_MODE: clone 한다.
	 * <li>ON_ERROR: throw CryptoAccessException 한다.
	 * <li>TERMINATE: throw CryptoAccessException 한다.
	 * </ul>
	 * 
	 */
	@Override
	public Object clone() throws CloneNotSupportedException{
		checkAccess(this);
		CryptoDigest  it = new CryptoDigest (algorithmName);
		it.updateState = updateState;
		// The engine is cloned, so the copy and the original hash independently from the same
		// point; the lock flags are copied so the clone keeps the creator's access rights.
		it.engine = (DigestEngine) engine.clone();
		it.algorithmName = new String(algorithmName);
		it.lockHeldAtCreate = lockHeldAtCreate;
		it.otherLockHeldAtCreate = otherLockHeldAtCreate;
		return it;
	}


}
