package com.pelrivan.goxmltransform.editor;

import static com.pelrivan.goxmltransform.editor.EditorGui.*;
import static com.pelrivan.goxmltransform.editor.InputItemsTest.ok;
import static com.pelrivan.goxmltransform.editor.InputItemsTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrivan.goxmltransform.editor.gui.mapping.DatabaseLookupDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.MapRule;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetFileLoadDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetTree;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J30: Action > Load and Configure Output Items for each output type: the target tree it loads and the
 * Output section it writes into the template. Runs on an X display; the JDBC test needs PostgreSQL (README).
 */
public class OutputItemsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Editor editor;
	private TargetTree tree;

	@BeforeClass
	public static void dictionaries() {
		Fixtures.ediDictionaries();
	}

	@Before
	public void startEditor() throws Exception {
		editor = start();
		tree = editor.getEditorTabbedPane().getMappingPane().getTargetPane().getTree();
	}

	@After
	public void stopEditor() throws Exception {
		stop();
		System.clearProperty("goxmldb.dir");
	}

	@Test(timeout = 60000)
	public void xmlDocumentWithIndentHeaderAndFooter() throws Exception {
		File xml = Fixtures.file(tmp, "invoices.xml", "<Invoices><Invoice number=\"1\"><Total>3</Total></Invoice></Invoices>");
		TargetFileLoadDialog load = openLoad("XML");
		structure(load, xml);
		set(load, "Node Indent: ", "2");
		set(load, "Header: ", "<!-- made by the editor -->");
		ok(load);
		assertEquals("Invoices[Invoice[number, Total]]", tree());
		assertEquals(0, rule().getType());
		assertEquals(1, rule(0, 1).getType());
		assertEquals(2, rule(0, 0).getType());
		assertTrue(output(), output().contains("<Output format=\"XML\">\n      <Parameter name=\"Indent\" value=\"2\"/>\n"
			+ "      <Parameter name=\"Header\" value=\"&lt;!-- made by the editor --&gt;\"/>\n"));
	}

	@Test(timeout = 60000)
	public void dtdStructure() throws Exception {
		TargetFileLoadDialog load = openLoad("XML");
		structure(load, Fixtures.file(tmp, "orders.dtd", "<!ELEMENT Orders (Order*)>\n<!ELEMENT Order (#PCDATA)>\n"));
		ok(load);
		assertEquals("Orders[Order]", tree());
	}

	@Test(timeout = 60000)
	public void csvColumnsUnderCsvFile() throws Exception {
		TargetFileLoadDialog load = openLoad("CSV");
		structure(load, Fixtures.file(tmp, "stock.csv", "NAME,QTY\n"));
		ok(load);
		assertEquals("CSV_FILE[NAME, QTY]", tree());
	}

	@Test(timeout = 60000)
	public void ediX12FromItsDictionary() throws Exception {
		String tree = edi("EDI X12", Fixtures.dictionary("X12/4040/850.dic"), "EDIX12");
		assertTrue(tree, tree.contains(", 850[ST[ST01[Transaction Set Identifier Code], "));
		assertTrue(output(), output().contains("<Parameter name=\"SegmentDelimiter\" value=\"~\"/>"));
	}

	@Test(timeout = 60000)
	public void ediHipaaFromItsDictionary() throws Exception {
		String tree = edi("EDI HIPAA", Fixtures.dictionary("X12/4040/270.dic"), "EDIHIPAA");
		assertTrue(tree, tree.contains(", 270[ST[ST01[Transaction Set Identifier Code], "));
	}

	@Test(timeout = 60000)
	public void edifactFromItsDictionary() throws Exception {
		String tree = edi("EDIFACT", Fixtures.dictionary("FACT/D01A (Batch) Syntax version 3/ORDERS.dic"), "EDIFACT");
		assertTrue(tree, tree.contains(", ORDERS[UNH[UNH01[Message Reference Number], "));
	}

	private String edi(String type, File dictionary, String format) throws Exception {
		TargetFileLoadDialog load = openLoad(type);
		click(button(load, "Load Output Structure"));
		if (!type.equals("EDIFACT")) set(load, "Segment Delimiter: ", "~");
		click(button(load, "OK"));
		assertEquals("Please choose Dictionary file for " + type.replace("EDIFACT", "EDI FACT") + " output.", error());
		set(load, "Dictionary: ", dictionary.getPath());
		ok(load);
		assertTrue(output(), output().contains("<Output format=\"" + format + "\">"));
		assertTrue(output(), output().contains("<Parameter name=\"Structure\" value=\"" + dictionary.getPath() + "\"/>"));
		return tree();
	}

	@Test(timeout = 60000)
	public void cdfRecordTypesWithTheirColumns() throws Exception {
		File cdf = Fixtures.file(tmp, "stock.xml", Fixtures.CDF_STRUCTURE);
		TargetFileLoadDialog load = openLoad("CDF");
		click(button(load, "Load Output Structure"));
		set(load, "Structure: ", cdf.getPath());
		click(button(load, "Right"));
		set(load, "Padding: ", "0");
		ok(load);
		assertEquals("CDF_FILE[HEADER[BATCH, DAY], IT[KIND, ITEM, QTY]]", tree());
		assertEquals("IT", rule(1).getAtParent().getRecordType());
		assertTrue(output(), output().contains("<Parameter name=\"Structure\" value=\"" + cdf.getPath() + "\"/>\n"
			+ "      <Parameter name=\"Align\" value=\"Right\"/>\n      <Parameter name=\"Padding\" value=\"0\"/>\n"));
	}

	@Test(timeout = 60000)
	public void idocSegmentsFromItsStructure() throws Exception {
		File sap = Fixtures.file(tmp, "orders.sap", Fixtures.IDOC_STRUCTURE);
		TargetFileLoadDialog load = openLoad("IDOC");
		click(button(load, "Load Output Structure"));
		set(load, "Structure: ", sap.getPath());
		ok(load);
		assertEquals("IDOC[CONTROL[TABNAM[null], DOCNUM[null]], ORDERS01[E1ITEM[SEGNAM[null], MATNR[null], MENGE[null]]]]", tree());
	}

	@Test(timeout = 60000)
	public void jdbcTablesChosenWithListTables() throws Exception {
		Fixtures.table("ed_invoice", "number int, total numeric", null);
		Fixtures.table("ed_line", "item varchar(10)", null);
		TargetFileLoadDialog load = openLoad("JDBC");
		click(button(load, "Load Output Structure"));
		Fixtures.connection(load);
		click(button(load, "List Tables"));
		DatabaseLookupDialog lookup = window(DatabaseLookupDialog.class);
		click(button(lookup, "Retrieve Tables"));
		final JList list = all(lookup, JList.class).get(0);
		for (long end = System.currentTimeMillis() + WAIT; list.getModel().getSize() == 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		edt(new Runnable() {
			public void run() {
				list.setSelectedValue("ed_invoice", false);
				list.addSelectionInterval(index(list, "ed_line"), index(list, "ed_line"));
			}
		});
		ok(lookup);
		ok(load);
		assertEquals("JDBC_TABLES[ed_invoice[number, total], ed_line[item]]", tree());
		assertTrue(output(), output().contains("<Output format=\"JDBC\">\n      <Parameter name=\"Url\" value=\"" + Fixtures.URL + "\"/>\n"
			+ "      <Parameter name=\"Driver\" value=\"org.postgresql.Driver\"/>\n"));
	}

	private static int index(JList list, Object value) {
		for (int i = 0; i < list.getModel().getSize(); i++) {
			if (value.equals(list.getModel().getElementAt(i))) return i;
		}
		return -1;
	}

	@Test(timeout = 60000)
	public void xmlDatabaseRootFromItsDtd() throws Exception {
		File home = Fixtures.xmlDatabase(tmp, "shop", "invoices");
		Fixtures.file(tmp, "goxmldb/invoice.dtd", "<!ELEMENT Invoice (Total)>\n<!ATTLIST Invoice number CDATA #REQUIRED>\n<!ELEMENT Total (#PCDATA)>\n");
		Fixtures.file(tmp, "goxmldb/shop/invoices/schema", "invoice.dtd");
		TargetFileLoadDialog load = openLoad("XML");
		click(button(load, "GoXML DB"));
		click(button(load, "Load Output Structure"));
		click(button(load, "From Root's DTD"));
		set(load, "Url: ", "goxmldb://localhost");
		set(load, "Database Name: ", "shop");
		set(load, "Root: ", "invoices");
		ok(load);
		assertEquals("Invoice[number, Total]", tree());
		assertTrue(output(), output().contains("<Output format=\"XML\">\n      <Parameter name=\"goxmldb\" value=\"true\"/>\n"));
		assertTrue(output(), output().contains("<Parameter name=\"dbname\" value=\"shop\"/>"));
	}

	@Test(timeout = 60000)
	public void htmlIsConfiguredWithoutItems() throws Exception {
		File css = Fixtures.file(tmp, "page.css", "td { color: blue }");
		TargetFileLoadDialog load = openLoad("HTML");
		click(button(load, "Table"));
		set(load, "Style Sheet: ", css.getPath());
		set(load, "Header: ", "<h1>Stock</h1>");
		click(button(load, "OK"));
		answer("Yes");
		closed(load);
		assertTrue(output(), output().contains("<Output format=\"HTML\">\n      <Parameter name=\"Mode\" value=\"Table\"/>\n"
			+ "      <Parameter name=\"Style\" value=\"" + css.getPath() + "\"/>\n"
			+ "      <Parameter name=\"Header\" value=\"&lt;h1&gt;Stock&lt;/h1&gt;\"/>\n"));
	}

	@Test(timeout = 60000)
	public void sqlHasNothingToConfigure() throws Exception {
		TargetFileLoadDialog load = openLoad("SQL");
		click(button(load, "OK"));
		answer("Yes");
		closed(load);
		assertEquals("<Output format=\"SQL\">\n    </Output>", output().trim());
	}

	private TargetFileLoadDialog openLoad(final String type) throws Exception {
		click(menu(editor, "Action", "Load and Configure Output Items"));
		final TargetFileLoadDialog load = window(TargetFileLoadDialog.class);
		edt(new Runnable() {
			public void run() {
				all(load, JComboBox.class).get(0).setSelectedItem(type);
			}
		});
		return load;
	}

	private static void structure(TargetFileLoadDialog load, File file) throws Exception {
		click(button(load, "Load Output Structure"));
		set(load, "Choose Output Structure File: ", file.getPath());
	}

	/** The Output section the editor writes into the template. */
	private String output() {
		StringBuffer sb = new StringBuffer();
		tree.getOutputConfiguration(sb);
		return sb.toString();
	}

	private MapRule rule(int... path) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
		for (int i = 0; i < path.length; i++) node = (DefaultMutableTreeNode) node.getChildAt(path[i]);
		return (MapRule) node.getUserObject();
	}

	private String tree() {
		return Fixtures.text((DefaultMutableTreeNode) tree.getModel().getRoot());
	}
}
