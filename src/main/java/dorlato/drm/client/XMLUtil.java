/*
 * Converts between byte arrays and dom4j XML objects. Decoding parses without validation, and
 * encoding pretty-prints as UTF-8 with trimmed text, expanded empty elements and a chosen line
 * separator. Both directions wrap any failure in an IllegalArgumentException that carries only the
 * cause's text.
 */
package dorlato.drm.client;

import dorlato.util.BytesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * Utilities for XML
 */
public class XMLUtil {
	
	public static final String CRLF = "\r\n";
	
	/**
	 * decode as XML Document
	 * @throws IllegalArgumentException throw a unexpected exception
	 */
	public static Document decodeDocument(byte[] xmlBuf){
		try{
			ByteArrayInputStream bais = new ByteArrayInputStream(xmlBuf);
			SAXReader reader = SAXReader.createDefault();
			// With validation off, the reader does not check the document against a DTD or schema.
			reader.setValidation(false);
			return reader.read(bais);
		}
		catch (Exception e){
			// The cause is not chained; only its toString appears in the message.
			throw new IllegalArgumentException("unexpected error occurs in xml decoding : "+e);
		}
	}
	
	/**
	 * encode as XML
	 * @throws IllegalArgumentException throw a unexpected error
	 */
	public static byte[] encodeXmlObject(Object xmlObj){
		// Falls back to a two-space indent and CRLF line breaks.
		return encodeXmlObject(xmlObj, null, null);
	}
	
	/**
	 * encode as XML
	 * @throws IllegalArgumentException throw a unexpected error
	 */
	public static byte[] encodeXmlObject(Object xmlObj, String indent, String newline){
		try{
			if(indent == null) indent = "  ";
			// The true flag turns on new lines between elements.
			OutputFormat format = new OutputFormat(indent, true, "UTF-8");
			format.setTrimText(true);
			format.setExpandEmptyElements(true);
			if(newline != null) format.setLineSeparator(newline);
			else						format.setLineSeparator(CRLF);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			XMLWriter writer = new XMLWriter(baos, format);
			writer.write(xmlObj);
			writer.flush();
			byte[] xmlByteAll = baos.toByteArray();
			// For an Element, BytesUtil.subBytes is given the separator length (2 for the default
			// CRLF) so the separator written before the element is dropped.
			if(xmlObj instanceof Element){
				// do not encode XML-Declaration
				if(newline != null) xmlByteAll = BytesUtil.subBytes(xmlByteAll, newline.length());
				else						  xmlByteAll = BytesUtil.subBytes(xmlByteAll, CRLF.length());
			}
			return xmlByteAll;
		}
		catch (Exception e){
			throw new IllegalArgumentException("unexpected error occurs in xml encoding : "+e);
		}
	}
	
}
