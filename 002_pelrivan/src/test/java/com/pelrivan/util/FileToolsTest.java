/*
 * Runs the command-line file tools through their main methods on input files written into a
 * temporary folder, and compares what they print or write with exact expected text. Standard
 * output and error are swapped for in-memory buffers before each test and put back after it, so
 * the assertions can read everything a main printed. The buffers are never cleared within a test,
 * so each assertion sees all output since the test began. Files are written and read back through
 * small helpers that also even out line endings.
 */
package com.pelrivan.util;

import static org.junit.Assert.assertEquals;

import com.pelrivan.goxmltransform.engine.input.CDFInput;
import com.pelrivan.goxmltransform.engine.input.CDFStructureParserSAX;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file tools run from their mains, on structure files and DTDs made here.
 */
public class FileToolsTest {

    /**
     * Gives each test a fresh folder that JUnit deletes afterwards, so the generated files never
     * collide between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The real streams, saved by capture so release can put them back.
     */
    private PrintStream stdout;
    private PrintStream stderr;
    /**
     * Collects everything printed to System.out during one test; a new instance is made per test,
     * so output never leaks between tests.
     */
    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ByteArrayOutputStream err = new ByteArrayOutputStream();

    /**
     * Runs before every test; the PrintStreams flush on every println, so the buffers are complete
     * when an assertion reads them.
     */
    @Before
    public void capture() {
        stdout = System.out;
        stderr = System.err;
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
    }

    /**
     * Must run even when a test fails, or later tests and the runner itself would print into a
     * dead buffer.
     */
    @After
    public void release() {
        System.setOut(stdout);
        System.setErr(stderr);
    }

    /**
     * Writes the content to a new file of that name and returns its path for passing to a main.
     * TemporaryFolder.newFile fails if the name is already taken in the test.
     */
    private String file(String name, String content) throws Exception {
        File file = folder.newFile(name);
        FileWriter writer = new FileWriter(file);
        writer.write(content);
        writer.close();
        return file.getPath();
    }

    /**
     * Turns CRLF into LF so expectations written with \n also hold where the tools write platform
     * line endings.
     */
    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath())).replace("\r\n", "\n");
    }

    @Test
    public void dtdUtilWritesTheSkeletonOfTheRootOrListsTheCandidates() throws Exception {
        // Only a path: DTDUtil creates this file itself.
        String skeleton = folder.getRoot() + "/order.xml";
        DTDUtil.main(new String[] { file("order.dtd", "<!ELEMENT order (id, item+)>\n"
            + "<!ATTLIST order date CDATA #IMPLIED>\n<!ELEMENT id (#PCDATA)>\n<!ELEMENT item (#PCDATA)>\n"),
            skeleton });
        // The single root order becomes the skeleton: its IMPLIED attribute gets the value none,
        // each child is an empty element indented four spaces, and the file ends with a blank
        // line.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<order date=\"none\">\n    <id />\n"
                     + "    <item />\n</order>\n\n", read(skeleton));

        // Here neither order nor invoice occurs inside another element, so two root candidates
        // remain.
        DTDUtil.main(new String[] { file("two.dtd", "<!ELEMENT order (id)>\n<!ELEMENT invoice (id)>\n"
            + "<!ELEMENT id (#PCDATA)>\n"), folder.getRoot() + "/two.xml" });
        // Nothing else is in the buffer, so the first call printed nothing to standard output;
        // with two roots the candidates are listed in declaration order.
        assertEquals("there are more than one root\norder\ninvoice\n", out.toString());
    }

    @Test
    public void sapToolsReadTheStructureFile() throws Exception {
        // A structure file with a control record, a data record and one IDOC holding one segment,
        // with fields given by name and byte range.
        String structure = file("orders.sap", " BEGIN_CONTROL_RECORD\n  BEGIN_FIELDS\n"
            + "   NAME TABNAM\n   TEXT Table name\n   BYTE_FIRST 1\n   BYTE_LAST 10\n  END_FIELDS\n"
            + " END_CONTROL_RECORD\n BEGIN_DATA_RECORD\n  BEGIN_FIELDS\n   NAME SEGNAM\n   BYTE_FIRST 1\n"
            + "   BYTE_LAST 10\n   NAME SDATA\n   BYTE_FIRST 11\n   BYTE_LAST 40\n  END_FIELDS\n END_DATA_RECORD\n"
            + " BEGIN_IDOC ORDERS01\n  BEGIN_SEGMENT E1ITEM\n   BEGIN_FIELDS\n    NAME MATNR\n    TYPE CHARACTER\n"
            + "    BYTE_FIRST 11\n    BYTE_LAST 18\n   END_FIELDS\n  END_SEGMENT\n END_IDOC\n");
        // Expected dictionary: control fields go under CONTROL with TEXT as NAME, BYTE_FIRST and
        // BYTE_LAST become MIN and MAX, and the data record's SEGNAM comes before the segment's
        // own fields.
        String dictionary = "<Dictionary ID=\"IDOC\"><CONTROL ID=\"CONTROL\">"
            + "<Element ID=\"TABNAM\" MIN=\"1\" MAX=\"10\" NAME=\"Table name\"/></CONTROL>"
            + "<IDOC ID=\"ORDERS01\"><Segment ID=\"E1ITEM\"><Element ID=\"SEGNAM\" MIN=\"1\" MAX=\"10\"/>"
            + "<Element ID=\"MATNR\" MIN=\"11\" MAX=\"18\" TYPE=\"CHARACTER\"/></Segment></IDOC></Dictionary>";

        // SAPParser prints the dictionary to standard error between two dashed lines.
        SAPParser.main(new String[] { structure });
        assertEquals("--------------------------------\n" + dictionary + "--------------------------------\n\n",
                     err.toString());
        // InputUtils with the argument 2 prints the same dictionary to standard output between
        // arrow markers.
        InputUtils.main(new String[] { "2", structure });
        assertEquals(">>>>>>>>>>>>>>>i\n" + dictionary + "\ni<<<<<<<<<<<<<<<<<<<\n", out.toString());

        String template = folder.getRoot() + "/orders.xch";
        // XMLSAPElement with the argument 0 writes a transform template to the given path.
        XMLSAPElement.main(new String[] { "0", structure, template });
        // The structure path appears in the template unchanged, once for the input and once for
        // the output.
        String parameter = "<Parameter name=\"Structure\" value=\"" + structure + "\"/>";
        // Each group opens with an @PARENT() rule and closes with @ENDPARENT() in reverse order;
        // each field maps to its full path from IDOC down.
        assertEquals("\n<TransformTemplate>\n        <Mapping>\n                <Input format=\"IDOC\">\n"
                     + "                        " + parameter + "\n                </Input>\n"
                     + "                <Output format=\"IDOC\">\n                        " + parameter + "\n"
                     + "                </Output>\n                <MapStructure>\n                        <Table>\n"
                     + "                                <Rules>\n"
                     + "<MapRule output=\"IDOC\" input=\"@PARENT()\"/>\n"
                     + "<MapRule output=\"CONTROL\" input=\"@PARENT()\"/>\n"
                     + "<MapRule output=\"TABNAM\" input=\"IDOC/CONTROL/TABNAM\"/>\n"
                     + "<MapRule output=\"CONTROL\" input=\"@ENDPARENT()\"/>\n"
                     + "<MapRule output=\"ORDERS01\" input=\"@PARENT()\"/>\n"
                     + "<MapRule output=\"E1ITEM\" input=\"@PARENT()\"/>\n"
                     + "<MapRule output=\"SEGNAM\" input=\"IDOC/ORDERS01/E1ITEM/SEGNAM\"/>\n"
                     + "<MapRule output=\"MATNR\" input=\"IDOC/ORDERS01/E1ITEM/MATNR\"/>\n"
                     + "<MapRule output=\"E1ITEM\" input=\"@ENDPARENT()\"/>\n"
                     + "<MapRule output=\"ORDERS01\" input=\"@ENDPARENT()\"/>\n"
                     + "<MapRule output=\"IDOC\" input=\"@ENDPARENT()\"/>\n\n"
                     + "                                </Rules>\n                        </Table>\n"
                     + "                </MapStructure>\n        </Mapping>\n</TransformTemplate>\n",
                     read(template));
    }

    @Test
    public void cdfToolsReadTheStructureFile() throws Exception {
        // A layout with one header column and one record type IT with two columns.
        CDFInput.main(new String[] { file("stock.xml", "<TransformCDFLayout>"
            + "<RecordHeader><Column name=\"BATCH\" startOffset=\"1\" length=\"4\"/></RecordHeader>"
            + "<RecordDetails><RecordLayout type=\"IT\" startOffset=\"1\" length=\"2\">"
            + "<Column name=\"ITEM\" startOffset=\"3\" length=\"6\"/>"
            + "<Column name=\"QTY\" startOffset=\"9\" length=\"3\"/></RecordLayout></RecordDetails>"
            + "</TransformCDFLayout>") });
        // Run with no arguments; its output lands in the same buffer after CDFInput's.
        CDFStructureParserSAX.main(new String[0]);
        // Header columns are listed under type HEADER and each record layout under its own type,
        // followed by the two lines the second main prints.
        assertEquals("Type: HEADER\n    Column: BATCH\n\nType: IT\n    Column: ITEM\n    Column: QTY\n\n5\nMODE\n",
                     out.toString());
    }
}
