/*
 * Drives the mapping editor through the Registry UID Checkup dialog against a registry that
 * StandInServers serves from a temporary XML file, then checks the rule template the dialog
 * writes. The test writes REGISTRY to a file, starts the server and opens a mapping whose rules
 * read Orders/Order. It then runs the checkup on the whole target tree and picks one property per
 * table row through the cell editors. Finally it confirms the dialog and looks for a new Country
 * rule and a rewritten Partner input in the template. tearDown stops the editor, and stops the
 * server when one was started.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrivan.goxmltransform.editor.EditorDriver;
import com.pelrivan.standin.StandInServers;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Registry UID Checkup of the output items asks the registry (its stand-in) about the UIDs of the
 * input items they read and writes the properties chosen into them.
 */
public class RegistryCheckupTest {

	/**
	 * The one component UID here, "uid-country", is what the checkup table must show. Its Label
	 * text "Country" is the value expected once UID.Label is chosen, and its CodeList id ISO3166
	 * is the list named in the expected REGISTRYREPLACE input.
	 */
	static final String REGISTRY = "<registry>"
		+ "<CodeList id=\"ISO3166\" codeName=\"Country\" codeValue=\"Code\"><Row Country=\"Germany\" Code=\"DE\"/></CodeList>"
		+ "<component UID=\"uid-country\"><properties><Label>Country</Label></properties>"
		+ "<CodeList id=\"ISO3166\" codeName=\"Country\" codeValue=\"Code\"/></component>"
		+ "</registry>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final MappingFixture f = new MappingFixture();
	/**
	 * Stays null until StandInServers.start returns, which is why tearDown checks it before
	 * stopping.
	 */
	private Server server;

	@After
	public void tearDown() throws Exception {
		f.d.stop();
		if (server != null) {
			server.stop();
		}
	}

	@Test(timeout = 60000)
	public void theUidsOfASubTreeAreCheckedAndTheChosenPropertiesWritten() throws Throwable {
		File registry = tmp.newFile("registry.xml");
		Files.write(registry.toPath(), REGISTRY.getBytes());
		// Port 0 is passed, so the port is never assumed: the registry URL below reads it back
		// with StandInServers.getPort.
		server = StandInServers.start(0, registry.getPath(), tmp.newFolder("maps"));
		// Invoice and Partner read Orders/Order, whose UID attribute names a registry component
		f.open(tmp.getRoot(), "<Table><Rules>"
			+ "<MapRule output=\"Invoices\" input=\"@PARENT()\" path=\"Orders\"/>"
			+ "<MapRule output=\"Invoice\" input=\"@PARENT()\" path=\"Orders/Order\"/>"
			+ "<MapRule output=\"Partner\" input=\"Orders/Order\"/>"
			+ "<MapRule output=\"Invoice\" input=\"@ENDPARENT()\"/>"
			+ "<MapRule output=\"Invoices\" input=\"@ENDPARENT()\"/></Rules></Table>",
			"<Registry><Url>http://localhost:" + StandInServers.getPort(server) + StandInServers.REGISTRY_PATH + "</Url></Registry>");

		// With "Selected Sub Tree" on the target root, every output item under the root is
		// checked. Only Invoice and Partner read Orders/Order, which is why the table has two
		// rows.
		f.onTarget(f.targetRoot(), "Registry UID Checkup", "Selected Sub Tree");
		Dialog checkup = f.d.dialog("Registry UID Checkup");
		final JTable table = EditorDriver.find(checkup, JTable.class);
		// Columns as these assertions and choose use them: 0 is the update check box, 1 the UID, 3
		// the output item, 4 the value the chosen property gives and 5 the property combo box.
		assertEquals(2, table.getRowCount());
		assertEquals("uid-country", table.getValueAt(0, 1));
		assertEquals("Invoice", table.getValueAt(0, 3));
		assertEquals("Partner", table.getValueAt(1, 3));
		// The cell edits change Swing components, so they run inside EditorDriver.onEdt rather
		// than on the test thread.
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				// Invoice takes the component's label, Partner the lookup of its code list
				choose(table, 0, "UID.Label");
				choose(table, 1, "List.Country.Code");
			}
		});
		assertEquals("Country", table.getValueAt(0, 4));
		f.d.press(checkup, "OK");
		f.d.done();

		MappingFixture.node(f.target, "Country");
		String template = f.template();
		// Choosing UID.Label adds a new Country item with input @PARENT(). Choosing
		// List.Country.Code rewrites Partner's input to a REGISTRYREPLACE call that names the
		// input path, the UID, the property and the code list id.
		assertTrue(template, template.contains("<MapRule output=\"Country\" input=\"@PARENT()\""));
		assertTrue(template, template.contains("<MapRule output=\"Partner\" "
			+ "input=\"@REGISTRYREPLACE(Orders/Order,'uid-country','List.Country.Code','ISO3166')\" />"));
	}

	/** Chooses the property of the row in its combo box and checks the row for update. */
	private static void choose(JTable table, int row, String property) {
		// The combo box edit must come first: JTable.editCellAt stops the running edit before it
		// starts a new one, so opening column 0 commits the property chosen in column 5.
		table.editCellAt(row, 5);
		((JComboBox) table.getEditorComponent()).setSelectedItem(property);
		// doClick(0) presses the update check box with no press delay, ticking the row.
		table.editCellAt(row, 0);
		((JCheckBox) table.getEditorComponent()).doClick(0);
	}
}
