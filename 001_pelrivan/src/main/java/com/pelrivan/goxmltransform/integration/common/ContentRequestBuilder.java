/*
 * Turns a loaded command object into a parsed DOM request document. buildRequest takes the
 * command's start and end XML and fills the middle with one empty element per item: Lookup
 * elements for engine requests, CodeList elements for extension UIDs and ObjectRef elements for
 * GUI UIDs, with each attribute value escaped. It also picks the calling component name.
 * wrapMessage then places that body in an envelope from Util.createEnvelope and parses it with
 * Xerces, so the caller receives a Document rather than a string.
 */
package com.pelrivan.goxmltransform.integration.common;

import com.pelrivan.goxmltransform.integration.client.ClientRequestObject;
import com.pelrivan.xml.DOMUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ContentRequestBuilder {
	public static final String STRING_TO_REPLACE_PROPERTY = "codeValue";
	public static final String COLUMN_LOOKUP_PROPERTY = "codeName";
	public static final String REPLACEMENT_RESULT_TAG = "value";
	public static final String LOOKUP_LIST_TAG = "Lookup";

	/**
	 * The output is always start XML, then items, then end XML. The extension test must come
	 * before the GUI test because TransformExtensionCommand extends TransformGuiComand, so a GUI
	 * instanceof test would also match extension commands and emit ObjectRef instead of CodeList
	 * elements.
	 */
	public Document buildRequest(CommandObject aCommandObject)
		throws SAXException, IOException {
		boolean debug=false;
		StringBuffer buffer = new StringBuffer();
		String callingComponentName=null;
	
		// DEFAULT BEFORE METHOD
		
		String aGetContentRequestStart =aCommandObject.getCallStartXml().trim();
		String aGetContentRequestEnd = aCommandObject.getCallEndXml().trim();
	
		
		// ENGINE SPECIFIC METHOD
		
		if (aCommandObject instanceof TransformEngineComand) {
			ClientRequestObject aEngineRequest=null;
			TransformEngineComand engineCommandObj=(TransformEngineComand)aCommandObject;
			if(debug)System.out.println("instanceof TransformEngineCommand");
				Iterator engineRequestsIterator= engineCommandObj.getEngineRequests().iterator();
				buffer.append(aGetContentRequestStart);
			while(engineRequestsIterator.hasNext()) {
				aEngineRequest=(ClientRequestObject)engineRequestsIterator.next();	
				// Each engine request becomes one Lookup element; for example, UID L1, replacement
				// property a.b.c and string x give listID="L1" codeName="b" codeValue="x".
				String uid =aEngineRequest.getRegistryCodeListUID().trim();
				
				buffer.append(
				new StringBuffer()
				.append("<")
				.append(LOOKUP_LIST_TAG)
				.append(" ")
				.append("listID=")
				.append("\"")
				.append(escapeAttribute(uid))
				.append("\"")
				.append(" ")
				.append("codeName")
				.append("=")
				.append("\"")
				.append(escapeAttribute(engineCommandObj.parseLookupColumnName(aEngineRequest.getReplacementProperty().trim())))
				.append("\"")
				.append(" ")
				.append("codeValue")
				.append("=")
				.append("\"")
				.append(escapeAttribute(aEngineRequest.getStringToReplace().trim()))
				.append("\"")
				.append("/>")
				.toString());
			
		
			}
			
			buffer.append(aGetContentRequestEnd);
			// The component name is read from the last request iterated, so the command needs at
			// least one request, and all of its requests are expected to share one calling
			// component.
			callingComponentName=aEngineRequest.getCallingComponent().trim();
	
		}else if(aCommandObject instanceof TransformExtensionCommand){
			if(debug)System.out.println("instanceof TransformExtensionCommand");
			// The cast is to the GUI parent class to reach UIDs and getSecurityPolicy; here UIDs
			// holds plain strings, while in the GUI branch it holds UIDProperties.
			TransformGuiComand extensionCommand=(TransformGuiComand)aCommandObject;
			Iterator uidIterator = extensionCommand.UIDs.iterator();
			buffer.append(aGetContentRequestStart);
			while (uidIterator.hasNext()) {
				String uid = (String)uidIterator.next();
				buffer.append(
					new StringBuffer()
					.append("<")
					.append("CodeList")
					.append(" ")
					.append("id=")
					.append("\"")
					.append(escapeAttribute(uid.trim()))
					.append("\"")
					.append("/>")
					.toString());
			}
			
			callingComponentName = extensionCommand.getSecurityPolicy().getCallingComponentName().trim();
			buffer.append(aGetContentRequestEnd);
	
		} else if(aCommandObject instanceof TransformGuiComand){
			if(debug)System.out.println("instanceof TransformGUICommand");
			TransformGuiComand guiCommand=(TransformGuiComand)aCommandObject;
			Iterator uidIterator = guiCommand.UIDs.iterator();
			buffer.append(aGetContentRequestStart);
			while (uidIterator.hasNext()) {
				// GUI commands carry UIDProperties objects, and only their uid string is sent.
				UIDRequestWrapper.UIDProperties uidProps= (UIDRequestWrapper.UIDProperties)uidIterator.next();
				buffer.append(
					new StringBuffer()
					.append("<")
					.append("ObjectRef")
					.append(" ")
					.append("id=")
					.append("\"")
					.append(escapeAttribute(uidProps.uid.trim()))
					.append("\"")
					.append("/>")
					.toString());
			}
			buffer.append(aGetContentRequestEnd);
			callingComponentName = guiCommand.getSecurityPolicy().getCallingComponentName().trim();
		}

		// DEFAULT AFTER METHOD

		return wrapMessage(callingComponentName,buffer);

	}
	
	// escapes a value so it can be placed inside a double-quoted XML attribute
	private static String escapeAttribute(String value) {
		// Example: a"b&c becomes a&quot;b&amp;c.
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Only ampersand, less-than and double quote are replaced, and every other character
			// is copied unchanged; because the input is read one character at a time, an inserted
			// &amp; is never escaped a second time.
			switch (c) {
				case '&':
					escaped.append("&amp;");
					break;
				case '<':
					escaped.append("&lt;");
					break;
				case '"':
					escaped.append("&quot;");
					break;
				default:
					escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	/**
	 * Passes the calling component name, two fixed strings, the body and a
	 * RegistryMessageWrapperConstructor to Util.createEnvelope, then parses the resulting string;
	 * malformed XML surfaces as SAXException.
	 */
	private Document wrapMessage(String callingComponentName,StringBuffer buffer) throws SAXException, IOException{
		InputSource is = new InputSource(
			new StringReader(
			Util.createEnvelope(
				callingComponentName,
				"Transform Registry Server Application",
				"Content query request",
				buffer.toString(),
				new RegistryMessageWrapperConstructor())));

		DOMParser domParser = new DOMParser();
		domParser.parse(is);

		// The document is serialized only when serious client debugging is on, and in that case
		// Constants.log must already have been assigned.
		if (Constants.CLIENT_DEBUG_SERIOUS) {
			Constants.log.println(
				new StringBuffer()
					.append(getClass())
					.append(" buildRequest returning ")
					.append(DOMUtils.makeString(domParser.getDocument()))
					.toString());
		}
		return domParser.getDocument();
	}
}
