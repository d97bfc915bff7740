package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.EditorDriver;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScratchTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final EditorDriver d = new EditorDriver();

	@After
	public void tearDown() throws Exception {
		d.stop();
	}

	static void write(File f, String s) throws Exception {
		try (FileWriter w = new FileWriter(f)) { w.write(s); }
	}

	@Test(timeout = 120000)
	public void scratch() throws Throwable {
		File in = tmp.newFile("orders.xml");
		write(in, "<Orders><Order id=\"1\" UID=\"uid-country\"><Item>pen</Item><Qty>2</Qty></Order></Orders>");
		File gxp = tmp.newFile("p.gxp");
		write(gxp, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Project>\n<Template>\n<TransformTemplate>\n"
			+ "<TemplateMetadata/><CustomerExtensions/>\n<Mapping>\n"
			+ "<Input format=\"XML\"><Parameter name=\"Structure\" value=\"" + in.getPath() + "\"/><Parameter name=\"Validate\" value=\"false\"/></Input>\n"
			+ "<Output format=\"XML\"><Parameter name=\"Indent\" value=\"2\"/></Output>\n"
			+ "<MapStructure/>\n</Mapping>\n</TransformTemplate>\n<Type>XML&gt;XML</Type><FileSystem></FileSystem>\n</Template>\n"
			+ "<Inputs><Input>" + in.getPath() + "</Input></Inputs>\n<Output></Output>\n</Project>\n");
		d.start(gxp.getPath());
		MappingPane mp = d.editor.getEditorTabbedPane().getMappingPane();
		dump((DefaultMutableTreeNode) mp.getSourcePane().getTree().getModel().getRoot(), "");
		dump((DefaultMutableTreeNode) mp.getTargetPane().getTree().getModel().getRoot(), "");
		System.out.println(d.editor.getTemplateData(mp, true));
	}

	static void dump(DefaultMutableTreeNode n, String ind) {
		Object o = n.getUserObject();
		System.out.println(ind + o + " [" + o.getClass().getSimpleName() + (o instanceof SourceData ? " t=" + ((SourceData) o).getType() + " v=" + ((SourceData) o).getValue() : o instanceof MapRule ? " t=" + ((MapRule) o).getType() : "") + "]");
		for (Enumeration e = n.children(); e.hasMoreElements();) dump((DefaultMutableTreeNode) e.nextElement(), ind + "  ");
	}
}
