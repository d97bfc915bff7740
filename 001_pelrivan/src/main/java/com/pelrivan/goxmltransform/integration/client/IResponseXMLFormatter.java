package com.pelrivan.goxmltransform.integration.client;

import com.pelrivan.goxmltransform.integration.common.TransformRegistryException;
import com.pelrivan.goxmltransform.integration.common.UIDRequestWrapper;
import com.pelrivan.soap.SOAPMessage;

/**
 * EngineResponseConverter implements this. A registry error is reported by setting an error
 * document on the wrapper, not by throwing.
 */
public interface IResponseXMLFormatter {

	/**
	 * Fills the requested UIDs with the documents from the registry response
	 *
	 * @param aSOAPMessage
	 * @param aUIDRequestWrapper
	 * @return
	 */
	public UIDRequestWrapper convert(final SOAPMessage aSOAPMessage, final UIDRequestWrapper aUIDRequestWrapper) throws TransformRegistryException;

}
