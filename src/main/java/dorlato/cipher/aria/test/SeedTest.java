/*
 * Checks a SEED cipher provider against fixed hex vectors: single blocks under a zero key and a
 * sequential key, then ECB, CBC, OFB, CFB8, CFB128 and CTR over one 160-byte message, each checked
 * in both directions. Every test builds its own key and IV specs from the shared byte fields, gets
 * a fresh Cipher2, runs doFinal and compares the hex of the output with an expected string.
 * runTest fixes the order and skips the one-block and update tests when quickRun is set. setUp
 * must run first because it fills blockSize, which the length assertions use. The two CBC update
 * tests feed a shorter 31-byte message block by block through update, then finish it with doFinal.
 */
package dorlato.cipher.aria.test;

import dorlato.crypto.test.CipherTestCase;
import dorlato.crypto.test.TestRunner;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Cipher2;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Performs Cipher operation using SEED algorithm.
 */
public class SeedTest extends CipherTestCase {
    // log prefix
    public static String logPrefix = "[Cipher:SEED]";
    
    // test vector for one block
    static String plainBlock1 = "000102030405060708090A0B0C0D0E0F";
    /**
     * Together with plainBlock1, the plaintexts for the two single-block vectors; each is 32 hex
     * digits, exactly one 16-byte SEED block.
     */
    static String plainBlock2 = "00000000000000000000000000000000";
    static String keyHexText = "abcd1234";
    static String cbcPlainUpdate = "BBE7B8B7C0C720C0E5B9CCBFA92C20B3CAB4C220BFD62E2E202878616F6C29";
    
    /**
     * Expected ciphertexts for the one-block tests: cipherBlock1 pairs with plainBlock1 under
     * zeroKey, and cipherBlock2 with plainBlock2 under keyBytes. The one-block decryption tests
     * also use them as input.
     */
    static String cipherBlock1 = "5EBAC6E0054E166819AFF1CC6D346CDB";
    static String cipherBlock2 = "C11F22F20140505084483597E4370F43";
    static String cbcCipherAlt = "1112C29CBD529EA56809216700DE6358";
    static String ecbCipherAlt = "E054684E4A475728BE410238DC12DE1FAEAFFDBE987083126E301A4F6CC5931A";
    
    // Parameters for encryption test vector
    static String cbcCipherUpdate = "9458ED669467875C38E375BD3CF0823D73D550880F09FB5C757A6555814B0CA6";
    /**
     * Read from the provider in setUp, not hard-coded. It stays 0 until setUp runs, so every
     * length assertion would fail without it.
     */
    int blockSize;
    
    /**
     * The concatenated pieces decode to 160 bytes, the same length as plainInput, as the blockSize
     * * 10 assertion requires. The same holds for the other mode constants below.
     */
    String ecbCipher = "A2818DA309252774D3D5A61C9ABE334E8826F7C92B4054A34B75BBF26741EAE1"
            + "7546CB68FAE81A60162A610AEF72145F11613E2795E86E16D92ACC76C7ACA7E8"
            + "F77942F97FA4B955CC37D852C9B5C803DA020D41FCCBAD78CEA51F0E30F14330"
            + "2D8B19526DB01A3C18B8E0A76AD7E822F5402CC75BADAE5EC32A4A7C3051D3CF"
            + "E454F154532691C82E48FBABA75561B8EBF2DBBBDBBEFA7BB885C59EABE2ED26";
    
    String cbcCipher = "88538A20E7C908704986F8D7BA22DD5065AD9FC8CCAF47D43A36E361BAD0874F4"
            + "08FE2D97C296963FB579DA193A26581B593FB462A140EADC7EF93E1AE9B867BC"
            + "2AFBBBFB9FA7668F1B6C6364BDD3DCBBA060A755A28C2F74310F41104590194670"
            + "D1919F8C98E8DF5D8892BB0AABCCEECD857357CF60AD186BDBF3A0942B4F04E3"
            + "D91BAE9D3E6941D6CC8B77E5FD4A958C1895EB536372CD994CA9A9BA80908";

    /**
     * The first 16 bytes match cfb128Cipher. With the same key and IV, the first OFB block and the
     * first CFB128 block are both the plaintext XORed with the encrypted IV.
     */
    String ofbCipher = "35D4C5E426E184FAB0C82F3F3252348392C3019DA66F510FC9E03E1E650466DC0"
            + "95AADE5E320B56F49D9B540FF7B25B6EA6AA5D50DDD7EA61A846F3F35CFCE360"
            + "9433807F0ADFE60E7D98399EB91E7A52ED2CD6F2609C7D51B969F08650DAEF4D"
            + "BCBC5C9E2009F0C1DEA45AA8BD448BFE5C0BEB1FB3C125EB0854596D2A5AA891"
            + "88DE0F0A07F0AEDC48BA2490E1ADBFABB1DB9896B75707BD7893135F67E3625";

    String cfb8Cipher = "3529C78509123D4AEAE4D3D846223273203A78280D4E38753A97A1D53C9BAD86"
            + "DB8DC91177B58A11B49FA05065E31784FB591DD8634ABF735653592965F9242C"
            + "8B0ED6A4312C72DF781460F98264BDB4787BF09B59B258D913D7EB79D1F1B597"
            + "A770BB1B32A312406B1AD03E42FDAECF5B3D9D3BB147240B8EECC60A8A220813"
            + "E3FD15F06537566F6035B71F9098C5D3302A6A8EB331A080BAB4AE3C783887CE";

    /**
     * Uses the same key and IV as ofbCipher. From the second block on it differs, because CFB128
     * feeds back ciphertext, while OFB feeds back the encrypted IV.
     */
    String cfb128Cipher = "35D4C5E426E184FAB0C82F3F325234835A818D7857CD81BB2FAEA2A0C50FD138"
            + "DFA4D49966E26D175534E753BA332976535C6461EBEAD561B979C50E3A9E3B43"
            + "C6119EB36E3053A96AE7C2F4C68C2B7016B50CDDD1287EAF58D1FAA1B1764A1E"
            + "E2616EF0EA0B323B2A197C53EF5EF9B5E80F8E841CE7E5289E51C49A64334D86"
            + "AD2CDCB37334AE57A474193613A5ED45152DFF6435B9AE4C806BC37B376A4266";

    /**
     * Expected output for CTR with zeroIv as the first counter block. The uneven split into
     * literals does not matter; only the concatenated 320 hex digits (160 bytes) are compared.
     */
    String ctrCipher = "4A72866CEA087BBAC7AE35DC09B13CE7B371A7E681DD736473286AD9FFC28D96"
            + "1C5A623E1ECAF630C3FF2F8734DA6D9191B1C556EFAB79FD7BCBE16AFEC70159"
            + "CC49E83A51E05E56AB309A34A2C39CEB8D5413D056D3304F9F3ED8D7AC47CE63"
            + "6D4574" + "4B88207854A1439AC5BB6DFE7B761DFFA362CD2BA89E366DE6960A56"
            + "4541A913ACC9C94E681A119E3D874068DB80EB5B8FE1464D169A7E4E6E5BE38A"
            + "02";


    /**
     * Shared plaintext for all mode tests: 24 + 4 * 32 + 8 = 160 bytes, exactly 10 blocks. With
     * NoPadding, every mode then gets a whole number of blocks, and the output is also 160 bytes.
     */
    byte[] plainInput = HexUtil.fromString("11111111aaaaaaaa11111111bbbbbbbb11111111cccccccc"
            + "11111111dddddddd22222222aaaaaaaa22222222bbbbbbbb22222222cccccccc"
            + "22222222dddddddd33333333aaaaaaaa33333333bbbbbbbb33333333cccccccc"
            + "33333333dddddddd44444444aaaaaaaa44444444bbbbbbbb44444444cccccccc"
            + "44444444dddddddd55555555aaaaaaaa55555555bbbbbbbb55555555cccccccc"
            + "55555555dddddddd");

    /**
     * zeroKey and keyBytes are the 16-byte keys used only by the one-block vectors. The mode tests
     * use key.
     */
    byte[] zeroKey = HexUtil.fromString("00000000000000000000000000000000");
    byte[] keyBytes = HexUtil.fromString("000102030405060708090A0B0C0D0E0F");
    /**
     * 16 ASCII characters give a 16-byte key and a 16-byte IV, which matches the SEED key and
     * block size. iv is used by CBC, OFB and the CFB modes.
     */
    byte[] key = "abcd1234abcd1234".getBytes();
    byte[] iv = "1a2b3c4d1a2b3c4d".getBytes();
    /**
     * An all-zero counter block, used only as the CTR starting value.
     */
    byte[] zeroIv = new byte[16];

    /**
     * Constructor for testcase
     */
    public SeedTest() {
        // The name passed to CipherTestCase identifies this case to the runner.
        super("SEEDTest");
    }

    /**
     * Runs the case on its own by registering one instance with a TestRunner.
     */
    public static void main(String[] args) throws Exception {
        TestRunner runner = new TestRunner();
        runner.addTest(new SeedTest());
        runner.run();
    }

    @Override
    public void runTest() throws Exception {
        // The quickRun flag inherited from CipherTestCase leaves out the single-block vectors and
        // the update-based CBC tests. The six mode pairs always run.
        if (!quickRun) {
            testEncryptOneBlock2();
            testDecryptOneBlock2();
        }
        // Each encryption test is followed by the matching decryption test. Each one builds its
        // own Cipher2, so no cipher state passes from one test to the next.
        testEncryptCBC2();
        testDecryptCBC2();
        
        testEncryptECB2();
        testDecryptECB2();
        
        testEncryptOFB2();
        testDecryptOFB2();
        
        testEncryptCFB82();
        testDecryptCFB82();

        testEncryptCFB1282();
        testDecryptCFB1282();
        
        testEncryptCTR2();
        testDecryptCTR2();
        
        // These last tests use cbcPlainUpdate and cbcCipherUpdate rather than plainInput, with
        // PKCS5 padding instead of NoPadding.
        if (!quickRun) {
            testEncryptCBCWithUpdate();
            testDecryptCBCWithUpdate();
        }
    }

    @Override
    public void reset() {
        super.reset();
    }
    
    /**
     * Reads the SEED block size used by the length checks.
     */
    @Override
    public void setUp() {
        super.setUp();
        // A throwaway instance with the bare algorithm name is used only to query the block size,
        // which SEED fixes at 16 bytes.
        blockSize = (Cipher2.getInstance("SEED").getBlockSize());
    }
    
    /*
     * Public test method resides below.....................
     */

    /**
     * Do real SEED/OFB decryption test<br>
     */
    public void testDecryptOFB2() throws Exception {
        log(logPrefix + "testDecryptOFB() key start..");

        SecretKeySpec key_spec = new SecretKeySpec(key, "SEED");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        // OFB is a stream mode, so decryption runs the same keystream as encryption. The expected
        // plaintext is the full plainInput.
        Cipher2 c1 = Cipher2.getInstance("SEED/OFB/NoPadding");
        c1.init(Cipher2.DECRYPT_MODE, key_spec, ivSpec);

        byte[] data = HexUtil.fromString(ofbCipher);

        byte[] enc = c1.doFinal(data);
        assertNotNull(enc);
        assertEquals((blockSize * 10), enc.length);

        // The expected text is produced by HexUtil.toString from plainInput, so both sides of the
        // comparison use the same hex letter case.
        String check = HexUtil.toString(plainInput);
        String result = HexUtil.toString(enc);
        assertEquals(check, result);

        log(logPrefix + "testDecryptOFB() key end..");
        log("==================================");
    }

    /**
     * Do real SEED/CTR decryption test<br>
     */
    public void testDecryptCTR2() throws Exception {
        log(logPrefix + "testDecryptCTR() key start..");

        SecretKeySpec key_spec = new SecretKeySpec(key, "SEED");
        // It must be the same zeroIv that testEncryptCTR2 uses, or the counter stream and the
        // resulting plaintext would differ.
        IvParameterSpec ivSpec = new IvParameterSpec(zeroIv);

        Cipher2 c1 = Cipher2.getInstance("SEED/CTR/NoPadding");
        c1.init(Cipher2.DECRYPT_MODE, key_spec, ivSpec);

        byte[] data = HexUtil.fromString(ctrCipher);

        byte[] enc = c1.doFinal(data);
        assertNotNull(enc);
        assertEquals((blockSize * 10), enc.length);

        String check = HexUtil.toString(plainInput);
        String result = HexUtil.toString(enc);
        assertEquals(check, result);

        log(logPrefix + "testDecryptCTR() key end..");
        log("==================================");
    }

    /**
     * Do real SEED/CFB128 decryption test<br>
     */
    public void testDecryptCFB1282() throws Exception {
        log(logPrefix + "testDecryptCFB128() key start..");

        SecretKeySpec key_spec = new SecretKeySpec(key, "SEED");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        // CFB128 feeds back a full 16-byte block each step, so the 160-byte input takes ten cipher
        // steps.
        Cipher2 c1 = Cipher2.getInstance("SEED/CFB128/NoPadding");
        c1.init(Cipher2.DECRYPT_MODE, key_spec, ivSpec);

        byte[] data = HexUtil.fromString(cfb128Cipher);

        byte[] enc = c1.doFinal(data);
        assertNotNull(enc);
        assertEquals((blockSize * 10), enc.length);

        String check = HexUtil.toString(plainInput);
        String result = HexUtil.toString(enc);
        assertEquals(check, result);

        log(logPrefix + "testDecryptCFB128() key end..");
        log("==================================");
    }
    	
    
    
    /**
     * Do simple SEED encryption of 16 byte data using zero filled key,
     * then using a sequential key<br>
     */
    public void testEncryptOneBlock2() throws Exception {
        log(logPrefix + "testEncryptOneBlock() start..");

        // A bare "SEED" transformation with no mode or IV, used here for single-block encryption
        // of exactly 16 bytes.
        SecretKeySpec key_spec = new SecretKeySpec(zeroKey, "SEED");

        Cipher2 c1 = Cipher2.getInstance("SEED");
        c1.init(Cipher2.ENCRYPT_MODE, key_spec);

        byte[] data = HexUtil.fromString(plainBlock1);
        byte[] enc = c1.doFinal(data);
        
        assertNotNull(enc);
        assertEquals(blockSize, enc.length);
        String expected = cipherBlock1;
        String result = HexUtil.toString(enc);
        assertEquals(expected, result);
        
        // Re-initializing the same instance with a different key starts a new operation. The
        // second vector is then checked on its own, with nothing carried over from the first
        // doFinal.
        c1.init(Cipher2.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "SEED"));
        
        data = HexUtil.fromString(plainBlock2);
        enc = c1.doFinal(data);
        
        assertNotNull(enc);
        assertEquals(blockSize, enc.length);
        expected = cipherBlock2;
        result = HexUtil.toString(enc);
        assertEquals(expected, result);

        log(logPrefix + "testEncryptOneBlock() end..");
        log("==================================");

    }
    
    /**
     * Do real SEED/CTR encryption test<br>
     */
    public void testEncryptCTR2() throws Exception {
        log(logPrefix + "testEncryptCTR() key start..");

        SecretKeySpec key_spec = new SecretKeySpec(key, "SEED");
        IvParameterSpec ivSpec = new IvParameterSpec(zeroIv);

        Cipher2 c1 = Cipher2.getInstance("SEED/CTR/NoPadding");
        c1.init(Cipher2.ENCRYPT_MODE, key_spec, ivSpec);

        byte[] enc = c1.doFinal(plainInput);
        assertNotNull(enc);
        assertEquals((blockSize * 10), enc.length);

        // The expected constant is upper-cased before the comparison, so a constant written in
        // lowercase hex would still match if HexUtil.toString emits uppercase.
        String check = ctrCipher.toUpperCase();
        String result = HexUtil.toString(enc);
        assertEquals(check, result);

        log(logPrefix + "testEncryptCTR() key end..");
        log("==================================");
    }
    
    /**
     * Do real SEED/ECB decryption test<br>
     */
    public void testDecryptECB2() throws Exception {
        log(logPrefix + "testDecryptECB() key start..");
        SecretKeySpec key_spec = new SecretKeySpec(key, "SEED");

        // ECB takes no IV, so init gets only the key. Each 16-byte block is decrypted on its own.
        Cipher2 c1 = Cipher2.getInstance("SEED/ECB/NoPadding");
        c1.init(Cipher2.DECRYPT_MODE, key_spec);

        byte[] data = HexUtil.fromString(ecbCipher);
        byte[] enc = c1.doFinal(data);
        
        assertNotNull(enc);
        assertEquals((blockSize * 10), enc.length);
        String check = HexUtil.toString(plainInput);
        String result = HexUtil.toString(enc);
        assertEquals(check, result);

        log(logPrefix + "testDecryptECB() key end..");
        log("==================================");
    }
    
   
    /**
     * Do real SEED/CFB128 encryption test<br>
     */
    public void testEncryptCFB1282() throws Exception {
        log(logPrefix + "testEncryptCFB128() key start..");

        SecretKeySpec key_spec = new SecretKeySpec(key, "SEED");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        Cipher2 c1 = Cipher2.getInstance("SEED/CFB128/NoPadding");
        c1.init(Cipher2.ENCRYPT_MODE, key_spec, ivSpec);

        byte[] enc = c1.doFinal(plainInput);
        
        assertNotNull(enc);
        assertEquals((blockSize * 10), enc.length);

        String check = cfb128Cipher.toUpperCase();
        String result = HexUtil.toString(enc);
        assertEquals(check, result);

        log(logPrefix + "testEncryptCFB128() key end..");
        log("==================================");
    }
    
    
    /**
     * Do SEED/CBC encryption testcase using Update API<br>
     * Actual input is 0xBBE7B8B7C0C720C0E5B9CCBFA92C20B3CAB4C220BFD62E2E202878616F6C29<br>
     */
    public void testEncryptCBCWithUpdate() throws Exception {
        log(logPrefix + "testEncryptCBC_withUpdate() start..");

        SecretKeySpec key_spec = new SecretKeySpec(key, "SEED");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        // Unlike the other CBC tests, this uses PKCS5Padding, because the 31-byte input is not a
        // multiple of the block size.
        Cipher2 c1 = Cipher2.getInstance("SEED/CBC/PKCS5Padding");
        c1.init(Cipher2.ENCRYPT_MODE, key_spec, ivSpec);

        byte[] data = HexUtil.fromString(cbcPlainUpdate);
        // PKCS5 always adds 1 to 16 bytes, so the output has (n + 16) / 16 whole blocks. For n =
        // 31 that gives 2 blocks (32 bytes), and for n = 32 it would give 3. last counts the full
        // input blocks that go through update before doFinal.
        int blockCount = ((data.length + 16) / 16);
        int last = blockCount - 1;
        byte[] enc = new byte[blockCount * 16];
        // Each update result is copied to position blockSize * i. The layout therefore comes out
        // right when each call returns the one block it was given; for n = 31 only block 0 goes
        // through here.
        for (int i = 0; i < last; i++) {
            byte[] temp = c1.update(data, blockSize * i, blockSize);
            System.arraycopy(temp, 0, enc, blockSize * i, temp.length);
        }
        // doFinal gets the remaining 15 bytes (31 - 16), pads them to one block and writes the
        // last 16 bytes at offset 16, so enc ends up at 32 bytes.
        int offset = blockSize * last;
        byte[] temp = c1.doFinal(data, offset, data.length - offset);
        System.arraycopy(temp, 0, enc, offset, temp.length);

        String check = cbcCipherUpdate;
        String result = HexUtil.toString(enc);
        assertEquals(check, result);

        log(logPrefix + "testEncryptCBC_withUpdate() end..");
        log("==================================");
    }
    
    /**
     * Do simple SEED decryption of 16 byte data using zero filled key,
     * then using a sequential key<br>
     */
    public void testDecryptOneBlock2() throws Exception {
        log(logPrefix + "testDecryptOneBlock() start..");

        SecretKeySpec key_spec = new SecretKeySpec(zeroKey, "SEED");

        // Decrypts cipherBlock1 and cipherBlock2 back into plainBlock1 and plainBlock2 with the
        // same two keys as testEncryptOneBlock2. Any mismatch fails the round trip.
        Cipher2 c1 = Cipher2.getInstance("SEED");
        c1.init(Cipher2.DECRYPT_MODE, key_spec);
        
        byte[] data = HexUtil.fromString(cipherBlock1);
        byte[] dec = c1.doFinal(data);
        
        assertNotNull(dec);
        assertEquals(blockSize, dec.length);
        String check = plainBlock1;
        String result = HexUtil.toString(dec);
        assertEquals(check, result);
        
        // Switches to the sequential key by re-initializing the same instance in decrypt mode.
        c1.init(Cipher2.DECRYPT_MODE, new SecretKeySpec(keyBytes, "SEED"));

        data = HexUtil.fromString(cipherBlock2);
        dec = c1.doFinal(data);
        
        assertNotNull(dec);
        assertEquals(blockSize, dec.length);
        check = plainBlock2;
        result = HexUtil.toString(dec);
        assertEquals(check, result);

        log(logPrefix + "testDecryptOneBlock() end..");
        log("==================================");

    }
    
    /**
     * Do real SEED/ECB encryption test<br>
     */
    public void testEncryptECB2() throws Exception {
        log(logPrefix + "testEncryptECB() key start..");
        SecretKeySpec key_spec = new SecretKeySpec(key, "SEED");

        // ECB with NoPadding needs input whose length is a multiple of 16; the 160-byte plainInput
        // meets that.
        Cipher2 c1 = Cipher2.getInstance("SEED/ECB/NoPadding");
        c1.init(Cipher2.ENCRYPT_MODE, key_spec);

        byte[] enc = c1.doFinal(plainInput);
        assertNotNull(enc);
        assertEquals((blockSize * 10), enc.length);
        String check = ecbCipher.toUpperCase();
        String result = HexUtil.toString(enc);
        assertEquals(check, result);

        log(logPrefix + "testEncryptECB() key end..");
        log("==================================");
    }
    
    
    /**
     * Do real SEED/CFB8 decryption test<br>
     */
    public void testDecryptCFB82() throws Exception {
        log(logPrefix + "testDecryptCFB8() key start..");

        SecretKeySpec key_spec = new SecretKeySpec(key, "SEED");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        // CFB8 feeds back one byte at a time, so it accepts any input length. It still yields 160
        // bytes here because the input is 160 bytes.
        Cipher2 c1 = Cipher2.getInstance("SEED/CFB8/NoPadding");
        c1.init(Cipher2.DECRYPT_MODE, key_spec, ivSpec);

        byte[] data = HexUtil.fromString(cfb8Cipher);
        byte[] enc = c1.doFinal(data);

        assertNotNull(enc);
        assertEquals((blockSize * 10), enc.length);
        String check = HexUtil.toString(plainInput);
        String result = HexUtil.toString(enc);
        assertEquals(check, result);

        log(logPrefix + "testDecryptCFB8() key end..");
        log("==================================");
    }
    
    
    /**
     * Do SEED/CBC decryption testcase using Update API<br>
     * Expected output is cbcPlainUpdate<br>
     */
    public void testDecryptCBCWithUpdate() throws Exception {
        log(logPrefix + "testDecryptCBC_withUpdate() start..");

        SecretKeySpec key_spec = new SecretKeySpec(key, "SEED");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        Cipher2 c1 = Cipher2.getInstance("SEED/CBC/PKCS5Padding");
        c1.init(Cipher2.DECRYPT_MODE, key_spec, ivSpec);

        byte[] data = HexUtil.fromString(cbcCipherUpdate);
        // The ciphertext length is an upper bound for the padded plaintext, so 32 bytes is enough
        // room. The real length is tracked in total and trimmed at the end.
        byte[] dec = new byte[data.length];
        // All ciphertext blocks except the last go through update. For the 32-byte vector that is
        // 32 / 16 - 1 = 1 block, and the final block is left for doFinal to check and strip the
        // padding.
        int blockCount = (data.length / 16) - 1;
        int total = 0;
        for (int i = 0; i < blockCount; i++) {
            byte[] temp = c1.update(data, blockSize * i, blockSize);
            
            // In padded decryption a block may be held back until the cipher knows whether it is
            // the last one, so update may return null or an empty array. Bytes are appended at
            // total, not at a fixed block offset.
            if(temp!=null&&temp.length>0){
                System.arraycopy(temp, 0, dec, total, temp.length);
                total+=temp.length;
            }
        }
        int offset = blockSize * blockCount;
        // doFinal handles the last 16 bytes, returns what plaintext remains with the PKCS5 padding
        // removed, and appends it after the output from update.
        byte[] temp = c1.doFinal(data, offset, data.length - offset);
        System.arraycopy(temp, 0, dec, total, temp.length);
        total+=temp.length;
        // Copies only the total bytes actually produced (31 for this vector) so that the hex
        // matches cbcPlainUpdate exactly, without the unused tail of dec.
        byte[] temp2 = new byte[total];
        System.arraycopy(dec, 0, temp2, 0, temp2.length);

        String check = cbcPlainUpdate;
        String result = HexUtil.toString(temp2);
        assertEquals(check, result);

        log(logPrefix + "testDecryptCBC_withUpdate() end..");
        log("==================================");
    }
    
    
    /**
     * Do real SEED/CFB8 encryption test<br>
     */
    public void testEncryptCFB82() throws Exception {
        log(logPrefix + "testEncryptCFB8() key start..");

        SecretKeySpec key_spec = new SecretKeySpec(key, "SEED");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        Cipher2 c1 = Cipher2.getInstance("SEED/CFB8/NoPadding");
        c1.init(Cipher2.ENCRYPT_MODE, key_spec, ivSpec);

        // Encrypts the whole plainInput in a single doFinal call; no update calls are made first.
        byte[] enc = c1.doFinal(plainInput);
        assertNotNull(enc);
        assertEquals((blockSize * 10), enc.length);
        String check = cfb8Cipher.toUpperCase();
        String result = HexUtil.toString(enc);
        assertEquals(check, result);

        log(logPrefix + "testEncryptCFB8() key end..");
        log("==================================");
    }
    
    /**
     * Do real SEED/OFB encryption test<br>
     */
    public void testEncryptOFB2() throws Exception {
        log(logPrefix + "testEncryptOFB() key start..");

        SecretKeySpec key_spec = new SecretKeySpec(key, "SEED");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        Cipher2 c1 = Cipher2.getInstance("SEED/OFB/NoPadding");
        c1.init(Cipher2.ENCRYPT_MODE, key_spec, ivSpec);

        // With OFB, the same call in encrypt mode gives ofbCipher, and testDecryptOFB2 shows that
        // the reverse direction gives plainInput back.
        byte[] enc = c1.doFinal(plainInput);
        assertNotNull(enc);
        assertEquals((blockSize * 10), enc.length);

        String check = ofbCipher.toUpperCase();
        String result = HexUtil.toString(enc);
        assertEquals(check, result);

        log(logPrefix + "testEncryptOFB() key end..");
        log("==================================");
    }
    
    
    /**
     * Do real SEED/CBC decryption test<br>
     */
    public void testDecryptCBC2() throws Exception {
        log(logPrefix + "testDecryptCBC() key start..");

        SecretKeySpec key_spec = new SecretKeySpec(key, "SEED");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        // NoPadding suits the 160-byte plainInput, which is 10 whole blocks. A wrong key or IV
        // would show as a content mismatch here, not a padding error.
        Cipher2 c1 = Cipher2.getInstance("SEED/CBC/NoPadding");
        c1.init(Cipher2.DECRYPT_MODE, key_spec, ivSpec);

        byte[] data = HexUtil.fromString(cbcCipher);

        byte[] dec = c1.doFinal(data);
        assertNotNull(dec);
        assertEquals((blockSize * 10), dec.length);

        String check = HexUtil.toString(plainInput);
        String result = HexUtil.toString(dec);
        assertEquals(check, result);

        log(logPrefix + "testDecryptCBC() key end..");
        log("==================================");
    }
    
    
    /**
     * Do real SEED/CBC encryption test<br>
     */
    public void testEncryptCBC2() throws Exception {
        log(logPrefix + "testEncryptCBC() key start..");

        SecretKeySpec key_spec = new SecretKeySpec(key, "SEED");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        // Each ciphertext block depends on all earlier ones through the IV chain, so an error in
        // any block changes everything after it in cbcCipher.
        Cipher2 c1 = Cipher2.getInstance("SEED/CBC/NoPadding");
        c1.init(Cipher2.ENCRYPT_MODE, key_spec, ivSpec);

        byte[] enc = c1.doFinal(plainInput);
        assertNotNull(enc);
        assertEquals((blockSize * 10), enc.length);

        String check = cbcCipher.toUpperCase();
        String result = HexUtil.toString(enc);
        assertEquals(check, result);

        log(logPrefix + "testEncryptCBC() key end..");
        log("==================================");
    }
}
