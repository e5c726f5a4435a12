package udk.android.util.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import udk.android.util.AssignChecker;
import udk.android.util.RegexUtil;
import udk.android.util.enc.HexStringUtil;

/**
 * XML DOM 관리 클래스
 * 
 */
public class DOMContext {

    private Document document;

    /**
     * @see DocumentBuilder#parse(File)
     */
    public DOMContext(File file , boolean namespaceAware) throws FileNotFoundException , ParserConfigurationException ,
            SAXException , IOException {
        // The stream opened here is handed to the InputStream constructor, and nothing in this
        // class closes it after parsing.
        this(new FileInputStream(file) , namespaceAware);
    }

    /**
     * @see DocumentBuilder#parse(InputStream)
     */
    public DOMContext(InputStream in , boolean namespaceAware) throws ParserConfigurationException , SAXException ,
            IOException {
        // A new factory is made for each instance, so the namespace setting and disabled features
        // apply only to this parse.
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setNamespaceAware(namespaceAware);
        // The features must be set on the factory before newDocumentBuilder is called, because a
        // builder takes its configuration from the factory when it is created.
        disableExternalEntities(documentBuilderFactory);

        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        // The whole document is held in memory. A malformed input throws SAXException, and the
        // field stays unset.
        this.document = documentBuilder.parse(in);
    }

    /**
     * @param xml
     * @param charsetName
     * @see #DOMContext(byte[] , boolean)
     */
    public DOMContext(String xml , String charsetName , boolean namespaceAware) throws UnsupportedEncodingException ,
            ParserConfigurationException , SAXException , IOException {
        // The charset given here is used to turn the text into bytes. The parser then reads the
        // encoding from those bytes or from the XML declaration, so the two should agree.
        this(xml.getBytes(charsetName) , namespaceAware);
    }

    /**
     * @see #DOMContext(File , boolean)
     */
    public DOMContext(String xmlFilePath , boolean namespaceAware) throws FileNotFoundException ,
            ParserConfigurationException , SAXException , IOException {
        this(new File(xmlFilePath) , namespaceAware);
    }

    /**
     * @see #DOMContext(InputStream , boolean)
     */
    public DOMContext(byte[] xmlBytes , boolean namespaceAware) throws ParserConfigurationException , SAXException ,
            IOException {
        // The bytes are wrapped as they are, so an empty array fails in the parser, not here.
        this(new ByteArrayInputStream(xmlBytes) , namespaceAware);
    }

    /**
     * 외부 entity 및 외부 DTD 로딩을 막는다. 파서가 지원하지 않는 feature 는 무시한다.
     */
    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        // These are the general entity, parameter entity and external DTD loading switches. All
        // three are turned off so that parsing does not fetch outside resources named by the
        // input.
        String[] features = {
                "http://xml.org/sax/features/external-general-entities" ,
                "http://xml.org/sax/features/external-parameter-entities" ,
                "http://apache.org/xml/features/nonvalidating/load-external-dtd" };
        for(String feature : features) {
            // Each feature is tried separately, so one that the parser rejects does not stop the
            // others from being set.
            try {
                factory.setFeature(feature , false);
            } catch(ParserConfigurationException e) {
                // 지원하지 않는 feature
            }
        }
    }

    /**
     * element 명이 encode 된 string 을 decode 한다.<br>
     * 
     * @param encoded_element_name
     *            encode 된 엘리먼트명
     * @return 원래대로 decode 된 엘리먼트명
     * @throws Exception
     */
    public String decodeAllElementsName(String encoded_element_name) throws Exception {
        StringBuffer buf = new StringBuffer();
        // Group 1 is the tag name right after "<" or "</". Names starting with "?" or "!" are
        // excluded, so processing instructions, comments and DOCTYPE text pass through unchanged.
        Matcher m = RegexUtil.getMatcher("</?([^?!\\s/>]+)[\\s/>]+" , encoded_element_name);
        int pos = 0;

        while(m.find()) {
            int start = m.start(1);
            int end = m.end(1);

            String encoded_name = m.group(1);
            // Only the name itself is replaced. The text before it and the delimiter after it are
            // copied through when the next segment or the tail is appended.
            buf.append(encoded_element_name.substring(pos , start));
            buf.append(decodeElementName(encoded_name));

            // The position moves to the end of the name, not the end of the match, so the
            // following whitespace, "/" or ">" goes into the next copied segment.
            pos = end;
        }

        // Text after the last tag is appended here. An input with no tags comes back unchanged.
        buf.append(encoded_element_name.substring(pos , encoded_element_name.length()));
        // The matcher obtained from RegexUtil is handed back once the loop is done.
        RegexUtil.recycleMatcher(m);

        return buf.toString();
    }

    /**
     * encoded text 를 원래 text 로 복귀한다.
     * @param encoded_element_name
     * @throws Exception
     */
    public String decodeElementName(String encoded_element_name) throws Exception {
        // The first two characters are dropped without being checked. Input must carry the "H-"
        // prefix that encodeElementName adds. A string shorter than two characters throws.
        encoded_element_name = encoded_element_name.substring(2); // "H-" 를
                                                                  // 없앤다.
        return new String(HexStringUtil.HexStringToBinary(encoded_element_name) , "UTF-8");
    }

    /**
     * element 명을 xml 이 읽어들이지 하도록 encode 한다.<br>
     * 
     * @param element_name
     *            원본 엘리먼트명
     * @return encode 된 엘리먼트명
     * @throws Exception
     */
    public String encodeAllElementsName(String element_name) throws Exception {
        StringBuffer buf = new StringBuffer();
        // This uses the same pattern as decodeAllElementsName, so encoding and then decoding a
        // document touches the same tag names.
        Matcher m = RegexUtil.getMatcher("</?([^?!\\s/>]+)[\\s/>]+" , element_name);
        int pos = 0;

        while(m.find()) {
            int start = m.start(1);
            int end = m.end(1);

            String name = m.group(1);
            // Everything outside the tag names, including attributes and text content, is copied
            // unchanged.
            buf.append(element_name.substring(pos , start));
            buf.append(encodeElementName(name));

            pos = end;
        }

        buf.append(element_name.substring(pos , element_name.length()));
        RegexUtil.recycleMatcher(m);

        return buf.toString();
    }

    /**
     * original text 를 xml 이 읽어들이지 않도록 변환한다.
     * 이는 RFC3548 의 base64 encoding 과는 다르다. 다만 hex encoding 을 한 후 앞에 H- 를 붙일 뿐이다.
     * @param name 원본
     * @return encode 된 결과
     * @throws Exception
     */
    public String encodeElementName(String name) throws Exception {
        // Each UTF-8 byte becomes two hex digits. For example, a 3-character ASCII name gives "H-"
        // plus 6 hex digits, and a non-ASCII character takes more bytes and so more digits. The
        // result starts with a letter, which XML requires of a name.
        return "H-" + HexStringUtil.BinaryToHexString(name.getBytes("UTF-8"));
    }

    /**
     * 자식 엘리먼트 배열을 반환한다.
     * @param parent
     * @return 자식 Element 배열 , 자식 엘리먼트가 없는 경우 null
     */
    public Element[] getChildElements(Element parent) {
        // A null tag name means every direct child element is returned, whatever its name.
        return getChildElementsByTagName(parent , null);
    }

    /**
     * 엘리먼트명을 기준으로 자식 엘리먼트 배열을 반환한다.
     * @param parent
     * @param tagName
     * @return 자식 Element 배열 , 해당 엘리먼트가 없는 경우 null
     */
    public Element[] getChildElementsByTagName(Element parent , String tagName) {
        // A null parent gives null, the same result as a parent with no matching children.
        if(parent == null) return null;
        NodeList nodes = parent.getChildNodes();
        ArrayList<Node> list = new ArrayList<Node>();

        for(int i = 0 ; i < nodes.getLength() ; i++) {
            Node node = nodes.item(i);
            // Only element nodes are taken, so whitespace text, comments and processing
            // instructions between children are skipped.
            if(node.getNodeType() == Node.ELEMENT_NODE) {
                // Names are compared with getNodeName, which includes any prefix, so "p:item" does
                // not match "item".
                if((tagName == null) || tagName.equals(node.getNodeName())) list.add(node);
            }
        }

        // No matches gives null rather than an empty array, so callers must check for null before
        // reading length.
        if(list.size() == 0) {
            return null;
        } else {
            Element[] elems = new Element[list.size()];
            for(int j = 0 ; j < list.size() ; j++) {
                elems[j] = (Element) list.get(j);
            }

            return elems;
        }
    }

    /**
     * 문서 DOM 반환
     */
    public Document getDocument() {
        return document;
    }

    /**
     * Root Element 반환
     * @return Root Elemnet
     */
    public Element getDocumentElement() {
        // This returns null for a document with no root element.
        return this.document.getDocumentElement();
    }

    /**
     * 하위의 엘리먼트를 모두 찾아 반환한다.
     * @return 해당하는 엘리먼트 배열 , 없는 경우 null
     */
    public Element[] getElementsByTagName(Element parent , String tagName) {
        Element[] elements = null;

        if(parent != null) {
            // getElementsByTagName searches all descendants in document order, not only direct
            // children, and does not include the parent itself. Passing "*" matches every element.
            NodeList list = parent.getElementsByTagName(tagName);
            // An empty result gives null, never a zero-length array.
            if(list.getLength() > 0) {
                elements = new Element[list.getLength()];
                for(int i = 0 ; i < list.getLength() ; i++) {
                    elements[i] = (Element) list.item(i);
                }
            }
        }

        return elements;
    }

    /**
     * Root Element 하위의 Element 를 모두 찾아 반환한다.
     * @param tagName
     * @return Element 배열 , 없는 경우 null 반환
     */
    public Element[] getElementsByTagNameFromRootElement(String tagName) {
        return getElementsByTagName(getDocumentElement() , tagName);
    }

    /**
     * Root Elemnet 하위의 namespace 가 있는 element 들을 모두 찾아 반환한다.<br>
     * 
     * @param namespaceURI
     *            namespace 정보
     * @param localName
     *            local 이름 (prefix 가 있는 경우 이 값은 prefix 를 제외한 이름)
     * @return 해당하는 엘리먼들의 배열 , 없는경우 null 반환
     */
    public Element[] getElementsByTagNameFromRootElementNS(String namespaceURI , String localName) {
        // This goes through the root element, so the root itself is never among the results.
        return getElementsByTagNameNS(getDocumentElement() , namespaceURI , localName);
    }

    /**
     * 하위의 namespace 가 있는 Element 들을 모두 찾아 반환한다.<br>
     * 
     * @param namespaceURI
     *            namespace 정보
     * @param localName
     *            local 이름 (prefix 가 있는 경우 이 값은 prefix 를 제외한 이름)
     * @return 해당하는 엘리먼들의 배열 , 없는경우 null 반환
     */
    public Element[] getElementsByTagNameNS(Element parent , String namespaceURI , String localName) {
        Element[] elements = null;

        if(parent != null) {
            // Elements parsed without namespace awareness have no local name, so matches are found
            // only when this context was built with namespaceAware set to true.
            NodeList list = parent.getElementsByTagNameNS(namespaceURI , localName);
            if(list.getLength() > 0) {
                elements = new Element[list.getLength()];
                for(int i = 0 ; i < list.getLength() ; i++) {
                    elements[i] = (Element) list.item(i);
                }
            }
        }

        return elements;
    }

    /**
     * 해당 엘리먼트를 부모로 가진 첫번째 자식 엘리먼트를 찾아 반환한다.
     * @param parent
     * @param tagName
     * @return 첫번째 자식 엘리먼트 , 해당 자식이 없는 경우 null 반환
     */
    public Element getFirstChildElementByTagName(Element parent , String tagName) {
        if(parent == null) return null;

        NodeList nodes = parent.getChildNodes();
        for(int i = 0 ; i < nodes.getLength() ; i++) {
            Node node = nodes.item(i);
            if(node.getNodeType() == Node.ELEMENT_NODE) {
                // A null tag name never matches here. This differs from getChildElementsByTagName,
                // where null means any name.
                if(node.getNodeName().equals(tagName)) return (Element) node;
            }
        }

        return null;
    }

    /**
     * 루트 엘리먼트 하위에서 처음 검색된 엘리먼트 반환
     * @param tagName
     * @return 최초로 검색된 엘리먼트 , 해당 엘리먼트가 없는 경우 null
     */
    public Element getFirstElementByTagNameFromRootElement(String tagName) {
        Element[] elements = getElementsByTagNameFromRootElement(tagName);
        // A non-null array from the lookup always has at least one element, so index 0 is present.
        if(elements != null) return elements[0];
        return null;
    }

    /**
     * 루트 엘리먼트 하위에서 namespace 가 설정된 첫번째 엘리먼트 반환
     * @param namespaceURI
     * @param localName
     * @return 조건에 맞는 첫번째 엘리먼트 , 없는 경우 null
     */
    public Element getFirstElementByTagNameFromRootElementNS(String namespaceURI , String localName) {
        Element[] elements = getElementsByTagNameFromRootElementNS(namespaceURI , localName);
        // A non-null result always has at least one element, so index 0 is present.
        if(elements != null) return elements[0];
        return null;
    }

    /**
     * 동일한 부모를 갖고 같은 이름의 엘리먼트가 2개이상 있는 엘리먼트 중에서 몇 번째인지 확인한다.<br>
     *
     * <p>
     * <ul>
     * 동일한 부모를 갖고 이름이 같은 엘리먼트가 2개 이상이면
     * <li>해당엘리먼트가 n 번째 엘리먼트인경우 n 번째(0부터 시작)에 해당하는 값 반환</li>
     * <li>기타 오류의 경우 -1 반환</li>
     * </ul>
     * <ul>
     * 그 외인경우
     * <li>-1 반환</li>
     * </ul>
     * </p>
     * 
     * @param ele
     */
    public int getIndexInSameNameSiblings(Element ele) {
        // Any sibling node counts here, including whitespace text. An element that is alone among
        // elements but surrounded by text still reaches the same-name lookup, and that lookup then
        // gives -1 because only one element matches.
        if(ele.getNextSibling() != null || ele.getPreviousSibling() != null) {
            // The lookup compares the full tag name, including any prefix. The returned positions
            // count only same-name elements, not all children. For example, in <a/><b/><a/>, the
            // second <a> gives 1.
            Element[] siblings = getChildElementsByTagName(getParentElement(ele) , ele.getTagName());

            // A unique name gives -1, not 0, so 0 always means the first of two or more elements
            // with that name.
            if(siblings == null || siblings.length == 1) return -1;

            for(int i = 0 ; i < siblings.length ; i++)
                if(siblings[i] == ele) return i;

            return -1;
        }

        return -1;
    }

    /**
     * parent 노드가 아니라, parent Element 를 반환한다.<br>
     * 
     * @param ele
     *            대상 엘리먼트
     * @return 부모 엘리먼트 , 없는경우 null 반환
     */
    public Element getParentElement(Element ele) {
        Node parent = ele.getParentNode();
        if(parent == null) {
            return null;
        } else if(parent.getNodeType() == Node.ELEMENT_NODE) {
            return (Element) parent;
        } else {
            return null;
        }
    }

    /**
     * Element 의 TextValue 반환
     * <br>
     * 직속 자식인 text 노드와 CDATA 노드의 값을 이어붙여 반환한다. <br>
     * @param parent 대상 엘리먼트
     */
    public String getTextValue(Element parent) {
        NodeList list = parent.getChildNodes();
        StringBuffer buffer = new StringBuffer();

        for(int i = 0 ; i < list.getLength() ; i++) {
            Node node = list.item(i);
            // Only direct text and CDATA children are joined. Text inside nested elements is not
            // included. An element with no text gives "".
            if(node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
                buffer.append(node.getNodeValue());
        }

        return buffer.toString();
    }

    /**
     * 서브 엘리먼트의 TextValue 반환.<br>
     * 
     * @param parent
     *            해당 엘리먼트
     * @param tagName
     *            서브 엘리먼트명
     * @return 서브 엘리먼트명에 해당하는 엘리먼트가 존재하지 않는 경우 null 반환 , 그렇지 않은 경우 TextValue 반환
     */
    public String getTextValueOfFirstChildElementByTagName(Element parent , String tagName) {
        Element subElem = getFirstChildElementByTagName(parent , tagName);

        return subElem == null ? null : getTextValue(subElem);
    }

    /**
     * 하위의 모든 엘리먼트를 포함하여 text node value 들을 concat 해서 반환
     * @param parent
     * @param separator - 각 node 사이에 넣을 문자열
     */
    public String getTextValuesIncludeAllDecendant(Element parent , String separator) {
        StringBuffer buf = new StringBuffer();

        if(parent != null) {
            String text = getTextValue(parent);
            // Text is added with a separator in front, and the extra leading separator is removed
            // at the end.
            if(AssignChecker.isAssigned(text)) {
                if(separator != null) buf.append(separator);
                buf.append(text);
            }

            Element[] children = getChildElements(parent);
            if(AssignChecker.isAssigned(children)) {
                for(int i = 0 ; i < children.length ; i++) {
                    // Each child's result has already had its own leading separator removed, so it
                    // is added here with one separator in front. For example, a parent with text
                    // "a" and a child with text "b", using ",", builds ",a,b" and returns "a,b".
                    String childrenText = getTextValuesIncludeAllDecendant(children[i] , separator);
                    if(AssignChecker.isAssigned(childrenText)) {
                        if(separator != null) buf.append(separator);
                        buf.append(childrenText);
                    }
                }
            }
        }

        String result = buf.toString();

        // Only a non-empty separator is stripped. A null or empty separator means the pieces are
        // simply joined together.
        if((result.length() > 0) && (separator != null) && (separator.length() > 0)) {
            result = result.substring(separator.length());
        }

        return result;
    }

    /**
     * 작성된 XML 을 writer 에 출력
     * @param writer
     * @throws TransformerException
     * @throws IOException
     */
    public void write(Writer writer) throws TransformerException, IOException {
        // A transformer with no output properties set copies the DOM as it is. Indentation and the
        // XML declaration follow the platform defaults.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMSource source = new DOMSource(this.getDocument());
        StreamResult result = new StreamResult(writer);

        transformer.transform(source , result);
        // The writer is flushed but not closed, so the caller still owns it and can keep writing.
        writer.flush();
    }

    /**
     * 작성된 XML 을 String 으로 반환
     * @see #write(Writer)
     * @return xml text
     * @throws TransformerException
     * @throws IOException
     */
    public String writeToString() throws TransformerException, IOException {
        Writer writer = new StringWriter();
        write(writer);

        // This uses the default output settings of write.
        return writer.toString();
    }
}
