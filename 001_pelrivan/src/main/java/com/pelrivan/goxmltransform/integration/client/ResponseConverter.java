package com.pelrivan.goxmltransform.integration.client;

import com.pelrivan.soap.SOAPMessage;

/**
 * Converter Class for integration with engine
 */

public class ResponseConverter {

/**
 * @return false if the message holds a registry error, otherwise true
 */
protected boolean checkForRegistryError(SOAPMessage aSOAPMessage)
   {
		// A RegistryClientError element anywhere in the document counts as an error, and callers
		// treat false as error.
		if(aSOAPMessage.getDocument().getElementsByTagName("RegistryClientError").getLength()>0) {
			
		 return false;
		}
		
		return true;
   }

}
