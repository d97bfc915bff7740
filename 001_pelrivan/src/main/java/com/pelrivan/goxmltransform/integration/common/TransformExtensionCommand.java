package com.pelrivan.goxmltransform.integration.common;

/**
 * Reuses the GUI command's UIDs, load and security policy. Its start and end XML do not depend on
 * requestMethod.
 */
public class TransformExtensionCommand extends TransformGuiComand {
		
	String getCallEndXml(){
		String endXML ="</CodeListList></"+ IConstants.GET_CODE_LIST_HEADER_REQUEST+">";
		return endXML;
	}
	String getCallStartXml(){
		String startXML ="<"+IConstants.GET_CODE_LIST_HEADER_REQUEST+"><CodeListList>";
		return startXML;
	}
}
