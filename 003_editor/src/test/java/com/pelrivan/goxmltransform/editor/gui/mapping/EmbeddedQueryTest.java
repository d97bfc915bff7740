/*
 * Opens a mapping built from TargetPopupTest.RULES, appends an EmbeddedRequest under the target
 * root, and finds its query node at eda/request/connection/sql/query. A statement built in the
 * Issue SQL Statement dialog becomes the query rule's input: a brace-wrapped expression that joins
 * quoted SQL text, the unquoted table name and @QUOTEGEN around each value. statement() opens the
 * dialog and fills in the type and table, table() finds the grid that has rows, and input() reads
 * the rule back.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrivan.goxmltransform.editor.EditorDriver;
import com.pelrivan.goxmltransform.editor.gui.iwayquery.EmbeddedRequest;
import com.pelrivan.goxmltransform.editor.gui.iwayquery.RpcPanel;
import com.pelrivan.goxmltransform.editor.gui.components.UpDownTable;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The embedded query dialogs, reached from the value of the query item of an embedded request: the
 * SQL statement (select, insert, update, delete) and the stored procedure.
 */
public class EmbeddedQueryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final MappingFixture f = new MappingFixture();
	/**
	 * Set in setUp and used by every test through onValue and input().
	 */
	private DefaultMutableTreeNode query;

	@Before
	public void setUp() throws Exception {
		f.open(tmp.getRoot(), TargetPopupTest.RULES);
		// what the Add menu's "iWay XML Embedded Request" item does; the code builds the item but
		// leaves it out of the menu (Editor.IWAY_QUERY is false)
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				// The request is appended on the event dispatch thread, directly under the target
				// root.
				f.target.appendNode(new TreePath(f.targetRoot().getPath()), new EmbeddedRequest());
			}
		});
		query = MappingFixture.node(f.target, "eda", "request", "connection", "sql", "query");
	}

	@After
	public void tearDown() throws Exception {
		f.d.stop();
	}

	@Test(timeout = 60000)
	public void sqlStatementsAreBuiltForTheQuery() throws Throwable {
		// select with a where clause whose value is an input item dragged onto it
		Dialog sql = statement("Select Statement");
		f.d.press(sql, "Enter where clause");
		MappingFixture.press(sql, "Add Row");
		UpDownTable where = table(sql);
		MappingFixture.cell(where, 0, 1, "id");
		// Cell (0,3) is the value column. The drop point is 5 pixels in from its left edge and
		// halfway down the row.
		Rectangle value = where.getCellRect(0, 3, true);
		DetailTree inputs = EditorDriver.find(sql, DetailTree.class);
		MappingFixture.drag(inputs, MappingFixture.at(inputs, MappingFixture.node(inputs, "Orders", "Order", "id")),
			where, new Point(value.x + 5, value.y + value.height / 2));
		// Dropping an attribute item writes its path with @, so it reads Orders/Order@id.
		assertEquals("Orders/Order@id", where.getValueAt(0, 3));
		f.d.press(sql, "OK");
		f.d.done();
		// The column in cell (0,1) follows WHERE, and the dropped value goes inside @QUOTEGEN. The
		// table name orders sits outside the quotes.
		assertEquals("{'SELECT * FROM '+orders+' WHERE id ='+@QUOTEGEN(Orders/Order@id)+';'}", input());

		sql = statement("Insert Statement");
		MappingFixture.press(sql, "Add Row");
		// In the insert grid, column 0 is the column name and column 1 is the value path.
		MappingFixture.cell(table(sql), 0, 0, "name");
		MappingFixture.cell(table(sql), 0, 1, "Orders/Order/Item");
		f.d.press(sql, "OK");
		f.d.done();
		assertEquals("{'INSERT INTO '+orders+' (name) VALUES ('+@QUOTEGEN(Orders/Order/Item)+');'}", input());

		sql = statement("Update Statement");
		MappingFixture.press(sql, "Add Row");
		MappingFixture.cell(table(sql), 0, 0, "qty");
		MappingFixture.cell(table(sql), 0, 1, "Orders/Order/Qty");
		f.d.press(sql, "OK");
		f.d.done();
		// the same however often the statement is shown
		f.d.editor.getEditorTabbedPane().getMappingPane().getTargetPane().getTable().repaint();
		EditorDriver.waitIdle();
		// The first read is thrown away and only the second is asserted, so a repaint or read that
		// changed the rule would show up.
		input();
		assertEquals("{'UPDATE '+orders+' SET qty = '+@QUOTEGEN(Orders/Order/Qty)+';'}", input());

		sql = statement("Delete Statement");
		MappingFixture.press(sql, "Add Row");
		MappingFixture.cell(table(sql), 0, 1, "id");
		// The typed literal 7 is put in quotes inside @QUOTEGEN, as '7'.
		MappingFixture.cell(table(sql), 0, 3, "7");
		f.d.press(sql, "OK");
		f.d.done();
		assertEquals("{'DELETE FROM '+orders+' WHERE id ='+@QUOTEGEN('7')+';'}", input());
		String template = f.template();
		// The template writes the statement as the input attribute of the query's MapRule.
		assertTrue(template, template.contains("<MapRule output=\"query\" input=\"{'DELETE FROM '+orders+' WHERE id ='+@QUOTEGEN('7')+';'}\" />"));
	}

	@Test(timeout = 60000)
	public void theStoredProcedureTakesAnInputItemAsItsName() throws Throwable {
		f.onValue(query, "Issue Stored Procedure");
		Dialog rpc = f.d.dialog("Rpc");
		final JTextField name = EditorDriver.find(rpc, RpcPanel.class).getTableNameTextField();
		DetailTree inputs = EditorDriver.find(rpc, DetailTree.class);
		// The item is dropped 5 pixels into the name field, halfway down it.
		MappingFixture.drag(inputs, MappingFixture.at(inputs, MappingFixture.node(inputs, "Orders", "Order", "Item")),
			name, new Point(5, name.getHeight() / 2));
		assertEquals("Orders/Order/Item", name.getText());
		f.d.press(rpc, "OK");
		f.d.done();
	}

	/** Opens Issue SQL Statement on the query, chooses the type of statement and names the table. */
	private Dialog statement(final String type) throws Throwable {
		// onValue opens the named menu item from the query node's value.
		f.onValue(query, "Issue SQL Statement");
		final Dialog sql = f.d.dialog("Issue SQL Statement");
		// The type is chosen first, then the table name is typed, each in its own task on the
		// event dispatch thread.
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				MappingFixture.field(sql, "Statement Type: ", JComboBox.class).setSelectedItem(type);
			}
		});
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				MappingFixture.field(sql, "Enter table name: ", JTextField.class).setText("orders");
			}
		});
		return sql;
	}

	/** The showing table of the statement that has rows. */
	private static UpDownTable table(Dialog sql) {
		// The dialog holds several grids, so the first one that is showing and has rows is
		// returned. Callers must therefore add a row before calling; otherwise an AssertionError
		// is thrown.
		for (UpDownTable t : EditorDriver.findAll(sql, UpDownTable.class)) {
			if (t.isShowing() && t.getRowCount() > 0) {
				return t;
			}
		}
		throw new AssertionError("no table");
	}

	private String input() {
		// Reads the query's MapRule and returns its input as text.
		return MappingFixture.rule(query).getInput().toString();
	}
}
