package com.pelrivan.goxmltransform.editor;

import static com.pelrivan.goxmltransform.editor.EditorGui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrivan.goxmltransform.editor.gui.mapping.DatabaseLookupDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceFileLoadDialog;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J31: the "List Tables" lookup of the JDBC configuration; needs PostgreSQL (README) and an X display. */
public class DatabaseLookupTest {

	private Editor editor;

	@Before
	public void startEditor() throws Exception {
		editor = start();
	}

	@After
	public void stopEditor() throws Exception {
		stop();
	}

	@Test(timeout = 60000)
	public void listTablesRetrievesTheTablesAndPutsTheChosenOneInTheTableField() throws Exception {
		Fixtures.table("ed_lookup", "code int", null);
		click(menu(editor, "Action", "Load and Configure Input Items"));
		final SourceFileLoadDialog load = window(SourceFileLoadDialog.class);
		edt(new Runnable() {
			public void run() {
				all(load, JComboBox.class).get(0).setSelectedItem("JDBC");
			}
		});
		Fixtures.connection(load);
		click(button(load, "List Tables"));
		DatabaseLookupDialog lookup = window(DatabaseLookupDialog.class);
		assertEquals(Fixtures.URL, labelled(lookup, "Url: ", JTextField.class).getText());
		click(button(lookup, "Retrieve Tables"));
		JList list = all(lookup, JList.class).get(0);
		for (long end = System.currentTimeMillis() + WAIT; list.getModel().getSize() == 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		assertTrue(contains(list.getModel(), "ed_lookup"));
		list.setSelectedValue("ed_lookup", false);
		click(button(lookup, "OK"));
		closed(lookup);
		assertEquals("ed_lookup", labelled(load, "Table: ", JTextField.class).getText());
		click(button(load, "Cancel"));
		closed(load);
	}

	private static boolean contains(ListModel model, String name) {
		for (int i = 0; i < model.getSize(); i++) {
			if (name.equals(model.getElementAt(i))) return true;
		}
		return false;
	}
}
