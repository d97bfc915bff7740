/*
 * Drives the mapping editor's dialogs through a MappingFixture that opens a project with
 * TargetPopupTest.RULES before each test and stops the driver after it. Each test opens a dialog
 * from the popup menu of an output item or of its value. It sets fields on the event thread,
 * presses OK and waits with done(). It then checks the MapRule objects in the output tree or the
 * template text the editor writes. The properties test also undoes its change, checking that one
 * Undo restores everything set by a single OK.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrivan.goxmltransform.editor.EditorDriver;

import java.awt.Dialog;
import java.awt.Point;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The properties dialog of an output item (loop, block, keys, sort), the detail dialog of its value
 * (source path, function, constant, expression) and the function wizard.
 */
public class MappingDialogsTest {

	/**
	 * Gives each test its own folder for orders.xml and the project file; the folder is removed
	 * after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * JUnit 4 builds a new instance for each test method, so each test gets a fresh fixture and
	 * driver.
	 */
	private final MappingFixture f = new MappingFixture();

	@Before
	public void setUp() throws Exception {
		// Opens the project before every test, so node("Invoice") and its children can be found.
		f.open(tmp.getRoot(), TargetPopupTest.RULES);
	}

	@After
	public void tearDown() throws Exception {
		// Runs after every test, failed or not, and stops the editor the fixture started.
		f.d.stop();
	}

	/**
	 * Walks from the output tree's root by child names: node("Invoice", "Product") is the child
	 * Product of the top item Invoice. A missing name fails the test.
	 */
	private DefaultMutableTreeNode node(String... names) {
		return MappingFixture.node(f.target, names);
	}

	@Test(timeout = 60000)
	public void propertiesSetLoopBlockKeysAndSortOfAParent() throws Throwable {
		f.onTarget(node("Invoice"), "Properties");
		final Dialog p = f.d.dialog("Properties");
		// Options >> and Filter Subtree are pressed first so the controls set below are showing;
		// field() only finds labels that are showing.
		f.d.press(p, "Options >>");
		f.d.press(p, "Filter Subtree");
		// All combo boxes, the condition field and both key tables are set inside one runnable
		// that EditorDriver.onEdt runs on the event thread.
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				for (JComboBox box : EditorDriver.findAll(p, JComboBox.class)) {
					// Only enabled boxes whose model holds "Agg" are set, which picks the loop box
					// out of the dialog's several combo boxes. The cast expects a
					// DefaultComboBoxModel.
					if (box.isEnabled() && ((javax.swing.DefaultComboBoxModel) box.getModel()).getIndexOf("Agg") >= 0) {
						box.setSelectedItem("Agg");
					}
				}
				MappingFixture.field(p, "Condition: ", JTextField.class).setText("Orders/Order/Qty > 1");
				// The first key table gives unique="Product" and the second gives sort="Quantity",
				// as the template check below expects.
				java.util.List<KeyTable> keys = EditorDriver.findAll(p, KeyTable.class);
				chooseKey(keys.get(0), "Product");
				chooseKey(keys.get(1), "Quantity");
			}
		});
		// Asc sets the sort type that the template writes as sortType="Ascend".
		f.d.press(p, "Asc");
		f.d.press(p, "<< Options");
		f.d.press(p, "OK");
		f.d.done();

		AtParent invoice = MappingFixture.rule(node("Invoice")).getAtParent();
		assertEquals("Agg", invoice.getLoop());
		// The typed condition is wrapped into an @IF that yields 'true' or 'false'.
		assertEquals("@IF(Orders/Order/Qty > 1,'true','false')", invoice.getBlockValue());
		String template = f.template();
		// In the template text the > and the single quotes of the block are escaped as &gt; and
		// &#039;, so the expected string holds those forms.
		assertTrue(template, template.contains("<MapRule output=\"Invoice\" input=\"@PARENT()\" visible=\"true\" loop=\"Agg\" "
			+ "unique=\"Product\" sort=\"Quantity\" sortType=\"Ascend\" block=\"@IF(Orders/Order/Qty &gt; 1,&#039;true&#039;,&#039;false&#039;)\""));

		// the change of properties is undone
		f.onTarget(node("Invoice"), "Undo*");
		f.d.done();
		// After one Undo the loop is back to "True" and the block to null, so all properties set
		// by one OK form a single undo step.
		assertEquals("True", MappingFixture.rule(node("Invoice")).getAtParent().getLoop());
		assertEquals(null, MappingFixture.rule(node("Invoice")).getAtParent().getBlockValue());
	}

	/** Chooses the key in the first row of a key table in its combo box. */
	private static void chooseKey(JTable keys, String key) {
		// editCellAt on row 0, column 0 starts the cell's editor, so getEditorComponent returns
		// its combo box; the caller runs this on the event thread.
		keys.editCellAt(0, 0);
		// choosing in the combo box ends the edit
		((JComboBox) keys.getEditorComponent()).setSelectedItem(key);
	}

	@Test(timeout = 60000)
	public void theDetailDialogSetsAConstantAnExpressionASourcePathOrAFunction() throws Throwable {
		// Each kind of value is set by opening the detail dialog again; detail() picks the kind by
		// pressing its button.
		Dialog detail = detail("Product", "Type in Constant");
		text(detail, "Constant: ", "pen");
		f.d.press(detail, "OK");
		f.d.done();

		detail = detail("Quantity", "Use Expression");
		text(detail, "Expression: ", "Orders/Order/Qty * 2");
		f.d.press(detail, "OK");
		f.d.done();
		String template = f.template();
		// A constant is written in single quotes and an expression inside braces.
		assertTrue(template, template.contains("<MapRule output=\"Product\" input=\"'pen'\" />"));
		assertTrue(template, template.contains("<MapRule output=\"Quantity\" input=\"{Orders/Order/Qty * 2}\" />"));

		// Choosing an input path for Quantity replaces its expression, which the check at the end
		// sees as input="Orders/Order/Qty".
		detail = detail("Quantity", "Select from Input");
		MappingFixture.select(EditorDriver.find(detail, DetailTree.class), "Orders", "Order", "Qty");
		f.d.press(detail, "OK");
		f.d.done();

		detail = detail("Product", "Use Functions");
		// upper() selects @UPPER(Param1), so the parameter table below has Param1 in row 0.
		upper(EditorDriver.find(detail, FunctionPane.class));
		// the value of the parameter is given in a detail dialog of its own
		final ParameterTable params = EditorDriver.find(detail, ParameterTable.class);
		// The click is queued with invokeLater and not awaited, because it opens the parameter's
		// own dialog, which the next line waits for by its title.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				params.setRowSelectionInterval(0, 0);
				// Editing the DETAIL_COLUMN cell makes its button the editor component; doClick(0)
				// presses it with no visible delay.
				params.editCellAt(0, ParameterTable.DataModel.DETAIL_COLUMN);
				((javax.swing.AbstractButton) params.getEditorComponent()).doClick(0);
			}
		});
		Dialog param = f.d.dialog("Detail -- Param1");
		f.d.press(param, "Select from Input");
		MappingFixture.select(EditorDriver.find(param, DetailTree.class), "Orders", "Order", "Item");
		f.d.press(param, "OK");
		// Waits for the parameter dialog to close before OK is pressed on the outer dialog, so the
		// parameter's path has been taken into the function.
		f.d.gone("Detail -- Param1");
		f.d.press(detail, "OK");
		f.d.done();
		template = f.template();
		// Param1 is replaced by the path chosen in its dialog, giving @UPPER(Orders/Order/Item).
		assertTrue(template, template.contains("<MapRule output=\"Product\" input=\"@UPPER(Orders/Order/Item)\" />"));
		assertTrue(template, template.contains("<MapRule output=\"Quantity\" input=\"Orders/Order/Qty\" />"));
	}

	@Test(timeout = 60000)
	public void theFunctionWizardBuildsAFunctionOfTheItemsDraggedOntoItsPicture() throws Throwable {
		// The wizard is opened from the popup menu of the value of Invoice/Product.
		f.onValue(node("Invoice", "Product"), "Show Wizard...");
		Dialog wizard = f.d.dialog("Function Wizard");
		ScrollablePicture picture = EditorDriver.find(wizard, ScrollablePicture.class);
		JTree functions = upper(EditorDriver.find(wizard, FunctionPane.class));
		JTree inputs = EditorDriver.find(wizard, DetailTree.class);

		// the function onto the box of the value (Orders/Order/Item) at the top left of the picture
		java.awt.Rectangle r = functions.getRowBounds(functions.getSelectionRows()[0]);
		MappingFixture.drag(functions, new Point(r.x + 10, r.y + r.height / 2), picture, new Point(50, 50));
		// an input item onto the tab of the function's parameter, below the box
		int box = 8 + picture.getFontMetrics(picture.getFont()).getHeight() + 8;
		MappingFixture.drag(inputs, MappingFixture.at(inputs, MappingFixture.node(inputs, "Orders", "Order", "Qty")),
			picture, new Point(50, 40 + box + 4));
		f.d.press(wizard, "OK");
		f.d.done();
		String template = f.template();
		// The dropped Qty becomes @UPPER's parameter in place of the Item path the box held.
		assertTrue(template, template.contains("<MapRule output=\"Product\" input=\"@UPPER(Orders/Order/Qty)\" />"));
	}

	/** Shows the string functions and selects @UPPER. */
	private static JTree upper(final FunctionPane functions) throws Exception {
		// The category is chosen first, so the function tree lists the string functions in which
		// @UPPER(Param1) is looked for.
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				MappingFixture.field(functions, "Category: ", JComboBox.class).setSelectedItem("String Functions");
				JTree tree = functions.getFunctionTree();
				// Every row is checked. If none matches, nothing is selected, and a caller's
				// getSelectionRows()[0] then fails.
				for (int row = 0; row < tree.getRowCount(); row++) {
					if (tree.getPathForRow(row).getLastPathComponent().toString().equals("@UPPER(Param1)")) {
						tree.setSelectionRow(row);
						tree.scrollRowToVisible(row);
					}
				}
			}
		});
		// The wizard test reads this tree's selected row to find where its drag starts.
		return functions.getFunctionTree();
	}

	/** Opens the detail dialog of the value of the output item and chooses the kind of value. */
	private Dialog detail(String output, String kind) throws Throwable {
		// The value cell's popup offers Show Detail...; the dialog is titled "Detail", while a
		// parameter's dialog is titled "Detail -- Param1".
		f.onValue(node("Invoice", output), "Show Detail...");
		Dialog detail = f.d.dialog("Detail");
		f.d.press(detail, kind);
		return detail;
	}

	/**
	 * The label must match exactly, trailing colon and space included, e.g. "Constant: ".
	 */
	private static void text(final Dialog d, final String label, final String text) throws Exception {
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				MappingFixture.field(d, label, JTextField.class).setText(text);
			}
		});
	}
}
