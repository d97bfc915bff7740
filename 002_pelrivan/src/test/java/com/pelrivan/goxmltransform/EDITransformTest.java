package com.pelrivan.goxmltransform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivan.goxmltransform.engine.EDIFunctionGroup;
import com.pelrivan.goxmltransform.engine.EDIMsgDecomposer;
import com.pelrivan.goxmltransform.engine.EDITransaction;
import com.pelrivan.goxmltransform.engine.InputException;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.util.InputUtils;
import com.pelrivan.util.XMLElement;
import com.pelrivan.util.edi.EDIXMLElement;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The EDI jobs: X12, EDIFACT and HIPAA interchanges read into XML and written back, generic EDI
 * written through an OUTPUTTEMPLATE map, the X12 decomposer, input validation, and the
 * dictionaries in 002_pelrivan/edi_dic that these rest on.
 */
public class EDITransformTest {

    /** the project root; templates name their files relative to it */
    private static File root;
    private static File data;

    @BeforeClass
    public static void dictionaries() {
        root = new File(System.getProperty("basedir", "."));
        data = new File(root, "002_pelrivan/src/test/resources/edi");
        System.setProperty("edi.dictionary.dir", new File(root, "002_pelrivan/edi_dic").getPath());
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), "UTF-8");
    }

    /** runs a template of the data folder on the input text and returns the output text */
    private static String transform(String template, String input) throws Exception {
        String text = read(template).replace("VALUE=\"002_pelrivan/", "VALUE=\"" + root.getPath() + "/002_pelrivan/");
        GoXMLTransformManager manager = BehindLicenceCheck.manager(text);
        manager.transform(input);
        return manager.getLatestOutput();
    }

    /** the segments of EDI text, whichever of the terminators given ends them */
    private static List segments(String edi, String terminators) {
        List list = new ArrayList();
        String[] parts = edi.split("[" + terminators + "\n]");
        for (int i = 0; i < parts.length; i++)
            if (parts[i].trim().length() > 0)
                list.add(parts[i].trim());
        return list;
    }

    private static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    @Test
    public void x12InterchangeToXmlAndBack() throws Exception {
        String edi = read("x12_850.edi");
        String xml = transform("x12_to_xml.xch", edi);
        assertEquals(2, count(xml, "<PurchaseOrder>"));
        assertEquals(3, count(xml, "<PO1>"));
        assertTrue(xml.contains("<ISA06>BUYER          </ISA06>"));
        assertTrue(xml.contains("<PO107>GADGET-C</PO107>"));
        assertEquals(segments(edi, "~"), segments(transform("xml_to_x12.xch", xml), "~"));
    }

    @Test
    public void edifactInterchangeToXmlAndBack() throws Exception {
        String edi = read("fact_orders.edi");
        String xml = transform("fact_to_xml.xch", edi);
        assertEquals(2, count(xml, "<Order>"));
        assertTrue(xml.contains("<UNH0201>ORDERS</UNH0201>"));
        assertTrue(xml.contains("<LIN0301>4000862141428</LIN0301>"));
        String back = transform("xml_to_fact.xch", xml);
        assertEquals(segments(edi, "'"), segments(back, "'"));
    }

    @Test
    public void edifactCompositeAfterAnUnmappedElementKeepsItsPosition() throws Exception {
        String xml = transform("fact_to_xml.xch", read("fact_orders.edi"));
        GoXMLTransformManager manager = BehindLicenceCheck.manager(read("xml_to_fact.xch")
            .replace("VALUE=\"002_pelrivan/", "VALUE=\"" + root.getPath() + "/002_pelrivan/")
            .replace("<MapRule output=\"LIN02\" input=\"Interchange/Order/Item/LIN/LIN02\"/>", ""));
        manager.transform(xml);
        String edi = manager.getLatestOutput();
        assertTrue(edi, edi.contains("LIN+1++4000862141404:SRS'"));
    }

    @Test
    public void hipaaInterchangeToXmlAndBack() throws Exception {
        String edi = read("hipaa_270.edi");
        String xml = transform("hipaa_to_xml.xch", edi);
        assertEquals(2, count(xml, "<Inquiry>"));
        assertEquals(5, count(xml, "<Level>"));
        assertTrue(xml.contains("<NM103>ROE</NM103>"));
        assertEquals(segments(edi, "~"), segments(transform("xml_to_hipaa.xch", xml), "~"));
    }

    @Test
    public void validatedInputRefusesDataAgainstTheDictionary() throws Exception {
        String template = read("x12_to_xml.xch").replace("<Input FORMAT=\"EDIX12\"/>",
            "<Input FORMAT=\"EDIX12\"><Parameter NAME=\"VALIDATE\" VALUE=\"true\"/></Input>");
        GoXMLTransformManager manager = BehindLicenceCheck.manager(template);
        manager.transform(read("x12_850.edi"));
        assertEquals(3, count(manager.getLatestOutput(), "<PO1>"));
        manager = BehindLicenceCheck.manager(template);
        try {
            manager.transform(read("x12_850.edi").replace("PO1001", "PO1001-LONGER-THAN-22-CHARS"));
            fail("BEG03 is longer than its MaxLength");
        } catch (TransformException te) {
            assertTrue(te.getMessage(), te.getMessage().indexOf("max length") != -1);
        }
    }

    @Test
    public void setWithoutDictionaryIsRefused() throws Exception {
        try {
            transform("x12_to_xml.xch", read("x12_850.edi").replace("ST*850*0002", "ST*999*0002"));
            fail("there is no dictionary for set 999");
        } catch (TransformException te) {
            assertTrue(te.getMessage(), te.getMessage().indexOf("X12/4040/999.dic") != -1);
        }
    }

    @Test
    public void genericEdiWrittenThroughOutputTemplate() throws Exception {
        String out = transform("edi_to_855.xch", read("x12_850.edi"));
        assertEquals(Arrays.asList(new String[] {
            "ST*855*0001", "BAK*00*AC*PO1001*20240115", "PO1*1*10*EA***VP*WIDGET-A", "PO1*2*4*EA***VP*WIDGET-B",
            "CTT*2", "SE*6*0001",
            "ST*855*0002", "BAK*00*AC*PO1002*20240116", "PO1*1*1*EA***VP*GADGET-C", "CTT*1", "SE*5*0002"}),
            segments(out, "~"));
    }

    @Test
    public void outputTemplateKeepsTheTextAfterItsLastInstruction() throws Exception {
        File map = File.createTempFile("item", ".map");
        map.deleteOnExit();
        Files.write(map.toPath(), ("@GXrepeat(Item);ITM|@GX(Sku);|@GXif(Unit == 'CA');CASE@GXelse();UNIT@GXendif();"
            + "|@GX(Price);\n@GXendrepeat();").getBytes());
        GoXMLTransformManager manager = BehindLicenceCheck.manager("<TransformTemplate><Mapping><Input FORMAT=\"EDI\"/>"
            + "<Output FORMAT=\"EDI\"><Parameter NAME=\"OUTPUTTEMPLATE\" VALUE=\"" + map.getPath() + "\"/></Output>"
            + "<MapStructure><Table><Rules><MapRule output=\"Item\" input=\"@PARENT()\"/>"
            + "<MapRule output=\"Sku\" input=\"ST02/PO101/PO107\"/><MapRule output=\"Unit\" input=\"ST02/PO101/PO103\"/>"
            + "<MapRule output=\"Price\" input=\"ST02/PO101/PO104\"/><MapRule output=\"Item\" input=\"@ENDPARENT()\"/>"
            + "</Rules></Table></MapStructure></Mapping></TransformTemplate>");
        manager.transform(read("x12_850.edi"));
        assertEquals("ITM|WIDGET-A|UNIT|2.50\nITM|WIDGET-B|UNIT|7.25\nITM|GADGET-C|UNIT|99.00\n", manager.getLatestOutput());
    }

    @Test
    public void ediOutputWithoutTemplateStartsEachSegmentOnItsLine() throws Exception {
        GoXMLTransformManager manager = BehindLicenceCheck.manager("<TransformTemplate><Mapping><Input FORMAT=\"EDI\"/>"
            + "<Output FORMAT=\"EDI\"/><MapStructure><Table><Rules><MapRule output=\"Item\" input=\"@PARENT()\"/>"
            + "<MapRule output=\"PO101\" input=\"ST02/PO101/PO101\"/><MapRule output=\"PO107\" input=\"ST02/PO101/PO107\"/>"
            + "<MapRule output=\"Item\" input=\"@ENDPARENT()\"/></Rules></Table></MapStructure></Mapping></TransformTemplate>");
        manager.transform(read("x12_850.edi"));
        assertEquals(Arrays.asList(new String[] {"PO1*1******WIDGET-A", "PO1*2******WIDGET-B", "PO1*1******GADGET-C"}),
            segments(manager.getLatestOutput(), "~"));
    }

    @Test
    public void templateMadeFromDictionaryTransformsTheSets() throws Exception {
        File template = File.createTempFile("x12", ".xch");
        template.delete();
        EDIXMLElement.main(new String[] {"0", new File(root, "002_pelrivan/edi_dic/X12/4040/850.dic").getPath(), template.getPath()});
        GoXMLTransformManager manager = BehindLicenceCheck.manager(template);
        template.delete();
        String edi = read("x12_850.edi");
        manager.transform(edi);
        List sets = segments(edi, "~").subList(2, 13);
        assertEquals(sets, segments(manager.getLatestOutput(), "~"));
    }

    @Test
    public void dictionaryToolWritesSampleShowsDataAndBuildsSkeleton() throws Exception {
        String x12 = new File(root, "002_pelrivan/edi_dic/X12/4040").getPath();
        File edi = File.createTempFile("sample", ".edi");
        edi.delete();
        PrintStream stderr = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            EDIXMLElement.main(new String[] {"2", x12 + "/850.dic", x12 + "/X12Header.dic", edi.getPath()});
            EDIXMLElement.main(new String[] {"1", x12 + "/850.dic", "0", new File(data, "x12_850.edi").getPath()});
            EDIXMLElement.main(new String[] {"3", "-", new File(data, "edi_to_855.xch").getPath()});
        } finally {
            System.setErr(stderr);
        }
        List ids = new ArrayList();
        for (Object segment : segments(new String(Files.readAllBytes(edi.toPath())), "~"))
            ids.add(((String) segment).split("\\*")[0]);
        edi.delete();
        assertEquals(Arrays.asList(new String[] {"ISA", "GS", "ST", "BEG", "PO1", "CTT", "SE", "GE", "IEA"}), ids);
        assertTrue(printed.toString().contains("Got EDI/850/PO1Loop/PO1 PO107 [Product/Service ID, WIDGET-B]"));
        assertTrue(printed.toString().contains("<Segment ID=\"Line\"><Element ID=\"LineNo\"/>"));
    }

    @Test
    public void decomposerGivesEnvelopeGroupsAndSets() throws Exception {
        EDIMsgDecomposer decomposer = new GoXMLTransformManager().ediMsgDecompose(new File(data, "x12_850.edi"));
        assertEquals("ZZ", decomposer.getInterchangeID1());
        assertEquals("BUYER          ", decomposer.getSenderID());
        assertEquals("SELLER         ", decomposer.getReceiverID());
        assertEquals("000000001", decomposer.getControlNumber());
        assertEquals(':', decomposer.getCompSeparator());
        assertEquals(Arrays.asList(new String[] {"IEA", "1", "000000001"}), decomposer.getIEAElements());
        assertEquals(1, decomposer.getFuncGroupCount());
        EDIFunctionGroup group = (EDIFunctionGroup) decomposer.getEDIFuncGroups().get(0);
        assertEquals("PO", group.getIdCode());
        assertEquals("1", group.getControlNumber());
        List sets = decomposer.getEDITransactions();
        assertEquals(2, sets.size());
        EDITransaction second = (EDITransaction) sets.get(1);
        assertEquals("850", second.getTypeCode());
        assertEquals("0002", second.getControlNumber());
        assertEquals(5, second.getSegmentNumber());
        assertEquals("ST*850*0002\nBEG*00*SA*PO1002**20240116\nPO1*1*1*EA*99.00**VP*GADGET-C\nCTT*1\nSE*5*0002",
            second.getTransData());
        decomposer.close();
    }

    @Test
    public void brokenInterchangeIsRefused() throws Exception {
        GoXMLTransformManager manager = new GoXMLTransformManager();
        manager.verifyInput(new File(data, "x12_850.edi"), "EDIX12");
        manager.verifyInput(new File(data, "hipaa_270.edi"), "EDI");
        String[] refused = {"x12_broken.edi EDIX12", "x12_broken.edi EDI", "fact_orders.edi EDIX12"};
        for (int i = 0; i < refused.length; i++) {
            String[] fileAndFormat = refused[i].split(" ");
            try {
                manager.verifyInput(new File(data, fileAndFormat[0]), fileAndFormat[1]);
                fail(refused[i]);
            } catch (InputException ie) {
            }
        }
        try {
            manager.ediMsgDecompose(new File(data, "x12_broken.edi"));
            fail("no ISA, GS or ST to find the separator from");
        } catch (com.pelrivan.goxmltransform.engine.EDIMsgException eme) {
        }
    }

    @Test
    public void inputUtilsBuildsTheDictionaryTreeOfAnInterchange() throws Exception {
        XMLElement x12 = InputUtils.getNanoDOMTree(InputUtils.EDIX12,
            new BufferedReader(new FileReader(new File(data, "x12_850.edi"))), null);
        assertEquals(Arrays.asList(new String[] {"ISA", "GS", "850", "GE", "IEA"}), ids(x12));
        XMLElement fact = InputUtils.getNanoDOMTree(InputUtils.EDIFACT,
            new BufferedReader(new FileReader(new File(data, "fact_orders.edi"))), null);
        assertEquals(Arrays.asList(new String[] {"UNB", "ORDERS", "UNZ"}), ids(fact));
    }

    private static List ids(XMLElement tree) {
        List ids = new ArrayList();
        for (int i = 0; i < tree.getChildren().size(); i++)
            ids.add(((XMLElement) tree.getChildren().get(i)).getProperty("ID"));
        return ids;
    }
}
