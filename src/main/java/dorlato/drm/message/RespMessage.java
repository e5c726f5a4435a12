/*
 * Builds and parses an XML response carrying an operation name, a result code and message, and
 * named parameters that may be hidden in an EncryptedData element. A message built from fields
 * becomes a document only on the first encode or applyEncrypt, by cloning a template parsed once
 * per class. A message made from bytes parses at once and fills the fields. If its parameters are
 * encrypted, the list is not filled until applyDecrypt receives the 32-byte key.
 */
package dorlato.drm.message;

import dorlato.drm.util.TimeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RespMessage extends EncryptedMessageBase {
	
	// XML Template cache
	private static Document respTemplate = null;
	
	/**
	 * Null until buildDocument or decode runs. Once set, encode and applyEncrypt reuse it, so
	 * setters called afterwards no longer change the output.
	 */
	private Document doc = null;

	// internal status
	private boolean encrypted = false;
	
	private String msgId = null;
	private String inResponseTo = null;
	private String opName = null;
	private String resultCode = null;
	private String resultMessage = null;
	private List paramList = null;
	
	public RespMessage(String inResponseTo, String opName) {
		this(inResponseTo, opName, null, null, null);
	}
	
	public RespMessage(String inResponseTo, String opName, String resultCode, String resultMessage) {
		this(inResponseTo, opName, resultCode, resultMessage, null);
	}
	
	/**
	 * List - String[]{name, value} or String[]{name, value, index}
	 */
	public RespMessage(String inResponseTo, String opName, String resultCode, String resultMessage, List paramList) {
		if (respTemplate == null) {
			loadTemplate();
		}
		
		// Each built message gets a fresh random ID, while the byte-array constructor takes the ID
		// from the parsed document.
		this.msgId = generateId();
		this.inResponseTo = inResponseTo;
		this.opName = opName;			
		this.resultCode = resultCode;
		this.resultMessage = resultMessage;
		this.paramList = paramList;	
	}
	
	private void buildDocument() {
		doc = (Document)respTemplate.clone();
		
		Element root = doc.getRootElement();
		
		root.addAttribute("ID", this.msgId);
		root.addAttribute("InResponseTo", this.inResponseTo);
		root.addAttribute("IssueInstant", TimeUtil.getTimeStamp_0900());
		
		root.element("Operation").setText(this.opName);
		
		Element resultElement = root.element("Result");
		resultElement.element("ResultCode").setText(this.resultCode);
		resultElement.element("Message").setText(this.resultMessage);
		
		// Parameters and its sample Parameter are detached, and the sample becomes the prototype
		// cloned once per entry. Parameters is reattached only when the list has entries, so an
		// empty or null list gives a document with no Parameters element.
		Element paramsElement = root.element("Parameters");
		root.remove(paramsElement);
		
		Element paramElement = paramsElement.element("Parameter");
		paramsElement.remove(paramElement);
		
		if(paramList != null && paramList.size() > 0) {

			for (Iterator it = this.paramList.iterator(); it.hasNext();) {
				String[] params = (String[])it.next();
				String paramName = params[0];
				String paramValue = params[1];
				String paramIndex = null;
				if (params.length > 2) paramIndex = params[2];
				
				Element newParamElement = (Element)paramElement.clone();
				newParamElement.addAttribute("Name", paramName);
				
				// The ids.license.info value goes in as CDATA and other values as escaped text.
				// Both read back through getText in readParams.
				if (!paramName.equals("ids.license.info")) {
					newParamElement.element("ParameterValue").setText(paramValue);
				} else {
					newParamElement.element("ParameterValue").addCDATA(paramValue);
				}
				
				if (paramIndex != null) {
					newParamElement.addAttribute("Index", paramIndex);
				}
				paramsElement.add(newParamElement);
			}
			
			root.add(paramsElement);
		}	
		
	}
	
	/**
	 * No template load is needed because decode works on the given bytes.
	 */
	public RespMessage(byte[] bytes) {
		decode(bytes);
	}
	
	/**
	 * load template.
	 */
	private static void loadTemplate() {
		try {
			respTemplate = DocumentHelper.parseText(RESP_MSG_TEMPLATE);
		} catch (Exception e) {
			throw new RuntimeException("unexpected error occurs in loading template", e); //internal error
		}
	}		
	
	/**
	 * decompose document into data structure
	 */
	private void readParams() {
		// Replaces paramList only when at least one Parameter exists; otherwise any earlier list
		// is kept.
		Element parametersElement = doc.getRootElement().element("Parameters");
		if (parametersElement == null) return;
		
		List parameterElements = parametersElement.elements("Parameter");
		if (parameterElements == null || parameterElements.size() == 0) return;
		
		paramList = new ArrayList();
		for (Iterator it = parameterElements.iterator(); it.hasNext();) {
			Element parameterElement = (Element)it.next();

			String name = parameterElement.attributeValue("Name");
			String value = parameterElement.element("ParameterValue").getText();
			String index = parameterElement.attributeValue("Index");
			// Entries without an Index attribute get two elements, so index-aware lookups skip
			// them.
			if (index == null) {
				paramList.add(new String[] { name, value });
			} else {
				paramList.add(new String[] { name, value, index });
			}
		}
	}
	
	/**
	 * inverse of applyEncrypt.
	 */
	public void applyDecrypt(byte[] key) throws Exception {
		// Does nothing for plaintext messages. For encrypted ones, the decrypted root replaces
		// EncryptedData and the parameter list is reread from it.
		if (this.encrypted) {
			Element root = doc.getRootElement();

			Element encryptedDataElement = root.element("EncryptedData");

			root.remove(encryptedDataElement); // remove xml node

			root.add(decryptElement(key, encryptedDataElement));			
			
			readParams();
		}
	}
	
	public void applyEncrypt(byte[] key) throws Exception {
		// If the parameters encode to no bytes, no EncryptedData is added, but the message is
		// still marked encrypted.
		if (this.doc == null) buildDocument();

		Element root = this.doc.getRootElement();
		Element paramsElement = root.element("Parameters");
		
		root.remove(paramsElement);	
		
		Element encryptedDataElement = encryptElement(key, paramsElement, false);
		if (encryptedDataElement != null) {
			root.add(encryptedDataElement);
		}
		
		this.encrypted = true;
	}
	
	public void decode(byte[] bytes) {
		this.doc = _decode(bytes);

		Element root = doc.getRootElement();

		this.msgId = root.attributeValue("ID");

		this.inResponseTo = root.attributeValue("InResponseTo"); 

		String issueInstant = root.attributeValue("IssueInstant");

		this.opName = root.element("Operation").getText();

		Element resultElement = root.element("Result");
		this.resultCode = resultElement.element("ResultCode").getText();
		this.resultMessage = resultElement.element("Message").getText();	

		// Encrypted parameters are not read into the list until applyDecrypt.
		Element encryptedDataElement = root.element("EncryptedData");
		if (encryptedDataElement != null) {
			this.encrypted = true;
		} else {
			readParams();
		}
	}

	public byte[] encode() {
		// The first call turns the fields into doc, and later calls encode that same document.
		if (this.doc == null) buildDocument(); // down-conversion
		
		byte[] encoded = _encode(this.doc);
		return encoded;
	}
	
	public String getOpName() {
		return opName;
	}
	
	public List getParamList() {
		return paramList;
	}

	public String getParamValue(String paramName) {
		if (this.paramList != null) {
			for (Iterator it = this.paramList.iterator(); it.hasNext();) {
				String[] params = (String[])it.next();
				String name = params[0];
				String value = params[1];
				
				// The first matching name wins, whether or not the entry has an index.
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
				
				// Only entries carrying an index can match, so a null paramIndex always gives
				// null.
				if (index != null && name.equals(paramName) && index.equals(paramIndex))
					return value;
			}
		}
		
		return null;
	}
	
	public String getResultCode() {
		return resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	/**
	 * Reaches the output only if no document has been built yet.
	 */
	public void setParamList(List paramList) {
		this.paramList = paramList;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

}
