/*
 * Validates a transformation template in two passes: a validating JDOM SAXBuilder parse that
 * checks the XML against its DTD, then a tag-by-tag walk with XchgTemplateParserSAX that enforces
 * format, parameter, function and map-rule constraints. Each public validate overload runs the
 * parse first, then getFunctionNames, then checkTemplate; that order matters because checkTemplate
 * adds custom function names to the list getFunctionNames has just refilled. During the walk,
 * Source and Target tags set inputFormat and outputFormat, and the parameter, access, table and
 * map-rule checks that follow read them. Each table's @PARENT() and @ENDPARENT() rules are counted
 * and recorded per nesting level, and they are checked when the next table starts and again after
 * the last tag. Every violation ends validation with a TemplateException, and the walk's state
 * lives in instance fields.
 */
package com.pelrivan.goxmltransform.engine;

import com.pelrivan.goxmltransform.engine.functions.FunctionFactory;
import com.pelrivan.util.TransformUtils;
import com.pelrivan.util.XMLElement;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.IllegalNameException;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Holds the parser and the state of one template walk in instance fields, so calls on the same
 * instance must not overlap.
 */
public class ValidateTemplate {
    private static final String DEFAULT_SAX_DRIVER_CLASS = "org.apache.xerces.parsers.SAXParser";
    private String saxDriverClass;
    private SAXBuilder builder;
    /**
     * Set to the tag ID of each tag after it is handled; it starts at -1 before any tag is seen.
     */
    private int prevParserState = -1;
    private static final String classname = ValidateTemplate.class.getName();
    /**
     * Formats accepted on the Source tag, matched exactly against the upper-cased FORMAT
     * attribute; IWAYXMLRESPONSE is accepted here but stored as XML.
     */
    private static final String[] INPUT_FORMAT = { "EDI", "EDIX12", "EDIFACT", "EDIHIPAA", "XML", "CDF", "CSV", "JDBC", "SQL", "SAP", "IDOC", "GOXMLDB", "IWAYXMLRESPONSE"};
    /**
     * Formats accepted on the Target tag; both IWAY request formats are accepted here but stored
     * as XML by checkTarget.
     */
    private static final String[] OUTPUT_FORMAT = { "HTML", "XML", "SAP", "IDOC", "EDI", "EDIFACT", "EDIX12", "EDIHIPAA", "CSV", "JDBC", "SQL", "CDF", "GOXMLDB", "IWAYXMLREQUEST", "IWAYXMLEMBEDDEDREQUEST"};
    private static final String[] SUPPORTED_FUNCTION_LANGUAGE = {"JAVA"};
    private static final String PARENT = "@PARENT()";
    private static final String ENDPARENT = "@ENDPARENT()";
    private static final String FUNCTION_MARK = "@";
    private static final boolean DEBUG = false;
    /**
     * Known function names without the leading '@': getFunctionNames clears it and fills it with
     * built-in names, and each CustomFunction tag then appends its short name, so a custom name
     * that equals a built-in counts as a duplicate.
     */
    private List functions = new ArrayList();
    /**
     * After checkSource runs this holds the format the input rules are checked against, so
     * IWAYXMLRESPONSE is stored and checked as XML.
     */
    private String inputFormat = ""; //strictly saved as UPPER CASE
    /**
     * Both IWAY request formats end up here as XML, so every check that follows treats them
     * exactly like XML output.
     */
    private String outputFormat = ""; //strictly saved as UPPER CASE
    /**
     * Parameter tags that follow a Source tag land here, with the name upper-cased and the value
     * unchanged, so lookups must use upper-case keys such as "STRUCTURE" or "DRIVER".
     */
    private Map inputParamMap = new HashMap();
    /**
     * Filled by Parameter tags that follow a Target tag, with the same upper-case keys;
     * checkTemplate clears it, together with inputParamMap, at the start of each walk.
     */
    private Map outputParamMap = new HashMap();
    /**
     * Reset at the start of each checkTemplate call, so counting starts over for every template
     * this instance validates.
     */
    private int table_seq; //keep track table number
    /**
     * ReplaceFunction names seen in the current template; the last entry names the function whose
     * VALUE tags are being read, and duplicate-match errors use it.
     */
    private List replaceFunctionNames = new ArrayList();
    /**
     * Each map rule's input is appended here, and vOutputFields gets its output at the same index;
     * checkTemplate never clears either list, so repeated validations on one instance keep adding
     * to them.
     */
    List vInputFields = new ArrayList();
    List vOutputFields = new ArrayList();
    /**
     * Instantiates a new ValidateTemplate instance using the default SAX parser.
     * The default SAX parser is: <code> org.apache.xerces.parsers.SAXParser</code>.
     */
    public ValidateTemplate() {
         // Without a driver argument, the builder always uses the Xerces SAX parser class named in
         // DEFAULT_SAX_DRIVER_CLASS.
         saxDriverClass = DEFAULT_SAX_DRIVER_CLASS;
         // The second SAXBuilder argument, true, asks for a validating parse, so build calls fail
         // on templates that break their DTD.
         this.builder = new SAXBuilder(saxDriverClass, true);
         disableExternalEntities(this.builder);

    }

    /**
     * Instantiates a new ValidateTemplate instance using a user specified SAX parser.
     * @param driverClass The fully qualified class name of the SAX parser to be used.
     */
    public ValidateTemplate(String driverClass) {
        // The class name is passed to SAXBuilder as given; a class that cannot be loaded only
        // shows up when build is called.
        this.saxDriverClass = driverClass;
        this.builder = new SAXBuilder(saxDriverClass, true);
        disableExternalEntities(this.builder);
    }

    /**
     * The parser does not include external general or parameter entities while building a
     * template: each is read as empty text. Only a DTD (a system id ending in ".dtd") is read,
     * because the builder validates against it.
     */
    private static void disableExternalEntities(SAXBuilder saxBuilder) {
        // Installs a resolver on the builder so that every entity it resolves goes through the
        // rule below rather than the parser's default lookup.
        saxBuilder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                // The check is case-insensitive, so "Template.DTD" counts as a DTD; returning null
                // tells the parser to open the system id itself.
                if (systemId != null && systemId.toLowerCase().endsWith(".dtd")) {
                    return null;
                }
                // Any other external entity, including one with a null system id, resolves to an
                // empty stream, so its reference adds no text.
                return new InputSource(new StringReader(""));
            }
        });
    }

    /**
     * Checks the contents of an Access tag against its table, counting tables by table_seq; for
     * outputs other than JDBC and SQL the tag is accepted with no check.
     */
    private void checkAccess(XMLElement nextElement) throws TemplateException {
        if (outputFormat.equals("JDBC") || outputFormat.equals("SQL")){
            // Contents are upper-cased before the comparison, so "insert" and "Update" pass; the
            // error message shows the upper-cased value.
            String access = nextElement.getContents().toUpperCase();
            if (!access.equals("INSERT") && !access.equals("UPDATE") && !access.equals("IGNORE")) {
                throw new TemplateException(3,
                                            "transfrom.msg.templateVerifyError",
                                            new String[] {
                        "Access content is not recognized in Table[" + table_seq + "]. It should be 'INSERT', 'UPDATE' or 'IGNORE'",
                        "<Access>" + access + "</Access>"});
            }
        }
    }

    /**
     * Callers upper-case the format first, so the match below is exact: "edifact" arrives as
     * "EDIFACT" and is found in INPUT_FORMAT.
     */
    private void checkFormat(String format, boolean isInput) throws
            TemplateException {
        // Stays false unless the linear scan finds an exact match; it is then tested once to
        // decide whether to throw.
        boolean supported = false;
        if (isInput) {
            for (int i = 0; i < INPUT_FORMAT.length; i++) {
                if (format.equals(INPUT_FORMAT[i])) {
                    supported = true;
                    break;
                }
            }
            if (!supported) {
                throw new TemplateException(3, "transfrom.msg.templateVerifyError", new String[] {
                        "not supported input format", "<Input format=\"" + format + "\""});
            }
        } else { //output format
            for (int i = 0; i < OUTPUT_FORMAT.length; i++) {
                if (format.equals(OUTPUT_FORMAT[i])) {
                    supported = true;
                    break;
                }
            }
            if (!supported) {
                throw new TemplateException(3, "transfrom.msg.templateVerifyError", new String[] {
                        "not supported output format", "<Output format=\"" + format + "\""});
            }
        }
    }

    /**
     * Runs when the walk reaches tag ID 18 and checks whatever source and target parameters have
     * been collected up to that tag, so parameters that come later are not checked by this call.
     */
    private void checkParameters() throws TemplateException {
            checkSourceParameters();
            checkTargetParameters();
    }

    private void checkSource(XMLElement xmlElement) throws TemplateException {
            // The FORMAT attribute is upper-cased before use, so getProperty must return a
            // non-null value here.
            String format = xmlElement.getProperty("FORMAT").toUpperCase();
            checkFormat(format, true);
            // Format checking uses the name as given, but the stored form of IWAYXMLRESPONSE is
            // XML, so checkSourceParameters applies the XML and GOXMLDB rules to it.
            inputFormat = format.equals("IWAYXMLRESPONSE") ? "XML":format;
    }

    /**
     * Applies input-side parameter rules chosen by inputFormat; formats without a branch here have
     * no parameter rules and always pass.
     */
    private void checkSourceParameters() throws TemplateException {
        if (inputFormat.equals("CDF")) {
            String cdf_structure = (String) inputParamMap.get("STRUCTURE");
            // A STRUCTURE value that is null, empty or only spaces fails here, before its
            // extension is read.
            if (cdf_structure == null || cdf_structure.trim().length() == 0) {
                throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                            new String[] {
                                            "not provide XML structure parameter for CDF input",
                                            "<Input format=\"" + inputFormat +
                                            "\">"});
            }
            // Takes the last three characters, untrimmed, and upper-cases them: "orders.xml" gives
            // "XML" and passes, while "orders.dtd" gives "DTD" and is rejected.
            String ext = cdf_structure.substring(cdf_structure.length() -
                                                 3).toUpperCase();
            if (!ext.equals("XML")) {
                throw new TemplateException(3, "transfrom.msg.templateVerifyError", new String[] {
                        "not provide XML structure parameter for CDF input",
                        "<Parameter name=\"STRUCTURE\" value=\"" +
                        cdf_structure + "\">"});
            }
        }
        else if (inputFormat.equals("JDBC")) {
            String driver = (String) inputParamMap.get("DRIVER");
            String url = (String) inputParamMap.get("URL");
            String sql = (String) inputParamMap.get("SQL");
            String table = (String) inputParamMap.get("TABLE");
            // Only DRIVER and URL decide the result: a missing or blank value for either fails,
            // while SQL and TABLE may be absent.
            if ((driver == null || url == null  ||
                 driver.trim().length() == 0 ||
                 url.trim().length() == 0)
                ) {
                throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                            new String[] {
                                            "not provide \"Driver\" and \"URL\" parameters for JDBC input",
                                            "<Input format=\"" + inputFormat +
                                            "\">"});
            }

        } else if(inputFormat.equals("XML")){
                 String goxmldb = (String) inputParamMap.get("GOXMLDB");
                 // The GOXMLDB rules apply only when the parameter equals TRUE ignoring case;
                 // equalsIgnoreCase returns false for null, so an absent GOXMLDB skips them.
                 if ("TRUE".equalsIgnoreCase(goxmldb)){
                     String xql = (String) inputParamMap.get("XQL");
                     String dbname = (String) inputParamMap.get("DBNAME");
                     String root =  (String) inputParamMap.get("ROOT");
                     // A non-blank XQL satisfies the rule by itself; without one, both ROOT and
                     // DBNAME must be non-blank. For example, XQL empty, ROOT "orders" and DBNAME
                     // blank is rejected.
                     if ((xql == null || xql.trim().length() == 0) &&
                         (root == null || root.trim().length() == 0 || dbname == null || dbname.trim().length() ==0)){
                      throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                                    new String[] {
                                                    "not provide \"XQL\" parameter for customized multiple roots query or \"DBNAME\" and \"Root\" parameters for one database Root query.",
                                                    "<Input format=\"" + inputFormat +
                                                    "\">"});
                     }

                    // Without XQL, ROOT must name a single root: it is split on commas, so "a,b"
                    // gives two tokens and fails, while "a," gives one, because StringTokenizer
                    // skips empty tokens.
                    if ((root != null && root.trim().length() > 0) && (xql == null || xql.trim().length() ==0 )){
                      List tokens = new ArrayList();
                      getFields(tokens, root);
                      if (tokens.size() > 1){
                       throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                                 new String[] {
                                                 "can not have more than one root name, setup \"XQL\" parameter to have multiple roots query",
                                                 "<Parameter name=\"Root\" value=\"" +
                                                 root + "\"/>"});

                      }

                    }
                    // DBNAME gets the same single-name check when XQL is absent: "db1,db2" yields
                    // two tokens and is rejected.
                    if ((dbname != null && dbname.trim().length() > 0) && (xql == null || xql.trim().length() ==0 )){
                       List tokens = new ArrayList();
                       getFields(tokens, dbname);
                       if (tokens.size() > 1){
                        throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                                  new String[] {
                                                  "can not have more than one database name, setup \"XQL\" parameter to have multiple roots query",
                                                  "<Parameter name=\"DBNAME\" value=\"" +
                                                  dbname + "\"/>"});

                       }

                     }
                 }
        }


    }

    private void checkTarget(XMLElement xmlElement) throws TemplateException {
            // The FORMAT attribute is upper-cased before checkFormat, so lower-case values in the
            // template are accepted.
            String format = xmlElement.getProperty("FORMAT").toUpperCase();
            checkFormat(format, false);
            // IWAYXMLREQUEST and IWAYXMLEMBEDDEDREQUEST are stored as XML and every other accepted
            // format is stored unchanged, so all output rules treat the two request formats as
            // XML.
            outputFormat = !(format.equals("IWAYXMLREQUEST") || format.equals("IWAYXMLEMBEDDEDREQUEST"))? format:"XML";
    }

    /**
     * Applies output-side parameter rules chosen by outputFormat; formats with no branch, SQL
     * among them, always pass here.
     */
    private void checkTargetParameters() throws TemplateException {
        if (outputFormat.equals("CDF")) {
            String cdf_structure = (String) outputParamMap.get("STRUCTURE");
            // This side tests only null or empty, not trim, so a STRUCTURE of spaces alone goes on
            // to the extension check.
            if (cdf_structure == null || cdf_structure.length() == 0) {
                throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                            new String[] {
                                            "not provide XML structure parameter for CDF output",
                                            "<Output format=\"" + outputFormat +
                                            "\">"});
            }
            // As on the input side, the last three characters must read "XML" ignoring case:
            // "layout.xml" passes and "layout.txt" does not.
            String ext = cdf_structure.substring(cdf_structure.length() -
                                                 3).toUpperCase();
            if (!ext.equals("XML")) {
                throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                            new String[] {
                                            "not provide XML structure parameter for CDF output",
                                            "<Parameter name=\"STRUCTURE\" value=\"" +
                                            cdf_structure + "\">"});
            }
        }
        else if (outputFormat.equals("HTML")) {
            String mode = (String) outputParamMap.get("MODE");
            // MODE is optional: when it is absent or empty it passes, and otherwise it must be
            // TABLE or FORM in any case, so "form" passes and "list" fails.
            if (mode != null && mode.length() > 0 &&
                !(mode.equalsIgnoreCase("TABLE") ||
                 mode.equalsIgnoreCase("FORM"))) {
                throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                            new String[] {
                                            "HTML output mode is not recognized. It should be 'Table' or 'Form'",
                                            "<Parameter name=\"MODE\" value=\"" +
                                            mode + "\">"});
            }
        } else if (outputFormat.equals("XML")) {
            String indentSize = (String) outputParamMap.get("INDENT");
            if (indentSize != null && indentSize.length() > 0) {
                try {
                    // Only whether the value parses matters: "4" and "-2" pass, "four" and "4.5"
                    // throw NumberFormatException and become a TemplateException.
                    Integer.parseInt(indentSize);
                }
                catch (NumberFormatException nfe) {
                    throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                                new String[] {
                                                "XML output Indent parameter value should be a number of Indent size",
                                                "<Parameter name=\"INDENT\" value=\"" +
                                                indentSize + "\">"});

                }
            }
            String root = (String) outputParamMap.get("ROOT");
            if (root != null && root.length() > 0) {
                try {
                    // A non-empty ROOT must be a legal XML element name; the IllegalNameException
                    // message goes straight into the template error.
                    verifyXMLElement(root);
                }
                catch (IllegalNameException ine) {
                    throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                                new String[] {
                                                ine.getMessage(),
                                                "<Parameter name=\"ROOT\" value=\"" +
                                                root + "\">"});
                }
            }

            String goxmldb = (String) outputParamMap.get("GOXMLDB");
            // For GoXMLDB output, DBNAME and the ROOT already read above must both be non-blank; a
            // ROOT that passed the name check but is blank after trim still fails here.
            if ("TRUE".equalsIgnoreCase(goxmldb)){
                String dbname = (String) outputParamMap.get("DBNAME");
                if (dbname == null
                    || dbname.trim().length() == 0
                    || root == null
                    || root.trim().length() == 0
                    ) {
                    throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                                new String[] {
                                                "not provide \"DBNAME\" and \"Root\" parameters for GoXMLDB output.",
                                                "<Output format=\"" + outputFormat +
                                                "\">"});
                }

            }
        } else if (outputFormat.equals("JDBC")) {
             String driver = (String) outputParamMap.get("DRIVER");
             String url = (String) outputParamMap.get("URL");
             // DRIVER and URL must both be present and non-blank, the same rule as for JDBC input.
             if ((driver == null ||
                  url == null ||
                  driver.trim().length() == 0 ||
                  url.trim().length() == 0)
                ) {
                throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                            new String[] {
                                            "not provide \"Driver\" and \"URL\" parameters for JDBC output",
                                            "<Output format=\"" + outputFormat +
                                            "\">"});
            }

        }
    }

    /**
     * Reads the template one tag at a time and dispatches on the tag ID the parser maps each
     * upper-cased tag name to. Per-table counters and maps are local and are reset when a new
     * table starts, while table_seq and the parameter and replace-function collections are
     * instance fields reset at the top. The final checks after the loop cover the last table, or
     * the only table.
     */
    private void checkTemplate(Reader template) throws TemplateException {
         XMLElement nextElement = null;
         boolean isInput = false; //input section or not
         List vMatch = new ArrayList();
         List sortFieldsList  = new ArrayList();
         List uniqueFieldsList = new ArrayList();
         // Keys are nesting levels as strings ("1", "2", ...), and each value lists the outputs of
         // the @PARENT() rules opened at that level within the current table.
         Map parentMap = new HashMap();//store @PARENT in the table
         // Keyed the same way as parentMap, so a matching @ENDPARENT() is stored under the same
         // level string as its @PARENT().
         Map endparentMap = new HashMap();// store @ENDPARENT( ) in the table
         int parent_num = 0;          //how many @PARENT() use in one table
         int endparent_num = 0;       //how many @ENDPARENT in one table
         // A @PARENT() rule raises this before recording and a @ENDPARENT() rule lowers it after
         // recording, so a balanced table leaves it where it started.
         int blockLevel = 0;          //every nested level is a block
         // Set true by tag ID 22 and cleared after the first map rule that follows, so only that
         // first rule has to be a @PARENT().
         boolean firstMapRule = false;
         // Set by any map rule whose recordType is HEADER, in any case, and checked once after the
         // loop for CDF output.
         boolean foundHeader = false;
         // Counters and collections are reset so that state from a previous template on this
         // instance does not reach this one.
         table_seq = 0;
         replaceFunctionNames.clear();
         inputParamMap.clear();
         outputParamMap.clear();

         XchgTemplateParserSAX parser = new XchgTemplateParserSAX(template);
         Xchg.log.log(0, new String[] { classname, "checkTemplate", Xchg.str(parser)}, null);

         try {
             // The loop ends when getNextTag returns null or when the parser throws a
             // ControlException, which the catch below absorbs so that the final checks still run.
             while ( (nextElement = parser.getNextTag()) != null) {
                 // Tag names are upper-cased before lookup, so matching does not depend on the
                 // template's letter case.
                 int currentParserState = parser.getTagIDForName(nextElement.
                                                             getTagName().
                         toUpperCase());

                 switch (currentParserState) {
                     case 0:
                     // Tag ID 0 only calls mark on the parser; no check is made on it.
                     parser.mark();
                     break;

                     case 15: //source
                     checkSource(nextElement);
                     // Parameter tags after this point go into inputParamMap until a Target tag
                     // switches the flag.
                     isInput = true;
                     break;

                     case 16: //parameter
                     String param_name = nextElement.getProperty("NAME");
                     String param_value = nextElement.getProperty("VALUE");
                     // The flag reflects the most recent Source or Target tag; a parameter before
                     // either one goes to outputParamMap, because isInput starts false.
                     if (isInput) {
                         inputParamMap.put(param_name.toUpperCase(), param_value);
                     }
                     else {
                         outputParamMap.put(param_name.toUpperCase(), param_value);
                     }
                     break;

                     case 17: //target
                     checkTarget(nextElement);
                     isInput = false;
                     break;

                     case 18: //parameters
                     // Parameter rules are checked when this tag arrives, using the maps as they
                     // stand, so a Parameter tag must come before it to be covered.
                     checkParameters();
                     break;

                     case 11: //custom definition
                     String name = nextElement.getProperty("NAME");
                     String param_num = nextElement.getProperty("PARAMSNUM");
                     String location = nextElement.getProperty("LOCATION");
                     // NAME, PARAMSNUM and LOCATION must each be non-empty; checking them one at a
                     // time means the first empty attribute decides the message.
                     if (name.length() == 0) {
                         throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                    new String[] {
                                    "not specify name attribute for Customer Function",
                                    "<CustomFunction name=\"" +
                                         name + "\"" +
                                    " paramsnum=\"" + param_num + "\"" +
                                    " location=\"" + location + "\"/>"});
                     }
                     if (param_num.length() == 0) {
                         throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                    new String[] {
                                    "not specify paramsnum attribute for Customer Function",
                                    "<CustomFunction name=\"" +
                                         name + "\"" +
                                    " paramsnum=\"" + param_num + "\"" +
                                    " location=\"" + location + "\"/>"});

                     }
                     if (location.length() == 0) {
                         throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                    new String[] {
                                    "not specify location attribute for Customer Function",
                                    "<CustomFunction name=\"" +
                                         name + "\"" +
                                    " paramsnum=\"" + param_num + "\"" +
                                    " location=\"" + location + "\"/>"});

                     }

                     // Only the part after the last dot is kept: "com.acme.fn.Reverse" becomes
                     // "Reverse", and a name with no dot stays whole because lastIndexOf returns
                     // -1.
                     int loc = name.lastIndexOf(".");
                     name = name.substring(loc+1);
                     // The short name is compared with built-in and earlier custom names together,
                     // so two custom functions in different packages with the same simple name
                     // clash.
                     if (functions.contains(name)){
                           throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                       new String[] {
                                       "not allow duplicate Customer Function name",
                                       "<CustomFunction name=\"" +
                                            name + "\"" +
                                       " paramsnum=\"" + param_num + "\"" +
                                       " location=\"" + location + "\"/>"});

                     }
                     functions.add(name);
                     break;

                     case 22: //start of the map rules of a table
                     // The next map rule must be a @PARENT() unless output is XML, and the checks
                     // below apply to the previous table's counts.
                     firstMapRule = true;
                     // These checks run only from the second table on, because the counts at that
                     // point belong to the table before; the first table is checked after the
                     // loop.
                     if (table_seq > 1){
                         // XML output may have a table with no @PARENT(); every other format needs
                         // at least one.
                         if (parent_num == 0 && !outputFormat.equals("XML")){
                             throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                                         new String[] {
                                                         "Each table should have at least one @PARENT()"});
                         }
                         if (parent_num != endparent_num){
                             throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                                         new String[] {
                                                         "@PARENT() are not closed by @ENDPARENT()!"});
                         }
                         // JDBC, SQL, CSV and HTML outputs need exactly one @PARENT() per table:
                         // with two opened and two closed, the counts balance but this check still
                         // fails.
                         if ((outputFormat.equals("JDBC") || outputFormat.equals("SQL") || outputFormat.equals("CSV") || outputFormat.equals("HTML")) && parent_num != 1){
                             throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                                         new String[] {
                                                         "Only allow one @PARENT() in each table, when output is " + outputFormat});
                         }
                         // Sort and unique field lists and both counters start over for the new
                         // table; parentMap and endparentMap are reset by the source-table tag
                         // instead.
                         sortFieldsList = new ArrayList();
                         uniqueFieldsList = new ArrayList();
                         parent_num = 0;
                         endparent_num = 0;
                     }
                     break;

                     case 23: //map rule
                     String input = nextElement.getProperty("INPUT");
                     String output = nextElement.getProperty("OUTPUT");
                     String context = nextElement.getProperty("CONTEXT");
                     String block = nextElement.getProperty("BLOCK");
                     String sortFields = nextElement.getProperty("SORT");
                     String uniqueFields = nextElement.getProperty("UNIQUE");
                     String loop = nextElement.getProperty("LOOP");
                     String visible = nextElement.getProperty("VISIBLE");
                     String condition = nextElement.getProperty("CONDITION");
                     String recordType = nextElement.getProperty("RECORDTYPE");
                     if (recordType != null && recordType.equalsIgnoreCase("HEADER")){
                        foundHeader = true;
                     }

                    // A rule with no output, or an empty one, is rejected before any check that
                    // reads the output string.
                    if (output == null || output.length() < 1) {
                        throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                       new String[] {
                                       "not provide MapRule output attribute value in Table[" + table_seq + "]",
                                       "<MapRule output=\"" + output + "\" input=\"" + input + "\"/>"});

                    }
                     // An output may not be a function call: "@UPPER(name)" as output is rejected,
                     // though a plain name containing '@' later on is not.
                     if (output != null && output.startsWith(FUNCTION_MARK)){
                         throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                   new String[] {
                                   "not support to use function in MapRule output attribute in Table[" + table_seq + "]",
                                   "<MapRule output=\"" + output + "\" input=\"" + input + "\"/>"});

                     }
                     // The @PARENT() test is a prefix match, so "@PARENT()" followed by more text
                     // is still treated as opening a block.
                     if (input.startsWith(PARENT)) { //input is "@PARENT()"
                         if (condition != null && condition.length()>0){
                             throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                     new String[] {
                                     "Can't set \"condition\" attribute for @PARENT()",
                                     "Table[" + table_seq + "]   <MapRule output=\"" +
                                     output + "\" input=\"@PARENT()\" condition=\"" +
                                     condition + "\" />"});

                         }
                         if (outputFormat.equals("CDF") && (recordType == null || recordType.length() == 0)){
                              throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                                        new String[] {
                                                        "Need to set \"recordType\" attribute when output format is \"" + outputFormat + "\"",
                                                        "Table[" + table_seq + "]   <MapRule output=\"" +
                                                        output + "\" input=\"@PARENT()\"" + "/>"});

                         }
                         // LOOP is optional, but when present it must be TRUE, FALSE or AGG in any
                         // case; "yes" is rejected.
                         if (loop != null && (loop.length() > 0) && !("TRUE".equals(loop.toUpperCase())) &&
                                           !("FALSE".equals(loop.toUpperCase())) && !("AGG".equals(loop.toUpperCase()))){
                             throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                                         new String[] {
                                                         "\"loop\" attribute value[" + loop + "] is not recognized",
                                                         "Table[" + table_seq + "]   <MapRule output=\"" +
                                                         output + "\" input=\"@PARENT()\" loop=\"" +
                                                         loop + "\" />"});
                         }
                         // VISIBLE is allowed only for XML output (which includes the IWAY request
                         // formats), and below it must be TRUE or FALSE in any case.
                         if (visible != null && visible.length() > 0 && !outputFormat.equals("XML")){
                             throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                     new String[] {
                                     "Can't set \"visible\" attribute when output format is \"" + outputFormat + "\"",
                                     "Table[" + table_seq + "]   <MapRule output=\"" +
                                     output + "\" input=\"@PARENT()\" visible=\"" +
                                     visible + "\" />"});

                         }
                         if (visible != null && visible.length() > 0 && !("TRUE".equals(visible.toUpperCase())) &&
                             !("FALSE".equals(visible.toUpperCase()))  ){
                               throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                                           new String[] {
                                                           "\"visible\" attribute value[" + visible + "] is not recognized",
                                                           "Table[" + table_seq + "]   <MapRule output=\"" +
                                                           output + "\" input=\"@PARENT()\" visible=\"" +
                                                           visible + "\" />"});

                         }
                         // SORT and UNIQUE are comma-separated field lists added to this table's
                         // lists; "a,b" adds two entries.
                         if (sortFields != null && sortFields.length()>0){
                             getFields(sortFieldsList, sortFields);
                         }
                         if (uniqueFields != null && uniqueFields.length()>0){
                             getFields(uniqueFieldsList, uniqueFields);
                         }
                         // The level goes up before the output is recorded, so the first open
                         // @PARENT() in a table is stored under key "1" and one nested inside it
                         // under "2".
                         blockLevel++;
                         List blockList = (List) parentMap.get(String.valueOf(blockLevel));
                         if (blockList == null){
                             blockList = new ArrayList();
                             blockList.add(output);
                             parentMap.put(String.valueOf(blockLevel), blockList);
                         }
                         else{
                             blockList.add(output);
                         }
                         parent_num++;
                     }
                     else{
                         // The output is recorded under the current level before the level drops,
                         // so it lands in the same level key as the @PARENT() it closes. For
                         // example, after @PARENT() "A" at level 1, @ENDPARENT() "A" is stored
                         // under "1" and the level returns to 0.
                         if (input.startsWith(ENDPARENT)) { //input is "@ENDPARENT()"
                             endparent_num++;
                             List blockList = (List) endparentMap.get(String.valueOf(blockLevel));
                             if (blockList == null){
                                 blockList = new ArrayList();
                                 blockList.add(output);
                                 endparentMap.put(String.valueOf(blockLevel), blockList);
                             }
                             else{
                                 blockList.add(output);
                             }

                             blockLevel--;
                         }
                         // This runs only when the table's first rule is not a @PARENT(); for XML
                         // output a table may start with a plain field rule.
                         if (firstMapRule && !outputFormat.equals("XML") && !outputFormat.equals("IWAYXMLREQUEST")){
                             throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                                         new String[] {
                                                         "Each table first MapRule should be @PARENT() except \"XML\" ouput",
                                                             "Table[" + table_seq + "]   <MapRule output=\"" +
                                                             output + "\" input=\"" + input + "\"" +
                                                         "/>"});

                         }
                         // CONTEXT and BLOCK are allowed only on @PARENT() rules, so both fail on
                         // a field rule or on an @ENDPARENT() rule.
                         if (context != null && context.length() > 0) {
                             throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                                         new String[] {
                                                         "Set \"context\" attribute only for @PARENT()",
                                                         "Table[" + table_seq + "]   <MapRule output=\"" +
                                                         output + "\" input=\"" + input + "\" condition=\"" +
                                                         context + "\" />"});

                         }
                         if (block != null && block.length() > 0) {
                             throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                                         new String[] {
                                                         "Set \"block\" attribute only for @PARENT()",
                                                         "Table[" + table_seq + "]   <MapRule output=\"" +
                                                         output + "\" input=\"" + input + "\" condition=\"" +
                                                         block + "\" />"});

                         }
                     }

                     // Every '@'-prefixed input is checked, including "@PARENT()" and
                     // "@ENDPARENT()": findFunction yields "PARENT" and "ENDPARENT", so those
                     // names must be in the known list for such rules to pass.
                     if (input.startsWith(FUNCTION_MARK)) { //input is "@"
                         validateFunction(input); //input function verify
                     }

                     // The #COMMENT marker is found anywhere in the output, ignoring case, so
                     // "Order#comment" counts; it is allowed only for XML output.
                     int comment_loc = output.toUpperCase().indexOf("#COMMENT");
                     if (comment_loc != -1){
                        if (!outputFormat.equals("XML")){
                           throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                           new String[] {
                                           "Not support add comment except XML output",
                                           "Table[" + table_seq + "]   <MapRule output=\"" +
                                           output + "\" input=\"" + input + "\"" + "/>"});

                        }
                     }
                     // #CONTENT, meaning mixed content, follows the same rule: it may appear
                     // anywhere in the output in any case, and only XML output allows it.
                     int content_loc = output.toUpperCase().indexOf("#CONTENT");
                     if (content_loc != -1){
                        if (!outputFormat.equals("XML")){
                           throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                           new String[] {
                                           "Not support add mixed content except XML output",
                                           "Table[" + table_seq + "]   <MapRule output=\"" +
                                           output + "\" input=\"" + input + "\"" + "/>"});

                        }
                     }

                     vInputFields.add(input);
                     vOutputFields.add(output);
                     firstMapRule = false;
                     break;

                     case 19: //source table
                     // Before the second and later tables, the previous table's @PARENT() and
                     // @ENDPARENT() names are paired up and fresh maps are started; the first
                     // table has nothing to check yet.
                     if (table_seq > 0){
                         validateParent(parentMap, endparentMap);
                         parentMap = new HashMap();
                         endparentMap = new HashMap();
                     }
                     table_seq++;
                     // CSV and CDF output allow a single table, so the second source table fails
                     // as soon as table_seq reaches 2.
                     if ((outputFormat.equals("CSV") || outputFormat.equals("CDF")) && table_seq > 1){
                          throw new TemplateException(3,
                                                "transfrom.msg.templateVerifyError",
                                                new String[] {
                                                "don't allow mutiple table output, when output " + outputFormat
                                                });
                     }

                     break; //source table element

                     case 21: //access
                     checkAccess(nextElement);
                     break;

                     case 8: //replace definition
                     String rf_name = nextElement.getProperty("NAME");
                     // ReplaceFunction names must be unique within the template; the list is
                     // cleared at the top of checkTemplate, so names from an earlier template do
                     // not count.
                     if (replaceFunctionNames.contains(rf_name)) {
                        throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                   new String[] {
                                   "not allow duplicate Replace Function name",
                                   "<ReplaceFunction name=\"" +
                                       rf_name + "\">"});

                     }
                     replaceFunctionNames.add(rf_name);
                     // Match values are tracked per replace function, so the same MATCH value may
                     // appear under two different ReplaceFunction tags.
                     vMatch = new ArrayList();
                     break;

                     case 9: //replace values
                     String value_match = nextElement.getProperty("MATCH");
                     String value_replace = nextElement.getProperty("REPLACE");
                     // A repeated MATCH inside the current replace function fails; the message
                     // names the most recently added ReplaceFunction, the one these VALUE tags
                     // belong to.
                     if (vMatch.contains(value_match)) {
                         throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                    new String[] {
                                    "not allow duplicate match value in ReplaceFunction[" +
                                               replaceFunctionNames.get(replaceFunctionNames.size() -
                                                       1) + "]",
                                    "<VALUE match=\"" + value_match + "\"" +
                                    " replace=\"" + value_replace + "\"" +
                                    "/>"});

                     }
                     // A null MATCH is not recorded, so a later null MATCH does not count as a
                     // duplicate.
                     if (value_match != null) {
                      vMatch.add(value_match);
                     }
                     break;
                     default:
                     break;
                 } //switch structure
                 prevParserState = currentParserState;
             } //while (tag read loop)
         } //try
         catch (ControlException ce) {
             //continue, no exception needs processing.
         }
          // These post-loop checks repeat the per-table rules for the last table, which no later
          // tag-22 handling covers.
          if (parent_num == 0 && !outputFormat.equals("XML") && !outputFormat.equals("IWAYXMLREQUEST")){
             throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                         new String[] {
                                         "Each table should have at least one @PARENT()"});

          }
          if (parent_num != endparent_num){
             throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                         new String[] {
                                         "@PARENT() are not closed by @ENDPARENT()!"});

          }
          // Here the test is parent_num > 1, because a count of zero for these non-XML formats has
          // already failed the check above.
          if ((outputFormat.equals("JDBC") || outputFormat.equals("SQL") || outputFormat.equals("CSV") || outputFormat.equals("HTML")) && parent_num > 1){
             throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                         new String[] {
                                         "Only allow one @PARENT() in each table, when output is " + outputFormat});

          }
          // foundHeader is collected across the whole template; since CDF allows only one table,
          // this in effect requires a HEADER record type in that table.
          if (outputFormat.equals("CDF") && !foundHeader){
             throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                         new String[] {
                                         "Not setting recordType as Header for CDF output header line"});

          }
         // The last table's names are paired only here, because pairing for each earlier table
         // happens when the next source table begins.
         validateParent(parentMap, endparentMap); //verify the @PARENT and @ENDPARENT match
   }
   private void findFunction(List methods, String field){
        String temp;
        int loc1, loc2;
        while ((loc1 = field.indexOf("(")) != -1) {
          temp = field.substring(0, loc1);
          loc2 = temp.lastIndexOf(FUNCTION_MARK);
          // A '(' with no '@' before it, as in "(a+b)", adds nothing, but the text is still
          // consumed past that bracket.
          if (loc2 != -1) {
            methods.add(temp.substring(loc2 + 1));
          }
          field = field.substring(loc1 + 1);
        }
  }
  /**
   * Splits on commas and appends each token; StringTokenizer skips empty tokens, so "a,,b" adds
   * two entries and "," adds none.
   */
  private void getFields(List fieldsList, String incoming){
       StringTokenizer st = new StringTokenizer(incoming, ",");
       while(st.hasMoreTokens()){
           fieldsList.add(st.nextToken());
       }
  }
  private void getFunctionNames() {
        // Clearing first drops custom names registered by a previous checkTemplate, so each
        // template starts with only the built-ins.
        functions.clear();
        List methods = new ArrayList();
        String[] DATE_TIME = FunctionFactory.getFuncGroup("DATE_TIME");
        String[] STRING_CHARACTER = FunctionFactory.getFuncGroup("STRING_CHARACTER");
        String[] NUMERIC = FunctionFactory.getFuncGroup("NUMERIC");
        String[] PROCESSING = FunctionFactory.getFuncGroup("PROCESSING");
        String[] SECURITY = FunctionFactory.getFuncGroup("SECURITY");

        for (int i = 0; i < DATE_TIME.length; i++){
          // A new list for each entry makes get(0) return that entry's first name and not a name
          // left from the entry before.
          methods = new ArrayList();
          findFunction(methods, DATE_TIME[i]);
          functions.add(methods.get(0));

        }
        for (int i = 0; i < STRING_CHARACTER.length; i++){
          methods = new ArrayList();
          findFunction(methods, STRING_CHARACTER[i]);
           functions.add(methods.get(0));
        }
        for (int i = 0; i < NUMERIC.length; i++){
          methods = new ArrayList();
          findFunction(methods, NUMERIC[i]);
           functions.add(methods.get(0));

        }
        for (int i = 0; i < PROCESSING.length; i++){
          methods = new ArrayList();
          findFunction(methods, PROCESSING[i]);
           functions.add(methods.get(0));

        }
        for (int i = 0; i < SECURITY.length; i++){
          methods = new ArrayList();
          findFunction(methods, SECURITY[i]);
           functions.add(methods.get(0));

        }
  }
 /**
  * Verifies a template file
  * @param template File is a template file object.
  * @throws TemplateException Indicates that an error has occurred.
  */
  public void validate(File template) throws TemplateException {
    try {
      // The reader is opened before the DTD parse, so a missing file surfaces as
      // FileNotFoundException and becomes a read error; checkTemplate later consumes this same
      // reader.
      FileReader reader = new FileReader(template);
      // A validating parse of the file; a DTD violation or malformed XML raises JDOMException,
      // which becomes a templateValidateError holding the split message.
      this.builder.build(template);
      // Built-in names must be loaded before checkTemplate, which adds custom names to them and
      // checks map-rule inputs against them.
      getFunctionNames();
      checkTemplate(reader);
    }
    catch (JDOMException je) {
      throw new TemplateException(3,
                                  "transform.msg.templateValidateError",
                                  new String[] { TransformUtils.splitString(je.getMessage()) }
          );
    }
    catch (FileNotFoundException fnfe) {
      throw new TemplateException(3, "transform.msg.templateReadError", new String[] { fnfe.getMessage()});
    }
  }

  /**
   * Verifies a template file
   * @param template File is a template file object.
   * @param dtdFile The DTD file.
   * @throws TemplateException Indicates that an error occurred.
   * <p>Method requirement: <code>java java.io.FileInputStream, getString(templateStream)</code>
   */

  public void validate(File template, File dtdFile) throws TemplateException{
    try {
      // The DTD file is opened before the template, so when both are missing the error names the
      // DTD file.
      FileInputStream dtdStream = new FileInputStream(dtdFile);
      FileInputStream templateStream = new FileInputStream(template);
      // Both files are read whole into strings, and validation then follows the string overload
      // that merges the DTD into the template.
      validate(getString(templateStream), getString(dtdStream));

    } catch (FileNotFoundException fnfe) {
      throw new TemplateException(3,
                                 "transform.msg.templateReadError",
                                 new String[] {fnfe.getMessage()});
    }//catch
  }

  /**
   * Verifies a template file.
   * @param template File is template file strings
   * @throws TemplateException Indicates that an error has occurred.
   */
   public void validate(String template) throws TemplateException {
    // This reader feeds only the DTD parse, which consumes it; checkTemplate below is given a
    // fresh StringReader over the same text.
    StringReader reader = new StringReader(template);

    try {
      this.builder.build(reader);
    }
    catch (JDOMException je) {
      throw new TemplateException(3,
                                  "transform.msg.templateValidateError",
                                  new String[] { TransformUtils.splitString(je.getMessage()) }
          );
    }
    // Runs only after the parse succeeds, so an invalid template never reaches the rule checks.
    getFunctionNames();
    checkTemplate(new StringReader(template));
  }

  /**
   * Verifies a template file
   * @param template String is template file contents
   * @param dtdFile String is the DTD file contents.
   * @throws TemplateException Indicates that an error has occurred.
   */

  public void validate(String template, String dtdFile) throws TemplateException{

     try{
      // The builder parses the output of TransformUtils.addInternalDTD, built from the root name
      // "TransformTemplate", the template and the DTD text, while checkTemplate below reads the
      // template text unchanged.
      this.builder.build(new StringReader(TransformUtils.addInternalDTD("TransformTemplate", template, dtdFile)));
      getFunctionNames();
      checkTemplate(new StringReader(template));
    }catch(IOException ioe){
      throw new TemplateException(3,
                    "transform.msg.templateReadError",
                    new String[] {ioe.getMessage()}
      );
    } catch (JDOMException je) {
      throw new TemplateException(3,
                                  "transform.msg.templateValidateError",
                                  new String[] { TransformUtils.splitString(je.getMessage()) }
          );
    }
  }

  public String validateFunction(String[] functionList, String input) throws TemplateException {
      List methods = new ArrayList();
      String temp;
      int loc1, loc2;
      String methodName;
      String[] tempFunctionList = new String[functionList.length];

      for(int i = 0; i < functionList.length; i++){
          if ((loc1 = functionList[i].indexOf("(")) != -1) {
              temp = functionList[i].substring(0, loc1);
              loc2 = temp.indexOf(FUNCTION_MARK);
              if (loc2 != -1) {
                tempFunctionList[i] = temp.substring(loc2 + 1);
              }
          }
      }
    findFunction(methods, input);
    // binarySearch gives correct answers only on a sorted array, hence the sort; a negative result
    // means the name is absent.
    java.util.Arrays.sort(tempFunctionList);
    for (int i = 0; i < methods.size(); i++){
      methodName = (String) methods.get(i);
      if (Arrays.binarySearch(tempFunctionList, methodName) < 0) {
        throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                    new String[] {
                                    "not recognized FUNCTION \"" +
                                    methodName +
                                    "\"", input});
        }
    }
    return input;
  }

  /**
   * validate a @function statement input in mapping rule.
   * @param input
   * @return String
   * @throws TemplateException
   */
  public String validateFunction(String input) throws TemplateException {
    // Extracts every '@name(' call from input, nested calls included, and requires each name to be
    // in functions, which holds the built-ins plus this template's custom names. Returns input
    // unchanged on success.
    List methods = new ArrayList();
    findFunction(methods, input);
    for (int i = 0; i < methods.size(); i++){
      String methodName = (String) methods.get(i);
      if (!functions.contains(methodName)){
        throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                    new String[] {
                                    "not recognized FUNCTION \"" +
                                    methodName +
                                    "\"", input});
      }
    }
    return input;
  }
  /**
     * Checks a given string to see if it is a valid XML element.
     * @param root the element String to check.
     * @exception IllegalNameException if string is not a valid XML element.
     */
    public void verifyXMLElement(String root) throws IllegalNameException{

      // The check is done in TransformUtils; any IllegalNameException it throws passes straight to
      // the caller.
      TransformUtils.verifyXMLElement(root);
    }

    private void dumpParent(Map parent, Map endparent){
         System.out.println("\nTable " + table_seq + ":");
         System.out.println("@PARENT() list:");
         Iterator it = parent.keySet().iterator();
         while(it.hasNext()){
             String level = (String) it.next();
             List parentList = (List) parent.get(level);
             Iterator ite = parentList.iterator();
             while(ite.hasNext()){
               System.out.println("Level[" + level + "]" + (String) ite.next());
             }
         }
         System.out.println("\n@ENDPARENT() list:");
         Iterator it1 = endparent.keySet().iterator();
         while(it1.hasNext()){
             String level = (String) it1.next();
             List endparentList = (List) endparent.get(level);
             Iterator ite = endparentList.iterator();
             while(ite.hasNext()){
               System.out.println("Level[" + level + "]" + (String) ite.next());
             }
         }
    }

    /**
     * Flattens both maps into single lists of output names, following each map's key iteration
     * order, and then requires equal lengths and equal names at each position. For example,
     * {"1":[A],"2":[B]} against {"2":[B],"1":[A]} pairs A with A and B with B when both maps visit
     * their keys in the same order.
     */
    private void validateParent(Map parent, Map endparent) throws TemplateException{
         List parentList = new ArrayList();
         List endparentList = new ArrayList();
         Iterator it = parent.keySet().iterator();
         while(it.hasNext()){
             String level = (String) it.next();
             List parentTmp = (List) parent.get(level);
             List parentTmp1 = new ArrayList();
             Iterator ite = parentTmp.iterator();
             while(ite.hasNext()){
               String parentName = (String) ite.next();
               parentList.add(parentName);
               parentTmp1.add(parentName);
             }
         }
         Iterator it1 = endparent.keySet().iterator();
         while(it1.hasNext()){
             String level = (String) it1.next();
             List endparentTmp = (List) endparent.get(level);
             List endparentTmp1 = new ArrayList();
             Iterator ite = endparentTmp.iterator();
             while(ite.hasNext()){
               String endparentName = (String) ite.next();
               endparentList.add(endparentName);
               endparentTmp1.add(endparentName);
             }
         }
         // Unequal totals mean some @PARENT() has no @ENDPARENT() or the other way round, and the
         // error names the table in table_seq.
         if (parentList.size() != endparentList.size()){
           throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                  new String[] {"In Table["+table_seq+"], @PARENT() are not closed by @ENDPARENT()!"});
         }
         else{
          for (int i=0; i<parentList.size(); i++){
                  String parentName = (String) parentList.get(i);
                  String endparentName = (String) endparentList.get(i);
                  // The first pair that differs by name is reported with the @PARENT() output,
                  // e.g. opening "Order" and closing "Item" at the same position.
                  if (!parentName.equals(endparentName)) {
                      throw new TemplateException(3, "transfrom.msg.templateVerifyError",
                                     new String[] {"In Table["+table_seq+"], @PARENT()[" + parentName + "] is not closed by @ENDPARENT()!"});
                  }
              }
        }
    }

    /**
     * Convenience method to convert an input stream into a String variable.
     * @param input InputStream is the input stream to convert into a String variable.
     * @return String is an equivalent string.
     * @throws TemplateException Indicates that an error has occurred.
     */
    private String getString(InputStream input) throws TemplateException {
      BufferedInputStream bis = new BufferedInputStream(input);

      try {
        // The buffer is sized by available(), and a single read call fills it; all bytes are then
        // decoded with the platform default charset.
        int count = bis.available();
        byte[] byteArray = new byte[count];
        bis.read(byteArray, 0,
                 count);
        // The stream is closed before returning, which also closes the FileInputStream it wraps,
        // so the caller does not close it.
        bis.close();
        return new String(byteArray);
      } catch (Exception e) {
        // Any exception while reading becomes a TemplateException carrying the exception's text.
        throw new TemplateException(3,
                                      "transfrom.msg.templateVerifyError",
                                      e.toString());
      }
    }

}
