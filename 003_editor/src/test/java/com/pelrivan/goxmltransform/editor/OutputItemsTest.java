/*
 * Drives the output-items load dialog for each output format and checks two results: the target
 * tree the dialog loads, which tree() renders as nested bracketed text, and the Output section the
 * target tree writes, which section() reads. Each test picks a format with open(), fills the
 * dialog's fields, and confirms with ok() before it reads the tree. The tree field is looked up
 * again before every test by panes(). rule() walks child indexes down from the root to reach the
 * MapRule a node holds, so a test can check rule types and record types on single nodes.
 */
package com.pelrivan.goxmltransform.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrivan.goxmltransform.editor.gui.mapping.MapRule;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetTree;

import java.awt.Dialog;
import java.io.File;

import javax.swing.JList;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Before;
import org.junit.Test;

/**
 * Action > Load and Configure Output Items for each output type: the target tree it loads and the
 * Output section it writes into the template. Runs on an X display; the JDBC test needs PostgreSQL (README).
 */
public class OutputItemsTest extends ItemFixtures {

	/**
	 * Assigned in panes() before each test, then read by section(), rule() and tree().
	 */
	private TargetTree tree;

	public OutputItemsTest() {
		super("Output");
	}

	@Before
	public void panes() {
		// Runs before each test, so every test reads the tree of the editor that test is using.
		tree = d.editor.getEditorTabbedPane().getMappingPane().getTargetPane().getTree();
	}

	@Test(timeout = 60000)
	public void xmlDocumentWithIndentHeaderAndFooter() throws Throwable {
		Dialog load = open("XML");
		structure(load, file(tmp, "invoices.xml", "<Invoices><Invoice number=\"1\"><Total>3</Total></Invoice></Invoices>"));
		set(load, "Node Indent: ", "2");
		set(load, "Header: ", "<!-- made by the editor -->");
		ok(load);
		// Each node prints as its name followed by its children in brackets. The number attribute
		// and the Total element both become children of Invoice, with the attribute first.
		assertEquals("Invoices[Invoice[number, Total]]", tree());
		// With no path, rule() reads the root, which is type 0. The path (0,1) walks to Invoice
		// and then to its second child, Total, which is type 1. The path (0,0) reaches the number
		// attribute, which is type 2.
		assertEquals(0, rule().getType());
		assertEquals(1, rule(0, 1).getType());
		assertEquals(2, rule(0, 0).getType());
		// section() is passed first so a failure shows the whole section. The header is a value
		// inside an XML attribute, so its angle brackets are written as &lt; and &gt;, and the
		// Indent parameter comes before it.
		assertTrue(section(), section().contains("<Output format=\"XML\">\n      <Parameter name=\"Indent\" value=\"2\"/>\n"
			+ "      <Parameter name=\"Header\" value=\"&lt;!-- made by the editor --&gt;\"/>\n"));
	}

	@Test(timeout = 60000)
	public void dtdStructure() throws Throwable {
		Dialog load = open("XML");
		// A DTD gives the same tree shape as a sample document. Order is declared as #PCDATA, so
		// it has no children and prints as a bare leaf.
		structure(load, file(tmp, "orders.dtd", "<!ELEMENT Orders (Order*)>\n<!ELEMENT Order (#PCDATA)>\n"));
		ok(load);
		assertEquals("Orders[Order]", tree());
	}

	@Test(timeout = 60000)
	public void csvColumnsUnderCsvFile() throws Throwable {
		Dialog load = open("CSV");
		// Only a header row is given, and its column names become the children of a CSV_FILE root.
		structure(load, file(tmp, "stock.csv", "NAME,QTY\n"));
		ok(load);
		assertEquals("CSV_FILE[NAME, QTY]", tree());
	}

	@Test(timeout = 60000)
	public void ediX12FromItsDictionary() throws Throwable {
		// The dictionary makes a large tree, so only a fragment is checked. The leading ", " shows
		// that 850 is not the root's first child.
		String tree = edi("EDI X12", dictionary("X12/4040/850.dic"), "EDIX12");
		assertTrue(tree, tree.contains(", 850[ST[ST01[Transaction Set Identifier Code], "));
		// The EDI section carries "~" as the SegmentDelimiter parameter.
		assertTrue(section(), section().contains("<Parameter name=\"SegmentDelimiter\" value=\"~\"/>"));
	}

	@Test(timeout = 60000)
	public void ediX12FromItsDictionaryAfterAnXmlOutputWithADtd() throws Throwable {
		// An XML output built from a DTD is loaded first, so the EDI load must replace that tree
		// rather than add to it.
		Dialog load = open("XML");
		structure(load, file(tmp, "orders.dtd", "<!ELEMENT Orders (Order*)>\n<!ELEMENT Order (#PCDATA)>\n"));
		ok(load);
		String tree = edi("EDI X12", dictionary("X12/4040/850.dic"), "EDIX12");
		assertTrue(tree, tree.contains(", 850[ST[ST01[Transaction Set Identifier Code], "));
	}

	@Test(timeout = 60000)
	public void cdfRecordTypesWithTheirColumns() throws Throwable {
		// The structure file is written under the temporary folder so its exact path can be
		// matched in the section.
		File cdf = file(tmp, "stock.xml", CDF_STRUCTURE);
		Dialog load = open("CDF");
		// The load option is pressed before the Structure path is filled in.
		d.press(load, "Load Output Structure");
		set(load, "Structure: ", cdf.getPath());
		d.press(load, "Right");
		set(load, "Padding: ", "0");
		ok(load);
		assertEquals("CDF_FILE[HEADER[BATCH, DAY], IT[KIND, ITEM, QTY]]", tree());
		// The root's second child is IT. Its MapRule keeps that record type in its parent-side
		// settings.
		assertEquals("IT", rule(1).getAtParent().getRecordType());
		// The Structure, Align and Padding parameters must appear in this order, each on its own
		// indented line.
		assertTrue(section(), section().contains("<Parameter name=\"Structure\" value=\"" + cdf.getPath() + "\"/>\n"
			+ "      <Parameter name=\"Align\" value=\"Right\"/>\n      <Parameter name=\"Padding\" value=\"0\"/>\n"));
	}

	@Test(timeout = 60000)
	public void idocSegmentsFromItsStructure() throws Throwable {
		Dialog load = open("IDOC");
		d.press(load, "Load Output Structure");
		set(load, "Structure: ", file(tmp, "orders.sap", IDOC_STRUCTURE).getPath());
		ok(load);
		// Every leaf field of the structure prints with a single child shown as null.
		assertEquals("IDOC[CONTROL[TABNAM[null], DOCNUM[null]], ORDERS01[E1ITEM[SEGNAM[null], MATNR[null], MENGE[null]]]]", tree());
	}

	@Test(timeout = 60000)
	public void jdbcTablesChosenWithListTables() throws Throwable {
		// These tables are created in the database reached through URL, so this test needs a
		// running database server.
		table("ed_invoice", "number int, total numeric");
		table("ed_line", "item varchar(10)");
		Dialog load = open("JDBC");
		d.press(load, "Load Output Structure");
		connection(load);
		d.press(load, "List Tables");
		Dialog lookup = d.dialog("List Tables");
		d.press(lookup, "Retrieve Tables");
		final JList list = retrieved(lookup);
		// The selection is changed on the event dispatch thread, where Swing components should be
		// touched.
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				list.setSelectedIndices(new int[] {index(list, "ed_invoice"), index(list, "ed_line")});
			}
		});
		d.press(lookup, "OK");
		d.gone("List Tables");
		// The chosen tables are written into the Table field in list order, joined with ";".
		assertEquals("ed_invoice;ed_line", EditorDriver.fileField(load, "Table: ").getText());
		ok(load);
		assertEquals("JDBC_TABLES[ed_invoice[number, total], ed_line[item]]", tree());
		assertTrue(section(), section().contains("<Output format=\"JDBC\">\n      <Parameter name=\"Url\" value=\"" + URL + "\"/>\n"
			+ "      <Parameter name=\"Driver\" value=\"org.postgresql.Driver\"/>\n"));
	}

	/**
	 * A linear search by equals() over the list model that returns -1 when nothing matches. value
	 * must not be null, because equals() is called on it.
	 */
	private static int index(JList list, Object value) {
		for (int i = 0; i < list.getModel().getSize(); i++) {
			if (value.equals(list.getModel().getElementAt(i))) return i;
		}
		return -1;
	}

	@Test(timeout = 60000)
	public void xmlDatabaseRootFromItsDtd() throws Throwable {
		// Builds the database folder shop with its root invoices. The DTD then goes into the
		// goxmldb folder, and the root's schema file holds only that DTD's file name.
		xmlDatabase(tmp, "shop", "invoices");
		file(tmp, "goxmldb/invoice.dtd", "<!ELEMENT Invoice (Total)>\n<!ATTLIST Invoice number CDATA #REQUIRED>\n<!ELEMENT Total (#PCDATA)>\n");
		file(tmp, "goxmldb/shop/invoices/schema", "invoice.dtd");
		Dialog load = open("XML");
		// These three presses switch the output to the database, choose to load a structure, and
		// take it from the root's DTD.
		d.press(load, "GoXML DB");
		d.press(load, "Load Output Structure");
		d.press(load, "From Root's DTD");
		set(load, "Url: ", "goxmldb://localhost");
		set(load, "Database Name: ", "shop");
		set(load, "Root: ", "invoices");
		ok(load);
		// The tree root is the DTD's element Invoice, not the database root name invoices.
		assertEquals("Invoice[number, Total]", tree());
		// The goxmldb flag comes first in the section, and dbname is checked apart from it.
		assertTrue(section(), section().contains("<Output format=\"XML\">\n      <Parameter name=\"goxmldb\" value=\"true\"/>\n"));
		assertTrue(section(), section().contains("<Parameter name=\"dbname\" value=\"shop\"/>"));
	}

	@Test(timeout = 60000)
	public void htmlIsConfiguredWithoutItems() throws Throwable {
		File css = file(tmp, "page.css", "td { color: blue }");
		Dialog load = open("HTML");
		d.press(load, "Table");
		set(load, "Style Sheet: ", css.getPath());
		set(load, "Header: ", "<h1>Stock</h1>");
		// HTML has no items to load, so OK is pressed directly. A Confirm dialog must then be
		// answered Yes before the output is set.
		d.press(load, "OK");
		d.press(d.dialog("Confirm"), "Yes");
		d.done();
		assertTrue(section(), section().contains("<Output format=\"HTML\">\n      <Parameter name=\"Mode\" value=\"Table\"/>\n"
			+ "      <Parameter name=\"Style\" value=\"" + css.getPath() + "\"/>\n"
			+ "      <Parameter name=\"Header\" value=\"&lt;h1&gt;Stock&lt;/h1&gt;\"/>\n"));
	}

	@Test(timeout = 60000)
	public void sqlHasNothingToConfigure() throws Throwable {
		d.press(open("SQL"), "OK");
		d.press(d.dialog("Confirm"), "Yes");
		d.done();
		// SQL writes only the opening and closing Output tags; trim() strips the whitespace around
		// them.
		assertEquals("<Output format=\"SQL\">\n    </Output>", section().trim());
	}

	/** The Output section the editor writes into the template. */
	String section() {
		// getOutputConfiguration appends into the buffer it is given. A fresh buffer on every call
		// means the two calls inside one assert see the same text.
		StringBuffer sb = new StringBuffer();
		tree.getOutputConfiguration(sb);
		return sb.toString();
	}

	private MapRule rule(int... path) {
		// Each index goes through getChildAt, so an index out of range throws. The cast fails if a
		// node's user object is not a MapRule.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
		for (int i = 0; i < path.length; i++) node = (DefaultMutableTreeNode) node.getChildAt(path[i]);
		return (MapRule) node.getUserObject();
	}

	String tree() {
		return text((DefaultMutableTreeNode) tree.getModel().getRoot());
	}
}
