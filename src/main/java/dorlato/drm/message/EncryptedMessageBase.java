/*
 * Supplies static SEED-CBC and RSA helpers that message classes use to hide XML parts. A 32-byte
 * secret encrypts an element into an EncryptedData element, a public key wraps that secret into an
 * EncryptedKey, and the reverse methods undo both. Both result elements are cloned from templates
 * parsed once, so the shared parsed documents stay unedited. Cipher work, XML encoding and random
 * bytes come from inherited helpers.
 */
package dorlato.drm.message;

import dorlato.crypto.engine.XMLSecurityTool;
import dorlato.util.Base64;
import dorlato.util.HexUtil;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class EncryptedMessageBase extends XMLSecurityTool {
	
	/**
	 * When true, the encrypt and decrypt paths print the plaintext XML and its byte count to
	 * standard output.
	 */
	public static boolean TRACED = false;
	
	/**
	 * Stays null until the first encryptElement or encryptKey call fills it through loadTemplates.
	 */
	private static Document encryptedDataTemplate = null;
	
	private static Document encryptedKeyTemplate = null;
	
	protected static String REQ_MSG_TEMPLATE = "<ReqMessage ID=\"\" IssueInstant=\"\" " +
			"Version=\"1.0\" xmlns=\"urn:ids:names:tc:IDS:1.0:message\">\n" + 
			"  <Requestor>" + 
			"    <UserID></UserID>\n" + 
			"  </Requestor>\n" + 
			"  <Operation></Operation>\n" + 
			"  <Parameters>\n" + 
			"    <Parameter Name=\"\">" + 
			"      <ParameterValue></ParameterValue>\n" + 
			"    </Parameter>\n" + 
			"  </Parameters>\n" + 
			"</ReqMessage>\n";
	
	protected static String RESP_MSG_TEMPLATE = "<RespMessage ID=\"\" InResponseTo=\"\" " +
			"IssueInstant=\"\" Version=\"1.0\" xmlns:ids\t=\"urn:ids:names:tc:IDS:1.0:message\">\n" + 
			"  <Operation></Operation>\n" + 
			"  <Result>\n" + 
			"    <ResultCode></ResultCode>\n" + 
			"    <Message></Message>\n" + 
			"  </Result>\n" + 
			"  <Parameters>\n" + 
			"    <Parameter Name=\"\">" + 
			"      <ParameterValue></ParameterValue>\n" + 
			"    </Parameter>\n" + 
			"  </Parameters>\n" + 
			"</RespMessage>\n";	
		
	
	/**
	 * Parses both templates together, so checking either field is enough to load both. A parse
	 * failure becomes an unchecked exception.
	 */
	private static void loadTemplates() {
		try {
			encryptedDataTemplate = DocumentHelper.parseText(ENCRYPTED_DATA_TEMPLATE);
			encryptedKeyTemplate = DocumentHelper.parseText(ENCRYPTED_KEY_TEMPLATE);
		} catch (Exception e) {
			throw new RuntimeException("unexpected error occurs in loading template", e); //internal error
		}
	}
	
	protected static Element decryptElement(byte[] key, Element source) throws Exception {
		// The key must be at least 32 bytes: bytes 0-15 are the SEED key and 16-31 the IV, the
		// same split encryptElement uses. A shorter array makes arraycopy throw.
		byte[] realKey = new byte[16];
		byte[] iv = new byte[16];
		System.arraycopy(key, 0, realKey, 0, 16);
		System.arraycopy(key, 16, iv, 0, 16);
		
		String base64 = source.element("CipherData").element("CipherValue").getText();
		
		//seed decryption
		byte[] ciphertxt = Base64.decode(base64);
		byte[] plaintxt = _seed_decrypt(realKey, iv, ciphertxt, 0, ciphertxt.length);
		
		if (TRACED) System.out.println("\n[data-dec] " + plaintxt.length + " bytes : \n" + new String(plaintxt, "UTF-8") + "<-\n");
		
		// The plaintext is a whole XML document, so its root is the element the caller reattaches.
		return _decode(plaintxt).getRootElement();
	}
	
	protected static byte[] decryptKey(PrivateKey privKey, Element encryptedKey) {
		
		String base64 = encryptedKey.element("CipherData").element("CipherValue").getText();
		byte[] ciphertxt = Base64.decode(base64);
		try {
			// Any RSA failure surfaces as a RuntimeException carrying only the cause's text.
			return _rsa_decrypt(privKey, ciphertxt);
		} catch (Exception e) {
			throw new RuntimeException("rsa decryption failed: " + e); //internal error
		}
	}

	protected static Element encryptElement(byte[] secret, Element source, boolean encryptKeyInfo) throws Exception {
		
		if (encryptedDataTemplate == null) {
			loadTemplates();
		}
		
		byte[] plaintxt = _encode(source);
		
		if (TRACED) System.out.println("\n[data-src] " + plaintxt.length + " bytes : \n" + new String(plaintxt, "UTF-8") + "<-\n");
		
		// An element that encodes to no bytes yields null instead of an EncryptedData element, so
		// callers must check for it.
		if (plaintxt.length == 0) {
			return null;			
		}
				
		byte[] realKey = new byte[16];
		byte[] iv = new byte[16];
		System.arraycopy(secret, 0, realKey, 0, 16);
		System.arraycopy(secret, 16, iv, 0, 16);
	
		//seed encryption
		byte[] ciphertxt = _seed_encrypt(realKey, iv, plaintxt, 0, plaintxt.length);
		
		String base64 = Base64.encode(ciphertxt);

		// The template is cloned before editing so the cached copy stays blank for later calls.
		Element encryptedDataElement = ((Document)encryptedDataTemplate.clone()).getRootElement();
		
		encryptedDataElement.element("EncryptionMethod").addAttribute("Algorithm", ENCALG_SEED_CBC);
		
		// Without encryptKeyInfo the KeyInfo child is dropped, so the result carries no key name.
		if (!encryptKeyInfo) {
			encryptedDataElement.remove(encryptedDataElement.element("KeyInfo"));
		}
		
		encryptedDataElement.element("CipherData").element("CipherValue").setText(base64);		
		
		return encryptedDataElement;
	}
		
	protected static Element encryptKey(PublicKey pubKey, String subjectDN, byte[] secret) {
		if (encryptedKeyTemplate == null) {
			loadTemplates();
		}

		byte[] ciphertxt;
		try {
			 ciphertxt = _rsa_encrypt(pubKey, secret);
		} catch (Exception e) {
			throw new RuntimeException("rsa encryption failed: " + e); //internal error			
		}
		
		String base64 = Base64.encode(ciphertxt);

		Element source = (Element)((Document)encryptedKeyTemplate.clone()).getRootElement();

		source.element("CipherData").element("CipherValue").setText(base64);
		// Records the given subject DN as KeyName beside the wrapped secret.
		source.element("KeyInfo").element("KeyName").setText(subjectDN);
		
		return source;
	}
	
	protected static String generateId() {
		// Of the 40 hex characters from 20 random bytes, only the first 32 are used, grouped
		// 8-4-4-4-12. For example, hex starting 0123456789abcdef0011223344556677 gives
		// 01234567-89ab-cdef-0011-223344556677.
		byte[] bytes = _prngNextBytes(20);
		String hexStr = HexUtil.toString(bytes).toLowerCase();
		
		String id = hexStr.substring(0, 8) + "-" + hexStr.substring(8, 12) + "-" + hexStr.substring(12, 16) + "-" + hexStr.substring(16, 20) + "-" + hexStr.substring(20, 32);

		return id;
	}

}
