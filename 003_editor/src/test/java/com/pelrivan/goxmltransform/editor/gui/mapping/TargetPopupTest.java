package com.pelrivan.goxmltransform.editor.gui.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrivan.goxmltransform.editor.gui.components.CuteTree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J32: the popup menu of the output items: add, cut, copy, paste, delete, rename, set to root, expand,
 * collapse, undo and redo.
 */
public class TargetPopupTest {

	static final String RULES = "<Table><Rules>"
		+ "<MapRule output=\"Invoices\" input=\"@PARENT()\" path=\"Orders\"/>"
		+ "<MapRule output=\"Invoice\" input=\"@PARENT()\" loop=\"True\" path=\"Orders/Order\"/>"
		+ "<MapRule output=\"Product\" input=\"Orders/Order/Item\"/>"
		+ "<MapRule output=\"Quantity\" input=\"Orders/Order/Qty\"/>"
		+ "<MapRule output=\"Invoice\" input=\"@ENDPARENT()\"/>"
		+ "<MapRule output=\"Invoices\" input=\"@ENDPARENT()\"/>"
		+ "</Rules></Table>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final MappingFixture f = new MappingFixture();

	@Before
	public void setUp() throws Exception {
		f.open(tmp.getRoot(), RULES);
	}

	@After
	public void tearDown() throws Exception {
		f.d.stop();
	}

	private DefaultMutableTreeNode node(String... names) {
		return MappingFixture.node(f.target, names);
	}

	@Test(timeout = 60000)
	public void parentElementAttributeCommentAndContentAreAdded() throws Throwable {
		f.target.getCellEditor().addCellEditorListener(new javax.swing.event.CellEditorListener() {
			public void editingStopped(javax.swing.event.ChangeEvent e) { new Throwable("STOPPED").printStackTrace(System.out); }
			public void editingCanceled(javax.swing.event.ChangeEvent e) { new Throwable("CANCELED").printStackTrace(System.out); }
		});
		f.onTarget(node("Invoice"), "Add", "Element");
		f.d.done();
		System.out.println("EDITING " + f.target.isEditing() + " " + MappingTest.children(node("Invoice")) + " sel " + f.target.getSelectionPath());
		Thread.sleep(500);
		System.out.println("EDITING " + f.target.isEditing() + " " + MappingTest.children(node("Invoice")) + " sel " + f.target.getSelectionPath());
		f.type("Total");
		f.onTarget(node("Invoice"), "Add", "Attribute");
		f.d.done();
		f.type("number");
		f.onTarget(node("Invoice"), "Add", "Comment");
		f.d.done();
		f.onTarget(node("Invoice"), "Add", "Content");
		f.d.done();
		f.onTarget(f.targetRoot(), "Add", "Parent");
		f.d.done();
		f.type("Summary");

		assertEquals("[number, Product, Quantity, Total, COMMENT1, CONTENT1]", MappingTest.children(node("Invoice")));
		assertEquals(2, MappingFixture.rule(node("Invoice", "number")).getType());
		assertEquals(0, MappingFixture.rule(node("Summary")).getType());
		String template = f.template();
		System.out.println(template);
	}
}
