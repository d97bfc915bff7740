package com.pelrivan.goxmltransform.editor;

import static org.junit.Assert.*;

import java.awt.Dialog;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WizardTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final EditorDriver d = new EditorDriver();

	@After
	public void tearDown() throws Exception {
		d.stop();
	}

	@Test(timeout = 120000)
	public void wizard() throws Throwable {
		File in = tmp.newFile("orders.xml");
		try (FileWriter w = new FileWriter(in)) {
			w.write("<orders><order id=\"1\"><name>ann</name></order></orders>");
		}
		d.start(null);
		d.later(new Runnable() { public void run() { d.editor.getEditorToolBar().getWizardButton().actionPerformed(null); } });
		Dialog wiz = d.dialog("GoXML Transformation Wizard");
		d.press(wiz, "Next >");
		System.out.println("title " + wiz.getTitle() + EditorDriver.titles());
		EditorDriver.fileField(wiz, "Choose Input Structure File").setText(in.getPath());
		d.press(wiz, "Next >");
		System.out.println("title " + wiz.getTitle() + EditorDriver.titles());
		d.press(wiz, "Next >");
		System.out.println("title " + wiz.getTitle() + EditorDriver.titles());
		d.press(wiz, "Add All >>");
		System.out.println("title " + wiz.getTitle() + EditorDriver.titles());
		d.press(wiz, "Next >");
		System.out.println("title " + wiz.getTitle() + EditorDriver.titles());
		for (javax.swing.JTextField tf : EditorDriver.findAll(wiz, javax.swing.JTextField.class)) System.out.println("TF " + tf.getText() + " " + tf.isShowing());
		d.press(wiz, "Transform");
		Thread.sleep(3000);
		System.out.println("windows " + d.titles());
		d.done();
	}
}
