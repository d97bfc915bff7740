package com.pelrivan.soap;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.mail.MessagingException;
import javax.servlet.GenericServlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/** 
  * SOAPServlet must be subclassed to implement SOAP Servers.
  * <p>
  * When a SOAP message is received, SOAPServlet will invoke a method called
  *   <code>service</code> in this SOAPServlet, or the method mapped to the SOAPAction.
  * This service method takes a SOAP 
  * message as input and returns a SOAP message as output. The SOAP message request
  * contains the request parameters in one or more user defined elements. The 
  * service method returns a SOAP message which contains the service return values
  * again in one or more user defined elements.
  * <p>
  * <pre>
  *    public void service( SOAPRequest req, SOAPResponse resp )
  * </pre>
  * <p>
  * The <code>service</code> method is free to throw exceptions.  When it
  * does, the exception is wrapped inside a SOAPException and a SOAP Fault
  * is sent back to the client.
  */

public abstract class SOAPServlet extends GenericServlet {

  // The list of SOAP Actions - map from a URL (String) to a method name
  HashMap actionMap = null;

  // Initialize the MIME stuff: SOAPRequest reads the request through these handlers.
  static {
    try {
      Class.forName("com.pelrivan.mime.ContentHandlerFactory");
    } catch (ClassNotFoundException cnfe) {
      System.err.println("Can't find PelriVan Content Handler." + cnfe.getMessage());
    }
  }

  /**
   * SOAP Servlet constructor method - initializes parameters.
   */
  public SOAPServlet () {

    // The map starts empty. Keys are SOAPAction URLs in external form, and values are method
    // names.
    actionMap = new HashMap();

  }

  /**
   * Servlet initialization.
   *
   * @exception javax.servlet.ServletException Error in servlet init
   */
  public void init() throws ServletException {

    // Locate the WSDL configuration file for the application.
    try {
      
      this.getServletConfig();
      ServletContext application = this.getServletContext();
      String servletDirectory = application.getResource("/") +
        File.separator + "WEB-INF" + File.separator
          + "wsdl.xml";
      
    } catch (MalformedURLException mue) {
      mue.printStackTrace(System.err);
    }

  }

  /**
   * Handle a request carrying a SOAP message, dispatching it to the
   * service method selected by the SOAPAction.
   *
   * @exception javax.servlet.ServletException Error in servlet
   */
  public void service( ServletRequest request, ServletResponse response )
    throws ServletException {

    SOAPRequest soapReq = null;
    SOAPResponse soapResp = null;

    try {

      // This is the method name used when the request has no SOAPAction or one not in actionMap.
      String funcName = "service";
      
      // check to make sure it is a soap request
      soapReq = new SOAPRequest( request );
      soapResp = new SOAPResponse( response );

      // get the action
      URL action = soapReq.getAction();

      // find the function name for the action
      if ( action != null ) {
        
        // look up value
        String mapped = (String)actionMap.get( action.toExternalForm() );
        if ( mapped != null ) funcName = mapped;
        
      }

      // invoke it
      invokeService( funcName, soapReq, soapResp );
      
      // send the response
      soapResp.flushBuffer();

    } catch (IOException ioe) {
      // I/O and messaging errors are only logged. No fault is sent, and the response may be left
      // empty.
      ioe.printStackTrace(System.err);
    } catch (MessagingException me) {
      me.printStackTrace(System.err);
    } catch (SOAPException se) {
      System.err.println( "SOAPException - sending back SOAP-ENV:Fault" );
      se.printStackTrace(System.err);
      // Only a SOAPException produces a SOAP Fault reply.
      sendSoapFault( se, response );

    }


  }
  
  /**
   * Provide the entry point to invoke a particular SOAPServlet method
   * @param action the method name to invoke
   * @param request the SOAP Request Object to pass in to the method
   * @param response the SOAP Response object to pass in to the method
   */
  void invokeService( String action, SOAPRequest request, SOAPResponse response )
    throws SOAPException {
      
    // getMethod finds only public methods, inherited ones included, with exactly the parameters
    // (SOAPRequest, SOAPResponse).
    try {
      // invoke the method
      Method func =
        getClass().getMethod( action, new Class[] {
          SOAPRequest.class,
          SOAPResponse.class }
        );
      // Exceptions thrown by the service method arrive wrapped in InvocationTargetException.
      func.invoke( this, new Object[]{ request, response } );
    } catch (NoSuchMethodException nsme) {
      throw new SOAPException(
        "Function not found for SOAPAction: " + action + "(SOAPRequest, SOAPResponse)",
        SOAPException.FC_SERVER );
    } catch (IllegalAccessException iae) {
      throw new SOAPException(
        "Function inaccessible for SOAPAction: " + action + "(SOAPRequest, SOAPResponse)",
        SOAPException.FC_SERVER );
    } catch (InvocationTargetException ite) {
      // The full stack trace becomes part of the fault message text.
      StringWriter trace = new StringWriter();
      ite.printStackTrace( new PrintWriter( trace ) );
      throw new SOAPException("Exception occurred within SOAP Servlet.\n"+ trace,
        SOAPException.FC_SERVER );
    }
    
  }
  
  /**
   * se is final so the anonymous builder below can read its fault code.
   */
  void sendSoapFault( final SOAPException se, ServletResponse resp ) {
    
    // create the fault nodes
    try {

      // create a message for now
      SOAPMessage faultMessage = new SOAPMessage( new SOAPBuilder() {
        
        // The Fault is returned on the first call only and null after, so the builder loop adds
        // exactly one body element. Header children keep the default null.
        boolean once = true;
        
        public Element getBodyChild() {
          if (!once) return null;
          once = false;
          // document has been set by SOAPMessage before this runs. Only faultcode gets text;
          // faultstring and detail stay empty.
          Element fault = document.createElement("SOAP-ENV:Fault");
          Element faultcode = document.createElement("faultcode");
          Element faultstring = document.createElement("faultstring");
          Element detail = document.createElement("detail");
          fault.appendChild( faultcode );
          fault.appendChild( faultstring );
          fault.appendChild( detail );
          faultcode.appendChild( document.createTextNode(se.faultcode) );
          return fault;

        }
      } );

      if ( resp instanceof HttpServletResponse ) {
        ((HttpServletResponse)resp).setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
      }
      OutputStream os = resp.getOutputStream();
      faultMessage.writeTo( os );
      os.flush();

    } catch (IOException ioe) {
      ioe.printStackTrace(System.err);
    }
    
  }


  /** Override to implement the service method */
  public void service( SOAPRequest request, SOAPResponse response )
    throws SOAPException, ServletException {



  }
  
  
}
