package com.pelrivan.goxmltransform.integration.client;

import java.util.ArrayList;

/**
 * Convenience class for generating new list / client interface.  Eliminates
 * requirement for engine and client to both reference object within  
 * flexibility.
 */
public class ClientRequests {

	private ArrayList requests = new ArrayList();

	/**
	 * @param aFunctionString
	 * @param aStringToReplace
	 * @param aCoreComponentID
	 * @param aReplacementProperty
	 * @param aTheRegistryCodeListUID
	 * @param aCallingComponent
	 */
	public void addRequest(final String aFunctionString,
			final String aStringToReplace, final String aCoreComponentID,
			final String aReplacementProperty,
			final String aTheRegistryCodeListUID,
			final String aCallingComponent) {

		// Each call appends one new request in call order, and duplicates are kept.
		requests.add(new ClientRequestObject(aFunctionString, aStringToReplace,
				aCoreComponentID, aReplacementProperty,
				aTheRegistryCodeListUID, aCallingComponent));
	}

	private void clearRequests() {
		requests.clear();
	}

	ArrayList getRequests() {
		// This returns the live list rather than a copy, so MultipleRequestWrapper shares it.
		return requests;
	}
}
