/*
 * Drives licence-checked actions through the GUI up to the "Invalid License" refusal and checks
 * that nothing was produced. Each test then runs the editor's current template through
 * BehindLicenceCheck.manager to see what the transform would have made. The first test builds its
 * mapping from scratch by loading input items and using Add All. The second opens a prepared
 * project that names a DTD and checks EditorUtils.validateDtd on the real output and on a document
 * that breaks the DTD.
 */
package com.pelrivan.goxmltransform.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivan.goxmltransform.BehindLicenceCheck;
import com.pelrivan.goxmltransform.GoXMLTransformManager;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetTree;
import com.pelrivan.goxmltransform.editor.util.EditorException;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;

import java.awt.Dialog;
import java.io.File;
import java.io.StringReader;

import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Transform and validation of the output against its DTD. */
public class TransformTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final EditorDriver d = new EditorDriver();

	@After
	public void tearDown() throws Exception {
		d.stop();
	}

	@Test(timeout = 60000)
	public void transformEndsInTheLicenceRefusalAndTheEditorsTemplateTransformsBehindIt() throws Throwable {
		File in = EditorDriver.write(tmp.newFile("orders.xml"), EditorDriver.ORDERS_XML);
		d.start(null);
		d.click("File", "New Project");
		d.done();
		d.click("Action", "Load and Configure Input Items");
		Dialog load = d.dialog("Load and Configure Input Items");
		d.press(load, "Load Input Structure");
		EditorDriver.fileField(load, "Choose Input Structure File").setText(in.getPath());
		d.press(load, "OK");
		d.done();
		// Add All maps every input item, so the output repeats the input under Target_Root.
		d.click("Action", "Add All");
		d.done();

		d.click("Action", "Transform");
		// The dialog title names the input and output formats, here XML >>> XML.
		Dialog transform = d.dialog("Transformation [XML >>> XML]");
		EditorDriver.fileField(transform, "Input Transformation File").setText(in.getPath());
		EditorDriver.fileField(transform, "Select Output File").setText(new File(tmp.getRoot(), "out.xml").getPath());
		d.press(transform, "OK");
		Dialog refusal = d.dialog("Invalid License");
		assertEquals("Invalid license: Invalid", EditorDriver.message(refusal));
		d.press(refusal, "Register");
		Dialog registration = d.dialog("Registration");
		d.press(registration, "Cancel");
		d.done();
		// The refusal stops the transform, so no output file is created.
		assertFalse(new File(tmp.getRoot(), "out.xml").exists());

		// behind the check, the template the editor made for this mapping transforms the input
		GoXMLTransformManager manager = BehindLicenceCheck.manager(d.template());
		manager.transform(in);
		// Both sides go through xml(), so whitespace between elements does not affect the
		// comparison.
		assertEquals(xml("<Target_Root>" + EditorDriver.ORDERS_XML + "</Target_Root>"), xml(manager.getLatestOutput()));
	}

	@Test(timeout = 60000)
	public void validateDtdEndsInTheLicenceRefusalAndTheOutputBehindItIsCheckedAgainstTheDtd() throws Throwable {
		// Only a path here. The project that ordersProject makes in the same folder refers to
		// orders.xml.
		File in = new File(tmp.getRoot(), "orders.xml");
		File dtd = EditorDriver.write(tmp.newFile("orders.dtd"),
				"<!ELEMENT orders (order*)>\n<!ELEMENT order (name)>\n<!ATTLIST order id CDATA #REQUIRED>\n<!ELEMENT name (#PCDATA)>\n");
		File project = EditorDriver.ordersProject(tmp.getRoot(), dtd.getPath());
		d.start(project.getPath());

		// The Validate DTD button is enabled because the project names a DTD.
		assertTrue(d.toolbar(d.editor.getEditorToolBar().getValidateDTDButton()).isEnabled());
		d.press(d.editor.getEditorToolBar().getValidateDTDButton());
		Dialog refusal = d.dialog("Invalid License");
		assertEquals("Invalid license: Invalid", EditorDriver.message(refusal));
		d.press(refusal, "Cancel");
		d.done();

		GoXMLTransformManager manager = BehindLicenceCheck.manager(d.template());
		manager.transform(in);
		TargetTree tree = d.editor.getEditorTabbedPane().getMappingPane().getTargetPane().getTree();
		// Real output that follows the DTD must pass without throwing.
		EditorUtils.validateDtd(tree, dtd.getPath(), manager.getLatestOutput());
		try {
			// An order with no name child breaks the (name) content model, so validateDtd must
			// throw an EditorException whose message mentions order.
			EditorUtils.validateDtd(tree, dtd.getPath(), "<orders><order id=\"1\"/></orders>");
			fail("an order without its name is valid");
		} catch (EditorException e) {
			assertTrue(e.getErrorMessage(), e.getErrorMessage().contains("order"));
		}
	}

	/**
	 * Parses the text with SAXBuilder and prints only the root element with its text trimmed,
	 * which drops any declaration and the whitespace around the text.
	 */
	private static String xml(String text) throws Exception {
		XMLOutputter out = new XMLOutputter();
		out.setTrimText(true);
		return out.outputString(new SAXBuilder().build(new StringReader(text)).getRootElement());
	}
}
