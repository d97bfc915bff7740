/*
 * Default handler that returns the function string it is given unchanged, without evaluating it.
 */
package com.pelrivan.goxmltransform.integration.common;

public class FunctionHandler implements IFunctionHandler {

	public String runFunction(String aFunctionString) throws TransformRegistryException {
		return aFunctionString;
	}

}
