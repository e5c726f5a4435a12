/*
 * Represents a request message as a user ID, an operation name and a parameter list, and converts
 * between those fields and an XML document cloned from a shared template. On the sending side, the
 * fields are stored first; encode or applyEncrypt then builds the document on demand. applyEncrypt
 * swaps the Parameters element for EncryptedData, and applyEnvelop also appends an EncryptedKey
 * that wraps a fresh random key with the RSA key of a certificate. On the receiving side, decode
 * reads the ID, user and operation, and reads the parameters only if they are plain. Encrypted
 * parameters stay unread until applyOpen or applyDecrypt restores them, so those calls need a
 * document from decode or from a build.
 */
package dorlato.drm.message;

import dorlato.drm.crypto.Base64Util;
import dorlato.drm.util.TimeUtil;
import dorlato.drm.zip.DrmContentCrypto;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.security.cert.X509CertInfo;
import dorlato.util.Base64;

import java.security.PrivateKey;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ReqMessage extends EncryptedMessageBase {
	
	// XML Template cache
	private static Document reqTemplate = null;
	
	/**
	 * Null until buildDocument or decode runs; once set, encode serializes it as it stands and no
	 * longer reads the fields.
	 */
	private Document doc = null;

	// internal status
	private boolean encrypted = false;
	
	private String msgId = null;
	private String userId = null;
	private String opName = null;
	/**
	 * Each entry is String[]{name, value} or String[]{name, value, index}; null when the message
	 * has no parameters.
	 */
	private List paramList = null;
	
	public ReqMessage(String userId, String opName) {
		this(userId, opName, null);
	}
	
	/**
	 * List - String[]{name, value} or String[]{name, value, index}
	 */
	public ReqMessage(String userId, String opName, List paramList) {
		if (reqTemplate == null) {
			loadTemplate();
		}
		
		this.msgId = generateId();
		this.userId = userId;
		this.opName = opName;
		this.paramList = paramList;
	}
	
	private String resolveEncryptedValue(String param) {
		String returnVal = null;
		
		if (param != null) {
			if (param.indexOf("IDS.ENCRYPTED-") != -1) {
				// Values carrying the marker are stripped of it and decrypted; any other value
				// passes through unchanged.
				param = param.replaceAll("IDS.ENCRYPTED-", "");
				try {
					// The key is the hex of an HMAC-SHA1 over two constants, used as the DESede
					// key below.
					String keyVal = DrmContentCrypto.toHex(DrmContentCrypto.hmacSha1("SECRET_PLACEHOLDER", "SECRET_PLACEHOLDER"));
					// Turns spaces back into '+' before Base64 decoding, since '+' is a Base64
					// character and a space is not.
					returnVal = DrmContentCrypto.decryptDesede(Base64Util.decode(param.replaceAll(" ", "+").toCharArray()), keyVal);
				} catch (SignatureException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				returnVal = param;
			}
		}
		
		// Null when the input is null or when decryption threw, because returnVal is still unset
		// then; otherwise the result is trimmed.
		return returnVal == null ? null : returnVal.trim();
	}
	
	/**
	 * decompose document into data structure
	 */
	private void readParams() {
		// Returns without touching paramList when there is no Parameters element or it has no
		// Parameter children.
		Element parametersElement = doc.getRootElement().element("Parameters");
		if (parametersElement == null) return;
		
		List parameterElements = parametersElement.elements("Parameter");
		if (parameterElements == null || parameterElements.size() == 0) return;
		
		paramList = new ArrayList();
		for (Iterator it = parameterElements.iterator(); it.hasNext();) {
			Element parameterElement = (Element)it.next();

			String name = parameterElement.attributeValue("Name");
			// Each Parameter must have a ParameterValue child, or getText is called on null.
			String value = parameterElement.element("ParameterValue").getText();
			String index = parameterElement.attributeValue("Index");
			if (index == null) {
				paramList.add(new String[] { name, value });
			} else {
				paramList.add(new String[] { name, value, index });
			}
		}
	}
	
	/**
	 * build document from data structure
	 */
	private void buildDocument() {
		// The template holds one Parameters element with one prototype Parameter; both are
		// detached below and the prototype is cloned once per list entry.
		doc = (Document)reqTemplate.clone();

		Element root = doc.getRootElement();

		root.addAttribute("ID", this.msgId);
		// The timestamp is taken when the document is built, not when the object is constructed.
		root.addAttribute("IssueInstant", TimeUtil.getTimeStamp_0900());

		Element userIdElement = root.element("Requestor").element("UserID");
		// With a null userId, UserID keeps whatever text the template has.
		if (this.userId != null)
			userIdElement.setText(this.userId);
		
		root.element("Operation").setText(this.opName);
		
		Element paramsElement = root.element("Parameters");
		root.remove(paramsElement);
		
		Element paramElement = paramsElement.element("Parameter");
		paramsElement.remove(paramElement);
		
		if (this.paramList != null && this.paramList.size() > 0) {
			for (Iterator it = this.paramList.iterator(); it.hasNext();) {
				String[] params = (String[])it.next();
				String paramName = params[0];
				String paramValue = params[1];
				String paramIndex = null;
				if (params.length > 2) paramIndex = params[2];

				Element newParamElement = (Element)paramElement.clone();
				newParamElement.addAttribute("Name", paramName);
				newParamElement.element("ParameterValue").setText(paramValue);
				
				if (paramIndex != null) {
					newParamElement.addAttribute("Index", paramIndex);
				}
				paramsElement.add(newParamElement);
			}
			
			// Re-attached at the end of the root only when there is at least one parameter, so an
			// empty list yields no Parameters element.
			root.add(paramsElement);
		}
	}
	
	public ReqMessage(byte[] bytes) {
		// No template is needed here; everything comes from the bytes.
		decode(bytes);
	}
	
	/**
	 * load template.
	 */
	private static void loadTemplate() {
		try {
			reqTemplate = DocumentHelper.parseText(REQ_MSG_TEMPLATE);
		} catch (Exception e) {
			// Wrapping the error lets the constructors avoid declaring a checked exception.
			throw new RuntimeException("unexpected error occurs in loading template", e); //internal error
		}
	}
	
	/**
	 * inverse of applyEncrypt.
	 */
	public void applyDecrypt(byte[] key) throws Exception {
		Element root = doc.getRootElement();

		Element encryptedDataElement = root.element("EncryptedData");
		// A message without EncryptedData is left as it is.
		if (encryptedDataElement == null) return;

		root.remove(encryptedDataElement); // remove xml node

		// The decrypted element is appended at the end of the root and then parsed the same way
		// readParams does.
		root.add(decryptElement(key, encryptedDataElement));					
		
		// this is same as readParams
		Element parametersElement = root.element("Parameters");
		if (parametersElement == null) return;
		
		List parameterElements = parametersElement.elements("Parameter");
		if (parameterElements == null || parameterElements.size() == 0) return;
		
		paramList = new ArrayList();
		for (Iterator it = parameterElements.iterator(); it.hasNext();) {
			Element parameterElement = (Element)it.next();

			String name = parameterElement.attributeValue("Name");
			String value = parameterElement.element("ParameterValue").getText();
			String index = parameterElement.attributeValue("Index");
			if (index == null) {
				paramList.add(new String[] { name, value });
			} else {
				paramList.add(new String[] { name, value, index });
			}
		}
	}
	
	/**
	 * make a symmetric key using the input, and replace the body with EncryptedData element
	 */
	public void applyEncrypt(byte[] key) throws Exception {		
		applyEncrypt(key, false);
	}

	public void applyEncrypt(byte[] key, boolean encryptKeyInfo) throws Exception {		
		// Builds from the fields only if no document exists yet.
		if (this.doc == null) buildDocument();
		
		Element root = this.doc.getRootElement();
		Element paramsElement = root.element("Parameters");
		
		root.remove(paramsElement);	
			
		// Parameters is already detached, so a null result leaves the message with no parameters
		// at all.
		Element encryptedDataElement = encryptElement(key, paramsElement, encryptKeyInfo);
		if (encryptedDataElement != null) {
			root.add(encryptedDataElement);
		}
		
		this.encrypted = true;
	}
	
	public byte[] applyEnvelop(String pubKey) throws Exception {
		// 32 random bytes, 256 bits, serve as the content key and are returned to the caller.
		final byte[] key = _prngNextBytes(32);	//256bits
		
		applyEncrypt(key, true);
		
		// parse cert
		byte[] bytes = Base64.decode(pubKey);
		// pubKey is a Base64 certificate; its subject DN and public key are used to wrap the
		// content key into an EncryptedKey element.
		X509CertInfo certInfo = new X509CertInfo(bytes);

		String subjectDN = certInfo.getSubjectDN();		
		byte[] encoded = certInfo.getPublicKey();
		
		// extract key			
		RSAPublicKeyDorlato rsaKey = new RSAPublicKeyDorlato(encoded);
		
		this.doc.getRootElement().add(encryptKey(rsaKey, subjectDN, key));
		
		return key;
	}
	
	public byte[] applyOpen(PrivateKey key) throws Exception {
		
		Element root = this.doc.getRootElement();
		Element element = root.element("EncryptedKey");
		root.remove(element);
		// Unwraps the content key with the private key, then decrypts the body with it, reversing
		// applyEnvelop.
		byte[] secret = decryptKey(key, element);
		applyDecrypt(secret);
		
		return secret;
	}
	
	public void decode(byte[] bytes) {
		this.doc = _decode(bytes);

		Element root = doc.getRootElement();

		this.msgId = root.attributeValue("ID");

		String issueInstant = root.attributeValue("IssueInstant");

		// UserID may arrive in the encrypted marker form and is resolved the same way as any other
		// value.
		this.userId = resolveEncryptedValue(root.element("Requestor").element("UserID").getText());
		this.opName = root.element("Operation").getText();
		
		Element encryptedDataElement = root.element("EncryptedData");
		if (encryptedDataElement != null) {
			this.encrypted = true;
		} else {
			// When EncryptedData is present, paramList stays null until the message is opened or
			// decrypted.
			readParams();
		}
	}

	public byte[] encode() {
		if (this.doc == null) buildDocument(); // down-conversion
		
		byte[] encoded = _encode(this.doc);
		
		return encoded;
	}
	
	public String getMsgId() {
		return msgId;
	}

	public String getOpName() {
		return opName;
	}
	
	public List getParamList() {
		// Returns the internal list itself.
		return paramList;
	}

	public String getParamValue(String paramName) {
		if (this.paramList != null) {
			// The first entry whose name matches wins, whatever its index.
			for (Iterator it = this.paramList.iterator(); it.hasNext();) {
				String[] params = (String[])it.next();
				String name = params[0];
				String value = params[1];
				
				if (name.equals(paramName))
					return value;
			}
		}
		
		return null;
	}

	public String getParamValue(String paramName, String paramIndex) {
		if (this.paramList != null) {
			for (Iterator it = this.paramList.iterator(); it.hasNext();) {
				String[] params = (String[])it.next();
				String name = params[0];
				String value = params[1];
				String index = null;
				if (params.length > 2) index = params[2];
				
				// Only three-element entries can match, so a null paramIndex never finds a value.
				if (index != null && name.equals(paramName) && index.equals(paramIndex))
					return value;
			}
		}
		
		return null;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isEncrypted() {
		return encrypted;
	}
}
