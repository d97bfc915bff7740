package com.pelrivan.goxmltransform.integration.client;

import com.pelrivan.goxmltransform.integration.common.TransformRegistryException;
import com.pelrivan.soap.SOAPConnection;
import com.pelrivan.soap.SOAPMessage;

import java.net.URL;

import org.w3c.dom.Document;

/**
 * Object for managing / processing SOAP requests to integrated Registry
 * 
 */


public class RegistryHandler implements Runnable {
	
	String transformServletURL;

	public RegistryHandler() {}

	/**
	 * Reads the registry servlet URL from the configuration
	 */
	public void initialize(IntegrationConfiguration config)
			throws TransformRegistryException {	
		
		
		// This must run before retrieveCCs, which otherwise builds its URL from null.
		transformServletURL = config.getServletURL();
		
		
	}

	/**
	 * Sends the UID list to the registry servlet and returns its SOAP reply
	 */
	public SOAPMessage retrieveCCs(Document aUIDList)
			throws TransformRegistryException {

		// send service request & receive SOAP response

		try {

			SOAPMessage aSOAPMessageRequest = new SOAPMessage(aUIDList);

			SOAPConnection connection = new SOAPConnection(
					new URL(transformServletURL));
			connection.setMessage(aSOAPMessageRequest);
			return connection.connect();
		} catch (Exception e) {
			e.printStackTrace();
			if (e.getMessage() != null) {
				throw new TransformRegistryException(
						e.getMessage()
								.concat(
										"\n Please verify that "
												.concat(transformServletURL
														.concat(" is functional."))));
			} else {
				throw new TransformRegistryException( "There is a problem connecting to the registry");
			}
		}
	}

	
	/**
	 * run does nothing.
	 */
	public void run() {
		
	}

	
}
