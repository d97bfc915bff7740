/*
 * GUI command holding the UID list, request method and security policy that load sets; its framing
 * wraps the items in a GetContentRequest that contains an ObjectRefList.
 */
package com.pelrivan.goxmltransform.integration.common;

import java.util.ArrayList;

public class TransformGuiComand extends CommandObject {
		private RegistrySecurityPolicy aNewSecurityPolicy;
		public ArrayList UIDs;
		public String requestMethod;
		
		String getCallEndXml(){
			String endXML=null;
			// Only the content method has framing, so load must have set requestMethod to
			// getContent before either framing method runs.
			if(this.requestMethod.equals(GET_CONTENT_METHOD_CALL)){
				endXML ="</ObjectRefList>"+"</"+IConstants.GET_CONTENT_REQUEST+">";
			}
			return endXML.trim();
		}
		String getCallStartXml(){
			String startXML=null;
			if(this.requestMethod.equals(GET_CONTENT_METHOD_CALL)){
				startXML ="<"+IConstants.GET_CONTENT_REQUEST+"><ObjectRefList>";
			}
			return startXML.trim();
		}
		RegistrySecurityPolicy getSecurityPolicy(){
			return this.aNewSecurityPolicy;
		}
		
		public void load(ArrayList aUIDs, String arequestMethod, RegistrySecurityPolicy aSecurityPolicy){
				UIDs=aUIDs;
				requestMethod=arequestMethod;
				aNewSecurityPolicy= aSecurityPolicy;
		}

}
