/*
 * Checked exception carrying a message for failures in registry request assembly and lookup.
 */
package com.pelrivan.goxmltransform.integration.common;

public class TransformRegistryException extends Exception {

	public TransformRegistryException(String s) {
		super(s);
	}
}
