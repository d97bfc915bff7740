/*
 * Builds DOM elements from the callbacks of a document handler and gathers each top-level element
 * into a list instead of attaching it to the document. The field current tracks the open element:
 * start callbacks nest new elements under it, and end callbacks move it back to the parent. Text,
 * comment and attribute callbacks all add to the open element, so they need an element to have
 * been started first.
 */
package com.pelrivan.xml;

import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.XDMSimpleValue;
import com.pelrivan.sys.xml.xdm.XDMValue;

import java.util.LinkedList;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class ResultSetDOMBuilder implements BXDocHandler {

    Document document;
    Element current;
    /**
     * Top-level elements in start order, created by the document but never added to its tree.
     */
    LinkedList results;

    public ResultSetDOMBuilder(Document factory) {
	document = factory;
	results = new LinkedList();
	current = null;
    }

    public ResultSetDOMBuilder() {
	this(DOMUtils.newDocument());
    }

    public void bxCharacters(char[] buf, int offset, int len) {
	Text text = document.createTextNode(new String(buf,offset,len));
	current.appendChild(text);
    }

    public void bxComment(FlexStringBuffer buffer) {
	Comment comment = document.createComment(buffer.toString());
	current.appendChild(comment);
    }

    public void bxProcessingInstruction(String target, String data) {
    }

    /**
     * A null document passed to the constructor is caught here rather than at construction.
     */
    public void bxStartDocument(DocumentInfo docInfo) {
	if (document == null)
	    throw new Error("No Document object factory was set for the ResultSet DOM Builder");
    }

    public void bxStartElement(String elementName, int nsInfo, int typeId, int attrCount) {
	Element element = document.createElement(elementName);
	// With no open element, this one begins a new result.
	if (current != null)
	    current.appendChild(element);
	else
	    results.addLast(element);
	current = element;
    }

    public void bxAttribute(String attributeName, int nsInfo, XDMValue data, FlexStringBuffer fsb) {
	current.setAttribute(attributeName,fsb.toString());
    }

    public void bxText(FlexStringBuffer buffer) {
	current.appendChild(document.createTextNode(buffer.toString()));
    }

    public void bxSimpleValue(XDMSimpleValue value) {
    }

    public void bxEndDocument() {
    }

    public void bxEndElement(String tagname) {
	// A top-level element has no parent, so closing it resets current to null and the next start
	// begins a new result.
	current = (Element) current.getParentNode();
    }

    public void setCurrentDocId(Object docId) {
    }	

    public Document getDocument() {
	return document;
    }

    public LinkedList getResultsList() {
	return results;
    }
}
