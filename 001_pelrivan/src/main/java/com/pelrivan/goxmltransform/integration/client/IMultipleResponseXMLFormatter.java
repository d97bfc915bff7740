package com.pelrivan.goxmltransform.integration.client;

import com.pelrivan.goxmltransform.integration.common.TransformRegistryException;
import com.pelrivan.soap.SOAPMessage;

/**
 * MultipleResponseConverter implements this. It fills looked-up values in place and returns the
 * same wrapper it was given.
 */
public interface IMultipleResponseXMLFormatter {

	/**
	 * Fills the client requests with the values looked up in the registry response
	 *
	 * @param aSOAPMessage
	 * @param listOfClientRequestObjects
	 * @return
	 */
	public MultipleRequestWrapper convert(final SOAPMessage aSOAPMessage, final MultipleRequestWrapper listOfClientRequestObjects) throws TransformRegistryException;

}
