/*
 * Shared base for the input and output item tests. Before each test the editor starts and opens a
 * new project, and it is stopped after each test. Helpers open the side's load dialog, pick a
 * type, fill labelled fields on the event thread and press OK, waiting with d.done() for the load
 * to end. Subclasses give section and tree, which read back the written configuration and the
 * loaded tree; the EDI tests declared here run once in every subclass against the side passed to
 * the constructor. Static helpers make the files, tables and XML database folders the dialogs
 * load.
 */
package com.pelrivan.goxmltransform.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrivan.util.edi.EDIDictionaryManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import javax.swing.JComboBox;
import javax.swing.JLabel;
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
 * Files, tables and XML database documents the input and output item tests load, the dialog fields they fill, and
 * the steps both take in a new project's load dialog of their side, Input or Output.
 */
abstract class ItemFixtures {

	/**
	 * Item is optional and rush is implied, so an Order that has neither is still valid.
	 */
	static final String ORDERS_DTD = "<!ELEMENT Orders (Order*)>\n<!ELEMENT Order (Item?)>\n"
		+ "<!ATTLIST Order id CDATA #REQUIRED rush CDATA #IMPLIED>\n<!ELEMENT Item (#PCDATA)>\n";

	/** A CDF layout: a header record and one record type "IT". */
	static final String CDF_STRUCTURE = "<TransformCDFLayout>"
		+ "<RecordHeader><Column name=\"BATCH\" startOffset=\"1\" length=\"4\"/>"
		+ "<Column name=\"DAY\" startOffset=\"5\" length=\"8\"/></RecordHeader>"
		+ "<RecordDetails><RecordLayout type=\"IT\" startOffset=\"1\" length=\"2\">"
		+ "<Column name=\"KIND\" startOffset=\"1\" length=\"2\"/>"
		+ "<Column name=\"ITEM\" startOffset=\"3\" length=\"6\"/>"
		+ "<Column name=\"QTY\" startOffset=\"9\" length=\"3\"/></RecordLayout></RecordDetails>"
		+ "</TransformCDFLayout>";

	/** An SAP IDOC structure: control record, data record and the IDOC ORDERS01 with segment E1ITEM. */
	static final String IDOC_STRUCTURE = " BEGIN_CONTROL_RECORD\n  BEGIN_FIELDS\n"
		+ "   NAME TABNAM\n   BYTE_FIRST 1\n   BYTE_LAST 10\n"
		+ "   NAME DOCNUM\n   BYTE_FIRST 11\n   BYTE_LAST 16\n  END_FIELDS\n END_CONTROL_RECORD\n"
		+ " BEGIN_DATA_RECORD\n  BEGIN_FIELDS\n   NAME SEGNAM\n   BYTE_FIRST 1\n   BYTE_LAST 10\n"
		+ "   NAME SDATA\n   BYTE_FIRST 11\n   BYTE_LAST 40\n  END_FIELDS\n END_DATA_RECORD\n"
		+ " BEGIN_IDOC ORDERS01\n  BEGIN_SEGMENT E1ITEM\n   BEGIN_FIELDS\n"
		+ "    NAME MATNR\n    BYTE_FIRST 11\n    BYTE_LAST 18\n"
		+ "    NAME MENGE\n    BYTE_FIRST 19\n    BYTE_LAST 21\n   END_FIELDS\n  END_SEGMENT\n END_IDOC\n";

	/**
	 * Each connection setting can be set as a system property and falls back to a local default
	 * when it isn't.
	 */
	static final String URL = System.getProperty("jdbc.url", "jdbc:postgresql://localhost:5432/goxml");
	static final String USER = System.getProperty("jdbc.user", "goxml");
	static final String PASSWORD = System.getProperty("jdbc.password", "goxml");

	/**
	 * The project root is the basedir system property, or the working directory when that is
	 * unset.
	 */
	private static File project() {
		return new File(System.getProperty("basedir", "."));
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	final EditorDriver d = new EditorDriver();
	/**
	 * Either "Input" or "Output"; it is spliced into the menu item, the dialog title, and the
	 * button and label texts.
	 */
	private final String side;

	ItemFixtures(String side) {
		this.side = side;
	}

	@Before
	public void newProject() throws Throwable {
		d.start(null);
		d.click("File", "New Project");
		d.done();
	}

	@After
	public void stop() throws Exception {
		d.stop();
		// Clearing the property keeps a folder made by xmlDatabase from reaching the next test.
		System.clearProperty("goxmldb.dir");
	}

	/** Opens the load dialog from the Action menu and selects the type (none: a multiple input project has XML only). */
	Dialog open(String type) throws Exception {
		d.click("Action", "Load and Configure " + side + " Items");
		Dialog load = d.dialog("Load and Configure " + side + " Items");
		// A null type leaves the type box as it is.
		if (type != null) type(load, type);
		return load;
	}

	void structure(Dialog load, File file) throws Exception {
		// Fields are looked up only among showing components, so the button is pressed first to
		// bring up the file field.
		d.press(load, "Load " + side + " Structure");
		set(load, "Choose " + side + " Structure File: ", file.getPath());
	}

	/** Presses OK and waits for the load to end. */
	void ok(Dialog load) throws Throwable {
		d.press(load, "OK");
		d.done();
	}

	/** The Input or Output section the editor writes into the template. */
	abstract String section();

	/** The tree loaded, as text: node[children, ...]. */
	abstract String tree();

	/** Loads the EDI type (X12 after OK is refused without a dictionary); returns the tree. */
	String edi(String type, File dictionary, String format) throws Throwable {
		Dialog load = open(type);
		d.press(load, "Load " + side + " Structure");
		// On the Output side X12 and HIPAA need a segment delimiter, so it is filled in for every
		// type but EDIFACT.
		if (side.equals("Output") && !type.equals("EDIFACT")) set(load, "Segment Delimiter: ", "~");
		if (type.equals("EDI X12")) {
			// OK without a dictionary must be refused; after the error is dismissed, the
			// dictionary is set and OK is pressed again.
			d.press(load, "OK");
			Dialog error = d.dialog("Error");
			assertEquals("Please choose Dictionary file for EDI X12 " + side.toLowerCase() + ".", EditorDriver.message(error));
			d.press(error, "OK");
		}
		set(load, "Dictionary: ", dictionary.getPath());
		ok(load);
		// The format attribute is the type's code, for example EDIHIPAA for EDI HIPAA.
		assertTrue(section(), section().contains("<" + side + " format=\"" + format + "\">"));
		assertTrue(section(), section().contains("<Parameter name=\"Structure\" value=\"" + dictionary.getPath() + "\"/>"));
		return tree();
	}

	/**
	 * Declared in the abstract base, so it runs in every subclass with that subclass's side.
	 */
	@Test(timeout = 60000)
	public void ediHipaaFromItsDictionary() throws Throwable {
		String tree = edi("EDI HIPAA", dictionary("X12/4040/270.dic"), "EDIHIPAA");
		assertTrue(tree, tree.contains(", 270[ST[ST01[Transaction Set Identifier Code], "));
	}

	@Test(timeout = 60000)
	public void edifactFromItsDictionary() throws Throwable {
		String tree = edi("EDIFACT", dictionary("FACT/D01A (Batch) Syntax version 3/ORDERS.dic"), "EDIFACT");
		assertTrue(tree, tree.startsWith("EDI[UNB[UNB01[UNB0101[Syntax Identifier], "));
		assertTrue(tree, tree.contains(", ORDERS[UNH[UNH01[Message Reference Number], "));
	}

	/** The EDI dictionaries shipped with the engine; the engine finds the standard ones through edi.dictionary.dir. */
	@BeforeClass
	public static void dictionaries() {
		// The dictionaries are found under the project root, not the working directory of the
		// editor.
		String dir = new File(project(), "002_pelrivan/edi_dic").getAbsolutePath();
		System.setProperty("edi.dictionary.dir", dir);
		// the dictionary root is shared by every manager: one made before this test had the default
		new EDIDictionaryManager().configure(dir, EDIDictionaryManager.ROOT);
	}

	static File dictionary(String path) {
		return new File(project(), "002_pelrivan/edi_dic/" + path);
	}

	static File file(TemporaryFolder tmp, String name, String text) throws Exception {
		return EditorDriver.write(new File(tmp.getRoot(), name), text);
	}

	/** (Re)makes a table, with one row of these values if any are given. */
	static void table(String name, String columns, Object... row) throws Exception {
		// Both the statement and the connection are closed even when a statement fails.
		try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD); Statement s = c.createStatement()) {
			s.execute("DROP TABLE IF EXISTS " + name);
			s.execute("CREATE TABLE " + name + " (" + columns + ")");
			// Returning here also keeps repeat from getting a count of -1.
			if (row.length == 0) return;
			// One placeholder per value: two values give "(?, ?)", a first "?" followed by length
			// - 1 copies of ", ?".
			try (PreparedStatement insert = c.prepareStatement("INSERT INTO " + name + " VALUES (?" + ", ?".repeat(row.length - 1) + ")")) {
				// JDBC parameter indexes start at 1.
				for (int i = 0; i < row.length; i++) insert.setObject(i + 1, row[i]);
				insert.execute();
			}
		}
	}

	/** Fills the JDBC connection fields of a showing configuration dialog. */
	static void connection(final Container dialog) throws Exception {
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				labelled(dialog, "Url: ", JTextField.class).setText(URL);
				labelled(dialog, "Driver: ", JComboBox.class).setSelectedItem("org.postgresql.Driver");
				labelled(dialog, "User Name: ", JTextField.class).setText(USER);
				// A password field is also found under JTextField, since JPasswordField extends
				// it.
				labelled(dialog, "Password: ", JTextField.class).setText(PASSWORD);
			}
		});
	}

	/** Types the text into the showing field of this label. */
	static void set(final Container dialog, final String label, final String text) throws Exception {
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				labelled(dialog, label, JTextComponent.class).setText(text);
			}
		});
	}

	/** Selects the type in the dialog's type box (its first combo box). */
	static void type(final Container dialog, final String type) throws Exception {
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				EditorDriver.find(dialog, JComboBox.class).setSelectedItem(type);
			}
		});
	}

	/** The showing component a label with this text is for. */
	static <T extends Component> T labelled(Container c, String label, Class<T> type) {
		for (JLabel l : EditorDriver.findAll(c, JLabel.class)) {
			// The label's text must match exactly, including the trailing ": ", the label must be
			// showing, and its labelFor must be of the requested type; the first such label wins.
			if (label.equals(l.getText()) && l.isShowing() && type.isInstance(l.getLabelFor())) return type.cast(l.getLabelFor());
		}
		// The error names the label, so a renamed field is easy to spot.
		throw new AssertionError("no field " + label);
	}

	/** Waits until the list of the "List Tables" dialog is filled by its "Retrieve Tables" button. */
	static JList retrieved(Container lookup) throws Exception {
		JList list = EditorDriver.find(lookup, JList.class);
		// Polls every 50 ms until the list has an entry or EditorDriver.WAIT has passed, and
		// returns the list even when it is still empty, so the caller's assertion reports the
		// failure.
		for (long end = System.currentTimeMillis() + EditorDriver.WAIT; list.getModel().getSize() == 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		return list;
	}

	/** An XML database in the stand-in's folder (system property goxmldb.dir), one root holding the documents. */
	static void xmlDatabase(TemporaryFolder tmp, String db, String root, String... documents) throws Exception {
		File home = tmp.newFolder("goxmldb");
		File folder = new File(new File(home, db), root);
		folder.mkdirs();
		// Documents are saved as 1.xml, 2.xml and so on, in the order given, under home/db/root.
		for (int i = 0; i < documents.length; i++) file(tmp, "goxmldb/" + db + "/" + root + "/" + (i + 1) + ".xml", documents[i]);
		// The property is set only once every document has been written, and stop clears it.
		System.setProperty("goxmldb.dir", home.getPath());
	}

	/** A tree as text: node[children, ...]. */
	static String text(DefaultMutableTreeNode node) {
		// A node Orders with child Order, which has child Item, gives "Orders[Order[Item]]"; a
		// leaf gives only its own text.
		StringBuffer sb = new StringBuffer(node.toString());
		for (int i = 0; i < node.getChildCount(); i++) {
			sb.append(i == 0 ? "[" : ", ").append(text((DefaultMutableTreeNode) node.getChildAt(i)));
		}
		return node.getChildCount() > 0 ? sb.append("]").toString() : sb.toString();
	}
}
