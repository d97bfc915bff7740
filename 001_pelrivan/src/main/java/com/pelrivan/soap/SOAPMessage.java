package com.pelrivan.soap;

import com.pelrivan.mime.MimeMultipartRelated;
import com.pelrivan.xml.DOMUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.ParameterList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
  * A SOAPMessage contains the SOAP message being sent or received. The SOAP
  * message is made up of an XML <strong>Document</strong> containing the
  * envelope, which points to the header and body entries. A
  * <strong>Multipart MIME packaged message</strong> may contain one or more
  * attachments (additional body parts) to the SOAP message.
  * <p>
  * The SOAPMessage manages MIME packaged messages and provides appropriate 
  * methods for adding and listing attachments. 
  * <p>
  * The 
  * message will automatically be converted to Multipart MIME packaging if
  * attachment(s) are added.
  * <p>
  * The SOAPMessage returned by SOAPConnection or SOAPRequest provides the
  * "wrapped" header and body items that you append elements to.
  */
public class SOAPMessage {

  public static final String ENVELOPE_NAMESPACE  =
    "http://schemas.xmlsoap.org/soap/envelope/";
  public static final String ENCODING_NAMESPACE =
    "http://schemas.xmlsoap.org/soap/encoding/";

  final static String HEADER_ENCODING  = "UTF-8";

  // This message headers, to be inserted when the message is
  // sent to a connection.
  InternetHeaders mimeHeaders = null;

  // This field is NULL if the message is not multipart, and
  // becomes a MimeMultipartRelated instance as required to keep
  // track of multiple body parts.
  MimeMultipartRelated multipart = null;

  // Whether this message comes from the client; selects the fault code
  boolean clientMessage;
  
  // The SOAP DOM document that forms the envelope.
  Document soapDoc = null;

  // The header element of the document.
  Element header = null;

  // The body element of the document.
  Element body = null;

  // The SOAP envelope prefix.
  String soapEnvelopePrefix = null;

  // The element which is the Envelope
  Element envelope = null;

  /**
   * Builds a fresh envelope, then pulls children until the builder returns null. A builder that
   * never returns null keeps this loop running.
   */
  public SOAPMessage( SOAPBuilder builder ) {
    
    // create the basic document
    soapEnvelopePrefix = "SOAP-ENV";
    createSoapDocument();
    // This must come before the loops, because builders create their elements from soapDoc.
    builder.setDocument( soapDoc );

    Element headerChild = null;
    while( (headerChild = builder.getHeaderChild() ) != null ) {
      // importNode adds a deep copy to soapDoc, so a builder may return nodes from another
      // document. The builder's own node is never attached.
      headerChild = (Element)soapDoc.importNode(headerChild, true);
      header.appendChild( headerChild );
    }

    Element bodyChild = null;
    while( (bodyChild = builder.getBodyChild() ) != null ) {
      bodyChild = (Element)soapDoc.importNode(bodyChild, true);
      body.appendChild( bodyChild );
    }


    // define the default header
    mimeHeaders = new InternetHeaders();
    // A message is sent as text/xml until an attachment converts it to multipart.
    mimeHeaders.setHeader("Content-Type","text/xml");
    multipart = null;

  }
  
  /**
   * Constructor from a soap message (XML document.)
   * The header and body elements are looked up in the Document in this
   * constructor. Use the other constructors if you need to create a message
   * from scratch.
	 * @param doc The DOM Document containing the envelope.
	 * @exception com.pelrivan.soap.SOAPException The root element is not an Envelope.
   */

  public SOAPMessage(Document doc) throws SOAPException {

		// The caller's Document is used as given, so later edits through getHeaderElement or
		// getBodyElement change that same Document.
		soapDoc = doc;
		multipart = null;

		// Set the relevant headers
		mimeHeaders = new InternetHeaders();
		mimeHeaders.setHeader("Content-Type","text/xml");

		// Find the header and body elements again.
		findHeaderAndBodyElements();

  }

	/**
	 * Constructor from a multipart message. For receiving messages.
   * 
   * @param multipart The MimeMultipartRelated document
	 * @exception com.pelrivan.soap.SOAPException The root element is not an Envelope.
   */

  public SOAPMessage(MimeMultipartRelated multipart )
		throws SOAPException, IOException, MessagingException {


    // Part 0 must hold the SOAP envelope; a package with no parts fails at getBodyPart(0).
    this.multipart = multipart;
    
    // Get root body part
    Part firstPart = multipart.getBodyPart(0);

    // Reset the content type here to make sure the Type matches the root part.
    ParameterList params = new ParameterList();
    // The type parameter is taken from part 0. For example, a text/xml root gives
    // Multipart/Related; boundary=...; type=text/xml.
    params.set("boundary",multipart.getBoundary());
    params.set("type",firstPart.getContentType());
    ContentType contentType = new ContentType();
    contentType.setPrimaryType("Multipart");
    contentType.setSubType("Related");
    contentType.setParameterList(params);
    
    
    // Remap in the mime headers again.
    mimeHeaders = new InternetHeaders();
    mimeHeaders.setHeader("Content-Type",contentType.toString());
    
    // Pull out the first body part as the SOAP Document
	soapDoc = (Document)firstPart.getContent();
    
    // Find the header and body elements again.
    findHeaderAndBodyElements();

}

	/**
	 * Constructor for creating new from scratch.
	 */
	public SOAPMessage() {

		// Set prefix and create an empty document.
		soapEnvelopePrefix = "SOAP-ENV";
		// The prefix must be set first, because createSoapDocument uses it for the xmlns
		// declaration.
		createSoapDocument();
		multipart = null;

		// Set the relevant headers
		mimeHeaders = new InternetHeaders();
		mimeHeaders.setHeader("Content-Type","text/xml");

	}

	/**
	 * Create a document with an empty envelope.
	 */
	void createSoapDocument() {

		// Create the soap document with envelope and body elements.
		soapDoc = DOMUtils.newDocument();
		// The qualified names use the literal SOAP-ENV prefix. The xmlns attribute takes
		// soapEnvelopePrefix, which every caller sets to SOAP-ENV.
		envelope = soapDoc.createElementNS(ENVELOPE_NAMESPACE,
		  "SOAP-ENV:Envelope");
		envelope.setAttribute("xmlns:" + soapEnvelopePrefix,ENVELOPE_NAMESPACE);
	  header = soapDoc.createElementNS(ENVELOPE_NAMESPACE,
		  "SOAP-ENV:Header");
		body = soapDoc.createElementNS(ENVELOPE_NAMESPACE,
		  "SOAP-ENV:Body");

		soapDoc.appendChild(envelope);

		envelope.setAttributeNS(ENVELOPE_NAMESPACE,
								"SOAP-ENV:encodingStyle",ENCODING_NAMESPACE);
		
		
		// Header is appended before Body, the order SOAP requires inside the Envelope.
		envelope.appendChild(header);
		envelope.appendChild(body);

	}


	/**
	 * Finds the SOAP envelope header and body elements and sets them.
   * @exception com.pelrivan.soap.SOAPException The root element is not an Envelope.
	 */
	private void findHeaderAndBodyElements() throws SOAPException {

		// Only the tag suffix is checked, so both "env:Envelope" and a bare "Envelope" pass,
		// whatever their namespace.
		Element rootEle = soapDoc.getDocumentElement();
		String rootTag = rootEle.getTagName();
		if (!rootTag.endsWith("Envelope")) {
			// This runs only from constructors, where clientMessage is still false, so this fault
			// always carries the Server code.
			throw new SOAPException(
			  "Invalid element " + rootTag + " found where a SOAP " +
			  "Envelope was expected.",getFaultCode());
		}

		// get header and body elements
		this.header = DOMUtils.getDefaultElementNS( rootEle, ENVELOPE_NAMESPACE, "Header" );
		this.body = DOMUtils.getDefaultElementNS( rootEle, ENVELOPE_NAMESPACE, "Body" );
    
    // save the envelope
    envelope = rootEle;
    
}

	/**
	 * Gets a body part given its index in the multipart package. 
	 * @param i The index (0 is the SOAP document)
	 * @return The BodyPart as retrieved by the multipart package, or null
	 * if the message is not multipart.
	 * @exception javax.mail.MessagingException Problem getting the body part.
	 */
	public BodyPart getAttachment(int i) throws MessagingException {

		// Check to see if multipart
		if ( multipart == null ) return null;

		// Get the body part.
		return multipart.getBodyPart(i);

	}

	/**
	 * Gets a body part given the Content-ID mapping in the multipart package. 
	 * @param contentId The CONTENT-ID as retrieved by the multipart package. 
	 * @return The BodyPart as retrieved by the multipart package if present,
	 * otherwise null.
	 * @exception javax.mail.MessagingException Problem getting the body part.
	 */
	public BodyPart getAttachment(String contentId) throws MessagingException {

		// Check to see if multipart
		if ( multipart == null ) return null;

		// Get the body part.
		return multipart.getBodyPart( contentId );

	}

	/**
	 * Adds a body part to the current document, converting to multipart if
	 * required.
   *
	 * @param mimeType The MimeType of the body part, i.e. "text/xml"
	 * @param content  The Java instance of what will be written as the content
	 * @exception javax.mail.MessagingException Problem attaching the document.
	 */
	public void addAttachment(String mimeType, Object content )
    throws MessagingException, IOException {

		// Set multipart format, if it has not already been set
		if (multipart == null) {
			// Conversion happens once. The SOAP document becomes part 0, and attachments start at
			// index 1.
			makeMultipart();
		}

		// Create MimeBodyPart for additional body part(s)
		MimeBodyPart newPart = new MimeBodyPart();
    // Writing the part later needs a DataContentHandler for mimeType that can handle this content
    // object.
    newPart.setContent( content, mimeType );
		newPart.setHeader("Content-Type",mimeType);

		// Attach part to rest of the document
		multipart.addBodyPart(newPart);

	}

	/**
   * Adds a body part to the current document, converting to multipart if
   * required.
	 *
	 * @param mimeType  The MimeType of the body part, i.e. "text/xml"
	 * @param content   The Java instance of what will be written as the content
	 * @param contentId The CONTENT-ID to be put in the header of the body part
	 * @exception javax.mail.MessagingException Problem attaching the document.
	 */
	public void addAttachment(String mimeType, Object content, String contentId)
    throws MessagingException, IOException {

		// Set multipart format, if it has not already been set
		if (multipart == null) {
			makeMultipart();
		}

		// Create MimeBodyPart for additional body part(s)
		MimeBodyPart newPart = new MimeBodyPart();
    newPart.setContent( content, mimeType );
    // The contentId is stored as given, and getAttachment(String) finds the part by that exact
    // value.
    newPart.setHeader("Content-ID",contentId);
		newPart.setHeader("Content-Type",mimeType);

		// Attach part to rest of the document
		multipart.addBodyPart(newPart);

	}

	/**
	 * Allows iteration over the Body Parts.
	 * @return A List with all of the body parts in it.
	 * @exception javax.mail.MessagingException Body parts not present in current message
	 */
	public List getBodyParts() throws MessagingException {

		// Only multipart messages can have body parts.
		if (multipart == null)
			throw new MessagingException("You cannot retrieve body parts from a "
				 + "single-bodied SOAP Message. This operation only applies to "
			 + "Multipart SOAP messages.");
		// The list includes part 0, the envelope, so its size is getAttachmentCount() + 1.
		ArrayList al = new ArrayList();
		for (int i = 0; i < multipart.getCount(); i++) {
			BodyPart part = multipart.getBodyPart(i);
				al.add(part);
		}

		return al;

	}

	/**
	 * Gives an indication if the current message is multipart.
	 * @return <code>true</code> if the message is multipart,
   *          <code>false</code> if the message is a single body part.
	 */
	public boolean isMultipart() {

		if (multipart == null)
			return false;
		else
			return true;
	}

	/**
	 * Creates the initial MimeMultipartRelated message, adds a body part
	 * holding the SOAP document, and initializes the headers
	 * to match.
	 * @exception javax.mail.MessagingException
	 */
	void makeMultipart() throws MessagingException {

		// Create the multipart package.
		multipart = new MimeMultipartRelated();
		// setContent keeps the Document object itself rather than its serialized text.
		MimeBodyPart firstPart = new MimeBodyPart();
		firstPart.setContent(soapDoc,"text/xml");
		// getAttachment("cid:header") returns this part.
		firstPart.setHeader("Content-ID","cid:header");
		multipart.addBodyPart(firstPart,
		  0);

		// Update headers
		ContentType contentType = new ContentType();
		contentType.setPrimaryType("Multipart");
		contentType.setSubType("Related");
		// Yields for example Multipart/Related; type=text/xml; boundary=... with the package's own
		// boundary.
		contentType.setParameter("type","text/xml");
		contentType.setParameter("boundary",multipart.getBoundary());

		// This replaces the text/xml header set by the constructors, so getHeader("Content-Type")
		// now reports the multipart type.
		this.mimeHeaders.setHeader("Content-Type",contentType.toString());

		// Save the changes to the outer mail document.
		multipart.saveChanges();

	}

	/**
	 * Finds out how many additional body parts are attached.
	 * @return The number of attachments, 0 if not a multipart message.
	 */
	public int getAttachmentCount() throws MessagingException {

		// Part 0 is the envelope, so a package of 3 parts reports 2 attachments.
		if (multipart == null)
			return 0;
		else
			return multipart.getCount() - 1;

	}

	/**
	 * Updates the headers to reflect the attachments and any other mimepart
	 * updates that may have been made.
	 * @exception javax.mail.MessagingException Messaging exception setting headers.
	 */
	public void saveChanges() throws MessagingException {

		// Write into the multipart package the changes that have been done with Mime part
		// headers.
		if (multipart != null) {
			// addAttachment does not call this, so call it after adding parts to bring the package
			// headers up to date.
			multipart.saveChanges();
		}

	}

	/**
	 * Generic write method. Invokes writeBodyTo( OutputStream )
	 * @param out The stream to write the generated document to.
	 * @exception java.io.IOException Problem writing the document to the stream
	 */
	public void writeTo(OutputStream out) throws IOException {
	  // No MIME headers are written here. Use writeBodyWithHeadersTo when they are needed.
	  writeBodyTo(out);
	}

	/**
	 * Writes the content of the current document to an output stream without headers.
	 * @param out The stream to write the generated document to.
	 * @exception java.io.IOException Problem writing the document to the stream
	 */
	public void writeBodyTo(OutputStream out) throws IOException {

		// Messaging errors are passed on as IOException.
		try {
			if (multipart != null)
				writeMultipart(out);
			else
				writeDocument(out);
		}
		catch (MessagingException me) {
			// A MessagingException is rethrown as an IOException so the caller sees the error; the
			// stream may hold partial output.
			IOException ioe = new IOException(me.getMessage());
			ioe.initCause(me);
			throw ioe;
		}
	}

	/**
	 * Generates a full MIME document, written as headers followed by
	 * the multi-part or XML document as appropriate.
	 * @param out The stream to write the generated document to.
	 * @exception java.io.IOException Problem writing the document to the stream
	 */
	public void writeBodyWithHeadersTo(OutputStream out) throws IOException {

		// Dump headers first
		Enumeration headers = mimeHeaders.getAllHeaderLines();
		while( headers.hasMoreElements() ) {
			String header = (String)headers.nextElement();
			// Each line ends with a bare LF and is encoded in the platform default charset. The
			// lone newline after the loop separates the headers from the body.
			out.write((header + "\n").getBytes());
		}
		out.write('\n');

		// Then body and return
		writeBodyTo(out);

	}

	/**
	 * Writes the current message to the output stream as MIME multipart package.
	 * @param out The stream to write the generated document to.
	 * @exception java.io.IOException Problem writing the document to the stream
	 * @exception javax.mail.MessagingException Problem writing the multipart package
	 */
	void writeMultipart(OutputStream out) throws IOException,
		MessagingException {

		multipart.writeTo(out);

	}

	/**
	 * Writes the current message to the output stream as an XML document.
	 * @param out The stream to write the generated document to.
	 * @exception java.io.IOException Problem writing the document to the stream
	 */
	void writeDocument(OutputStream out) throws IOException {

		// Serialize the DOM.
		DOMUtils.writeDocument(soapDoc, out);

	}

	/**
	 * Gets a complete set (all values) of a particular header.
	 * @param name The name of the header (IE: "Content-Type")
	 * @return All of the values of the header joined by ";", or null if absent.
	 */
	public String getHeader(String name) {

		// Repeated headers are joined, so two SOAPAction values a and b give "a;b". An absent
		// header gives null.
		return mimeHeaders.getHeader(name,";");

	}

  /**
   * This returns the message's own header set, so changes here affect what getHeader and
   * flushBuffer see.
   */
  public InternetHeaders getHeaders() {
    return mimeHeaders;
  }

	/**
	 * Get the Document for further manipulation.
	 */
	public Document getDocument() {

		return soapDoc;

	}

  /**
   * Get the SOAP Body where body elements may be appended
   */
  public Element getBodyElement() {
    return body;
  }

  /**
   * Get the SOAP Header where header elements may be appended
   */
  public Element getHeaderElement() {
    return header;
  }

  /**
   * Return the fault that makes sense, client or server
   */
  int getFaultCode() {
    // Called only from findHeaderAndBodyElements.
    return (clientMessage) ? SOAPException.FC_CLIENT : SOAPException.FC_SERVER;
  }

  /**
   * return if this is a client message
   */
  public boolean isClientMessage() {
    return clientMessage;
  }

  /** Get the envelope element that contains the header and body */
  public Element getEnvelopeElement() { return envelope; }

}
