/*
 * Performs signature verification, symmetric ciphering, RSA private-key operations and RSA
 * encryption by sending request messages to a remote accelerator over sockets borrowed from a
 * shared pool. It falls back to LocalCrypto when no socket is available or the exchange throws
 * IOException. Each remote call writes one encoded CryptoAccMessage whose records carry keys, IV,
 * data or signature, then reads a reply message and returns its payload. The only state kept
 * between calls is lastVerifyResult, set from the reply flag of a remote encryptRsa.
 */
package dorlato.crypto2;

import dorlato.message.CryptoAccMessage;
import dorlato.pool.LinkedSocketPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.PrivateKey;

public class CryptoClient {
    /**
     * These two values also feed derived request codes: encryptRsa sends 1 + 2 + 2 = 5, and
     * symmetricCipherOp adds 1 to its first argument.
     */
    public static final int OP_ENCRYPT = 1;
    public static final int OP_DECRYPT = 2;

    public static final int MODE_ECB = 100;
    public static final int MODE_CBC = 101;
    public static final int FINAL_MODE = 112;
    public static final int PADDING_NONE = 110;
    public static final int PADDING_PKCS5 = 111;

    public static final int SEED_ENCRYPT_NOPAD = 14;
    public static final int SEED_DECRYPT_NOPAD = 15;

    public static final int SEED_ENCRYPT_PKCS5 = 16;
    public static final int SEED_DECRYPT_PKCS5 = 17;

    public static final int AES_ALGORITHM = 18;

    public static final int PKCS1_ALGORITHM = 19;

    private static final boolean legacyFormat = false;

    private static final boolean forceLocal = false;
    private static final boolean useRemote = true;

    private static final boolean debugMode = false;
    private static final boolean verboseTrace = false && debugMode;
    /**
     * This evaluates to true, so the "self ... cipher" messages always print whenever a local
     * fallback runs.
     */
    private static final boolean logProgress = true || verboseTrace;

    /**
     * 1000 * 1024 = 1,024,000 bytes; symmetricCipher never sends a larger input to the
     * accelerator.
     */
    private static final int MAX_PAYLOAD_SIZE = 1000 * 1024;

    private static final boolean strictPadding = false && false;

    /**
     * Shared singleton pool; a borrowed socket is handed back with releaseSocket once its reply
     * has been read.
     */
    LinkedSocketPool pool = LinkedSocketPool.getInstance();
    MessageDigest digest;

    public CryptoClient() {
    }

    /**
     * Written only from the reply flag of a remote encryptRsa; every other path leaves it
     * unchanged.
     */
    boolean lastVerifyResult = false;

    public void reset() {
    }

    /**
     * The request code is opCode + 2, so opCode 1 sends code 3, and the records go in the order
     * key, data, signature. Both the remote reply and the local fallback are reduced to a one-byte
     * 'T' or 'F' array, so a single check at the end covers every path.
     */
    public boolean verifySignature(int opCode, byte[] key, byte[] data, byte[] signature) {
        Socket socket;
        int algorithmCode = opCode + 2;
        byte[] result = null;

        CryptoAccMessage msg = new CryptoAccMessage(algorithmCode);
        msg.addRecord(key);
        msg.addRecord(data);
        msg.addRecord(signature);

        // Unlike the other operations, this one calls getSocket(500) rather than acquireSocket; a
        // null return sends verification to LocalCrypto.
        socket = pool.getSocket(500);
        if (socket == null) {
            result = (LocalCrypto.verifySignature(key, data, signature) ? new byte[]{'T'} : new byte[]{'F'});
        } else {
            try {
                OutputStream os = socket.getOutputStream();
                os.write(msg.encode());
                os.flush();

                msg = new CryptoAccMessage(algorithmCode);
                msg.readFrom(socket.getInputStream());
                result = msg.getPayload();

                pool.releaseSocket(socket);
            } catch (IOException e) {
                e.printStackTrace();
                result = (LocalCrypto.verifySignature(key, data, signature) ? new byte[]{'T'} : new byte[]{'F'});
            }
        }
        // Only the first payload byte matters: 'T' means valid, and any other value means invalid.
        return ((result[0] == 'T') ? true : false);
    }


    /**
     * opCode is sent unchanged as the message code. Ciphering falls back to LocalCrypto.seedCipher
     * when the input is too large, when the pool yields no socket, or when the exchange throws
     * IOException.
     */
    public byte[] symmetricCipher(int opCode
            , int mode
            , int finalMode
            , byte[] skey, byte[] biv, byte[] input) {
        Socket socket;

        byte[] result = null;

        // For example, a 1,024,001-byte input is ciphered locally, while a 1,024,000-byte input
        // still tries the accelerator.
        if (input.length > MAX_PAYLOAD_SIZE) {
            socket = null;

            if (logProgress)
                System.out.println(" self symmetric cipher");
            result = LocalCrypto.seedCipher(opCode, skey, biv, input);
        } else {
            socket = (forceLocal) ? null : pool.acquireSocket();

            if (socket == null) {
                if (logProgress)
                    System.out.println(" self symmetric cipher");
                result = LocalCrypto.seedCipher(opCode, skey, biv, input);
            } else {
                CryptoAccMessage msg = new CryptoAccMessage(opCode);
                msg.setVersion(2);
                msg.setSubtag(2);

                // the accelerator takes at most 16 bytes of key and IV
                if (skey.length > 16) {
                    byte[] key0 = new byte[16];
                    System.arraycopy(skey, 0, key0, 0, 16);
                    skey = key0;
                }

                if (biv.length > 16) {
                    byte[] key0 = new byte[16];
                    System.arraycopy(biv, 0, key0, 0, 16);
                    biv = key0;
                }

                // Because skey and biv were reassigned above, the local fallback in the catch
                // below receives the truncated 16-byte values. The size and no-socket fallbacks
                // receive the caller's full arrays.
                msg.addRecord(skey);
                msg.addRecord(biv);
                msg.addRecord(input);

                try {
                    OutputStream os = socket.getOutputStream();
                    System.out.println("--<1>--");
                    os.write(msg.encode());
                    System.out.println("--<2>--");
                    os.flush();
                    System.out.println("--<3>--");

                    // The reply is read into a fresh message built with no code.
                    msg = new CryptoAccMessage();
                    System.out.println("--<4>--");
                    msg.readFrom(socket.getInputStream());
                    System.out.println("--<5>--");

                    result = msg.getPayload();

                    System.out.println(" Crypto Acc");
                    pool.releaseSocket(socket);
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println(new StringBuffer(" IOException(").append(e.getMessage()).append(")\t, self symmetric cipher").toString());

                    System.out.println(" self symmetric cipher");
                    result = LocalCrypto.seedCipher(opCode, skey, biv, input);
                }
            }
        }
        return result;
    }

    /**
     * kid travels in the message's version field for the remote path, and locally it selects the
     * PrivateKey through getPrivateKey. Locally, opCode 6 runs rsaDecrypt and any other code runs
     * rsaSign.
     */
    public byte[] transform(int opCode, int kid, byte[] data) {
        Socket socket = (forceLocal) ? null : pool.acquireSocket();
        byte[] result = null;

        if (socket == null) {
            PrivateKey key = LocalCrypto.getPrivateKey(kid);
            result = (opCode == 6)
                    ? LocalCrypto.rsaDecrypt(key, data)
                    : LocalCrypto.rsaSign(key, data)
            ;

        } else {
            CryptoAccMessage msg = new CryptoAccMessage(opCode);
            msg.setVersion(kid);
            msg.addRecord(data);

            byte[] packet = msg.encode();
            try {
                OutputStream os = socket.getOutputStream();
                InputStream is = socket.getInputStream();
                os.write(packet);
                os.flush();

                // The reply is read back into the same message object that was sent; the packet
                // bytes were encoded before this point.
                msg.readFrom(is);
                result = msg.getPayload();

                pool.releaseSocket(socket);
            } catch (IOException e) {
                e.printStackTrace();

                PrivateKey key = LocalCrypto.getPrivateKey(kid);
                result = (opCode == 6)
                        ? LocalCrypto.rsaDecrypt(key, data)
                        : LocalCrypto.rsaSign(key, data)
                ;
            }
        }
        return result;
    }

    /**
     * Fixes opCode to 6, so any local fallback decrypts rather than signs.
     */
    public byte[] transform(int kid, byte[] data) {
        return transform(6, kid, data);
    }


    /**
     * The request code is 1 + 2 + 2 = 5, with the key record first and then the data. The local
     * rsaEncrypt takes its arguments in the opposite order, data then key.
     */
    public byte[] encryptRsa(byte[] key, byte[] data) {
        Socket socket;
        byte[] result = null;

        socket = (forceLocal) ? null : pool.acquireSocket();

        if (socket == null) {
            if (logProgress) {
                System.out.println(" self asymmetric cipher");
            }
            result = LocalCrypto.rsaEncrypt(data, key);
        } else {
            CryptoAccMessage msg = new CryptoAccMessage(OP_ENCRYPT + OP_DECRYPT + OP_DECRYPT);
            msg.addRecord(key);
            msg.addRecord(data);

            try {
                OutputStream os = socket.getOutputStream();
                os.write(msg.encode());
                os.flush();

                msg = new CryptoAccMessage(OP_ENCRYPT + OP_DECRYPT + OP_DECRYPT);
                msg.readFrom(socket.getInputStream());
                result = msg.getPayload();

                // The flag is captured here only, so a later call that falls back locally leaves
                // the value from the previous remote reply.
                lastVerifyResult = msg.isFlagged();

                pool.releaseSocket(socket);
            } catch (IOException e) {
                e.printStackTrace();

                if (logProgress)
                    System.out.println(" self asymmetric cipher");
                result = LocalCrypto.rsaEncrypt(data, key);
            }
        }
        return result;
    }

    /**
     * Returns false until a remote encryptRsa has completed.
     */
    public boolean getLastVerifyResult() {
        return lastVerifyResult;
    }


    /**
     * The arguments shift into symmetricCipher's slots: n + 1 becomes the opCode, i and j become
     * mode and finalMode, key becomes the cipher key, skey the IV, and biv the input. For example,
     * n = 15 sends code 16.
     */
    public byte[] symmetricCipherOp(int n, int i, int j, byte[] key, byte[] skey, byte[] biv) {
        return symmetricCipher(n + OP_ENCRYPT, i, j, key, skey, biv);
    }
}
