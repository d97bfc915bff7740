package com.pelrivan.soap;

import java.io.FileInputStream;
import java.net.URL;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** 
 * Example SOAP servlet implementation.
 * <p>
 * This SOAP servlet will repeatedly construct the same SOAPMessage from scratch,
 * for use as a response to any client method call.
 * <p>
 * Note that the example SOAP request is not checked for validity.
 * <p>
 * Here is the simple method which will be called:
 * <pre>
 *    public void service( SOAPRequest request, SOAPResponse response ) {
 *
 *      // create SOAP response
 *      SOAPMessage respMsg = new SOAPMessage();
 *      Document respDoc = respMsg.getDocument();
 *      respMsg.getHeaderElement().appendChild (respDoc.createTextNode("This is a SOAP Response!") );
 *
 *      // and return it to the servlet
 *      response.setMessage( respMsg );
 *
 *    }
 *
 * </pre>
 */
public class SOAPExample extends SOAPServlet {

	/**
	 * SOAPServlet reaches this by reflection under the name service, which is the method it picks
	 * when the request carries no SOAPAction. The request content is not read.
	 */
	public void service( SOAPRequest request, SOAPResponse response ) {

    System.out.println("I am a SOAP Service method!!");

    // create SOAP response

    SOAPMessage respMsg = new SOAPMessage();
    Document respDoc = respMsg.getDocument();
    // The text goes into the SOAP Header, not the Body. new SOAPMessage() has already created both
    // elements.
    respMsg.getHeaderElement().appendChild (respDoc.createTextNode("This is a SOAP Response!") );

		// and return it to the servlet
		response.setMessage( respMsg );

  }

	/**
	 * Client program to test the sending of SOAP messages.
	 */
	public static void main(String[] args) throws Exception {

		// Read in the soap message.

		System.out.println("*=*=*=*=*\nSending Message:");
		DOMParser domParser = new DOMParser();
		domParser.parse(new InputSource(new FileInputStream(args[0])));
		// args[0] is the request XML file and args[1] is the servlet URL.
		SOAPMessage message = new SOAPMessage(domParser.getDocument());

		// Create a connection to the servlet.
		SOAPConnection connection = new SOAPConnection(new URL(args[1]));

		// Send the message and get a reply.
		connection.setMessage(message);
		SOAPMessage reply = connection.connect();

		// Show the reply to the user.
		System.out.println("*=*=*=*=*\nReading Response:");
		// reply is null when connect does not recognize the reply content as a Document or
		// Multipart/Related package.
		reply.writeTo(System.out);


	} // main(String[])

}
