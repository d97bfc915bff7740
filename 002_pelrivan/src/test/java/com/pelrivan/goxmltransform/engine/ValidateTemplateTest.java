/*
 * Feeds a complete template through verifyTemplate together with the DTD read from the classpath,
 * once as written and once with the Rules wrapper removed. The valid template passes when no
 * exception is thrown, and the broken one has to fail with the parser's content-model message for
 * Table.
 */
package com.pelrivan.goxmltransform.engine;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivan.goxmltransform.GoXMLTransformManager;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;

/**
 * Templates checked by verifyTemplate against the template DTD the editor ships as
 * /doc/TransformTemplateDTD.dtd.
 */
public class ValidateTemplateTest {

    /**
     * Covers metadata, customer extensions, variables and a mapping with lower-case attribute
     * names, and must pass the DTD as validTemplatePasses asserts.
     */
    private static final String TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<TransformTemplate>\n"
        + "  <TemplateMetadata><Version>1.0</Version><Title>orders</Title>"
        + "<ModifiedDate>2004-05-06</ModifiedDate><UniqueID>42</UniqueID></TemplateMetadata>\n"
        + "  <CustomerExtensions>\n"
        + "    <ReplaceFunctions><ReplaceFunction name=\"COUNTRY\"><Value match=\"DE\" replace=\"Germany\"/>"
        + "</ReplaceFunction></ReplaceFunctions>\n"
        + "    <Functions><CustomFunction name=\"units.Units.kilo\" paramsNum=\"2\" location=\"units.jar\"/>"
        + "</Functions>\n"
        + "    <Comments><CommentFunction name=\"note\" value=\"made by hand\"/></Comments>\n"
        + "  </CustomerExtensions>\n"
        + "  <Vars><Var name=\"rate\" value=\"2\"/></Vars>\n"
        + "  <Mapping>\n"
        + "    <Input format=\"XML\"/>\n"
        + "    <Output format=\"XML\"><Parameter name=\"ROOT\" value=\"customers\"/></Output>\n"
        + "    <MapStructure><Table><Description>customers</Description><Rules>\n"
        + "      <MapRule output=\"customer\" input=\"@PARENT()\" loop=\"true\" visible=\"true\" sort=\"\""
        + " sortType=\"\" unique=\"\" context=\"orders/order\"/>\n"
        + "      <MapRule output=\"name\" input=\"@kilo(orders/order/name,'g')\"/>\n"
        + "      <MapRule output=\"country\" input=\"@REPLACE(orders/order/country,'COUNTRY')\""
        + " condition=\"orders/order/country=='DE'\"/>\n"
        + "      <MapRule output=\"customer\" input=\"@ENDPARENT()\"/>\n"
        + "    </Rules></Table></MapStructure>\n"
        + "  </Mapping>\n"
        + "</TransformTemplate>\n";

    /**
     * The "\\A" delimiter matches only at the start of input, so next() returns the whole resource
     * in one string.
     */
    private static String templateDtd() {
        InputStream in = ValidateTemplateTest.class.getResourceAsStream("/doc/TransformTemplateDTD.dtd");
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void validTemplatePasses() throws Exception {
        // Passing means no TemplateException is thrown.
        new GoXMLTransformManager().verifyTemplate(TEMPLATE, templateDtd());
    }

    @Test
    public void misplacedElementIsRefused() throws Exception {
        // a MapRule straight under Table, outside Rules
        String misplaced = TEMPLATE.replace("<Rules>", "").replace("</Rules>", "");
        // Both replace calls remove the only Rules tags, leaving the MapRule elements directly
        // under Table after Description.
        try {
            new GoXMLTransformManager().verifyTemplate(misplaced, templateDtd());
            fail("a MapRule outside Rules passed");
        } catch (TemplateException te) {
            // Only the start of the parser's message is checked, since the rest spells out the
            // expected content model.
            assertTrue(te.getMessage(), te.getMessage().contains("The content of element type \"Table\" must match"));
        }
    }
}
