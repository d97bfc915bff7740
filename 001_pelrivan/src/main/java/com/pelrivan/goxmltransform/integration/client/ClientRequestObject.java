package com.pelrivan.goxmltransform.integration.client;

import com.pelrivan.goxmltransform.integration.common.RegistrySecurityPolicy;

import org.w3c.dom.Document;

/**
 * Dual purpose class for use in cache and  ClientRequest expected by the TransformEngine
 * Implements the Constructor Contract designated in the EngineRequest Document Object 
 */
public class ClientRequestObject {

	private String theRegistryCodeListUID;
	private String functionString;
	private String stringToReplace;
	private String coreComponentID;
	private String replacementProperty;

	private Document aContentRequestDocument;
	private String substitutedValue;
	private String lookupKey;
	private String requestMethod;
	private RegistrySecurityPolicy aRegistrySecurityPolicy;
	
	private String lookedUpValue;

	/**
	 * Constructor for GoXMLRegistry use
	 * 
	 * @param aFunctionString  - (predicateString)
	 * @param aStringToReplace - (originalString)
	 * @param aCoreComponentID - (core component UID)
	 * @param aReplacementProperty - (translatedString for caller)
	 * @param aTheRegistryCodeListUID - (code list id)
	 * @param aCallingComponent
	 */
	public ClientRequestObject(final String aFunctionString,
			final String aStringToReplace, final String aCoreComponentID,
			final String aReplacementProperty,
			final String aTheRegistryCodeListUID, final String aCallingComponent) {

		// theRegistryCodeListUID and stringToReplace must not be null, because the lookup key and
		// hashCode call methods on them. The lookup key is the code list UID followed directly by
		// the string to replace, so "L1" and "abc" give "L1abc".
		theRegistryCodeListUID = aTheRegistryCodeListUID;
		functionString = aFunctionString;
		stringToReplace = aStringToReplace;
		coreComponentID = aCoreComponentID;
		replacementProperty = aReplacementProperty;

		//initialize lookupkey property for caching
		setLookupKey(theRegistryCodeListUID.concat(stringToReplace));
		// The calling component is kept only inside the security policy, and getCallingComponent
		// reads it back from there.
		aRegistrySecurityPolicy = new RegistrySecurityPolicy(aCallingComponent,
				"TransfromAdminGenericUser");
	}

	/**
	 * Internal method for storing XML request representation
	 * @param aContentDocument
	 */
	void addContentRequestDocument(final Document aContentDocument) {
		// The DOM passed in is stored as given, without a copy.
		aContentRequestDocument = aContentDocument;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(final Object o) {
		// Fields are compared by their text, so equal strings match. requestMethod,
		// lookedUpValue and the content document take no part in the comparison.
		if (o == null || !o.getClass().equals(this.getClass())) {
			return false;
		} else {
			/** Object counts as simple comparison for caching */
			return sameText(replacementProperty, ((ClientRequestObject) o).replacementProperty)
					&& sameText(theRegistryCodeListUID, ((ClientRequestObject) o).theRegistryCodeListUID)
					&& sameText(functionString, ((ClientRequestObject) o).functionString)
					&& sameText(stringToReplace, ((ClientRequestObject) o).stringToReplace)
					&& sameText(coreComponentID, ((ClientRequestObject) o).coreComponentID)
					&& sameText(stringToReplace, ((ClientRequestObject) o).stringToReplace);
		}
	}

	private static boolean sameText(final String a, final String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Method to retrieve XML Document representation
	 * @return DOM Document representation of message for transform to XML 
	 */
	Document getAContentRequestDocument() {
		return aContentRequestDocument;
	}

	/**
	 * Getter method 
	 * @return
	 */
	public String getCallingComponent() {
		return aRegistrySecurityPolicy.getCallingComponentName();
	}

	/**
	 * Getter method - most important for client
	 * @return
	 */
	public String getLookedUpValue() {
		return lookedUpValue;
	}

	/**
	 * Getter method
	 * @return
	 */
	public String getLookupKey() {
		return lookupKey;
	}

	/**
	 * Getter method 
	 * @return
	 */
	public String getRegistryCodeListUID() {
		return theRegistryCodeListUID;
	}

	/**
	 * Getter method
	 * @return
	 */
	public String getReplacementProperty() {
		return replacementProperty;
	}

	/**
	 * Getter method
	 * @return
	 */
	public String getRequestMethod() {
		return requestMethod;
	}

	/**
	 * Getter method
	 * @return
	 */
	public String getStringToReplace() {
		return stringToReplace;
	}

	/**
	 * Getter method
	 * @return
	 */
	String getSubstitutedValue() {
		return substitutedValue;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// The hash is the sum of the code list UID hash and the string-to-replace hash.
		// MultipleResponseConverter rebuilds the same sum from the listID and codeValue attributes
		// to pair replies with requests, so both sides must stay in step. Hashes 5 and 7 give 12.
		return (theRegistryCodeListUID.hashCode() + stringToReplace.hashCode());
	}

	/**
	 * Setter method
	 * @param newLookedUpValue
	 */
	public void setLookedUpValue(final String newLookedUpValue) {
		this.lookedUpValue = newLookedUpValue;
	}

	/**
	 * Setter method
	 * @param newLookupKey
	 */
	void setLookupKey(final String newLookupKey) {
		this.lookupKey = newLookupKey;
	}

	/**
	 * Setter method
	 * @param newRequestMethod
	 */
	public void setRequestMethod(final String newRequestMethod) {
		this.requestMethod = newRequestMethod;
	}

	/**
	 * Setter method
	 * @param newSubstitutedValue
	 */
	void setSubstitutedValue(final String newSubstitutedValue) {
		this.substitutedValue = newSubstitutedValue;
	}

}
