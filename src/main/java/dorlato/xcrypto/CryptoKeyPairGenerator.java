package dorlato.xcrypto;

import dorlato.jce.provider.rsa.RSAKeyPairEngine;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Approved 된 시퀀스승인 key pair generator class engine Object 를 위한 기초기능 Template 를 제공한다.
 *
 */
public class CryptoKeyPairGenerator 
{
	//length of key (bits)
	final int keySize = 2048;
	String algorithmName = null;
	private boolean lockHeldAtCreate = false;
	private boolean otherLockHeldAtCreate = false;
	
	private KeyPairEngine keyEngine = null;
	private CryptoSecureRandom random = null;

	public CryptoKeyPairGenerator(String algorithm)
	{
		this.algorithmName = algorithm;
	}

	/**
	 * 명명된 engine 을 구현하는 새로운 CryptoKeyPairGenerator instance 를 return 한다. 
	 * 
	 * <p>APPROVE_MODE 에서는 RSA 만이 이용가능하고 그 외 다른 algorithms 들은 unavailable 하다.
	 * 
	 * @param		algorithm 명 참고 engine
	 * 
	 * @return			CryptoKeyPairGenerator 의 새로운 instance 를 return 한다. Zeroize 또는 Power-Up test 가 처리되는 동안 이 instance 의 operation 들을 사용하는 all the thread 들은 denied 된다.
	 * @exception	IllegalArgumentException algorithm 파라미터가 정의되지 않은 algorithm 를 정의한다.
	 */
	public static CryptoKeyPairGenerator create(String algorithm)
	{
		CryptoContext.getInstance().ensurePowerUp();
		
		CryptoKeyPairGenerator it = null;
		// A null algorithm throws NullPointerException here; unlike the other create methods there
		// is no null check. The name is stored exactly as passed, so "rsa" is created but then
		// fails the case-sensitive APPROVED_MODE check and the RSA/KCDSA test in generateKeyPair.
		if (algorithm.equalsIgnoreCase ("RSA") )
		{
			it = new CryptoKeyPairGenerator (algorithm);
			it.keyEngine  = new RSAKeyPairEngine();
		}
		else if (algorithm.equalsIgnoreCase ("KCDSA" ) )
		{
			it = new CryptoKeyPairGenerator (algorithm);
			it.keyEngine  = new dorlato.jce.provider.kcdsa.KCDSA();
		}
		else
			throw new IllegalArgumentException ("algorithm is invalid: " + algorithm);
	
		// Lock flags from the creating thread let this instance pass checkAccess during
		// POWER_UP_TEST_PROCESSING.
		it.lockHeldAtCreate = Thread.holdsLock (CryptoContext.powerUpLock);
		it.otherLockHeldAtCreate = Thread.holdsLock (CryptoContext.zeroizeLock);
		checkAccess(it);
		return it;
	}

	/*
	 	mode access Algorithm
		-----------------------------------------------------------------------------
		'POWER_UP_TEST_PROCESSING'	생성 시 test lock 을 보유한 instance 만 Allow
	 	'GENERAL_MODE'<br>			RSA,KCDSA
		'APPROVED_MODE'<br>			RSA
		'ON_ERROR'	Deny
		그 외	Deny
	 
	 KCDSA
	 RSA      	동일한 algorithm name 으로 CryptoKeyPairGenerator instance generate
	 RSA-OAEP
	 */
	private static void checkAccess(CryptoKeyPairGenerator it) {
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
			// "RSA-OAEP" is allowed here, but create never stores that name, so in practice only
			// an instance named exactly "RSA" passes in mode 5.
			if( !algorithm.equals("RSA")
			&& !algorithm.equals("RSA-OAEP")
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
			
			if (!holdLockAtCreate && !it.otherLockHeldAtCreate)
				throw new CryptoAccessException ("access denied on POWER_UP_TEST_PROCESSING");
		}
	}
	
	/**
	 * engine 의 sources 의 default 값을 사용해 key pair generator 를 초기화한다.
	 * 
	 * @see KeyPairEngine
	 */
	public void initialize()
	{
		checkAccess(this);
	
		// The no-argument form always uses 2048-bit keys and a new DSA-RNG-SHA1 generator, and
		// stores it in the field checked by generateKeyPair.
		random = CryptoSecureRandom.create("DSA-RNG-SHA1");
		
		keyEngine.initialize(keySize, random);
	}

	/**
	 * 명명된 key size 를 사용해 key pair generator 를 초기화하고 DSA-RNG-SHA1 random 을 사용한다 .
	 * 
	 * <p>This method may cause the engine to generate new parameters for the key pair according to the length of the specified key.
	 * <p>The length of key are measured in bits. For example, an RSA KeyPairGenerator may choose to use 1024 or 2048 length of key.  
	 * 
	 * @param		keysize - 새로운 key pair 의 요청된 keysize
	 * 
	 * @see KeyPairEngine
	 * @see RandomEngine
	 */
	public void initialize(int keysize)
	{
		checkAccess(this);
	
		// This local shadows the field; the three-argument initialize stores it in the field.
		CryptoSecureRandom random = CryptoSecureRandom.create("DSA-RNG-SHA1");
		
		initialize (keysize, random);
	}

	/**
	 * 명명된 key size 와 random sources 를 사용해 key pair generator 를 초기화한다. 
	 * 
	 * <p>This method may cause the engine to generate new parameters for the key pair according to the measured length of the specified key.
	 * <p>The length of key are measured in bits. For example, an DSA KeyPairGenerator may choose to use 1024 or 2048 length of key.  
	 * 
	 * @param		keysize - Size of Key 
	 * 
	 * @param 		random		 key pair generation 를 위한 random byte
	 * 
	 * @see KeyPairEngine
	 * @see RandomEngine
	 */
   	public void initialize(int keysize, CryptoSecureRandom random)
	{
		checkAccess(this);
	
		this.random = random;
		keyEngine.initialize(keysize, random);
   	}
    
   	/**
	 * @return 기억된 public key 값을 return 한다.
   	 * */
   	public PublicKey getPublicKey(){
   		checkAccess(this);
		return keyEngine.getPublicKey();
   	}
   	
   	/**
	 * @return 기억된 private key 값을 return 한다.
   	 * */
   	public PrivateKey getPrivateKey(){
   		checkAccess(this);
		return keyEngine.getPrivateKey();
   	}
    
    /**
	 * 새로운 matched key pair 를 generate 한다. APPROVED_MODE 에서는 private key 를 secure parameter 로 등록한다.
	 * @return key pair of a public key and a private key
	 * @exception		IllegalArgumentException	random 이 assign 되어있지 않을 때
	 *
	 */
   	public KeyPair generateKeyPair(){ 	
   		checkAccess(this);
   		KeyPair keyPair = null;
		
		if( algorithmName.equals("RSA") || algorithmName.equals("KCDSA") )
		{
			// For RSA and KCDSA a random source must have been set through initialize; a name
			// stored in other case skips this check.
			if( random == null  )
   		    	throw new IllegalArgumentException("Approved-PRNG not assigned");
		}
   		
		keyPair = keyEngine.generateKeyPair();
		
		CryptoContext ctx = CryptoContext.getInstance();
		// The private key is added as a secure parameter only when status is 5, as checked after
		// generation.
		if( 5 == ctx.getStatus()){ // APPROVED_MODE
			ctx.addSecureParameter(keyPair.getPrivate());
		}
		
		return keyPair; 
	}
    
}
