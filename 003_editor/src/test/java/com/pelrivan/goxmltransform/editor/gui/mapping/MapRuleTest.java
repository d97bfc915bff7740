package com.pelrivan.goxmltransform.editor.gui.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The rule of an output item, which copy and paste, undo and the properties dialog rely on.
 */
public class MapRuleTest {

	@Test
	public void aCloneIsEditedApartFromItsRule() {
		MapRule rule = new MapRule("Invoice", new Input(new TreePath(new Object[] {"Orders", "Order"})), 0);
		rule.getAtParent().setSort("Product");
		MapRule copy = (MapRule) rule.clone();
		copy.getInput().setConstant("x");
		copy.getAtParent().setLoop("Agg");
		copy.getAtParent().getSort().add("Quantity");
		copy.setOutput("Bill");

		assertEquals("Invoice", rule.getOutput());
		assertEquals(Input.FROM_INPUT, rule.getInput().getSourceType());
		assertNull(rule.getAtParent().getLoop());
		assertEquals("Product", rule.getAtParent().sortToString());
		assertEquals("Product,Quantity", copy.getAtParent().sortToString());
	}

	@Test
	public void aRuleMadeAParentHasParentPropertiesAndARootParentDoesNotLoop() {
		assertEquals(AtParent.LOOP_FALSE, new MapRule("Root", new Input(), 0, true).getAtParent().getLoop());
		MapRule rule = new MapRule("Item", new Input(), 1);
		assertNull(rule.getAtParent());
		rule.setType(0);
		AtParent properties = rule.getAtParent();
		assertNotNull(properties);
		// made an element and a parent again, it gets its old properties back
		rule.setType(1);
		rule.setType(0);
		assertSame(properties, rule.getAtParent());
	}
}
