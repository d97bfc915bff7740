/*
 * Runs SOAPExample.main against a server from StandInServers and checks what it prints. A second
 * test sends a SOAPMessage with a text attachment straight to the registry path through
 * SOAPConnection and checks that the lookup is still answered. Each test starts its own server on
 * a free port and stops it in a finally block. The temporary folder is a per-test Rule, so the
 * tests share no files.
 */
package com.pelrivan.soap;

import static org.junit.Assert.assertTrue;

import com.pelrivan.standin.StandInServers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.URL;

import org.apache.xerces.parsers.DOMParser;
import org.eclipse.jetty.server.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/**
 * SOAPExample sends a request file with SOAPConnection to a SOAPServlet (SOAPExample itself,
 * hosted with the registry stand-in in an embedded Jetty) and prints the reply; a request with
 * an attachment reaches the registry stand-in as one without.
 */
public class SOAPExampleTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes text to a new file in the per-test folder. TemporaryFolder.newFile fails if the name
	 * already exists, so each name can be used only once per test.
	 */
	File write(String name, String text) throws Exception {
		File file = folder.newFile(name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	/**
	 * List L has one row mapping Name Euro to Code EUR. REQUEST asks for codeValue Euro under
	 * codeName Name, so the reply should carry value EUR.
	 */
	static final String REGISTRY = "<registry><CodeList id=\"L\" codeName=\"Name\" codeValue=\"Code\">"
		+ "<Row Name=\"Euro\" Code=\"EUR\"/></CodeList></registry>";

	static final String REQUEST = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
		+ "<SOAP-ENV:Body><CodeListLookupRequest><LookupList><Lookup listID=\"L\" codeName=\"Name\" codeValue=\"Euro\"/>"
		+ "</LookupList></CodeListLookupRequest></SOAP-ENV:Body></SOAP-ENV:Envelope>";

	@Test
	public void requestFileIsSentAndTheReplyPrinted() throws Exception {
		File data = write("registry.xml", REGISTRY);
		File request = write("request.xml", REQUEST);
		Server server = StandInServers.start(0, data.getPath(), folder.newFolder("maps"));
		// System.out is replaced by a buffer to capture what main prints. It is restored in
		// finally, even if main throws, so later tests print normally.
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Autoflush ensures every println reaches the buffer before it is read.
			System.setOut(new PrintStream(out, true));
			SOAPExample.main(new String[] {request.getPath(),
				"http://localhost:" + StandInServers.getPort(server) + StandInServers.EXAMPLE_PATH});
		} finally {
			System.setOut(stdout);
			server.stop();
		}
		String printed = out.toString();
		// The printed text is passed as the assertion message, so a failure shows what main
		// actually wrote.
		assertTrue(printed, printed.contains("Reading Response:"));
		assertTrue(printed, printed.contains("This is a SOAP Response!"));
	}

	@Test
	public void requestWithAnAttachmentIsAnsweredAsWithout() throws Exception {
		DOMParser parser = new DOMParser();
		parser.parse(new InputSource(new StringReader(REQUEST)));
		SOAPMessage message = new SOAPMessage(parser.getDocument());
		// The attachment is the only difference from the plain request, and the reply must still
		// contain value="EUR".
		message.addAttachment("text/plain", "a note");
		Server server = StandInServers.start(0, write("registry.xml", REGISTRY).getPath(), folder.newFolder("maps"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			SOAPConnection connection = new SOAPConnection(
				new URL("http://localhost:" + StandInServers.getPort(server) + StandInServers.REGISTRY_PATH));
			connection.setMessage(message);
			// connect sends the message and returns the reply, which is written into out for the
			// check below.
			connection.connect().writeTo(out);
		} finally {
			server.stop();
		}
		assertTrue(out.toString(), out.toString().contains("value=\"EUR\""));
	}
}
