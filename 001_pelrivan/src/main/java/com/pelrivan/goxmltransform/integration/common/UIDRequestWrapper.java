/*
 * Carries a GUI client's UID request to the registry and its replies back. The constructors turn
 * each UID string into a UIDProperties entry with empty property and code-list documents, and they
 * store the caller's security policy. Each entry's extension list, set through addExtensionList,
 * is what getLocated, getPropertyList and getCodeLists read from. getUncachedUIDS returns the
 * entries whose extension list is still null, and setRegistryErrorDoc stores an error reply and
 * sets hasError.
 */
package com.pelrivan.goxmltransform.integration.common;

import com.pelrivan.xml.DOMUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UIDRequestWrapper {

	public class UIDProperties{

	

		/**
		 * setUIDs sets these two to empty documents, while the getters below build fresh documents
		 * from aExtensionList instead of reading these fields.
		 */
		public  Document codeLists;
		public  Document propertyList;
	
		public String uid;
		
		public  Document aExtensionList;
		
		public void addExtensionList(Document anExtensionList) {
			this.aExtensionList=anExtensionList;
		}

		public Document getExtensionList() {

			return this.aExtensionList;
		}
		
		public void addCodeList(Document acodeList) {
			codeLists=acodeList;

		}

		public void addPropertyList(Document apropertyList) {
			propertyList = apropertyList;
		}

		/**
		 * Reads the located attribute of the first component element; the result is true only for
		 * the exact string true. addExtensionList must have run with a document that has such an
		 * element and attribute.
		 */
		public boolean getLocated(){
			NodeList componentNodes = aExtensionList
			.getElementsByTagName(IConstants.COMPONENT_TAG);
			NamedNodeMap aComponentNodeAtts=componentNodes.item(0).getAttributes();
			String located = aComponentNodeAtts.getNamedItem(IConstants.LOCATED_REPSONSE_ATTRIBUTE).getNodeValue();
			if(located.equals("true")){
				return true;
			}else{
				return false;
			}
		}
		/**
		 * Builds a new document with a componentProperties root that holds deep copies of every
		 * properties element; when there are none, the document has no root element.
		 */
		public Document getPropertyList() {
			Document doc = DOMUtils.newDocument();
			
			NodeList aNodeList = aExtensionList.getElementsByTagName(IConstants.PROPERTIES_TAG);
			
			if(aNodeList.getLength()>0){
			
			Element propertiesElem = doc.createElement(IConstants.COMPONENT_PROPERTIES_ELEMENT_TAG);
			doc.appendChild(propertiesElem);
			for (int h = 0; h < aNodeList.getLength(); h++) {
						if(aNodeList.item(h).getNodeType()!=Node.TEXT_NODE && aNodeList.item(h).getNodeName().equals(IConstants.PROPERTIES_TAG)){
							// importNode is needed because a node owned by another document cannot
							// be appended directly, and the extension list itself is not changed.
							Node copy=aNodeList.item(h).cloneNode(true);
							Node imported =doc.importNode(copy, true);
							propertiesElem.appendChild(imported);
						}
			}
			
				return doc;
			}else{
				return doc;
			}
		}

		/**
		 * Works like getPropertyList but for CodeList elements under a codeLists root, and only
		 * CodeList elements whose direct parent is a component element are copied: component >
		 * CodeList is kept, while component > x > CodeList is skipped.
		 */
		public Document getCodeLists() {
	
			Document doc = DOMUtils.newDocument();
			NodeList aNodeList = aExtensionList.getElementsByTagName(IConstants.INTERNAL_CODELIST_EXTENSION_ATTRIBUTE);
			if(aNodeList.getLength()>0){
			
				Element codeListsElem = doc.createElement(IConstants.CC_CODELIST_EXTENSION_ATTRIBUTE);
				doc.appendChild(codeListsElem);
						for (int h = 0; h < aNodeList.getLength(); h++) {
									
									if(aNodeList.item(h).getNodeType()!=Node.TEXT_NODE&& aNodeList.item(h).getParentNode().getNodeName().equals("component")){
										Node copy=aNodeList.item(h).cloneNode(true);
										Node imported =doc.importNode(copy, true);
										codeListsElem.appendChild(imported);
									}

						
						}
				
				return doc;
			}else{
				return doc;
			}
		}
	}

	/**
	 * hasError becomes true only through setRegistryErrorDoc, and nothing here resets it.
	 */
	public boolean hasError = false;
	/**
	 * Holds the last entry that setUIDs created, or null if the UID list was empty.
	 */
	public UIDProperties aUIDProperties; 
	public String registryServer;
	private Document registryErrorDoc;
	/**
	 * One UIDProperties per input UID, in input order; ContentRequestBuilder's GUI branch casts
	 * each item to UIDProperties.
	 */
	List UIDs=new ArrayList();
	private RegistrySecurityPolicy aRegistrySecurityPolicy;

/**
	 * @param anUIDList
	 * @param callingGuiInterface
	 * @param userID
	 * @param aRegistryServer
	 */
	public UIDRequestWrapper(ArrayList anUIDList, String callingGuiInterface, String userID, String aRegistryServer) {
		this.setUIDs(anUIDList);
	    this.registryServer = aRegistryServer;
	    this.aRegistrySecurityPolicy = new RegistrySecurityPolicy(callingGuiInterface, userID);
	}
	
/**
 * @param anUIDList
 * @param callingGuiInterface
 * @param aUsername
 * @param aPassword
 * @param aRegistryServer
 */
	public UIDRequestWrapper(ArrayList anUIDList, String callingGuiInterface, String aUsername, String aPassword, String aRegistryServer) {
		this.setUIDs(anUIDList);
	    this.registryServer = aRegistryServer;
	    this.aRegistrySecurityPolicy = new RegistrySecurityPolicy(callingGuiInterface,aUsername,aPassword);
	}
	public RegistrySecurityPolicy getARegistrySecurityPolicy() {
		return this.aRegistrySecurityPolicy;
	}
	public String getRegistryError(){
		// Valid only after setRegistryErrorDoc has stored a document with a RegistryClientError
		// element that has a child node.
		return this.registryErrorDoc.getElementsByTagName(IConstants.REGISTRY_ERROR_TAG).item(0).getFirstChild().getNodeValue();
	}
	public String getRegistryServer() {
		return registryServer;
	}
	public List getUIDs() {
		return this.UIDs;
	}

	/**
	 * Works on a shallow clone, so UIDs keeps all of its entries while the returned entries are
	 * the same objects; with three entries where only the second has an extension list, the first
	 * and third come back.
	 */
	public List getUncachedUIDS() {
		ArrayList  list = (ArrayList)this.UIDs;
		ArrayList clonedlist = (ArrayList) list.clone();
		Iterator it = clonedlist.iterator();
		while (it.hasNext()) {
			UIDProperties prop= (UIDProperties)it.next();
			if(!(prop.aExtensionList==null)){
				it.remove();
			}
		}
		return clonedlist;
	}
	public void setRegistryErrorDoc(Document newRegistryErrorDoc){
		this.hasError=true;
		this.registryErrorDoc=newRegistryErrorDoc;
	}
	/**
	 * Each element must be a String or the cast throws ClassCastException; duplicate UIDs become
	 * separate entries.
	 */
	private void setUIDs(ArrayList newUIDs) {
		  
		for(int i=0; i<newUIDs.size();i++){
			this.aUIDProperties = new UIDProperties();
			this.aUIDProperties.uid =(String)newUIDs.get(i);
			aUIDProperties.addPropertyList(new DocumentImpl()); 
			aUIDProperties.addCodeList(new DocumentImpl());
			this.UIDs.add(aUIDProperties);
		}
	    
	}

}
