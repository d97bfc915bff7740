package com.pelrivan.soap;

import com.pelrivan.mime.MimeMultipartRelated;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** 
  * Sends a SOAP Message to a URL and gets a response.
  * <p>
  * For example:
  * <pre>
  *    SOAPMessage message = new SOAPMessage(soapDocument);<br>
  *    SOAPConnection connection = new SOAPConnection(url);<br>
  *    connection.setMessage(message);<br>
  *    SOAPMessage reply = connection.connect();<br>
  * </pre>
  */
public class SOAPConnection {

  // The URL that we will connect with.
  URL url;
  /**
   * Holds the connection from the most recent connect call. Each call opens a new one and replaces
   * it.
   */
  URLConnection uc;

  // The SOAPMessage that we must send.
  SOAPMessage message;

  // Initialize the MIME stuff.
  static {
    // Loading the class is all that is needed here. If it is missing, the whole JVM exits, not
    // just this connection.
    try {
      Class.forName("com.pelrivan.mime.ContentHandlerFactory");
    } catch (ClassNotFoundException cnfe) {
      System.err.println("Can't find PelriVan Content Handler." + cnfe.getMessage());
      System.exit(1);
    }
  }

  public SOAPConnection(URL url) throws IOException {

    this.url = url;
    message = null;

  }

  public void setMessage( SOAPMessage msg ) {
    message = msg;
    // A null msg throws NullPointerException here. The flag marks the message as client-sent for
    // isClientMessage.
    message.clientMessage = true;
  }

  /**
   * Contacts the server and sends a message to be processed. Returns a SOAPMessage
   * as a reply, or null if the reply content is not recognized.
   */
  public SOAPMessage connect() throws IOException, MessagingException, SOAPException {

    // Open a connection to the remote URL.
    uc = url.openConnection();

    // Set the method to POST.
    if (uc instanceof HttpURLConnection) {
      HttpURLConnection hc = (HttpURLConnection) uc;
      // Only HTTP connections get a request method; other URL schemes keep their default behavior.
      hc.setRequestMethod("POST");
    }


    // Set the headers from the message, unfolded: HTTP/1.1 refuses a header value over several lines.
    uc.setRequestProperty("Content-Type",MimeUtility.unfold(message.getHeader("Content-Type")));

    // We'll be doing output (a SOAP message) and input (the server's reply).
    uc.setDoInput(true);
    // Both flags must be set before connect(), because URLConnection rejects changes once
    // connected.
    uc.setDoOutput(true);

    // Contact the server ...
    uc.connect();

    // Write the message to the connection's output stream.
    OutputStream out = uc.getOutputStream();
    // Only the body is written. Content-Type travels as the request property set above.
    message.writeTo(out);
    out.flush();

    // Read back the reply from the server ..
    Object content = uc.getContent();
    new BufferedReader(new InputStreamReader(uc.getInputStream()));

  // Wrap the reply content in a SOAPMessage.

  SOAPMessage reply = null;

  // Reply content of any other type leaves reply null, so callers must check the result for null.
  if ( content instanceof Document ) {
    reply = new SOAPMessage( (Document) content );
  } else if ( content instanceof MimeMultipartRelated ) {
	  reply = new SOAPMessage( (MimeMultipartRelated) content );
  }

  return reply;
  }


  /**
   * Client program to test the sending of SOAP messages.
   */
	public static void main(String[] args) throws Exception {

		// Read in the soap message.

		System.out.println("*=*=*=*=*\nSending Message:");
		// args[0] is the path of the SOAP XML file and args[1] is the endpoint URL.
		DOMParser domParser = new DOMParser();
		domParser.parse(new InputSource(new FileInputStream(args[0])));
		SOAPMessage message = new SOAPMessage(domParser.getDocument());

		// Create a connection to the servlet.
		SOAPConnection connection = new SOAPConnection(new URL(args[1]));

		// Send the message.
		connection.setMessage(message);
		connection.connect();

		System.out.println("*=*=*=*=*\nReading Response:");


	} // main(String[])

}
