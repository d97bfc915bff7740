package com.pelrivan.goxmltransform.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/** J31: the "List Tables" lookup of the JDBC configuration; needs PostgreSQL (README) and an X display. */
public class DatabaseLookupTest {

	private final EditorDriver d = new EditorDriver();

	@After
	public void stop() throws Exception {
		d.stop();
	}

	@Test(timeout = 60000)
	public void listTablesRetrievesTheTablesAndPutsTheChosenOneInTheTableField() throws Throwable {
		ItemFixtures.table("ed_lookup", "code int");
		d.start(null);
		d.click("File", "New Project");
		d.done();
		d.click("Action", InputItemsTest.LOAD);
		Dialog load = d.dialog(InputItemsTest.LOAD);
		ItemFixtures.type(load, "JDBC");
		ItemFixtures.connection(load);
		d.press(load, "List Tables");
		Dialog lookup = d.dialog("List Tables");
		assertEquals(ItemFixtures.URL, ItemFixtures.labelled(lookup, "Url: ", JTextField.class).getText());
		d.press(lookup, "Retrieve Tables");
		final JList list = ItemFixtures.retrieved(lookup);
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < list.getModel().getSize(); i++) names.add(list.getModel().getElementAt(i));
		assertTrue(names.toString(), names.contains("ed_lookup"));
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				list.setSelectedValue("ed_lookup", false);
			}
		});
		d.press(lookup, "OK");
		d.gone("List Tables");
		assertEquals("ed_lookup", EditorDriver.fileField(load, "Table: ").getText());
		d.press(load, "Cancel");
		d.done();
	}
}
