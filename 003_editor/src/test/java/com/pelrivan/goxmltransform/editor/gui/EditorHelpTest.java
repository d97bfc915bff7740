/*
 * Builds the help window, finds the JHelp viewer held as the first component of a JPanel in its
 * content pane, and checks the help set's title and that its home ID maps to a URL ending in
 * help/editor.html. If no panel holds a JHelp, jHelp stays null and reading its model throws.
 */
package com.pelrivan.goxmltransform.editor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.help.Map;
import javax.swing.JPanel;

import org.junit.Test;

/** Runs on an X display (Xvfb in CI). */
public class EditorHelpTest {

	@Test
	public void opensTheEditorHelpSetAtItsHomePage() throws Exception {
		EditorHelp help = new EditorHelp();
		JHelp jHelp = null;
		for (Component c : help.getContentPane().getComponents())
			if (c instanceof JPanel && ((JPanel) c).getComponent(0) instanceof JHelp)
				jHelp = (JHelp) ((JPanel) c).getComponent(0);
		HelpSet set = jHelp.getModel().getHelpSet();
		assertEquals("GoXML Transform Editor Help", set.getTitle());
		assertTrue(set.getCombinedMap().getURLFromID(Map.ID.create(set.getHomeID().id, set)).toString()
			.endsWith("help/editor.html"));
		// Disposes the help window the test created.
		help.dispose();
	}
}
