/*
 * Starts the editor through an EditorDriver, with no file or with a template or project path,
 * drives the File menu and its file choosers, and checks the project, the window title, the file
 * history and the files written under a temporary folder. Templates are compared as rule lists
 * from EditorDriver.rules. Only a project saved twice is compared text for text. The driver is
 * stopped after every test.
 */
package com.pelrivan.goxmltransform.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrivan.goxmltransform.editor.gui.EditorMenuBar;

import java.awt.Dialog;
import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** New, open, close, save and save-as of a .gxp project, the file history, and template import and export. */
public class ProjectFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * JUnit makes a new test instance for every test, so each test gets its own driver.
	 */
	private final EditorDriver d = new EditorDriver();

	@After
	public void tearDown() throws Exception {
		// @After runs whether the test passed or failed, so the editor is always stopped.
		d.stop();
	}

	@Test(timeout = 60000)
	public void newProjectThenNewMultipleInputProject() throws Throwable {
		d.start(null);
		// With no file given, the tabbed pane stays hidden until a project exists.
		assertFalse(d.editor.getEditorTabbedPane().isVisible());
		d.click("File", "New Project");
		d.done();
		String name = d.editor.getProject().getName();
		// New projects get a numbered Untitled name such as Untitled1.gxp, and the title shows
		// that name in brackets.
		assertTrue(name, name.matches("Untitled\\d+\\.gxp"));
		assertEquals("GoXML Transform [" + name + "]", d.editor.getTitle());
		assertTrue(d.editor.getEditorTabbedPane().isVisible());
		assertTrue(d.menu("File", "Close Project").isEnabled());
		// multiInput is a static field, so its value lasts for the whole JVM. A plain New Project
		// leaves it false.
		assertFalse(Editor.multiInput);

		// the unsaved project is offered for saving first; No drops it
		d.click("File", "New Multiple Input Project");
		Dialog ask = d.dialog("Confirm");
		// The prompt is SAVE_CURRENT_PROJECT, then the project name in brackets, then a question
		// mark.
		assertEquals(Editor.SAVE_CURRENT_PROJECT + "[" + name + "]?", EditorDriver.message(ask));
		d.press(ask, "No");
		d.done();
		assertTrue(Editor.multiInput);
		assertTrue(d.editor.getProject().getName().matches("Untitled\\d+\\.gxp"));
		assertFalse(name.equals(d.editor.getProject().getName()));
		// A project made this way has no file path until it is saved.
		assertNull(d.editor.getProject().getValue());
	}

	@Test(timeout = 60000)
	public void saveAsCloseReopenFromHistoryAndOpen() throws Throwable {
		File template = EditorDriver.write(tmp.newFile("orders.xch"), EditorDriver.ORDERS_TEMPLATE);
		File project = new File(tmp.getRoot(), "orders.gxp");
		d.start(template.getPath());

		d.click("File", "Save As");
		d.choose("SaveAs", project);
		d.done();
		// After Save As, the project's value is the chosen path and its name is that file's name.
		assertEquals(project.getPath(), d.editor.getProject().getValue());
		assertEquals("orders.gxp", d.editor.getProject().getName());
		String saved = EditorDriver.read(project);
		assertEquals(EditorDriver.rules(EditorDriver.ORDERS_TEMPLATE), EditorDriver.rules(saved));
		// The saved project records the template's source path in a FileSystem element.
		assertTrue(saved, saved.contains("<FileSystem>" + template.getPath() + "</FileSystem>"));
		// The saved path goes to the front of the history list.
		assertEquals(project.getPath(), EditorMenuBar.getProjectPullDownMenuList().get(0));

		d.click("File", "Close Project");
		d.done();
		assertNull(d.editor.getProject());
		assertFalse(d.editor.getEditorTabbedPane().isVisible());
		// Closing clears the mapping, so the orders rule is gone from the template.
		assertFalse(EditorDriver.rules(d.template()).contains("name=orders/order/name"));

		// The History menu offers the project path as one of its items.
		d.click("File", "History", project.getPath());
		d.done();
		assertEquals(project.getPath(), d.editor.getProject().getValue());
		assertEquals(EditorDriver.rules(saved), EditorDriver.rules(d.template()));
		assertEquals(template.getPath(), d.editor.getProject().getTemplate().getFileSystemName().toString());

		// saving an unchanged project writes the same file again
		assertTrue(project.delete());
		d.click("File", "Save Project");
		d.done();
		assertEquals(saved, EditorDriver.read(project));

		d.click("File", "Close Project");
		d.done();
		d.click("File", "Open Project");
		d.choose("Open", project);
		d.done();
		assertEquals(project.getPath(), d.editor.getProject().getValue());
		assertEquals(EditorDriver.rules(saved), EditorDriver.rules(d.template()));

		d.click("File", "History", "Clear File History");
		d.done();
		assertTrue(EditorMenuBar.getProjectPullDownMenuList().isEmpty());
		assertEquals(2, ((javax.swing.JMenu)d.menu("File", "History")).getItemCount());
	}

	@Test(timeout = 60000)
	public void templateImportedFromAndExportedToFileSystem() throws Throwable {
		File template = EditorDriver.write(tmp.newFile("orders.xch"), EditorDriver.ORDERS_TEMPLATE);
		File exported = new File(tmp.getRoot(), "copy.xch");
		d.start(null);

		// Importing a template shows the tabbed pane even though no project was opened first.
		d.click("File", "Import Template", "File System");
		d.choose("Open", template);
		d.done();
		assertTrue(d.editor.getEditorTabbedPane().isVisible());
		assertEquals(EditorDriver.rules(EditorDriver.ORDERS_TEMPLATE), EditorDriver.rules(d.template()));

		d.click("File", "Export Template", "File System");
		d.choose("SaveAs", exported);
		d.done();
		// The exported file holds exactly the editor's template text.
		assertEquals(d.template(), EditorDriver.read(exported));
		assertEquals(EditorDriver.rules(EditorDriver.ORDERS_TEMPLATE), EditorDriver.rules(EditorDriver.read(exported)));
		// Exporting points the project's template file name at the exported copy.
		assertEquals(exported.getPath(), d.editor.getProject().getTemplate().getFileSystemName().toString());
	}
}
