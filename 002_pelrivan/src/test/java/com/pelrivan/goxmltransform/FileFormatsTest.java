package com.pelrivan.goxmltransform;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each file format of the engine, read and written through GoXMLTransformManager behind the
 * licence check; the format is picked by the template's FORMAT.
 */
public class FileFormatsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(String name, String content) throws Exception {
        File file = folder.newFile(name);
        FileWriter writer = new FileWriter(file);
        writer.write(content);
        writer.close();
        return file;
    }

    /** the output text, with the line ends JDOM writes as CRLF made plain */
    private static String output(GoXMLTransformManager manager) {
        return manager.getLatestOutput().replace("\r\n", "\n");
    }

    private static String template(String input, String output, String table) {
        return "<TransformTemplate><TemplateMetadata><Title>Stock</Title></TemplateMetadata><Mapping>"
            + input + output + "<MapStructure><Table>" + table + "</Table></MapStructure></Mapping>"
            + "</TransformTemplate>";
    }

    private static String rule(String output, String input) {
        return "<MapRule output=\"" + output + "\" input=\"" + input + "\"/>";
    }

    /** ITEM and AMOUNT rows taken from NAME and QTY columns */
    private static final String ITEM_ROWS = "<Description>Items</Description><Rules>"
        + rule("ROW", "@PARENT()") + rule("ITEM", "NAME") + rule("AMOUNT", "QTY") + rule("ROW", "@ENDPARENT()")
        + "</Rules>";

    private static final String STOCK_CSV = "NAME,QTY\napple,3\n\"pear, green\",5\n";
    private static final String XFORMS_INPUT =
        "<xform:input ref=\"target:form1/target:%s\" style=\"width:5cm; height:1.2cm\">\n"
        + "<xform:caption>user_field_name_1</xform:caption>\n</xform:input>\n";

    @Test
    public void csvInAndOut() throws Exception {
        GoXMLTransformManager manager = BehindLicenceCheck.manager(
            template("<Input format=\"CSV\"/>", "<Output format=\"CSV\"/>", ITEM_ROWS));
        manager.transform(file("stock.csv", STOCK_CSV));
        assertEquals("\"ITEM\",\"AMOUNT\"\n\"apple\",\"3\"\n\"pear, green\",\"5\"\n", output(manager));
    }

    @Test
    public void argumentsGivenAfterTheTemplateReachTheirFields() throws Exception {
        GoXMLTransformManager manager = BehindLicenceCheck.manager(template("<Input format=\"CSV\"/>",
            "<Output format=\"CSV\"/>", "<Rules>" + rule("ROW", "@PARENT()") + rule("ITEM", "NAME")
            + rule("BY", "%1") + rule("TO", "%2") + rule("ROW", "@ENDPARENT()") + "</Rules>"));
        manager.setTransformationArguments(new String[] { "Mila", "North" });
        manager.transform(file("stock.csv", "NAME,QTY\napple,3\n"));
        assertEquals("\"ITEM\",\"BY\",\"TO\"\n\"apple\",\"Mila\",\"North\"\n", output(manager));
    }

    @Test
    public void operatorChainsAndQuotedLiteralsAreEvaluated() throws Exception {
        GoXMLTransformManager manager = BehindLicenceCheck.manager(template("<Input format=\"CSV\"/>",
            "<Output format=\"CSV\"/>", "<Rules>" + rule("ROW", "@PARENT()") + rule("TOTAL", "QTY + QTY + QTY")
            + rule("NOTE", "&quot;lit&quot;") + rule("ROW", "@ENDPARENT()") + "</Rules>"));
        manager.transform(file("stock.csv", "NAME,QTY\napple,3\n"));
        assertEquals("\"TOTAL\",\"NOTE\"\n\"9\",\"lit\"\n", output(manager));
    }

    @Test
    public void tabInAndOut() throws Exception {
        GoXMLTransformManager manager = BehindLicenceCheck.manager(
            template("<Input format=\"TAB\"/>", "<Output format=\"TAB\"/>", ITEM_ROWS));
        manager.transform(file("stock.tab", "NAME\tQTY\napple\t3\npear, green\t5\n"));
        assertEquals("\"ITEM\"\t\"AMOUNT\"\n\"apple\"\t\"3\"\n\"pear, green\"\t\"5\"\n", output(manager));
    }

    @Test
    public void cdfInAndOut() throws Exception {
        String structure = file("stock.xml", "<TransformCDFLayout>"
            + "<RecordHeader><Column name=\"BATCH\" startOffset=\"1\" length=\"4\"/>"
            + "<Column name=\"DAY\" startOffset=\"5\" length=\"8\"/></RecordHeader>"
            + "<RecordDetails><RecordLayout type=\"IT\" startOffset=\"1\" length=\"2\">"
            + "<Column name=\"KIND\" startOffset=\"1\" length=\"2\"/>"
            + "<Column name=\"ITEM\" startOffset=\"3\" length=\"6\"/>"
            + "<Column name=\"QTY\" startOffset=\"9\" length=\"3\"/></RecordLayout></RecordDetails>"
            + "</TransformCDFLayout>").getPath();
        String parameter = "<Parameter name=\"STRUCTURE\" value=\"" + structure + "\"/>";
        GoXMLTransformManager manager = BehindLicenceCheck.manager(template(
            "<Input format=\"CDF\">" + parameter + "</Input>",
            "<Output format=\"CDF\">" + parameter + "<Parameter name=\"ALIGN\" value=\"RIGHT\"/></Output>",
            "<Rules><MapRule output=\"HDR\" input=\"@PARENT()\" recordType=\"HEADER\"/>"
            + rule("BATCH", "BATCH") + rule("DAY", "DAY") + rule("HDR", "@ENDPARENT()")
            + "<MapRule output=\"LINE\" input=\"@PARENT()\" recordType=\"IT\"/>"
            + rule("KIND", "KIND") + rule("ITEM", "@TRIM(ITEM)") + rule("QTY", "QTY")
            + rule("LINE", "@ENDPARENT()") + "</Rules>"));
        manager.transform("B00120240101\nITapple 003\nITpear  005\n");
        // fixed-width lines are at least 128 characters long
        assertEquals(String.format("%-128s\n%-128s\n%-128s\n", "B00120240101", "IT apple003", "IT  pear005"),
                     output(manager));
    }

    @Test
    public void sapAndIdocInAndOut() throws Exception {
        String structure = file("orders.sap", " BEGIN_CONTROL_RECORD\n  BEGIN_FIELDS\n"
            + "   NAME TABNAM\n   BYTE_FIRST 1\n   BYTE_LAST 10\n"
            + "   NAME DOCNUM\n   BYTE_FIRST 11\n   BYTE_LAST 16\n  END_FIELDS\n END_CONTROL_RECORD\n"
            + " BEGIN_DATA_RECORD\n  BEGIN_FIELDS\n   NAME SEGNAM\n   BYTE_FIRST 1\n   BYTE_LAST 10\n"
            + "   NAME SDATA\n   BYTE_FIRST 11\n   BYTE_LAST 40\n  END_FIELDS\n END_DATA_RECORD\n"
            + " BEGIN_IDOC ORDERS01\n  BEGIN_SEGMENT E1ITEM\n   BEGIN_FIELDS\n"
            + "    NAME MATNR\n    BYTE_FIRST 11\n    BYTE_LAST 18\n"
            + "    NAME MENGE\n    BYTE_FIRST 19\n    BYTE_LAST 21\n   END_FIELDS\n  END_SEGMENT\n END_IDOC\n").getPath();
        String parameter = "<Parameter name=\"STRUCTURE\" value=\"" + structure + "\"/>";
        String rules = "<Rules>" + rule("IDOC", "@PARENT()") + rule("CONTROL", "@PARENT()")
            + rule("TABNAM", "IDOC/CONTROL/TABNAM") + rule("DOCNUM", "IDOC/CONTROL/DOCNUM")
            + rule("CONTROL", "@ENDPARENT()") + rule("ORDERS01", "@PARENT()") + rule("E1ITEM", "@PARENT()")
            + rule("SEGNAM", "IDOC/ORDERS01/E1ITEM/SEGNAM") + rule("MATNR", "IDOC/ORDERS01/E1ITEM/MATNR")
            + rule("MENGE", "IDOC/ORDERS01/E1ITEM/MENGE") + rule("E1ITEM", "@ENDPARENT()")
            + rule("ORDERS01", "@ENDPARENT()") + rule("IDOC", "@ENDPARENT()") + "</Rules>";
        String idoc = "EDI_DC40  000042\nE1ITEM    BOLT0001012\nE1ITEM    NUT00002100\n";
        String[][] formats = { { "SAP", "IDOC" }, { "IDOC", "SAP" } };
        for (int i = 0; i < formats.length; i++) {
            GoXMLTransformManager manager = BehindLicenceCheck.manager(template(
                "<Input format=\"" + formats[i][0] + "\">" + parameter + "</Input>",
                "<Output format=\"" + formats[i][1] + "\">" + parameter + "</Output>", rules));
            manager.transform(idoc);
            assertEquals(formats[i][0] + " to " + formats[i][1], idoc, output(manager));
        }
    }

    @Test
    public void sqlInAndOut() throws Exception {
        GoXMLTransformManager manager = BehindLicenceCheck.manager(template(
            "<Input format=\"SQL\"/>", "<Output format=\"SQL\"/>",
            "<Access>UPDATE</Access><Rules><MapRule output=\"STOCK\" input=\"@PARENT()\" unique=\"ID\"/>"
            + rule("ID", "ORDERS/ID") + rule("NAME", "ORDERS/NAME") + rule("STOCK", "@ENDPARENT()") + "</Rules>"));
        manager.transform(file("orders.sql",
            "insert into ORDERS (ID,NAME) values (1,'apple');\nupdate ORDERS set ID=2, NAME='pear';\n"));
        assertEquals("UPDATE STOCK SET NAME = 'apple' WHERE ID = '1';\n\n"
                     + "UPDATE STOCK SET NAME = 'pear' WHERE ID = '2';\n\n", output(manager));
    }

    @Test
    public void htmlOut() throws Exception {
        GoXMLTransformManager manager = BehindLicenceCheck.manager(template("<Input format=\"CSV\"/>",
            "<Output format=\"HTML\"><Parameter name=\"STYLE\" value=\"stock.css\"/>"
            + "<Parameter name=\"HEADER\" value=\"Stock list\"/><Parameter name=\"FOOTER\" value=\"end\"/></Output>",
            ITEM_ROWS));
        manager.transform(file("stock.csv", STOCK_CSV));
        assertEquals("<HTML>\n<HEAD>\n   <META NAME=\"GENERATOR\" Content=\"GOXML TRANSFORM\">\n"
                     + "   <TITLE>Stock</TITLE>\n<LINK href=\"stock.css\" rel=\"stylesheet\" type=\"text/css\">\n"
                     + "</HEAD>\n<BODY>\n<DIV class=xchghdr >\n<P ALIGN=\"RIGHT\"> Stock list</P>\n</DIV>\n"
                     + "<DIV class=xchg>\n<H2>Items</H2>\n<P>\n<TABLE BORDER=\"1\" WIDTH=\"100%\">\n"
                     + "   <TR class=HDR>\n      <TD class=HDR><B>ITEM</B></TD>\n"
                     + "      <TD class=HDR><B>AMOUNT</B></TD>\n   </TR>\n"
                     + "   <TR class=BDY>\n      <TD class=BDY>apple</TD>\n      <TD class=BDY>3</TD>\n   </TR>\n"
                     + "   <TR class=BDY>\n      <TD class=BDY>pear,&nbsp;green</TD>\n"
                     + "      <TD class=BDY>5</TD>\n   </TR>\n</TABLE></P></DIV>\n"
                     + "<TABLE>\n<TR><TD class=xchgtail>end</TD></TR>\n</TABLE>\n</BODY>\n</HTML>\n",
                     output(manager));
    }

    @Test
    public void xformsOut() throws Exception {
        GoXMLTransformManager manager = BehindLicenceCheck.manager(template("<Input format=\"CSV\"/>",
            "<Output format=\"XFORMS\"><Parameter name=\"MODE\" value=\"xforms\"/>"
            + "<Parameter name=\"FORMACTION\" value=\"http://localhost/stock\"/>"
            + "<Parameter name=\"FOOTER\" value=\"end\"/></Output>",
            ITEM_ROWS));
        manager.transform(file("stock.csv", STOCK_CSV));
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                     + "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\">\n"
                     + "<html xmlns=\"http://www.w3.org/1999/xhtml\"\n"
                     + "xmlns:xform=\"http://www.w3.org/2001/08/xforms\"\nxml:lang=\"en\">\n<head>\n"
                     + "   <meta name=\"generator\" Content=\"GOXML TRANSFORM Version 2.0\"/>\n"
                     + "   <title>Stock</title>\n\n<xform:xform>\n"
                     + "<xform:submitInfo action=\"http://localhost/stock\"\nmethod=\"post\"\nencType=\"xml\"/>\n"
                     + "<xform:instance>\n<target:form1>\n"
                     + "<target:ITEM as=\"apple\"/>\n<target:AMOUNT as=\"3\"/>\n"
                     + "<target:ITEM as=\"pear, green\"/>\n<target:AMOUNT as=\"5\"/>\n"
                     + "</target:form1>\n</xform:instance>\n<xform:bindings/>\n</xform:xform>\n</head>\n"
                     + "<body>\n<h3>Items</h3>\n" + String.format(XFORMS_INPUT, "ITEM") + String.format(XFORMS_INPUT, "AMOUNT")
                     + "<xform:submit>\n<xform:caption>Submit</xform:caption>\n</xform:submit>\n"
                     + "<HR ALIGN=\"CENTER\"/>\n<p>\nend<br/>\n<p>\n</body>\n</html>\n",
                     output(manager));
    }

    @Test
    public void xformsOutWritesEachRowOnce() throws Exception {
        GoXMLTransformManager manager = BehindLicenceCheck.manager(template("<Input format=\"CSV\"/>",
            "<Output format=\"XFORMS\"><Parameter name=\"MODE\" value=\"xforms\"/></Output>",
            "<Description>Items</Description><Rules><MapRule output=\"ROW\" input=\"@PARENT()\" unique=\"ITEM\"/>"
            + rule("ITEM", "NAME") + rule("AMOUNT", "QTY") + rule("ROW", "@ENDPARENT()") + "</Rules>"));
        manager.transform(file("stock.csv", STOCK_CSV));
        String out = output(manager);
        assertEquals("<target:form1>\n<target:ITEM as=\"apple\"/>\n<target:ITEM as=\"pear, green\"/>\n"
                     + "<target:AMOUNT as=\"3\"/>\n<target:AMOUNT as=\"5\"/>\n</target:form1>\n</xform:instance>\n"
                     + "<xform:bindings/>\n</xform:xform>\n</head>\n<body>\n<h3>Items</h3>\n"
                     + String.format(XFORMS_INPUT, "ITEM") + String.format(XFORMS_INPUT, "AMOUNT"),
                     out.substring(out.indexOf("<target:form1>"), out.indexOf("<xform:submit>")));
    }

    @Test
    public void iwayResponseInRequestOut() throws Exception {
        GoXMLTransformManager manager = BehindLicenceCheck.manager(template("<Input format=\"IWAYXMLRESPONSE\"/>",
            "<Output format=\"IWAYXMLREQUEST\"><Parameter name=\"DSN\" value=\"stockdb\"/>"
            + "<Parameter name=\"USERNAME\" value=\"clerk\"/><Parameter name=\"PASSWORD\" value=\"secret\"/>"
            + "<Parameter name=\"AGENT\" value=\"SQLAGENT\"/><Parameter name=\"INDENT\" value=\"2\"/></Output>",
            "<Description>stock rows</Description><Rules>" + rule("sql", "@PARENT()")
            + rule("query", "{'UPDATE STOCK SET QTY=' + eda/response/row/qty + ' WHERE ID=' + eda/response/row@id}")
            + rule("sql", "@ENDPARENT()") + "</Rules>"));
        manager.transform("<?xml version=\"1.0\"?>\n<eda><response>"
            + "<row id=\"1\"><name>apple</name><qty>3</qty></row>"
            + "<row id=\"2\"><name>pear</name><qty>5</qty></row></response></eda>\n");
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<eda>\n<!-- stock rows -->\n"
                     + "<request agent=\"SQLAGENT\">\n  <connection>\n    <dsn>stockdb</dsn>\n"
                     + "    <user>clerk</user>\n    <password>secret</password>\n"
                     + "    <sql>\n      <query>UPDATE STOCK SET QTY=3 WHERE ID=1</query>\n    </sql>\n"
                     + "    <sql>\n      <query>UPDATE STOCK SET QTY=5 WHERE ID=2</query>\n    </sql>\n"
                     + "  </connection>\n</request>\n</eda>\n",
                     output(manager));
    }

    @Test
    public void xmlSeveralInputsInOneRun() throws Exception {
        String template = template("<Input format=\"XML\"><Parameter name=\"MULTIPLE\" value=\"true\"/></Input>",
            "<Output format=\"XML\"><Parameter name=\"ROOT\" value=\"merged\"/>"
            + "<Parameter name=\"INDENT\" value=\"1\"/><Parameter name=\"FOOTER\" value=\"end\"/></Output>",
            "<Rules>" + rule("line", "@PARENT()") + rule("order", "1/order/id") + rule("item", "1/order/item")
            + rule("qty", "2/stock/qty") + rule("line", "@ENDPARENT()") + "</Rules>");
        String order = "<?xml version=\"1.0\"?>\n<order><id>7</id><item>apple</item></order>\n";
        String stock = "<stock><item>apple</item><qty>3</qty></stock>\n";
        String expected = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<!-- Generated by GOXML TRANSFORM -->\n"
            + "<!-- <TITLE>Stock</TITLE> -->\n<merged>\n<line>\n <order>7</order>\n <item>apple</item>\n"
            + " <qty>3</qty>\n</line>\n</merged>\n<!-- end -->\n";

        GoXMLTransformManager manager = BehindLicenceCheck.manager(template);
        manager.transform(new File[] { file("order.xml", order), file("stock.xml", stock) });
        assertEquals(expected, output(manager));

        manager = BehindLicenceCheck.manager(template);
        manager.transform(new String[] { order, stock });
        assertEquals(expected, output(manager));
    }
}
