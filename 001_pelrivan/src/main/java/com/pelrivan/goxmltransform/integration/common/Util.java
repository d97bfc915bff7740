/*
 * Static helpers for building and serializing XML with the Xerces DOM and its serializer. Two
 * methods copy an element: one puts the copy under a prefixed tag with an xmlns declaration, and
 * the other moves it into a new document without its prefix. The rest turn a document or element
 * into a string or UTF-8 bytes, wrap a body in a SOAP envelope, or read a whole file into a
 * string. The methods keep no shared state and work only on their arguments. The serializing
 * methods catch IOException and return whatever output had been written.
 */
package com.pelrivan.goxmltransform.integration.common;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
	Util
	
	Utility class used to perform various functions
	
*/

public class Util
{
   static final public String XML_HEADER_NAMESPACE = "CLIENT_DEMO";
   static final public String XML_HEADER_NAMESPACE_URI = "http://www.vendor.example/namespaces/CLIENTdemo";
	
   static final public String CONTENT_QUERY_REQUEST = "Content query request";
   static final public String ASSOCIATION_REQUEST = "Association request";
   static final public String ASSOCIATION_RESPONSE = "Association response";

	/**
	 * Builds a copy of element in doc whose tag is NSName + ":" + tagName and which declares
	 * xmlns:NSName=NSURI; for example, NSName "CLIENT_DEMO" and tag "Query" give
	 * CLIENT_DEMO:Query. Attributes are copied by name and value. Children are deep-imported into
	 * doc, so element may belong to a different document.
	 */
	public static Element addNamespace(Document doc, Element element, String NSName, String NSURI) 
	{
   	Element namespaceElem = doc.createElement(NSName + ":" + element.getTagName());
      namespaceElem.setAttribute("xmlns:" + NSName, NSURI);
      
      NamedNodeMap attributes = element.getAttributes();
      
      for (int i=0; i < attributes.getLength(); i++) 
      {
      	Attr attr = (Attr)attributes.item(i);
      	namespaceElem.setAttribute( attr.getName(), attr.getValue() );   
      }
      
		NodeList childNodes = element.getChildNodes();
      for (int i=0; i < childNodes.getLength(); i++) 
      {
      	// Text children, including whitespace between elements, are dropped; the cast below
      	// expects each remaining child to be an Element.
      	if( childNodes.item(i).getNodeType() == Node.TEXT_NODE )
         {
         	continue;
         }
      	Element imported = (Element) doc.importNode( childNodes.item(i), true );
         namespaceElem.appendChild( imported );
      }
      namespaceElem.setNodeValue( element.getNodeValue() );
      return namespaceElem;
	}
   
   
   /**
    * Returns the document as indented UTF-8 XML bytes; if the serializer throws IOException, the
    * bytes written so far are returned, which may be an empty array.
    */
   public static byte[] byteSerialize(Document document)
   {
      ByteArrayOutputStream baos  = new ByteArrayOutputStream();
      try 
      {
       
         OutputFormat of = new OutputFormat( "XML","UTF-8",true );
        
         XMLSerializer serializer = new XMLSerializer();
         serializer.setOutputFormat( of );
        
         serializer.setOutputByteStream( baos );
         serializer.serialize( document );
      } 
      catch (IOException ie)
      {
      }
      return baos.toByteArray();
   }
   
   /**
    * Builds a SOAP 1.1 envelope by plain concatenation, with nothing escaped, so from, to and
    * action must already be XML-safe text and body must be a well-formed fragment. The header
    * element carries mustUnderstand="1" and holds From and To PartyId values and the action as
    * Query.
    */
   public static String createEnvelope(String from, String to, String action, String body, IRegistryMessageConstants aRegistryMessageConstants)
   {
		return "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Header><"
				+ "TRANSFORM_CLIENT"
				+ ":Header xmlns:"
				+ "TRANSFORM_CLIENT"
				+ "=\""
				+ "http://www.vendor.example/namespaces/integration"
				+ "\" SOAP-ENV:mustUnderstand=\"1\">" + "<From><PartyId type=\"ID\">" + from + "</PartyId></From>"
				+ "<To><PartyId type=\"ID\">" + to + "</PartyId></To>" + "<Query>" + action + "</Query>" + "</"
				+ "TRANSFORM_CLIENT" + ":Header>" + "</SOAP-ENV:Header>" + "<SOAP-ENV:Body>" + body
				+ "</SOAP-ENV:Body>" + "</SOAP-ENV:Envelope>";
   }
   
   /**
    * Reads the whole file in one read call into a buffer sized by available() and decodes it with
    * the platform default charset; on any exception it prints the path and stack trace and returns
    * null.
    */
   public static String oneMessage(String filePath) 
   {
	   String out = null;
	   FileInputStream fis = null;
	   byte[] buf;

	   try
	   {
		   fis = new FileInputStream(filePath);
		   int len = fis.available();
		   buf = new byte[len];
		   fis.read(buf);
		   out = new String(buf);
		   fis.close();
	   }
	   catch (Exception ie)
	   {
		System.out.println("problems reading the inputfile: " + filePath);
		ie.printStackTrace();
	   }

	   return out;
    }
    
  public static String produceDocumentXML(Document doc) 
  {
     StringWriter writer = new StringWriter();
     // Takes the output method from doc, uses the default encoding (null) and indents the output;
     // the XML declaration is kept.
     OutputFormat format = new OutputFormat(doc, null, true);
     XMLSerializer serializer = new XMLSerializer(writer, format);
     
     try {
     	serializer.serialize(doc);
      } catch (IOException ioe) {
		}
		return writer.toString();
	}

	/**
	 * Serializes a single element without an XML declaration and without indentation, so the
	 * string can be placed inside larger XML, such as the body passed to createEnvelope.
	 */
	public static String produceElementXML(Element el) {
		StringWriter writer = new StringWriter();
		OutputFormat format = new OutputFormat();
		format.setOmitXMLDeclaration(true);
		XMLSerializer serializer = new XMLSerializer(writer, format);
    
		try {
			serializer.serialize(el);
		} catch (IOException ioe) {
		}
		return writer.toString();
	}
	
	/**
	 * Returns a new document whose root is named by element's local name, so element must come
	 * from a namespace-aware parser, since DOM gives no local name otherwise. Example: <ns:Req
	 * xmlns:ns="u" ns:id="7"> becomes <Req id="7">. Child elements are deep-imported unchanged and
	 * keep their own prefixes.
	 */
	public static Document stripNamespace(Element element) {
		Document doc = new DocumentImpl();
		Element noNamespaceElem = doc.createElement(element.getLocalName());
		doc.appendChild(noNamespaceElem);

		NamedNodeMap attributes = element.getAttributes();
		for (int i=0; i < attributes.getLength(); i++) 
		{
			Attr attr = (Attr)attributes.item(i);
			// Namespace declarations live in the xmlns namespace and are dropped; every other
			// attribute is copied under its local name with no namespace.
			if(!"http://www.w3.org/2000/xmlns/".equals(attr.getNamespaceURI()))
			{
				noNamespaceElem.setAttribute(attr.getLocalName(), attr.getValue() );
			}
		}

		NodeList childNodes = element.getChildNodes();
		for (int i=0; i < childNodes.getLength(); i++) {
			if( childNodes.item(i).getNodeType() == Node.TEXT_NODE ) {
				continue;
			}
			Element imported = (Element) doc.importNode( childNodes.item(i), true );
			noNamespaceElem.appendChild( imported );
		}  
		noNamespaceElem.setNodeValue(element.getNodeValue());
      
		return doc;
	}
   

}
