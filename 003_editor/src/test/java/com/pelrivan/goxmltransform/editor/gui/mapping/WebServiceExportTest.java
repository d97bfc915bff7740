/*
 * Exports the mapping template through the File menu's Web Service dialog to the transform service
 * StandInServers starts, then checks what the service stored and what the editor kept. The
 * dialog's text fields are filled through EditorDriver.onEdt and the id is read from the
 * confirmation message. That id is then compared with WebService's static template id and with the
 * files <id>.xch and <id>.txt in the maps folder. It is also compared with the project's web
 * service id and with the project data.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrivan.goxmltransform.editor.EditorDriver;
import com.pelrivan.standin.StandInServers;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File > Export Template > Web Service keeps the template in the transform service (its stand-in)
 * and the id it gets in the project.
 */
public class WebServiceExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final MappingFixture f = new MappingFixture();
	private Server server;

	@After
	public void tearDown() throws Exception {
		f.d.stop();
		if (server != null) {
			server.stop();
		}
	}

	@Test(timeout = 60000)
	public void theTemplateIsKeptByTheTransformServiceUnderTheIdShown() throws Throwable {
		File registry = tmp.newFile("registry.xml");
		Files.write(registry.toPath(), "<registry/>".getBytes());
		File maps = tmp.newFolder("maps");
		// Port 0 is passed, so the router URL below reads the actual port back with
		// StandInServers.getPort.
		server = StandInServers.start(0, registry.getPath(), maps);
		f.open(tmp.getRoot(), TargetPopupTest.RULES);

		f.menu("File", "Web Service");
		final Dialog ws = f.d.dialog("Web Service");
		type(ws, "Url: ", "http://localhost:" + StandInServers.getPort(server) + StandInServers.ROUTER_PATH);
		type(ws, "User Name: ", "ann");
		type(ws, "Password: ", "secret");
		type(ws, "Label: ", "invoices");
		f.d.press(ws, "OK");
		Dialog message = f.d.dialog("Message");
		String shown = EditorDriver.message(message);
		f.d.press(message, "OK");
		f.d.done();

		// The static WebService.getTemplateID must agree with the id shown in the message text
		// "Generated Template ID is <id>".
		String id = WebService.getTemplateID();
		assertEquals("Generated Template ID is " + id, shown);
		// The service keeps the template text in <id>.xch and the Label typed into the dialog in
		// <id>.txt, both read back here as UTF-8.
		assertEquals(f.template(), new String(Files.readAllBytes(new File(maps, id + ".xch").toPath()), "UTF-8"));
		assertEquals("invoices", new String(Files.readAllBytes(new File(maps, id + ".txt").toPath()), "UTF-8"));
		assertEquals(id, f.d.editor.getProject().getTemplate().getWebServiceId().toString());
		// the password is not kept unless asked for
		assertEquals("", WebService.getPassword());
		// The project data is fetched through EditorDriver.call, and its text must hold the id in
		// an Id element.
		assertTrue(EditorDriver.call(new java.util.concurrent.Callable<String>() {
			public String call() {
				return f.d.editor.getProjectData(f.mp).toString();
			}
		}).contains("<Id>" + id + "</Id>"));
	}

	/**
	 * Sets the text of the field found by its label in the dialog, inside EditorDriver.onEdt, as
	 * the other Swing edits in these tests do.
	 */
	private static void type(final Dialog d, final String label, final String text) throws Exception {
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				MappingFixture.field(d, label, JTextField.class).setText(text);
			}
		});
	}
}
