/*
 * Base client interface that holds the function marker string inherited by the engine and GUI
 * client interfaces.
 */
package com.pelrivan.goxmltransform.integration.common;

public interface ITransformClient {

	public String FUNC_REGISTRY_REPLACE = "@RegistryReplace";

}
