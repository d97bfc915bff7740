package com.pelrivan.goxmltransform.integration.client;

import com.pelrivan.goxmltransform.integration.common.TransformRegistryException;
import com.pelrivan.soap.SOAPMessage;
import com.pelrivan.xml.DOMUtils;

import java.util.ListIterator;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Converter Class for integration with engine
 */

public class MultipleResponseConverter extends ResponseConverter implements IMultipleResponseXMLFormatter {

	/*
	 * (non-Javadoc)
	 * @see IMultipleResponseXMLFormatter#convert(SOAPMessage, MultipleRequestWrapper)
	 */
	public MultipleRequestWrapper convert(final SOAPMessage aSOAPMessage, MultipleRequestWrapper listOfClientRequestObjects)
			throws TransformRegistryException {

		// Build lookup response property array
		if (!super.checkForRegistryError(aSOAPMessage)) {
			listOfClientRequestObjects.setRegistryErrorDoc(aSOAPMessage.getDocument());
			return listOfClientRequestObjects;
		}

		/*************************************************************/
		/** Core Functionality Begins Here ***************************/
		/*************************************************************/
		Document aDocument = aSOAPMessage.getDocument();
		ListIterator it = listOfClientRequestObjects.getAlistofEngineRequest().listIterator();

		while (it.hasNext()) {
			ClientRequestObject aClientRequestObject = (ClientRequestObject) it.next();
			// serialize client api signature to match code list to value pair
			int matchingHashCode = aClientRequestObject.hashCode();
			String matchedLookupValue = reassociate(aDocument, matchingHashCode);
			// set lookedup value
			if (matchedLookupValue != null) {
				aClientRequestObject.setLookedUpValue(matchedLookupValue);
			}
		}

		return listOfClientRequestObjects;
	}

	/**
	 * Reassembly Resulting Lookups back into Document Order property array,
	 * according EngineRequest
	 * @param aDocument
	 * Resulting Lookup Document
	 * @param matchingHashCode
	 * Hashcode used by ClientAPI to identify match
	 * @return
	 * @throws TransformRegistryException
	 */
	private String reassociate(final Document aDocument, final int matchingHashCode)
			throws TransformRegistryException {
		String query = "//Lookup";
		NodeList nl;

		try {
			// The reply is serialized and parsed again for every request before the //Lookup query
			// runs.
			Document doc = DOMUtils.buildDocument(DOMUtils.makeString(aDocument.getDocumentElement()));
			nl = XalanAPI.selectNodeList(doc.getDocumentElement(), query);

			for (int i = 0; i < nl.getLength(); i++) {
				if (nl.item(i).getNodeType() != org.w3c.dom.Node.TEXT_NODE) {
					NamedNodeMap nm = nl.item(i).getAttributes();

					// retrieve code list ref id | code value
					String listID = nm.getNamedItem(
							"listID").getNodeValue();
					String codeValue = nm.getNamedItem(
							"codeValue").getNodeValue();

					// Perform same serialization
					int lookupHash = (listID.hashCode() + codeValue.hashCode());

					// match result
					if (matchingHashCode == lookupHash) {

						// return value on match
						return nm.getNamedItem("value").getNodeValue();
					}
				}
			}

		} catch (SAXException saxException) {
			throw new TransformRegistryException(saxException.getMessage());
		}
		// Null means no Lookup matched this request.
		return null;
	}

}
