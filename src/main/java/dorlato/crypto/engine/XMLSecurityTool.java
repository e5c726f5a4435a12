/*
 * Supplies XML Encryption pieces to subclasses: algorithm URIs, fixed-text templates for
 * EncryptedData and EncryptedKey, and static helpers that turn dom4j nodes into compact UTF-8
 * bytes and bytes back into a document. The templates leave EncryptionMethod, KeyName and
 * CipherValue as empty elements for callers to fill in after parsing them. Both helpers turn any
 * failure into an IllegalArgumentException whose message includes the original exception's text,
 * without attaching it as the cause.
 */
package dorlato.crypto.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * XML Encryption helpers of the DRM messages: the EncryptedData and EncryptedKey templates,
 * and compact UTF-8 encoding and parsing of documents and elements.
 */
public abstract class XMLSecurityTool extends CryptoEngine {

    public static final String ENCALG_SEED_CBC = "http://www.w3.org/2007/05/xmldsig-more#seed128-cbc";

    public static final String ENCALG_RSA_1_5 = "http://www.w3.org/2001/04/xmlenc#rsa-1_5";

    /**
     * The data template declares the content type but leaves EncryptionMethod without an Algorithm
     * attribute, for example ENCALG_SEED_CBC, which the caller sets.
     */
    public static final String ENCRYPTED_DATA_TEMPLATE =
            "<EncryptedData xmlns=\"http://www.w3.org/2001/04/xmlenc#\" Type=\"http://www.w3.org/2001/04/xmlenc#Content\">"
            + "<EncryptionMethod/>"
            + "<KeyInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><KeyName/></KeyInfo>"
            + "<CipherData><CipherValue/></CipherData>"
            + "</EncryptedData>";

    /**
     * The key template fixes key transport to ENCALG_RSA_1_5, joined into the text when the class
     * is loaded.
     */
    public static final String ENCRYPTED_KEY_TEMPLATE =
            "<EncryptedKey xmlns=\"http://www.w3.org/2001/04/xmlenc#\">"
            + "<EncryptionMethod Algorithm=\"" + ENCALG_RSA_1_5 + "\"/>"
            + "<KeyInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><KeyName/></KeyInfo>"
            + "<CipherData><CipherValue/></CipherData>"
            + "</EncryptedKey>";

    /**
     * UTF-8 bytes of a document (with its declaration) or of an element (without).
     */
    protected static byte[] _encode(Node node) {
        try {
            OutputFormat format = OutputFormat.createCompactFormat();
            format.setEncoding("UTF-8");
            // Only a Document gets an XML declaration. An element's bytes carry none, so they can
            // be placed inside another document.
            format.setSuppressDeclaration(!(node instanceof Document));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            XMLWriter writer = new XMLWriter(out, format);
            writer.write(node);
            // Flushing the writer pushes any buffered output into the byte stream before it is
            // read.
            writer.flush();
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalArgumentException("xml encoding failed : " + e);
        }
    }

    protected static Document _decode(byte[] xml) {
        try {
            SAXReader reader = SAXReader.createDefault();
            // Validation is off, so the input is checked only for well-formedness and not against
            // a DTD or schema.
            reader.setValidation(false);
            return reader.read(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            throw new IllegalArgumentException("xml decoding failed : " + e);
        }
    }
}
