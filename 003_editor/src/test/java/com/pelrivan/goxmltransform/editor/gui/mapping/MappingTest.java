/*
 * Opens the orders project with a given rule set, often empty, and acts on the input and output
 * trees with simulated drags, menus and popups. The tests then check the output tree's nodes,
 * their MapRule types and the template text. The line tests paint the mapping pane into an
 * off-screen image and count pixels of the lines' colour, so a shown layer is told from a hidden
 * one by what is drawn. children renders a node's children as one string for compact equality
 * checks.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelrivan.goxmltransform.editor.EditorDriver;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Mapping input items onto output items by dragging, Add All and Remove All, and the mapping lines.
 */
public class MappingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Unlike the dialog tests, there is no setUp; each test calls open with its own rules.
	 */
	private final MappingFixture f = new MappingFixture();

	@After
	public void tearDown() throws Exception {
		// Runs after every test, failed or not, to stop the editor that open started.
		f.d.stop();
	}

	@Test(timeout = 60000)
	public void draggingAnInputItemOntoTheOutputRootMapsItsTree() throws Throwable {
		f.open(tmp.getRoot(), "");
		DefaultMutableTreeNode order = MappingFixture.node(f.source, "Orders", "Order");
		// Input paths start with the input top's own name, so Orders/Order is dropped onto the
		// output root.
		MappingFixture.drag(f.source, MappingFixture.at(f.source, order), f.target, MappingFixture.at(f.target, f.targetRoot()));

		DefaultMutableTreeNode mapped = MappingFixture.node(f.target, "Order");
		// The dropped element becomes a rule of type 0 and its attribute id a rule of type 2; its
		// children follow the input, attributes first.
		assertEquals(0, MappingFixture.rule(mapped).getType());
		assertEquals("[id, UID, Item, Qty]", children(mapped));
		assertEquals(2, MappingFixture.rule(MappingFixture.node(f.target, "Order", "id")).getType());
		String template = f.template();
		assertTrue(template, template.contains("<MapRule output=\"Order\" input=\"@PARENT()\""));
		// An attribute's output joins its element and its name with @, as Order@id, and it reads
		// Orders/Order@id.
		assertTrue(template, template.contains("<MapRule output=\"Order@id\" input=\"Orders/Order@id\" />"));
		assertTrue(template, template.contains("<MapRule output=\"Item\" input=\"Orders/Order/Item\" />"));
	}

	@Test(timeout = 60000)
	public void addAllPutsEveryInputItemIntoTheOutputAndRemoveAllTakesThemOut() throws Throwable {
		f.open(tmp.getRoot(), "");
		// Add All maps the whole input, so the root gets a single child, Orders, the top of the
		// input.
		f.menu("Action", "Add All");
		f.d.done();
		assertEquals("[Orders]", children(f.targetRoot()));
		// The deepest item's rule reads the matching input path, Orders/Order/Qty.
		assertEquals("Orders/Order/Qty", CuteTree.getPath(MappingFixture.rule(MappingFixture.node(f.target, "Orders", "Order", "Qty")).getInput().getSourceTreePath(), false));

		f.menu("Action", "Remove All");
		// Remove All asks first; Yes is pressed in the Confirm dialog before done().
		f.d.press(f.d.dialog("Confirm"), "Yes");
		f.d.done();
		assertEquals(0, f.targetRoot().getChildCount());
	}

	@Test(timeout = 60000)
	public void anOutputItemDraggedOntoALaterSiblingIsPlacedBelowIt() throws Throwable {
		// A to D lie between the opening and closing rules of Invoices, and the assert below sees
		// them as the root's children.
		f.open(tmp.getRoot(), "<Table><Rules><MapRule output=\"Invoices\" input=\"@PARENT()\" path=\"Orders\"/>"
			+ "<MapRule output=\"A\" input=\"Orders/Order/Item\"/><MapRule output=\"B\" input=\"Orders/Order/Item\"/>"
			+ "<MapRule output=\"C\" input=\"Orders/Order/Item\"/><MapRule output=\"D\" input=\"Orders/Order/Item\"/>"
			+ "<MapRule output=\"Invoices\" input=\"@ENDPARENT()\"/></Rules></Table>");
		// Dragging A onto C, a later sibling, gives [B, C, A, D]: A leaves its place and goes
		// below C, not above it.
		MappingFixture.drag(f.target, MappingFixture.at(f.target, MappingFixture.node(f.target, "A")),
			f.target, MappingFixture.at(f.target, MappingFixture.node(f.target, "C")));
		assertEquals("[B, C, A, D]", children(f.targetRoot()));
	}

	@Test(timeout = 60000)
	public void anInputItemIsCollapsedFromItsPopupMenu() throws Throwable {
		f.open(tmp.getRoot(), "");
		DefaultMutableTreeNode order = MappingFixture.node(f.source, "Orders", "Order");
		// The right click at Order's row opens the input tree's popup, and Collapse closes Order.
		f.choose(MappingFixture.rightClick(f.source, MappingFixture.at(f.source, order)), "Collapse");
		f.d.done();
		assertTrue(f.source.isCollapsed(new TreePath(order.getPath())));
	}

	@Test(timeout = 60000)
	public void theMappingLinesAreShownAndHidden() throws Throwable {
		f.open(tmp.getRoot(), "<Table><Rules>"
			+ "<MapRule output=\"Invoices\" input=\"@PARENT()\" path=\"Orders/Order\"/>"
			+ "<MapRule output=\"Product\" input=\"Orders/Order/Item\"/>"
			+ "<MapRule output=\"Invoices\" input=\"@ENDPARENT()\"/></Rules></Table>");
		// No lines are drawn at first, so the count is 0 before Show All Mappings.
		assertEquals(0, linePixels());
		f.menu("View", "Show All Mappings");
		f.d.done();
		assertTrue(f.mp.isLayerShown());
		assertTrue(linePixels() > 0);
		// over an output item the tool tip tells what it reads
		final DefaultMutableTreeNode product = MappingFixture.node(f.target, "Product");
		// The tip is asked on the event thread with a made-up mouse-moved event at Product's row.
		String tip = EditorDriver.call(new Callable<String>() {
			public String call() {
				Point p = MappingFixture.at(f.target, product);
				return f.target.getToolTipText(new MouseEvent(f.target, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false));
			}
		});
		// Only the start and end of the tip are checked, as "Product = Orders" and "Item"; the
		// part between is left open.
		assertTrue(tip, tip.startsWith("Product = Orders") && tip.endsWith("Item"));

		f.menu("View", "Hide Mappings");
		f.d.done();
		assertFalse(f.mp.isLayerShown());
		assertEquals(0, linePixels());

		// the lines of one output item, from its popup menu
		f.onTarget(product, "Show Mapping");
		f.d.done();
		assertTrue(f.mp.isLayerShown());
		assertTrue(linePixels() > 0);
	}

	/** Pixels of the mapping pane painted in the colour of the lines' ends. */
	private int linePixels() throws Exception {
		// The image has the pane's size, so the pane must already be laid out; BufferedImage
		// rejects a width or height of 0.
		final BufferedImage image = new BufferedImage(f.mp.getWidth(), f.mp.getHeight(), BufferedImage.TYPE_INT_RGB);
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				Graphics2D g = image.createGraphics();
				f.mp.paint(g);
				g.dispose();
			}
		});
		// Only pixels exactly equal to (0, 0, 192) are counted, so the tests need some drawn line
		// ends, not a set number of them.
		int blue = new Color(0, 0, 192).getRGB(), n = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if (image.getRGB(x, y) == blue) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * A node with the children B and C gives "[B, C]", one with none gives "[]"; a null node fails
	 * the assert.
	 */
	static String children(DefaultMutableTreeNode n) {
		assertNotNull(n);
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < n.getChildCount(); i++) {
			sb.append(i > 0 ? ", " : "").append(n.getChildAt(i));
		}
		return sb.append("]").toString();
	}
}
