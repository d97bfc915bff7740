/*
 * Extension variant of the GUI command: it frames its UIDs as a GetCodeListHeaderRequest that
 * contains a CodeListList, whatever requestMethod holds.
 */
package com.pelrivan.goxmltransform.integration.common;

public class TransformExtensionCommand extends TransformGuiComand {
		
	String getCallEndXml(){
		return "</CodeListList></"+ IConstants.GET_CODE_LIST_HEADER_REQUEST+">";
	}
	String getCallStartXml(){
		return "<"+IConstants.GET_CODE_LIST_HEADER_REQUEST+"><CodeListList>";
	}
}
