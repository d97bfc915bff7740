package com.pelrivan.goxmltransform;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Functions a template declares as CustomFunction, called in a transform: a Java method from
 * a folder, a jar or a class file (as the editor names it), loaded through AdaptiveClassLoader, and the JavaScript function.
 */
public class CustomFunctionsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String template(String name, String paramsNum, String location, String call) {
        return "<TransformTemplate><CustomerExtensions><Functions><CustomFunction name=\"" + name
            + "\" paramsNum=\"" + paramsNum + "\" location=\"" + location + "\"/></Functions></CustomerExtensions>"
            + "<Mapping><Input format=\"CSV\"/><Output format=\"CSV\"/><MapStructure><Table><Rules>"
            + "<MapRule output=\"ROW\" input=\"@PARENT()\"/><MapRule output=\"ITEM\" input=\"NAME\"/>"
            + "<MapRule output=\"VALUE\" input=\"" + call + "\"/><MapRule output=\"ROW\" input=\"@ENDPARENT()\"/>"
            + "</Rules></Table></MapStructure></Mapping></TransformTemplate>";
    }

    private String transform(String template) throws Exception {
        File input = new File(folder.getRoot(), "stock.csv");
        FileWriter writer = new FileWriter(input);
        writer.write("NAME,QTY\napple,3\n");
        writer.close();
        GoXMLTransformManager manager = BehindLicenceCheck.manager(template);
        manager.transform(input);
        return manager.getLatestOutput();
    }

    @Test
    public void javaMethodFromFolderJarOrClassFile() throws Exception {
        File source = folder.newFile("Units.java");
        FileWriter writer = new FileWriter(source);
        writer.write("package units; public class Units {"
            + " public String kilo(String grams, String unit) { return grams + \"000 \" + unit; } }");
        writer.close();
        File classes = folder.newFolder("classes");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-d", classes.getPath(), source.getPath()));
        File jar = new File(folder.getRoot(), "units.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        out.putNextEntry(new JarEntry("units/Units.class"));
        out.write(java.nio.file.Files.readAllBytes(new File(classes, "units/Units.class").toPath()));
        out.close();

        File[] locations = { classes, jar, new File(classes, "units/Units.class") };
        for (int i = 0; i < locations.length; i++) {
            assertEquals("\"ITEM\",\"VALUE\"\n\"apple\",\"3000 g\"\n",
                         transform(template("units.Units.kilo", "2", locations[i].getPath(), "@kilo(QTY,'g')")));
        }
    }

    @Test
    public void javaScriptFunction() throws Exception {
        assertEquals("\"ITEM\",\"VALUE\"\n\"apple\",\"6\"\n", transform(template("JS", "2",
            "com.pelrivan.goxmltransform.engine.functions.JavaScript", "@JS(QTY,'* 2')")));
    }
}
