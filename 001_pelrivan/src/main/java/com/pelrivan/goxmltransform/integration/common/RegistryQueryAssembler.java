/*
 * Turns client requests into a loaded command object ready for ContentRequestBuilder. The engine
 * overload collects ClientRequestObjects into one engine command and tags each with a request
 * method derived from its calling component. The GUI and extension overload derives the method
 * once, from the security policy's component name: the content method produces a GUI command
 * holding the UID list as given, and any other known method produces an extension command holding
 * the UIDs with duplicates removed. Unknown component names fail with TransformRegistryException.
 */
package com.pelrivan.goxmltransform.integration.common;

import com.pelrivan.goxmltransform.integration.client.ClientRequestObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class RegistryQueryAssembler {
	
	private static final String CODELIST_HEADER_REQUEST="codeListHeaderRequest";
	/*
	 * engine version ...
	 */ 
	public CommandObject commandObjectQueryHandler(ArrayList multipleEngineRequest) throws TransformRegistryException{
		TransformEngineComand aCommandObject =null;
		ClientRequestObject aEngineRequest=null;
		try {
			aCommandObject =
				(TransformEngineComand)CommandObjectFactory.createCommandObject(CommandObject.ENGINE_COMMAND);
			
			String requestMethod=null;
			Iterator it = multipleEngineRequest.iterator();
			while (it.hasNext()) {
				aEngineRequest = (ClientRequestObject)it.next();
				if(!(aEngineRequest instanceof ClientRequestObject)){
					throw new TransformRegistryException("The ArrayList must be typed with ClientRequestObject");
				}
				// A request from an unknown component throws here, and the requests already loaded
				// are abandoned with the command.
				requestMethod=getRequestType(aEngineRequest.getCallingComponent());
				aEngineRequest.setRequestMethod(requestMethod);
				
				aCommandObject.load(aEngineRequest);
					
			}
		} catch (TransformRegistryException e) {
			throw e;
		}
		
		return aCommandObject;
	}
	
	/*
	 * gui and extension version
	 */
	public CommandObject commandObjectQueryHandler(List aUIDList, RegistrySecurityPolicy aSecurityPolicy) throws TransformRegistryException{
		CommandObject aCommandObject =null;
		try {
			String requestMethod=null;
			
			// Only the GUI id maps to the content method, so both the engine id and the extensions
			// id reach the else branch and build an extension command.
			requestMethod=getRequestType(aSecurityPolicy.getCallingComponentName());
			if(requestMethod.equals(CommandObject.GET_CONTENT_METHOD_CALL)){
				aCommandObject =
					CommandObjectFactory.createCommandObject(CommandObject.GUI_COMMAND);
					TransformGuiComand guiCommand=(TransformGuiComand)aCommandObject;
					// The list must be an ArrayList because it is cast, and the GUI command keeps
					// this same list instance.
					guiCommand.load((ArrayList)aUIDList, requestMethod, aSecurityPolicy);
			}else{
				aCommandObject = CommandObjectFactory
					.createCommandObject(CommandObject.EXTENSION_COMMAND);
					TransformExtensionCommand extensionCommand=(TransformExtensionCommand)aCommandObject;
					// duplicate UIDs are dropped
					HashSet aSet = new HashSet(aUIDList);
					// A HashSet does not keep the caller's order, so the CodeList elements may
					// come out in any order.
					extensionCommand.load(new ArrayList(aSet),requestMethod,aSecurityPolicy);
			}
				
		} catch (TransformRegistryException e) {
			throw e;
		}
		
		return aCommandObject;
	}
			/**
			 * Maps a calling component id to a request method; for example, TransformEngine gives
			 * codeListLookup and extensions gives getCodeListHeader.
			 */
			private String getRequestType(String aComponentID) throws TransformRegistryException{
			
			String requestType=null;
			
			if(aComponentID.equals(ITransformGUIClient.GUI_COMPONENT_ID)){
				requestType=CommandObject.GET_CONTENT_METHOD_CALL;
			}else if(aComponentID.equals(ITransformRegistryClient.ENGINE_COMPONENT_ID)){
				requestType=CommandObject.GET_CODELIST_LOOKUP_METHOD_CALL;
			}else if(aComponentID.equals(ITransformGUIClient.EXTENSIONS_ID)){
				requestType=CommandObject.GET_CODE_LIST_HEADER_REQUEST;
			}else{
				throw new TransformRegistryException("RegistryQueryAssembler: unknown calling ID "+ aComponentID);
			}
			return requestType;
		}
		
	
}
