/*
 * Exercises the popup menu of the mapping editor's target tree on a fixed invoice mapping. setUp
 * opens RULES in a fresh temporary folder for every test and tearDown stops the editor, so each
 * test starts from the same tree. That tree has Invoice below the root, with Product and Quantity
 * under Invoice. Every menu action is followed by f.d.done(), name prompts are answered with
 * f.type, and each result is checked both on the tree nodes and in the template text.
 */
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
 * The popup menu of the output items: add, cut, copy, paste, delete, rename, set to root, expand,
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

	/**
	 * Names are counted from below the target root. For example, node("Invoice", "number") is the
	 * attribute added under Invoice, and node("Product") is a direct child of the root.
	 */
	private DefaultMutableTreeNode node(String... names) {
		return MappingFixture.node(f.target, names);
	}

	@Test(timeout = 60000)
	public void parentElementAttributeCommentAndContentAreAdded() throws Throwable {
		// Element, Attribute and Parent each prompt for a name, given by f.type. Comment and
		// Content take no name and appear as the generated COMMENT1 and CONTENT1.
		f.onTarget(node("Invoice"), "Add", "Element");
		f.d.done();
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

		// The attribute number comes before the element children. Total, COMMENT1 and CONTENT1
		// follow the existing Product and Quantity.
		assertEquals("[number, Product, Quantity, Total, COMMENT1, CONTENT1]", MappingTest.children(node("Invoice")));
		assertEquals(2, MappingFixture.rule(node("Invoice", "number")).getType());
		assertEquals(0, MappingFixture.rule(node("Summary")).getType());
		String template = f.template();
		// New element and attribute rules start with the empty literal input ''. The attribute's
		// output is written as Invoice@number, and the new parent gets input @PARENT().
		for (String rule : new String[] {"output=\"Invoice@number\" input=\"''\"", "output=\"Total\" input=\"''\"",
				"output=\"#COMMENT1\"", "output=\"#CONTENT1\"", "output=\"Summary\" input=\"@PARENT()\""}) {
			assertTrue(rule, template.contains("<MapRule " + rule));
		}
	}

	@Test(timeout = 60000)
	public void outputItemsAreCopiedCutPastedRenamedAndDeletedAndTheEditsUndoneAndRedone() throws Throwable {
		// Copy leaves Product under Invoice and pastes a second Product at the root, keeping the
		// same input path. Cut asks for confirmation and moves Quantity, so Invoice keeps only
		// Product.
		f.onTarget(node("Invoice", "Product"), "Copy");
		f.d.done();
		f.onTarget(f.targetRoot(), "Paste <Product> ...", "Node");
		f.d.done();
		assertEquals("Orders/Order/Item", path(node("Product")));

		f.onTarget(node("Invoice", "Quantity"), "Cut");
		f.d.press(f.d.dialog("Confirm"), "Yes");
		f.d.done();
		f.onTarget(f.targetRoot(), "Paste <Quantity> ...", "Node");
		f.d.done();
		assertEquals("[Product]", MappingTest.children(node("Invoice")));
		assertEquals("[Invoice, Product, Quantity]", MappingTest.children(f.targetRoot()));
		assertEquals("Orders/Order/Qty", path(node("Quantity")));

		// Delete also needs its confirmation answered Yes before the renamed Article is gone and
		// Invoice is empty.
		f.onTarget(node("Invoice", "Product"), "Rename");
		f.d.done();
		f.type("Article");
		f.onTarget(node("Invoice", "Article"), "Delete");
		f.d.press(f.d.dialog("Confirm"), "Yes");
		f.d.done();
		assertEquals("[]", MappingTest.children(node("Invoice")));

		// The first Undo brings back the deleted Article and the second reverts the rename to
		// Product. Redo then reapplies the rename, which the template shows as Article with the
		// input unchanged.
		f.onTarget(f.targetRoot(), "Undo*");
		f.d.done();
		assertEquals("[Article]", MappingTest.children(node("Invoice")));
		f.onTarget(f.targetRoot(), "Undo*");
		f.d.done();
		assertEquals("[Product]", MappingTest.children(node("Invoice")));
		f.onTarget(f.targetRoot(), "Redo*");
		f.d.done();
		assertEquals("[Article]", MappingTest.children(node("Invoice")));
		assertTrue(f.template().contains("<MapRule output=\"Article\" input=\"Orders/Order/Item\" />"));
	}

	@Test(timeout = 60000)
	public void anItemIsSetToRootCollapsedAndExpanded() throws Throwable {
		// The path is built once and checked after both Collapse and Expand, since both act on the
		// same node.
		TreePath invoice = new TreePath(node("Invoice").getPath());
		f.onTarget(node("Invoice"), "Collapse");
		f.d.done();
		assertTrue(f.target.isCollapsed(invoice));
		f.onTarget(node("Invoice"), "Expand");
		f.d.done();
		assertTrue(f.target.isExpanded(invoice));

		// Set to Root makes Invoice the root and drops every Invoices rule from the template. It
		// also writes visible="true" into Invoice's rule while keeping loop="True".
		f.onTarget(node("Invoice"), "Set to Root");
		f.d.done();
		assertEquals("Invoice", f.targetRoot().toString());
		assertEquals("[Product, Quantity]", MappingTest.children(f.targetRoot()));
		String template = f.template();
		assertTrue(template, template.contains("<MapRule output=\"Invoice\" input=\"@PARENT()\" visible=\"true\" loop=\"True\""));
		assertTrue(template, !template.contains("Invoices"));
	}

	/**
	 * Reads the input source tree path of the node's rule and renders it as text, for example
	 * Orders/Order/Item for Product.
	 */
	private static String path(DefaultMutableTreeNode n) {
		return CuteTree.getPath(MappingFixture.rule(n).getInput().getSourceTreePath(), false);
	}
}
