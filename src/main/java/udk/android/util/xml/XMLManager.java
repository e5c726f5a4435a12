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
import udk.android.util.CloseUtil;
import udk.android.util.RegexUtil;
import udk.android.util.enc.HexStringUtil;

/**
 * XML DOM 관리 클래스
 * 
 */
public class XMLManager {

    private Document document;

    /**
     * @see DocumentBuilder#parse(File)
     */
    public XMLManager(File file) throws FileNotFoundException , ParserConfigurationException , SAXException ,
            IOException {
        // The stream opened here is passed to the InputStream constructor, which parses it but
        // does not close it.
        this(new FileInputStream(file));
    }

    /**
     * @see DocumentBuilder#parse(InputStream)
     */
    public XMLManager(InputStream inputStream) throws ParserConfigurationException , SAXException , IOException {
        // Namespace awareness is left at the factory default. Nodes are matched by their full
        // name, prefix included.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The features are set before the builder is created so that the builder picks them up.
        disableExternalEntities(factory);
        this.document = factory.newDocumentBuilder().parse(inputStream);
    }

    /**
     * @see #XMLManager(File)
     */
    public XMLManager(String xmlFilePath) throws FileNotFoundException , ParserConfigurationException , SAXException ,
            IOException {
        this(new File(xmlFilePath));
    }

    /**
     * @param xml
     * @param charsetName
     * @see #XMLManager(byte[])
     */
    public XMLManager(String xml , String charsetName) throws UnsupportedEncodingException ,
            ParserConfigurationException , SAXException , IOException {
        this(xml.getBytes(charsetName));
    }

    /**
     * @see #XMLManager(InputStream)
     */
    public XMLManager(byte[] xmlBytes) throws ParserConfigurationException , SAXException , IOException {
        ByteArrayInputStream in = null;

        try {
            in = new ByteArrayInputStream(xmlBytes);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(factory);
            // This repeats the InputStream constructor's steps inline, because the parse must sit
            // inside this try block for the finally block to cover it.
            this.document = factory.newDocumentBuilder().parse(in);
        } finally {
            CloseUtil.close(in);
        }
    }

    /**
     * 외부 entity 및 외부 DTD 로딩을 막는다. 파서가 지원하지 않는 feature 는 무시한다.
     */
    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        // These switches turn off external general entities, external parameter entities and
        // external DTD loading, so the parser does not read outside resources named by the input.
        String[] features = {
                "http://xml.org/sax/features/external-general-entities" ,
                "http://xml.org/sax/features/external-parameter-entities" ,
                "http://apache.org/xml/features/nonvalidating/load-external-dtd" };
        for(String feature : features) {
            // Each feature is tried separately, so an unsupported one does not stop the others
            // from being set.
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
    public static String decodeAllElementsName(String encoded_element_name) throws Exception {
        StringBuffer buf = new StringBuffer();
        // Group 1 is the name after "<" or "</". Tags starting with "?" or "!" pass through
        // unchanged.
        Matcher m = RegexUtil.getMatcher("</?([^?!\\s/>]+)[\\s/>]+" , encoded_element_name);
        int pos = 0;

        while(m.find()) {
            int start = m.start(1);
            int end = m.end(1);

            String encoded_name = m.group(1);
            buf.append(encoded_element_name.substring(pos , start));
            buf.append(decodeElementName(encoded_name));

            // The position moves to the end of the name, so the delimiter that follows is copied
            // with the next segment.
            pos = end;
        }

        // Any text after the last tag is kept. An input with no tags comes back unchanged.
        buf.append(encoded_element_name.substring(pos , encoded_element_name.length()));
        RegexUtil.recycleMatcher(m);

        return buf.toString();
    }

    /**
     * encoded text 를 원래 text 로 복귀한다.
     * @param encoded_element_name
     * @throws Exception
     */
    public static String decodeElementName(String encoded_element_name) throws Exception {
        // Two characters are removed without checking them. Input must start with the "H-" written
        // by encodeElementName, and anything shorter than two characters throws.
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
    public static String encodeAllElementsName(String element_name) throws Exception {
        StringBuffer buf = new StringBuffer();
        // This is the same pattern as decodeAllElementsName, so the two methods act on the same
        // names.
        Matcher m = RegexUtil.getMatcher("</?([^?!\\s/>]+)[\\s/>]+" , element_name);
        int pos = 0;

        while(m.find()) {
            int start = m.start(1);
            int end = m.end(1);

            String name = m.group(1);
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
    public static String encodeElementName(String name) throws Exception {
        // The result is "H-" plus two hex digits for each UTF-8 byte, so the length is 2 + 2 ×
        // byte count. A 3-byte name, for example, gives 8 characters.
        return "H-" + HexStringUtil.BinaryToHexString(name.getBytes("UTF-8"));
    }

    /**
     * 특정 element  의 attribute 의 값을 반환한다.<br>
     * @param element
     * @param name attribute  명
     * @return element 가 null 일 경우  "" 반환
     */
    public static String getAttributeValue(Element element, String name) {
        // A null element gives "", not null.
        return (element == null) ? "" : element.getAttribute(name);
    }

    /**
     * 자식 엘리먼트 배열을 반환한다.
     * @param parent
     * @return 자식 Element 배열 , 자식 엘리먼트가 없는 경우 null
     */
    public static Element[] getChildElements(Element parent) {
        // A null tag name makes the lookup accept every direct child element.
        return getChildElementsByTagName(parent , null);
    }

    /**
     * 엘리먼트명을 기준으로 자식 엘리먼트 배열을 반환한다.
     * @param parent
     * @param tagName
     * @return 자식 Element 배열 , 해당 엘리먼트가 없는 경우 null
     */
    public static Element[] getChildElementsByTagName(Element parent , String tagName) {
        if(parent == null) return null;
        NodeList nodes = parent.getChildNodes();
        ArrayList<Node> list = new ArrayList<Node>();

        for(int i = 0 ; i < nodes.getLength() ; i++) {
            Node node = nodes.item(i);
            // Text, comment and other non-element children are skipped.
            if(node.getNodeType() == Node.ELEMENT_NODE) {
                if((tagName == null) || tagName.equals(node.getNodeName())) list.add(node);
            }
        }

        // No matches gives null, never an empty array.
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
     * 하위의 엘리먼트를 모두 찾아 반환한다.
     * @return 해당하는 엘리먼트 배열 , 없는 경우 null
     */
    public static Element[] getElementsByTagName(Element parent , String tagName) {
        Element[] elements = null;

        if(parent != null) {
            // This searches all descendants in document order, not including the parent itself.
            NodeList list = parent.getElementsByTagName(tagName);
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
    public static Element getFirstChildElementByTagName(Element parent , String tagName) {
        if(parent == null) return null;

        NodeList nodes = parent.getChildNodes();
        for(int i = 0 ; i < nodes.getLength() ; i++) {
            Node node = nodes.item(i);
            if(node.getNodeType() == Node.ELEMENT_NODE) {
                // A null tag name never matches here, unlike getChildElementsByTagName.
                if(node.getNodeName().equals(tagName)) return (Element) node;
            }
        }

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
    public static int getIndexInSameNameSiblings(Element ele) {
        // Whitespace text counts as a sibling in this check. A lone element in indented XML still
        // goes to the lookup, which then gives -1 because only one element has that name.
        if(ele.getNextSibling() != null || ele.getPreviousSibling() != null) {
            Element[] siblings = getChildElementsByTagName(getParentElement(ele) , ele.getTagName());

            // A unique name gives -1, so 0 always means the first of several elements with that
            // name.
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
    public static Element getParentElement(Element ele) {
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
     * 엘리먼트가 null 인 경우 "" 를 반환한다. <br>
     * @param parent 대상 엘리먼트
     */
    public static String getTextValue(Element parent) {
        // A null element gives "". This differs from DOMContext.getTextValue, which has no null
        // check.
        if(parent == null) {
            return "";
        } else {
            NodeList list = parent.getChildNodes();
            StringBuffer buffer = new StringBuffer();

            for(int i = 0 ; i < list.getLength() ; i++) {
                Node node = list.item(i);
                // Only direct text and CDATA children are joined. Text in nested elements is left
                // out.
                if(node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
                    buffer.append(node.getNodeValue());
            }

            return buffer.toString();    
        }
    }

    /**
     * 서브 엘리먼트의 TextValue 반환.<br>
     * 
     * @param parent
     *            해당 엘리먼트
     * @param tagName
     *            서브 엘리먼트명
     * @return parent 가 null 인 경우 "" 반환 , 서브 엘리먼트명에 해당하는 엘리먼트가 존재하지 않는 경우 null 반환 ,
     *         그렇지 않은 경우 TextValue 반환
     */
    public static String getTextValueOfFirstChildElementByTagName(Element parent , String tagName) {
        // A null parent gives "", while a missing child gives null, so callers can tell these two
        // cases apart.
        if(parent == null) {
            return "";
        } else {
            Element subElem = getFirstChildElementByTagName(parent , tagName);
            
            return subElem == null ? null : getTextValue(subElem);    
        }
    }

    /**
     * 하위의 모든 엘리먼트를 포함하여 text node value 들을 concat 해서 반환
     * @param parent
     * @param separator - 각 node 사이에 넣을 문자열
     */
    public static String getTextValuesIncludeAllDecendant(Element parent , String separator) {
        StringBuffer buf = new StringBuffer();

        if(parent != null) {
            String text = getTextValue(parent);
            if(AssignChecker.isAssigned(text)) {
                // A separator is put in front of every piece, and the leading one is removed at
                // the end.
                if(separator != null) buf.append(separator);
                buf.append(text);
            }

            Element[] children = getChildElements(parent);
            if(AssignChecker.isAssigned(children)) {
                for(int i = 0 ; i < children.length ; i++) {
                    // The recursive result has already had its leading separator removed. For
                    // example, with ",", a parent with text "a" and a child with text "b" builds
                    // ",a,b" and returns "a,b".
                    String childrenText = getTextValuesIncludeAllDecendant(children[i] , separator);
                    if(AssignChecker.isAssigned(childrenText)) {
                        if(separator != null) buf.append(separator);
                        buf.append(childrenText);
                    }
                }
            }
        }

        String result = buf.toString();

        // A null or empty separator leaves the pieces joined with nothing between them and removes
        // nothing.
        if((result.length() > 0) && (separator != null) && (separator.length() > 0)) {
            result = result.substring(separator.length());
        }

        return result;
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
        // This returns null if the document has no root element.
        return this.document.getDocumentElement();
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
     * 루트 엘리먼트 하위에서 처음 검색된 엘리먼트 반환
     * @param tagName
     * @return 최초로 검색된 엘리먼트 , 해당 엘리먼트가 없는 경우 null 반환
     */
    public Element getFirstElementByTagNameFromRootElement(String tagName) {
        Element[] elements = getElementsByTagNameFromRootElement(tagName);
        // A non-null result always has at least one element.
        if(elements != null) return elements[0];
        return null;
    }

    /**
     * 작성된 XML 을 writer 에 출력
     * @param writer
     * @throws TransformerException
     * @throws IOException
     */
    public void write(Writer writer) throws TransformerException, IOException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMSource source = new DOMSource(this.getDocument());
        StreamResult result = new StreamResult(writer);

        transformer.transform(source , result);
        // The writer is flushed but left open, so the caller stays responsible for closing it.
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

        return writer.toString();
    }
}
