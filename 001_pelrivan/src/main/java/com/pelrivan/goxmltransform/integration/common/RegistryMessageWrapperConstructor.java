/*
 * Implements the message operations by delegating to Util; constructEnvelope does not use aFrom
 * and always passes the registry server application name as the first envelope argument.
 */
package com.pelrivan.goxmltransform.integration.common;

import org.w3c.dom.Element;

public class RegistryMessageWrapperConstructor
	implements IRegistryMessageConstants {

	public String constructElementXML(Element anElement) {
		return Util.produceElementXML(anElement);
	}

	public String constructEnvelope(
		String aFrom,
		String aMessageId,
		String aService,
		String aBody) {
		return Util.createEnvelope(Constants.TRANSFORM_REGISTRY_SERVER_APPLICATION, aMessageId, aService, aBody, this);
	}

}
