package com.pelrivan.soap;

import java.io.IOException;
import java.util.Enumeration;

import javax.mail.Header;
import javax.mail.internet.InternetHeaders;
import javax.servlet.ServletResponse;

/**
  * The SOAPResponse is an abstraction of a servlet response which
  * carries a SOAP Message. This is the SOAP equivalent of
  * <code>javax.servlet.ServletResponse</code>, and
  * <code>javax.servlet.http.HttpServletResponse</code>.
  */
public class SOAPResponse {

  /**
   * The wrapped servlet response. flushBuffer writes the message into it.
   */
  ServletResponse response;

  // The SOAPMessage.
  SOAPMessage message;


  /**
   * Called by a SOAPServlet; wraps a ServletResponse.
   * @postcondition The response does not yet have contentType
   *                set.
   * @exception java.io.IOException Declared for I/O problems with the response
   */
  public SOAPResponse (ServletResponse response) throws IOException {

    this.response = response;
    message = null;

  }

  /**
   * Get the SOAPMessage that will be returned
   */
  public SOAPMessage getMessage() {
    return message;
  }

  /** Sets the message to be returned */
  public void setMessage( SOAPMessage message ) {
    this.message = message;
    // Marks the message as server-sent. setMessage(null) throws NullPointerException.
    message.clientMessage = false;
  }

  /**
   * Flushes buffer, interfaces with servlet flush buffer, but
   * first sets up the content type.
   * @postcondition The content-type is filled in by the SOAPMessage's
   *                header.
   * @exception java.io.IOException Problems writing to the response
   */
  public void flushBuffer() throws IOException {

    // Copy the Content-Type header to the servlet response.
    InternetHeaders headers = message.getHeaders();
    // A message must have been set before this runs. Only Content-Type is copied, and if several
    // are present the last one wins.
    Enumeration headerEnum = headers.getAllHeaders();
    while( headerEnum.hasMoreElements() ) {
      Header header = (Header)headerEnum.nextElement();
      if( header.getName().equalsIgnoreCase("Content-Type")) {
        response.setContentType( header.getValue() );
      }
    }

    // The content type must be set before anything is written and the response committed, which is
    // why the header loop comes first.
    message.writeBodyTo( response.getOutputStream() );

    response.flushBuffer();

  }

}
