/*
 * Engine client contract: RegistryQueryAssembler maps ENGINE_COMPONENT_ID to code-list lookups.
 * One method resolves a single value from a function string, code list, key, value id, user and
 * server; the other answers a whole batch wrapper.
 */
package com.pelrivan.goxmltransform.integration.common;

import com.pelrivan.goxmltransform.integration.client.MultipleRequestWrapper;

/**
 * engine version of the client interface for a client
 */
public interface ITransformRegistryClient extends ITransformClient {

	public String ENGINE_COMPONENT_ID = "TransformEngine";
	
	public String getRegistryValueBasedOnFunction(
		String aFunctionString,
		String aCodeListId,
		String aKey,
		String aValueID,
		String aUserID,
		String aRegistryServer)
		throws TransformRegistryException ;

	public MultipleRequestWrapper getRegistryValues(MultipleRequestWrapper aMultipleRequestWrapper)
		throws TransformRegistryException;
	
}
