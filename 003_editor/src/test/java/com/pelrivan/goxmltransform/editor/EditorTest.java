/*
 * Checks that a template opened from the command line comes back unchanged from the editor. The
 * test writes TEMPLATE into a temporary .xch file and starts the editor on it through
 * EditorDriver. It reads the mapping pane's template data inside EditorDriver.call, then stops the
 * editor in a finally block so a failing read never leaves it running. Both the file and the
 * returned text are parsed, and the Input, Output and MapStructure children of Mapping are
 * compared with text trimmed, so indentation may differ and metadata sections are not compared.
 */
package com.pelrivan.goxmltransform.editor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringReader;
import java.util.concurrent.Callable;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs on an X display (Xvfb in CI). */
public class EditorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String TEMPLATE =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
		"<TransformTemplate>\n" +
		"  <TemplateMetadata>\n  </TemplateMetadata>\n" +
		"  <CustomerExtensions>\n  </CustomerExtensions>\n" +
		"  <Mapping>\n" +
		"    <Input format=\"XML\">\n" +
		"      <Parameter name=\"Structure\" value=\"orders.dtd\"/>\n" +
		"      <Parameter name=\"Validate\" value=\"true\"/>\n" +
		"    </Input>\n" +
		"    <Output format=\"XML\">\n" +
		"      <Parameter name=\"Indent\" value=\"2\"/>\n" +
		"      <Parameter name=\"Header\" value=\"\"/>\n" +
		"      <Parameter name=\"Footer\" value=\"\"/>\n" +
		"    </Output>\n" +
		"    <MapStructure>\n" +
		"      <Table>\n" +
		"        <Rules>\n" +
		"          <MapRule output=\"Invoices\" input=\"@PARENT()\" visible=\"true\" loop=\"False\" unique=\"\" sort=\"\" sortType=\"None\" context=\"\" path=\"Orders\"/>\n" +
		"          <MapRule output=\"Invoice\" input=\"@PARENT()\" visible=\"true\" loop=\"True\" unique=\"\" sort=\"\" sortType=\"None\" context=\"\" path=\"Orders/Order\"/>\n" +
		"          <MapRule output=\"Invoice@number\" input=\"Orders/Order@id\"/>\n" +
		"          <MapRule output=\"#COMMENT1\" input=\"'made by the editor'\"/>\n" +
		"          <MapRule output=\"Product\" input=\"Orders/Order/Item\" condition=\"Orders/Order/Qty &gt; 0\"/>\n" +
		"          <MapRule output=\"Total\" input=\"{Orders/Order/Qty * 2}\"/>\n" +
		"          <MapRule output=\"Label\" input=\"@CONCAT(Orders/Order/Item,'-',Orders/Order@id)\"/>\n" +
		"          <MapRule output=\"Invoice\" input=\"@ENDPARENT()\"/>\n" +
		"          <MapRule output=\"Invoices\" input=\"@ENDPARENT()\"/>\n" +
		"        </Rules>\n" +
		"      </Table>\n" +
		"    </MapStructure>\n" +
		"  </Mapping>\n" +
		"</TransformTemplate>\n";

	@Test(timeout = 60000)
	public void templateOpenedGivesBackItsInputOutputAndMapStructure() throws Exception {
		File template = EditorDriver.write(tmp.newFile("invoices.xch"), TEMPLATE);
		final EditorDriver d = new EditorDriver();
		String written;
		try {
			// as main does with a file on the command line
			d.start(template.getPath());
			// The editor is read inside a Callable handed to EditorDriver.call, and the string it
			// returns is kept so the comparison can run after the editor is stopped.
			written = EditorDriver.call(new Callable<String>() {
				public String call() {
					// false: the form a project keeps, which also writes each parent's path
					return d.editor.getTemplateData(d.editor.getEditorTabbedPane().getMappingPane(), false).toString();
				}
			});
		} finally {
			d.stop();
		}
		// The file's Mapping is the expected side, so an attribute the editor adds to or drops
		// from any of the three parts fails the assertion named by that part.
		Element expected = new SAXBuilder().build(template).getRootElement().getChild("Mapping");
		Element actual = new SAXBuilder().build(new StringReader(written)).getRootElement().getChild("Mapping");
		for (String part : new String[] {"Input", "Output", "MapStructure"}) {
			assertEquals(part, text(expected.getChild(part)), text(actual.getChild(part)));
		}
	}

	/**
	 * Trimming empties the whitespace-only text between elements, so "\n      " between two
	 * Parameter elements gives nothing and only elements, attributes and real text take part in
	 * the comparison.
	 */
	private static String text(Element e) {
		XMLOutputter out = new XMLOutputter();
		out.setTrimText(true);
		return out.outputString(e);
	}
}
