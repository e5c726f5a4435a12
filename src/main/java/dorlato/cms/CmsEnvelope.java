/*
 * Builds and opens CMS EnvelopedData messages. encrypt draws a random content key and IV, encrypts
 * the data with SEED or triple-DES in CBC mode, RSA-encrypts that key once for each certificate
 * added through addRecipient, and wraps the result in a ContentInfo. decrypt reverses this using
 * the holder certificate and private key stored in the settings. Each instance's settings live in
 * an inner Settings2 object, which getInstance either builds from the mutable static defaults or
 * clones from a name-keyed static cache that cacheSettings fills. The static encrypt4BT and
 * decrypt4BT handle the simpler EncryptedData form with a caller-supplied key and IV, and main
 * runs the class as a file tool.
 */
package dorlato.cms;

import dorlato.asn1.cms.AsnNamedValue;
import dorlato.asn1.cms.AsnSequence;
import dorlato.asn1.cms.EncryptedContentInfo;
import dorlato.asn1.cms.EncryptedData;
import dorlato.asn1.cms.EnvelopedDataBuilder;
import dorlato.asn1.cms.IssuerAndSerialNumber;
import dorlato.asn1.cms.RecipientInfo;
import dorlato.asn1.cms.RecipientInfos;
import dorlato.asn1.pkcs.pkcs8.PrivateKeyInfo;
import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Integer;
import dorlato.asn1.OctetStringValue;
import dorlato.x509.AlgorithmIdentifier2;
import dorlato.x509.Certificate;
import dorlato.jce.provider.rsa.RSAPrivateCrtKeyDorlato;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.util.BytesUtil;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Cipher2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * CMS-style EnvelopedData builder. <code>CmsEnvelope</code> implements
 * decrypting of ENVELOP and other in manner of CMS internally.
 */
public class CmsEnvelope implements Cloneable {

    /**
     * Algorithm SEED_CBC.
     */
    public static final String SEED_ALG = "seedCBC";

    /**
     * Algorithm DES_EDE3_CBC.
     */
    public static final String DES_EDE3_ALG = "des-ede3-cbc";

    /**
     * Algorithm RSA.
     */
    public static final String RSA_ALG = "rsaEncryption";

    static final boolean debug = false;

    /**
     * Default content enc. algorithm. initial value : <code>SEED_ALG</code>.
     */
    public static String defaultContentAlg = SEED_ALG;

    /**
     * Default key enc. algorithm. initial value : <code>RSA_ALG</code>.
     */
    public static String defaultKeyAlg = RSA_ALG;

    /**
     * Guards settingsCache so that getInstance's lookup-and-clone and cacheSettings' store cannot
     * interleave.
     */
    private static Object lock = new Object();

    /**
     * Maps an instance name to a Settings2 object; getInstance hands out clones of the entry,
     * never the entry itself.
     */
    private static Hashtable settingsCache = new Hashtable();
    /**
     * Key under which cacheSettings stores this instance's settings.
     */
    private String name;
    private Settings2 settings;
    /**
     * Single ASN.1 builder used for both directions: encrypt fills it, and parseContentInfo
     * overwrites it with the decoded input.
     */
    private EnvelopedDataBuilder envelope;
    /**
     * Holds one RSA public key per RecipientInfo, in the same order, so encrypt can pair the n-th
     * key with the n-th RecipientInfo.
     */
    private Vector recipientKeys;
    /**
     * Content key and IV from the most recent encrypt call, exposed by getContentKey and getIv.
     */
    private byte[] contentKey;
    private byte[] iv;

    /**
     * Filled by decrypt with the recovered "key" and "iv" entries; the same table is reused and
     * overwritten on each call.
     */
    private Hashtable cipherParams;

    private static Hashtable algorithmNames = new Hashtable();
    static {
        // Each value is a pair: the engine name that selects the cipher branch and key and IV
        // sizes, then the transformation string handed to the cipher.
        algorithmNames.put(DES_EDE3_ALG, new String[] {
            "DES-EDE", "DES-EDE/CBC/PKCS5Padding" });
        algorithmNames.put(SEED_ALG, new String[] {
            "SEED", "SEED/CBC/PKCS5Padding" });
        algorithmNames.put(RSA_ALG, new String[] {
            "RSA", "RSA/PKCS#1" });
    }

    /**
     * Reverse lookup from an algorithm OID found in a decoded message to the internal names that
     * key algorithmNames; decrypt relies on it for both the key and the content algorithm.
     */
    private static Hashtable oidToAlg = new Hashtable();
    static {
        oidToAlg.put("1.2.840.113549.3.7", DES_EDE3_ALG);
        oidToAlg.put("1.2.410.200004.1.4", SEED_ALG);
        oidToAlg.put("1.2.840.113549.1.1.1", RSA_ALG);
    }

    /**
     * Private so that instances come only from getInstance, which always attaches a Settings2
     * before returning.
     */
    private CmsEnvelope(String name) {
        envelope = new EnvelopedDataBuilder("envelopData");
        recipientKeys = new Vector();
        cipherParams = new Hashtable();
        this.name = name;
    }

    /**
     * Cache the setting into internal table with the builder instance's
     * name.
     * @param d builder
     */
    public static void cacheSettings(CmsEnvelope d) {
        synchronized (lock) {
            settingsCache.put(d.name, d.settings);
        }
    }

    /**
     * Fills the envelope's EncryptedContentInfo with the content type, an algorithm identifier
     * whose OID matches settings.contentAlg, and the ciphertext. The IV is DER-encoded as an OCTET
     * STRING and stored as the algorithm parameters, which is where decrypt reads it back.
     */
    private void buildEncryptedContent(byte[] iv, byte[] encrypted) {
        EncryptedContentInfo info = envelope.getEncryptedContentInfo();
        // ; ct : mandatory
        info.add(new AsnNamedValue("ct", settings.contentType));
        // ; alg : mandatory
        AlgorithmIdentifier2 alg = null;
        if (settings.contentAlg.equals(DES_EDE3_ALG)) {
            alg = AlgorithmIdentifier2.create("cencAlg", "1.2.840.113549.3.7");
        } else if (settings.contentAlg.equals(SEED_ALG)) {
            alg = AlgorithmIdentifier2.create("cencAlg", "1.2.410.200004.1.4");
        }
        OctetStringValue cbcParams = new OctetStringValue("cbc_params", iv);
        alg.setParameters(new AnyType("params", cbcParams.encode()));
        info.setAlgorithm(alg);
        // ; enc : mandatory
        info.setEncryptedContent(new OctetStringValue("cenc", encrypted));
    }

    /**
     * Command-line tool: envelops or opens a file.
     * @throws Exception on I/O or processing failure
     */
    public static void main(String[] args) throws Exception {

        // Arguments are MODE IN_FILE OUT_FILE CERT, plus PRVKEY and PASSPHRASE in open mode. Any
        // mode other than "open" (in any case) envelops. When opening, CERT is the holder's own
        // certificate, used to find the matching RecipientInfo; when enveloping, CERT is the
        // recipient.
        String pass = null;
        boolean open = false;

        if (args.length == 0) {
            System.out.println("* Usage : java dorlato.tool.EnvelopTool4cms \\");
            System.out.println("                  MODE IN_FILE OUT_FILE CERT [PRVKEY PASSPHRASE]");
            System.out.println();
            System.out.println("          eg. java.dorlato.tool.EnvelopTool4cms \\");
            System.out.println("                   envelop data.txt enveloped.der SignCert.der");
            System.out.println("          eg. java.dorlato.tool.EnvelopTool4cms \\");
            System.out.println("                   open enveloped.der open.res SignCert.der SignPri.key PASSPHRASE");
            System.exit(0);
        }

        if (args[0].equalsIgnoreCase("open"))
            open = true;

        File inFile = new File(args[1]);
        FileInputStream fis = new FileInputStream(inFile);
        // Each file is read whole into an array sized from File.length().
        byte data[] = new byte[(int) inFile.length()];
        fis.read(data);
        fis.close();

        File outFile = new File(args[2]);
        File certFile = new File(args[3]);
        fis = new FileInputStream(certFile);
        byte cert[] = new byte[(int) certFile.length()];
        fis.read(cert);
        fis.close();

        byte prvKey[] = null;
        if (args.length > 4) {
            certFile = new File(args[4]);
            fis = new FileInputStream(certFile);
            prvKey = new byte[(int) certFile.length()];
            fis.read(prvKey);
            fis.close();
            pass = args[5];
        }

        // Settings are cached under this name after setup, so a later getInstance with the same
        // name starts from a copy of them.
        CmsEnvelope d = CmsEnvelope.getInstance("dorlato4jce-test");
        d.setContentType("1.2.840.113549.1.7.1");
        d.setContentAlg(SEED_ALG);

        if (open) {
            d.setCertificate(cert);
            // The private key file is PBE-encrypted PKCS#8, opened with the passphrase given as
            // the last argument.
            d.loadPrivateKeyInfo(prvKey, pass);
        }

        CmsEnvelope.cacheSettings(d);

        if (open) {
            byte[] res = d.decrypt(data);
            FileOutputStream fos = new FileOutputStream(outFile);
            fos.write(res);
            fos.close();
        } else {
            d.addRecipient(cert);
            byte[] res = d.encrypt(data);
            FileOutputStream fos = new FileOutputStream(outFile);
            fos.write(res);
            fos.close();
        }
    }

    /**
     * Builds the key with SecretKeySpec under the "DES-EDE" name and looks up the transformation
     * through the standard JCA providers; mode is Cipher.ENCRYPT_MODE or DECRYPT_MODE.
     */
    private static byte[] desEdeCrypt(int mode, String alg, byte[] key, byte[] iv, byte[] data) throws Exception {

        SecretKeySpec keySpec = new SecretKeySpec(key, "DES-EDE");
        IvParameterSpec ivParSpec = new IvParameterSpec(iv);
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(alg);
        cipher.init(mode, keySpec, ivParSpec);
        return cipher.doFinal(data);
    }

    /**
     * Chooses the cipher routine by engine name ("DES-EDE", "SEED" or "DES"); another name returns
     * null. Any exception from the cipher is printed and rethrown as IllegalArgumentException.
     */
    private static byte[] decryptSymmetric(String alg, String xformAlg, byte[] key, byte[] iv, byte[] data) {

        byte result[] = null;
        try {
            if (alg.equals("DES-EDE")) {
                result = desEdeCrypt(javax.crypto.Cipher.DECRYPT_MODE, xformAlg, key, iv, data);
            } else if (alg.equals("SEED")) {
                result = seedCrypt(javax.crypto.Cipher.DECRYPT_MODE, xformAlg, key, iv, data);
            } else if (alg.equals("DES")) {
                result = desSingleCrypt(javax.crypto.Cipher.DECRYPT_MODE, xformAlg, key, iv, data);
            }
        } catch (Exception ex) {
            System.err.println("<!> in _decrypt(), exception occurs.");
            ex.printStackTrace();
            throw new IllegalArgumentException(ex.toString());
        }
        return result;
    }

    /**
     * Performs raw RSA with the private key, then strips the PKCS#1 padding to recover the content
     * key. Only the "RSA/PKCS#1" transformation and RSAPrivateKey instances are accepted; anything
     * else throws UnsupportedOperationException.
     */
    private static byte[] rsaDecryptKey(String xformAlg, PrivateKey key, byte[] enc) {

        if (!xformAlg.equals("RSA/PKCS#1")) {
            throw new UnsupportedOperationException("invalid cipher : " + xformAlg);
        }
        if (!(key instanceof RSAPrivateKey)) {
            throw new UnsupportedOperationException("invalid rsa private key : " + key.getAlgorithm());
        }

        byte res[] = null;
        try {
            // The ciphertext is read as an unsigned big-endian integer, so a leading 0x00 byte
            // cannot turn it negative.
            BigInteger value = new BigInteger(1, enc);
            BigInteger result = RsaPublicOperation.applyPrivate((RSAPrivateKey) key, value);
            Pkcs1Padding pad = Pkcs1Padding.ofKey((RSAKey) key);
            // A PKCS#1 v1.5 block begins 00 02, and BigInteger drops that leading zero. Since the
            // top byte is then 0x02, toByteArray adds no sign byte, so prepending one zero byte
            // restores the 00 02 start that unpadding expects.
            res = pad.unpad(BytesUtil.add(new byte[1], result.toByteArray()));
        } catch (Exception ex) {
            System.err.println("<!> in _open(), exception occurs.");
            ex.printStackTrace();
            throw new RuntimeException(ex.toString());
        }

        return res;
    }

    /**
     * Pads the content key with PKCS#1 padding using fresh SecureRandom bytes, then applies the
     * RSA public operation. The result is returned as unsigned big-endian bytes.
     */
    private static byte[] rsaEncryptKey(String xformAlg, PublicKey key, byte[] data) {

        if (!xformAlg.equals("RSA/PKCS#1")) {
            throw new UnsupportedOperationException("invalid cipher : " + xformAlg);
        }
        if (!(key instanceof RSAPublicKey)) {
            throw new UnsupportedOperationException("invalid rsa public key : " + HexUtil.dumpString(key.getEncoded()));
        }

        byte res[] = null;
        try {
            Pkcs1Padding pad = Pkcs1Padding.ofKey((RSAKey) key);
            BigInteger value = new BigInteger(1, pad.pad(data, new SecureRandom()));
            RSAPublicKey pub = (RSAPublicKey) key;
            BigInteger result = RsaPublicOperation.applyPublic(pub, value);
            res = result.toByteArray();
            // strip the sign byte of the big-endian encoding
            if (res[0] == 0 && result.equals(BigInteger.ZERO) == false) {
                byte tmp[] = new byte[res.length - 1];
                System.arraycopy(res, 1, tmp, 0, tmp.length);
                res = tmp;
            }
        } catch (Exception ex) {
            System.err.println("<!> in _envelop(), exception occurs.");
            ex.printStackTrace();
            throw new RuntimeException(ex.toString());
        }

        return res;
    }

    /**
     * Encrypt with algorithm <code>algName</code>.
     * Output is CMS's ContentInfo->EncryptedData.
     * @param algName algorithm name
     * @param key key
     * @param iv iv
     * @param data source data
     * @return output
     */
    public static byte[] encrypt4BT(String algName, byte[] key, byte[] iv, byte[] data) {

        // Returns null on any failure, including an algName other than "DES-EDE3-CBC", "SEED-CBC"
        // or "DES-CBC", because every step runs inside the catch.
        byte encrypted[] = null;
        try {
            // 1. do symmetric encryption
            if (algName.equals("DES-EDE3-CBC")) {
                encrypted = encryptSymmetric("DES-EDE", "DES-EDE/CBC/PKCS5Padding", key, iv, data);
            } else if (algName.equals("SEED-CBC")) {
                encrypted = encryptSymmetric("SEED", "SEED/CBC/PKCS#7", key, iv, data);
            } else if (algName.equals("DES-CBC")) {
                encrypted = encryptSymmetric("DES", "DES/CBC/PKCS5Padding", key, iv, data);
            }
            // 2. build CMS Enc-Data
            EncryptedContentInfo enci = new EncryptedContentInfo("encInfo");
            // ; ct : mandatory
            enci.add(new AsnNamedValue("ct", "1.2.840.113549.1.7.1"));
            // ; alg : mandatory
            AlgorithmIdentifier2 alg = null;
            if (algName.equals("DES-EDE3-CBC")) {
                alg = AlgorithmIdentifier2.create("encAlg", "1.2.840.113549.3.7");
            } else if (algName.equals("SEED-CBC")) {
                alg = AlgorithmIdentifier2.create("encAlg", "1.2.410.200004.1.4");
            } else if (algName.equals("DES-CBC")) {
                // 1.3.14.3.2.7 is the desCBC OID. It is listed only here; oidToAlg has no entry
                // for it.
                alg = AlgorithmIdentifier2.create("encAlg", "1.3.14.3.2.7");
            }
            OctetStringValue cbcParams = new OctetStringValue("cbc_params", iv);
            alg.setParameters(new AnyType("params", cbcParams.encode()));
            enci.setAlgorithm(alg);
            // ; enc : mandatory
            enci.setEncryptedContent(new OctetStringValue("enc", encrypted));

            // EncryptedData version 0, holding the EncryptedContentInfo built above.
            EncryptedData enc = new EncryptedData("encData");
            enc.setVersion(new Asn1Integer("ver", BigInteger.ZERO));
            enc.setContentInfo(enci);

            AsnSequence contentInfo = new AsnSequence("ci");
            // ; ct : mandatory
            contentInfo.add(new AsnNamedValue("ct", "1.2.840.113549.1.7.6"));
            AnyType content = new AnyType("ci");

            // wrap in an explicit [0] tag with long-form length
            byte[] res = enc.encode();
            // The header is tag A0, then 0x80 plus the count of length bytes, then those bytes.
            // For a 300-byte body, toByteArray gives 01 2C and the header becomes A0 82 01 2C.
            // Long form is used even when the body is short, for example A0 81 64 for 100 bytes.
            byte[] len = BigInteger.valueOf(res.length).toByteArray();
            byte[] hdr = new byte[] { (byte) 0xa0, (byte) (0x80 + len.length) };
            hdr = BytesUtil.add(hdr, len);
            content.setValue((Object) BytesUtil.add(hdr, res));
            contentInfo.setContent(content);

            encrypted = contentInfo.encode();

        } catch (Exception e0) {
            System.err.println("<!> encrypt4BT failed : ");
            e0.printStackTrace();
            encrypted = null;
        }

        return encrypted;
    }

    /**
     * Decodes the outer ContentInfo and rejects any content type other than id-envelopedData
     * (1.2.840.113549.1.7.3). Otherwise the inner bytes are decoded into the shared envelope
     * builder, replacing whatever it held.
     */
    private void parseContentInfo(byte[] data) {
        AsnSequence contentInfo = new AsnSequence("contentInfo");
        contentInfo.decode(data);
        String ct = (String) contentInfo.getTypeElement().getValue();
        if (ct.equals("1.2.840.113549.1.7.3") == false) {
            // ct[ contentInfo ] != id-envelopedData
            throw new IllegalArgumentException("content-type should be 'id-envelopedData' : " + ct);
        }
        byte content[] = (byte[]) contentInfo.getContentElement().getValue();
        envelope.decode(content);
    }

    /**
     * DESKeySpec reads only the first 8 bytes of key, as the JCA defines.
     */
    private static byte[] desSingleCrypt(int mode, String alg, byte[] key, byte[] iv, byte[] data) throws Exception {

        DESKeySpec keySpec = new DESKeySpec(key);
        SecretKeyFactory keyFac = SecretKeyFactory.getInstance("DES");
        SecretKey skey = keyFac.generateSecret(keySpec);
        IvParameterSpec ivParSpec = new IvParameterSpec(iv);

        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(alg);
        cipher.init(mode, skey, ivParSpec);

        return cipher.doFinal(data);
    }

    /**
     * Key sizes: 24 bytes for DES-EDE (three 8-byte DES keys) and 16 bytes for SEED (128 bits).
     * Bytes come from a SHA1PRNG SecureRandom.
     */
    private static byte[] generateKey(String alg) {
        byte result[] = null;
        try {
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            result = null;
            if (alg.equals("DES-EDE")) {
                result = new byte[24];
            } else if (alg.equals("SEED")) {
                result = new byte[16];
            }
            random.nextBytes(result);

        } catch (Exception ex) {
            System.err.println("<!> in _genRandKey(), exception occurs.");
            ex.printStackTrace();
            throw new IllegalArgumentException(ex.toString());
        }
        return result;
    }

    /**
     * Mirror of decryptSymmetric in encrypt mode: dispatch on engine name, null for an unknown
     * name, and cipher exceptions rethrown as IllegalArgumentException.
     */
    private static byte[] encryptSymmetric(String alg, String xformAlg, byte[] key, byte[] iv, byte[] data) {

        byte result[] = null;
        try {
            if (alg.equals("DES-EDE")) {
                result = desEdeCrypt(javax.crypto.Cipher.ENCRYPT_MODE, xformAlg, key, iv, data);
            } else if (alg.equals("SEED")) {
                result = seedCrypt(javax.crypto.Cipher.ENCRYPT_MODE, xformAlg, key, iv, data);
            } else if (alg.equals("DES")) {
                result = desSingleCrypt(javax.crypto.Cipher.ENCRYPT_MODE, xformAlg, key, iv, data);
            }
        } catch (Exception ex) {
            System.err.println("<!> in _encrypt(), exception occurs.");
            ex.printStackTrace();
            throw new IllegalArgumentException(ex.toString());
        }
        return result;
    }

    /**
     * Decrypt with algorithm <code>algName</code>.
     * Input is CMS's ContentInfo->EncryptedData.
     * @param algName algorithm name
     * @param key key
     * @param iv iv
     * @param contentInfo source data
     * @return output
     */
    public static byte[] decrypt4BT(String algName, byte[] key, byte[] iv, byte[] contentInfo) {

        // Returns null on any parse or cipher failure. The key and iv arguments are used as given,
        // so the IV stored in the structure's algorithm parameters is not read.
        byte data[] = null;

        // 1. parse content-info and extract Encrypted Data.
        try {
            AsnSequence contInfo = new AsnSequence("contentInfo");
            contInfo.decode(contentInfo);
            EncryptedData enc = new EncryptedData("encData");
            // The ContentInfo content element holds the encoded EncryptedData. Its
            // EncryptedContentInfo carries the ciphertext octets.
            enc.decode((byte[]) contInfo.getContentElement().getValue());
            byte[] encrypted = (byte[]) enc.getContentInfo().getEncryptedContent().getValue();
            data = null;
            // 2. do symmetric decryption
            if (algName.equals("DES-EDE3-CBC")) {
                data = decryptSymmetric("DES-EDE", "DES-EDE/CBC/PKCS5Padding", key, iv, encrypted);
            } else if (algName.equals("SEED-CBC")) {
                data = decryptSymmetric("SEED", "SEED/CBC/PKCS#7", key, iv, encrypted);
            } else if (algName.equals("DES-CBC")) {
                data = decryptSymmetric("DES", "DES/CBC/PKCS5Padding", key, iv, encrypted);
            }
        } catch (Exception e0) {
            System.err.println("<!> decrypted4BT failed : ");
            e0.printStackTrace();
            data = null;
        }

        return data;
    }

    /**
     * Gets the instance from the name. Instances with the same name will
     * share the settings cached.
     * @param name name of instance
     * @return builder
     */
    public static CmsEnvelope getInstance(String name) {

        // Creating the instance and cloning its settings happen under the same lock as
        // cacheSettings, so a clone never sees a half-updated cache entry.
        synchronized (CmsEnvelope.lock) {
            CmsEnvelope d = new CmsEnvelope(name);
            if (CmsEnvelope.settingsCache.containsKey(name)) {
                try {
                    // Object.clone copies fields shallowly, so the clone shares the cached
                    // Certificate, X509Certificate, PrivateKey and AlgorithmIdentifier2 objects.
                    // Replacing a field on one copy does not affect the other.
                    d.settings = (Settings2) ((Settings2) CmsEnvelope.settingsCache.get(name)).clone();
                } catch (Exception e0) {
                    e0.printStackTrace();
                    throw new RuntimeException(e0.toString());
                }
            } else {
                // Settings2 is an inner class, so it is created through the instance d.
                d.settings = d.new Settings2();
                d.settings.initDefaults();
            }
            return d;
        }
    }

    private static byte[] seedCrypt(int mode, String alg, byte[] key, byte[] iv, byte[] data) throws Exception {

        // The key is wrapped as a SEED SecretKeySpec, and the cipher is obtained through Cipher2
        // rather than javax.crypto.Cipher.
        SecretKeySpec keySpec = new SecretKeySpec(key, "SEED");
        IvParameterSpec ivParSpec = new IvParameterSpec(iv);
        Cipher2 cipher = Cipher2.getInstance("SEED/CBC/PKCS5Padding");
        cipher.init(mode, keySpec, ivParSpec);
        return cipher.doFinal(data);
    }

    /**
     * Parses DER bytes through the standard JCA X.509 CertificateFactory. Parse failures are
     * printed and rethrown as IllegalArgumentException.
     */
    private static X509Certificate parseCertificate(byte[] cert) {

        X509Certificate xcert = null;
        try {
            xcert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
        } catch (Exception ex) {
            System.err.println("<!> getX509cert() failed.");
            ex.printStackTrace();
            throw new IllegalArgumentException(ex.toString());
        }
        return xcert;
    }

    /**
     * IV length equals the cipher block size: 8 bytes for DES-EDE and 16 for SEED.
     */
    private static byte[] generateIv(String alg) {
        byte result[] = null;
        try {
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            result = null;
            if (alg.equals("DES-EDE")) {
                result = new byte[8];
            } else if (alg.equals("SEED")) {
                result = new byte[16];
            }
            random.nextBytes(result);
        } catch (Exception ex) {
            System.err.println("<!> in _genRandIV(), exception occurs.");
            ex.printStackTrace();
            throw new IllegalArgumentException(ex.toString());
        }
        return result;
    }

    /**
     * Reset internal working context.
     */
    public void reset() {
        // Clears the recipient list and its parallel key list together, keeping both empty for the
        // next round of addRecipient calls.
        envelope.setRecipientInfos(null);
        recipientKeys.clear();
    }

    /**
     * Set content-encryption algorithm name.
     * @param alg algorithm name string
     */
    public void setContentAlg(String alg) {
        // Only names that are keys of algorithmNames are accepted; any other name throws before
        // the settings change.
        if (algorithmNames.containsKey(alg) == false) {
            throw new IllegalArgumentException("unsupported content-encryption alg : " + alg);
        }
        this.settings.contentAlg = alg;
    }

    /**
     * Sets the private-key.
     * @param key private-key
     */
    public void setPrivateKey(PrivateKey key) {
        settings.privateKey = key;
    }

    /**
     * Sets the RSA private-key from its encoded bytes.
     * @param privateKeyValue value
     */
    public void setPrivateKeyBytes(byte[] privateKeyValue) {
        // The bytes are handed to RSAPrivateCrtKeyDorlato as the RSA private key encoding. decrypt
        // later uses this key to unwrap the content key.
        RSAPrivateCrtKeyDorlato key = new RSAPrivateCrtKeyDorlato(privateKeyValue);
        settings.privateKey = key;
    }

    /**
     * Load PrivateKeyInfo structure. decodes data into private key, which is hold in
     * internal member.
     * @param p8data PKCS#8 data (PBE-encrypted)
     * @param passPhrase passphrase
     */
    public void loadPrivateKeyInfo(byte[] p8data, String passPhrase) {

        // PbeTool decrypts the passphrase-protected bytes into a PKCS#8 PrivateKeyInfo encoding.
        PbeTool pbe = new PbeTool(passPhrase);
        byte buf[] = pbe.decryptPbeData(p8data);

        PrivateKeyInfo prv = new PrivateKeyInfo("prvkeyInfo");
        prv.decode(buf);
        String oid = (String) prv.getPrivateKeyAlgorithm().getOid().getValue();
        byte value[] = (byte[]) prv.getPrivateKey().getValue();
        // Only rsaEncryption (1.2.840.113549.1.1.1) keys are accepted, since rsaDecryptKey handles
        // only RSA.
        if (!oid.equals("1.2.840.113549.1.1.1")) {
            throw new IllegalArgumentException("unsupported private-key alg : " + oid);
        }
        setPrivateKeyBytes(value);
    }

    /**
     * Gets the content-encryption key. This key is generated before
     * encrypting inner content and will be encrypted by public-key(s).
     * @return key
     */
    public byte[] getContentKey() {
        // Null until encrypt has run; each encrypt call replaces it with a new random key.
        return contentKey;
    }

    /**
     * Gets the IV for symmetric encryption.
     * @return iv
     */
    public byte[] getIv() {
        return iv;
    }

    /**
     * Encrypt the data.
     * @param data source data
     * @return out ContentInfo->Enveloped-Data
     */
    public byte[] encrypt(byte[] data) {

        // contentAlg and keyAlg become pairs from algorithmNames. Element 0 picks the cipher
        // branch and sizes, and element 1 is the transformation string. With the defaults these
        // are {"SEED", "SEED/CBC/PKCS5Padding"} and {"RSA", "RSA/PKCS#1"}.
        String[] contentAlg = (String[]) algorithmNames.get(settings.contentAlg);
        String[] keyAlg = (String[]) algorithmNames.get(settings.keyAlg);

        // ["ver"] = 0
        envelope.setVersion(new Asn1Integer("ver", BigInteger.ZERO));
        // setup encrypted-contentinfo
        // 1. generate random key and iv
        byte[] key = CmsEnvelope.generateKey(contentAlg[0]);
        // The key and IV are kept in fields so that callers can read them after encrypt returns.
        contentKey = key;
        byte[] iv = generateIv(contentAlg[0]);
        this.iv = iv;
        // 2. encrypt data
        byte[] encrypted = encryptSymmetric(contentAlg[0], contentAlg[1], key, iv, data);
        // 3. build enc-contentinfo
        buildEncryptedContent(iv, encrypted);

        // setup recipient info

        Vector recip = (Vector) envelope.getRecipientInfos().getValue();
        // RecipientInfos and recipientKeys are filled in step by addRecipient, so index n selects
        // the matching certificate key. The same content key is wrapped separately for each
        // recipient.
        for (int n = 0; n < recip.size(); n++) {
            RecipientInfo ktri = (RecipientInfo) recip.elementAt(n);
            // build recipient info for the n-th cert.
            PublicKey pub = (PublicKey) recipientKeys.elementAt(n);
            byte encyptedKey[] = CmsEnvelope.rsaEncryptKey(keyAlg[1], pub, key);
            // and add it into recip.
            ktri.setKeyEncryptionAlgorithm(settings.keyEncAlgId);
            ktri.setEncryptedKey(new OctetStringValue("enckey", encyptedKey));
        }

        AsnSequence contentInfo = new AsnSequence("contentInfo");
        // ; ct : mandatory
        contentInfo.add(new AsnNamedValue("contentType", "1.2.840.113549.1.7.3"));
        AnyType content = new AnyType("ci");

        // wrap in an explicit [0] tag with long-form length
        byte[] res = envelope.encode();
        // Same [0] long-form wrapping as in encrypt4BT: tag A0, 0x80 plus the count of length
        // bytes, then the length.
        byte[] len = BigInteger.valueOf(res.length).toByteArray();
        byte[] hdr = new byte[] { (byte) 0xa0, (byte) (0x80 + len.length) };
        hdr = BytesUtil.add(hdr, len);
        content.setValue((Object) BytesUtil.add(hdr, res));

        contentInfo.setContent(content);

        return contentInfo.encode();
    }

    /**
     * Gets the cipher params hold by LAST decryption.
     * @return hashtable
     */
    public Hashtable getCipherParams() {
        // Returns the live table rather than a copy, so its entries change on the next decrypt.
        return cipherParams;
    }

    /**
     * Sets the content-type.
     * @param oid can be null
     */
    public void setContentType(String oid) {
        // A null value is stored as given, and buildEncryptedContent then writes it as the content
        // type.
        settings.contentType = oid;
    }

    /**
     * Sets our certificate.
     * @param der DER data of holder
     */
    public void setCertificate(byte[] der) {
        // The certificate is decoded twice. The ASN.1 Certificate supplies issuer and serial for
        // matching in decrypt, and the JCA form is kept in recipientCert.
        Certificate holder = new Certificate("cert");
        holder.decode(der);
        settings.certificate = holder;
        settings.recipientCert = parseCertificate(der);
    }

    /**
     * Add a recip.
     * @param der der data
     */
    public void addRecipient(byte[] der) {
        // The recipient is identified by the certificate's issuer and serial number
        // (IssuerAndSerialNumber), which decrypt later matches against the holder certificate.
        Certificate holder = new Certificate("rcptCert");
        holder.decode(der);
        IssuerAndSerialNumber iasn = new IssuerAndSerialNumber("iasn");
        iasn.setIssuer(holder.getTbsCertificate().getIssuer());
        iasn.setSerialNumber(holder.getTbsCertificate().getSerialNumber());

        RecipientInfo ktri = new RecipientInfo("ktri");
        ktri.setVersion(new Asn1Integer("ver", BigInteger.ZERO));
        ktri.setRid(iasn);
        RecipientInfos ris = new RecipientInfos("ris");
        // setup recipient info: the list keeps one entry per key in recipientKeys.
        Vector v = recipientKeys.isEmpty() ? new Vector(1) : (Vector) envelope.getRecipientInfos().getValue();
        v.addElement(ktri);
        ris.setRecipients(v);
        envelope.setRecipientInfos(ris);
        // add targeted recip into queue.
        byte[] pub = (byte[]) holder.getTbsCertificate().getSubjectPublicKeyInfo().getSubjectPublicKey().getValue();
        RSAPublicKeyDorlato rsaPublic = new RSAPublicKeyDorlato(pub);
        recipientKeys.add(rsaPublic);
    }

    /**
     * Decrypt.
     * @param data ContentInfo -> EnvelopedData
     * @return decrypted data
     */
    public byte[] decrypt(byte[] data) {

        // 1. parse content info

        parseContentInfo(data);

        // 2. parse enc-contentinfo and retrieve enc-key
        // 2.1 find targeted recip.
        Vector v = (Vector) envelope.getRecipientInfos().getValue();
        // Picks the first RecipientInfo whose issuer and serial number both match the holder
        // certificate. A mismatch resets ktri to null, so it stays null after the loop when
        // nothing matched.
        RecipientInfo ktri = null;
        for (int i = 0; i < v.size(); i++) {
            ktri = (RecipientInfo) v.elementAt(i);
            IssuerAndSerialNumber issr = ktri.getRid();
            if (settings.certificate.getTbsCertificate().getIssuer().matches(issr.getIssuer()) == false ||
                    settings.certificate.getTbsCertificate().getSerialNumber().matches(issr.getSerialNumber()) == false) {
                ktri = null;
                continue;
            } else break;
        }
        if (ktri == null) {
            throw new IllegalArgumentException("cannot find recipient's info");
        }

        // 2.2 parse key enc parameters.
        String keyalgOid = (String) ktri.getKeyEncryptionAlgorithm().getOid().getValue();
        // Only rsaEncryption is accepted. Its oidToAlg and algorithmNames lookups then yield the
        // "RSA/PKCS#1" transformation that rsaDecryptKey requires.
        if (keyalgOid.equals("1.2.840.113549.1.1.1")) {
        } // OK
        else {
            throw new IllegalArgumentException("unsupported key-encryption algorithm: " + keyalgOid);
        }
        String algname = (String) oidToAlg.get(keyalgOid);
        String[] alg = (String[]) algorithmNames.get(algname);

        byte[] keyEnc = (byte[]) ktri.getEncryptedKey().getValue();
        // The private key must have been set through setPrivateKey, setPrivateKeyBytes or
        // loadPrivateKeyInfo before this call.
        byte[] key = CmsEnvelope.rsaDecryptKey(alg[1], settings.privateKey, keyEnc);

        // 2.3 parse content encryption info and decrypt data.
        // 2.3.1 setup enc parameters
        EncryptedContentInfo enci = envelope.getEncryptedContentInfo();
        AlgorithmIdentifier2 algid = enci.getAlgorithm();
        String cencOid = (String) algid.getOid().getValue();
        // The content algorithm must be one of the OIDs in oidToAlg, which means triple-DES CBC or
        // SEED CBC for a symmetric result.
        if (oidToAlg.containsKey(cencOid) == false) {
            throw new RuntimeException("unsupported content-encryption alg : " + cencOid);
        }
        String cencAlgName = (String) oidToAlg.get(cencOid);
        alg = (String[]) algorithmNames.get(cencAlgName);
        OctetStringValue cbcParams = new OctetStringValue("cbc_params");
        // The algorithm parameters hold a DER OCTET STRING whose contents are the IV, as written
        // by buildEncryptedContent.
        cbcParams.decode((byte[]) algid.getParameters().getValue());
        byte iv[] = (byte[]) cbcParams.getValue();
        // The key and IV are recorded before the content is decrypted, so they stay available
        // through getCipherParams even if that step throws.
        cipherParams.put("key", key);
        cipherParams.put("iv", iv);
        // 2.3.2 decrypt the enc-content.
        byte[] enccont = (byte[]) enci.getEncryptedContent().getValue();
        return decryptSymmetric(alg[0], alg[1], key, iv, enccont);
    }

    /**
     * Per-instance configuration that can be copied and cached: content type, content and key
     * algorithm names, holder certificate in two forms, private key, and the key-encryption
     * algorithm identifier.
     */
    class Settings2 implements Cloneable {
        String contentType;
        String contentAlg;
        String keyAlg;
        Certificate certificate;
        X509Certificate recipientCert;
        PrivateKey privateKey;
        AlgorithmIdentifier2 keyEncAlgId;

        /**
         * Called only for names not yet cached. It reads the static defaults at that moment and
         * sets the content type to id-data and the key-encryption identifier to rsaEncryption.
         */
        void initDefaults() {
            contentType = "1.2.840.113549.1.7.1";
            contentAlg = defaultContentAlg;
            keyAlg = defaultKeyAlg;
            keyEncAlgId = AlgorithmIdentifier2.create("kencAlgid", "1.2.840.113549.1.1.1");
        }

        /**
         * @see Object#clone()
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            // Plain field copy from Object.clone, which getInstance uses to hand out independent
            // Settings2 objects from the cache.
            return super.clone();
        }
    }

}
