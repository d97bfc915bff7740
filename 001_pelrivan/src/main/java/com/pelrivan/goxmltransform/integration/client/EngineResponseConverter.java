package com.pelrivan.goxmltransform.integration.client;

import com.pelrivan.goxmltransform.integration.common.TransformRegistryException;
import com.pelrivan.goxmltransform.integration.common.UIDRequestWrapper;
import com.pelrivan.soap.SOAPMessage;
import com.pelrivan.xml.DOMUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.MessagingException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Converter Class for integration with engine
 */

public class EngineResponseConverter extends ResponseConverter implements IResponseXMLFormatter {

	/*
	 * (non-Javadoc)
	 * @see IResponseXMLFormatter#convert(SOAPMessage, UIDRequestWrapper)
	 */
	public UIDRequestWrapper convert(final SOAPMessage aSOAPMessage, final UIDRequestWrapper aUIDRequestWrapper)
			throws TransformRegistryException {

		HashMap docByIdHash;

		// Build lookup response property array
		if (!super.checkForRegistryError(aSOAPMessage)) {
			aUIDRequestWrapper.setRegistryErrorDoc(aSOAPMessage.getDocument());
			return aUIDRequestWrapper;
		}

		/*************************************************************/
		/** Core Functionality Begins Here ***************************/
		/*************************************************************/
		ArrayList responseList = new ArrayList();
		Document aDocument=null;
		try {
			// Result documents are read from attachment index 1, whose content must be a DOM
			// Document or the cast fails.
			BodyPart aBodyPart = aSOAPMessage.getAttachment(1);
			aDocument = (Document) aBodyPart.getContent();
			docByIdHash = docByID(aDocument);

			// fill docRef objects with resulting content
			List uids = aUIDRequestWrapper.getUIDs();
			for ( int i = 0 ; i < aUIDRequestWrapper.getUIDs().size(); i++) {
				UIDRequestWrapper.UIDProperties aUIDProperties = (UIDRequestWrapper.UIDProperties)uids.get(i);
				String uid = aUIDProperties.uid;

				// Both iterators walk the same HashMap, so each key comes up with its own value.
				// Every matching UID gets its document attached and is cached under that UID.
				Iterator it = docByIdHash.values().iterator();
				Iterator keyIt = docByIdHash.keySet().iterator();
				while (it.hasNext()) {
					String u = (String)keyIt.next();
					Document d = (Document) it.next();
					if (uid.equals(u)) {

						aUIDProperties.addExtensionList(d);

						// add to cache
						RequestCache.addRequest(uid, d);
					}

				}
			}

		} catch (MessagingException messagingException) {
			// Only the message text of the cause is kept.
			throw new TransformRegistryException(messagingException.getMessage());
		} catch (IOException ioException) {
			throw new TransformRegistryException(ioException.getMessage());
		}
		
		return aUIDRequestWrapper;
	}

	/**
	 * Maps the UID of each component found under an extensions element
	 * to a new document holding a copy of that component
	 * @param aDocument
	 * Resulting registry document
	 * @return
	 * UID to Document map
	 */
	private HashMap docByID(final Document aDocument) {
		// uid and doc keep their last values across loop passes. A component outside an extensions
		// element therefore puts the previous pair again, and before the first match that pair is
		// null to null.
		Document doc = null;
		String uid = null;

		// Obj and reference id
		HashMap componentHashMap = new HashMap();
		NodeList aNodeList = aDocument.getElementsByTagName("component");

		for (int h = 0; h < aNodeList.getLength(); h++) {
			if (aNodeList.item(h).getNodeType() != org.w3c.dom.Node.TEXT_NODE) {
				if ((aNodeList.item(h).getParentNode()).getNodeName().equals("extensions")) {
					NamedNodeMap nm = aNodeList.item(h).getAttributes();

					// retrieve component UID
					Node uidAttExtensionDoc = nm.getNamedItem("UID");
					// Each extension component must carry a UID attribute. If a UID repeats, the
					// later component replaces the earlier one in the map.
					uid =  uidAttExtensionDoc.getNodeValue();

					doc = DOMUtils.newDocument();
					// A deep import copies the component into its own document, detached from the
					// reply tree.
					Node component = doc.importNode(aNodeList.item(h), true);
					doc.appendChild(component);
				}
			}
			componentHashMap.put(uid, doc);
		}
		return componentHashMap;
	}

}
