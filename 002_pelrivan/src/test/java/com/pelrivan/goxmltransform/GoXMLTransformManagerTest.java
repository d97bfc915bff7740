/*
 * Runs the transform manager end to end on XML orders and on a table lookup, and checks that the
 * licence check refuses work when it is not met. The passing tests get their manager from
 * BehindLicenceCheck.manager, set the template and compare getLatestOutput with CRLF made plain.
 * The refusal tests build the manager, the example program and the socket server directly. Each
 * refusal must surface with the message Invalid license: Invalid, whether as an exception, on
 * System.err or in transform_log.txt.
 */
package com.pelrivan.goxmltransform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivan.goxmltransform.engine.LicenseException;
import com.pelrivan.goxmltransform.engine.Log;
import com.pelrivan.goxmltransform.engine.XchgManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * XML into XML with a .xch template through the embedded API, behind the licence check; and
 * the licence refusal in front of it, in which the programs GoXMLTransformExample and
 * XchgManager end.
 */
public class GoXMLTransformManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every order gives one customer record: the order id attribute becomes the customer id
     * attribute, the name is upper-cased, and shipTo takes the city of the party whose type is
     * ship; HEADER and FOOTER come out as comments around the ROOT element.
     */
    private static final String ORDERS_TEMPLATE =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<TransformTemplate>\n"
        + "  <TemplateMetadata><Version>1.0</Version><Title>orders</Title></TemplateMetadata>\n"
        + "  <Mapping>\n"
        + "    <Input FORMAT=\"XML\"/>\n"
        + "    <Output FORMAT=\"XML\">\n"
        + "      <Parameter NAME=\"ROOT\" VALUE=\"customers\"/>\n"
        + "      <Parameter NAME=\"HEADER\" VALUE=\"head\"/>\n"
        + "      <Parameter NAME=\"FOOTER\" VALUE=\"foot\"/>\n"
        + "    </Output>\n"
        + "    <MapStructure>\n"
        + "      <Table>\n"
        + "        <Rules>\n"
        + "          <MapRule INPUT=\"@PARENT()\" OUTPUT=\"customer\"/>\n"
        + "          <MapRule INPUT=\"orders/order@id\" OUTPUT=\"customer@id\"/>\n"
        + "          <MapRule INPUT=\"@UPPER(orders/order/name)\" OUTPUT=\"name\"/>\n"
        + "          <MapRule INPUT=\"orders/order/party/city\" OUTPUT=\"shipTo\""
        + " CONDITION=\"orders/order/party/type=='ship'\"/>\n"
        + "          <MapRule INPUT=\"@ENDPARENT()\" OUTPUT=\"customer\"/>\n"
        + "        </Rules>\n"
        + "      </Table>\n"
        + "    </MapStructure>\n"
        + "  </Mapping>\n"
        + "</TransformTemplate>\n";

    /**
     * Order 1 lists its bill party first and order 2 lists its ship party first, so the CONDITION
     * must pick by type, not by position: Rome for order 1 and Lima for order 2.
     */
    private static final String ORDERS =
        "<?xml version=\"1.0\"?>\n"
        + "<orders>\n"
        + "  <order id=\"1\"><name>ann</name>"
        + "<party><type>bill</type><city>Oslo</city></party>"
        + "<party><type>ship</type><city>Rome</city></party></order>\n"
        + "  <order id=\"2\"><name>bob</name>"
        + "<party><type>ship</type><city>Lima</city></party>"
        + "<party><type>bill</type><city>Kyiv</city></party></order>\n"
        + "</orders>\n";

    @Test
    public void transformsXmlIntoXmlWithFunctionConditionAndAttribute() throws Exception {
        GoXMLTransformManager manager = BehindLicenceCheck.manager(ORDERS_TEMPLATE);
        manager.transform(ORDERS);
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
                     + "<!-- head -->\n"
                     + "<!-- <TITLE>orders</TITLE> -->\n"
                     + "<customers>\n"
                     + "<customer id=\"1\">\n"
                     + "    <name>ANN</name>\n"
                     + "    <shipTo>Rome</shipTo>\n"
                     + "</customer>\n"
                     + "<customer id=\"2\">\n"
                     + "    <name>BOB</name>\n"
                     + "    <shipTo>Lima</shipTo>\n"
                     + "</customer>\n"
                     + "</customers>\n"
                     + "<!-- foot -->\n",
                     manager.getLatestOutput().replace("\r\n", "\n"));
    }

    @Test
    public void refusesEveryTemplateWithoutALicence() throws Exception {
        // A manager made directly, not through BehindLicenceCheck, is refused already at
        // setTemplate, before any transform.
        GoXMLTransformManager manager = new GoXMLTransformManager();
        try {
            manager.setTemplate(ORDERS_TEMPLATE);
            fail("the licence check let a template through");
        } catch (LicenseException le) {
            // The error id, its values and the composed message are all checked, so a change to
            // any one of them fails here.
            assertEquals(LicenseException.INVALID_LICENSE, le.getErrorId());
            assertArrayEquals(new String[] { "Invalid" }, le.getErrorValues());
            assertEquals("Invalid license: Invalid", le.getMessage());
        }
    }

    @Test
    public void exampleEndsInTheLicenceRefusalAndWritesNoOutput() throws Exception {
        File template = folder.newFile("orders.xch");
        Files.write(template.toPath(), ORDERS_TEMPLATE.getBytes("UTF-8"));
        File input = folder.newFile("orders.xml");
        Files.write(input.toPath(), ORDERS.getBytes("UTF-8"));
        // System.err is swapped for a buffer to catch what the example prints, and restored in
        // finally so that a throwing main still leaves later tests printing normally.
        PrintStream stderr = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            // The arguments are the template path, the input path and an output path named out,
            // which the final count shows is never created.
            GoXMLTransformExample.main(new String[] {template.getPath(), input.getPath(), new File(folder.getRoot(), "out").getPath()});
        } finally {
            System.setErr(stderr);
        }
        assertTrue(printed.toString().contains("Invalid license: Invalid"));
        // only the template and the input
        assertEquals(2, folder.getRoot().list().length);
    }

    @Test(timeout = 60000)
    public void xchgManagerTakesAConnectionAndEndsInTheLicenceRefusal() throws Exception {
        // transform_log.txt in the working directory starts afresh
        new Log();
        // XchgManager.main runs on its own thread because it waits for a connection, while this
        // thread connects, sends and then joins it.
        Thread manager = new Thread(() -> XchgManager.main(new String[0]));
        manager.start();
        Socket client = null;
        // Retries every 100 ms until the server socket is listening; the 60000 ms test timeout
        // bounds both this loop and the join.
        while (client == null)
            try {
                client = new Socket("localhost", 9008);
            } catch (ConnectException ce) {
                Thread.sleep(100);
            }
        // The LENGTH element declares 3, the byte count of ISA that follows the line break.
        client.getOutputStream().write("<LENGTH>3</LENGTH>\nISA".getBytes());
        client.close();
        // join returns only once main has ended, so the log is complete by the time it is read.
        manager.join();
        assertTrue(new String(Files.readAllBytes(new File("transform_log.txt").toPath())).contains("Invalid license: Invalid"));
    }

    @Test
    public void replaceAndCommentLookUpTheTemplateTables() throws Exception {
        // COUNTRY maps NO and SE to country names, no CITY table is defined, and NOTE holds the
        // text checked.
        GoXMLTransformManager manager = BehindLicenceCheck.manager(
            "<TransformTemplate>\n"
            + "  <CustomerExtensions><ReplaceFunctions>\n"
            + "    <ReplaceFunction NAME=\"COUNTRY\">\n"
            + "      <Value MATCH=\"NO\" REPLACE=\"Norway\"/>\n"
            + "      <Value MATCH=\"SE\" REPLACE=\"Sweden\"/>\n"
            + "    </ReplaceFunction>\n"
            + "  </ReplaceFunctions>\n"
            + "  <Comments><CommentFunction NAME=\"NOTE\" VALUE=\"checked\"/></Comments></CustomerExtensions>\n"
            + "  <Mapping>\n"
            + "    <Input FORMAT=\"XML\"/>\n"
            + "    <Output FORMAT=\"XML\">\n"
            + "      <Parameter NAME=\"ROOT\" VALUE=\"shops\"/>\n"
            + "      <Parameter NAME=\"HEADER\" VALUE=\"head\"/>\n"
            + "      <Parameter NAME=\"FOOTER\" VALUE=\"foot\"/>\n"
            + "    </Output>\n"
            + "    <MapStructure><Table><Rules>\n"
            + "      <MapRule INPUT=\"@PARENT()\" OUTPUT=\"shop\"/>\n"
            + "      <MapRule INPUT=\"shops/shop/name\" OUTPUT=\"shop@name\"/>\n"
            // table names are looked up in upper case
            + "      <MapRule INPUT=\"@REPLACE(shops/shop/country,'country')\" OUTPUT=\"country\"/>\n"
            + "      <MapRule INPUT=\"@REPLACE(shops/shop/country,'CITY')\" OUTPUT=\"city\"/>\n"
            + "      <MapRule INPUT=\"@COMMENT('NOTE')\" OUTPUT=\"note\"/>\n"
            + "      <MapRule INPUT=\"@ENDPARENT()\" OUTPUT=\"shop\"/>\n"
            + "    </Rules></Table></MapStructure>\n"
            + "  </Mapping>\n"
            + "</TransformTemplate>\n");
        manager.transform("<shops><shop><name>a</name><country>NO</country></shop>"
                          + "<shop><name>b</name><country>DK</country></shop></shops>");
        // Shop a's NO becomes Norway, shop b's DK has no match and passes through unchanged, and
        // the missing CITY table puts its error text in as the value; with no TemplateMetadata, no
        // TITLE comment is written.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
                     + "<!-- head -->\n"
                     + "<shops>\n"
                     + "\n"
                     + "<shop name=\"a\">\n"
                     + "    <country>Norway</country>\n"
                     + "    <city>Replace function CITY is not defined.</city>\n"
                     + "    <note>checked</note>\n"
                     + "</shop><shop name=\"b\">\n"
                     + "    <country>DK</country>\n"
                     + "    <city>Replace function CITY is not defined.</city>\n"
                     + "    <note>checked</note>\n"
                     + "</shop></shops>\n"
                     + "<!-- foot -->\n",
                     manager.getLatestOutput().replace("\r\n", "\n"));
    }
}
