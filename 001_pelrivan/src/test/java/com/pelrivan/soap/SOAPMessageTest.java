/*
 * Round-trips a SOAPMessage. A builder supplies one Lookup body child, the message is written to
 * bytes and parsed back with Xerces, and then the attribute, the text and the envelope's local
 * name are checked.
 */
package com.pelrivan.soap;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.xerces.parsers.DOMParser;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class SOAPMessageTest {

	@Test
	public void requestBuiltWithABuilderIsReadBack() throws Exception {
		SOAPMessage request = new SOAPMessage(new SOAPBuilder() {
			// done makes the builder return the Lookup element on the first call and null on every
			// later call.
			boolean done;
			public Element getBodyChild() {
				if (done)
					return null;
				done = true;
				// document is not declared here, so it comes from SOAPBuilder; the body element
				// must be created from it.
				Element lookup = document.createElement("Lookup");
				lookup.setAttribute("codeValue", "US");
				lookup.appendChild(document.createTextNode("United States"));
				return lookup;
			}
		});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		request.writeTo(out);

		DOMParser parser = new DOMParser();
		parser.parse(new InputSource(new ByteArrayInputStream(out.toByteArray())));
		SOAPMessage read = new SOAPMessage(parser.getDocument());
		Element lookup = (Element) read.getBodyElement().getElementsByTagName("Lookup").item(0);
		assertEquals("US", lookup.getAttribute("codeValue"));
		assertEquals("United States", lookup.getFirstChild().getNodeValue());
		// Finding the Envelope element after parsing shows that writeTo wrapped the body in a full
		// envelope.
		assertEquals("Envelope", read.getEnvelopeElement().getLocalName());
	}
}
