package com.pelrivan.soap;

import com.pelrivan.mime.MimeMultipartRelated;
import com.pelrivan.mime.ServletDataSource;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;

/**
  * The SOAPRequest is an abstraction of a servlet request which
  * carries a SOAP Message. This is the SOAP equivalent of
  * <code>javax.servlet.ServletRequest</code>, and
  * <code>javax.servlet.http.HttpServletRequest</code>.
  */
public class SOAPRequest {

  // The SOAPMessage, if one exists.
  SOAPMessage message;

  // The session in use, or null if not running under HTTP.
  HttpSession session;

  /**
   * Called by a SOAPServlet, wrapping a ServletRequest.
   * @param request The servlet request to wrap.
   * @exception java.io.IOException Basic problems reading the request InputStream
   * @exception com.pelrivan.soap.SOAPException SOAPEncoding errors are present
   * @exception javax.mail.MessagingException Problems with the Mail API
   */
  public SOAPRequest(ServletRequest request)
    throws IOException, SOAPException, MessagingException {

    message = null;
    session = null;

    // getContent returns whatever object the registered content handlers build from the request
    // body. Only Document and MimeMultipartRelated are accepted below.
    ServletDataSource sds = new ServletDataSource(request);
    DataHandler dh = new DataHandler(sds);
    Object payload = dh.getContent();

    // Get the session, if available.
    if (request instanceof HttpServletRequest) {
      HttpServletRequest hRequest = (HttpServletRequest)request;
      // getSession() creates a session when none exists, so under HTTP session is never null.
      session = hRequest.getSession();
    } else {
      session = null;
    }

    // Make the message, either a pure SOAP message (encoded as
    // <soap:envelope>), or a multi-part package.
    if (payload instanceof Document) {
      message = new SOAPMessage((Document)payload);
    } else if (payload instanceof MimeMultipartRelated) {
      message = new SOAPMessage((MimeMultipartRelated)payload);
    } else {
      System.err.println("Servlet received " +
        payload.getClass().getName());
      // Unrecognized packaging is the sender's error, hence FC_CLIENT.
      throw new SOAPException(
        "Unrecognized MIME packaging found. SOAP Messages must be either " +
        "Multipart/Related or text/xml content.",SOAPException.FC_CLIENT);
    }

    // The flag is set only after construction, so an envelope error raised above still carries the
    // Server code.
    message.clientMessage = true;

  }

  /**
   * Get the session, if one is present (will be present if being used under HTTP).
   * @return The HTTP Session or null if not available.
   */
  public HttpSession getSession() {

    return session;

  }

  /**
   * Gets the SOAPAction. Returns the SOAPAction header as a URL, or null
   * if no such action is present or it is malformed.
   */
  public URL getAction() {

    // get the action
    try {
      // The value is read from the message's own header set. An absent header yields null.
      String soapAction = message.getHeader("SOAPAction");
      if (soapAction==null) return null;
      // SOAPAction must be an absolute URL. A value without a scheme, such as a bare method name,
      // is malformed and yields null.
      return new URL(soapAction);
    } catch (MalformedURLException mue) {
      System.err.println("Malformed URL found in SOAPAction - this should be "
        + "checked upon construction!");
      mue.printStackTrace(System.err);
      return null;
    }

  }

  /**
   * Get the SOAPMessage in the request, either a SOAP Encoded XML
   * message, or a MimeMultipartRelated multi-part message stored inside
   * a SOAPMessage
   */
  public SOAPMessage getMessage() {

    return message;

  }

}
