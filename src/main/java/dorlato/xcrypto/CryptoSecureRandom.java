package dorlato.xcrypto;

import java.security.SecureRandom;

/**
 * Approved 된 시퀀스승인 random number generator class engine Object 를 위한 기초기능 Template 를 제공한다.
 * 
 *
 */
public class CryptoSecureRandom extends SecureRandom 
{
	private static final long serialVersionUID = -8645610203521871906L;
	
	private RandomEngine engine = null;

	private String algorithmName;
	private boolean lockHeldAtCreate = false;
	private boolean otherLockHeldAtCreate = false;
	private boolean katMode = false;
	
	private CryptoSecureRandom(String algorithm)
	{
		this.algorithmName = algorithm;
	}

	/**
	 * 명명된 Engine 을 구현하는 CryptoSecureRandom 의 instance 를 리턴한다. 
	 * 
	 * <p>APPROVE_MODE 에서는 특별히 DSA-RNG-SHA1, DSA-RNG-ARIA, DSA-RNG-SEED, KCDSA-RNG-HAS160 algorithms 만이 available 하다.
	 * 
	 * @param		algorithm 이름값
	 * 
	 * @return CryptoSecureRandom 의 generated instance
	 * @exception	IllegalArgumentException 만약 algorithm parameter 가 null 이거나 알 수 없는 경우.
	 * 
	 */
	public static CryptoSecureRandom create(String algorithm)
	{
		CryptoContext.getInstance().ensurePowerUp();

		if (algorithm == null)
			throw new IllegalArgumentException ("algorithm is null");
		
		CryptoSecureRandom it = null;
		if (algorithm.equalsIgnoreCase ("DSA-RNG-SHA1") ) 
		{
			it = new CryptoSecureRandom ("DSA-RNG-SHA1");
			it.engine = new dorlato.jce.provider.rng.DSARNGSHA1Engine();
		}
		else if (algorithm.equalsIgnoreCase ("DSA-RNG-ARIA" ) ) 
		{
			it = new CryptoSecureRandom ("DSA-RNG-ARIA");
			it.engine = new dorlato.jce.provider.rng.DSARNGAriaEngine();
		}
		else if (algorithm.equalsIgnoreCase ("DSA-RNG-SEED" ) ) 
		{
			it = new CryptoSecureRandom ("DSA-RNG-SEED");
			it.engine = new dorlato.jce.provider.rng.DSARNGSeedEngine();
		}
		else if (algorithm.equalsIgnoreCase ("KCDSA-RNG-HAS160" ) ) 
		{
			it = new CryptoSecureRandom ("KCDSA-RNG-HAS160");
			it.engine = new dorlato.jce.provider.rng.KCDSARNGHAS160Engine();
		}
		else
			throw new IllegalArgumentException ("algorithm is invalid: " + algorithm);

		// Lock flags record whether the creating thread held the power-up test or zeroize lock,
		// which checkAccess uses during POWER_UP_TEST_PROCESSING.
		it.lockHeldAtCreate = Thread.holdsLock (CryptoContext.powerUpLock);
		it.otherLockHeldAtCreate = Thread.holdsLock (CryptoContext.zeroizeLock);
		checkAccess(it);
		return it;
	}

	/*
	 	mode access algorithm
		-----------------------------------------------------------------------------
		'POWER_UP_TEST_PROCESSING'	생성 시 test lock 을 보유한 instance 만 Allow
		'GENERAL_MODE'	Allow			'DSA-RNG-SHA1','DSA-RNG-ARIA','DSA-RNG-SEED','KCDSA-RNG-HAS160'
		'APPROVED_MODE'	Allow			'DSA-RNG-SHA1','DSA-RNG-ARIA','DSA-RNG-SEED','KCDSA-RNG-HAS160'
		'ON_ERROR'	Deny
		그 외	Deny
	 
	 DSA-RNG-SHA1		나열된 engine 를 구현하는 CryptoSecureRandom 을 생산한다.
	 DSA-RNG-ARIA
	 DSA-RNG-SEED
	 KCDSA-RNG-HAS160
	 */
	private static void checkAccess(CryptoSecureRandom it) {
		CryptoContext.getInstance().ensurePowerUp();
		int mode = CryptoContext.getInstance().getStatus();
		String algorithm = it.algorithmName;
		boolean holdLockAtCreate = it.lockHeldAtCreate;

		if (mode == 4) // GENERAL_MODE
		{
			return;
		}
		else if( mode == 5 ) // APPROVED_MODE
		{
			// All four generators that create accepts are on this list, so in mode 5 this check
			// never rejects an instance made by create.
			if( !algorithm.equals("DSA-RNG-SHA1")
			&& !algorithm.equals("DSA-RNG-ARIA")
			&& !algorithm.equals("DSA-RNG-SEED")
			&& !algorithm.equals("KCDSA-RNG-HAS160") )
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
			
			// Either lock flag taken at creation allows use while power-up testing is in progress.
			if (!holdLockAtCreate && !it.otherLockHeldAtCreate)
				throw new CryptoAccessException ("access denied on POWER_UP_TEST_PROCESSING");
		}
	}

	
	/**
	 * 이 method는 algorithm 의 standard name 을 return 한다 
	 * @return 이 object 를 구현하는  Engine 명
	 */    
	public final String getAlgorithm() 
	{
		checkAccess(this);
		return algorithmName;
	}

	/**
	 * KAT mode 를 설정하고 engine 에 전달한다 
	 * 
	 * @param		isMode 		KAT mode 사용 여부
	 * 
	 * 
	 */    
	public void setKatMode(boolean isMode){
		checkAccess(this);
		katMode =isMode;
		// The flag is kept here as well as in the engine because setKatSeed checks this copy.
		engine.setKatMode(isMode);

	}

	/**
	 * 이 method 는 테스트 모드에서 seed 를 set 하는데 사용된다.
	 * 
	 * @exception   RuntimeException 만약 non KAT Mode 를 사용하려고 시도한 경우
	 * */
	public synchronized void setKatSeed(byte[] subKey){
		checkAccess(this);
		
		// Fixed test seeds are only accepted after setKatMode(true); otherwise a RuntimeException
		// is thrown.
		if( katMode )
			engine.setKatSeed(subKey);
		else
			throw new RuntimeException("could not use this method non KAT mode");
		
	}
	
	/**
	 * 같은 algorithm 과 같은 engine 을 공유하는 instance 를 return 한다 
	 * 
	 * @return			engine 을 공유하므로 동일한 engine state 을 가지고 있게된다		
	 * @exception		CloneNotSupportedException - not supported
	 * 
	 * @see RandomEngine
	 */ 

	@Override
	public Object clone() throws CloneNotSupportedException{
		checkAccess(this);
		CryptoSecureRandom it = new CryptoSecureRandom(algorithmName);
		// The engine is shared, not copied, so drawing bytes from the clone advances the
		// original's state too; katMode is not copied and starts false in the clone.
		it.engine = engine;   
		it.algorithmName = new String(algorithmName);
		it.lockHeldAtCreate = lockHeldAtCreate;
		it.otherLockHeldAtCreate = otherLockHeldAtCreate;
		return it;
	}

	/**
	 * update the engine or seeds 를 사용해 byte 를 uniformly randomly 하게 바꾼다.
	 * 
	 * @param			b randomly 하게 채워질 buffer
	 *@exception		RuntimeException <br> - If the length of buffer is less 2 bytes <br>
	 */
   	@Override
   	public synchronized void nextBytes(byte[] b){
   		checkAccess(this);
		// Buffers of length 0 or 1 are rejected; a null buffer throws NullPointerException before
		// the engine is reached.
		if( b.length > 1)
			engine.nextBytes(b);
		else
			throw new RuntimeException("output buffer is too short");
   	}
    
    /**
	 * CryptoSecureRandom 의 초기화시 사용. 또는 즉석 seed 를 변화시킬때  사용
	 * 
	 * @param			subKey seed 값
	 */
   	@Override
   	public synchronized void setSeed(byte[] subKey){
   		checkAccess(this);
		// The seed goes straight to the engine with no KAT-mode check, unlike setKatSeed.
		engine.setSeed(subKey);
   	}
    
}
