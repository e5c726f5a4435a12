/*
 * Checks an ARIA cipher through the Cipher2 API against fixed expected outputs for 128-, 192- and
 * 256-bit keys. runTest calls one encrypt and one decrypt method per mode: first the bare "ARIA"
 * one-block case (unless the inherited skipOneBlockTests flag is set), then ECB, CBC, OFB, CFB8,
 * CFB128 and CTR, all with NoPadding. Every method follows the same steps. It builds a key spec
 * and, where the mode takes one, an IV spec, gets a Cipher2 for the transformation string, and
 * re-inits that one instance for each key size. Each round calls doFinal once and asserts the
 * length and hex text of the result. The methods share only the key, IV, plaintext and
 * expected-output fields; main runs the class through a TestRunner.
 */
package dorlato.cipher.aria.test;

import dorlato.crypto.test.CipherTestCase;
import dorlato.crypto.test.TestRunner;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Cipher2;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Inherits log, the assertions, setUp, tearDown and skipOneBlockTests from CipherTestCase; the
 * constructor passes the test name up to it.
 */
public class AriaCipherTest extends CipherTestCase {

    /**
     * Tag put in front of each log line the test methods write; the separator lines are logged
     * without it.
     */
    public static String          LOG_PREFIX         = "[Cipher:ARIA]";   
    
    /**
     * 16-byte key (32 hex digits) for ARIA-128; the longer keys begin with these same 16 bytes,
     * and each key size has its own expected outputs.
     */
    public byte[] KEY128 = HexUtil.fromString("00112233445566778899aabbccddeeff");
    /**
     * 24-byte key for ARIA-192: KEY128 followed by its first 8 bytes.
     */
    public byte[] KEY192 = HexUtil.fromString("00112233445566778899aabbccddeeff0011223344556677");
    /**
     * 32-byte key for ARIA-256: KEY128 written twice.
     */
    public byte[] KEY256 = HexUtil.fromString("00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff");
    /**
     * One 16-byte block, used as the IV by CBC, OFB, CFB8 and CFB128 and also passed to init by
     * the ECB decrypt test; the same IV serves all three key sizes.
     */
    public byte[] IV  = HexUtil.fromString("0f1e2d3c4b5a69788796a5b4c3d2e1f0");
    /**
     * Sixteen zero bytes, the starting counter block for the CTR tests, which use it in place of
     * IV.
     */
    public byte[] zeroIv  = new byte[16];
	/**
	 * 320 hex digits give 160 bytes, which is ten 16-byte blocks, so it fits NoPadding in every
	 * block mode. No two of its blocks are equal, and its first block is ONE_BLOCK_PLAINTEXT.
	 */
	public byte[] PLAINTEXT = HexUtil.fromString("11111111aaaaaaaa11111111bbbbbbbb11111111cccccccc11111111dddddddd22222222aaaaaaaa22222222bbbbbbbb22222222cccccccc22222222dddddddd33333333aaaaaaaa33333333bbbbbbbb33333333cccccccc33333333dddddddd44444444aaaaaaaa44444444bbbbbbbb44444444cccccccc44444444dddddddd55555555aaaaaaaa55555555bbbbbbbb55555555cccccccc55555555dddddddd");
	/**
	 * One 16-byte block, identical to the first block of PLAINTEXT, used by the bare-algorithm
	 * tests.
	 */
	public byte[] ONE_BLOCK_PLAINTEXT = HexUtil.fromString("11111111aaaaaaaa11111111bbbbbbbb");
	/**
	 * Multiplied by 10 in every multi-block length check: 16 * 10 = 160, the byte length of
	 * PLAINTEXT, which each encrypt and decrypt result must match.
	 */
	public int BLOCK_COUNT = 16;
	/**
	 * Expected output length of the one-block tests, in bytes.
	 */
	private static int BLOCK_SIZE = 16;
	/**
	 * Upper-cased once here because these values are compared as strings with HexUtil.toString
	 * output, and string comparison is case-sensitive. Each one equals the first 32 hex digits of
	 * the ECB constant for the same key size, the result of enciphering PLAINTEXT's first block on
	 * its own.
	 */
	public String ONE_BLOCK_CIPHER_128 = "c6ecd08e22c30abdb215cf74e2075e6e".toUpperCase();
	public String ONE_BLOCK_CIPHER_192 = "8d1470625f59ebacb0e55b534b3e462b".toUpperCase();
	public String ONE_BLOCK_CIPHER_256 = "58a875e6044ad7fffa4f58420f7f442d".toUpperCase();
	/**
	 * Expected ciphertexts of PLAINTEXT, one per mode and key size, stored in lower case; encrypt
	 * tests upper-case them when comparing, and decrypt tests parse them back to bytes with
	 * HexUtil.fromString.
	 */
	public String ECB_CIPHER_128 = "c6ecd08e22c30abdb215cf74e2075e6e29ccaac63448708d331b2f816c51b17d9e133d1528dbf0af5787c7f3a3f5c2bf6b6f345907a3055612ce072ff54de7d788424da6e8ccfe8172b391be499354165665ba7864917000a6eeb2ecb4a698edfc7887e7f556377614ab0a282293e6d884dbb84206cdb16ed1754e77a1f243fd086953f752cc1e46c7c794ae85537dcaec8dd721f55c93b6edfe2adea43873e8";
	public String ECB_CIPHER_192 = "8d1470625f59ebacb0e55b534b3e462b5f23d33bff78f46c3c15911f4a21809aaccad80b4bda915aa9dae6bcebe06a6c83f77fd5391acfe61de2f646b5d447edbfd5bb49b12fbb9145b227895a757b2af1f7188734863d7b8b6ede5a5b2f06a0a233c8523d2db778fb31b0e311f32700152f33861e9d040c83b5eb40cd88ea49975709dc629365a189f78a3ec40345fc6a5a307a8f9a4413091e007eca5645a0";
	public String ECB_CIPHER_256 = "58a875e6044ad7fffa4f58420f7f442d8e191016f28e79aefc01e204773280d7018e5f7a938ec30711719953bae86542cd7ebc752474c1a5f6eaaace2a7e29462ee7dfa5afdb84177ead95ccd4b4bb6e1ed17b9534cff0a5fc2941429cfee2ee49c7adbeb7e9d1b0d2a8531d942079596a27ed79f5b1dd13ecd604b07a48885a3afa0627a0e4e60a3c703af292f1baa77b702f16c54aa74bc727ea95c7468b00";
	/**
	 * CBC output differs from ECB output from the first block onward, because CBC XORs the first
	 * plaintext block with IV before enciphering it.
	 */
	public String CBC_CIPHER_128 = "49d61860b14909109cef0d22a9268134fadf9fb23151e9645fba75018bdb1538b53334634bbf7d4cd4b5377033060c155fe3948ca75de1031e1d85619e0ad61eb419a866b3c2dbfd10a4ed18b22149f75897f0b8668b0c1c542c687778835fb7cd46e45f85eaa7072437dd9fa6793d6f8d4ccefc4eb1ac641ac1bd30b18c6d64c49bca137eb21c2e04da62712ca2b4f540c57112c38791852cfac7a5d19ed83a";
	public String CBC_CIPHER_192 = "afe6cf23974b533c672a826264ea785f4e4f7f780dc7f3f1e0962b80902386d514e9c3e77259de92dd1102ffab086c1ea52a71260db5920a83295c25320e421147ca45d532f327b856ea947cd2196ae2e040826548b4c891b0ed0ca6e714dbc4631998d548110d666b3d54c2a091955c6f05beb4f62309368696c9791fc4c551564a2637f194346ec45fbca6c72a5b4612e208d531d6c34cc5c64eac6bd0cf8c";
	public String CBC_CIPHER_256 = "523a8a806ae621f155fdd28dbc34e1ab7b9b42432ad8b2efb96e23b13f0a6e52f36185d50ad002c5f601bee5493f118b243ee2e313642bffc3902e7b2efd9a12fa682edd2d23c8b9c5f043c18b17c1ec4b5867918270fbec1027c19ed6af833da5d620994668ca22f599791d292dd6273b2959082aafb7a996167cce1eec5f0cfd15f610d87e2dda9ba68ce1260ca54b222491418374294e7909b1e8551cd8de";
	/**
	 * For the same key, OFB and CFB128 share their first 16 bytes, since both XOR the first
	 * plaintext block with the enciphered IV. They differ after that because OFB feeds keystream
	 * back while CFB128 feeds ciphertext back.
	 */
	public String OFB_CIPHER_128 = "3720e53ba7d615383406b09f0a05a2000063063f0560083483faeb041c8adecef30cf80cefb002a0d280759168ec01db3d49f61aced260bd43eec0a2731730eec6fa4f2304319cf8ccac2d7be7833e4f8ae6ce967012c1c6badc5d28e7e4144f6bf5cebe01253ee202afce4bc61f28dec069a6f16f6c8a7dd2afae44148f6ff4d0029d5c607b5fa6b8c8a6301cde5c7033565cd0b8f0974ab490b236197ba04a";
	public String OFB_CIPHER_192 = "4171f7192bf4495494d2736129640f5cc224d26d364b5a06ddde13d0f1e74faa846de354c63cda77469d1a2d425c47ff41734c71b3fa1fcdc11e0b2de22bfeed54898e233df652c75ae136e61de6524e62b3f806fb2e8e616eb410a1b9500537e327ffb04f19f7f82fde2b122100261f81b82723bf936be7beaaf3067d1c036001f1ade71422268d274d7dc6c6ae1970b27a5f2c2f39c1d241fe8cac5ccd74e9";
	public String OFB_CIPHER_256 = "26834705b0f2c0e2588d4a7f0900963584c256815c4292b59f8d3f966a75b52345b4f5f98c785d3f368a8d5ff89b7f950ceab3cd63773c2621d652b8ef98b4196afb2c2b30496bc5b7d9e7f9084f9d855f63a511751c8909e7a6deadbe0a67a4fb89383ca5d209c6f66f793fc471195c476fb9c1eab2ac91e680e454b4f3ed9a67fb52f09c29b965b23cfa6f3f6bbb2a86c6cdbaa2857bf2486f543231892a52";
	/**
	 * CFB8 moves its feedback register one byte per step, so only its first byte matches the OFB
	 * and CFB128 output for the same key.
	 */
	public String CFB8_CIPHER_128 = "373c8f6a965599ec785cc8f8149f6c81b632ccb8e0c6eb6a9707ae52c59257a41f94701c1096933127a90195ed0c8e98690547572423bb45c3d70e4a18ee56b967c10e000ba4df5fba7c404134a343d8375d04b151d161ef83417fe1748447d30a6723c406733df7d18aa39a20752d2381942e244811bb97f72eae446b1815aa690cd1b1adcbd007c0088ecdc91cb2e2caf0e11e72459878137eea64ac62a9a1";
	public String CFB8_CIPHER_192 = "411d3b4f57f705aa4d13c46e2cf426af7c8c916ed7923d889f0047bbf11471b6d54f8757ef519339105be3cb69babb976a57d5631fc23cc3051fe9d36e8b8e27a2b2c0c4d31928ccbf30ea8239b46ba1b77f6198e7ecd2ce27b35958148e826f06aaf385bd30362ff141583e7c1d8924d44d36a1133094074631e18adafa9d2e55de98f6895c89d4266ebd33f3d4be5153a96fa12132ece2e81e66e55baa7ade";
	public String CFB8_CIPHER_256 = "26baa33651e1f66434fec88ef27fd2b9a79e246dd89a3ffa00e8bdb37155433e6c24bd0b87d9a85baa9f485ccb984f5ec24d6a3ef5e3c81396177f039cf580dfdb55d6e1c47a28921dfe369e12fd357b289ad3a5544e1c1bd616d454db9c5f91f603373f29d5b2ed1b4b51de80f28537bbd43d5e3b5dd071dc91153cbbe732dfc325821b06ed8acaae656dcf2da9f13e4f29db671476f1e644ff06d9b67d6bd4";
	public String CFB128_CIPHER_128 = "3720e53ba7d615383406b09f0a05a200c07c21e6370f413a5d132500a68285017c61b434c7b7ca9685a51071861e4d4bb873b599b479e2d573dddeafba89f812ac6a9e44d554078eb3be94839db4b33da3f59c063123a7ef6f20e10579fa4fd239100ca73b52d4fcafeadee73f139f78f9b7614c2b3b9dbe010f87db06a89a9435f79ce8121431371f4e87b984e0230c22a6dacb32fc42dcc6accef33285bf11";
	public String CFB128_CIPHER_192 = "4171f7192bf4495494d2736129640f5c4d87a9a213664c9448477c6ecc2013598d9766952dd8c3868f17e36ef66fd84bfa45d1593d2d6ee3ea2115047d710d4fb66187caa3a315b3c8ea2d313962edcfe5a3e2028d5ba9a09fd5c65c19d3440e477f0cab0628ec6902c73ee02f1afee9f80115be7b9df82d1e28228e28581a20560e195cbb9e2b327bf56fd2d0ae5502e42c13e9b4015d4da42dc859252e7da4";
	public String CFB128_CIPHER_256 = "26834705b0f2c0e2588d4a7f09009635f28bb93d8c31f870ec1e0bdb082b66fa402dd9c202be300c4517d196b14d4ce11dce97f7aaba54341b0d872cc9b63753a3e8556a14be6f7b3e27e3cfc39caf80f2a355aa50dc83c09c7b11828694f8e4aa726c528976b53f2c877f4991a3a8d28adb63bd751846ffb2350265e179d4990753ae8485ff9b4133ddad5875b84a90cbcfa62a045d726df71b6bda0eeca0be";
	/**
	 * Expected CTR output with zeroIv, not IV, as the starting counter block.
	 */
	public String CTR_CIPHER_128 = "ac5d7de805a0bf1c57c854501af60fa11497e2a34519dea1569e91e5b5ccae2ff3bfa1bf975f4571f48be191613546c3911163c085f871f0e7ae5f2a085b81851c2a3ddf20ecb8fa51901aec8ee4ba32a35dab67bb72cd9140ad188a967ac0fbbdfa94ea6cce47dcf8525ab5a814cfeb2bb60ee2b126e2d9d847c1a9e96f9019e3e6a7fe40d3829afb73db1cc245646addb62d9b907baaafbe46a73dbc131d3d";
	public String CTR_CIPHER_192 = "08625ca8fe569c19ba7af3760a6ed1cef4d199263e999dde14082dbba7560b79a4c6b456b8707dce751f9854f18893dfdb3f4e5afa539733e6f1e70b98ba37891f8f81e95df8efc26c7ce043504cb18958b865e4e316cd2aa1c97f31bf23dc046ef326b95a692a191ba0f2a41c5fe9ae070f236ff7078e703b42666caafbdd20bad74ac4c20c0f46c7ca24c151716575c947da16c90cfe1bf217a41cfebe7531";
	public String CTR_CIPHER_256 = "30026c329666141721178b99c0a1f1b2f06940253f7b3089e2a30ea86aa3c88f5940f05ad7ee41d71347bb7261e348f18360473fdf7d4e7723bffb4411cc13f6cdd89f3bc7b9c768145022c7a74f14d7c305cd012a10f16050c23f1ae5c23f45998d13fbaa041e51619577e0772764896a5d4516d8ffceb3bf7e05f613edd9a60cdcedaff9cfcaf4e00d445a54334f73ab2cad944e51d266548e61c6eb0aa1cd";
    
    /**
     * Passes the test name to CipherTestCase.
     */
    public AriaCipherTest()
    {
        super("ARIATest");
    }

    /**
     * Stand-alone entry point that registers a single instance with a TestRunner and runs it; any
     * exception is passed out of main.
     */
    public static void main(String[] args) throws Exception {
    	
        TestRunner runner = new TestRunner();
        
        runner.addTest(new AriaCipherTest());

        runner.run();
    }

    /**
     * Encrypt and decrypt alternate for each mode. Each test method builds its own Cipher2, so no
     * cipher state carries over between calls. The methods share only fields that none of them
     * writes, and the call order mostly sets the order of the log output.
     */
    @Override
    public void runTest() throws Exception {
    	
        // skipOneBlockTests comes from the base class. When it is set, the bare "ARIA"
        // transformation, which depends on Cipher2's default mode and padding, is not run.
        if(!skipOneBlockTests) {
            testEncryptOneBlock3();
            testDecryptOneBlock3();
        }
        
		// The mode tests run whatever the flag says.
		testEncryptECB3();
		testDecryptECB3();
		testEncryptCBC3();
		testDecryptCBC3();
		testEncryptOFB3();
		testDecryptOFB3();
		testEncryptCFB83();
		testDecryptCFB83();
		testEncryptCFB1283();
		testDecryptCFB1282();
		testEncryptCTR3();
		testDecryptCTR3();
		
    }

    /**
     * Adds nothing beyond the base class; any per-run preparation would go around the super call.
     */
    @Override
    public void setUp() {
        super.setUp();
    }

    /**
     * Adds nothing beyond the base class's cleanup.
     */
    @Override
    public void tearDown() {
        super.tearDown();
    }
    
	/**
	 * Decrypts the three CTR constants from zeroIv and expects PLAINTEXT back. CTR decryption XORs
	 * the data with the same keystream that encryption uses, so this mirrors testEncryptCTR3,
	 * apart from the mode passed to init and the direction of the data.
	 */
	public void testDecryptCTR3() throws Exception
	{		
		log(LOG_PREFIX + "testDecryptCTR() Key128 start..");
		
		SecretKeySpec key = new SecretKeySpec(KEY128, "ARIA");
		
		// zeroIv rather than IV, because the CTR constants correspond to an all-zero starting
		// counter block.
		IvParameterSpec ivParamSpec = new IvParameterSpec(zeroIv);
		
		// CTR output length equals input length, so NoPadding keeps all 160 bytes.
		String transformation = "ARIA/CTR/NoPadding"; 
		Cipher2 cipher = Cipher2.getInstance(transformation);
		// mode 2: decrypt
		cipher.init(Cipher2.DECRYPT_MODE, key, ivParamSpec);
				
		// The hex constant is turned back into 160 bytes, and the whole buffer goes through a
		// single doFinal.
		byte[] decrypted = cipher.doFinal(HexUtil.fromString(CTR_CIPHER_128));
		assertNotNull(decrypted);
		// Ten 16-byte blocks in, ten out: BLOCK_COUNT * 10 = 160 bytes.
		assertEquals(BLOCK_COUNT * 10, decrypted.length);
		// Both sides pass through HexUtil.toString, so the check compares byte contents as text
		// rather than the identity of two arrays.
		assertEquals(HexUtil.toString(PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptCTR() Key128 end..");
		log("==================================");

		log(LOG_PREFIX + "testDecryptCTR() Key192 start..");
	    // The same Cipher2 is re-initialised with the 24-byte key and the unchanged IV spec; only
	    // the key and the expected constant change between the three rounds.
	    key = new SecretKeySpec(KEY192, "ARIA");
	    cipher.init(Cipher2.DECRYPT_MODE, key, ivParamSpec);
		
	    decrypted = cipher.doFinal(HexUtil.fromString(CTR_CIPHER_192));
		assertNotNull(decrypted);
		assertEquals(BLOCK_COUNT * 10, decrypted.length);
		assertEquals(HexUtil.toString(PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptCTR() Key192 end..");
		log("==================================");

		log(LOG_PREFIX + "testDecryptCTR() Key256 start..");
		// Third round with the 32-byte key, following the same steps as the two rounds above.
		key = new SecretKeySpec(KEY256, "ARIA");
		cipher.init(Cipher2.DECRYPT_MODE, key, ivParamSpec);
		
	    decrypted = cipher.doFinal(HexUtil.fromString(CTR_CIPHER_256));
	    
        assertNotNull(decrypted);                                           
		assertEquals(BLOCK_COUNT * 10, decrypted.length);
		assertEquals(HexUtil.toString(PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptCTR() Key256 end..");
		log("==================================");
	}
	
	/**
	 * Decrypts the OFB constants with IV for each key size. The OFB keystream depends only on the
	 * key and IV, never on the data, so decryption is the same XOR that encryption performs.
	 */
	public void testDecryptOFB3() throws Exception
	{		
		log(LOG_PREFIX + "testDecryptOFB() Key128 start..");
		
		SecretKeySpec key = new SecretKeySpec(KEY128, "ARIA");
		
		IvParameterSpec ivParamSpec = new IvParameterSpec(IV);
		
		// OFB needs no padding, so the output is as long as the 160-byte input.
		String transformation = "ARIA/OFB/NoPadding"; 
		Cipher2 cipher = Cipher2.getInstance(transformation);
		// mode 2: decrypt
		cipher.init(Cipher2.DECRYPT_MODE, key, ivParamSpec);
				
		byte[] decrypted = cipher.doFinal(HexUtil.fromString(OFB_CIPHER_128));
		assertNotNull(decrypted);
		assertEquals(BLOCK_COUNT * 10, decrypted.length);
		assertEquals(HexUtil.toString(PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptOFB() Key128 end..");
		log("==================================");

		log(LOG_PREFIX + "testDecryptOFB() Key192 start..");
	    // The test relies on the re-init starting the keystream again from IV, since the 192-bit
	    // constant begins at the first keystream block.
	    key = new SecretKeySpec(KEY192, "ARIA");
	    cipher.init(Cipher2.DECRYPT_MODE, key, ivParamSpec);
		
	    decrypted = cipher.doFinal(HexUtil.fromString(OFB_CIPHER_192));
		assertNotNull(decrypted);
		assertEquals(BLOCK_COUNT * 10, decrypted.length);
		assertEquals(HexUtil.toString(PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptOFB() Key192 end..");
		log("==================================");

		log(LOG_PREFIX + "testDecryptOFB() Key256 start..");
		key = new SecretKeySpec(KEY256, "ARIA");
		cipher.init(Cipher2.DECRYPT_MODE, key, ivParamSpec);
		
	    decrypted = cipher.doFinal(HexUtil.fromString(OFB_CIPHER_256));
	    
        assertNotNull(decrypted);                                           
		assertEquals(BLOCK_COUNT * 10, decrypted.length);
		assertEquals(HexUtil.toString(PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptOFB() Key256 end..");
		log("==================================");
	}
	
	/**
	 * Decrypts the CFB128 constants with IV. Each plaintext block is the previous ciphertext block
	 * (or IV for the first one), enciphered and then XORed with the current ciphertext block, so
	 * all ten blocks come from the ciphertext and IV alone.
	 */
	public void testDecryptCFB1282() throws Exception
	{		
		log(LOG_PREFIX + "testDecryptCFB128() Key128 start..");
		
		SecretKeySpec key = new SecretKeySpec(KEY128, "ARIA");
		
		IvParameterSpec ivParamSpec = new IvParameterSpec(IV);
		
		// CFB128 feeds back a full 16-byte block per step: ten steps for 160 bytes.
		String transformation = "ARIA/CFB128/NoPadding"; 
		Cipher2 cipher = Cipher2.getInstance(transformation);
		// mode 2: decrypt
		cipher.init(Cipher2.DECRYPT_MODE, key, ivParamSpec);
				
		byte[] decrypted = cipher.doFinal(HexUtil.fromString(CFB128_CIPHER_128));
		assertNotNull(decrypted);
		assertEquals(BLOCK_COUNT * 10, decrypted.length);
		assertEquals(HexUtil.toString(PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptCFB128() Key128 end..");
		log("==================================");

		log(LOG_PREFIX + "testDecryptCFB128() Key192 start..");
	    key = new SecretKeySpec(KEY192, "ARIA");
	    cipher.init(Cipher2.DECRYPT_MODE, key, ivParamSpec);
		
	    decrypted = cipher.doFinal(HexUtil.fromString(CFB128_CIPHER_192));
		assertNotNull(decrypted);
		assertEquals(BLOCK_COUNT * 10, decrypted.length);
		assertEquals(HexUtil.toString(PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptCFB128() Key192 end..");
		log("==================================");

		log(LOG_PREFIX + "testDecryptCFB128() Key256 start..");
		key = new SecretKeySpec(KEY256, "ARIA");
		cipher.init(Cipher2.DECRYPT_MODE, key, ivParamSpec);
		
	    decrypted = cipher.doFinal(HexUtil.fromString(CFB128_CIPHER_256));
	    
        assertNotNull(decrypted);                                           
		assertEquals(BLOCK_COUNT * 10, decrypted.length);
		assertEquals(HexUtil.toString(PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptCFB128() Key256 end..");
		log("==================================");
	}
		
	/**
	 * Encrypts ONE_BLOCK_PLAINTEXT with the bare "ARIA" transformation and no IV, once for each
	 * key size. The length assertion requires that Cipher2's default for "ARIA" adds no padding:
	 * 16 bytes in must give exactly BLOCK_SIZE bytes out.
	 */
	public void testEncryptOneBlock3() throws Exception
	{		
		log(LOG_PREFIX + "testEncryptOneBlock() ARIA128 start..");
		
		SecretKeySpec key = new SecretKeySpec(KEY128, "ARIA");
		
		// No mode or padding is named, so Cipher2's defaults apply, and init below passes no
		// parameter spec.
		String transformation = "ARIA";
		Cipher2 cipher = Cipher2.getInstance(transformation);
		// mode 1: encrypt
		cipher.init(Cipher2.ENCRYPT_MODE, key);
		
		byte[] encrypted = cipher.doFinal(ONE_BLOCK_PLAINTEXT);
		assertNotNull(encrypted);
		assertEquals(BLOCK_SIZE, encrypted.length);
		// The expected value is also the first block of ECB_CIPHER_128.
		assertEquals(ONE_BLOCK_CIPHER_128, HexUtil.toString(encrypted));

		log(LOG_PREFIX + "testEncryptOneBlock() ARIA128 end..");
		log("==================================");

		log(LOG_PREFIX + "testEncryptOneBlock() ARIA192 start..");
	    // The re-init with a new key must leave the cipher ready to encipher the same single block
	    // again.
	    key = new SecretKeySpec(KEY192, "ARIA");
	    cipher.init(Cipher2.ENCRYPT_MODE, key);
		
		encrypted = cipher.doFinal(ONE_BLOCK_PLAINTEXT);
		assertNotNull(encrypted);
		assertEquals(BLOCK_SIZE, encrypted.length);
		assertEquals(ONE_BLOCK_CIPHER_192, HexUtil.toString(encrypted));

		log(LOG_PREFIX + "testEncryptOneBlock() ARIA192 end..");
		log("==================================");

		log(LOG_PREFIX + "testEncryptOneBlock() ARIA256 start..");
		key = new SecretKeySpec(KEY256, "ARIA");
		cipher.init(Cipher2.ENCRYPT_MODE, key);
		
		encrypted = cipher.doFinal(ONE_BLOCK_PLAINTEXT);
        assertNotNull(encrypted);                                           
		assertEquals(BLOCK_SIZE, encrypted.length);
		assertEquals(ONE_BLOCK_CIPHER_256, HexUtil.toString(encrypted));

		log(LOG_PREFIX + "testEncryptOneBlock() ARIA256 end..");
		log("==================================");
	}

	/**
	 * Encrypts PLAINTEXT in CTR mode from zeroIv for each key size. Each 16-byte block is XORed
	 * with the encryption of a counter block that starts at zeroIv, so a different starting block
	 * or key changes every output byte.
	 */
	public void testEncryptCTR3() throws Exception
	{		
		log(LOG_PREFIX + "testEncryptCTR() Key128 start..");
		
		SecretKeySpec key = new SecretKeySpec(KEY128, "ARIA");
		
		IvParameterSpec ivParamSpec = new IvParameterSpec(zeroIv);
		
		String transformation = "ARIA/CTR/NoPadding"; 
		Cipher2 cipher = Cipher2.getInstance(transformation);
		// mode 1: encrypt
		cipher.init(Cipher2.ENCRYPT_MODE, key, ivParamSpec);
		
		// All 160 bytes go through one doFinal, and NoPadding keeps the output at 160.
		byte[] encrypted = cipher.doFinal(PLAINTEXT);
		assertNotNull(encrypted);
		assertEquals(BLOCK_COUNT * 10, encrypted.length);
		assertEquals(CTR_CIPHER_128.toUpperCase(), HexUtil.toString(encrypted));

		log(LOG_PREFIX + "testEncryptCTR() Key128 end..");
		log("==================================");

		log(LOG_PREFIX + "testEncryptCTR() Key192 start..");
	    key = new SecretKeySpec(KEY192, "ARIA");
	    // The counter must start again from zeroIv on re-init, or the 192-bit result would not
	    // line up with the first block of the constant.
	    cipher.init(Cipher2.ENCRYPT_MODE, key, ivParamSpec);
		
		encrypted = cipher.doFinal(PLAINTEXT);
		assertNotNull(encrypted);
		assertEquals(BLOCK_COUNT * 10, encrypted.length);
		assertEquals(CTR_CIPHER_192.toUpperCase(), HexUtil.toString(encrypted));

		log(LOG_PREFIX + "testEncryptCTR() Key192 end..");
		log("==================================");

		log(LOG_PREFIX + "testEncryptCTR() Key256 start..");
		key = new SecretKeySpec(KEY256, "ARIA");
		cipher.init(Cipher2.ENCRYPT_MODE, key, ivParamSpec);
		
		encrypted = cipher.doFinal(PLAINTEXT);
        assertNotNull(encrypted);                                           
		assertEquals(BLOCK_COUNT * 10, encrypted.length);
		assertEquals(CTR_CIPHER_256.toUpperCase(), HexUtil.toString(encrypted));

		log(LOG_PREFIX + "testEncryptCTR() Key256 end..");
		log("==================================");
	}

	/**
	 * Decrypts the ECB constants and expects PLAINTEXT back. ECB deciphers each 16-byte block on
	 * its own, so the ten ciphertext blocks map one to one onto the ten blocks of PLAINTEXT.
	 */
	public void testDecryptECB3() throws Exception
	{		
		log(LOG_PREFIX + "testDecryptECB() Key128 start..");
		
		SecretKeySpec key = new SecretKeySpec(KEY128, "ARIA");
		
		IvParameterSpec ivParamSpec = new IvParameterSpec(IV);
		
		// 160 bytes is an exact multiple of the 16-byte block, so with NoPadding there is nothing
		// to strip.
		String transformation = "ARIA/ECB/NoPadding"; 
		Cipher2 cipher = Cipher2.getInstance(transformation);
		// mode 2: decrypt
		cipher.init(Cipher2.DECRYPT_MODE, key, ivParamSpec);
				
		byte[] decrypted = cipher.doFinal(HexUtil.fromString(ECB_CIPHER_128));
		assertNotNull(decrypted);
		assertEquals(BLOCK_COUNT * 10, decrypted.length);
		assertEquals(HexUtil.toString(PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptECB() Key128 end..");
		log("==================================");

		log(LOG_PREFIX + "testDecryptECB() Key192 start..");
	    key = new SecretKeySpec(KEY192, "ARIA");
	    cipher.init(Cipher2.DECRYPT_MODE, key, ivParamSpec);
		
	    decrypted = cipher.doFinal(HexUtil.fromString(ECB_CIPHER_192));
		assertNotNull(decrypted);
		assertEquals(BLOCK_COUNT * 10, decrypted.length);
		assertEquals(HexUtil.toString(PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptECB() Key192 end..");
		log("==================================");

		log(LOG_PREFIX + "testDecryptECB() Key256 start..");
		key = new SecretKeySpec(KEY256, "ARIA");
		cipher.init(Cipher2.DECRYPT_MODE, key, ivParamSpec);
		
	    decrypted = cipher.doFinal(HexUtil.fromString(ECB_CIPHER_256));
	    
        assertNotNull(decrypted);                                           
		assertEquals(BLOCK_COUNT * 10, decrypted.length);
		assertEquals(HexUtil.toString(PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptECB() Key256 end..");
		log("==================================");
	}
	
	/**
	 * Encrypts PLAINTEXT in CFB128 with IV for each key size. The first output block is the
	 * enciphered IV XORed with the first plaintext block. Each later block uses the enciphered
	 * previous ciphertext block instead, so every output block depends on all earlier ones.
	 */
	public void testEncryptCFB1283() throws Exception
	{		
		log(LOG_PREFIX + "testEncryptCFB128() Key128 start..");
		
		SecretKeySpec key = new SecretKeySpec(KEY128, "ARIA");
	
		IvParameterSpec ivSpec = new IvParameterSpec(IV);
		
		String transformation = "ARIA/CFB128/NoPadding"; 
		Cipher2 cipher = Cipher2.getInstance(transformation);
		// mode 1: encrypt
		cipher.init(Cipher2.ENCRYPT_MODE, key, ivSpec);
	
		// 160 bytes in means ten full-block CFB steps and 160 bytes out.
		byte[] encrypted = cipher.doFinal(PLAINTEXT);
		assertNotNull(encrypted);
		assertEquals(BLOCK_COUNT * 10, encrypted.length);
		assertEquals(CFB128_CIPHER_128.toUpperCase(), HexUtil.toString(encrypted));
	
		log(LOG_PREFIX + "testEncryptCFB128() Key128 end..");
		log("==================================");
	
		log(LOG_PREFIX + "testEncryptCFB128() Key192 start..");
	    key = new SecretKeySpec(KEY192, "ARIA");
	    // The re-init with the same ivSpec starts the feedback again from IV for the new key.
	    cipher.init(Cipher2.ENCRYPT_MODE, key, ivSpec);
		
		encrypted = cipher.doFinal(PLAINTEXT);
		assertNotNull(encrypted);
		assertEquals(BLOCK_COUNT * 10, encrypted.length);
		assertEquals(CFB128_CIPHER_192.toUpperCase(), HexUtil.toString(encrypted));
	
		log(LOG_PREFIX + "testEncryptCFB128() Key192 end..");
		log("==================================");
	
		log(LOG_PREFIX + "testEncryptCFB128() Key256 start..");
		key = new SecretKeySpec(KEY256, "ARIA");
		cipher.init(Cipher2.ENCRYPT_MODE, key, ivSpec);
		
		encrypted = cipher.doFinal(PLAINTEXT);
        assertNotNull(encrypted);                                           
		assertEquals(BLOCK_COUNT * 10, encrypted.length);
		assertEquals(CFB128_CIPHER_256.toUpperCase(), HexUtil.toString(encrypted));
	
		log(LOG_PREFIX + "testEncryptCFB128() Key256 end..");
		log("==================================");
	}

	/**
	 * The inverse of testEncryptOneBlock3: it parses each ONE_BLOCK_CIPHER constant back to 16
	 * bytes, decrypts it with the bare "ARIA" transformation and expects ONE_BLOCK_PLAINTEXT.
	 */
	public void testDecryptOneBlock3() throws Exception
	{		
		log(LOG_PREFIX + "testDecryptOneBlock() ARIA128 start..");
		
		SecretKeySpec key = new SecretKeySpec(KEY128, "ARIA");
		
		String transformation = "ARIA";
		Cipher2 cipher = Cipher2.getInstance(transformation);
		// mode 2: decrypt
		cipher.init(Cipher2.DECRYPT_MODE, key);
		
		// The constant was upper-cased when the field was set, so the hex parsed here uses
		// upper-case digits.
		byte[] decrypted = cipher.doFinal(HexUtil.fromString(ONE_BLOCK_CIPHER_128));
		assertNotNull(decrypted);
		// One block in, one block out: BLOCK_SIZE is 16.
		assertEquals(BLOCK_SIZE, decrypted.length);
		assertEquals(HexUtil.toString(ONE_BLOCK_PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptOneBlock() ARIA128 end..");
		log("==================================");

		log(LOG_PREFIX + "testDecryptOneBlock() ARIA192 start..");
	    key = new SecretKeySpec(KEY192, "ARIA");
	    cipher.init(Cipher2.DECRYPT_MODE, key);
		
	    decrypted = cipher.doFinal(HexUtil.fromString(ONE_BLOCK_CIPHER_192));
		assertNotNull(decrypted);
		assertEquals(BLOCK_SIZE, decrypted.length);
		assertEquals(HexUtil.toString(ONE_BLOCK_PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptOneBlock() ARIA192 end..");
		log("==================================");

		log(LOG_PREFIX + "testDecryptOneBlock() ARIA256 start..");
		key = new SecretKeySpec(KEY256, "ARIA");
		cipher.init(Cipher2.DECRYPT_MODE, key);
		
	    decrypted = cipher.doFinal(HexUtil.fromString(ONE_BLOCK_CIPHER_256));
	    
        assertNotNull(decrypted);                                           
		assertEquals(BLOCK_SIZE, decrypted.length);
		assertEquals(HexUtil.toString(ONE_BLOCK_PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptOneBlock() ARIA256 end..");
		log("==================================");
	}
			
	/**
	 * Encrypts PLAINTEXT in ECB for each key size, without an IV. ECB enciphers each block on its
	 * own, and PLAINTEXT's first block is ONE_BLOCK_PLAINTEXT, so the first 16 output bytes equal
	 * the one-block result for the same key.
	 */
	public void testEncryptECB3() throws Exception
	{		
		log(LOG_PREFIX + "testEncryptECB() Key128 start..");
		
		SecretKeySpec key = new SecretKeySpec(KEY128, "ARIA");
		
		String transformation = "ARIA/ECB/NoPadding"; 
		Cipher2 cipher = Cipher2.getInstance(transformation);
		// mode 1: encrypt
		cipher.init(Cipher2.ENCRYPT_MODE, key);
		
		byte[] encrypted = cipher.doFinal(PLAINTEXT);
		assertNotNull(encrypted);
		assertEquals(BLOCK_COUNT * 10, encrypted.length);
		// The lower-case constant is upper-cased before the case-sensitive string comparison.
		assertEquals(ECB_CIPHER_128.toUpperCase(), HexUtil.toString(encrypted));

		log(LOG_PREFIX + "testEncryptECB() Key192 start..");
	    key = new SecretKeySpec(KEY192, "ARIA");
	    // Re-init with the 24-byte key; ECB keeps no state between blocks, so only the key
	    // changes.
	    cipher.init(Cipher2.ENCRYPT_MODE, key);
		
		encrypted = cipher.doFinal(PLAINTEXT);
		assertNotNull(encrypted);
		assertEquals(BLOCK_COUNT * 10, encrypted.length);
		assertEquals(ECB_CIPHER_192.toUpperCase(), HexUtil.toString(encrypted));

		log(LOG_PREFIX + "testEncryptECB() Key192 end..");
		log("==================================");

		log(LOG_PREFIX + "testEncryptECB() Key256 start..");
		key = new SecretKeySpec(KEY256, "ARIA");
		cipher.init(Cipher2.ENCRYPT_MODE, key);
		
		encrypted = cipher.doFinal(PLAINTEXT);
        assertNotNull(encrypted);                                           
		assertEquals(BLOCK_COUNT * 10, encrypted.length);
		assertEquals(ECB_CIPHER_256.toUpperCase(), HexUtil.toString(encrypted));

		log(LOG_PREFIX + "testEncryptECB() Key256 end..");
		log("==================================");
	}

	/**
	 * Decrypts the CFB8 constants with IV. Each CFB8 step enciphers the 16-byte register, XORs its
	 * first byte with one ciphertext byte, and shifts that ciphertext byte into the register. 160
	 * bytes therefore take 160 block-cipher calls.
	 */
	public void testDecryptCFB83() throws Exception
	{		
		log(LOG_PREFIX + "testDecryptCFB8() Key128 start..");
		
		SecretKeySpec key = new SecretKeySpec(KEY128, "ARIA");
		
		IvParameterSpec ivParamSpec = new IvParameterSpec(IV);
		
		// CFB8 handles any byte length, and NoPadding leaves the 160 bytes as they are.
		String transformation = "ARIA/CFB8/NoPadding"; 
		Cipher2 cipher = Cipher2.getInstance(transformation);
		// mode 2: decrypt
		cipher.init(Cipher2.DECRYPT_MODE, key, ivParamSpec);
				
		byte[] decrypted = cipher.doFinal(HexUtil.fromString(CFB8_CIPHER_128));
		assertNotNull(decrypted);
		assertEquals(BLOCK_COUNT * 10, decrypted.length);
		assertEquals(HexUtil.toString(PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptCFB8() Key128 end..");
		log("==================================");

		log(LOG_PREFIX + "testDecryptCFB8() Key192 start..");
	    // The re-init starts the byte-wise register again from IV for the 24-byte key.
	    key = new SecretKeySpec(KEY192, "ARIA");
	    cipher.init(Cipher2.DECRYPT_MODE, key, ivParamSpec);
		
	    decrypted = cipher.doFinal(HexUtil.fromString(CFB8_CIPHER_192));
		assertNotNull(decrypted);
		assertEquals(BLOCK_COUNT * 10, decrypted.length);
		assertEquals(HexUtil.toString(PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptCFB8() Key192 end..");
		log("==================================");

		log(LOG_PREFIX + "testDecryptCFB8() Key256 start..");
		key = new SecretKeySpec(KEY256, "ARIA");
		cipher.init(Cipher2.DECRYPT_MODE, key, ivParamSpec);
		
	    decrypted = cipher.doFinal(HexUtil.fromString(CFB8_CIPHER_256));
	    
        assertNotNull(decrypted);                                           
		assertEquals(BLOCK_COUNT * 10, decrypted.length);
		assertEquals(HexUtil.toString(PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptCFB8() Key256 end..");
		log("==================================");
	}
	
	/**
	 * Encrypts PLAINTEXT in CFB8 with IV for each key size. The first output byte matches the
	 * first byte of the OFB and CFB128 results for the same key, since all three begin by
	 * enciphering IV.
	 */
	public void testEncryptCFB83() throws Exception
	{		
		log(LOG_PREFIX + "testEncryptCFB8() Key128 start..");
		
		SecretKeySpec key = new SecretKeySpec(KEY128, "ARIA");
		
		IvParameterSpec ivParamSpec = new IvParameterSpec(IV);
		
		String transformation = "ARIA/CFB8/NoPadding"; 
		Cipher2 cipher = Cipher2.getInstance(transformation);
		// mode 1: encrypt
		cipher.init(Cipher2.ENCRYPT_MODE, key, ivParamSpec);
		
		// Each of the 160 bytes is one CFB8 step, so the output stays at 160 bytes.
		byte[] encrypted = cipher.doFinal(PLAINTEXT);
		assertNotNull(encrypted);
		assertEquals(BLOCK_COUNT * 10, encrypted.length);
		assertEquals(CFB8_CIPHER_128.toUpperCase(), HexUtil.toString(encrypted));

		log(LOG_PREFIX + "testEncryptCFB8() Key128 end..");
		log("==================================");

		log(LOG_PREFIX + "testEncryptCFB8() Key192 start..");
	    key = new SecretKeySpec(KEY192, "ARIA");
	    cipher.init(Cipher2.ENCRYPT_MODE, key, ivParamSpec);
		
		encrypted = cipher.doFinal(PLAINTEXT);
		assertNotNull(encrypted);
		assertEquals(BLOCK_COUNT * 10, encrypted.length);
		assertEquals(CFB8_CIPHER_192.toUpperCase(), HexUtil.toString(encrypted));

		log(LOG_PREFIX + "testEncryptCFB8() Key192 end..");
		log("==================================");

		log(LOG_PREFIX + "testEncryptCFB8() Key256 start..");
		key = new SecretKeySpec(KEY256, "ARIA");
		// Third round with the 32-byte key and the same IV.
		cipher.init(Cipher2.ENCRYPT_MODE, key, ivParamSpec);
		
		encrypted = cipher.doFinal(PLAINTEXT);
        assertNotNull(encrypted);                                           
		assertEquals(BLOCK_COUNT * 10, encrypted.length);
		assertEquals(CFB8_CIPHER_256.toUpperCase(), HexUtil.toString(encrypted));

		log(LOG_PREFIX + "testEncryptCBC() Key256 end..");
		log("==================================");
	}

	/**
	 * Encrypts PLAINTEXT in OFB with IV for each key size. The keystream comes from enciphering IV
	 * and then enciphering each keystream block again, and it is XORed with the data, so the
	 * keystream never depends on the plaintext.
	 */
	public void testEncryptOFB3() throws Exception
	{		
		log(LOG_PREFIX + "testEncryptOFB() Key128 start..");
		
		SecretKeySpec key = new SecretKeySpec(KEY128, "ARIA");
		
		IvParameterSpec ivParamSpec = new IvParameterSpec(IV);
		
		String transformation = "ARIA/OFB/NoPadding"; 
		Cipher2 cipher = Cipher2.getInstance(transformation);
		// mode 1: encrypt
		cipher.init(Cipher2.ENCRYPT_MODE, key, ivParamSpec);
		
		// Ten keystream blocks cover the 160 bytes exactly.
		byte[] encrypted = cipher.doFinal(PLAINTEXT);
		assertNotNull(encrypted);
		assertEquals(BLOCK_COUNT * 10, encrypted.length);
		assertEquals(OFB_CIPHER_128.toUpperCase(), HexUtil.toString(encrypted));

		log(LOG_PREFIX + "testEncryptOFB() Key128 end..");
		log("==================================");

		log(LOG_PREFIX + "testEncryptOFB() Key192 start..");
	    key = new SecretKeySpec(KEY192, "ARIA");
	    // The re-init must start the keystream again from IV, because the 192-bit constant begins
	    // at the first keystream block.
	    cipher.init(Cipher2.ENCRYPT_MODE, key, ivParamSpec);
		
		encrypted = cipher.doFinal(PLAINTEXT);
		assertNotNull(encrypted);
		assertEquals(BLOCK_COUNT * 10, encrypted.length);
		assertEquals(OFB_CIPHER_192.toUpperCase(), HexUtil.toString(encrypted));

		log(LOG_PREFIX + "testEncryptOFB() Key192 end..");
		log("==================================");

		log(LOG_PREFIX + "testEncryptOFB() Key256 start..");
		key = new SecretKeySpec(KEY256, "ARIA");
		cipher.init(Cipher2.ENCRYPT_MODE, key, ivParamSpec);
		
		encrypted = cipher.doFinal(PLAINTEXT);
        assertNotNull(encrypted);                                           
		assertEquals(BLOCK_COUNT * 10, encrypted.length);
		assertEquals(OFB_CIPHER_256.toUpperCase(), HexUtil.toString(encrypted));

		log(LOG_PREFIX + "testEncryptOFB Key256 end..");
		log("==================================");
	}

	/**
	 * Decrypts the CBC constants with IV. Each block is deciphered and then XORed with the
	 * previous ciphertext block, or with IV for the first one, so a wrong IV would change only the
	 * first plaintext block.
	 */
	public void testDecryptCBC3() throws Exception
	{		
		log(LOG_PREFIX + "testDecryptCBC() Key128 start..");
		
		SecretKeySpec key = new SecretKeySpec(KEY128, "ARIA");
		
		IvParameterSpec ivParamSpec = new IvParameterSpec(IV);
		
		// The ten 16-byte ciphertext blocks decrypt to exactly 160 bytes, with no padding to
		// strip.
		String transformation = "ARIA/CBC/NoPadding"; 
		Cipher2 cipher = Cipher2.getInstance(transformation);
		// mode 2: decrypt
		cipher.init(Cipher2.DECRYPT_MODE, key, ivParamSpec);
		
		byte[] decrypted = cipher.doFinal(HexUtil.fromString(CBC_CIPHER_128));
		assertNotNull(decrypted);
		assertEquals(BLOCK_COUNT * 10, decrypted.length);
		assertEquals(HexUtil.toString(PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptCBC() Key128 end..");
		log("==================================");

		log(LOG_PREFIX + "testDecryptCBC() Key192 start..");
	    key = new SecretKeySpec(KEY192, "ARIA");
	    // The re-init sets the chaining value back to IV for the new key.
	    cipher.init(Cipher2.DECRYPT_MODE, key, ivParamSpec);
		
	    decrypted = cipher.doFinal(HexUtil.fromString(CBC_CIPHER_192));
		assertNotNull(decrypted);
		assertEquals(BLOCK_COUNT * 10, decrypted.length);
		assertEquals(HexUtil.toString(PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptCBC() Key192 end..");
		log("==================================");

		log(LOG_PREFIX + "testDecryptCBC() Key256 start..");
		key = new SecretKeySpec(KEY256, "ARIA");
		cipher.init(Cipher2.DECRYPT_MODE, key, ivParamSpec);

	    decrypted = cipher.doFinal(HexUtil.fromString(CBC_CIPHER_256));
	    assertNotNull(decrypted); 
		assertEquals(BLOCK_COUNT * 10, decrypted.length);
		assertEquals(HexUtil.toString(PLAINTEXT), HexUtil.toString(decrypted));

		log(LOG_PREFIX + "testDecryptCBC() Key256 end..");
		log("==================================");
	}
	
	/**
	 * Encrypts PLAINTEXT in CBC with IV for each key size. Before each plaintext block is
	 * enciphered, it is XORed with the previous ciphertext block, or with IV for the first one, so
	 * every output block depends on all earlier blocks.
	 */
	public void testEncryptCBC3() throws Exception
	{		
		log(LOG_PREFIX + "testEncryptCBC() Key128 start..");
		
		SecretKeySpec key = new SecretKeySpec(KEY128, "ARIA");
		
		IvParameterSpec ivParamSpec = new IvParameterSpec(IV);
		
		// CBC with NoPadding takes only whole blocks; PLAINTEXT's 160 bytes are ten blocks, so no
		// padding is needed.
		String transformation = "ARIA/CBC/NoPadding"; 
		Cipher2 cipher = Cipher2.getInstance(transformation);
		// mode 1: encrypt
		cipher.init(Cipher2.ENCRYPT_MODE, key, ivParamSpec);
		
		// The output is ten blocks, the same length as the input.
		byte[] encrypted = cipher.doFinal(PLAINTEXT);
		assertNotNull(encrypted);
		assertEquals(BLOCK_COUNT * 10, encrypted.length);
		assertEquals(CBC_CIPHER_128.toUpperCase(), HexUtil.toString(encrypted));

		log(LOG_PREFIX + "testEncryptCBC() Key128 end..");
		log("==================================");

		log(LOG_PREFIX + "testEncryptCBC() Key192 start..");
	    key = new SecretKeySpec(KEY192, "ARIA");
	    // The re-init sets the chaining value back to IV, and the expected constant for the
	    // 24-byte key is built from IV.
	    cipher.init(Cipher2.ENCRYPT_MODE, key, ivParamSpec);
		
		encrypted = cipher.doFinal(PLAINTEXT);
		assertNotNull(encrypted);
		assertEquals(BLOCK_COUNT * 10, encrypted.length);
		assertEquals(CBC_CIPHER_192.toUpperCase(), HexUtil.toString(encrypted));

		log(LOG_PREFIX + "testEncryptCBC() Key192 end..");
		log("==================================");

		log(LOG_PREFIX + "testEncryptCBC() Key256 start..");
		key = new SecretKeySpec(KEY256, "ARIA");
		// Third round with the 32-byte key and the same IV.
		cipher.init(Cipher2.ENCRYPT_MODE, key, ivParamSpec);

		encrypted = cipher.doFinal(PLAINTEXT);
        assertNotNull(encrypted);                                           
		assertEquals(BLOCK_COUNT * 10, encrypted.length);
		assertEquals(CBC_CIPHER_256.toUpperCase(), HexUtil.toString(encrypted));

		log(LOG_PREFIX + "testEncryptCBC() Key256 end..");
		log("==================================");
	}

}
