package com.talsara.xsync;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * <pre>
 * XML helpers for the license and meta data documents.
 * </pre>
 */
public class XMLUtil {

	/**
	 * <pre>
	 * parse the decrypted license xml.
	 * </pre>
	 * 
	 * @param xml
	 * @return
	 * @throws XSyncException
	 */
	public static Document generateLicenseDoc(byte[] xml) throws XSyncException {
		try {
			return parse(xml);
		} catch (Exception e) {
			// Any parse failure, whether malformed XML or an I/O or parser setup error, becomes
			// XDRM_ERR_LIC_INVALIDRIGHT, and the cause is kept.
			throw new XSyncException(XSyncException.XDRM_ERR_LIC_INVALIDRIGHT, "invalid license xml.", e);
		}
	}

	/**
	 * <pre>
	 * parse the decrypted meta data xml.
	 * </pre>
	 * 
	 * @param xml
	 * @return
	 * @throws XSyncException
	 */
	public static Document generateMetaDataDoc(byte[] xml) throws XSyncException {
		try {
			return parse(xml);
		} catch (Exception e) {
			// The same failures here become XDRM_E_FAIL.
			throw new XSyncException(XSyncException.XDRM_E_FAIL, "invalid meta data xml.", e);
		}
	}

	/**
	 * <pre>
	 * text of the first element of that name under parent (any depth), or null.
	 * </pre>
	 * 
	 * @param parent
	 * @param name
	 * @return
	 */
	public static String getElementValue(Element parent, String name) {
		// Searches all descendants in document order, so a nested match counts.
		NodeList nl = parent.getElementsByTagName(name);
		if (nl.getLength() == 0) {
			return null;
		}
		// getTextContent joins the text of every node below the element.
		return nl.item(0).getTextContent();
	}

	/**
	 * <pre>
	 * text of the first direct child element of that name, or null.
	 * </pre>
	 * 
	 * @param parent
	 * @param name
	 * @return
	 */
	public static String getChildElementValue(Element parent, String name) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			// getNodeName includes any prefix, so a prefixed element matches only if the name is
			// written with that prefix.
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
				return child.getTextContent();
			}
		}
		return null;
	}

	private static Document parse(byte[] xml) throws Exception {
		// A new factory on each call, with default settings, so the parse is not namespace aware.
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		return builder.parse(new ByteArrayInputStream(xml));
	}
}
