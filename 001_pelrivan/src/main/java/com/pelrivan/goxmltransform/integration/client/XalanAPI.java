/*
 * Evaluates an XPath expression against a DOM node with the JDK XPath API and returns the selected
 * nodes. Any evaluation failure is reported as a SAXException, so callers handle a single
 * exception type.
 */
package com.pelrivan.goxmltransform.integration.client;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * XPath selection on a DOM node.
 */
public class XalanAPI {

	/**
	 * @return the nodes that the XPath expression selects from the context node
	 * @throws SAXException when the expression can't be evaluated
	 */
	public static NodeList selectNodeList(Node contextNode, String xpath) throws SAXException {
		try {
			// A new factory and XPath object are built on every call, so calls share no state.
			// NODESET makes evaluate return a NodeList, which is why the cast is needed.
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, contextNode, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			// The XPathExpressionException is kept as the cause, so its message and position stay
			// available.
			throw new SAXException(e);
		}
	}
}
