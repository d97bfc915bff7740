/*
 * Names, namespace prefixes and namespace URIs for registry messages, plus two operations:
 * rendering a DOM element as XML text, and wrapping a body in an envelope built from a sender,
 * message id, service and body.
 */
package com.pelrivan.goxmltransform.integration.common;

import org.w3c.dom.Element;

public interface IRegistryMessageConstants {
	String CONTENT_QUERY_RESPONSE = "Content query response";

	String XML_NAMESPACE = "XMLG";

	String XML_HEADER_NAMESPACE = "TRANSFORM_CLIENT";

	String XML_HEADER_NAMESPACE_URI =
		"http://www.pelrivan.com/namespaces/integration";

	String XML_NAMESPACE_URI = 
		"http://www.pelrivan.com/namespaces/ebXMLregistry";
		
	String GET_CONTENTS_RESPONSE ="GetContentsResponse";
	
	String constructElementXML(Element anElement);
	String constructEnvelope(
		String aFrom,
		String aMessageId,
		String aService,
		String aBody);

}
