/*
 * Drives the transformation wizard. In the first test it goes through four steps, mapping an XML
 * input to the target with Add All, ends in the licence refusal, and loads the result as a project
 * whose template rules are then checked. The second test picks an SQL output and checks that Add
 * All collects the input root's children into a single table node. The third opens the wizard at
 * its welcome pane, as happens at start-up, and opens an existing project through it.
 */
package com.pelrivan.goxmltransform.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrivan.goxmltransform.editor.gui.mapping.TargetTree;
import com.pelrivan.goxmltransform.editor.gui.mapping.WizardDialog;

import java.awt.Dialog;
import java.io.File;
import java.util.Arrays;

import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The transformation wizard. */
public class WizardTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final EditorDriver d = new EditorDriver();

	@After
	public void tearDown() throws Exception {
		d.stop();
	}

	@Test(timeout = 60000)
	public void wizardMapsAllInputItemsTransformsIntoTheLicenceRefusalAndLoadsTheProject() throws Throwable {
		File in = EditorDriver.write(tmp.newFile("orders.xml"), EditorDriver.ORDERS_XML);
		d.start(null);

		d.click("Tools", "Wizard");
		Dialog wizard = d.dialog("GoXML Transformation Wizard - Step 1 of 4");
		EditorDriver.fileField(wizard, "Choose Input Structure File").setText(in.getPath());
		d.press(wizard, "Next >");
		// The wizard keeps one dialog and changes only its title from step to step.
		assertEquals("GoXML Transformation Wizard - Step 2 of 4", wizard.getTitle());
		d.press(wizard, "Next >");
		assertEquals("GoXML Transformation Wizard - Step 3 of 4", wizard.getTitle());
		d.press(wizard, "Add All >>");
		d.press(wizard, "Next >");
		assertEquals("GoXML Transformation Wizard - Step 4 of 4", wizard.getTitle());
		assertEquals(in.getPath(), EditorDriver.fileField(wizard, "Input Transformation File").getText());
		// The default output file is a numbered Untitled xml file in an output folder. The regex
		// dot stands for the path separator.
		assertTrue(EditorDriver.fileField(wizard, "Select Output File").getText().matches(".*output.Untitled\\d+\\.xml"));

		d.press(wizard, "Transform");
		Dialog refusal = d.dialog("Invalid License");
		assertEquals("Invalid license: Invalid", EditorDriver.message(refusal));
		// This only looks up the Register button to confirm the refusal offers it; the refusal is
		// then cancelled.
		EditorDriver.button(refusal, "Register");
		d.press(refusal, "Cancel");
		d.gone("Invalid License");
		// After the cancel the wizard stays open at step 4, so Load Project can still be pressed.
		assertTrue(wizard.isShowing());

		d.press(wizard, "Load Project");
		d.done();
		assertTrue(d.editor.getProject().getName().matches("Untitled\\d+\\.gxp"));
		assertEquals("[" + in.getPath() + "]", d.editor.getProject().getInputs().toString());
		// Every element is opened with @PARENT() and closed with @ENDPARENT() in reverse order.
		// The attribute is mapped as order@id and the leaf name is mapped to its input path.
		assertEquals(Arrays.asList("Target_Root=@PARENT()", "orders=@PARENT()", "order=@PARENT()",
				"order@id=orders/order@id", "name=orders/order/name",
				"order=@ENDPARENT()", "orders=@ENDPARENT()", "Target_Root=@ENDPARENT()"),
				EditorDriver.rules(d.template()));
	}

	@Test(timeout = 60000)
	public void addAllPutsEveryChildOfTheInputRootIntoTheTableOfAnSqlOutput() throws Throwable {
		File in = EditorDriver.write(tmp.newFile("order.xml"), "<order><id>1</id><name>ann</name><qty>2</qty></order>");
		d.start(null);
		d.click("Tools", "Wizard");
		Dialog wizard = d.dialog("GoXML Transformation Wizard - Step 1 of 4");
		EditorDriver.fileField(wizard, "Choose Input Structure File").setText(in.getPath());
		d.press(wizard, "Next >");
		// Chooses SQL as the output type on step 2.
		ItemFixtures.type(wizard, "SQL");
		d.press(wizard, "Next >");
		d.press(wizard, "Add All >>");
		TreeNode table = ((TreeNode) EditorDriver.find(wizard, TargetTree.class).getModel().getRoot()).getChildAt(0);
		// Add All gathers the root order's three children, id, name and qty, under one node named
		// table_1.
		assertEquals("table_1", table.toString());
		assertEquals(3, table.getChildCount());
	}

	@Test(timeout = 60000)
	public void atStartUpTheWelcomePaneOpensAProjectFile() throws Throwable {
		File project = EditorDriver.ordersProject(tmp.getRoot(), "");
		d.start(null);
		// as main does when the options show the wizard at start up
		d.later(new Runnable() {
			public void run() {
				// At the welcome pane the dialog title carries no step number.
				d.editor.getEditorToolBar().loadWizardAction(WizardDialog.WELCOME_PANE);
			}
		});
		Dialog wizard = d.dialog("GoXML Transformation Wizard");
		d.press(wizard, "Open Project File");
		d.press(wizard, "Next >");
		d.choose("Open", project);
		d.done();
		// Choosing a project closes the wizard and opens the project in the editor.
		assertFalse(wizard.isShowing());
		assertEquals(project.getPath(), d.editor.getProject().getValue());
		assertEquals(EditorDriver.rules(EditorDriver.ORDERS_TEMPLATE), EditorDriver.rules(d.template()));
	}
}
