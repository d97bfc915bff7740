/*
 * Engine command that accumulates client requests and frames them as a CodeListLookupRequest that
 * contains a LookupList.
 */
package com.pelrivan.goxmltransform.integration.common;

import com.pelrivan.goxmltransform.integration.client.ClientRequestObject;

import java.util.ArrayList;

public class TransformEngineComand extends CommandObject {
		private ArrayList engineRequests=new ArrayList();
		
		String getCallEndXml(){
			return "</LookupList></"+IConstants.GET_CODELIST_LOOKUP_REQUEST_TAG+">";
		}
		String getCallStartXml(){
			return "<"+IConstants.GET_CODELIST_LOOKUP_REQUEST_TAG+"><LookupList>";
		}
	
		public ArrayList getEngineRequests(){
			return this.engineRequests;
		}

		/**
		 * Requests keep insertion order, which becomes the order of the Lookup elements.
		 */
		public void load(ClientRequestObject aEngineRequest){
			engineRequests.add(aEngineRequest);
		}
		
		/**
		 * Returns the text between the first and second dots, so code.Name.x gives Name: the first
		 * dot is at 4, the rest is Name.x, and substring(5, 9) is taken. The input needs at least
		 * two dots.
		 */
		String parseLookupColumnName(String replacementProperty) {

				int indexOfFirstDot= replacementProperty.indexOf(".");
				String temp = replacementProperty.substring(indexOfFirstDot + 1);
				int indexOfSecondDot= temp.indexOf(".");
				return replacementProperty.substring(indexOfFirstDot + 1, indexOfFirstDot + indexOfSecondDot + 1);
		}

}
