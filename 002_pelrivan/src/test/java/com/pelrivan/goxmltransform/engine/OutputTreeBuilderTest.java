package com.pelrivan.goxmltransform.engine;

import static org.junit.Assert.assertEquals;

import com.pelrivan.goxmltransform.BehindLicenceCheck;
import com.pelrivan.goxmltransform.GoXMLTransformManager;

import org.junit.Test;

/**
 * Output rows of a block that are merged: UNIQUE keeps the first row of each key, LOOP="AGG"
 * folds rows with equal plain fields into one and sums or averages the SUM and AVERAGE fields.
 */
public class OutputTreeBuilderTest {

    private static final String SALES =
        "<sales>"
        + "<sale><name>ann</name><qty>2</qty><price>4</price></sale>"
        + "<sale><name>bob</name><qty>1</qty><price>10</price></sale>"
        + "<sale><name>ann</name><qty>3</qty><price>6</price></sale>"
        + "<sale><name>ann</name><qty>5</qty><price>8</price></sale>"
        + "</sales>";

    private static String template(String blockAttribute, String qty, String price) {
        return "<TransformTemplate>\n"
            + "  <Mapping>\n"
            + "    <Input FORMAT=\"XML\"/>\n"
            + "    <Output FORMAT=\"XML\">\n"
            + "      <Parameter NAME=\"ROOT\" VALUE=\"totals\"/>\n"
            + "      <Parameter NAME=\"HEADER\" VALUE=\"head\"/>\n"
            + "      <Parameter NAME=\"FOOTER\" VALUE=\"foot\"/>\n"
            + "    </Output>\n"
            + "    <MapStructure><Table><Rules>\n"
            + "      <MapRule INPUT=\"@PARENT()\" OUTPUT=\"customer\" " + blockAttribute + "/>\n"
            + "      <MapRule INPUT=\"sales/sale/name\" OUTPUT=\"name\"/>\n"
            + "      <MapRule INPUT=\"" + qty + "\" OUTPUT=\"qty\"/>\n"
            + "      <MapRule INPUT=\"" + price + "\" OUTPUT=\"price\"/>\n"
            + "      <MapRule INPUT=\"@ENDPARENT()\" OUTPUT=\"customer\"/>\n"
            + "    </Rules></Table></MapStructure>\n"
            + "  </Mapping>\n"
            + "</TransformTemplate>\n";
    }

    private static String transform(String template) throws Exception {
        return transform(template, SALES);
    }

    private static String transform(String template, String sales) throws Exception {
        GoXMLTransformManager manager = BehindLicenceCheck.manager(template);
        manager.transform(sales);
        return manager.getLatestOutput().replace("\r\n", "\n");
    }

    private static String totals(String ann, String bob) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
            + "<!-- head -->\n"
            + "<totals>\n"
            + "<customer>\n" + ann + "</customer>\n"
            + "<customer>\n" + bob + "</customer>\n"
            + "</totals>\n"
            + "<!-- foot -->\n";
    }

    private static String row(String name, String qty, String price) {
        return "    <name>" + name + "</name>\n"
            + "    <qty>" + qty + "</qty>\n"
            + "    <price>" + price + "</price>\n";
    }

    @Test
    public void uniqueKeepsTheFirstRowOfEachKey() throws Exception {
        assertEquals(totals(row("ann", "2", "4"), row("bob", "1", "10")),
                     transform(template("UNIQUE=\"name\"", "sales/sale/qty", "sales/sale/price")));
    }

    @Test
    public void aggregateSumsAndAveragesRowsWithEqualFields() throws Exception {
        // ann: qty 2+3+5, price (4+6+8)/3; bob's single row stays as read
        assertEquals(totals(row("ann", "10.0", "6.0"), row("bob", "1", "10")),
                     transform(template("LOOP=\"AGG\"", "@SUM(sales/sale/qty)",
                                        "@AVERAGE(sales/sale/price)")));
    }

    @Test
    public void aggregateLeavesTheTotalsAsTheyWereForARowWithoutTheValues() throws Exception {
        assertEquals(totals(row("ann", "10.0", "6.0"), row("bob", "1", "10")),
                     transform(template("LOOP=\"AGG\"", "@SUM(sales/sale/qty)", "@AVERAGE(sales/sale/price)"),
                               SALES.replace("</sales>", "<sale><name>ann</name></sale></sales>")));
    }
}
