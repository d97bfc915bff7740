/*
 * Contract for evaluating a function string into a result string, which may fail with
 * TransformRegistryException.
 */
package com.pelrivan.goxmltransform.integration.common;

public interface IFunctionHandler {
	public String runFunction(String aFunctionString) throws TransformRegistryException;
}
