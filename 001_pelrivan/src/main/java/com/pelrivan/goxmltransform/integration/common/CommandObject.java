/*
 * Abstract base for registry request commands: each subclass supplies the opening and closing XML
 * that ContentRequestBuilder puts around its item elements, and the strings name command kinds and
 * request methods.
 */
package com.pelrivan.goxmltransform.integration.common;

public abstract class CommandObject {
	
	public static String GET_CONTENT_METHOD_CALL="getContent";
	public static String GET_CODE_LIST_HEADER_REQUEST="getCodeListHeader";
	public static String GUI_COMMAND="guiCommand";
	public static String ENGINE_COMMAND="engineCommand";
	public static String EXTENSION_COMMAND="extensionCommand";
	public static String GET_CODELIST_LOOKUP_METHOD_CALL="codeListLookup";
	abstract String getCallEndXml();
	abstract String getCallStartXml();

}
