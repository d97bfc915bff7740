/*
 * Each test opens Project > Properties on the orders project, fills the tabs of the dialog by
 * their labels and presses OK. It then checks the written template and, for some values, the
 * static getters of the dialogs after saving and opening again. The custom functions test compiles
 * a small class with the system Java compiler into the editor's custom function folder and packs
 * it into a jar. tearDown deletes that class, jar and folder. Fields are found only on the shown
 * tab, so each tab is selected before its fields are typed.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.EditorDriver;

import java.awt.Dialog;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The project properties: general data, the @REPLACE input and JDBC lookups, custom functions, the
 * web service and the registry url, kept in the template and the project file.
 */
public class ProjectPropertiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final MappingFixture f = new MappingFixture();
	/**
	 * Set only by the custom functions test; tearDown uses null to know there is nothing to
	 * delete.
	 */
	private File custom;

	@Before
	public void setUp() throws Exception {
		f.open(tmp.getRoot(), TargetPopupTest.RULES);
	}

	@After
	public void tearDown() throws Exception {
		f.d.stop();
		if (custom != null) {
			// The class and the jar go before the folder, since File.delete removes only an empty
			// folder; the jar lies in custom's parent.
			for (File file : new File[] {new File(custom, "Text.class"), new File(custom.getParentFile(), "text.jar"), custom}) {
				file.delete();
			}
		}
	}

	/** Opens Project > Properties... and selects the tab. */
	private Dialog properties(String tab) throws Exception {
		// menu() only queues the click, so dialog() is what waits for the window to appear.
		f.menu("Project", "Properties...");
		Dialog p = f.d.dialog("Project Properties");
		// The tab is selected before any lookup, since field() skips labels that are not showing.
		MappingFixture.tab(p, tab);
		return p;
	}

	private static void type(final Dialog d, final String label, final String text) throws Exception {
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				MappingFixture.field(d, label, JTextField.class).setText(text);
			}
		});
	}

	@Test(timeout = 60000)
	public void generalDataWebServiceAndRegistryUrlAreKeptInTheProjectFile() throws Throwable {
		Dialog p = properties("General");
		type(p, "Title: ", "Invoices of orders");
		type(p, "Id: ", "inv-1");
		type(p, "Version: ", "1.2");
		// Web Service and Registry both have a "Url: " label; only the shown tab's one matches, so
		// the same label reaches two fields in turn.
		MappingFixture.tab(p, "Web Service");
		type(p, "Url: ", "http://localhost:8080/soap/servlet/rpcrouter");
		type(p, "User Name: ", "ann");
		type(p, "Label: ", "invoices");
		MappingFixture.tab(p, "Registry");
		type(p, "Url: ", "http://localhost:8080/registry");
		f.d.press(p, "OK");
		f.d.done();

		String template = f.template();
		assertTrue(template, template.contains("<Title>Invoices of orders</Title>"));
		assertTrue(template, template.contains("<UniqueID>inv-1</UniqueID>"));
		assertTrue(template, template.contains("<Version>1.2</Version>"));

		// saved and opened again, the project has them back
		final File gxp = new File(tmp.getRoot(), "saved.gxp");
		// Save, close and reopen run in one event-thread task, so nothing else runs between them.
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				f.d.editor.saveProject(gxp);
				f.d.editor.closeProjectFile();
				f.d.editor.openProject(gxp, false);
			}
		});
		// The getters are static, so they give the values of the project opened last, here the
		// saved one.
		assertEquals("Invoices of orders", ProjectPropertiesDialog.getTheTitle());
		assertEquals("inv-1", ProjectPropertiesDialog.getId());
		assertEquals("http://localhost:8080/registry", ProjectPropertiesDialog.getUrl());
		assertEquals("ann", WebService.getUserName());
		assertEquals("invoices", WebService.getLabel());
		assertEquals("http://localhost:8080/soap/servlet/rpcrouter", WebService.getUrl());
	}

	@Test(timeout = 60000)
	public void inputAndJdbcLookupsBecomeReplaceFunctionsOfTheTemplate() throws Throwable {
		Dialog p = properties("@REPLACE Function");
		MappingFixture.tab(p, "Input Lookup");
		type(p, "Name: ", "COUNTRIES");
		// The pair table starts with one row; Add Row makes row 1 for the second pair.
		ReplacePane.ReplaceTable pairs = EditorDriver.find(p, ReplacePane.ReplaceTable.class);
		MappingFixture.cell(pairs, 0, 0, "DE");
		MappingFixture.cell(pairs, 0, 1, "Germany");
		MappingFixture.press(p, "Add Row");
		MappingFixture.cell(pairs, 1, 0, "FR");
		MappingFixture.cell(pairs, 1, 1, "France");

		MappingFixture.tab(p, "JDBC Lookup");
		type(p, "Name: ", "PRODUCTS");
		type(p, "Url: ", "jdbc:postgresql://localhost:5432/goxml");
		type(p, "User Name: ", "goxml");
		type(p, "Match Column: ", "code");
		type(p, "Replace Column: ", "name");
		// Table is chosen over SQL, so the last field of the pane holds a table name.
		f.d.press(p, "Table");
		final ReplacePaneJDBC jdbc = EditorDriver.find(p, ReplacePaneJDBC.class);
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				MappingFixture.field(jdbc, "Driver: ", JComboBox.class).setSelectedItem("org.postgresql.Driver");
				// the field under the Table and SQL choice, the last of the pane
				java.util.List<JTextField> fields = EditorDriver.findAll(jdbc, JTextField.class);
				fields.get(fields.size() - 1).setText("products");
			}
		});
		f.d.press(p, "OK");
		f.d.done();

		String template = f.template();
		// The input lookup is written with its match and replace pairs, the JDBC one with
		// replaceType="JDBC" and one Parameter per setting.
		assertTrue(template, template.contains("<ReplaceFunction name=\"COUNTRIES\" >"));
		assertTrue(template, template.contains("<Value match=\"DE\" replace=\"Germany\" />"));
		assertTrue(template, template.contains("<Value match=\"FR\" replace=\"France\" />"));
		assertTrue(template, template.contains("<ReplaceFunction name=\"PRODUCTS\" replaceType=\"JDBC\" >"));
		// Each string completes <Parameter name="X" value="Y"/>; the user name field is written
		// under the name Username.
		for (String param : new String[] {"Url\" value=\"jdbc:postgresql://localhost:5432/goxml", "Driver\" value=\"org.postgresql.Driver",
				"Username\" value=\"goxml", "Match\" value=\"code", "Replace\" value=\"name", "Table\" value=\"products"}) {
			assertTrue(param, template.contains("<Parameter name=\"" + param + "\"/>"));
		}
	}

	@Test(timeout = 60000)
	public void customFunctionsOfAClassOrAJarUnderCustomFunctionsAreAdded() throws Throwable {
		// a class of custom functions, and a jar of it, in the custom function folder
		custom = new File(Editor.getCustomFunctionDir(), "tst");
		custom.mkdirs();
		File source = tmp.newFile("Text.java");
		Files.write(source.toPath(), "package tst; public class Text { public static String shout(String s) { return s + \"!\"; } }".getBytes());
		// run returns 0 on success; the null streams leave the compiler's input and output on the
		// standard ones.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", Editor.getCustomFunctionDir(), source.getPath()));
		File jar = new File(Editor.getCustomFunctionDir(), "text.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		// The entry name follows the package path, so the jar holds the same class under tst.
		out.putNextEntry(new JarEntry("tst/Text.class"));
		out.write(Files.readAllBytes(new File(custom, "Text.class").toPath()));
		out.close();

		Dialog p = properties("Custom Functions");
		f.d.press(p, "Browse...");
		// choose picks the class file in the Open chooser; waitIdle lets the dialog fill its
		// fields from the file.
		f.d.choose("Open", new File(custom, "Text.class"));
		EditorDriver.waitIdle();
		// the class is named from where it is; the package may be left out, the location gives it
		assertEquals("Text", MappingFixture.field(p, "Name: ", JTextField.class).getText());
		// The method is typed without the package, and the template below shows it stored as
		// tst.Text.shout.
		type(p, "Name: ", "Text.shout");
		type(p, "Parameters: ", "1");
		f.d.press(p, "Add to Table");
		// The second function comes from the jar and is named with its package.
		type(p, "Location: ", jar.getPath());
		type(p, "Name: ", "tst.Text.whisper");
		type(p, "Parameters: ", "1");
		f.d.press(p, "OK");
		f.d.done();

		ArrayList names = new ArrayList();
		// Both custom functions are listed; the names are sorted so the compare doesn't depend on
		// their order.
		for (Object o : Function.getFunctions("Custom Function")) {
			names.add(((Function) o).getCustomFunctionName());
		}
		Collections.sort(names);
		assertEquals("[tst.Text.shout, tst.Text.whisper]", names.toString());
		String template = f.template();
		// Each entry keeps the location it was given: the class file for shout, the jar for
		// whisper.
		assertTrue(template, template.contains("<CustomFunction name=\"tst.Text.shout\" paramsNum=\"1\" location=\""
			+ new File(custom, "Text.class").getPath() + "\" />"));
		assertTrue(template, template.contains("<CustomFunction name=\"tst.Text.whisper\" paramsNum=\"1\" location=\"" + jar.getPath() + "\" />"));
	}
}
