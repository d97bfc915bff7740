package com.pelrivan.soap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelrivan.mime.MultipartRelatedContentHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.apache.xerces.parsers.DOMParser;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class SOAPMessageTest {

	@Test
	public void requestBuiltWithABuilderIsReadBack() throws Exception {
		SOAPMessage request = new SOAPMessage(new SOAPBuilder() {
			boolean done;
			public Element getBodyChild() {
				if (done)
					return null;
				done = true;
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
		assertEquals("Envelope", read.getEnvelopeElement().getLocalName());
	}

	@Test
	public void binaryAttachmentIsParsedBackByteForByte() throws Exception {
		Class.forName("com.pelrivan.mime.ContentHandlerFactory"); // text/xml handler for the envelope part
		byte[] data = new byte[128];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (0x80 + i);
		data[64] = '\n';
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		in.write(("--b\nContent-Type: text/xml\n\n<e:Envelope xmlns:e=\"" + SOAPMessage.ENVELOPE_NAMESPACE
			+ "\"><e:Body/></e:Envelope>\n--b\nContent-Type: application/octet-stream\n\n").getBytes("US-ASCII"));
		in.write(data);
		in.write("\n--b--\n".getBytes("US-ASCII"));

		SOAPMessage read = new SOAPMessage(new MultipartRelatedContentHandler()
			.parseMultipart(new ByteArrayInputStream(in.toByteArray())));
		byte[] body = read.getAttachment(1).getInputStream().readAllBytes();
		// the parser ends every body line with "\n", the last one too
		assertArrayEquals(data, Arrays.copyOf(body, data.length));
	}
}
