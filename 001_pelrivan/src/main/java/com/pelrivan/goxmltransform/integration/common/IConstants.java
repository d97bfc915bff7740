/*
 * Shared tag, attribute and setting names used to build registry requests and read their replies;
 * Constants implements this interface to expose them.
 */
package com.pelrivan.goxmltransform.integration.common;

public interface IConstants {

	String GET_CONTENT_REQUEST = "GetContentRequest";
	String SUBMIT_OBJECTS_REQUEST = "SubmitObjectsRequest";

	String GET_CODELIST_LOOKUP_REQUEST_TAG = "CodeListLookupRequest";
	
	String GET_CODE_LIST_HEADER_REQUEST = "GetCodeListHeaderRequest";
	String GET_CODE_LIST_HEADER_RESPONSE = "GetCodeListHeaderResponse";

	String PROPERTIES_TAG = "properties";
	
	String EXTENSIONS_TAG = "extensions";
	
	String CC_CODELIST_EXTENSION_ATTRIBUTE ="codeLists";
	
	String INTERNAL_CODELIST_EXTENSION_ATTRIBUTE = "CodeList";
	
	String COMPONENT_PROPERTIES_ELEMENT_TAG = "componentProperties";
	
	String INTERNAL_PROPERTYLIST_EXTENSION_ATTRIBUTE = "Propertylist";
	/**
	 * UIDRequestWrapper.getRegistryError returns the first child text of the first element with
	 * this tag.
	 */
	String REGISTRY_ERROR_TAG = "RegistryClientError";

	String COMPONENT_TAG = "component";

	String TRANSFORM_XML_EXTENSION_UID_TAG = "UID";
	

	String XML_MIME_HEADER = "text/xml";
	
	/**
	 * UIDProperties.getLocated reads this attribute on the component element and compares it with
	 * "true".
	 */
	String LOCATED_REPSONSE_ATTRIBUTE = "located";

	boolean ENGINE_CACHE_ON = true;

	boolean GUI_CACHE_ON = true;

	/**
	 * This is the same literal that wrapMessage passes as the second envelope argument.
	 */
	String TRANSFORM_REGISTRY_SERVER_APPLICATION = "Transform Registry Server Application";

	String INIT_PAGE = "/registry/init.jsp";

	String REGISTRY_RESPONSE_ID_ATTRIB = "id";

	String REGISTRY_RESPONSE_LOOKUPID_ATTRIB = "listID";

}
