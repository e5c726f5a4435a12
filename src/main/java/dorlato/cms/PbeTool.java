/*
 * Encrypts and decrypts data under a password by deriving a block-cipher key and IV from it with
 * one of three schemes, then wrapping the result in DER structures. Encryption runs through
 * encrypt, which picks a derivation by algorithm OID (pbkdf2, pkcs12Derive or deriveKeyAndIv),
 * ciphers the data, and hands salt, count, IV and ciphertext to buildEncryptedInfo for the chosen
 * format. Decryption goes the other way: parsePbeData or parseEncryptedData decode the wrapper,
 * parsePbeParams fills a PbeParams record, and decrypt re-derives the key and requires the
 * plaintext to be exactly one DER SEQUENCE. The algorithm table, salt length and iteration count
 * are static and shared by all instances, while each instance holds only its password bytes.
 */
package dorlato.cms;

import dorlato.asn1.cms.AsnNamedValue;
import dorlato.asn1.cms.EncryptedContentInfo;
import dorlato.asn1.cms.EncryptedData;
import dorlato.asn1.pkcs.pkcs5.PbeParameter;
import dorlato.asn1.pkcs.pkcs5.Pbes2Params;
import dorlato.asn1.pkcs.pkcs5.Pbkdf2Params;
import dorlato.asn1.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import dorlato.asn1.pkcs.pkcs8.PrivateKeyInfo;
import dorlato.asn1.tbs.AttributeSetDecoder;
import dorlato.asn1.AnyType;
import dorlato.asn1.Asn1Integer;
import dorlato.asn1.BitString;
import dorlato.asn1.OctetStringValue;
import dorlato.x509.AlgorithmIdentifier2;
import dorlato.x509.Asn1Attribute;
import dorlato.x509.AttributeType;
import dorlato.xcrypto.Cipher2;
import dorlato.xcrypto.CryptoDigest;
import dorlato.xcrypto.CryptoMac;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PbeTool {

    /**
     * Format codes matched by value in buildEncryptedInfo's switch, so CONTENT_INFO is 2 and
     * ENC_DATA is 3 whatever their declaration order. Any other value makes buildEncryptedInfo
     * return null.
     */
    public static final int FORMAT_RAW = 0;
    public static final int FORMAT_ENC_PRIV_INFO = 1;
    public static final int FORMAT_ENC_DATA = 3;
    public static final int FORMAT_CONTENT_INFO = 2;


    /**
     * Only the String constructor uses this charset to turn the password into the bytes every
     * derivation consumes. The same password text encoded another way derives a different key.
     */
    private static String charset = "UTF-8"; // passwd-charset
    /**
     * Used by encryptWithDefault and encryptPrivateKeyDefault. It maps to SEED and is not in the
     * PKCS#12 OID list, so it takes the iterated-hash derivation in deriveKeyAndIv.
     */
    private static String defaultAlgorithmOid = "1.2.410.200004.1.15";
    /**
     * Number of random salt bytes made for each encryption. Decryption instead uses whatever salt
     * length the input carries.
     */
    private static int saltLength = 8;
    /**
     * Count written into every encryption's parameters. Decryption uses the count stored in the
     * input instead.
     */
    private static int iterationCount = 1024;
    /**
     * Maps an algorithm OID to {hash name, cipher spec}. Callers read only the hash name and the
     * text before the first slash of the spec, except the TripleDES encryption path, which passes
     * the whole spec to Cipher2.getInstance.
     */
    private static Hashtable algorithms = new Hashtable();
    static {
        /*
         * algorithm OID -> { hashAlg, encAlg(<cipher>/<mode>/<padding>) }
         */
        algorithms.put(
            "1.2.410.200004.1.15"
            ,/*cipher-spec*/
            new String[]{"SHA-1", "SEED/CBC/PKCS5Padding"}
        );
        algorithms.put(
            "1.2.410.200004.1.4"
            ,/*cipher-spec*/
            new String[]{"SHA-1", "SEED/CBC/PKCS5Padding"}
        );
        algorithms.put(
            "1.2.410.200004.1.4.2"
            ,/*cipher-spec*/
            new String[]{"SHA-1", "SEED/CBC/PKCS5Padding"}
        );
        // Hashtable.put with an existing key replaces the value, so this entry is the one kept for
        // this OID. Only its SEED prefix is ever read, because the SEED branches of encrypt and
        // decrypt use fixed transformation strings.
        algorithms.put(
            "1.2.410.200004.1.4.2"
            ,/*cipher-spec*/
            new String[]{"SHA-1", "SEED/CBC/PKCS4Padding"}
        );
        algorithms.put(
            "1.2.840.113549.1.12.1.3"
            ,/*cipher-spec*/
            new String[]{"SHA-1", "TripleDES/CBC/PKCS5Padding"}
        );
        algorithms.put(
            "1.2.840.113549.1.12.1.6"
            ,/*cipher-spec*/
            new String[]{"SHA-1", "RC2/CBC/PKCS5Padding"}
        );
    }

    /**
     * Password bytes fed to every derivation. A constructor sets them once, and they are never
     * null afterwards.
     */
    private byte[] password = null;

    /**
     * Encodes the text with the static charset. A null password is rejected up front because every
     * derivation copies or hashes these bytes.
     */
    public PbeTool(String password) {
        if (password == null) throw new IllegalArgumentException("Invalid password : " + password);
        try {
            this.password = password.getBytes(charset);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException("invalid charset: " + charset, ex);
        }
    }

    /**
     * Keeps the caller's array itself, not a copy, so later changes to that array change the keys
     * this instance derives.
     */
    public PbeTool(byte[] password) {
        if (password == null) throw new IllegalArgumentException("Invalid password : null");
        this.password = password;
    }

    /**
     * Rounds a quotient up for a positive divisor: ceilDiv(8, 64) is 1, ceilDiv(64, 64) is 1,
     * ceilDiv(65, 64) is 2 and ceilDiv(0, 64) is 0. pkcs12Derive uses it to size padded blocks and
     * to count hash outputs.
     */
    private static int ceilDiv(int dividend, int divisor) {
        return (dividend + divisor - 1) / divisor;
    }

    /**
     * Turns a decoded algorithm identifier plus ciphertext into a PbeParams record, choosing one
     * of three parameter layouts by the outer OID. The isPbes2 and legacy flags set here later
     * steer decrypt to the matching key derivation.
     */
    private static PbeParams parsePbeParams(
        AlgorithmIdentifier2 encAlg
        , byte[] encryptedData
    ) {

        PbeParams params = new PbeParams();
        // The outer OID picks the branch. One value means PBES2 parameters nesting a KDF and an
        // encryption scheme, one means the SEED legacy salt layout, and anything else is read as a
        // plain salt-plus-count structure.
        String pbeAlgoritm = (String)encAlg.getAlgorithm().getValue();
        params.encryptedData = encryptedData;

        /* 1.2.840.113549.1.5.13 */
        if (pbeAlgoritm.equals("1.2.840.113549.1.5.13")) {
            params.isPbes2 = true;

            /* pbes2-params */
            Pbes2Params pbes2Params = new Pbes2Params("pbes2-params");
            // Parameters arrive as raw DER bytes inside an ANY field, so each nested structure is
            // decoded from those bytes explicitly.
            pbes2Params.decodeContents((byte[])encAlg.getParameters().getValue());

            /* pbkd. */
            AlgorithmIdentifier2 pbkdAlg = pbes2Params.getKeyDerivationFunc();
            params.kdfOid = (String)pbkdAlg.getAlgorithm().getValue();
            // Only one KDF OID is accepted, the one pbkdf2 below implements. Any other value fails
            // here before decrypt is reached.
            if (!params.kdfOid.equals("1.2.840.113549.1.5.12"))
                throw new IllegalArgumentException("unsupported pbkdf alg : " + params.kdfOid);
            Pbkdf2Params pbkdf2Params = new Pbkdf2Params("pbkdf2-params");
            pbkdf2Params.decodeContents((byte[])pbkdAlg.getParameters().getValue());
            params.salt = (byte[])pbkdf2Params.getSalt().getValue();
            params.iterationCount = ((BigInteger)pbkdf2Params.getIterationCount().getValue()).intValue();
            Asn1Integer pbkdfKeyLength = pbkdf2Params.getKeyLength();
            // The key length is optional. When absent it stays at the PbeParams default, and
            // decrypt falls back to the cipher's standard length, e.g. 16 bytes for SEED.
            if (pbkdfKeyLength.getValue() != null)
                params.keyLength = ((BigInteger)pbkdfKeyLength.getValue()).intValue();
            AlgorithmIdentifier2 prfAlg = pbkdf2Params.getPrf();
            // An absent PRF is given the single accepted OID, so parameters without a PRF, as
            // buildEncryptedInfo writes them, parse like parameters that name it. pbkdf2 uses
            // HmacSHA1 either way.
            if (prfAlg.getAlgorithm().getValue() == null) {
                params.prfOid = "1.2.840.113549.2.7";
            } else {
                params.prfOid = (String)prfAlg.getAlgorithm().getValue();
                if (!params.prfOid.equals("1.2.840.113549.2.7"))
                    throw new IllegalArgumentException("unsupported prf alg : " + params.prfOid);
            }

            /* enc */
            AlgorithmIdentifier2 encryptionScheme = pbes2Params.getEncryptionScheme();
            params.algOid = (String)encryptionScheme.getAlgorithm().getValue();
            // The IV is read only for this SEED scheme OID. For any other scheme params.iv stays
            // null and decrypt rejects the record, so this is the only PBES2 cipher that decodes.
            if (params.algOid.equals("1.2.410.200004.1.4")) {
                OctetStringValue cbcParams = new OctetStringValue("cbc-params");
                cbcParams.decodeContents((byte[])encryptionScheme.getParameters().getValue());
                params.iv = (byte[])cbcParams.getValue();
            }

        /* 1.2.410.200004.1.4 : seed-CBC legacy */
        } else if (pbeAlgoritm.equals("1.2.410.200004.1.4")) {
            // legacy makes deriveKeyAndIv use a fixed IV instead of one derived from the digest.
            params.legacy = true;
            params.algOid = pbeAlgoritm;

            /* salt-c-params */
            OctetStringValue saltc = new OctetStringValue("salt-c-params");
            saltc.decodeContents((byte[])encAlg.getParameters().getValue());
            byte[] saltCParams = (byte[])saltc.getValue();
            params.salt = new byte[8];
            // The salt-c layout is 2 skipped bytes, an 8-byte salt, 2 more skipped bytes, then the
            // iteration count filling the rest. A 16-byte value, for example, gives salt bytes
            // 2..9 and a 4-byte count at offset 12.
            System.arraycopy(saltCParams, 2, params.salt, 0, params.salt.length);
            // A value shorter than 12 bytes makes this size negative and throws
            // NegativeArraySizeException.
            byte[] iteration = new byte[saltCParams.length - params.salt.length - 4/* dummy */];
            System.arraycopy(
                saltCParams, 2 + params.salt.length + 2/* dummy */
                , iteration, 0, iteration.length
            );
            // The count bytes are read as a signed big-endian integer, so a leading byte of 0x80
            // or more gives a negative count, which decrypt rejects as below 1.
            params.iterationCount = new BigInteger(iteration).intValue();

        /* other pbe algorithms : pbe-params */
        } else {
            // Covers the remaining table OIDs. An OID absent from the algorithms table still
            // parses here but is refused later by decrypt.
            params.algOid = pbeAlgoritm;

            /* pbe-params */
            PbeParameter pbeParams = new PbeParameter("pbe-params");
            pbeParams.decodeContents((byte[])encAlg.getParameters().getValue());
            params.salt = (byte[])pbeParams.getSalt().getValue();
            params.iterationCount = ((BigInteger)pbeParams.getIterationCount().getValue()).intValue();
        }

        return params;
    }

    /**
     * Overwrites every element in place. Used to zero a buffer, or set it to a repeated byte,
     * before partial copies land in it.
     */
    private static void fill(byte[] data, byte value) {
        for (int i=0; i<data.length; i++)
            data[i] = value;
    }

    /**
     * Command-line entry.
     * <p> args[0] : option {enc|encRSA|dec|decRSA|decED}
     * <p> args[1] : input file
     * <p> args[2] : password
     * <p> args[3] : R file (encRSA only)
     */
    public static void runTool(String[] args) throws Exception {

        // Only an empty argument list prints usage. An option given with too few arguments throws
        // ArrayIndexOutOfBoundsException, and an unrecognised option writes no file but still
        // prints the success line.
        if (args.length == 0) {
            System.out.println();
            System.out.println("<!> usage : dorlato.tool.PBETool {enc|encRSA|dec|decRSA|decED} IN_FILE PASSWD [R]");
            System.out.println();
            System.out.println();
            System.exit(0);
        }

        // read input
        FileInputStream in = new FileInputStream(args[1]);
        byte[] input = new byte[in.available()];
        in.read(input);
        in.close();

        // args[2] goes through the String constructor, so it is UTF-8 encoded before any
        // derivation; every option uses args[1] as input and args[2] as password.
        PbeTool pbeTool = new PbeTool(args[2]);
        // dec expects an EncryptedPrivateKeyInfo and writes the plaintext, which decrypt has
        // already checked to be a single DER SEQUENCE.
        if (args[0].equals("dec")) {

            // PRIVATE-KEY-Info
            byte[] privKeyInfo = pbeTool.decryptPbeData(input);

            // write
            System.out.println(">> write private-key-info : " + "./p8privKeyInfo.der");
            FileOutputStream out = new FileOutputStream("p8privKeyInfo.der");
            out.write(privKeyInfo);
            out.close();

        } else if (args[0].equals("decRSA")) {

            // parse p1privKey, r
            Object[] result = pbeTool.extractPrivateKey(input);
            // extractPrivateKey returns {private key octets, r or null, full PrivateKeyInfo}. Only
            // the first two are written here, and r.bin only when the attribute was found.
            byte[] P1privKey = (byte[])result[0];
            byte[] r = (byte[])result[1];

            // write
            System.out.println(">> write rsa private-key : " + "./p1privKey.der");
            FileOutputStream out = new FileOutputStream("p1privKey.der");
            out.write(P1privKey);
            out.close();
            if (r != null) {
                System.out.println(">> write r : " + "r.bin");
                FileOutputStream out2 = new FileOutputStream("r.bin");
                out2.write(r);
                out2.close();
            }

        } else if (args[0].equals("decED")) {

            // parse encrypted-data
            PbeParams params = parseEncryptedData(input);

            // safe-contents
            byte[] safeContents = pbeTool.decrypt(params);

            // write
            System.out.println(">> write safe-contents: " + "./p12safe-contents.der");
            // decED differs from dec only in the wrapper it parses: a CMS EncryptedData whose
            // content-encryption algorithm and encrypted content feed the same decrypt call.
            FileOutputStream out = new FileOutputStream("p12safe-contents.der");
            out.write(safeContents);
            out.close();

        } else if (args[0].equals("enc")) {

            // ENC-PRIVATE-KEY-Info
            byte[] result = pbeTool.encryptWithDefault(input);

            // write
            System.out.println(">> write enc-private-key-info : " + "./p8encPrivKeyInfo.der");
            // enc treats the input as already encoded data and encrypts it with the default OID
            // into an EncryptedPrivateKeyInfo.
            FileOutputStream out = new FileOutputStream("p8encPrivKeyInfo.der");
            out.write(result);
            out.close();

        } else if (args[0].equals("encRSA")) {

            // read r
            FileInputStream in2 = new FileInputStream(args[3]);
            // encRSA reads r from args[3] and treats the input as raw private key octets. These
            // are wrapped in a new PrivateKeyInfo carrying r as an attribute before encryption.
            byte[] r = new byte[in2.available()];
            in2.read(r);
            in2.close();

            // encrypt
            byte[] result = pbeTool.encryptPrivateKeyDefault(input, r);

            // write
            System.out.println(">> write enc-private-key-info (R) : " + "./p8encPrivKeyInfo.der");
            FileOutputStream out = new FileOutputStream("p8encPrivKeyInfo.der");
            out.write(result);
            out.close();
        }

        System.out.println(">> terminated successfully");
        System.out.println();
    }

    /**
     * PKCS#12-style key/iv expansion.
     *
     * @param hashAlg hash algorithm
     * @param itoerationCount hash iteration-count
     * @param U diversifier
     * @param P concatenated S||P
     * @param c number of hash-blocks to produce
     * @param v number of divdBytes-blocks in P
     * @param n output length
     * @param u hash-length
     * @param divdBytes block byte-length
     * @return derived bytes of length n
     */
    private static byte[] kisaExpand(
        String hashAlg
        , int itoerationCount
        , byte[] U
        , byte[] P
        , int c
        , int v, int n
        , int u
        , int divdBytes
    ) {

        int l = U.length;
        int s = P.length;

        /* initial : I */
        byte[] newInit = new byte[s];
        // Copying P leaves the caller's S||P buffer untouched. This matters because pkcs12Derive
        // passes the same buffer to both the key and the IV expansion.
        for (int ii=0; ii<s; ii++)
            newInit[ii] = P[ii];

        byte[][] A = new byte[c+1][];
        byte[] eiLeft = null;
        for (int i=1; i<=c; i++) {

            /* Eleft = U|I */
            eiLeft = new byte[l + s];
            System.arraycopy(U, 0, eiLeft, 0, l);
            System.arraycopy(newInit, 0, eiLeft, l, s);

            /* Ai */
            A[i] = digestIterated(hashAlg, eiLeft, itoerationCount);

            /* Bˆi : Ai repeated to divdBytes */
            byte[] Bˆi = new byte[divdBytes];
            // Bˆi is Ai repeated to fill divdBytes. With divdBytes 64 and u 20 the loop runs for j
            // = 0..2, copying at offsets 0, 20 and 40, and the final copy puts the first 4 bytes
            // of Ai at offset 60.
            int j=0;
            for (j=0; j<(Bˆi.length - 1)/u; j++)
                System.arraycopy(A[i], 0, Bˆi, j * u, u);
            System.arraycopy(A[i], 0, Bˆi, j * u, Bˆi.length - j * u);

            /* Ij = (Ij + Bˆi + 1) mod 2^(8*divdBytes) */
            byte[] targetBytes = null;
            BigInteger I, B;
            for (int k=0; k<v; k++) {

                // copy phase
                targetBytes = new byte[divdBytes];
                System.arraycopy(newInit, k * divdBytes, targetBytes, 0, divdBytes);

                /* generate : I+B */
                I = new BigInteger(1, targetBytes);
                B = new BigInteger(1, Bˆi);

                /* ADD */
                byte[] sum = I.add(B).add(BigInteger.ONE).toByteArray();
                // BigInteger.toByteArray may return divdBytes+1 bytes, from a carry or a leading
                // sign byte, or fewer than divdBytes when high bytes are zero. The branch below
                // keeps the low divdBytes, right-aligned, which performs the modular reduction.
                int sumlen = sum.length;

                /* fill */
                fill(targetBytes, (byte)0x00);
                /* keep the low-order bytes, right-aligned */
                if (sumlen > divdBytes)
                    System.arraycopy(sum, sumlen - divdBytes, targetBytes, 0, divdBytes);
                else
                    System.arraycopy(sum, 0, targetBytes, divdBytes - sumlen, sumlen);

                // update new : Ij
                System.arraycopy(targetBytes, 0, newInit, k * divdBytes, divdBytes);
            }
        }

        // assemble and reduce
        byte[] dk = new byte[n];
        // Whole outputs A1..A(c-1) fill the front, and only the first n-(c-1)u bytes of Ac are
        // used. For example, n 24 and u 20 give c 2, taking all 20 bytes of A1 and 4 bytes of A2.
        for (int ii=1; ii<c; ii++)
            System.arraycopy(A[ii], 0, dk, (ii-1) * u, u);
        System.arraycopy(A[c], 0, dk, (c-1) * u, n - (c-1) * u);

        return dk;
    }


    private static byte[] digest(String hashAlgName, byte[] content) {
        return digestIterated(hashAlgName, content, 1);
    }

    /**
     * @param n iteration-count
     */
    private static byte[] digestIterated(String hashAlgName, byte[] content, int n) {

        byte[] digested = null;
        // A negative count returns null, and zero returns the input array itself rather than a
        // hash. decrypt rejects counts below 1 before any derivation.
        if (n < 0)
            return null;
        if (n == 0)
            return content;

        // The first round hashes the content and each later round hashes the previous output, so n
        // = 3 yields H(H(H(content))).
        CryptoDigest digestUtil = CryptoDigest.create(hashAlgName);
        digested = digestUtil.digest(content);
        for (int i=1; i<n; i++) {
            digestUtil.update(digested);
            digested = digestUtil.digest();
        }
        return digested;
    }

    private static byte[] processWithKey(String alg /*MAC*/, byte[] passwdData, byte[] data) {
        try {
            // The password bytes are the MAC key. Any failure creating or keying the MAC is
            // rethrown as IllegalArgumentException, so pbkdf2 callers see that type and no checked
            // exception.
            CryptoMac hmac = CryptoMac.create(alg);
            SecretKeySpec key = new SecretKeySpec(passwdData, alg);
            hmac.init(key);
            return hmac.doFinal(data);
        } catch (Exception ex) {
            throw new IllegalArgumentException("illegal algorithm : " + ex);
        }
    }

    /**
     * @param format FORMAT_RAW, FORMAT_ENC_PRIV_INFO, FORMAT_CONTENT_INFO, FORMAT_ENC_DATA
     */
    private static byte[] buildEncryptedInfo(
        boolean isPbes2
        , String encryptionAlg
        , byte[] salt
        , int iterationCount32
        , byte[] iv
        , byte[] encryptedData
        , int format
    ) {

        /* each contents for encrypted */
        AlgorithmIdentifier2 pbeAlg, kdfAlg, encAlg;
        // For PBES2 the outer identifier nests two identifiers. The KDF one holds salt and count,
        // with no key length or PRF written; the encryption-scheme one holds the IV as an OCTET
        // STRING. parsePbeParams reads this layout back.
        if (isPbes2) {
            pbeAlg = AlgorithmIdentifier2.create("encAlg", "1.2.840.113549.1.5.13");

            /* pbe2-params */
            Pbes2Params pbes2Params = new Pbes2Params("pbes2-params");

            // kdfAlg
            kdfAlg = AlgorithmIdentifier2.create("encAlg", "1.2.840.113549.1.5.12");
            Pbkdf2Params pbkdf2Params = new Pbkdf2Params("pbkdf2-params");
            pbkdf2Params.setSalt(new OctetStringValue("salt", salt));
            pbkdf2Params.setIterationCount(new Asn1Integer("c", BigInteger.valueOf(iterationCount32)));
            // Each nested structure is DER-encoded and stored as the raw value of an ANY
            // parameters field, the reverse of the decodeContents calls in parsePbeParams.
            AnyType kdfParam = new AnyType("parameters");
            kdfParam.setValue(pbkdf2Params.getEncoded());
            kdfAlg.setParameters(kdfParam);

            // encAlg
            encAlg = AlgorithmIdentifier2.create("encAlg", encryptionAlg);
            OctetStringValue cbcParam = new OctetStringValue("cbc-params", iv);
            AnyType encParam = new AnyType("parameters");
            encParam.setValue(cbcParam.getEncoded());
            encAlg.setParameters(encParam);

            // pbes2-params
            pbes2Params.setKeyDerivationFunc(kdfAlg);
            pbes2Params.setEncryptionScheme(encAlg);
            AnyType pbeParamValue = new AnyType("parameters");
            pbeParamValue.setValue(pbes2Params.getEncoded());
            pbeAlg.setParameters(pbeParamValue);

        } else {
            // Non-PBES2 output records only salt and count, because decryption re-derives both key
            // and IV from them.
            pbeAlg = AlgorithmIdentifier2.create("encAlg", encryptionAlg);
            PbeParameter pbeParams = new PbeParameter("pbe-params");
            pbeParams.setSalt(new OctetStringValue("salt", salt));
            pbeParams.setIterationCount(new Asn1Integer("c", BigInteger.valueOf(iterationCount32)));
            AnyType pbeParamValue = new AnyType("parameters");
            pbeParamValue.setValue(pbeParams.getEncoded());
            pbeAlg.setParameters(pbeParamValue);
        }

        byte[] result = null;
        switch (format) {
        // FORMAT_RAW returns the bare ciphertext, and the algorithm identifier built above is not
        // included.
        case FORMAT_RAW:
            result = encryptedData;
            break;
        // An EncryptedPrivateKeyInfo, the structure parsePbeData decodes.
        case FORMAT_ENC_PRIV_INFO:
            EncryptedPrivateKeyInfo pbe = new EncryptedPrivateKeyInfo("encPrivInfo");
            pbe.setEncryptionAlgorithm(pbeAlg);
            pbe.setEncryptedData(new OctetStringValue("encData", encryptedData));
            result = pbe.getEncoded();
            break;
        // Both CMS formats share one EncryptedContentInfo with a fixed content-type OID.
        // FORMAT_ENC_DATA wraps it further in a version-0 EncryptedData, the shape
        // parseEncryptedData expects.
        case FORMAT_CONTENT_INFO:
        case FORMAT_ENC_DATA:
            EncryptedContentInfo eci = new EncryptedContentInfo("EncCon");
            eci.setContentType(new AsnNamedValue("ct", "1.2.840.113549.1.7.6"));
            eci.setContentEncryptionAlgorithm(pbeAlg);
            eci.setEncryptedContent(new OctetStringValue("encData", encryptedData));
            if (format == FORMAT_CONTENT_INFO) {
                result = eci.getEncoded();
            } else {
                EncryptedData encryptedData2 = new EncryptedData("encData");
                encryptedData2.setVersion(new Asn1Integer("ver", "0"));
                encryptedData2.setEncryptedContentInfo(eci);
                result = encryptedData2.getEncoded();
            }
            break;
        // Unknown format codes leave result null.
        default:
            break;
        }

        return result;
    }

    /*
     * salt generation : random bytes from a cryptographic random source
     */
    private static byte[] digestRandomized(byte[] passwd, byte[] data, int saltLen) {
        // A fresh SecureRandom salt on every call means encrypting the same data with the same
        // password twice yields different ciphertext.
        byte[] salt = new byte[saltLen];
        new SecureRandom().nextBytes(salt);

        return salt;
    }

    /*
     * PBKDF2 with HmacSHA1 (20-byte blocks)
     */
    private static byte[] pbkdf2(
        byte[] passwd
        , byte[] salt
        , int iterationCount32
        , int keyBytesLength
    ) {

        // The block length is fixed at 20, the HmacSHA1 output size; l is the number of blocks and
        // r the bytes taken from the last. For example, 32 bytes (SEED key plus IV in encrypt)
        // gives l 2 and r 12, and 16 bytes gives l 1 and r 16.
        int u = 20;
        int l = (keyBytesLength - 1) / u + 1;
        int r = keyBytesLength - (l - 1) * u;
        byte[] dk = new byte[keyBytesLength];

        // Sized once for salt plus a 4-byte block index and refilled for each block, so only the
        // index bytes differ between blocks.
        byte[] salt4_bytes = new byte[
            4 /* 4-byte block-index */ + salt.length
        ];
        byte[] u_result = new byte[u /* HmacSHA1 output length */];

        // dk = T1 || T2 || ... || Tl (Tl truncated to r bytes)
        for (int b=1; b<=l; b++) { /* block-index : 1~l */

            // salt || block-index
            System.arraycopy(salt, 0, salt4_bytes, 0, salt.length);
            // The block index is written big-endian, e.g. block 1 as 00 00 00 01.
            salt4_bytes[salt4_bytes.length - 4] = (byte)((b >> 24) & 0xff);
            salt4_bytes[salt4_bytes.length - 3] = (byte)((b >> 16) & 0xff);
            salt4_bytes[salt4_bytes.length - 2] = (byte)((b >> 8) & 0xff);
            salt4_bytes[salt4_bytes.length - 1] = (byte)(b & 0xff);

            // clear Hmac-result
            for (int i=0; i<u_result.length; i++)
                u_result[i] = (byte)0x00;

            // iteration count
            byte[] fi = salt4_bytes;
            // The first HMAC runs over salt || index and each later one over the previous HMAC
            // output, and u_result XORs all the outputs together. With a count of 0 the loop never
            // runs and the block stays all zeros.
            for (int c=0; c<iterationCount32; c++) {

                fi = processWithKey("HmacSHA1", passwd, fi);

                // u_i
                for (int i=0; i<u_result.length; i++)
                    u_result[i] = (byte)(u_result[i] ^ fi[i]);
            }

            // t[n]
            if (b < l) {
                // Blocks before the last are copied whole, and the last contributes only r bytes.
                System.arraycopy(u_result, 0, dk, (b - 1) * 20, 20);
            } else {
                System.arraycopy(u_result, 0, dk, (l - 1) * 20, r);
            }
        }

        return dk;
    }

    private static byte[][] deriveKeyAndIv(
        String hashAlgName
        , String cipherCode
        , byte[] passwd
        , byte[] salt
        , int iterationCount
        , int keyBytesLength
        , int ivBytesLength
        , boolean isLegacy
    ) {

        // Hashes password || salt iterationCount times and cuts the key from the front of the
        // digest. Only the two SEED table OIDs outside the PKCS#12 list reach here, so with SHA-1
        // the digest is 20 bytes and a 16-byte key leaves 4 bytes.
        byte[] passPlainByte = new byte[passwd.length + salt.length];
        System.arraycopy(passwd, 0, passPlainByte, 0, passwd.length);
        System.arraycopy(salt, 0, passPlainByte, passwd.length, salt.length);

        byte[] digested = digestIterated(hashAlgName, passPlainByte, iterationCount);
        byte[] derivedKey = new byte[keyBytesLength];
        // keyBytesLength must not exceed the digest length, or this copy throws.
        System.arraycopy(digested, 0, derivedKey, 0, keyBytesLength);

        byte[] derivedIv = null;
        if (cipherCode.equals("SEED")) {
            if (isLegacy) {
                // Legacy mode uses a fixed 16-byte ASCII IV, so the IV depends on neither
                // password, salt nor count.
                derivedIv = "0123456789012345".getBytes();
            } else {
                // Otherwise the digest bytes after the key (4 bytes for SHA-1 and a 16-byte key)
                // are hashed once more, and the first ivBytesLength bytes of that hash become the
                // IV.
                byte[] sub = new byte[digested.length - keyBytesLength];
                System.arraycopy(digested, keyBytesLength, sub, 0, sub.length);

                // hash(sub)
                byte[] subHash = digest(hashAlgName, sub);
                derivedIv = new byte[ivBytesLength];
                System.arraycopy(subHash, 0, derivedIv, 0, ivBytesLength);
            }
        } else {
            // For non-SEED ciphers the IV is the tail of the same digest; an 8-byte IV from a
            // 20-byte digest, for example, is bytes 12..19.
            derivedIv = new byte[ivBytesLength];
            System.arraycopy(digested, digested.length - ivBytesLength, derivedIv, 0, ivBytesLength);
        }

        return new byte[][] {derivedKey, derivedIv};
    }

    private static byte[][] pkcs12Derive(
        String hashAlgName
        , byte[] passwd
        , byte[] salt
        , int iterationCount
        , int dkLength
        , int ivLength
    ) {

        // making passwd-UniCode(BMP/2B)
        byte[] passwdBMP = new byte[(passwd.length * 2) + 2];
        // Each password byte becomes a two-byte unit 00 xx, and two zero bytes end the string, so
        // "abc" gives 8 bytes. Each byte is widened on its own, so a multi-byte UTF-8 character
        // becomes several units.
        fill(passwdBMP, (byte)0x00);
        for (int i=0; i<passwd.length; i++)
            passwdBMP[i*2+1] = passwd[i];

        int s = passwdBMP.length;
        int saltLen = salt.length;

        // v is the 64-byte block size for both supported hashes. hLen, the hash output length,
        // sets how many hash outputs each expansion needs.
        int hLen, v = 64;
        if (hashAlgName.equalsIgnoreCase("SHA-1")) {
            hLen = 20;
        } else if (hashAlgName.equalsIgnoreCase("MD5")) {
            hLen = 16;
        } else {
            throw new IllegalArgumentException("unsupported hash-alg in pkcs12-kdf : " + hashAlgName);
        }

        /* diversifiers */
        byte[] key_U = new byte[64]; // ID 1 : key
        // Diversifier bytes 1 and 2 make the key and IV expansions hash different inputs from the
        // same S || P, so the key and IV differ.
        fill(key_U, (byte)0x01);
        byte[] iv_U = new byte[64]; // ID 2 : iv
        fill(iv_U, (byte)0x02);

        /* S */
        byte[] S_bytes = new byte[v * ceilDiv(saltLen, v)];
        // S is the salt repeated to a multiple of 64 bytes; an 8-byte salt gives 64 bytes from 7
        // copies in the loop plus a final copy of 8. An empty salt divides by zero here.
        int i = 0;
        for (i=0; i<(S_bytes.length - 1)/saltLen; i++)
            System.arraycopy(salt, 0, S_bytes, i * saltLen, saltLen);
        System.arraycopy(salt, 0, S_bytes, i * saltLen, S_bytes.length - i * saltLen);

        /* P */
        byte[] P_bytes = new byte[v * ceilDiv(s, v)];
        // P is the widened password repeated the same way. It is never empty, because of the two
        // terminator bytes.
        int j = 0;
        for (j=0; j<(P_bytes.length - 1)/s; j++)
            System.arraycopy(passwdBMP, 0, P_bytes, j * s, s);
        System.arraycopy(passwdBMP, 0, P_bytes, j * s, P_bytes.length - j * s);

        /* S || P */
        byte[] key_sp_bytes = new byte[S_bytes.length + P_bytes.length];
        System.arraycopy(S_bytes, 0, key_sp_bytes, 0, S_bytes.length);
        System.arraycopy(P_bytes, 0, key_sp_bytes, S_bytes.length, P_bytes.length);

        /* key-length / hash-length ceil */
        int key_n = ceilDiv(dkLength, hLen);

        /* iv-length / hash-length ceil */
        int iv_n = ceilDiv(ivLength, hLen);

        /* n = ceil(s/v) + ceil(p/v) */
        int n = ceilDiv(saltLen, v) + ceilDiv(s, v);

        // Key and IV come from two separate expansions. SEED with SHA-1 needs one hash output for
        // its 16-byte key and one for its 16-byte IV, while TripleDES needs two outputs for its
        // 24-byte key.
        return new byte[][] {
            kisaExpand(hashAlgName, iterationCount, key_U, key_sp_bytes, key_n, n, dkLength, hLen, v)
            , kisaExpand(hashAlgName, iterationCount, iv_U, key_sp_bytes, iv_n, n, ivLength, hLen, v)
        };
    }


    /**
     *
     * <p> EncryptedData
     * <p> EncryptedContentInfo ::= SEQUENCE {
     * <p>    contentType ContentType,
     * <p>    contentEncryptionAlgorithm ContentEncryptionAlgorithmIdentifier,
     * <p>    encryptedContent [0] IMPLICIT EncryptedContent OPTIONAL
     * <p> }
     */
    public static PbeParams parseEncryptedData(byte[] encryptedData) {

        // Decodes a CMS EncryptedData and passes its content-encryption algorithm and encrypted
        // content to parsePbeParams. The record is then decrypted with decrypt, as runTool's decED
        // does.
        EncryptedData encData = new EncryptedData("encData");
        encData.decodeContents(encryptedData);
        EncryptedContentInfo eci = encData.getEncryptedContentInfo();
        return parsePbeParams(eci.getContentEncryptionAlgorithm(), (byte[])eci.getEncryptedContent().getValue());
    }

    /**
     * Wraps raw private key octets in a version-0 PrivateKeyInfo with a fixed algorithm OID.
     * extractPrivateKey is the reverse.
     */
    private static byte[] buildPrivateKeyInfo(byte[] privateKey, byte[] r) {
        PrivateKeyInfo privKeyInfo = new PrivateKeyInfo("prvInfo");
        privKeyInfo.setVersion(new Asn1Integer("ver", BigInteger.ZERO));
        AlgorithmIdentifier2 alg = AlgorithmIdentifier2.create("privAlg", "1.2.840.113549.1.1.1");
        privKeyInfo.setPrivateKeyAlgorithm(alg);
        privKeyInfo.setPrivateKey(new OctetStringValue("priv", privateKey));
        // r, when given, is stored as the single BIT STRING value of one attribute, whose type OID
        // is what extractPrivateKey searches for.
        if (r != null) {

            // attributes(OPTIONAL) ::= SET OF Attribute
            AttributeSetDecoder attrs = new AttributeSetDecoder("attrs");
            Asn1Attribute attr = new Asn1Attribute("attr");
            AttributeType attrType = new AttributeType("attr_type", "1.2.410.200004.10.1.1.3");
            attr.setType(attrType);
            Vector attrValue = (Vector)attr.getValues().getValue();
            BitString att_value1 = new BitString("bs", r);
            attrValue.addElement(att_value1);
            attrs.addAttribute(attr);
            // re-tag as [0] IMPLICIT
            byte[] attributes = attrs.getEncoded();
            // The first byte of the encoded set becomes 0xa0, the context-specific [0] constructed
            // tag, so the bytes fit the implicitly tagged attributes field. extractPrivateKey
            // swaps a tag back before decoding.
            attributes[0] = (byte)0xa0;
            privKeyInfo.getAttributes().decodeContents(attributes);
        }

        return privKeyInfo.getEncoded();
    }


    /**
     * PBE-data ::= EncryptedPrivateKeyInfo
     * <p>
     * EncryptedPrivateKeyInfo ::= SEQUENCE {
     * <p>      encryptionAlgorithm AlgorithmIdentifier2 {{KeyEncryptionAlgorithms}},
     * <p>      encryptedData EncryptedData
     * <p> }
     * <p>
     * EncryptedData ::= OCTET STRING
     * <p>
     * AlgorithmIdentifier2 ::= SEQUENCE{
     * <p>      algorithm OBJECT IDENTIFIER,
     * <p>      parameters ANY DEFINED BY algorithm OPTIONAL
     * <p> }
     * <p>
     * PrivateKeyInfo ::= SEQUENCE {
     * <p>      version INTEGER,
     * <p>      privateKeyAlgorithm AlgorithmIdentifier2,
     * <p>      privateKey PrivateKey,
     * <p>      attributes [0] IMPLICIT Attributes OPTIONAL
     * <p> }
     * <p>
     * <p>-> Attribute ::= SEQUENCE {
     * <p>      type OBJECT IDENTIFIER,
     * <p>      values SET OF AttributeValue
     * <p> }
     * <p>
     * <p>-> PrivateKey ::= OCTET STRING
     * <p>
     * <p>-> Attributes ::= SET OF Attribute
     * <p>
     */
    public static PbeParams parsePbeData(byte[] pbeData) {
        // Only decodes; the password is not needed until decrypt. parsePbeParams throws for an
        // unsupported KDF or PRF.
        EncryptedPrivateKeyInfo pbe = new EncryptedPrivateKeyInfo("pbe");
        pbe.decodeContents(pbeData);
        return parsePbeParams(pbe.getEncryptionAlgorithm(), (byte[])pbe.getEncryptedData().getValue());
    }


    /* decryption */
    public byte[] decrypt(PbeParams params) {

        // The table lookup decides the hash and the cipher. An OID absent from the table is
        // refused even if its parameters parsed.
        if (!algorithms.containsKey(params.algOid))
            throw new IllegalArgumentException("Unsupported pbe alg : " + params.algOid);

        String hashAlgName = ((String[])algorithms.get(params.algOid))[0];
        String encAlg = ((String[])algorithms.get(params.algOid))[1]; // split
        // Only the cipher name before the first slash is used. The transformation strings passed
        // to Cipher2 below are fixed per cipher.
        String cipherCode = encAlg.substring(0, encAlg.indexOf("/"));

        byte[] passwd = this.password;
        byte[] salt = params.salt;
        int iterationCount = params.iterationCount;
        byte[] encryptedData = params.encryptedData;

        // All preconditions are checked before any derivation: a salt, a count of at least 1, an
        // IV for PBES2, and ciphertext.
        if (salt == null)
            throw new IllegalArgumentException("invalid salt : " + salt);

        if (iterationCount < 1)
            throw new IllegalArgumentException("invalid iteration-count : " + iterationCount);

        if (params.isPbes2 && params.iv == null)
            throw new IllegalArgumentException("iv is null in pbes2.");

        if (encryptedData == null)
            throw new IllegalArgumentException("encrypted-data is null.");

        int keyBytesLength = 0, ivBytesLength = 0;

        // key
        if (params.keyLength > 0) {
            // A key length parsed from PBES2 parameters overrides the cipher default. RC2 defaults
            // to 5 bytes, i.e. 40 bits.
            keyBytesLength = params.keyLength;
        } else {
            if (cipherCode.equals("SEED")) {
                keyBytesLength = 16;
            } else if (cipherCode.equals("TripleDES")) {
                keyBytesLength = 24;
            } else if (cipherCode.equals("DES")) {
                keyBytesLength = 8;
            } else if (cipherCode.equals("RC2")) {
                keyBytesLength = 5/* 40-bit */;
            }
        }

        // iv
        if (cipherCode.equals("SEED")) {
            // The IV length equals the cipher block size, 16 for SEED and 8 otherwise, which is
            // why it also serves as the block size in the length check below.
            ivBytesLength = 16;
        } else {
            ivBytesLength = 8; // default
        }

        // Ciphertext must be a whole number of blocks: 40 bytes fails for SEED but passes for
        // 8-byte blocks.
        if (encryptedData.length % ivBytesLength > 0)
            throw new IllegalArgumentException("Invalid decryption-block length : " + encryptedData.length);

        byte[] derivedKey = null, derivedIv = null;
        // PBES2 derives only the key and uses the IV stored in the parameters. encrypt stores
        // there the IV it derived from the same PBKDF2 output, so both sides agree.
        if (params.isPbes2) {
            byte[] dk = pbkdf2(passwd, salt, iterationCount, keyBytesLength/* no-iv */);
            derivedKey = dk;
            derivedIv = params.iv;
        } else {
            byte[][] t;
            if (/* pkcs12-kdf algorithms */
                params.algOid.equals("1.2.410.200004.1.4.2")
                || params.algOid.equals("1.2.840.113549.1.12.1.3")
                || params.algOid.equals("1.2.840.113549.1.12.1.6")
            ) {
                // These three OIDs use the PKCS#12-style derivation. The other table OIDs go to
                // deriveKeyAndIv, with the legacy flag set during parsing.
                t = pkcs12Derive(hashAlgName, passwd, salt, iterationCount, keyBytesLength, ivBytesLength);
            } else {
                t = deriveKeyAndIv(
                    hashAlgName, cipherCode, passwd, salt, iterationCount
                    , keyBytesLength, ivBytesLength, params.legacy/* legacy-mode */
                );
            }
            derivedKey = t[0];
            derivedIv = t[1];
        }

        byte[] decrypted = null;
        try {
            if (cipherCode.equals("SEED")) {
                Cipher2 cipher = Cipher2.getInstance("SEED/CBC/PKCS5Padding");
                cipher.init(
                    Cipher.DECRYPT_MODE
                    , new SecretKeySpec(derivedKey, "SEED")
                    , new IvParameterSpec(derivedIv)
                );
                decrypted = cipher.doFinal(encryptedData);
            } else if (cipherCode.equals("TripleDES")) {
                SecretKeySpec skey = new SecretKeySpec(derivedKey, "TripleDES");
                IvParameterSpec ivSpec = new IvParameterSpec(derivedIv);
                Cipher2 cipher = Cipher2.getInstance("DESEDE/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, skey, ivSpec);
                decrypted = cipher.doFinal(encryptedData);
            } else if (cipherCode.equals("RC2")) {
                SecretKeySpec skey = new SecretKeySpec(derivedKey, "RC2");
                // RC2's effective key bits equal the key length in bits, 40 for the default 5-byte
                // key.
                RC2ParameterSpec cspec = new RC2ParameterSpec(derivedKey.length * 8, derivedIv);
                Cipher2 cipher = Cipher2.getInstance("RC2/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, skey, cspec);
                decrypted = cipher.doFinal(encryptedData);
            }
        } catch (Exception e) {
            // Any cipher failure, including bad padding from a wrong password, becomes
            // IllegalArgumentException after the stack trace is printed.
            e.printStackTrace();
            throw new IllegalArgumentException("pbe-decryption failed, check passwd : " + e.getMessage());
        }

        /* decrypted data must be a DER SEQUENCE */
        /* 모듈이 자꾸 함부로 뒤에붙인다. seed만. */
        if (decrypted[0] != 0x30) throw new IllegalArgumentException("invalid tag");
        // The plaintext must start with a SEQUENCE tag, and its DER length must account for every
        // remaining byte. A length byte below 128 is the short form, and 129 to 132 mean 1 to 4
        // length bytes follow; for example, 30 81 90 needs 0x90 + 3 = 147 bytes in total.
        int lenByte = 0xff & decrypted[1];
        if (lenByte < 128) {
            if (decrypted.length != lenByte + 2)
                throw new IllegalArgumentException("invalid length-octet(s)");
        } else if (lenByte == 129) {
            int valuelength = (decrypted[2] & 0xff);
            if (decrypted.length != valuelength + 3)
                throw new IllegalArgumentException("invalid length-octet(s)");
        } else if (lenByte == 130) {
            int valuelength = ((decrypted[2] & 0xff) << 8) | (decrypted[3] & 0xff);
            // Only the two-length-byte case tolerates extra bytes: the last byte's value is taken
            // as a count of bytes to drop, and the length is checked again. For example, value
            // length 0x0100 expects 260 bytes, and 276 bytes ending in 0x10 trim to 260 and pass.
            if (decrypted.length != valuelength + 2/*lenByte*/ + 2/*valueLenByte*/) {

                /* strip extra trailing padding (seed-CBC) */
                int paddingSize = decrypted[decrypted.length - 1] & 0xff;
                byte[] tempDecrypted = new byte[decrypted.length - paddingSize];
                System.arraycopy(decrypted, 0, tempDecrypted, 0, tempDecrypted.length);

                if (tempDecrypted.length != valuelength + 2/*lenByte*/+ 2/*valueLenByte*/) {

                    throw new IllegalArgumentException("[kica-seedCBC] invalid length-octet(s)");
                } else {
                    decrypted = tempDecrypted;
                }
            }
        } else if (lenByte == 131) {
            // Three and four length bytes are checked strictly, with no trimming.
            int valuelength = ((decrypted[2] & 0xff) << 16) | ((decrypted[3] & 0xff) << 8) | (decrypted[4] & 0xff);
            if (decrypted.length != valuelength + 2/*lenByte*/ + 3/*valueLenByte*/)
                throw new IllegalArgumentException("invalid length-octet(s)");
        } else if (lenByte == 132) {
            int valuelength = ((decrypted[2] & 0xff) << 24) | ((decrypted[3] & 0xff) << 16) | ((decrypted[4] & 0xff) << 8) | (decrypted[5] & 0xff);
            if (decrypted.length != valuelength + 2/*lenByte*/ + 4/*valueLenByte*/)
                throw new IllegalArgumentException("invalid length-octet(s)");
        } else {
            // 128 (indefinite length) and any larger prefix are rejected.
            throw new IllegalArgumentException("illegal length-octet(s)");
        }

        return decrypted;
    }

    /**
     * Encrypts data under this password with a fresh salt and the static iteration count, then
     * wraps the ciphertext per format. PBES2 is allowed only with the one SEED scheme OID that
     * parsePbeParams reads an IV for, so PBES2 output from here can be decoded by this class.
     */
    public byte[] encrypt(boolean isPbe2, String encryptionAlgOid, byte[] data, int format) {

        /* pbe2 : using seed-cbc only */
        if (isPbe2 && !encryptionAlgOid.equals("1.2.410.200004.1.4"))
            throw new IllegalArgumentException("unsupported encryption-scheme for pbes2 : " + encryptionAlgOid);

        // The table must know the OID even for PBES2, where it names the inner encryption scheme.
        if (!algorithms.containsKey(encryptionAlgOid))
            throw new IllegalArgumentException("invalid encryption algorithm : " + encryptionAlgOid);

        String hashAlgName = ((String[])algorithms.get(encryptionAlgOid))[0];
        String encryption_spec = ((String[])algorithms.get(encryptionAlgOid))[1]; // split
        String encryption_code = encryption_spec.substring(0, encryption_spec.indexOf("/"));

        // key & iv of CBC mode
        int keyLength = 0, ivLength = 0;
        // Key lengths are always the cipher defaults here, and none is written into the output, so
        // decrypt falls back to the same defaults.
        if (encryption_code.equals("SEED")) {
            keyLength = 16; // 128
        } else if (encryption_code.equals("TripleDES")) {
            keyLength = 24; // 192
        } else if (encryption_code.equals("DES")) {
            keyLength = 8; // 64
        } else if (encryption_code.equals("RC2")) {
            keyLength = 5; // 40
        }

        // 16byte SEED / 8byte other-block-cipher
        if (encryption_code.equals("SEED")) {
            ivLength = 16; // 128
        } else {
            ivLength = 8; // 64
        }

        /* secret and random-salt */
        byte[] secret = this.password;
        byte[] salt = digestRandomized(secret, data, this.saltLength);
        int iterationCount = this.iterationCount; // default

        /* for PBES2 using seed-cbc */
        byte[] key = null, iv = null;
        if (isPbe2) {

            // PBES2 derives key and IV together in one PBKDF2 run: for SEED, 32 bytes, the first
            // 16 as key and the next 16 as IV. That IV is stored in the output because decrypt
            // does not re-derive it.
            byte[] dk = pbkdf2(secret, salt, iterationCount, keyLength + ivLength);

            // divide key and iv
            key = new byte[keyLength];
            iv = new byte[ivLength];
            System.arraycopy(dk, 0, key, 0, keyLength);
            System.arraycopy(dk, keyLength, iv, 0, ivLength);

        } else {
            byte[][] t;
            // Same OID split as in decrypt. The non-PKCS#12 path always runs in non-legacy mode,
            // so this class never produces legacy salt-c output.
            if (/* pkcs12-kdf algorithms */
                encryptionAlgOid.equals("1.2.410.200004.1.4.2")
                || encryptionAlgOid.equals("1.2.840.113549.1.12.1.3")
                || encryptionAlgOid.equals("1.2.840.113549.1.12.1.6")
            ) {
                 t = pkcs12Derive(hashAlgName, secret, salt, iterationCount, keyLength, ivLength);
            } else {
                t = deriveKeyAndIv(
                    hashAlgName, encryption_code, secret, salt, iterationCount
                    , keyLength, ivLength, false/* legacy-mode */
                );
            }
            key = t[0];
            iv = t[1];
        }

        byte[] encryptedData = null;
        try {
            if (encryption_code.equals("SEED")) {
                Cipher2 cipher = Cipher2.getInstance("SEED/CBC/PKCS5Padding");
                cipher.init(
                    Cipher.ENCRYPT_MODE
                    , new SecretKeySpec(key, "SEED")
                    , new IvParameterSpec(iv)
                );
                encryptedData = cipher.doFinal(data);
            } else if (encryption_code.equals("TripleDES")) {
                SecretKeySpec skey = new SecretKeySpec(key, "TripleDES");
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                Cipher2 cipher = Cipher2.getInstance(encryption_spec);
                cipher.init(Cipher.ENCRYPT_MODE, skey, ivSpec);
                encryptedData = cipher.doFinal(data);
            } else if (encryption_code.equals("RC2")) {
                SecretKeySpec skey = new SecretKeySpec(key, "RC2");
                RC2ParameterSpec cspec = new RC2ParameterSpec(key.length * 8, iv);
                Cipher2 cipher = Cipher2.getInstance("RC2/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, skey, cspec);
                encryptedData = cipher.doFinal(data);
            }
        } catch (Exception  e) {
            throw new IllegalArgumentException("cipher.init() failed : " + e);
        }

        // Also reached when the table names a cipher with no branch above, since nothing then sets
        // encryptedData.
        if (encryptedData == null)
            throw new IllegalArgumentException("encryption result is null");

        // The salt and count passed here are the ones used for derivation, so every wrapping
        // format holds what decryption needs to re-derive the key.
        return buildEncryptedInfo(
            isPbe2, encryptionAlgOid, salt, iterationCount
            , iv, encryptedData, format
        );
    }

    /**
     * Builds a PrivateKeyInfo from raw key octets and optional r, then encrypts it as an
     * EncryptedPrivateKeyInfo. A null key is rejected before any work.
     */
    public byte[] encryptPrivateKey(
        boolean isPbe2
        , String encryptionAlgOid
        , byte[] privateKey
        , byte[] r
    ) {
        if (privateKey != null) {
            return encrypt(
                isPbe2, encryptionAlgOid, buildPrivateKeyInfo(privateKey, r)
                , FORMAT_ENC_PRIV_INFO
            );
        } else {
            throw new IllegalArgumentException("input is null.");
        }
    }

    /**
     * Non-PBES2 encryption returning an EncryptedContentInfo.
     */
    public byte[] encryptContentInfo(byte[] data, String encryptionAlgOid) {
        return encrypt(false, encryptionAlgOid, data, FORMAT_CONTENT_INFO);
    }

    /**
     * Default-OID, non-PBES2 variant used by runTool's encRSA.
     */
    public byte[] encryptPrivateKeyDefault(byte[] privateKey, byte[] r) {
        return encryptPrivateKey(false, defaultAlgorithmOid, privateKey, r);
    }

    /**
     * Decrypts, decodes the PrivateKeyInfo and, when attributes exist, looks for the r attribute
     * written by buildPrivateKeyInfo. Returns {private key, r or null, decrypted PrivateKeyInfo
     * bytes}.
     */
    public Object[] extractPrivateKey(byte[] pbeData) {

        byte[] privateKeyInfoBytes = decryptPbeData(pbeData);
        PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo("privInfo");
        privateKeyInfo.decodeContents(privateKeyInfoBytes);
        byte[] privateKey = (byte[])privateKeyInfo.getPrivateKey().getValue();
        byte[] r = null;
        byte[] attr = (byte[])privateKeyInfo.getAttributes().getValue();
        if (privateKey != null && attr != null/* r exists */) {
            // re-tag [0] IMPLICIT as SET for decoding
            byte[] attr2 = new byte[attr.length];
            System.arraycopy(attr, 0, attr2, 0, attr.length);
            // The tag is changed on a copy, so the decoded PrivateKeyInfo's attribute bytes stay
            // as they were. The 0x30 tag lets AttributeSetDecoder parse the implicitly tagged
            // field.
            attr2[0] = (byte)0x30;
            AttributeSetDecoder attributes = new AttributeSetDecoder("attrs");
            attributes.decodeContents(attr2);
            Vector v = (Vector)attributes.getValue();
            // Only the first value of each attribute is examined, and the search stops at the
            // first matching type. An attribute with an empty value set throws
            // ArrayIndexOutOfBoundsException at elementAt(0).
            for (int i=0; i<v.size(); i++) {
                Asn1Attribute att1 = (Asn1Attribute)v.elementAt(i);
                String oid = (String)att1.getType().getValue();
                Vector attrValue = (Vector)att1.getValues().getValue();
                Object _attrValue_first = attrValue.elementAt(0);
                if (oid.equals("1.2.410.200004.10.1.1.3")) {
                    BitString bs = new BitString("r");
                    bs.decodeContents((byte[])((AnyType)_attrValue_first).getValue());
                    // The attribute value is held as raw DER bytes, so it is decoded again as a
                    // BIT STRING to recover the bytes of r.
                    r = (byte[])bs.getValue();
                    break;
                }
            }
        }

        return new Object[]{privateKey, r, privateKeyInfoBytes };
    }

    /**
     * Encrypts already encoded data into an EncryptedPrivateKeyInfo with the given OID, without
     * PBES2.
     */
    public byte[] encryptEncPrivInfo(byte[] data, String encryptionAlgOid) {
        return encrypt(false, encryptionAlgOid, data, FORMAT_ENC_PRIV_INFO);
    }

    /**
     * Entry point for EncryptedPrivateKeyInfo input: parse, then decrypt with this instance's
     * password. Both runTool's dec and extractPrivateKey go through here.
     */
    public byte[] decryptPbeData(byte[] data) {

        if (data == null)
            throw new IllegalArgumentException("input is null.");

        PbeParams params = parsePbeData(data);

        return decrypt(params);
    }

    /**
     * Returns only the ciphertext. The salt and count are not part of the result.
     */
    public byte[] encryptRaw(byte[] data, String encryptionAlgOid) {
        return encrypt(false, encryptionAlgOid, data, FORMAT_RAW);
    }

    /**
     * Same as encryptEncPrivInfo with the default OID; used by runTool's enc.
     */
    public byte[] encryptWithDefault(byte[] data) {
        return encrypt(false, defaultAlgorithmOid, data, FORMAT_ENC_PRIV_INFO);
    }

    /**
     * Wraps the result in a CMS EncryptedData, the structure parseEncryptedData decodes.
     */
    public byte[] encryptEncryptedData(byte[] data, String encryptionAlgOid) {
        return encrypt(false, encryptionAlgOid, data, FORMAT_ENC_DATA);
    }
}
