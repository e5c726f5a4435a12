/*
 * Client-side operations for protected content, built on the crypto engine it extends. First
 * decryptCEK recovers an RSA private key, decrypts the content key material, and splits it into a
 * key and IV kept on the instance. Every decryptContent variant and decryptContentWithEncScheme2
 * then read that key and IV, so decryptCEK must succeed on the same instance first. Profiles are
 * encrypted and decrypted with SEED under a key and IV derived from a key id and the device
 * sys-info, with an MD5 digest prepended for integrity. parseAndVerifyXRML reads a license
 * document into a result map and checks its signature, sys-info binding and server key hash,
 * setting serverTrusted only when every check passes.
 */
package dorlato.drm.client;

import dorlato.crypto.engine.CryptoEngine;
import dorlato.drm.zip.DrmContentCrypto;
import dorlato.drm.context.DRMConstants;
import dorlato.drm.util.SecurityHelper;
import dorlato.jce.provider.rsa.RSAPrivateCrtKeyDorlato;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.security.cert.X509CertInfo;
import dorlato.util.Base64;
import dorlato.util.BytesUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * IDSClientApi
 * 
 * This class provides the APIs for IDS client as follows:
 * <ol>
 *  <li>parse/verify/decrypt ce-key info</li>
 *  <li>decrypt contents</li>
 *  <li>encrypt/decrypt profile</li>
 * </ol>
 *
 */
public abstract class IDSClientApi extends CryptoEngine {
	
	/** constructor */
	protected IDSClientApi() {
		super();
	}
	
	/**
	 * Subclasses must override this, because getSysInfoByType calls it for device types 14 to 18
	 * and the base version always throws.
	 */
	protected String _getAndroidDeviceInfo() {
		throw new IllegalArgumentException("implementation required");
	}
	
	/** for decrypt contents */
	private byte[] contentKey = null;
	/**
	 * Holds the IV, and contentKey above holds the key. decryptCEK sets both, and every
	 * content-decrypt method refuses to run while either is still null.
	 */
	private byte[] contentIv = null;
	
	/**
	 * Picks the cipher from ceAlg: 1 and 5 select SEED, while 2, 6, 4 and 7 all select the AES
	 * init with the given key and IV. The returned engine object is then passed to
	 * _block_decrypt_update and _block_decrypt_doFinal.
	 */
	static Object initContentDecrypt(int ceAlg, byte[] cek, byte[] iv) {
		Object sym_engine = null;
		try {
			switch (ceAlg) {
			case 1:
			case 5:
				sym_engine = _seed_decrypt_init(cek, iv); // SEED
				break;
				
			case 2:
			case 6:
				sym_engine = _aes_decrypt_init(cek, iv); // AES-128
				break;
				
			case 4:
			case 7:
				sym_engine = _aes_decrypt_init(cek, iv); // AES-256
				break;
				
			default:
				throw new IllegalArgumentException("invalid ce-alg: " + ceAlg);
			}
		} catch (Exception e) {
			// The default branch's IllegalArgumentException is thrown inside the try, so an
			// unknown ceAlg reaches callers wrapped in an IllegalStateException.
			throw new IllegalStateException("content decryption-init failed : " + e);
		}
		return sym_engine;
	}
	
	/**
	 * One-shot counterpart of initContentDecrypt that decrypts igbuf[ofsi .. ofsi+ilen) with the
	 * same algorithm mapping and the same exception wrapping.
	 */
	static byte[] decryptBlock(int ceAlg, byte[] cek, byte[] iv, byte[] igbuf, int ofsi, int ilen) {
		byte[] dec = null;
		try {
			switch (ceAlg) {
			case 1:
			case 5:
				dec = _seed_decrypt(cek, iv, igbuf, ofsi, ilen); // SEED
				break;
				
			case 2:
			case 6:
				dec = _aes_decrypt(cek, iv, igbuf, ofsi, ilen); // AES-128
				break;
				
			case 4:
			case 7:
				dec = _aes_decrypt(cek, iv, igbuf, ofsi, ilen); // AES-256
				break;
				
			default:
				throw new IllegalArgumentException("invalid ce-alg: " + ceAlg);
			}
		} catch (Exception e) {
			throw new IllegalStateException("content decryption failed : " + e);
		}
		return dec;
	}

	/**
	 * Accepts only ceAlg 1, 2 and 4, so values 5, 6 and 7, which decryptBlock does accept, are
	 * rejected here with an IllegalStateException.
	 */
	static byte[] encryptBlock(int ceAlg, byte[] cek, byte[] iv, byte[] igbuf, int ofsi, int ilen) {
		byte[] enc = null;
		try {
			switch (ceAlg) {
			case 1:
				enc = _seed_encrypt(cek, iv, igbuf, ofsi, ilen); // SEED
				break;
				
			case 2:
				enc = _aes_encrypt(cek, iv, igbuf, ofsi, ilen); // AES-128
				break;
				
			case 4:
				enc = _aes_encrypt(cek, iv, igbuf, ofsi, ilen); // AES-256
				break;
				
			default:
				throw new IllegalArgumentException("invalid ce-alg: " + ceAlg);
			}
		} catch (Exception e) {
			throw new IllegalStateException("content encryption failed : " + e);
		}
		return enc;
	}
	
	/**
	 *  derive the profile keys from sysinfo
	 */
	private Object[] deriveProfileKeys(int sysInfoType, String kid) {
		// The derived key depends on the device sys-info, so a profile encrypted on one device
		// type or device cannot be decrypted with another's sys-info.
		String sysInfo = this.getSysInfoByType(sysInfoType);
		
		byte[] KDF_INPUT = new StringBuilder(80)
			.append("BTW::IDS::KEY::")
			.append(kid)
			.append("::")
			.append(sysInfo)
			.toString()
			.getBytes();
		
		// The KDF input is the fixed prefix, the key id, "::" and the sys-info, concatenated and
		// encoded with the platform default charset.
		Object[] key_iv = _kdf4profile(KDF_INPUT); // [0] key, [1] iv
		return new Object[]{(byte[]) key_iv[0], (byte[]) key_iv[1]};
	}
	
	/**
	 *  return the HMAC value of the given password
	 */
	public static String makeHMacPasswd(int sysInfoType, String userId, String pwd) {
		// The result is computed from userId and pwd only.
		return SecurityHelper.makeHMACPasswd(userId, pwd);
	}
	
	/**
	 * Types 14 to 18 take the subclass's device info and 99 takes a fixed constant. Any other
	 * value throws IllegalArgumentException.
	 */
	private String getSysInfoByType(int sysInfoType) {
		String sysInfo;
		switch (sysInfoType) {
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			sysInfo = this._getAndroidDeviceInfo();
			break;
		
		case 99:
			sysInfo = DRMConstants.SYSINFO_PORTABLE_TEST;
			break;
			
		default:
			throw new IllegalArgumentException("unsupported device-type: " + sysInfoType);
		}
		return sysInfo;
	}
	
	public static byte[] generateEncryptedKeyElement(int publicKeyId, String ceKeyId, byte[] publicKey) {
		return null;
	}
	
	public static byte[] generateEncryptedDataElement(int ceAlgoId, byte[] decrypted, byte[] secretKey) {
		return null;
	}
	
	public static byte[] decryptEncryptedDataElement(int ceAlgoId, byte[] encryptedData, byte[] secretKey) {
		return null;
	}
	
	/**
	 * decrypts the PBE-protected private key with the given values and the device sys-info,
	 * then RSA-decrypts the content-enc-key and iv
	 * @param sysInfoType device type used to obtain the sys-info
	 * @param encPbePri base64 encoded
	 * @param encBase64Cek base64 encoded
	 */
	public int decryptCEK(int sysInfoType, int pbeSchemaOid, String encPbePri, String encPbePin, String encPbeSalt, String encBase64Cek) {
		
		// The PBE-protected private key is unwrapped with the pin, the salt and the sys-info
		// chosen by pbeSchemaOid. The decoded private key then RSA-decrypts the base64-decoded
		// content key blob.
		byte[] priKey = SecurityHelper.decryptPbePriv(encPbePri, encPbePin, getSysInfoByType(pbeSchemaOid), encPbeSalt);
		RSAPrivateCrtKeyDorlato privateKey = new RSAPrivateCrtKeyDorlato(priKey);
		
		byte[] encCekBt = Base64.decode(encBase64Cek);
		byte[] cek = null;
		try {
			cek = _rsa_decrypt(privateKey, encCekBt);
		}
		catch (Exception e) {
			throw new RuntimeException("rsa decryption failed: " + e);
		}
		
		// The blob holds the key followed by a 16-byte IV. For example, 32 bytes give key [0..15]
		// and IV [16..31], while 48 bytes give a 32-byte key and IV [32..47]. Any other length
		// throws, and the fields keep their previous values.
		if (cek.length == 32) { // AES-128, SEED
			contentKey = BytesUtil.subBytes(cek, 0, 16);
			contentIv = BytesUtil.subBytes(cek, 16);
			
		} 
		else if (cek.length == 48) { // AES-256
			contentKey = BytesUtil.subBytes(cek, 0, 32);
			contentIv = BytesUtil.subBytes(cek, 32);
			
		} 
		else {
			throw new IllegalArgumentException("invalid cek length: " + cek.length);
		}
		return 0;
	}
	
	/**
	 * Sets both the read chunk size and the threshold that decides whether a decryptContent stream
	 * is handled in several updates or in one final call. It is public, static and not final, so a
	 * change affects every instance.
	 */
	public static int BUFFER_SIZE = 8192;
	
	/**
	 * decrypt the content of the given input-stream with the cek/iv,
	 * XOR-ing bytes [0..xOfs] of the first decrypted chunk with xByte
	 * @return deciphered byte-length
	 */
	public int decryptContent(int ceAlg, int decLen, byte xByte, int xOfs, InputStream ips, OutputStream ops) throws Exception {
		// The XOR with xByte touches bytes 0 through xOfs inclusive, which is xOfs+1 bytes, of the
		// first decrypted output. For example, xOfs 3 alters bytes 0 to 3.
		byte[] cek = contentKey;
		byte[] iv = contentIv;
		if (cek == null || iv == null) {
			throw new IllegalArgumentException("ce-key info required");
		}
		Object symd_engine = initContentDecrypt(ceAlg, cek, iv);
		int decryptedCnt = 0;
		int readCnt = 0;
		byte[] readBuf = new byte[BUFFER_SIZE];
		
		// Streams of at most one buffer skip straight to the final-block step below.
		if (decLen > readBuf.length) {
			byte[] decryptBuf = null;
			boolean xOnce = false;
			
			// Stops while at least one buffer's worth of input is still unread. For example, with
			// decLen 20000 and full reads, the loop ends at readCnt 16384 and leaves 3616 bytes
			// for doFinal.
			while (readCnt < decLen - readBuf.length) {
				int readLen = ips.read(readBuf);
				if (readLen < 0) {
					throw new EOFException("illegal eof reached in reading input-stream("+readCnt+")");
				}
				else {
					readCnt += readLen;
					decryptBuf = _block_decrypt_update(symd_engine, readBuf, 0, readLen);
					decryptedCnt += decryptBuf.length;
					
					// Applies the XOR only to the first update's output, and xOnce stops later
					// chunks from being altered.
					if (xOnce == false) {
						for (int i = 0; i <= xOfs; i++){
							decryptBuf[i] ^= xByte;
						}
						xOnce = true;
					}
					
					ops.write(decryptBuf);
				}
			}
			
		}
		
		// read the remaining bytes into the buffer for the final block
		int bufOfs = 0;
		// Gathers the tail into readBuf at bufOfs, because a single read may return fewer bytes
		// than requested. A premature end of stream throws EOFException with the count read so
		// far.
		while (readCnt < decLen) {
			int readLen = ips.read(readBuf, bufOfs, readBuf.length - bufOfs);
			if (readLen < 0) {
				throw new EOFException("illegal eof reached in reading input-stream("+readCnt+")");
			}
			else {
				readCnt += readLen;
				bufOfs += readLen;
			}
		}
		// doFinal processes the gathered tail and completes decryption, so its output length may
		// differ from bufOfs.
		byte[] decryptBuf = _block_decrypt_doFinal(symd_engine, readBuf, 0, bufOfs);
		// When no update loop ran, the first decrypted output is this final block, so the XOR is
		// applied here instead.
		if (decLen <= readBuf.length) {
			for (int i = 0; i <= xOfs; i++){
				decryptBuf[i] ^= xByte;
			}
		}
		ops.write(decryptBuf);
		decryptedCnt += decryptBuf.length;
		ops.flush();
		return decryptedCnt;
	}
	
	
	/**
	 * 
	 * @param ceAlg to decrypt the content
	 * @param ips inputStream to be decrypted
	 * @param decLen number of octets to be decrypted
	 * @param ops output of decrypted octets
	 * @throws Exception
	 */
	public int decryptContent(int ceAlg, InputStream ips, int decLen, OutputStream ops) throws Exception {
		// Uses the same chunked update-then-doFinal scheme as the method above but without the XOR
		// step, and returns the total number of decrypted bytes written.
		byte[] cek = contentKey;
		byte[] iv = contentIv;
		if (cek == null || iv == null) {
			throw new IllegalArgumentException("ce-key info required");
		}
		
		Object symd_engine = initContentDecrypt(ceAlg, cek, iv);
		int decryptedCnt = 0;
		int readCnt = 0;
		byte[] readBuf = new byte[BUFFER_SIZE];
		if (decLen > readBuf.length) {
			byte[] decryptBuf = null;
			
			while (readCnt < decLen - readBuf.length) {
				int readLen = ips.read(readBuf);
				if (readLen < 0) {
					throw new EOFException("illegal eof reached in reading input-stream("+readCnt+")");
				} else {
					readCnt += readLen;
					decryptBuf = _block_decrypt_update(symd_engine, readBuf, 0, readLen);
					
					ops.write(decryptBuf);
					decryptedCnt += decryptBuf.length;
				}
			}
			
		}
		
		// read the remaining bytes into the buffer for the final block
		int bufOfs = 0;
		while (readCnt < decLen) {
			int readLen = ips.read(readBuf, bufOfs, readBuf.length - bufOfs);
			if (readLen < 0) {
				throw new EOFException("illegal eof reached in reading input-stream("+readCnt+")");
			} else {
				readCnt += readLen;
				bufOfs += readLen;
			}
		}
		byte[] decryptBuf = _block_decrypt_doFinal(symd_engine, readBuf, 0, bufOfs);
		ops.write(decryptBuf);
		decryptedCnt += decryptBuf.length;
		ops.flush();
		return decryptedCnt;
	}
	

	/**
	 * Decrypts a whole in-memory buffer in one call with the stored key and IV.
	 */
	public byte[] decryptContent(int cekAlgoId, byte[] igbuf) {
		byte[] cek = contentKey;
		byte[] iv = contentIv;
		if (cek == null || iv == null) {
			throw new IllegalArgumentException("ce-key info required");
		}
		return decryptBlock(cekAlgoId, cek, iv, igbuf, 0, igbuf.length);
	}	

	/**
	 * decrypt the given input-stream with the cek/iv through the scheme-2 decoder
	 * @param ips encrypted input
	 * @param ops output of decrypted octets
	 */
	public void decryptContentWithEncScheme2(InputStream ips, OutputStream ops) throws IOException {
		byte[] cek = contentKey;
		byte[] iv = contentIv;
		if (cek == null || iv == null) {
			throw new IllegalArgumentException("ce-key info required");
		}
		// The whole stream handling is delegated to DrmContentCrypto with the stored key and IV.
		DrmContentCrypto.decryptZipStream(ips, cek, iv, ops);
	}		
	
	
	/**
	 * decrypt the profile
	 * @param digestOid device type whose sys-info is used for the key derivation
	 * @param encProfileXml the encrypted profile content
	 * @return <b>null</b> if data corrupted, else decrypted byte-array
	 */
	public byte[] decryptProfile(int encPbeOid, int digestOid, String kdfParameter, byte[] encProfileXml) {
		// Returns null when the embedded digest does not match, which callers must treat as
		// corrupted data or the wrong device sys-info.
		Object[] kdfResult = deriveProfileKeys(digestOid, kdfParameter);
		byte[] dwKey = (byte[]) kdfResult[0];
		byte[] dwIv = (byte[]) kdfResult[1];
		// SEED (algorithm 1) is always used. The plaintext layout is a 16-byte MD5 digest followed
		// by the XML, which is the reverse of encryptProfile.
		byte[] decrypted = decryptBlock(1, dwKey, dwIv, encProfileXml, 0, encProfileXml.length); // digest + xml-profile
		byte[] digest1 = BytesUtil.subBytes(decrypted, 0, 16); // [0..15]
		byte[] xmlProfile = BytesUtil.subBytes(decrypted, 16);
		
		byte[] digest2 = _md5_digest(xmlProfile);
		// Recomputes the MD5 of the XML part and compares it with the stored 16 bytes.
		if (!Arrays.equals(digest2, digest1)) {
			return null;
		}
		// everything's alright
		return xmlProfile;
	}
	
	
	/**
	 * encrypting the profile
	 * @param digestOid device type whose sys-info is used for the key derivation
	 * @param xmlProfile the profile content
	 * @return encrypted data
	 */
	public byte[] encryptProfile(int encPbeOid, int digestOid, String kdfParameter, byte[] xmlProfile) {
		// Must stay symmetric with decryptProfile, which expects the MD5 of the XML prepended and
		// everything encrypted with SEED under the same derived key and IV.
		Object[] kdfResult = deriveProfileKeys(digestOid, kdfParameter);
		byte[] dwKey = (byte[]) kdfResult[0];
		byte[] dwIv = (byte[]) kdfResult[1];
		
		byte[] digest1 = _md5_digest(xmlProfile);
		byte[] hashData = BytesUtil.add(digest1, xmlProfile); 
		byte[] output = encryptBlock(1, dwKey, dwIv, hashData, 0, hashData.length);
		return output;
	}
	
	// ---------------------------------------------------
	// -----------------  for server response   ----------
	// ---------------------------------------------------
	private boolean serverTrusted = false;
	
	/**
	 * parsing and verifying the given <code>xrml</code> byte-array,
	 * if succeeded then the given server's public-key is trusted
	 * @param xrml response's <code>xrml</code> bytes
	 * @param serverPubKeyHash SHA1Digest-and-base64-encoded value of the server's public-key
	 */
	public Map parseAndVerifyXRML(int sysType, byte[] xrml, String serverPubKeyHash) {
		// Failures are reported through the "fail.code" and "fail.msg" entries rather than thrown,
		// and fields read before a failure stay in the map. Checks run in this order: parse 401,
		// Signature presence 412, certificate 431, signature decode 432, signed-data extraction
		// 413, verification 433, sys-info 435, server key hash 440.
		Map result = new HashMap();
		Document xrmlDoc = null;
		try {
			xrmlDoc = XMLUtil.decodeDocument(xrml);

		}
		catch (Exception e) {
			result.put("fail.code", "401");
			result.put("fail.msg", e.getMessage());
			return result;
		}
		
		// parse the xrml and verify
		Element root = xrmlDoc.getRootElement();
		// Reads the license fields with dom4j element(), which returns null for an absent child,
		// so the chained navigation depends on each of these elements being present.
		result.put("ids-xrml-licenseId", root.attributeValue("licenseId"));
		
		Element inventory = root.element("inventory");
		result.put("ids-xrml-eBookId", inventory.element("digitalWork").element("metadata").element("identifier").getText());
		
		Element keyHolder = inventory.element("keyHolder");
		Element keyName = (Element) keyHolder.element("info").element("KeyName");
		String kn = keyName.getText();
		result.put("ids-xrml-keyname", kn);
		// KeyName is split at its first colon. For example, "ab:cd" gives the user-id hash "ab"
		// and the sys-info hash "cd", which is checked near the end.
		int k = kn.indexOf(":");
		String userIdHash = kn.substring(0, k);
		String sysinfoHash = kn.substring(k + 1);
		
		List grantGroups = root.element("grantGroup").elements("grant");
		// Each limit defaults to "0" when no grant of that type exists, and a later grant of the
		// same type overwrites an earlier one.
		result.put("ids-xrml-play-max-limit", "0");
		result.put("ids-xrml-install-max-limit", "0");
		result.put("ids-xrml-copy-max-limit", "0");
		
		for (Iterator i = grantGroups.iterator(); i.hasNext();) {
			//-- grantType, limitCount
			Element e = (Element) i.next();
			Element play = e.element("play");
			Element install = e.element("install");
			Element copy = e.element("copy");
			Element exerciseLimit = e.element("exerciseLimit");
			// Holds "-1" when the grant has no exerciseLimit or no count.
			String denyCount = "-1"; // unlimited
			if (exerciseLimit != null) {
				Element count = exerciseLimit.element("count");
				if (count != null) {
					denyCount = count.getText();
				}
			}
			
			// A grant is counted under only one type, checked in the order play, install, copy.
			if (play != null) {
				result.put("ids-xrml-play-max-limit", denyCount);
			}
			else if (install != null) {
				result.put("ids-xrml-install-max-limit", denyCount);
			}
			else if (copy != null) {
				result.put("ids-xrml-copy-max-limit", denyCount);
			}
			
		}

		Element issuer = root.element("issuer");

		// start signature check
		Element signature = issuer.element("Signature");
		// The Signature element's absence ends processing with code 412.
		if (signature == null) {
			result.put("fail.code", "412");
			result.put("fail.msg", "No Signature element exists");
			return result;
		}
		
		String signValue = signature.element("SignatureValue").getText();
		result.put("ids-xrml-signature", signValue);
		
		String encodedCert = signature.element("KeyInfo").element("X509Data").element("X509Certificate").getText();
		result.put("ids-xrml-servercert", encodedCert);
		
		Element details = issuer.element("details");
		// validity-interval
		Element validityInterval = (Element) details.element("validityInterval");
		result.put("ids-xrml-notBefore", validityInterval.element("notBefore").getText());
		
		Element notAfterElement = validityInterval.element("notAfter");
		result.put("ids-xrml-notAfter", 
				notAfterElement != null ? notAfterElement.getText() : "UNLIMITED");
		
		result.put("ids-xrml-serviceName", details.element("serviceName").getText());
		
		Element productIdElm = details.element("productId");
		String productId = productIdElm != null ? productIdElm.getText() : null;
		if (productId != null) {
			result.put("ids-xrml-productId", productId);
		}
		
		// verify server-cert
		byte[] serverPubKey = null;
		RSAPublicKeyDorlato publicKey = null;
		try {
			// The certificate is base64 text, and its public key becomes the RSA key used for
			// verification and the input to the SHA-1 trust hash.
			byte[] encodedCertBt = Base64.decode(encodedCert);
			serverPubKey = new X509CertInfo(encodedCertBt).getPublicKey();
			publicKey = new RSAPublicKeyDorlato(serverPubKey);
		}
		catch (Exception e) {
			result.put("fail.code", "431");
			result.put("fail.msg", "invalid srv-cert : " + e.getMessage());
			return result;
		}
		
		// verify signature
		byte[] decSignBt = null;
		try {
			decSignBt = Base64.decode(signValue);
		}
		catch (Exception e) {
			result.put("fail.code", "432");
			result.put("fail.msg", "invalid signature : " + e.getMessage());
			return result;
		}
		
		// signature target-data
		issuer.remove(signature); // 'signature' will not be included in the signature-value
		// The signed bytes are cut from the raw xrml array, so removing Signature above changes
		// only the parsed tree.
		byte[] tbsData = null;
		try {
			// The signed data is the span from "<c:license" up to the indented "<ds:Signature",
			// joined to the span after "</ds:Signature>" plus CRLF through the end of
			// "</c:license>". These markers must match the raw bytes exactly, including the
			// four-space indent and the CRLF.
			int b1 = BytesUtil.indexOf(xrml, "<c:license".getBytes());
			int b2 = BytesUtil.indexOf(xrml, "    <ds:Signature".getBytes());
			int b3 = BytesUtil.indexOf(xrml, "</ds:Signature>\r\n".getBytes());
			int b4 = BytesUtil.indexOf(xrml, "</c:license>".getBytes());
			tbsData = BytesUtil.add(
				BytesUtil.subBytes(xrml, b1, b2), // <c:license ~~~~~ </issuer>
				BytesUtil.subBytes(xrml, b3 + "</ds:Signature>\r\n".length(),   // <EncryptedData ~~~ </c:license>
						b4 + "</c:license>".length())
			);
		}
		catch (Exception e) {
			result.put("fail.code", "413");
			result.put("fail.msg", e.getMessage());
			return result;
		}
		
		// validate signature
		boolean verified = false;
		try {
			// A false result is turned into an exception so that both outcomes report code 433.
			verified = _verify(publicKey, tbsData, 0, tbsData.length, decSignBt);
			if (!verified) {
				throw new Exception("signature is not verified with tbs-data");
			}
		}
		catch (Exception e) {
			result.put("fail.code", "433");
			result.put("fail.msg", e.getMessage());
			return result;
		}
		
		// sys-info validation
		String sysinfoStr = SecurityHelper.makeHMACSysInfo(userIdHash, getSysInfoByType(sysType));
		// The KeyName's sys-info hash must equal the HMAC of the user-id hash and this device's
		// sys-info, which binds the license to the device.
		if (!sysinfoStr.equals(sysinfoHash)) {
			result.put("fail.code", "435");
			result.put("fail.msg", "sys-info mac verification failed");
			return result;
		}
		
		// server-publickey trusting process
		String pubKeyHash = Base64.encode(_sha1_digest(serverPubKey, 0, serverPubKey.length));
		if (!pubKeyHash.equals(serverPubKeyHash)) {
			result.put("fail.code", "440");
			result.put("fail.msg", "server's public-key is not trusted");
			return result;
		}
		// This is reached only after every check has passed, and the success map then carries no
		// "fail.code" entry.
		serverTrusted = true;
		
		
		
		return result;
		
	}
	
}
