package com.pelrivan.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.framework.XMLParser;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.BaseMarkupSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * One parser and one serializer are shared by every method here, so each parse or serialize call
 * replaces the input or output target left by the previous call.
 */
public class DOMUtils { 

	static DOMParser parser=null;

	static XMLSerializer serializer=null;

	public static final OutputFormat FORMAT;
	
	static {
		// Output is indented UTF-8 with no XML declaration, so every string or stream written here
		// starts directly with the markup.
		FORMAT = new OutputFormat("XML", "UTF-8", true);
		FORMAT.setOmitXMLDeclaration(true);
		parser=new DOMParser();
		// External entities and external DTDs are switched off so that parsing does not read
		// anything outside the given input.
		setParserFeature("http://xml.org/sax/features/external-general-entities", false);
		setParserFeature("http://xml.org/sax/features/external-parameter-entities", false);
		setParserFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Any entity lookup that still happens gets an in-memory source, so no file or URL is
		// opened.
		parser.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		serializer=new XMLSerializer(FORMAT);
	}

	/**
	 * A feature this parser version does not recognise is skipped, so class setup still completes.
	 */
	private static void setParserFeature(String feature, boolean value) {
		try {
			parser.setFeature(feature, value);
		} catch (SAXException se) {
			// feature not known to this parser version
		}
	}
	
    /**
	 * Returns the String value for a grandparent/parent/child element.
     */
    public static String getElementText(Element grandparentEle, String parent) {
		// Matches at any depth, not only direct children; the first one in document order is used.
		// Only its first child node is read, then trimmed.
		NodeList nodelist=grandparentEle.getElementsByTagName(parent);
		if (nodelist.getLength() < 1)
			return "";
		
		Element parentEle = (Element)nodelist.item(0);
		NodeList children = parentEle.getChildNodes();
		if (nodelist.getLength() < 1)
			return "";

		Text textNode=(Text)(children.item(0));
		if (textNode == null)
			return "";
		else
			return textNode.getNodeValue().trim();
    }

    /**
	 * Returns the String value for a grandparent/parent/child element.
     */
	public static String getElementTextNS(Element grandparentEle, String namespace, String parent) {
		NodeList nodelist=grandparentEle.getElementsByTagNameNS(namespace, parent);
		if (nodelist.getLength() < 1)
			return "";
		
		Element parentEle = (Element)nodelist.item(0);
		NodeList children = parentEle.getChildNodes();
		if (nodelist.getLength() < 1)
			return "";

		Text textNode=(Text)(children.item(0));
		if (textNode == null)
			return "";
		else
			return textNode.getNodeValue().trim();
	}
	
	/**
	 * An IOException gives null, while a SAXException reaches the caller.
	 */
	public static Document buildDocument(String document) throws SAXException {
        try {
			StringReader reader=new StringReader(document);
			parser.parse(new InputSource(reader));
			return parser.getDocument();
        } catch (IOException ioe) {
            return null;
        }
    }

	public static Document buildDocument(InputStream is) throws SAXException,IOException {
        parser.parse(new InputSource(is));
        return parser.getDocument();
    }

	public static Document buildDocument(Reader reader) throws SAXException,IOException {
        parser.parse(new InputSource(reader));
        return parser.getDocument();
    }


	/**
	 * Utility method to return a child element for a parent without
	 * accidentally adding a child if it isnt there.
     */
    public static Element getDefaultElement(Element parent, String childname) {
		// Searches all descendants, so a nested element of the same name can be returned. Nothing
		// is created when there is no match.
		NodeList nl=parent.getElementsByTagName(childname);
		if (nl.getLength() == 0)
			return null;
		else
			return (Element)nl.item(0);
    }

 	public static Element getDefaultElementNS(Element parent, String namespace, String child) {
		NodeList nl=parent.getElementsByTagNameNS(namespace, child);
		if (nl.getLength() == 0)
			return null;
		else
			return (Element)nl.item(0);	
	}

	/**
	 * Takes a document and returns it as a string
     */
    public static String makeString(Document document) {
        // Serialize DOM
		try {
			StringWriter writer=new StringWriter();
			// A fresh writer is attached on each call before serializing.
			serializer.setOutputCharStream(writer);
			serializer.serialize(document);
			return writer.toString();
		} catch (IOException ioe) {
			return "";
		}
    }

    /**
	 * Takes an element and returns it as a string
     */
    public static String makeString(Element element) {
        // Serialize DOM
		try {
			StringWriter writer=new StringWriter();
			serializer.setOutputCharStream(writer);
			serializer.serialize(element);
			return writer.toString();
		} catch (IOException ioe) {
			return "";
		}
    }

    /**
	 * Takes an element and returns it as a string
     */
    public static String writeElement(Element element) {
        // Serialize DOM
		try {
			StringWriter writer=new StringWriter();
			serializer.setOutputCharStream(writer);
			serializer.serialize(element);
			return writer.toString();
		} catch (IOException ioe) {
			return "";
		}
    }

    /**
	 * Takes a document and writes it to an output stream
     */
	public static void writeDocument(Document document,OutputStream os) throws IOException {
        // Serialize DOM
		serializer.setOutputByteStream(os);
		serializer.serialize(document);
    }

	/**
	 * Takes a document and writes it to a writer
     */
	public static void writeDocument(Document document,Writer writer) throws IOException {
        // Serialize DOM
		serializer.setOutputCharStream(writer);
		serializer.serialize(document);
    }

    /**
	 * Takes an element and writes it to an output stream
     */
	public static void writeElement(Element element,OutputStream os) throws IOException {
        // Serialize DOM
		serializer.setOutputByteStream(os);
		serializer.serialize(element);
    }

	public static Document newDocument() {
		return new DocumentImpl();
	}
	/**
	 * Takes an element and writes it to a writer
     */
	public static void writeElement(Element element,Writer writer) throws IOException {
        // Serialize DOM
		serializer.setOutputCharStream(writer);
		serializer.serialize(element);
    }

	/**
	 * Removes every existing element with this name found below the parent
	 * before adding the new single instance of this name.
	 */
	public static void setSingletonElement(Element parent,Element child) {
		// Matching elements are removed wherever they sit below the parent, including inside other
		// children. If the child is already one of them, it is removed and then appended at the
		// end.
		NodeList nl=parent.getElementsByTagName(child.getTagName());
		int i=0;
		// walk backwards since the node list is live
		for (i=nl.getLength()-1;i>=0;i--) {
			Node old=nl.item(i);
			if (old != null && old.getParentNode() != null)
				old.getParentNode().removeChild(old);
		}
		parent.appendChild(child);
	}

	/**
	* Adds a child element
     */
    public static Element addChildElement(Node parent, String childname) {
		// A Document has no owner document, so it acts as its own factory. Under DOM rules,
		// appending a second element directly to a Document fails.
		Document fact=null;
		if (parent instanceof Document)
			fact=(Document)parent;
		else
			fact=parent.getOwnerDocument();
		Element child=fact.createElement(childname);
		parent.appendChild(child);
		return child;
	}

	public static Text addChildText(Node parent, String text) {
		Document fact=null;
		if (parent instanceof Document)
			fact=(Document)parent;
		else
			fact=parent.getOwnerDocument();
		Text textNode=fact.createTextNode(text);
		parent.appendChild(textNode);
		// Normalizing merges adjacent text nodes, so the returned node may no longer be the one in
		// the tree.
		parent.normalize();
		return textNode;
	}

	/**
	 * Returns the first element which matches the tag name
     */
	public static Element getFirstChildByName(Element parent, String child) {
		NodeList nl=parent.getElementsByTagName(child);
		int i=0;
		for (i=0;i<nl.getLength();i++)
			if (nl.item(i) instanceof Element)
				return (Element)nl.item(i);
		return null;
	}

	/**
	 * Returns the first element of this parent, so you dont need its name.
     */
	public static Element getFirstChildElement(Node parent) {
		// Only direct children are checked; text and comment nodes are skipped.
		NodeList nl=parent.getChildNodes();
		int i=0;
		for (i=0;i<nl.getLength();i++)
			if (nl.item(i) instanceof Element)
				return (Element)nl.item(i);
		return null;
	}

	/**
	 * Returns the concatenated values of all text nodes directly contained
	 * in this element, or "" if there are none.
     */
	public static String getElementText(Element element) {
		// Only direct Text children (including CDATA) count. For example, <a>x<b>y</b>z</a> gives
		// "xz".
		String result="";
		NodeList nl=element.getChildNodes();
		int i=0;
		for (i=0;i<nl.getLength();i++)
			if (nl.item(i) instanceof Text)
				result=result+((Text)nl.item(i)).getNodeValue();
		return result;
	}

	/**
	 * Returns the concatenated text directly contained in this element.
	 * Text is normalized i.e. leading and trailing whitespace removed,
	 * internal whitespace is left as is rather than being collapsed,
	 * so <PRE>"This is
     * a test"</PRE> would return <PRE>"This is
     * a test"</PRE> with no spaces at either end.
	 *
	 * You should check your result against "".
     */
	public static String getNormalizedElementText(Element element) {
		return getElementText(element).trim();
	}

	/**
	 * Removes all existing text elements as it sets its value
     */
	public static void setElementText(Element parent,String text) {
		// Child elements are kept and the new text goes after them. For example, <a>x<b/></a> set
		// to "y" becomes <a><b/>y</a>.
		NodeList children=parent.getChildNodes();
		int i=0;
		// walk backwards since the node list is live
		for (i=children.getLength()-1;i>=0;i--)
			if (children.item(i) instanceof Text)
				parent.removeChild(children.item(i));
		Document factory=parent.getOwnerDocument();
		parent.appendChild(factory.createTextNode(text));
	}
}
