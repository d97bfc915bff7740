/*
 * Drives the PropertiesI18N window as a user would: it opens a properties file through the File
 * menu, selects one key, types a translation, picks a language and saves, then reads back the
 * written file. Menu clicks run on the event thread while the test thread polls for the modal file
 * dialog, fills it and waits for it to close. find walks the component tree to reach the tables,
 * text areas and buttons without knowing their fields.
 */
package com.pelrivan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs on an X display (Xvfb in CI). */
public class PropertiesI18NTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheTranslatedFileUnderTheLanguageName() throws Exception {
		// Its own folder, because the translation is saved beside the opened file under a name
		// made from the language.
		File dir = tmp.newFolder();
		File in = new File(dir, "messages_de.properties");
		try (FileWriter w = new FileWriter(in)) {
			w.write("greeting=Hallo\nfarewell=Tschuess\n");
		}
		PropertiesI18N app = new PropertiesI18N("test");
		// Makes the frame's components displayable without showing the window, so menus and
		// dialogs can open.
		app.pack();

		chooseFile(app, "Open File...", in, "Open");
		// One entry for each key in the opened file.
		assertEquals(2, app.propNameList.size());

		SwingUtilities.invokeAndWait(() -> {
			find(app, JTable.class).get(0).setRowSelectionInterval(1, 1); // greeting
			// The second text area holds the translation of the selected key.
			find(app, JTextArea.class).get(1).setText("Bonjour");
			find(app, JComboBox.class).get(0).setSelectedItem("French");
		});
		// No file is given, so the name the dialog proposes is kept.
		chooseFile(app, "Save Translation...", null, "Save");

		Properties out = new Properties();
		try (FileInputStream fis = new FileInputStream(new File(dir, "messages_fr.properties"))) {
			out.load(fis);
		}
		assertEquals("Bonjour", out.getProperty("greeting"));
		// Keys that were never translated are not written to the translated file.
		assertNull(out.getProperty("farewell"));
		app.dispose();
	}

	/** Clicks the menu item, then in its file dialog picks the file (or keeps the proposed one) and presses the button. */
	private void chooseFile(PropertiesI18N app, String menuText, File file, String button) throws Exception {
		// invokeLater, not invokeAndWait: the click opens a modal dialog, which would block the
		// test thread until the dialog closes.
		for (JMenuItem item : find(app.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class)) {
			if (item.getText().equals(menuText))
				SwingUtilities.invokeLater(item::doClick);
		}
		JDialog dialog = null;
		// Polls for up to about ten seconds (100 times 100 ms) for a showing dialog that contains
		// a JFileChooser.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !find((JDialog) w, JFileChooser.class).isEmpty())
					dialog = (JDialog) w;
		}
		// If no dialog appeared, dialog is still null and this call fails the test with an
		// exception.
		JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			if (file != null)
				chooser.setSelectedFile(file);
			for (AbstractButton b : find(chooser, AbstractButton.class))
				if (button.equals(b.getText()))
					b.doClick();
		});
		// Waits up to about five seconds for the dialog to close after the button press.
		for (int i = 0; i < 50 && dialog.isShowing(); i++)
			Thread.sleep(100);
		// An empty task queued behind the menu action, so everything it does after the dialog
		// closes is finished before returning.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Depth first, in component order, collecting matching components at every depth below c; c
	 * itself is never included.
	 */
	private static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}
}
