/*
 * Turns an XML search-result string into BDBePubSearchItem objects collected in mResult. parse
 * builds a DOM, uses XPath to select every item element anywhere in the tree, and copies each
 * item's start, end, page and text children into a new result tagged with the given spine id.
 * Results pile up across parse calls until reset empties the list.
 */
package com.lanbevia.runaengine.epub;

import com.lanbevia.runaengine.epubviewer.BDBePubSearchItem;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BDBePubSearchParser {	
	/**
	 * Raw list of BDBePubSearchItem shared by all parse calls, so results from several spines stay
	 * together until reset.
	 */
	public ArrayList mResult = new ArrayList();

	/**
	 * idx is added to each page number, so page "3" with idx 10 gives PageNo 13. A parser or XPath
	 * failure happens before any item is added, so it is printed and mResult is left as it was.
	 */
	public void parse(String searchResult, int spineId, int idx) { 
		XPathFactory factory = XPathFactory.newInstance();
        XPath path = factory.newXPath();

		try {
	        InputSource xml = new InputSource(new StringReader(searchResult));
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// Answers external entity requests with empty input, so no DTD is fetched while
			// parsing.
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			NodeList nodes = (NodeList) path.evaluate("//item", 
					builder.parse(xml), 
					XPathConstants.NODESET);

			int count = nodes.getLength();
			
			for (int i = 0; i < count; i++) {
				Node item = nodes.item(i);
				
				// Items with no child nodes are skipped; an item that holds only whitespace still
				// gives a result with just SpineId set.
				if (item.hasChildNodes()) {
					BDBePubSearchItem bdbepubItem = new BDBePubSearchItem();
					bdbepubItem.SpineId = Integer.toString(spineId);
					 
					NodeList itemChild = item.getChildNodes();
					for (int j = 0; j < itemChild.getLength(); j++) {
						Node rowItem = null;
						rowItem = itemChild.item(j);
						// Children are matched by node name, ignoring case; any other child,
						// including text nodes, is ignored.
						if (rowItem.getNodeName().equalsIgnoreCase("start")) {
							bdbepubItem.StartNo = rowItem.getTextContent();
							
						} else if (rowItem.getNodeName().equalsIgnoreCase("end")) {
							bdbepubItem.EndNo = rowItem.getTextContent();
							
						} else if (rowItem.getNodeName().equalsIgnoreCase("page")) {
							// The page text must be a plain integer; otherwise parseInt throws
							// NumberFormatException, which none of the catches below handle.
							bdbepubItem.PageNo = Integer.parseInt(rowItem.getTextContent()) + idx;
							
						} else if (rowItem.getNodeName().equalsIgnoreCase("text")) {
							bdbepubItem.Text = rowItem.getTextContent();
						}
					}
					mResult.add(bdbepubItem);
				}
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}

	public void reset() {
		mResult.clear();
	}
}
