package com.pelrivan.standin;

import com.pelrivan.goxmltransform.integration.common.ContentRequestBuilder;
import com.pelrivan.goxmltransform.integration.common.IConstants;
import com.pelrivan.goxmltransform.integration.common.IRegistryMessageConstants;
import com.pelrivan.soap.SOAPException;
import com.pelrivan.soap.SOAPMessage;
import com.pelrivan.soap.SOAPRequest;
import com.pelrivan.soap.SOAPResponse;
import com.pelrivan.soap.SOAPServlet;
import com.pelrivan.xml.DOMUtils;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.servlet.ServletException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the maker's registry server, the SOAP servlet that
 * TransformRegistryClient talks to (it can't be had).
 * <p>
 * Answers the two requests the client sends, from the registry data file named
 * by the init parameter <code>data</code>:
 * <ul>
 * <li>CodeListLookupRequest (getRegistryValueBasedOnFunction, getRegistryValues):
 *   each Lookup comes back with a <code>value</code> attribute. The code list
 *   <code>listID</code> names two columns (its codeName and codeValue attributes);
 *   the row whose column <code>codeName</code> holds <code>codeValue</code>
 *   gives the other column's text, and a code no row holds gives "".</li>
 * <li>GetContentRequest (getUIDs): an attachment with one component per
 *   ObjectRef under an extensions element, copied from the data file with
 *   located="true", or an empty one with located="false".</li>
 * </ul>
 * Unknown code lists and requests are answered with a RegistryClientError.
 * <pre>
 * &lt;registry&gt;
 *   &lt;CodeList id="ISO3166" codeName="Country" codeValue="Code"&gt;
 *     &lt;Row Country="Germany" Code="DE"/&gt;
 *   &lt;/CodeList&gt;
 *   &lt;component UID="uid-country"&gt;
 *     &lt;properties&gt;&lt;Label&gt;Country&lt;/Label&gt;&lt;/properties&gt;
 *     &lt;CodeList id="ISO3166" codeName="Country" codeValue="Code"/&gt;
 *   &lt;/component&gt;
 * &lt;/registry&gt;
 * </pre>
 */
public class RegistryServlet extends SOAPServlet {

  // The root element of the registry data file.
  Element registry;

  /**
   * Reads the registry data file.
   */
  public void init() throws ServletException {

    super.init();
    String data = getInitParameter("data");
    try {
      InputStream in = new FileInputStream(data);
      registry = DOMUtils.buildDocument(in).getDocumentElement();
      in.close();
    } catch (Exception e) {
      throw new ServletException("Can't read the registry data file " + data + ": " + e, e);
    }

  }

  /**
   * Answers the request found in the SOAP Body.
   */
  public void service( SOAPRequest request, SOAPResponse response )
    throws SOAPException {

    Element query = DOMUtils.getFirstChildElement(request.getMessage().getBodyElement());
    String name = (query == null) ? "" : query.getTagName();

    SOAPMessage reply = new SOAPMessage();
    Element body = reply.getBodyElement();
    try {
      if (name.equals(IConstants.GET_CODELIST_LOOKUP_REQUEST_TAG)) {
        Element list = DOMUtils.addChildElement(
          DOMUtils.addChildElement(body, "CodeListLookupResponse"), "LookupList");
        NodeList lookups = query.getElementsByTagName(ContentRequestBuilder.LOOKUP_LIST_TAG);
        for (int i = 0; i < lookups.getLength(); i++) {
          Element lookup = (Element)reply.getDocument().importNode(lookups.item(i), false);
          lookup.setAttribute(ContentRequestBuilder.REPLACEMENT_RESULT_TAG, lookup(lookup));
          list.appendChild(lookup);
        }
      } else if (name.equals(IConstants.GET_CONTENT_REQUEST)) {
        DOMUtils.addChildElement(body, IRegistryMessageConstants.GET_CONTENTS_RESPONSE);
        reply.addAttachment(IConstants.XML_MIME_HEADER, extensions(query));
        reply.saveChanges();
      } else {
        throw new IllegalArgumentException("The registry does not answer " + name + " requests");
      }
    } catch (IllegalArgumentException iae) {
      reply = new SOAPMessage();
      DOMUtils.addChildText(DOMUtils.addChildElement(reply.getBodyElement(),
        IConstants.REGISTRY_ERROR_TAG), iae.getMessage());
    } catch (Exception e) {
      throw new SOAPException(e.toString(), SOAPException.FC_SERVER);
    }
    response.setMessage(reply);

  }

  /**
   * @return the value of the other column in the row whose column codeName
   *   holds codeValue, or "" if no row does
   */
  String lookup(Element request) {

    String listID = request.getAttribute(IConstants.REGISTRY_RESPONSE_LOOKUPID_ATTRIB);
    String column = request.getAttribute(ContentRequestBuilder.COLUMN_LOOKUP_PROPERTY);
    String code = request.getAttribute(ContentRequestBuilder.STRING_TO_REPLACE_PROPERTY);

    Element list = find(IConstants.INTERNAL_CODELIST_EXTENSION_ATTRIBUTE, "id", listID);
    if (list == null) {
      throw new IllegalArgumentException("Code list " + listID + " is not in the registry");
    }
    String other;
    if (column.equals(list.getAttribute("codeName"))) {
      other = list.getAttribute("codeValue");
    } else if (column.equals(list.getAttribute("codeValue"))) {
      other = list.getAttribute("codeName");
    } else {
      throw new IllegalArgumentException("Code list " + listID + " has no column " + column);
    }

    NodeList rows = list.getElementsByTagName("Row");
    for (int i = 0; i < rows.getLength(); i++) {
      Element row = (Element)rows.item(i);
      if (code.equals(row.getAttribute(column))) {
        return row.getAttribute(other);
      }
    }
    return "";

  }

  /**
   * @return an extensions document with one component for each ObjectRef of the request
   */
  Document extensions(Element request) {

    Document doc = DOMUtils.newDocument();
    Element extensions = DOMUtils.addChildElement(doc, IConstants.EXTENSIONS_TAG);
    NodeList refs = request.getElementsByTagName("ObjectRef");
    for (int i = 0; i < refs.getLength(); i++) {
      String uid = ((Element)refs.item(i)).getAttribute(IConstants.REGISTRY_RESPONSE_ID_ATTRIB);
      Element found = find(IConstants.COMPONENT_TAG, IConstants.TRANSFORM_XML_EXTENSION_UID_TAG, uid);
      Element component;
      if (found != null) {
        component = (Element)doc.importNode(found, true);
      } else {
        component = doc.createElement(IConstants.COMPONENT_TAG);
        component.setAttribute(IConstants.TRANSFORM_XML_EXTENSION_UID_TAG, uid);
      }
      component.setAttribute(IConstants.LOCATED_REPSONSE_ATTRIBUTE, String.valueOf(found != null));
      extensions.appendChild(component);
    }
    return doc;

  }

  /**
   * @return the element of the data file's root with this name and attribute value, or null
   */
  Element find(String tag, String attribute, String value) {

    NodeList nl = registry.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
      if (nl.item(i) instanceof Element) {
        Element e = (Element)nl.item(i);
        if (e.getTagName().equals(tag) && e.getAttribute(attribute).equals(value)) {
          return e;
        }
      }
    }
    return null;

  }

}
