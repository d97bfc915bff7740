/*
 * Round-trips XML through the XML database: one manager writes orders as customer documents under
 * a root of a named database, and a second manager reads that root back with no query of its own,
 * renaming and upper-casing fields. The test then compares the whole output. goxmldb.dir points at
 * a fresh temporary folder before each test and is cleared after it, so every test starts from an
 * empty database. No setting leaks into later test classes. A second test drops DBNAME and expects
 * both the writer and the reader to fail with the engine's database error.
 */
package com.pelrivan.goxmltransform.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pelrivan.goxmltransform.BehindLicenceCheck;
import com.pelrivan.goxmltransform.GoXMLTransformManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * XML into the XML database through the GOXMLDB output and back out through the GOXMLDB
 * input, behind the licence check. The database is the stand-in's folder (goxmldb.dir).
 */
public class GoXMLDBTransformTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void useFolder() {
        // The TemporaryFolder rule wraps the @Before methods, so the root folder already exists
        // here; the property must be set before any manager is built.
        System.setProperty("goxmldb.dir", folder.getRoot().getPath());
    }

    @After
    public void dropFolder() {
        // Clearing the property keeps later tests in the same JVM from writing into a folder the
        // rule has already deleted.
        System.clearProperty("goxmldb.dir");
    }

    /**
     * Marks a side of the mapping as the XML database and gives its URL; the writer's Output and
     * the reader's Input share it.
     */
    private static final String DB = "<Parameter NAME=\"GOXMLDB\" VALUE=\"TRUE\"/>"
        + "<Parameter NAME=\"URL\" VALUE=\"goxmldb://localhost\"/>";

    /**
     * The reader must name the same database and root as the writer, or it finds none of the
     * written documents.
     */
    private static final String SALES = "<Parameter NAME=\"DBNAME\" VALUE=\"sales\"/>"
        + "<Parameter NAME=\"ROOT\" VALUE=\"customers\"/>";

    /**
     * Each orders/order becomes one customer element carrying the order's id attribute and name
     * child; PARENT and ENDPARENT open and close that block.
     */
    private static final String WRITE_RULES =
        "<MapRule INPUT=\"@PARENT()\" OUTPUT=\"customer\"/>"
        + "<MapRule INPUT=\"orders/order@id\" OUTPUT=\"customer@id\"/>"
        + "<MapRule INPUT=\"orders/order/name\" OUTPUT=\"name\"/>"
        + "<MapRule INPUT=\"@ENDPARENT()\" OUTPUT=\"customer\"/>";

    /**
     * Turns each stored customer into a client, moving id to the attribute no and upper-casing the
     * name, e.g. customer id 1 with ann becomes client no 1 with ANN.
     */
    private static final String READ_RULES =
        "<MapRule INPUT=\"@PARENT()\" OUTPUT=\"client\"/>"
        + "<MapRule INPUT=\"customer@id\" OUTPUT=\"client@no\"/>"
        + "<MapRule INPUT=\"@UPPER(customer/name)\" OUTPUT=\"name\"/>"
        + "<MapRule INPUT=\"@ENDPARENT()\" OUTPUT=\"client\"/>";

    /**
     * Builds the smallest template the engine takes: the Input and Output elements as given, plus
     * one table holding the rules.
     */
    private static String template(String input, String output, String rules) {
        return "<TransformTemplate><Mapping>\n"
            + input + "\n" + output + "\n"
            + "<MapStructure><Table><Rules>" + rules + "</Rules></Table></MapStructure>\n"
            + "</Mapping></TransformTemplate>\n";
    }

    @Test
    public void writesDocumentsIntoARootAndReadsThemBackByTheDefaultQuery() throws Exception {
        // Passes the source XML as a string; nothing is returned, and the only effect checked is
        // what the reader later finds in the database.
        GoXMLTransformManager writer = BehindLicenceCheck.manager(template(
            "<Input FORMAT=\"XML\"/>", "<Output FORMAT=\"XML\">" + DB + SALES + "</Output>", WRITE_RULES));
        writer.transform("<orders><order id=\"1\"><name>ann</name></order>"
                         + "<order id=\"2\"><name>bob</name></order></orders>");

        GoXMLTransformManager reader = BehindLicenceCheck.manager(template(
            "<Input FORMAT=\"XML\">" + DB + SALES + "</Input>",
            "<Output FORMAT=\"XML\"><Parameter NAME=\"ROOT\" VALUE=\"clients\"/>"
            + "<Parameter NAME=\"HEADER\" VALUE=\"head\"/><Parameter NAME=\"FOOTER\" VALUE=\"foot\"/></Output>",
            READ_RULES));
        // The no-argument transform takes its input from the database parameters of the template,
        // not from a caller.
        reader.transform();
        // Both customers come back in the order they were written, with HEADER and FOOTER as
        // comments around the clients root; line endings are normalized so the test runs the same
        // on any platform.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
                     + "<!-- head -->\n"
                     + "<clients>\n"
                     + "\n"
                     + "<client no=\"1\">\n"
                     + "    <name>ANN</name>\n"
                     + "</client><client no=\"2\">\n"
                     + "    <name>BOB</name>\n"
                     + "</client></clients>\n"
                     + "<!-- foot -->\n",
                     reader.getLatestOutput().replace("\r\n", "\n"));
    }

    @Test
    public void missingDatabaseNameIsTheEngineError() throws Exception {
        // Root given but no DBNAME, on both the writing and the reading side.
        String root = "<Parameter NAME=\"ROOT\" VALUE=\"customers\"/>";
        GoXMLTransformManager writer = BehindLicenceCheck.manager(template(
            "<Input FORMAT=\"XML\"/>", "<Output FORMAT=\"XML\">" + DB + root + "</Output>", WRITE_RULES));
        GoXMLTransformManager reader = BehindLicenceCheck.manager(template(
            "<Input FORMAT=\"XML\">" + DB + root + "</Input>",
            "<Output FORMAT=\"XML\"><Parameter NAME=\"ROOT\" VALUE=\"clients\"/></Output>", READ_RULES));
        try {
            // The writer is tried first and fails before storing anything, so the reader below
            // also runs against an empty folder.
            writer.transform("<orders><order id=\"1\"><name>ann</name></order></orders>");
            fail("the output wrote without a database name");
        } catch (TransformException te) {
            // The output side reports the missing name with its own exact wording, which is
            // asserted character for character.
            assertEquals("XML database error: Not privide goxml database name.", te.getMessage());
        }
        try {
            reader.transform();
            fail("the input read without a database name");
        } catch (TransformException te) {
            // The input side's error is checked by its message id as well as its text, whose
            // capitalization differs from the output side's.
            assertEquals("transform.msg.GoxmlDBError", te.getErrorId());
            assertEquals("XML database error: Not privide GoXML database name.", te.getMessage());
        }
    }
}
