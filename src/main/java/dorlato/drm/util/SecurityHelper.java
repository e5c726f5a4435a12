/*
 * Wraps DrmContentCrypto calls for session keys, passwords, keystore keys and MACs, and builds and
 * parses an "IDS-" header. Most wrappers pass the CID, key or company password first and the data
 * second, the reverse of their own parameter order. makeIDSHeader joins three profile byte arrays,
 * Base64-encodes them and prefixes a 4-byte tag and a 4-byte big-endian length. extractIDSHeader
 * reverses that, splitting the decoded text at each "<?xml " declaration. The two header methods
 * form a pair: splitting only works when each of the three parts starts with its own XML
 * declaration.
 */
package dorlato.drm.util;

import dorlato.drm.zip.DrmContentCrypto;
import dorlato.util.Base64;
import dorlato.util.BytesUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class SecurityHelper{

    public static String decryptIDEXSKey(String i_encryptidexskey,
                                         String i_CID){
        return DrmContentCrypto.decryptIdexSessionKey(i_CID, i_encryptidexskey);        
    }
    
    public static String decryptPasswd(String i_strEncryptedPasswd,
                                       String i_strComIdPasswd){
        return DrmContentCrypto.decryptPassword(i_strComIdPasswd, i_strEncryptedPasswd);        
    }
    
    /**
     * The delegate takes keystore password, salt, HMAC password, then the encrypted key, an order
     * that differs from this method's parameters.
     */
    public static byte[] decryptPbePriv(String i_strKsPasswd,
                                        String i_strHmacPasswd,
                                        String i_strTmSalt,
                                        String i_strPbePriv)
    {
        return DrmContentCrypto.pbeDecrypt(i_strKsPasswd,
                                  i_strTmSalt,
                                  i_strHmacPasswd,
                                  i_strPbePriv);        
    }

    public static String encryptFTKSKey(String i_ftkskey,
                                        String i_CID){
        return DrmContentCrypto.encryptSessionKey(i_CID, i_ftkskey);        
    }
    
    public static String encryptIDEXSKey(String i_idexskey,
                                         String i_CID){
        return DrmContentCrypto.encryptIdexSessionKey(i_CID, i_idexskey);        
    }
    
    public static String encryptKsPasswd(String i_KsPasswd,
                                         String i_KsPubKey){
        return DrmContentCrypto.encryptKeystorePassword(i_KsPubKey, i_KsPasswd);        
    }

    public static String encryptPasswd(String i_strRawPasswd,
                                       String i_strComIdPasswd){
        return DrmContentCrypto.encryptPassword(i_strComIdPasswd, i_strRawPasswd);        
    }
    
    public static Object[] extractIDSHeader(InputStream i_is)throws IOException{
     
        // extract IDS-tag
        byte bIDS_TAG[] = new byte[4];
        // One read call must return all 4 tag bytes; a short or EOF read (-1) is rejected and its
        // count appears in the message.
        int read = i_is.read(bIDS_TAG);
        if(read<4 || !(new String(bIDS_TAG, "UTF-8").equals("IDS-"))){
            throw new IOException("invalid header-tag("+read+") : " +new String(bIDS_TAG, "UTF-8"));
        }

        // extract header-body-len
        byte bHEADER_BODY_LEN[] = new byte[4];
        read = i_is.read(bHEADER_BODY_LEN);
        if(read<4){
            throw new IOException("invalid header-body-len("+read+")");
        }
        int headerBodyLen = 0;
        
        // The length is read big-endian, so bytes 00 00 01 2C give 300.
        headerBodyLen = ((bHEADER_BODY_LEN[0]&0xff)<<24) | ((bHEADER_BODY_LEN[1]&0xff)<<16) | ((bHEADER_BODY_LEN[2]&0xff)<<8) | (bHEADER_BODY_LEN[3]&0xff);

        byte bHeaderBody[] = new byte[headerBodyLen];
        
        // Reads repeat until the whole body is in, since one read may return only part of it.
        for(int nReadLen = 0 ; nReadLen < headerBodyLen; ){
            int nRead  = i_is.read(bHeaderBody, nReadLen, headerBodyLen - nReadLen);    
            if(nRead<0){
                throw new EOFException("invalid eof reached("+nReadLen+") in header");
            }
            nReadLen += nRead;
        }

        // The body is Base64 text, which is ASCII, so the default charset is enough to turn it
        // into a String.
        byte[] decoded = Base64.decode(new String(bHeaderBody));

        // extract header docs
        String strHeaderBody = new String(decoded, "UTF-8");

        String sxxx = "<?xml "; 
        
        // Each search starts past the previous match, so the three declarations must occur in
        // order; if one is missing, indexOf gives -1 and substring throws.
        int i0 = strHeaderBody.indexOf(sxxx);
        int i1 = strHeaderBody.indexOf(sxxx, i0+sxxx.length());
        int i2 = strHeaderBody.indexOf(sxxx, i1+sxxx.length());

        String strContentProf = strHeaderBody.substring(i0,i1);
        String strBundleProf  = strHeaderBody.substring(i1,i2);
        String strRightAsset  = strHeaderBody.substring(i2);
        
        Object extractInfo[] = new Object[4];
        // Element 0 is the number of stream bytes consumed: 4 tag bytes, 4 length bytes and the
        // body, so a 300-byte body gives 308.
        extractInfo[0] = new Integer(8 + headerBodyLen);
        // Each of the three documents is re-encoded as UTF-8 bytes.
        extractInfo[1] = strContentProf.getBytes("UTF-8");
        extractInfo[2] = strBundleProf.getBytes("UTF-8");
        extractInfo[3] = strRightAsset.getBytes("UTF-8");
        
        return extractInfo;    
    }

    public static String getRandomString(int i_nLength,
                                         boolean i_bOnlyNumber){
        return DrmContentCrypto.randomString(i_nLength,i_bOnlyNumber);
    }
    
    public static String makeHMACPasswd(String i_strPasswd,
                                        String i_strId){
        return DrmContentCrypto.passwordMac(i_strPasswd, i_strId);        
    }
    
    public static String makeHMACSysInfo(String i_strText,
                                         String i_strDAK){
        return DrmContentCrypto.sysInfoMac(i_strDAK, i_strText);        
    }
    
    public static byte[] makeIDSHeader(byte[] i_bContentProfile,
                                       byte[] i_bBundleProfile,
                                       byte[] i_bRightAssets)throws IOException{
 
        // Content, bundle and rights are joined in the same order that extractIDSHeader splits
        // them back out.
        byte bHeaderBodyPlain[] = BytesUtil.add(BytesUtil.add(i_bContentProfile, i_bBundleProfile),i_bRightAssets);
        byte bHeaderBodyBASE64[] = Base64.encode(bHeaderBodyPlain).getBytes();
        
        // The layout is "IDS-", then the body length in 4 bytes with the most significant byte
        // first, then the body; a 300-byte body gets 00 00 01 2C, which matches the decoding in
        // extractIDSHeader.
        byte bPackageBody[] = new byte[8 + bHeaderBodyBASE64.length];
        
         // package-tag
         System.arraycopy("IDS-".getBytes(), 0, bPackageBody, 0, 4);
         // package-body-len
         bPackageBody[4] = (byte)((bHeaderBodyBASE64.length>>>24) & 0xff);
         bPackageBody[5] = (byte)((bHeaderBodyBASE64.length>>>16) & 0xff);
         bPackageBody[6] = (byte)((bHeaderBodyBASE64.length>>>8) & 0xff);
         bPackageBody[7] = (byte)((bHeaderBodyBASE64.length) & 0xff);
         // package-body
         System.arraycopy(bHeaderBodyBASE64, 0, bPackageBody, 8, bHeaderBodyBASE64.length);

        return bPackageBody;
    }
}
