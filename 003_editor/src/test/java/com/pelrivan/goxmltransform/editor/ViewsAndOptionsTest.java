/*
 * Opens a prepared project or a new one, uses the View and Tools menus and toolbar buttons, and
 * checks the selected tab, the text each view pane shows, the split pane layout, and the options
 * for tab placement and blanks in tag names. text() reads a view pane by finding the JEditTextArea
 * inside it.
 */
package com.pelrivan.goxmltransform.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrivan.goxmltransform.editor.gui.EditorTabbedPane;
import com.pelrivan.goxmltransform.editor.gui.EditorToolBar;
import com.pelrivan.goxmltransform.editor.gui.components.ViewPane;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetPane;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;

import java.awt.Dialog;
import java.io.File;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.syntax.jedit.JEditTextArea;

/** The view panes and the editor options. */
public class ViewsAndOptionsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final EditorDriver d = new EditorDriver();

	@After
	public void tearDown() throws Exception {
		d.stop();
	}

	@Test(timeout = 60000)
	public void viewPanesShowTheTemplateTheInputTheOutputTheProjectAndTheValues() throws Throwable {
		// An empty DTD path is passed, so this project has no DTD.
		File project = EditorDriver.ordersProject(tmp.getRoot(), "");
		d.start(project.getPath());
		EditorTabbedPane tabs = d.editor.getEditorTabbedPane();
		EditorToolBar bar = d.editor.getEditorToolBar();

		d.click("View", "View Template");
		d.done();
		assertEquals(tabs.getViewTemplatePane(), tabs.getSelectedComponent());
		assertEquals(d.template(), text(tabs.getViewTemplatePane()));

		d.click("View", "View Input");
		d.done();
		assertEquals(tabs.getViewInputPane(), tabs.getSelectedComponent());
		// The input view puts a banner line and the bracketed file path before the file's text.
		assertEquals("VIEWING LAST LOADED INPUT FILE\n[" + new File(tmp.getRoot(), "orders.xml").getPath() + "]\n"
				+ EditorDriver.ORDERS_XML, text(tabs.getViewInputPane()));

		// the output is made by a transform first, which ends in the licence refusal
		d.click("View", "View Output");
		d.press(d.dialog("Invalid License"), "Cancel");
		d.done();
		assertEquals(tabs.getViewOutputPane(), tabs.getSelectedComponent());
		// The refused transform leaves the output pane empty but selected.
		assertEquals("", text(tabs.getViewOutputPane()));

		// A second View Output removes the output tab, and indexOfComponent returns -1 once the
		// tab is gone.
		d.click("View", "View Output");
		d.done();
		assertEquals(-1, tabs.indexOfComponent(tabs.getViewOutputPane()));

		// projectShown is static and flips with each View Project. When the project pane is hidden
		// the divider size is 0. When it is shown again the divider size is 8 and the project
		// pane's parent is back as the left component.
		assertTrue(Editor.projectShown);
		d.click("View", "View Project");
		d.done();
		assertFalse(Editor.projectShown);
		assertEquals(0, d.editor.getSplitPane().getDividerSize());
		d.click("View", "View Project");
		d.done();
		assertEquals(d.editor.getProjectPane().getParent(), d.editor.getSplitPane().getLeftComponent());
		assertEquals(8, d.editor.getSplitPane().getDividerSize());

		TargetPane target = tabs.getMappingPane().getTargetPane();
		d.press(bar.getViewOutputItemsValuesButton());
		d.done();
		// The values button toggles the divider. For a pane 600 wide, the first press moves it to
		// 500 and the second moves it back to 300.
		assertEquals(target.getWidth() - 100, target.getDividerLocation());
		d.press(bar.getViewOutputItemsValuesButton());
		d.done();
		assertEquals(target.getWidth() / 2, target.getDividerLocation());
	}

	@Test(timeout = 60000)
	public void editorOptionsSetTheTabPlacementAndTheBlankSpaceInTagNames() throws Throwable {
		d.start(null);
		d.click("File", "New Project");
		d.done();
		// By default, a blank in a tag name becomes an underscore.
		assertEquals("order_date", EditorUtils.getValidOutputTagValue(1, "order date"));

		d.click("Tools", "Editor Options...");
		final Dialog options = d.dialog("Options");
		d.press(options, "Top");
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				// The options dialog's second tab holds the blank-space setting.
				EditorDriver.find(options, JTabbedPane.class).setSelectedIndex(1);
			}
		});
		d.press(options, "Custom");
		// find returns the first text field the dialog holds, and it is the one enabled by Custom.
		final JTextField custom = EditorDriver.find(options, JTextField.class);
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				custom.setText("-");
			}
		});
		d.press(options, "OK");
		d.done();
		assertEquals(JTabbedPane.TOP, d.editor.getEditorTabbedPane().getTabPlacement());
		// After OK, blanks become the custom text "-".
		assertEquals("order-date", EditorUtils.getValidOutputTagValue(1, "order date"));
	}

	private static String text(ViewPane pane) {
		return EditorDriver.find(pane, JEditTextArea.class).getText();
	}
}
