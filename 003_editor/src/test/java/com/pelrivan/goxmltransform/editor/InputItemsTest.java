/*
 * Tests the input side of ItemFixtures. Each test starts from the new project the base class
 * opens, fills the Load and Configure Input Items dialog for one input type, and checks both the
 * source tree shown in the mapping pane and the Input section that tree writes. The source pane is
 * fetched before each test; section and tree read it back, and the EDI HIPAA and EDIFACT tests
 * inherited from ItemFixtures also run here with side Input. The JDBC test needs a reachable
 * PostgreSQL database, and the XML database test needs the folder that goxmldb.dir points to.
 */
package com.pelrivan.goxmltransform.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrivan.goxmltransform.editor.gui.mapping.SourceData;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourcePane;

import java.awt.Dialog;
import java.io.File;

import javax.swing.JList;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Before;
import org.junit.Test;

/**
 * Action > Load and Configure Input Items for each input type: the source tree it loads and the Input
 * section it writes into the template. Runs on an X display; the JDBC test needs PostgreSQL (README).
 */
public class InputItemsTest extends ItemFixtures {

	private SourcePane pane;

	public InputItemsTest() {
		// Fixes the side, which ItemFixtures uses to build menu, dialog, button and label texts.
		super("Input");
	}

	@Before
	public void panes() {
		pane = d.editor.getEditorTabbedPane().getMappingPane().getSourcePane();
	}

	@Test(timeout = 60000)
	public void xmlDocumentWithItsDtdToValidate() throws Throwable {
		File xml = file(tmp, "orders.xml", "<Orders><Order id=\"7\"><Item>bolt</Item></Order><Order id=\"8\" rush=\"y\"/></Orders>");
		File dtd = file(tmp, "orders.dtd", ORDERS_DTD);
		Dialog load = open("XML");
		structure(load, xml);
		// Validate is turned on before the DTD path is filled in; the section must then name the
		// DTD, not the XML file, as Structure, and record Validate as true.
		d.press(load, "Validate");
		set(load, "Schema (DTD): ", dtd.getPath());
		ok(load);
		// The elements and attributes of Order are gathered over both orders: id and Item from the
		// first, rush from the second.
		assertEquals("Orders[Order[id, Item, rush]]", tree());
		// The path 0, 0, 0 leads from the root through Orders and its first Order to id, whose
		// value is the "7" of the loaded document.
		assertEquals("7", ((SourceData) node(0, 0, 0).getUserObject()).getValue());
		assertTrue(section(), section().contains("<Input format=\"XML\">\n      <Parameter name=\"Structure\" value=\"" + dtd.getPath()
			+ "\"/>\n      <Parameter name=\"Validate\" value=\"true\"/>\n"));
	}

	@Test(timeout = 60000)
	public void dtdWithTwoRootsLoadsTheRootChosenInRootsDialog() throws Throwable {
		File dtd = file(tmp, "orders.dtd", "<!ELEMENT Orders (Order*)>\n<!ELEMENT Order (Item)>\n<!ATTLIST Order id CDATA #REQUIRED>\n"
			+ "<!ELEMENT Item (#PCDATA)>\n<!ELEMENT Returns (Item*)>\n");
		Dialog load = open("XML");
		structure(load, dtd);
		// The DTD declares two elements no other element contains, Orders and Returns, so OK asks
		// which root to load.
		d.press(load, "OK");
		Dialog roots = d.dialog("DTD Roots");
		final JList list = EditorDriver.find(roots, JList.class);
		assertEquals(2, list.getModel().getSize());
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				// Choosing Orders means Returns is left out of the tree.
				list.setSelectedValue("Orders", false);
			}
		});
		d.press(roots, "OK");
		d.done();
		assertEquals("Orders[Order[id, Item]]", tree());
	}

	@Test(timeout = 60000)
	public void multipleInputProjectLoadsEachXmlUnderItsNumber() throws Throwable {
		d.click("File", "New Multiple Input Project");
		d.press(d.dialog("Confirm"), "No");
		d.done();
		File first = file(tmp, "a.xml", "<Orders><Order/></Orders>");
		File second = file(tmp, "b.xml", "<Returns><Return/></Returns>");
		// No type is selected because a multiple input project loads XML only.
		Dialog load = open(null);
		set(load, "Choose Input Structure File 1: ", first.getPath());
		ok(load);
		load = open(null);
		// Opening the dialog again still shows the first file in field 1, so each load adds a
		// numbered file rather than replacing the earlier one.
		assertEquals(first.getPath(), EditorDriver.fileField(load, "Choose Input Structure File 1: ").getText());
		set(load, "Choose Input Structure File 2: ", second.getPath());
		ok(load);
		// Each document's tree sits under its number, in load order.
		assertEquals("1[Orders[Order]], 2[Returns[Return]]", tree());
		assertTrue(section(), section().contains("<Input format=\"XML\">\n      <Parameter name=\"multiple\" value=\"true\"/>\n"));
	}

	@Test(timeout = 60000)
	public void csvColumnsFromTheHeaderLine() throws Throwable {
		Dialog load = open("CSV");
		structure(load, file(tmp, "stock.csv", "NAME,QTY,\"PRICE\"\napple,3,1.5\n"));
		ok(load);
		// Columns come from the header line, with the quotes around PRICE removed; the data row
		// adds no nodes.
		assertEquals("NAME, QTY, PRICE", tree());
		// A CSV input writes its section with no parameters.
		assertTrue(section(), section().contains("<Input format=\"CSV\">\n    </Input>"));
	}

	@Test(timeout = 60000)
	public void ediX12FromItsDictionary() throws Throwable {
		String tree = edi("EDI X12", dictionary("X12/4040/850.dic"), "EDIX12");
		assertTrue(tree, tree.startsWith("EDI[ISA[ISA01[Authorization Information Qualifier], "));
		assertTrue(tree, tree.contains(", 850[ST[ST01[Transaction Set Identifier Code], ST02[Transaction Set Control Number]], BEG["));
	}

	@Test(timeout = 60000)
	public void cdfColumnsFromItsStructure() throws Throwable {
		File cdf = file(tmp, "stock.xml", CDF_STRUCTURE);
		Dialog load = open("CDF");
		d.press(load, "Load Input Structure");
		set(load, "Structure: ", cdf.getPath());
		ok(load);
		assertEquals("BATCH, DAY, KIND, ITEM, QTY", tree());
		assertTrue(section(), section().contains("<Parameter name=\"Structure\" value=\"" + cdf.getPath() + "\"/>"));
	}

	@Test(timeout = 60000)
	public void idocSegmentsFromItsStructure() throws Throwable {
		Dialog load = open("IDOC");
		d.press(load, "Load Input Structure");
		set(load, "Structure: ", file(tmp, "orders.sap", IDOC_STRUCTURE).getPath());
		ok(load);
		// Every field node has one child whose text is null; E1ITEM starts with the data record's
		// SEGNAM and then lists the segment's own fields, and SDATA doesn't appear.
		assertEquals("IDOC[CONTROL[TABNAM[null], DOCNUM[null]], ORDERS01[E1ITEM[SEGNAM[null], MATNR[null], MENGE[null]]]]", tree());
	}

	@Test(timeout = 60000)
	public void jdbcColumnsWithTheFirstRowsValues() throws Throwable {
		// The table is made again with one row, bolt and 12.
		table("ed_parts", "name varchar(20), qty int", "bolt", 12);
		Dialog load = open("JDBC");
		d.press(load, "Load Input Structure");
		connection(load);
		set(load, "Table: ", "ed_parts");
		ok(load);
		assertEquals("name, qty", tree());
		// The second column, qty, carries the first row's 12 as its value.
		assertEquals("12", ((SourceData) node(1).getUserObject()).getValue());
		assertTrue(section(), section().contains("<Parameter name=\"Table\" value=\"ed_parts\"/>"));
	}

	@Test(timeout = 60000)
	public void xmlDatabaseDocumentsOfARoot() throws Throwable {
		xmlDatabase(tmp, "shop", "orders", "<Order id=\"1\"><Item>bolt</Item></Order>", "<Order id=\"2\" rush=\"y\"/>");
		Dialog load = open("XML");
		// GoXML DB switches the XML source to the database before the structure fields are filled
		// in.
		d.press(load, "GoXML DB");
		d.press(load, "Load Input Structure");
		set(load, "Url: ", "goxmldb://localhost");
		set(load, "Database Name: ", "shop");
		set(load, "Root: ", "orders");
		ok(load);
		// As with a file, the fields of Order are gathered over both documents in the root.
		assertEquals("Order[id, Item, rush]", tree());
		assertTrue(section(), section().contains("<Parameter name=\"goxmldb\" value=\"true\"/>"));
		assertTrue(section(), section().contains("<Parameter name=\"Root\" value=\"orders\"/>"));
	}

	/** The Input section the editor writes into the template. */
	String section() {
		StringBuffer sb = new StringBuffer();
		pane.getTree().getInputConfiguration(sb);
		return sb.toString();
	}

	/**
	 * Follows child indexes down from the model's root; with no index it returns the root itself.
	 */
	private DefaultMutableTreeNode node(int... path) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) pane.getTree().getModel().getRoot();
		for (int i = 0; i < path.length; i++) node = (DefaultMutableTreeNode) node.getChildAt(path[i]);
		return node;
	}

	/** The source tree under its hidden root as text: node[children, ...], ... */
	String tree() {
		// The hidden root's name and outer brackets are cut off, so "root[Orders[Order]]" becomes
		// "Orders[Order]"; a root with no children has no brackets, and the text stays as it is.
		return text(node()).replaceFirst("^[^\\[]*\\[(.*)\\]$", "$1");
	}
}
