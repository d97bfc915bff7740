/*
 * Exercises the JDBC input and output and the JDBC-backed @REPLACE lookup against a live
 * PostgreSQL database. Before each test a JDBC connection held by the test drops and recreates two
 * small tables; after it, the same connection drops them again. The test seeds rows through that
 * connection, runs a manager built from a template, and checks either the XML output or the table
 * contents read back through the same connection. Templates are assembled from shared fragments:
 * db() supplies driver and login parameters, template() wraps an input, an output and a table, and
 * READ_TABLE and writeTable supply the rules.
 */
package com.pelrivan.goxmltransform.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivan.goxmltransform.BehindLicenceCheck;
import com.pelrivan.goxmltransform.GoXMLTransformManager;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Transforms from and to a PostgreSQL table and @REPLACE lookups from a table, behind
 * the licence check. The database is named by the system properties jdbc.url, jdbc.user and
 * jdbc.password (see README).
 */
public class JDBCTransformTest {

    /**
     * Each setting falls back to a local default when its system property is absent, so the suite
     * runs without extra flags against a database set up that way.
     */
    private static final String URL = System.getProperty("jdbc.url", "jdbc:postgresql://localhost:5432/goxml");
    private static final String USER = System.getProperty("jdbc.user", "goxml");
    private static final String PASSWORD = System.getProperty("jdbc.password", "goxml");

    /**
     * Insert-else-update goes on after a failed INSERT in the same transaction; PostgreSQL allows
     * that only with the driver's autosave (see README).
     */
    private static final String WRITE_URL = URL + (URL.indexOf('?') < 0 ? "?" : "&") + "autosave=always";

    /**
     * The test's own connection, opened in makeTables and closed in dropTables; it only seeds and
     * inspects tables and is separate from any connection the engine opens.
     */
    private Connection con;

    @Before
    public void makeTables() throws Exception {
        con = DriverManager.getConnection(URL, USER, PASSWORD);
        Statement st = con.createStatement();
        // Dropping first lets a table left behind by an interrupted earlier run be replaced
        // instead of making CREATE fail.
        st.executeUpdate("DROP TABLE IF EXISTS gx_customer");
        st.executeUpdate("DROP TABLE IF EXISTS gx_country");
        // The primary key on id makes a second INSERT of an existing id fail, which the
        // insert-else-update round depends on; gx_country has no key.
        st.executeUpdate("CREATE TABLE gx_customer (id VARCHAR(10) PRIMARY KEY, name VARCHAR(40))");
        st.executeUpdate("CREATE TABLE gx_country (code VARCHAR(2), label VARCHAR(40))");
        st.close();
    }

    @After
    public void dropTables() throws Exception {
        // Dropping on the way out leaves no tables behind even when the test itself failed.
        Statement st = con.createStatement();
        st.executeUpdate("DROP TABLE IF EXISTS gx_customer");
        st.executeUpdate("DROP TABLE IF EXISTS gx_country");
        st.close();
        con.close();
    }

    /**
     * Binds only the first two values of each row to the two placeholders, reusing one prepared
     * statement; an empty rows array executes nothing.
     */
    private void insert(String sql, String[][] rows) throws Exception {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < rows.length; i++) {
            ps.setString(1, rows[i][0]);
            ps.setString(2, rows[i][1]);
            ps.executeUpdate();
        }
        ps.close();
    }

    /**
     * Flattens the table into "id=name;" pairs sorted by id, e.g. "1=ann;2=bob;", and an empty
     * table gives the empty string.
     */
    private String customers() throws Exception {
        StringBuffer rows = new StringBuffer();
        Statement st = con.createStatement();
        ResultSet rs = st.executeQuery("SELECT id, name FROM gx_customer ORDER BY id");
        while (rs.next()) {
            rows.append(rs.getString(1)).append('=').append(rs.getString(2)).append(';');
        }
        // Closing the statement also closes its result set, as JDBC requires.
        st.close();
        return rows.toString();
    }

    /**
     * Each ampersand becomes &amp; because the URL lands inside an XML attribute; WRITE_URL
     * carries one whenever URL already has a query string.
     */
    private static String db(String url) {
        return "<Parameter NAME=\"DRIVER\" VALUE=\"org.postgresql.Driver\"/>"
            + "<Parameter NAME=\"URL\" VALUE=\"" + url.replace("&", "&amp;") + "\"/>"
            + "<Parameter NAME=\"USERNAME\" VALUE=\"" + USER + "\"/>"
            + "<Parameter NAME=\"PASSWORD\" VALUE=\"" + PASSWORD + "\"/>";
    }

    /**
     * The extensions fragment goes before Mapping, where the template keeps CustomerExtensions; an
     * empty string leaves none.
     */
    private static String template(String extensions, String input, String output, String table) {
        return "<TransformTemplate>" + extensions + "<Mapping>\n"
            + input + "\n" + output + "\n"
            + "<MapStructure>" + table + "</MapStructure>\n"
            + "</Mapping></TransformTemplate>\n";
    }

    /**
     * XML output shared by the read tests; HEADER and FOOTER show up as comments around the root
     * in the expected text.
     */
    private static final String XML_OUT = "<Output FORMAT=\"XML\"><Parameter NAME=\"ROOT\" VALUE=\"customers\"/>"
        + "<Parameter NAME=\"HEADER\" VALUE=\"head\"/><Parameter NAME=\"FOOTER\" VALUE=\"foot\"/></Output>";

    /**
     * Gives no SELECT; the rules name gx_customer columns, and the expected output shows rows read
     * whole from that table.
     */
    private static final String READ_TABLE = "<Table><Rules>"
        + "<MapRule INPUT=\"@PARENT()\" OUTPUT=\"customer\"/>"
        + "<MapRule INPUT=\"gx_customer/id\" OUTPUT=\"customer@id\"/>"
        + "<MapRule INPUT=\"gx_customer/name\" OUTPUT=\"name\"/>"
        + "<MapRule INPUT=\"@ENDPARENT()\" OUTPUT=\"customer\"/>"
        + "</Rules></Table>";

    /**
     * The Access text picks the write mode, INSERT, UPDATE or empty, and UNIQUE="id" names the key
     * column that UPDATE and insert-else-update match on.
     */
    private static String writeTable(String access) {
        return "<Table><Access>" + access + "</Access><Rules>"
            + "<MapRule INPUT=\"@PARENT()\" OUTPUT=\"gx_customer\" UNIQUE=\"id\"/>"
            + "<MapRule INPUT=\"customers/customer@id\" OUTPUT=\"id\"/>"
            + "<MapRule INPUT=\"customers/customer/name\" OUTPUT=\"name\"/>"
            + "<MapRule INPUT=\"@ENDPARENT()\" OUTPUT=\"gx_customer\"/>"
            + "</Rules></Table>";
    }

    @Test
    public void readsTheRowsOfATableIntoXml() throws Exception {
        // Rows go in as id 1 then id 2, the order the expected XML lists them.
        insert("INSERT INTO gx_customer (id, name) VALUES (?, ?)", new String[][] { { "1", "ann" }, { "2", "bob" } });
        GoXMLTransformManager manager = BehindLicenceCheck.manager(template(
            "", "<Input FORMAT=\"JDBC\">" + db(URL) + "</Input>", XML_OUT, READ_TABLE));
        manager.transform();
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
                     + "<!-- head -->\n"
                     + "<customers>\n"
                     + "\n"
                     + "<customer id=\"1\">\n"
                     + "    <name>ann</name>\n"
                     + "</customer><customer id=\"2\">\n"
                     + "    <name>bob</name>\n"
                     + "</customer></customers>\n"
                     + "<!-- foot -->\n",
                     manager.getLatestOutput().replace("\r\n", "\n"));
    }

    @Test
    public void readsTheSelectOfAFileWithTheLoginGiven() throws Exception {
        insert("INSERT INTO gx_customer (id, name) VALUES (?, ?)", new String[][] { { "1", "ann" }, { "2", "bob" } });
        // The template's password is swapped for a wrong one, so success shows that the login from
        // setInputLoginInfo is what the engine connects with.
        GoXMLTransformManager manager = BehindLicenceCheck.manager(template("", "<Input FORMAT=\"JDBC\">"
            + db(URL).replace("VALUE=\"" + PASSWORD + "\"", "VALUE=\"wrong\"") + "</Input>", XML_OUT, READ_TABLE));
        // The SQL file replaces the table read with a query that keeps only id 2.
        File select = File.createTempFile("select", ".sql");
        select.deleteOnExit();
        Files.write(select.toPath(), "SELECT id, name FROM gx_customer WHERE id = '2'".getBytes());
        // The login has to be set on the manager before transform, which is when the connection
        // opens.
        manager.setInputLoginInfo(USER, PASSWORD);
        manager.transform(select);
        String output = manager.getLatestOutput();
        // Uses > 0 rather than >= 0 since the output opens with the XML declaration, so a customer
        // can never start at position 0.
        assertTrue(output, output.indexOf("<customer id=\"2\">") > 0 && output.indexOf("<customer id=\"1\">") < 0);
    }

    @Test
    public void insertsUpdatesAndInsertsElseUpdatesRows() throws Exception {
        // Three rounds against the same table, each input feeding the next round's starting state.
        String[] customers = {
            "<customers><customer id=\"1\"><name>ann</name></customer><customer id=\"2\"><name>bob</name></customer></customers>",
            "<customers><customer id=\"1\"><name>anna</name></customer><customer id=\"2\"><name>bobby</name></customer></customers>",
            "<customers><customer id=\"2\"><name>robert</name></customer><customer id=\"3\"><name>cid</name></customer></customers>"
        };
        // An empty Access string is the insert-else-update mode.
        String[] access = { "INSERT", "UPDATE", "" };
        // Round three traced: id 2 exists, so its INSERT fails and it is updated to robert; id 3
        // is new and inserted; id 1 is not in the input and keeps anna.
        String[] expected = { "1=ann;2=bob;", "1=anna;2=bobby;", "1=anna;2=robert;3=cid;" };
        for (int i = 0; i < access.length; i++) {
            GoXMLTransformManager manager = BehindLicenceCheck.manager(template(
                "", "<Input FORMAT=\"XML\"/>", "<Output FORMAT=\"JDBC\">" + db(WRITE_URL) + "</Output>", writeTable(access[i])));
            manager.transform(customers[i]);
            // The access value is the assertion message, naming which round failed.
            assertEquals(access[i], expected[i], customers());
        }
    }

    @Test
    public void replaceLooksTheValueUpInATable() throws Exception {
        // Lookup rows matched by code and replaced by label.
        insert("INSERT INTO gx_country (code, label) VALUES (?, ?)", new String[][] { { "NO", "Norway" }, { "SE", "Sweden" } });
        // Declares a JDBC replace function COUNTRY that finds the row whose MATCH column equals
        // the value and returns its REPLACE column.
        GoXMLTransformManager manager = BehindLicenceCheck.manager(template(
            "<CustomerExtensions><ReplaceFunctions><ReplaceFunction NAME=\"COUNTRY\" REPLACETYPE=\"JDBC\">"
            + db(URL) + "<Parameter NAME=\"TABLE\" VALUE=\"gx_country\"/>"
            + "<Parameter NAME=\"MATCH\" VALUE=\"code\"/><Parameter NAME=\"REPLACE\" VALUE=\"label\"/>"
            + "</ReplaceFunction></ReplaceFunctions></CustomerExtensions>",
            "<Input FORMAT=\"XML\"/>", XML_OUT,
            "<Table><Rules>"
            + "<MapRule INPUT=\"@PARENT()\" OUTPUT=\"customer\"/>"
            + "<MapRule INPUT=\"customers/customer@id\" OUTPUT=\"customer@id\"/>"
            + "<MapRule INPUT=\"@REPLACE(customers/customer/country,'COUNTRY')\" OUTPUT=\"country\"/>"
            + "<MapRule INPUT=\"@ENDPARENT()\" OUTPUT=\"customer\"/>"
            + "</Rules></Table>"));
        // NO has a row and becomes Norway; DK has none and is passed through unchanged, as the
        // expected output shows.
        manager.transform("<customers><customer id=\"1\"><country>NO</country></customer>"
                          + "<customer id=\"2\"><country>DK</country></customer></customers>");
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
                     + "<!-- head -->\n"
                     + "<customers>\n"
                     + "\n"
                     + "<customer id=\"1\">\n"
                     + "    <country>Norway</country>\n"
                     + "</customer><customer id=\"2\">\n"
                     + "    <country>DK</country>\n"
                     + "</customer></customers>\n"
                     + "<!-- foot -->\n",
                     manager.getLatestOutput().replace("\r\n", "\n"));
    }

    @Test
    public void badUrlAndMissingTableAreTheEngineErrors() throws Exception {
        // The test expects nothing to listen on this port, so connecting fails.
        String badUrl = "jdbc:postgresql://localhost:1/goxml";
        GoXMLTransformManager manager = BehindLicenceCheck.manager(template(
            "", "<Input FORMAT=\"JDBC\">" + db(badUrl) + "</Input>", XML_OUT, READ_TABLE));
        try {
            manager.transform();
            fail("read from a database that is not there");
        } catch (TransformException te) {
            assertEquals(TransformException.DB_CONNECTION_ERROR, te.getErrorId());
            // The error values carry the URL and user as given, but the password only as four
            // asterisks.
            assertArrayEquals(new String[] { badUrl, USER, "****" }, te.getErrorValues());
        }
        // The connection succeeds this time; the TABLE parameter names a table that doesn't exist,
        // so the SELECT fails.
        manager = BehindLicenceCheck.manager(template(
            "", "<Input FORMAT=\"JDBC\">" + db(URL) + "<Parameter NAME=\"TABLE\" VALUE=\"gx_missing\"/></Input>",
            XML_OUT, READ_TABLE));
        try {
            manager.transform();
            fail("read from a table that is not there");
        } catch (TransformException te) {
            assertEquals(TransformException.SQL_SELECT_ERROR, te.getErrorId());
            // Only the prefix and the table name are checked, since the rest of the message is the
            // database's own text.
            assertTrue(te.getMessage(), te.getMessage().startsWith("SQL select error: ") && te.getMessage().indexOf("gx_missing") > 0);
        }
    }
}
