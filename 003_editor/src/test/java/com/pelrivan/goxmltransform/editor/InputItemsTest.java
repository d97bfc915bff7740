package com.pelrivan.goxmltransform.editor;

import static com.pelrivan.goxmltransform.editor.EditorGui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrivan.goxmltransform.editor.gui.mapping.RootsDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceData;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceFileLoadDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourcePane;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J29: Action > Load and Configure Input Items for each input type: the source tree it loads and the Input
 * section it writes into the template. Runs on an X display; the JDBC test needs PostgreSQL (README).
 */
public class InputItemsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Editor editor;
	private SourcePane pane;

	@BeforeClass
	public static void dictionaries() {
		Fixtures.ediDictionaries();
	}

	@Before
	public void startEditor() throws Exception {
		editor = start();
		pane = editor.getEditorTabbedPane().getMappingPane().getSourcePane();
	}

	@After
	public void stopEditor() throws Exception {
		stop();
	}

	@Test(timeout = 60000)
	public void xmlDocumentWithItsDtdToValidate() throws Exception {
		File xml = Fixtures.file(tmp, "orders.xml", "<Orders><Order id=\"7\"><Item>bolt</Item></Order><Order id=\"8\" rush=\"y\"/></Orders>");
		File dtd = Fixtures.file(tmp, "orders.dtd", Fixtures.ORDERS_DTD);
		SourceFileLoadDialog load = openLoad("XML");
		structure(load, xml);
		click(button(load, "Validate"));
		set(load, "Schema (DTD): ", dtd.getPath());
		ok(load);
		assertEquals("Orders[Order[id, Item, rush]]", tree());
		assertEquals("7", ((SourceData) node(0, 0, 0).getUserObject()).getValue());
		assertTrue(input(), input().contains("<Input format=\"XML\">\n      <Parameter name=\"Structure\" value=\"" + dtd.getPath()
			+ "\"/>\n      <Parameter name=\"Validate\" value=\"true\"/>\n"));
	}

	@Test(timeout = 60000)
	public void dtdWithTwoRootsLoadsTheRootChosenInRootsDialog() throws Exception {
		File dtd = Fixtures.file(tmp, "orders.dtd", "<!ELEMENT Orders (Order*)>\n<!ELEMENT Order (Item)>\n<!ATTLIST Order id CDATA #REQUIRED>\n"
			+ "<!ELEMENT Item (#PCDATA)>\n<!ELEMENT Returns (Item*)>\n");
		SourceFileLoadDialog load = openLoad("XML");
		structure(load, dtd);
		click(button(load, "OK"));
		RootsDialog roots = window(RootsDialog.class);
		JList list = all(roots, JList.class).get(0);
		assertEquals(2, list.getModel().getSize());
		list.setSelectedValue("Orders", false);
		click(button(roots, "OK"));
		closed(load);
		assertEquals("Orders[Order[id, Item]]", tree());
	}

	@Test(timeout = 60000)
	public void multipleInputProjectLoadsEachXmlUnderItsNumber() throws Exception {
		click(menu(editor, "File", "New Multiple Input Project"));
		answer("No");
		File first = Fixtures.file(tmp, "a.xml", "<Orders><Order/></Orders>");
		File second = Fixtures.file(tmp, "b.xml", "<Returns><Return/></Returns>");
		SourceFileLoadDialog load = openLoad(null);
		set(load, "Choose Input Structure File 1: ", first.getPath());
		ok(load);
		load = openLoad(null);
		assertEquals(first.getPath(), labelled(load, "Choose Input Structure File 1: ", JTextField.class).getText());
		set(load, "Choose Input Structure File 2: ", second.getPath());
		ok(load);
		assertEquals("1[Orders[Order]], 2[Returns[Return]]", tree());
		assertTrue(input(), input().contains("<Input format=\"XML\">\n      <Parameter name=\"multiple\" value=\"true\"/>\n"));
	}

	@Test(timeout = 60000)
	public void csvColumnsFromTheHeaderLine() throws Exception {
		File csv = Fixtures.file(tmp, "stock.csv", "NAME,QTY,\"PRICE\"\napple,3,1.5\n");
		SourceFileLoadDialog load = openLoad("CSV");
		structure(load, csv);
		ok(load);
		assertEquals("NAME, QTY, PRICE", tree());
		assertTrue(input(), input().contains("<Input format=\"CSV\">\n    </Input>"));
	}

	@Test(timeout = 60000)
	public void ediX12FromItsDictionary() throws Exception {
		String tree = edi("EDI X12", Fixtures.dictionary("X12/4040/850.dic"), "EDIX12");
		assertTrue(tree, tree.startsWith("EDI[ISA[ISA01[Authorization Information Qualifier], "));
		assertTrue(tree, tree.contains(", 850[ST[ST01[Transaction Set Identifier Code], ST02[Transaction Set Control Number]], BEG["));
	}

	@Test(timeout = 60000)
	public void ediHipaaFromItsDictionary() throws Exception {
		String tree = edi("EDI HIPAA", Fixtures.dictionary("X12/4040/270.dic"), "EDIHIPAA");
		assertTrue(tree, tree.contains(", 270[ST[ST01[Transaction Set Identifier Code], "));
	}

	@Test(timeout = 60000)
	public void edifactFromItsDictionary() throws Exception {
		String tree = edi("EDIFACT", Fixtures.dictionary("FACT/D01A (Batch) Syntax version 3/ORDERS.dic"), "EDIFACT");
		assertTrue(tree, tree.startsWith("EDI[UNB[UNB01[UNB0101[Syntax Identifier], "));
		assertTrue(tree, tree.contains(", ORDERS[UNH[UNH01[Message Reference Number], "));
	}

	private String edi(String type, File dictionary, String format) throws Exception {
		SourceFileLoadDialog load = openLoad(type);
		click(button(load, "Load Input Structure"));
		click(button(load, "OK"));
		assertEquals("Please choose Dictionary file for " + type.replace("EDIFACT", "EDI FACT") + " input.", error());
		set(load, "Dictionary: ", dictionary.getPath());
		ok(load);
		assertTrue(input(), input().contains("<Input format=\"" + format + "\">"));
		assertTrue(input(), input().contains("<Parameter name=\"Structure\" value=\"" + dictionary.getPath() + "\"/>"));
		return tree();
	}

	@Test(timeout = 60000)
	public void cdfColumnsFromItsStructure() throws Exception {
		File cdf = Fixtures.file(tmp, "stock.xml", Fixtures.CDF_STRUCTURE);
		SourceFileLoadDialog load = openLoad("CDF");
		click(button(load, "Load Input Structure"));
		set(load, "Structure: ", cdf.getPath());
		ok(load);
		assertEquals("BATCH, DAY, KIND, ITEM, QTY", tree());
		assertTrue(input(), input().contains("<Parameter name=\"Structure\" value=\"" + cdf.getPath() + "\"/>"));
	}

	@Test(timeout = 60000)
	public void idocSegmentsFromItsStructure() throws Exception {
		File sap = Fixtures.file(tmp, "orders.sap", Fixtures.IDOC_STRUCTURE);
		SourceFileLoadDialog load = openLoad("IDOC");
		click(button(load, "Load Input Structure"));
		set(load, "Structure: ", sap.getPath());
		ok(load);
		assertEquals("IDOC[CONTROL[TABNAM[null], DOCNUM[null]], ORDERS01[E1ITEM[SEGNAM[null], MATNR[null], MENGE[null]]]]", tree());
	}

	@Test(timeout = 60000)
	public void jdbcColumnsWithTheFirstRowsValues() throws Exception {
		Fixtures.table("ed_parts", "name varchar(20), qty int", "'bolt', 12");
		SourceFileLoadDialog load = openLoad("JDBC");
		click(button(load, "Load Input Structure"));
		Fixtures.connection(load);
		set(load, "Table: ", "ed_parts");
		ok(load);
		assertEquals("name, qty", tree());
		assertEquals("12", ((SourceData) node(1).getUserObject()).getValue());
		assertTrue(input(), input().contains("<Parameter name=\"Table\" value=\"ed_parts\"/>"));
	}

	@Test(timeout = 60000)
	public void xmlDatabaseDocumentsOfARoot() throws Exception {
		Fixtures.xmlDatabase(tmp, "shop", "orders", "<Order id=\"1\"><Item>bolt</Item></Order>", "<Order id=\"2\" rush=\"y\"/>");
		SourceFileLoadDialog load = openLoad("XML");
		click(button(load, "GoXML DB"));
		click(button(load, "Load Input Structure"));
		set(load, "Url: ", "goxmldb://localhost");
		set(load, "Database Name: ", "shop");
		set(load, "Root: ", "orders");
		ok(load);
		assertEquals("Order[id, Item, rush]", tree());
		assertTrue(input(), input().contains("<Parameter name=\"goxmldb\" value=\"true\"/>"));
		assertTrue(input(), input().contains("<Parameter name=\"Root\" value=\"orders\"/>"));
	}

	/** Opens the load dialog from the Action menu and selects the type (none: a multiple input project has XML only). */
	private SourceFileLoadDialog openLoad(final String type) throws Exception {
		click(menu(editor, "Action", "Load and Configure Input Items"));
		final SourceFileLoadDialog load = window(SourceFileLoadDialog.class);
		if (type != null) edt(new Runnable() {
			public void run() {
				all(load, JComboBox.class).get(0).setSelectedItem(type);
			}
		});
		return load;
	}

	private static void structure(SourceFileLoadDialog load, File file) throws Exception {
		click(button(load, "Load Input Structure"));
		set(load, "Choose Input Structure File: ", file.getPath());
	}

	static void set(java.awt.Container c, String label, String text) throws Exception {
		labelled(c, label, JTextComponent.class).setText(text);
	}

	static void ok(java.awt.Window dialog) throws Exception {
		click(button(dialog, "OK"));
		closed(dialog);
	}

	/** The Input section the editor writes into the template. */
	private String input() {
		StringBuffer sb = new StringBuffer();
		pane.getTree().getInputConfiguration(sb);
		return sb.toString();
	}

	private DefaultMutableTreeNode node(int... path) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) pane.getTree().getModel().getRoot();
		for (int i = 0; i < path.length; i++) node = (DefaultMutableTreeNode) node.getChildAt(path[i]);
		return node;
	}

	/** The source tree under its hidden root as text: node[children, ...], ... */
	private String tree() {
		return Fixtures.text(node()).replaceFirst("^[^\\[]*\\[(.*)\\]$", "$1");
	}
}
