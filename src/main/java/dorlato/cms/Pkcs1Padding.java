package dorlato.cms;

import java.io.ByteArrayOutputStream;
import java.security.interfaces.RSAKey;
import java.util.Random;

/**
 * EME-PKCS1-v1_5 encoding (block type 2) for RSA encryption.
 */
public class Pkcs1Padding {
    /**
     * One buffer per instance, so pad and unpad calls on the same instance must not overlap.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private int keySize;
    
    private Pkcs1Padding(int keySize) {
        this.keySize = keySize;
    }
    
    public static final Pkcs1Padding ofKeySize(int keySize) {
        // Zero passes this check. pad then fails for every message, because the padding length
        // would be negative.
        if (keySize < 0) {
            throw new IllegalArgumentException("k must be a positive integer");
        }
        return new Pkcs1Padding(keySize);
    }
    
    public static final Pkcs1Padding ofKey(RSAKey key) {
        // k is the modulus length in whole bytes: 2048 bits gives 256, and 1025 bits gives 129.
        return ofKeySize((key.getModulus().bitLength() + 7)/8);
    }
    
    /**
     * EME-PKCS1-v1_5-ENCODE on the following data:
     * 
     * EM = 0x00 || 0x02 || PS || 0x00 || M
     * 
     * where:
     * 
     * <pre>
     *   PS  =  {PS[0], ... , PS[PS.length-1]}
     *   M  =   {M[0],  ... , M[M.length-1]}
     * </pre>
     * 
     * PS is the padding, M is the message.
     */
    private byte[] frame(byte[] paddingString, byte[] message) {
        buffer.reset();
        buffer.write(0x00); // 0x00
        buffer.write(0x02); // || 0x02
        buffer.write(paddingString, 0, paddingString.length); // || PS
        buffer.write(0x00); // || 0x00
        buffer.write(message, 0, message.length); // || M
        
        byte[] encodedMessage = buffer.toByteArray();
        buffer.reset();
        return encodedMessage;
    }

    /**
     * Removes the padding from a decrypted block.
     * 
     * EM must be k octets long, start with 0x00 0x02 and contain a 0x00 separator
     * after at least 8 padding octets; otherwise "decryption error" is thrown.
     * 
     * @param EM block of decrypted data
     * @return the message M
     */
    public byte[] unpad(byte[] EM) {
        int k = EM.length;
        if( k != keySize) {
            throw new IllegalArgumentException("decryption error : EM.length = " + k + ", k = " + keySize);
        }
        else if(EM[0] != 0x00) {
            throw new IllegalArgumentException("decryption error : EM[0] = 0x" + Integer.toHexString(EM[0]&0xff));    
        }
        else if(EM[1] != 0x02) {
            throw new IllegalArgumentException("decryption error : EM[1] = 0x" + Integer.toHexString(EM[1]&0xff));    
        }
        else {
            
            // Finds the first zero after the 00 02 header. Its position marks the end of the
            // padding.
            int i = 2;
            while(i < k) {
                if(EM[i] == 0x00) break;
                i = i + 1;
            }
            
            // i >= 11 means bytes 2 to 10 were nonzero, so there were at least 8 padding bytes. An
            // empty message is allowed when the separator is the last byte.
            if( i < k && i >= 11 ) {
                byte[] message = new byte[k - i - 1];
                System.arraycopy(EM, i+1, message, 0, message.length);
                return message;
            }
            else
                throw new IllegalArgumentException("decryption error");
        }
    }
    
    /**
     * Pads a message to k octets.
     * 
     * @param message to pad
     * @return 0x00 || 0x02 || padding string || 0x00 || message
     */
    public byte[] pad(byte[] message, Random rng) {
        // Length is keySize - message.length - 3. For k = 256 and a 245-byte message this gives 8
        // bytes. A message longer than keySize - 3 makes the size negative and throws.
        byte[] paddingString = new byte[keySize - message.length - 3];
        rng.nextBytes(paddingString);
        
        /*
         *  The padding string must contain no zero octets
         */
        int i = 0;
        while(i < paddingString.length) {
            if(paddingString[i] == 0) {
                // Removes the zero by shifting the rest left and drawing a new last byte. i is not
                // advanced, so the shifted-in byte is checked again and no zero octet remains.
                System.arraycopy(paddingString, i+1, paddingString, i, paddingString.length - i - 1);
                paddingString[paddingString.length-1] = (byte) rng.nextInt();
            }
            else {
                i = i + 1;
            }
        }
            
        return frame(paddingString, message);
    }
}
