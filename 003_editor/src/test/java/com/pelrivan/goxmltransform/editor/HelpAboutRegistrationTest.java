/*
 * Exercises the three Help menu items on an editor started with no template. Help must reach the
 * desktop launcher without raising an error box, which would keep d.done() from returning. About
 * must show the splash icon and Editor.APP_VERSION among its labels. Registration must refuse an
 * invalid key, stay open after the error, and leave no key stored and the licence file's presence
 * unchanged; each test stops the editor in tearDown.
 */
package com.pelrivan.goxmltransform.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.components.KeyCodePanel;
import com.pelrivan.goxmltransform.editor.gui.mapping.RegistrationDialog;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;
import com.pelrivan.goxmltransform.engine.Xchg;

import java.awt.Dialog;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

/** Help, About and Registration from the Help menu. */
public class HelpAboutRegistrationTest {

	private final EditorDriver d = new EditorDriver();

	@After
	public void tearDown() throws Exception {
		d.stop();
	}

	@Test(timeout = 60000)
	public void helpOpensTheWebHelpIndexWithTheDesktopsLauncher() throws Throwable {
		// the page is opened relative to the working directory the editor starts in: the project's root
		assertTrue(new File(System.getProperty("basedir", "."), EditorUtils.getWebHelpIndex()).isFile());
		d.start(null);
		d.click("Help", "Help");
		// a launcher that can't be started ends in the "Help is not accessible" error box, which would block here
		d.done();
	}

	@Test(timeout = 60000)
	public void aboutShowsTheSplashAndTheVersion() throws Throwable {
		d.start(null);
		d.click("Help", "About Editor...");
		Dialog about = d.dialog("About ...");
		List<Object> shown = new ArrayList<Object>();
		// A label counts by its icon when it has one and otherwise by its text, so the splash icon
		// and the version string can be looked up in one list, whose text is also the assertion
		// message.
		for (JLabel l : EditorDriver.findAll(about, JLabel.class)) {
			shown.add(l.getIcon() != null ? l.getIcon() : l.getText());
		}
		assertTrue(shown.toString(), shown.contains(GUIConsts.ICON_SPLASH));
		assertTrue(shown.toString(), shown.contains(Editor.APP_VERSION));
		d.press(about, "OK");
		d.done();
	}

	@Test(timeout = 60000)
	public void registrationRefusesTheKeyAndWritesNoLicence() throws Throwable {
		// Whether a licence already existed is recorded first, so the last assertion checks that
		// the refused key changed nothing in either case.
		File licence = new File(Xchg.getLicenseFileName());
		boolean hadLicence = licence.exists();
		d.start(null);
		d.click("Help", "Registration...");
		final Dialog registration = d.dialog("Registration");
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				// The key is set through onEdt because Swing components are changed on the event
				// thread.
				EditorDriver.find(registration, KeyCodePanel.class).setKeyCode("ABC-DEF-GHI-12345678-123456");
			}
		});
		d.press(registration, "OK");
		Dialog refused = d.dialog("Error");
		// The message is compared character for character, spacing and punctuation included.
		assertEquals("Invalid license. Please check license or  contact support@vendor.example..", EditorDriver.message(refused));
		d.press(refused, "OK");
		// Dismissing the error must leave the registration dialog open, so a refused key doesn't
		// close it.
		assertTrue(registration.isShowing());
		d.press(registration, "Cancel");
		d.done();
		// After Cancel no key code is kept.
		assertNull(RegistrationDialog.getKeyCode());
		assertEquals(hadLicence, licence.exists());
	}
}
