package com.pelrivan.goxmltransform.integration.client;

import java.util.ArrayList;

import org.w3c.dom.Document;

/**
 * DataWrapper for Transform Engine
 */

public class MultipleRequestWrapper {
	
	//EngineRequestObjects
	private ArrayList alistofEngineRequest = new ArrayList();

	String acomponentID;
	String auserID;
	String apassword;
	String adefaultRegistryServer;
	
	private Document registryErrorDoc;
	
	public boolean hasError = false;

	/**
	 * This is the ctor to create a EngineRequestDocument essentially,  using the 
	 * ClientRequestObjects supplied by the ClientTransformRequestList 
	 * @param listofClientRequestObjects
	 */
	public MultipleRequestWrapper(ClientRequests listofClientRequestObjects,String componentID,String userID, String password, String defaultRegistryServer) {
		
		// The wrapper holds the ClientRequests list itself, so requests added there later also
		// show up here.
		alistofEngineRequest = listofClientRequestObjects.getRequests(); // ArrayList
		acomponentID = componentID;
		auserID = userID;
		apassword = password;
		 adefaultRegistryServer = defaultRegistryServer;
		
	
		
	}

	/**
	 * @return ArrayList
	 */
	public ArrayList getAlistofEngineRequest() {
		return alistofEngineRequest;
	}

	public String getRegistryError() {
		// The error document must contain a RegistryClientError element with a child node. Before
		// setRegistryErrorDoc is called, the document is null.
		return registryErrorDoc.getElementsByTagName("RegistryClientError").item(0).getFirstChild().getNodeValue();
	}

	/**
	 * @return Document
	 */
	public Document getRegistryErrorDoc() {
		return registryErrorDoc;
	}

	/**
	 * @return
	 */
	public boolean isHasError() {
		return hasError;
	}

	/**
	 * @param newHasError
	 */
	public void setHasError(boolean newHasError) {
		hasError = newHasError;
	}

	/**
	 * @param newRegistryErrorDoc
	 */
	public void setRegistryErrorDoc(Document newRegistryErrorDoc) {
		// Setting an error document also raises the error flag, and only setHasError lowers it.
		hasError = true;
		this.registryErrorDoc = newRegistryErrorDoc;
	}

}
