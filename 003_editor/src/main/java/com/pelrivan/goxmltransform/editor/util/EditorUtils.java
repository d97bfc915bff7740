package com.pelrivan.goxmltransform.editor.util;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.mapping.AtParent;
import com.pelrivan.goxmltransform.editor.gui.mapping.Data;
import com.pelrivan.goxmltransform.editor.gui.mapping.Function;
import com.pelrivan.goxmltransform.editor.gui.mapping.Input;
import com.pelrivan.goxmltransform.editor.gui.mapping.MapRule;
import com.pelrivan.goxmltransform.editor.gui.mapping.MappingPane;
import com.pelrivan.goxmltransform.editor.gui.mapping.OptionsDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.Parameter;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceConfigurationDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceFileLoadDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetConfigurationDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetTree;
import com.pelrivan.goxmltransform.engine.Expression;
import com.pelrivan.goxmltransform.engine.Field;
import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.goxmltransform.engine.functions.FunctionFactory;
import com.pelrivan.util.TransformUtils;
import com.pelrivan.util.tomcat.AdaptiveClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdom.JDOMException;

/**
 * EditorUtils is a utility class which contains methods for verification and
 * verification of different editor's functions.
 */

public class EditorUtils {

    public final static boolean WORKING_ENVIRONMENT = false;
    /**
     * DEBUG is a constant false, so debug() never prints, though its argument strings are still
     * built.
     */
    public final static boolean   DEBUG = false;
    public final static String LOAD_GOXMLDB_DATA_FROM_DTD = "DTD";
    public final static String LOAD_GOXMLDB_DATA_FROM_DOCUMENT = "Document";

    /** Defines token for table names separation */
    public final static String TABLE_NAME_SEPARATOR = ";";
    public final static String XML_HEADER =
                                  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    /**
     * Two comment lines joined by "\n", with no newline after the second.
     */
    public final static String XML_COMMENT =
        "<!-- edited with GoXML Transform Version 2.0 - http://www.vendor.example -->\n" +
        "<!-- xch version=Version 2.0 -->";
    /**
     * Default tag names that getValidOutputTagValue uses for blank values, chosen by tag type 0, 1
     * and 2.
     */
    public final static String INVALID_OUTPUT_PARENT_TAG = "OUTPUT_PARENT_TAG";
    public final static String INVALID_OUTPUT_ELEMENT_TAG =
                                  "OUTPUT_ELEMENT_TAG";
    public final static String INVALID_OUTPUT_ATTRIBUTE_TAG =
                                  "OUTPUT_ATTRIBUTE";
    public final static String DEFAULT_XML_ROOT = "Target_Root";
    public final static String DEFAULT_CDF_ROOT = "CDF_FILE";
    public final static String DEFAULT_JDBC_ROOT = "JDBC_TABLES";
    public final static String DEFAULT_HTML_ROOT = "HTML_TABLES";
    public final static String DEFAULT_SQL_ROOT = "SQL_TABLES";
    public final static String DEFAULT_CSV_ROOT = "CSV_FILE";
    public final static String DEFAULT_EDI_X12_ROOT = "EDI";
    public final static String DEFAULT_EDI_HIPAA_ROOT = "EDI";
    public final static String DEFAULT_EDI_FACT_ROOT = "EDI";
    public final static String DEFAULT_IDOC_ROOT = "IDOC";
    /**
     * One indent level is two spaces. Template elements are nested by repeating it three to five
     * times.
     */
    public final static String TEMPLATE_INDENT = "  ";
    public final static String XML_NON_VALIDATE_SCHEMA_VALUE = "";

    /**
     * Attribute name that appendAtParentProperties writes only when project template data is
     * requested.
     */
    public final static String PROJECT_PARENT_PATH = "path";

    /**
     * Project Configuration File Templates
     */
    public final static String PROJECT_ROOT = "Project";
    public final static String PROJECT_TEMPLATE = "Template";
    public final static String PROJECT_TEMPLATE_TYPE = "Type";
    public final static String PROJECT_TEMPLATE_FILE_SYSTEM = "FileSystem";

    public final static String PROJECT_INPUTS = "Inputs";
    public final static String PROJECT_INPUTS_TRANSFORMATION_FILE =
        "TransformationFile";
    public final static String PROJECT_INPUTS_INPUT_LOAD_FILE = "Input";
    public final static String PROJECT_INPUTS_INPUT_LOAD_FILE_FROM = "from";
    public final static String PROJECT_INPUTS_INPUT_ID = "ID";

    public final static String PROJECT_OUTPUT = "Output";
    public final static String PROJECT_OUTPUT_LOAD_FILE_FROM = "from";

    public final static String PROJECT_WEBSERVICE = "WebService";
    public final static String PROJECT_WEBSERVICE_TEMPLATE = "Template";
    public final static String PROJECT_WEBSERVICE_TEMPLATE_ID = "Id";
    public final static String PROJECT_WEBSERVICE_TEMPLATE_URL = "Url";
    public final static String PROJECT_WEBSERVICE_TEMPLATE_USERNAME =
        "UserName";
    public final static String PROJECT_WEBSERVICE_TEMPLATE_PASSWORD =
        "Password";
    public final static String PROJECT_WEBSERVICE_TEMPLATE_LABEL = "Label";
    public final static String PROJECT_WEBSERVICE_TEMPLATE_DESCRIPTION =
        "Description";

    public final static String PROJECT_REGISTRY = "Registry";
    public final static String PROJECT_REGISTRY_URL = "Url";
    public final static String PROJECT_REGISTRY_USERNAME = "UserName";
    public final static String PROJECT_REGISTRY_PASSWORD = "Password";

    /**
     * Transform Template file root
     */
    public final static String TEMPLATE_ROOT = "TransformTemplate";

    /**
     * Template Metadata
     */
    public final static String TEMPLATE_METADATA = "TemplateMetadata";
    public final static String TEMPLATE_METADATA_VERSION = "Version";
    public final static String TEMPLATE_METADATA_TITLE = "Title";
    public final static String TEMPLATE_METADATA_MODIFIEDDATE = "ModifiedDate";
    public final static String TEMPLATE_METADATA_UNIQUEID = "UniqueID";

    /**
     * Customer Extensions
     */
    public final static String TEMPLATE_CUSTOMEREXT = "CustomerExtensions";
    public final static String TEMPLATE_CUSTOMEREXT_REPLACEFUNCTIONS =
        "ReplaceFunctions";
    public final static String TEMPLATE_CUSTOMEREXT_REPLACEFUNCTIONS_FUNCTION =
        "ReplaceFunction";
    public final static String TEMPLATE_CUSTOMEREXT_REPLACEFUNCTIONS_FUNCTION_NAME =
        "name";
    public final static String TEMPLATE_CUSTOMEREXT_REPLACEFUNCTIONS_FUNCTION_TYPE =
        "replaceType";
    public final static String TEMPLATE_CUSTOMEREXT_REPLACEFUNCTIONS_FUNCTION_PARAMETER =
        "Parameter";
    public final static String TEMPLATE_CUSTOMEREXT_REPLACEFUNCTIONS_FUNCTION_PARAMETER_NAME =
        "name";
    public final static String TEMPLATE_CUSTOMEREXT_REPLACEFUNCTIONS_FUNCTION_PARAMETER_VALUE =
        "value";
    public final static String TEMPLATE_CUSTOMEREXT_REPLACEFUNCTIONS_FUNCTION_VALUE =
        "Value";
    public final static String TEMPLATE_CUSTOMEREXT_REPLACEFUNCTIONS_FUNCTION_VALUE_MATCH =
        "match";
    public final static String TEMPLATE_CUSTOMEREXT_REPLACEFUNCTIONS_FUNCTION_VALUE_REPLACE =
        "replace";
    public final static String TEMPLATE_CUSTOMEREXT_FUNCTIONS = "Functions";
    public final static String TEMPLATE_CUSTOMEREXT_FUNCTIONS_CUSTOMFUNCTION =
        "CustomFunction";
    public final static String TEMPLATE_CUSTOMEREXT_FUNCTIONS_CUSTOMFUNCTION_NAME =
        "name";
    public final static String TEMPLATE_CUSTOMEREXT_FUNCTIONS_CUSTOMFUNCTION_PARAMSIN =
        "paramsNum";
    public final static String TEMPLATE_CUSTOMEREXT_FUNCTIONS_CUSTOMFUNCTION_LOCATION =
        "location";
    public final static String TEMPLATE_CUSTOMEREXT_FUNCTIONS_CUSTOMFUNCTION_LANGUAGE =
        "language";

    /**
     * Mapping Node
     */
     public final static String TEMPLATE_MAPPING = "Mapping";

    /**
     * Input Node
     */
    public final static String TEMPLATE_MAPPING_INPUT = "Input";
    public final static String TEMPLATE_MAPPING_INPUT_FORMAT = "format";
    public final static String TEMPLATE_MAPPING_INPUT_PARAMETER = "Parameter";
    public final static String TEMPLATE_MAPPING_INPUT_PARAMETER_NAME = "name";
    public final static String TEMPLATE_MAPPING_INPUT_PARAMETER_VALUE = "value";

    /**
     * Output Node
     */
    public final static String TEMPLATE_MAPPING_OUTPUT = "Output";
    public final static String TEMPLATE_MAPPING_OUTPUT_FORMAT = "format";
    public final static String TEMPLATE_MAPPING_OUTPUT_PARAMETER = "Parameter";
    public final static String TEMPLATE_MAPPING_OUTPUT_PARAMETER_NAME = "name";
    public final static String TEMPLATE_MAPPING_OUTPUT_PARAMETER_VALUE = "value";

    /**
     * MapStructure Node
     */
    public final static String TEMPLATE_MAPPING_MAPSTRUCTURE = "MapStructure";
    public final static String TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE = "Table";
    public final static String TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES =
        "Rules";
    public final static String TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_DESCRIPTION =
        "Description";
    public final static String TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_ACCESS =
        "Access";

    public final static String TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE =
        "MapRule";
    public final static String TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_CONDITION =
        "condition";
    public final static String TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_OUTPUT =
        "output";
    public final static String TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_INPUT =
        "input";
    public final static String TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_INPUT_VISIBLE =
        "visible";
    public final static String TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_INPUT_LOOP =
        "loop";
    public final static String TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_INPUT_SORT =
        "sort";
    public final static String TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_INPUT_SORTTYPE =
        "sortType";
    public final static String TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_INPUT_UNIQUE =
        "unique";
    public final static String TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_INPUT_RECORDTYPE =
        "recordType";
    public final static String TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_INPUT_BLOCK =
        "block";
    public final static String TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_INPUT_CONTEXT =
        "context";
    /**
     * getCommentOutputTag and getContentOutputTag append an index to these, so 10 gives
     * "#COMMENT10".
     */
    public final static String TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_COMMENT =
        "#COMMENT";
    public final static String TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_CONTENT =
        "#CONTENT";

    /**
     * Engine Function Flags
     */
    public final static String ENGINE_FUNCTIONS_FLAG = "@";
    /**
     * Compared with the full function name, which carries the "@" prefix from
     * ENGINE_FUNCTIONS_FLAG.
     */
    public final static String ENGINE_IF_FUNCTION_FLAG = "@IF";
    /**
     * Used as a StringTokenizer delimiter, so empty parameters between commas are dropped.
     */
    public final static String ENGINE_FUNCTION_PARAM_SEPARATOR = ",";

    /**
     * Expression Flags
     */
    public final static String ENGINE_EXPRESSION_FLAG_OPEN = "{";
    public final static String ENGINE_EXPRESSION_FLAG_CLOSE = "}";

    /**
     * Constant Flags
     */
    public final static String ENGINE_CONSTANT_FLAG = "'";

    /**
     * Static data for Functions.
     */
    public final static String PROCESSING_FUNCTIONS = "Processing Functions";
    /**
     * These labels are the group keys passed to Function.addFunction and Function.getFunctions.
     */
    public final static String STRING_FUNCTIONS = "String Functions";
    public final static String NUMERICAL_FUNCTIONS = "Numerical Functions";
    public final static String CUSTOM_FUNCTIONS = "Custom Functions";
    public final static String SECURITY_FUNCTIONS = "Security Functions";
    public final static String TIME_FUNCTIONS = "Time Functions";

    /**
     * Constants for data types.
     */
    public final static String XML_DATA_TYPE = "XML";
    public final static String DTD_DATA_TYPE =  "DTD";
    public final static String CDF_DATA_TYPE =  "CDF";
    public final static String JDBC_DATA_TYPE = "JDBC";
    public final static String HTML_DATA_TYPE = "HTML";
    public final static String GOXMLDB_DATA_TYPE = "GOXMLDB";
    public final static String XML_GOXMLDB_TYPE_LABEL = "XML - GoXML DB";
    public final static String SQL_DATA_TYPE = "SQL";
    /**
     * These labels contain a space. getValidDataType also accepts "EDIX12" and "EDIHIPAA" without
     * it.
     */
    public final static String EDI_X12_DATA_TYPE =  "EDI X12";
    public final static String EDI_HIPAA_DATA_TYPE =  "EDI HIPAA";
    public final static String EDI_FACT_DATA_TYPE =  "EDIFACT";
    public final static String IDOC_DATA_TYPE = "IDOC";

    public final static String CSV_DATA_TYPE = "CSV";

    /**
     * Extensions include the leading dot. All three EDI types share ".edi".
     */
    public final static String XML_DATA_TYPE_DEFAULT_EXT = ".xml";
    public final static String IDOC_DATA_TYPE_DEFAULT_EXT = ".idoc";
    public final static String EDI_X12_DATA_TYPE_DEFAULT_EXT = ".edi";
    public final static String EDI_HIPAA_DATA_TYPE_DEFAULT_EXT = ".edi";
    public final static String EDI_FACT_DATA_TYPE_DEFAULT_EXT = ".edi";
    public final static String CDF_DATA_TYPE_DEFAULT_EXT = ".cdf";
    public final static String HTML_DATA_TYPE_DEFAULT_EXT = ".html";
    public final static String SQL_DATA_TYPE_DEFAULT_EXT = ".sql";
    public final static String CSV_DATA_TYPE_DEFAULT_EXT = ".csv";

    public final static String CLOSED_SQUARE_BRACKET = "]";
    public final static String OPENED_SQUARE_BRACKET = "[";

    public final static String PARENT_FUNCTION_SIGNATURE = "@PARENT()";
    public final static String ENDPARENT_FUNCTION_SIGNATURE = "@ENDPARENT()";
    public final static String CONTEXT_MARK = "/";

    /**
     * The leading "/" resolves from the classpath root through getResource.
     */
    private static final String TEMPLATE_DTD_FILE_NAME =
        "/doc/TransformTemplateDTD.dtd";
    private static final String WEB_HELP_INDEX =
        "doc/WebHelp/Index.htm";
    
    /**
     * Prints debug message if DEBUG is true.
     *
     * @param aValue
     *         Message to print.
     */
    private static void debug(String aValue) {
        if (DEBUG) {
            System.out.println("EditorUtils." + aValue);
        }
    }

    /**
     * The leading "/" in TEMPLATE_DTD_FILE_NAME makes getResourceAsStream look from the classpath
     * root. If the resource is absent or cannot be read, EditorException is thrown.
     */
    public static String getTemplateDTD() throws EditorException {
        try {
            InputStream is = new BufferedInputStream(
                EditorConfig.class.getResourceAsStream(TEMPLATE_DTD_FILE_NAME));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int b;
            while ((b = is.read()) != -1) {
                bos.write(b);
            }
            is.close();
            return new String(bos.toByteArray());
        }
        catch (Exception e) {
            throw new EditorException(
                "File {0} is either invalid or does not exist. " +
                "See help for more details.", TEMPLATE_DTD_FILE_NAME);
        }
    }

    public static String getWebHelpIndex() {
        return WEB_HELP_INDEX;
    }

    /**
    * Reads the content of the file into the String.
    * @param aFile A File to read content from.
    * @return Content of the file as String
    * @exception EditorException is thrown if error occured during reading.
    */
    public static String readFile(File aFile) throws EditorException {
        // Bytes are decoded with the platform default charset. Any exception is reported as
        // EditorException naming the file.
        try {
            FileInputStream fis = new FileInputStream(aFile);
            byte bf[] = new byte[fis.available()];
            fis.read(bf);
            fis.close();
            return new String(bf);
        }
        catch (Exception e) {
            throw new EditorException(
                "File {0} is either invalid or does not exist. " +
                "See help for more details.", aFile.toString());
        }
    }

    /**
     * Returns file extension.
     * @param aFile to read extension
     * @return the file extension as String
     */
    public static String getFileExtention(File aFile) {
        // Returns the text after the last dot, in lower case. For example, "Report.Tar.GZ" gives
        // "gz" and "name." gives "". No dot, or only a leading dot as in ".profile", gives null.
        String ext = null;
        String fileName = aFile.getName();
        int extIndex = fileName.lastIndexOf('.');
        if (extIndex > 0) {
            ext = fileName.substring(extIndex + 1).toLowerCase();
        }
        return ext;
    }

    /**
     * Determines if the file exists
     * @param aFile A File to check
     * @return True if file exists, otherwise false
     */
    public static boolean fileExists(File aFile) {
        if (aFile == null)
            return false;

        return aFile.exists();
    }

    /**
     * Loads all the Functions to their appropriate tree nodes.
     */
    public static void loadSystemFunctions() throws Exception {
        // Groups are filled in the order below. Every name isEngineFunction checks must be loaded
        // here first.
        try {
            // Processing Functions
            addFunction(PROCESSING_FUNCTIONS,
                        FunctionFactory.getFuncGroup("PROCESSING"));

            // String/Character Functions
            addFunction(STRING_FUNCTIONS,
                        FunctionFactory.getFuncGroup("STRING_CHARACTER"));

            // Numerical Functions
            addFunction(NUMERICAL_FUNCTIONS,
                        FunctionFactory.getFuncGroup("NUMERIC"));

            // Security Functions
            addFunction(SECURITY_FUNCTIONS,
                    FunctionFactory.getFuncGroup("SECURITY"));

            // Time Functions
            addFunction(TIME_FUNCTIONS,
                    FunctionFactory.getFuncGroup("DATE_TIME"));

        }
        catch (NoClassDefFoundError e) {
            // A missing engine class is reported as a plain Exception with no message. Other
            // errors pass through unchanged.
            throw new Exception();
        }
    }

    /**
     * Determines if a function is part of the engine's built-in function
     * library.
     * @param aFunctionName function to compare
     * @return true        if the function name exists in the engine
     */
    public static boolean isEngineFunction(Function aFunctionName) {
        // A function matches only when both its name and its parameter count are equal, so "@MID"
        // with two parameters does not match a three-parameter "@MID". The custom functions group
        // is never searched.
        String funName = aFunctionName.getName();
        int parCnt = aFunctionName.getParameterCount();

        // check processing functions
        ArrayList procFun = Function.getFunctions(PROCESSING_FUNCTIONS);
        ArrayList strFun = Function.getFunctions(STRING_FUNCTIONS);
        ArrayList numFun = Function.getFunctions(NUMERICAL_FUNCTIONS);
        ArrayList secFun = Function.getFunctions(SECURITY_FUNCTIONS);
        ArrayList timeFun = Function.getFunctions(TIME_FUNCTIONS);

        for (int pf = 0; pf < procFun.size(); pf++) {
            Function function = (Function) procFun.get(pf);
            if (function.getName().equals(funName) &&
                function.getParameterCount() == parCnt) {
                return true;
            }
        }
        for (int stf = 0; stf < strFun.size(); stf++) {
            Function function = (Function) strFun.get(stf);
            if (function.getName().equals(funName) &&
                function.getParameterCount() == parCnt) {
                return true;
            }
        }
        for (int nf = 0; nf < numFun.size(); nf++) {
            Function function = (Function) numFun.get(nf);
            if (function.getName().equals(funName) &&
                function.getParameterCount() == parCnt) {
                return true;
            }
        }
        for (int sf = 0; sf < secFun.size(); sf++) {
            Function function = (Function) secFun.get(sf);
            if (function.getName().equals(funName) &&
                function.getParameterCount() == parCnt) {
                return true;
            }
        }
        for (int tf = 0; tf < timeFun.size(); tf++) {    
            Function function = (Function) timeFun.get(tf);
            if (function.getName().equals(funName) &&
                    function.getParameterCount() == parCnt) {
                    return true;
                }
            }
        return false;
    }

    /**
     * Adds the functions of the given signatures to a function group.
     */
    private static void addFunction(String aFunctionGroup,
                                    String[] aFunctionArray) {
        for (int i = 0; i < aFunctionArray.length; i++) {
             String signature = aFunctionArray[i];
             // Each signature must contain "(", or substring(0, -1) throws. The name is the text
             // before it, for example "@LEFT" from "@LEFT(string,length)".
             String name = signature.substring(0, signature.indexOf("("));
             // The description is null for any name that getSystemFunctionDescription does not
             // list.
             Function func = new Function(name,
                                      getEngineFunctionParamArray(signature),
                                      getSystemFunctionDescription(name));
             Function.addFunction(aFunctionGroup, func);
             setParamMask(func);
        }

    }

    /**
     * Sets a parameter mask of the function.
     *
     * @param func the function.
     */
    private static final void setParamMask(Function func) {

        // Only @IF is changed: its parameter at index 1 gets mask 4. Every other function keeps
        // the mask it was built with, and getParameter(1) must exist for @IF.
        if (func.getName().equals(ENGINE_IF_FUNCTION_FLAG)) {
            func.getParameter(1).setMask(4);
        }
    }

    /**
     * Returns the description of a system function, or null if none is known.
     */
    private static final String getSystemFunctionDescription(
                                                 String aFunctionName) {

        /* Time functions */
        if(aFunctionName.trim().equals("@ADD_DATE")) {
            return "Parameter list: (date, months, days, years).\n" +
            "Constructs a date out of an input date\n" +
            "and 3 values to be added to that date: months, days, and years.\n" +
            "Returns a date value.";
        }
        else if(aFunctionName.trim().equals("@ADD_TIME")) {
            return "Parameter list: (time, hours, minutes, seconds).\n" +
            "Constructs a time out of an input time\n" +
            "and 3 values to be added to that time: hours, minutes, and seconds.\n" +
            "Returns a time value.";
        }
        else if(aFunctionName.trim().equals("@DATE")) {
            return "Parameter list: (date_format).\nReturns the system date in a specified date_format.";
        }
        else if(aFunctionName.trim().equals("@DOW")) {
            return "Parameter list: (date).\n" +
            "Returns the number of the day of the week\n" +
            "from an @DATE () function, where Sunday is 1, Monday is 2, and so on.";
        }
        else if(aFunctionName.trim().equals("@DAY")) {
            return "Parameter list: (date).\nReturns the day portion of a date.";
        }
        else if(aFunctionName.trim().equals("@DSTR")) {
            return "Parameter list: (date, picture).\n" +
            "Converts a date or date expression\n" +
            "to a character string according to a picture mask.";
        }
        else if(aFunctionName.trim().equals("@DELSTR")) {
            return "Parameter list: (string, start, length).\n" +
            "Deletes characters from an alpha string.";
        }
        else if(aFunctionName.trim().equals("@DVAL")) {
            return "Parameter list: (datestring, picture).\n" +
            "Converts a date entered or stored as a character string\n" +
            "to a numeric value.\n" +
            "This value represents the number of days elapsed\n" +
            "since the day before the first day of the 1st century (01/01/01) " +
            "until the date that is being converted.";
        }
        else if(aFunctionName.trim().equals("@EOM")) {
            return "Parameter list: (date).\n" +
            "Returns the date of the end of the month specified in the parameter.";
        }
        else if(aFunctionName.trim().equals("@EOY")) {
            return "Parameter list: (date).\n" +
            "Returns the date of the end of the year specified in the parameter.";
        }
        else if(aFunctionName.trim().equals("@HOUR")) {
            return "Parameter list: (time).\n" +
            "Returns a number that represents the hours part of\na time value or a time expression.";
        }
        else if(aFunctionName.trim().equals("@MINUTE")) {
            return "Parameter list: (time).\n" +
            "Returns a number that represents the minutes part of\n" +
            "a time value or a time expression.";
        }
        else if(aFunctionName.trim().equals("@MONTH")) {
            return "Parameter list: (date).\nReturns the month portion of a date.";
        }
        else if(aFunctionName.trim().equals("@SECOND")) {
            return "Parameter list: (time).\n" +
            "Returns a number that represents the seconds of\n" +
            "a time value or a time expression.";
        }
        else if(aFunctionName.trim().equals("@SOM")) {
            return "Parameter list: (date).\n" +
            "Returns the date of the start of the month specified in the parameter.";
        }
        else if(aFunctionName.trim().equals("@SOY")) {
            return "Parameter list: (date).\n" +
            "Returns the date of the start of the year specified in the parameter.";
        }
        else if(aFunctionName.trim().equals("@TIME")) {
            return "Parameter list: (pattern).\nReturns the system time.";
        }
        else if(aFunctionName.trim().equals("@TSTR")) {
            return "Parameter list:(time, picture).\n" +
            "Converts a time to an alpha string, according to a picture.";
        }
        else if(aFunctionName.trim().equals("@TVAL")) {
            return "Parameter list: (string, picture.\n" +
            "Converts a time value stored as an alpha character string " +
            "to a numeric value, according to a picture.";
        }
        else if(aFunctionName.trim().equals("@YEAR")) {
            return "Parameter list: (date).\nReturns the year portion of a date.";
        }

        /* Numeric functions */
        else if(aFunctionName.trim().equals("@ADD")) {
            return "Parameter list: (number1, number2).\n" +
            "Returns a string resulting from adding two numbers.";
        }
        else if(aFunctionName.trim().equals("@COUNT")) {
            return "Parameter list: (number).\n" +
            "Returns the next value sequentially in a sequence.";
        }
        else if(aFunctionName.trim().equals("@DIVIDE")) {
            return "Parameter list: (number1, number2).\n" +
            "Returns a string resulting from dividing number1 by number2.";
        }
        else if(aFunctionName.trim().equals("@INTVAL")) {
            return "Parameter list: (string).\n" +
            "Converts a numeric string to an integer value,\n" +
            "if string is not a valid integer, returns ZERO as the value.";
        }
        else if(aFunctionName.trim().equals("@MULT")) {
            return "Parameter list: (number1,number2).\n" +
            "Returns a string resulting from multiplying number1 and number2.";
        }
        else if(aFunctionName.trim().equals("@MULTIPLY")) {
            return "Parameter list: (number1,number2).\n" +
            "Returns a string resulting from multiplying number1 and number2.";
        }
        else if(aFunctionName.trim().equals("@NUM")) {
            return "Parameter list: (tring).\nConverts an integer string to a number.";
        }
        else if(aFunctionName.trim().equals("@NUM_CHR")) {
            return "Parameter list: (number).\nReturns the ASCII character ASCII (number). Number character function.";
        }
        else if(aFunctionName.trim().equals("@RANDOM")) {
            return "Parameter list: (start_number).\nReturns a randomly generated number.";
        }
        else if(aFunctionName.trim().equals("@RANGE")) {
            return "Parameter list: (value, lower,upper).\n" +
            "Checks if a number falls within a range and\nreturns a Boolean true or false.";
        }
        else if(aFunctionName.trim().equals("@ROUND")) {
            return "Parameter list: (number, whole, decimal).\n" +
            "Extracts a specified part of a number and rounds the result.";
        }
        else if(aFunctionName.trim().equals("@SUBTRACT")) {
            return "Parameter list: (number1, number2).\n" +
                "Returns a string resulting from subtracting number2 from number1.";
        }
        else if(aFunctionName.trim().equals("@VAL")) {
            return "Parameter list: (string, picture).\nConverts an alpha string to a numeric value, according to a picture.";
        }

        /* Character functions */
        else if(aFunctionName.trim().equals("@CONCAT")) {
            return "Parameter list: (string).\n" +
                "Allows you to concatenate (join) strings.";
        }
        else if(aFunctionName.trim().equals("@DELSTR ")) {
            return "Parameter list: (string, start, length).\n" +
                "Deletes characters from an alpha string.";
        }
        else if(aFunctionName.trim().equals("@EQUALS")) {
            return "Parameter list: (A, B).\n" +
                "Return a string value of a Boolean that represents whether A equals B.";
        }
        else if(aFunctionName.trim().equals("@FILL")) {
            return "Parameter list: (string,get times).\n" +
                "Repeats an alpha string or expression n times.";
        }
        else if(aFunctionName.trim().equals("@FLIP")) {
            return "Parameter list: (string).\n" +
                "Reverses an alpha string, or the result of an alpha expression,\n" +
                "to its mirror image.";
        }
        else if(aFunctionName.trim().equals("@HSTR")) {
            return "Parameter list: (numeric).\n" +
                "Returns the hexadecimal (base 16) string value of a decimal (base 10) number.";
        }
        else if(aFunctionName.trim().equals("@HVAL")) {
            return "Parameter list: (string).\n" +
                "Returns the decimal (base 10) value of a hexadecimal (base 16) number.";
        }
        else if(aFunctionName.trim().equals("@INSERT")) {
            return "Parameter list: (target, source, position, length).\n" +
                "Inserts one string into another.";
        }
        else if(aFunctionName.trim().equals("@INSTR")) {
            return "Parameter list: (string, substring).\n" +
                "Returns a number that represents the first position\n" +
                "of a sub-string within an alpha or an alpha expression.";
        }
        else if(aFunctionName.trim().equals("@LEFT")) {
            return "Parameter list: (string, length).\n" +
                "Returns a specified number of characters\n" +
                "from an alpha string, starting from the leftmost character.";
        }
        else if(aFunctionName.trim().equals("@LEN")) {
            return "Parameter list: (string).\n" +
                "Returns the defined length of an alpha string.";
        }
        else if(aFunctionName.trim().equals("@LOWER")) {
            return "Parameter list: (string).\nConverts a string to all lower case.";
        }
        else if(aFunctionName.trim().equals("@LTRIM")) {
            return "Parameter list: (string).\n" +
                "Removes leading white space (blanks, tabs, linefeeds)\n" +
                "from an alpha string or an alpha expression.";
        }
        else if(aFunctionName.trim().equals("@MID")) {
            return "Parameter list: (string, start, length).\n" +
                "Extracts a specified number of characters (a substring) from an alpha string.";
        }
        else if(aFunctionName.trim().equals("@NOT_EQUALS")) {
            return "Parameter list: (A, B).\n" +
                "Returns a string value of a Boolean\nthat represents whether A does not equal B.";
        }
        else if(aFunctionName.trim().equals("@REP")) {
            return "Parameter list: (target, origin, pos_target, len_origin).\n" +
                "Replaces an alpha substring within a string.";
        }
        else if(aFunctionName.trim().equals("@RIGHT")) {
            return "Parameter list: (string, length).\n" +
                "Returns a specified number of characters from\n" +
                "an alpha string starting with the rightmost character (will right justify string " +
                "(remove trailing blanks)) before commencing.";
        }
        else if(aFunctionName.trim().equals("@RTRIM")) {
            return "Parameter list: (string).\n" +
                "Removes trailing white space (blanks, tabs, linefeeds)\n" +
                "from an alpha string or an alpha expression.";
        }
        else if(aFunctionName.trim().equals("@STR")) {
            return "Parameter list: (number, picture).\n" +
                "Converts a number to an alpha string according to a picture mask.";
        }
        else if(aFunctionName.trim().equals("@STRTOKEN")) {
            return "Parameter list: (source_string, token_index, delimeters_string).\n" +
                "Returns string token from a delimited string.";
        }
        else if(aFunctionName.trim().equals("@SUBSTR")) {
            return "Parameter list: (string, start, length).\n" +
                "Extracts a specified number of characters (a substring) " +
                "from an alpha string.";
        }
        else if(aFunctionName.trim().equals("@TRIM")) {
            return "Parameter list: (string).\n" +
                "Removes leading and trailing white space (blanks, tabs, linefeeds)\n" +
                "from an alpha string or an alpha expression.";
        }
        else if(aFunctionName.trim().equals("@UPPER")) {
            return "Parameter list: (string).\nConverts a string to all upper case.";
        }

        /* Processing functions */
        else if(aFunctionName.trim().equals("@ENDPARENT")) {
            return "Marks the end of an output loop begun by @PARENT.\n" +
                "The last map rule of every map table must be an @ENDPARENT map" +
                " rule \nin the case of all output data formats except XML.";
        }
        else if(aFunctionName.trim().equals("@IF")) {
            return "Parameter list: (condition, true_option, false_option).\n" +
                "If the condition is true, it will return the True option, otherwise it will return the False option.";
        }
        else if(aFunctionName.trim().equals("@NONE")) {
            return "Same as @NULL.";
        }
        else if(aFunctionName.trim().equals("@NULL")){
            return "Returns a null output, i.e., no output.";
        }
        else if(aFunctionName.trim().equals("@PARENT")) {
            return "Specifies the start of an output loop.\n" +
                "This ensures the Transform engine will loop over the entire output structure.\n" +
                "First map rule of every table must be an @PARENT.";
        }
        else if(aFunctionName.trim().equals("@REPLACE")) {
            return "Parameter list: (input_field_name, replace_function_name).\n" +
                "Calls defined replace functions.";
        }

        /* Edi functions */
        else if(aFunctionName.trim().equals("@CHKDGT")) {
            return "Returns a check-digit result.";
        }

        // Names are compared after trimming. Any name not listed above gives null, and the
        // Function is then built with a null description.
        return null;
    }

    /**
     * Parses a string representation of the function and returns an array
     *  containing the engine parameters from that string.
     */
    private static String[] getEngineFunctionParamArray(String aFunction) {
        // Takes the text between the first "(" and the first ")". For example,
        // "@LEFT(string,length)" gives ["string", "length"], and "@DATE()" gives an empty array.
        int start = aFunction.indexOf("(")+1;
        int end = aFunction.indexOf(")");
        // A signature with no ")" or with nothing inside the parentheses gives an empty array.
        if (start < end) {
            String paramsString = aFunction.substring(start, end);
            StringTokenizer st = new StringTokenizer(paramsString,
                                                     ENGINE_FUNCTION_PARAM_SEPARATOR);
            // Tokens are not trimmed, so "(a, b)" gives ["a", " b"]. Empty tokens disappear, so
            // "(a,,b)" gives two entries, not three.
            String returnValue[] = new String[st.countTokens()];
            String tokenValue;
            int cnt = 0;
            while (st.hasMoreTokens()) {
                tokenValue = st.nextToken();
                returnValue[cnt] = tokenValue;
                cnt++;
            }
            return returnValue;
        }
        else {
            return new String[0];
        }

    }

    /**
     * Returns a valid data type.
     *
     * @param aDataType Data Type value.
     *
     * @return Data Type
     */
    public static String getValidDataType(String aDataType) {
        // Comparison ignores case, and "EDIX12" and "EDIHIPAA" are also accepted. A null argument
        // throws NullPointerException.
        if (aDataType.equalsIgnoreCase(XML_DATA_TYPE)) {
            return XML_DATA_TYPE;
        }
        else if (aDataType.equalsIgnoreCase(CSV_DATA_TYPE)) {
            return CSV_DATA_TYPE;
        }
        else if (aDataType.equalsIgnoreCase(CDF_DATA_TYPE)) {
            return CDF_DATA_TYPE;
        }
        else if (aDataType.equalsIgnoreCase(IDOC_DATA_TYPE)) {
            return IDOC_DATA_TYPE;
        }
        else if (aDataType.equalsIgnoreCase(JDBC_DATA_TYPE)) {
            return JDBC_DATA_TYPE;
        }
        else if (aDataType.equalsIgnoreCase(HTML_DATA_TYPE)) {
            return HTML_DATA_TYPE;
        }
        else if (aDataType.equalsIgnoreCase(GOXMLDB_DATA_TYPE)) {
            return GOXMLDB_DATA_TYPE;
        }
        else if (aDataType.equalsIgnoreCase(SQL_DATA_TYPE)) {
            return SQL_DATA_TYPE;
        }
        else if (aDataType.equalsIgnoreCase(EDI_X12_DATA_TYPE) ||
                 aDataType.equalsIgnoreCase("EDIX12")) {
            return EDI_X12_DATA_TYPE;
        }
        else if (aDataType.equalsIgnoreCase(EDI_HIPAA_DATA_TYPE) ||
                 aDataType.equalsIgnoreCase("EDIHIPAA")) {
            return EDI_HIPAA_DATA_TYPE;
        }
        else if (aDataType.equalsIgnoreCase(EDI_FACT_DATA_TYPE)) {
            return EDI_FACT_DATA_TYPE;
        }
        else {
            // Any other value, including "DTD", is normalised to XML.
            return XML_DATA_TYPE;
        }
    }


    /**
     * Returns a string separated by aToken for each item of the aList
     * @param aList List
     * @param aToken token string
     * @return a StringBuffer
     */
    public static StringBuffer parseList(List aList, String aToken) {

        // Null gives an empty buffer. Elements are appended through their string form, so
        // ["a","b","c"] with ";" gives "a;b;c".
        StringBuffer sb = new StringBuffer();

        //check if list is null
        if (aList == null) {
            return sb;
        }

        for (int i = 0; i < aList.size(); i++) {
            sb.append(aList.get(i));
            if ((i + 1) < aList.size()) {
                sb.append(aToken);
            }
        }
        return sb;
    }

    /**
     * Generates a list of strings obtained from aList
     * @param aList a list of elements separated by aToken
     * @param aToken token string
     * @return a list of string
     */
    public static List parseString(String aList, String aToken) {

        List list = new ArrayList();

        //check if list is null
        if (aList == null) {
            return list;
        }

        // Every character of aToken is a separate delimiter, and empty items are dropped, so
        // "a;;b" gives [a, b]. Null gives an empty list.
        StringTokenizer st = new StringTokenizer(aList, aToken);
        while (st.hasMoreTokens()) {
            list.add(st.nextToken());
        }
        return list;
    }

    /**
     * Converts String to a boolean primitive type
     * @param aBoolean boolean as String
     * @return boolean primitive type
     */
    public static boolean stringToBoolean(String aBoolean) {
        // Only "true", in any case, gives true. Null throws NullPointerException.
        if (aBoolean.equalsIgnoreCase("true")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns the last token in aStr
     * @param aStr String to be parsed
     * @param aDelim delimiter to be used to parse aStr
     * @return the most right token in aStr
     */
    public static String getLastToken(String aStr, String aDelim) {

        // "/a/b/c" with "/" gives "c". An empty string, or one made only of delimiters, gives
        // null.
        StringTokenizer st = new StringTokenizer(aStr, aDelim);
        String token = null;

        while (st.hasMoreTokens()) {
            token = st.nextToken();
        }
        return token;
    }

    /**
     * Converts a boolean primitive type to String
     * @param aBoolean boolean
     * @return a String
     */
    public static String booleanToString(boolean aBoolean) {
        if (aBoolean) {
            return "true";
        }
        else {
            return "false";
        }
    }

    /**
     * Formates the string to be displayed as Date
     * @param aFormat Format
     * @param aDate Date
     * @return Calendar
     * @see Calendar
     */
    public static Calendar getFormatedDate(DateFormat aFormat, String aDate) {

        // Null input gives null. A string that fails to parse gives a Calendar set to the current
        // time, not null.
        Calendar date = null;

        if (aDate != null) {
            date = new GregorianCalendar();
            try {
                date.setTime(aFormat.parse(aDate));
            }
            catch (Exception ex) {
            }
        }

        return date;
    }

    /**
     * Writes license key into the file
     * @param aKey as String
     * @exception EditorException is thrown if cannot write to the file.
     */
    public static void setLicenseKey(String aKey) throws EditorException {
        // Replaces the whole license file with aKey, with no line break added. Any failure becomes
        // EditorException naming the file.
        String license = Xchg.getLicenseFileName();
        BufferedWriter out = null;
        debug("license:" + license);

        try {
            out = new BufferedWriter(new FileWriter(new File(license)));
            out.write(aKey);
            out.close();
        }
        catch (Exception e) {
            // The writer is closed here only if it was created, and an error while closing is
            // ignored so the EditorException below still reaches the caller.
            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException ioe) {
            }
            debug("e:" + e);
            throw new EditorException("Cannot write to {0} file.", license);
        }
    }

    /**
     * Returns the list of special chars allowed in XML tag
     *
     * @return list of characters
     */
    public final static List getXMLSpecialCharList() {
        // A new list is built on each call, so changing the returned list does not affect later
        // calls.
        List list = new ArrayList();
        list.add("-");
        list.add("_");
        list.add(".");
        return list;
    }

    /**
     * Returns a valid XML tag
     * - remove all special chars
     * - replace all blank spaces with '_'
     *
     * @param aValue string
     *
     * @return a valid value
     */
    public static String getValidCustomSpaceValue(String aValue) {
        // Always uses "_" as the replacement, unlike the public overload, which takes the
        // replacement from the options dialog.
        String replace = "_";
        return getValidOutputTagValue(replace, aValue);
    }

  /**
   * Produces a valid string to be used for opening and closing XML tags.
   * @param replacement string to replace "invalid" XML chars.
   * @param aValue string to be filtered.
   * @return filtered string.
   */
  private static String getValidOutputTagValue(String replacement,
                                               String aValue) {

      //if the first char is a digit, prefix the replacement string
      if (Character.isDigit(aValue.charAt(0))) {
          // aValue must be non-empty, because charAt(0) is read first. The digit test looks at the
          // untrimmed first character, so "1st item" with "_" becomes "_1st_item", while " 1st"
          // gets no prefix.
          aValue = replacement + aValue;
      }
      //replace all invalid chars with replacement string
      char[] charArray = aValue.trim().toCharArray();
      // Each invalid character is replaced one for one. The replacement itself is not filtered, so
      // a multi-character replacement makes the result longer.
      StringBuffer validXML = new StringBuffer();
      for (int i = 0; i < charArray.length; i++) {
          if (invalidXMLChar(charArray[i])) {
              validXML.append(replacement);
          } else {
              validXML.append(charArray[i]);
          }
      }

      return validXML.toString();
  }

    /**
     * Returns a valid XML tag for aValue
     * - replace all invalid chars with the blank space replacement (XML output only)
     * - add replacement string for values that start with digit (XML output only)
     * - return a default tag for blank values (OUTPUT_PARENT_TAG for parent,
     *   OUTPUT_ELEMENT_TAG for element and OUTPUT_ATTRIBUTE for attribute)
     * - remove "[]" marks for EDI, IDOC and CDF outputs
     *
     * @param outputTagType tag type constant (e.g element, parent or attribute)
     * @param aValue Value
     *
     * @return XML tag
     */
    public static String getValidOutputTagValue(int outputTagType,
                                                String aValue) {

        // The target type from getDataType must be non-null. A whitespace-only value counts as
        // blank, because its length is measured after trim.
        String replace;

        // The length is measured after trim, so "   " counts as blank.
        int size = aValue.trim().length();

        //if type XML only
        if (TargetConfigurationDialog.getDataType().equals(XML_DATA_TYPE)
            && size > 0) {

            // For an XML target with a non-blank value, invalid characters become the user's
            // blank-space replacement. For example, "order date" with "-" gives "order-date".
            replace = OptionsDialog.getBlankSpaceReplacement();

            return getValidOutputTagValue(replace, aValue);
        }
        else {
            // A blank value is replaced by a default tag for every target type, including XML,
            // because a blank XML value reaches this branch.
            if (size == 0) {

                // outputTagType 0, 1 and 2 select the parent, element and attribute defaults. Any
                // other number leaves the blank value, so "" is returned.
                switch(outputTagType) {
                     case Data.PARENT : aValue = INVALID_OUTPUT_PARENT_TAG;
                              break;
                     case Data.ELEMENT : aValue = INVALID_OUTPUT_ELEMENT_TAG;
                              break;
                     case Data.ATTRIBUTE : aValue = INVALID_OUTPUT_ATTRIBUTE_TAG;
                              break;
                    default :     ;
                }
            }
            else {
                // For non-blank, non-XML values, only EDI, IDOC and CDF targets are changed, for
                // example "N1[2]" becomes "N1". CSV, HTML, SQL, JDBC and GOXMLDB values are only
                // trimmed.
                String outputType = TargetConfigurationDialog.getDataType();

                //remove flag for types EDI,IDOC and CDF
                if (outputType.equals(EDI_FACT_DATA_TYPE) ||
                    outputType.equals(EDI_X12_DATA_TYPE) ||
                    outputType.equals(EDI_HIPAA_DATA_TYPE) ||
                    outputType.equals(IDOC_DATA_TYPE) ||
                    outputType.equals(CDF_DATA_TYPE)

                    ) {
                    aValue = removeStructureFlag(aValue);
                }
            }
        }

        return aValue.trim();
    }

    /**
     * Returns true if the char is invalid XML
     * @param aValue char to be tested
     * @return true if aValue is invalid XML char
     */
    public static boolean invalidXMLChar(char aValue) {
        //get a list of special chars
        List specList = EditorUtils.getXMLSpecialCharList();

        // Letters and digits count as valid, including non-ASCII letters such as 'é', and so do
        // '-', '_' and '.'. A space or ':' is invalid, so a namespace prefix is replaced too.
        if (!Character.isLetterOrDigit(aValue) &&
            !specList.contains("" + aValue)
           ) {
            return true;
        }
        else {
            return false;
        }

    }

    /**
     * Returns an editor function parsed from the given signature, or null if
     * it cannot be parsed.
     */
     public static Function getFunction(String aSignature) {
         // Any exception while parsing the signature or converting it gives null, so callers must
         // test for null rather than catch.
         try {
            Function funct = parseEngineFunction(new
                com.pelrivan.goxmltransform.engine.Function(aSignature));

            // The mask is applied here as well, so an @IF parsed from text carries the same mask
            // as the one loaded by loadSystemFunctions.
            setParamMask(funct);

            return funct;
         }
         catch (Exception e) {
             return null;
         }
     }

    /**
     * Parses an engine function to create an editor function object.
     */
     private static Function parseEngineFunction(
                 com.pelrivan.goxmltransform.engine.Function aEngineFunction) {

         // Builds the editor form of an engine call. Its parameters are built by
         // recurseEngineParams, and its name is the engine name with ENGINE_FUNCTIONS_FLAG in
         // front, so an engine name "LEFT" becomes "@LEFT".
         List editorParameters = new ArrayList();
         List engineParameters = aEngineFunction.getClientArguments();

         recurseEngineParams(editorParameters, engineParameters);

         // recurseEngineParams adds exactly one editor parameter per engine argument, so the array
         // size and the loop bound below are the same number.
         Parameter editorFunctionParameters[] = new Parameter[editorParameters.size()];
         for (int i = 0; i < engineParameters.size(); i++) {
             editorFunctionParameters[i] = (Parameter)editorParameters.get(i);
         }
         String editorFunctionName = ENGINE_FUNCTIONS_FLAG
             +((Field)aEngineFunction).getName();
         debug("function name:"+editorFunctionName);

         return new Function(editorFunctionName,
                             editorFunctionParameters);
    }

    /**
     * Helper method which recurses through engine parameter list to create a
     * editor parameters list.
     *
     * @param aEditorParameters editor parameters list.
     * @param aEngineParameters engine parameters list.
     */
    private static void recurseEngineParams(List aEditorParameters,
                                            List aEngineParameters) {

        // Each engine argument becomes one editor Parameter named "Param" plus its one-based
        // position, so the first is "Param1". The branches are tried in order: nested function,
        // then any field with a name, then Expression, then constant. A field that has a name is
        // therefore always treated as a source path, whatever else it is.
        for (int i = 0; i < aEngineParameters.size(); i++) {
            Parameter editorParameter = new
                Parameter("Param"+(i+1));
            Input editorParameterInput = new Input();
            Field field = (Field)aEngineParameters.get(i);

            if (field instanceof com.pelrivan.goxmltransform.engine.Function) {
                debug("function:");
                // A nested engine function is turned into an editor function through
                // parseEngineFunction, which calls back here, so the recursion is as deep as the
                // call nesting.
                editorParameterInput.setFunction(
                    parseEngineFunction((com.pelrivan.goxmltransform.engine.Function)field));
            }
            else if (field.getName() != null) {
                // Context entries are joined with CONTEXT_MARK and no leading mark, so [Order,
                // Line] becomes "Order/Line".
                List context = field.getContext();
                StringBuffer temp = new StringBuffer();
                int limit = context.size();
                for (int l = 0; l < limit; l++) {
                    String value = context.get(l).toString();
                    temp.append(value);
                    if ((l+1) < limit) {
                        temp.append(EditorUtils.CONTEXT_MARK);
                    }
                }
				//support of attributes
                String fieldName = field.getName();
                // For a name with '@' after its first character, only the part from '@' on is
                // appended, with no separator. For example, context [Order, Line] and name
                // "Item@id" give "Order/Line@id".
                int fieldAttIndex = field.getName().indexOf('@');
                if(fieldAttIndex > 0) {
                    temp.append(fieldName.substring(fieldAttIndex, fieldName.length()));
                }
                else {
					// For a plain name, or a name starting with '@', a "/" and the whole name
					// follow the context. For example, context [Order, Line] and name "Item" give
					// "Order/Line/Item", and an empty context with "Item" gives "/Item".
					temp.append(EditorUtils.CONTEXT_MARK).append(field.getName());
				}
                debug("input:"+temp);
                editorParameterInput.setSourceTreePath(new
                                 TreePath(GUIUtils.getTreePath(temp.toString())));
            }
            else if (field instanceof Expression) {
				String temp = ((Expression)field).getOriginalExpr();
                debug("Expression:"+temp);
                editorParameterInput.setExpression(temp);
            }
            else {
                debug("constant:"+field.getValue());
                editorParameterInput.setConstant(field.getValue());
            }

            editorParameter.setValue(editorParameterInput);
            aEditorParameters.add(editorParameter);
        }
    }

    /**
     * Encodes the String so that it becomes XML safe. Converts any XML
     * reserved characters into their equivilant safe string.
     * E.g. "<"-> "&lt;"
     *
     * @param aValue String to encode.
     * @return XML safe String.
     */
    public static String encodeXMLSafeString(String aValue) {
        // Null gives "". The characters <, >, &, ' and " become entities, so "a<b & 'c'" gives
        // "a&lt;b &amp; &#039;c&#039;". Encoding an already encoded string encodes its '&' again,
        // so "&lt;" becomes "&amp;lt;".
        if (aValue == null) return "";
        XmlTextNodeSpecialChars specChar = new XmlTextNodeSpecialChars();
        Map safePairs = specChar.getPairs();
        char[] charArray = aValue.toCharArray();

        debug("charArray:"+charArray.length);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < charArray.length; i++) {
            switch(charArray[i]) {
                case '<' :
                    sb.append(safePairs.get("<"));
                    break;
                case '>' :
                    sb.append(safePairs.get(">"));
                    break;
                case '&' :
                    sb.append(safePairs.get("&"));
                    break;
                case '\'' :
                    sb.append(safePairs.get("'"));
                    break;
                case '\"' :
                    sb.append(safePairs.get("\""));
                    break;
                default :
                    sb.append(charArray[i]);

            }
        }
        return sb.toString();
    }

    /**
     * Decodes the String from an XML safe String to a readable String.
     *
     * @param aValue String to decode.
     * @return un-XML safe String.
     */
    public static String decodeXMLSafeString(String aValue) {
        // Null gives "", the same as in encodeXMLSafeString.
        if (aValue == null) return "";
        XmlTextNodeSpecialChars specChar = new XmlTextNodeSpecialChars();
        Map safePairs = specChar.getPairs();
        StringBuffer sb = new StringBuffer();
        int i = 0;

        while (i < aValue.length()) {
            boolean matched = false;
            Iterator specCharKeys = safePairs.keySet().iterator();
            while (specCharKeys.hasNext()) {
                String specCharsKey = (String)specCharKeys.next();
                String specCharsValue = safePairs.get(specCharsKey).toString();
                if (aValue.startsWith(specCharsValue, i)) {
                    sb.append(specCharsKey);
                    i += specCharsValue.length();
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                sb.append(aValue.charAt(i));
                i++;
            }
        }
        return sb.toString();

    }

    /**
     * Returns the #COMMENT output tag in the format
     * #COMMENT + Index. e.g when Index = 10 returns #COMMENT10
     *
     * @param index as int
     *
     * @return String
     */
    public static String getCommentOutputTag(int index) {
        StringBuffer sb = new StringBuffer();
        sb.append(EditorUtils.TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_COMMENT);
        sb.append(index);
        return sb.toString();
    }

    /**
     * Returns the #CONTENT output tag in the format
     * #CONTENT + Index. e.g when Index = 10 returns #CONTENT10
     *
     * @param index as int
     *
     * @return String
     */
    public static String getContentOutputTag(int index) {
        StringBuffer sb = new StringBuffer();
        sb.append(EditorUtils.TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_CONTENT);
        sb.append(index);
        return sb.toString();
    }

    /**
     * Returns a project name given a path e.g. /a/b/c/project
     *
     * @param aPath of type string
     *
     * @return project name
     */
    public static String getProjectName(String aPath) {
        // Returns the last segment split on the platform separator, so "/a/b/c/project" gives
        // "project" and "/a/b/" gives "b".
        StringTokenizer st = new StringTokenizer(aPath, File.separator);
        String temp = null;
        while (st.hasMoreTokens()) {
            temp = st.nextToken();
        }

        // A path made only of separators, or an empty path, is returned as it is.
        if (temp == null) return aPath;

        return temp;
    }

    /**
     * Returns a name of the function with java package is aName is complete
     * path with java package.
     *
     * @param aName of type String with function name
     * @param appendFlag of type boolean - if true, prepend EditorUtils.ENGINE_FUNCTIONS_FLAG,
     *       otherwise remove java package if present
     * @return name of the function with the namespace or function name
     */
    public static String parseCustomFunctionName(String aName, boolean appendFlag) {
        // true prepends "@", so "pkg.Cls.fn" becomes "@pkg.Cls.fn". false keeps the trimmed text
        // after the last dot, so it becomes "fn".
        if (appendFlag) {
            return EditorUtils.ENGINE_FUNCTIONS_FLAG + aName;
        }
        else {
            int startName = aName.lastIndexOf('.');
            if (startName >= 0) {
                return aName.substring(startName+1).trim();
            }
            else {
                return aName;
            }
        }

    }

    /**
     * Returns true if the class of aFunctionPath exists in the aJarFileName
     *
     * @param aJarFileName
     * @param aFunctionPath
     * @return true if the class is found in the jar
     * @throws EditorException
     */
    public static boolean customFunctionExists(String aJarFileName,
                                               String aFunctionPath)
                                               throws EditorException {

        // aFunctionPath has the form package.Class.function. For example, "pkg.sub.MyFuncs.upper"
        // gives class "MyFuncs" and package "pkg.sub". Only the class is looked for; the function
        // segment is only logged.
        AdaptiveClassLoader classLoader = new AdaptiveClassLoader();
        File jar = new File(aJarFileName);
        debug("jar:"+jar.exists());

        int funcIndex = aFunctionPath.lastIndexOf(".");
        // A path with no dot, or with its only dot at index 0, returns false before the jar is
        // opened.
        if (funcIndex <= 0) {
            return false;
        }

        String functionName = aFunctionPath.substring(funcIndex+1);
        String fullClassName = aFunctionPath.substring(0, funcIndex);

        debug("functionName:"+functionName);
        // For a class with no dot in its name, both helpers return the whole name, so package and
        // class name compare as the same string.
        String className = EditorUtils.getCustomFunctionClassName(fullClassName);
        String classPackage = EditorUtils.getCustomFunctionPackage(fullClassName);

        debug("className:"+className);
        debug("classPackage:"+classPackage);

        try {
            // Whether the jar exists is only logged. Any failure while loading its classes becomes
            // EditorException.
            Class allClasses[] = classLoader.loadJarClasses(jar);
            for (int i = 0; i < allClasses.length; i++) {
                Class theClass = allClasses[i];
                String name = theClass.getName();

                String theClassName = EditorUtils.getCustomFunctionClassName(name);
                String theClassPackage = EditorUtils.getCustomFunctionPackage(name);

                // A nested class name such as "pkg.Outer$Inner" gives class "Outer$Inner", so it
                // matches only that exact form.
                if (theClassName.equals(className)) {
                    if (theClassPackage.equals(classPackage)) {
                        return true;
                    }
                }
            }
            return false;
        }
        catch (Exception e) {
            debug("e:"+e.getMessage());
            throw new EditorException(
                "File {0} is either invalid or does not exist. " +
                "See help for more details.", aJarFileName);
        }

    }

    /**
     * Return the class name of the custom functions full path.
     *
     * @param aFullClassName of type String
     *
     * @return class name for custom function
     */
    private static String getCustomFunctionClassName(String aFullClassName) {
        // "a.b.C" gives "C". With no dot, or a dot only at index 0, the whole string is returned.
        int classIndex = aFullClassName.lastIndexOf(".");

        if (classIndex > 0) {
            return aFullClassName.substring(classIndex+1);
        }
        else {
            return aFullClassName;
        }
    }

    /**
     * Return the  package name of the custom functions full path.
     *
     * @param aFullClassName of type String
     *
     * @return className
     */
    private static String getCustomFunctionPackage(String aFullClassName) {
        // "a.b.C" gives "a.b". With no dot the whole string is returned, not an empty package.
        int classIndex = aFullClassName.lastIndexOf(".");

        if (classIndex > 0) {
            return aFullClassName.substring(0, classIndex);
        }
        else {
            return aFullClassName;
        }
    }
    
    /**
     * Returns a Custom Function Java package given a file that is located in a Custom Functions
     * directory and its extension is "class".
     *
     * @param cfLocation custom function class file
     *
     * @return java path for custom function or null if aCustomFunctionLocation is not valid
     * Custom Function class file.
     */
    public static String getCustomFunctionJavaPackage(File cfLocation) {
        // Returns the dotted class name, for a .class file under the custom function directory, or
        // null. Any failed check gives null: a null or missing file, an extension other than
        // "class" in any case, or a path outside that directory.
        String fExt = cfLocation == null ? null : EditorUtils.getFileExtention(cfLocation);
        
        if (cfLocation == null
        		|| !EditorUtils.fileExists(cfLocation)
        		|| fExt == null
        		|| !fExt.equalsIgnoreCase("class")
        		|| !cfLocation.toString().startsWith(Editor.getCustomFunctionDir())) {
        	return null;
        }

        String cfDir = Editor.getCustomFunctionDir();

        String path = cfLocation.getAbsolutePath();

        // The prefix test above uses toString(), while the index is taken from the absolute path,
        // so a relative path can still give -1 here.
        int cfIndex = path.indexOf(cfDir);
        debug("cfIndex:"+cfIndex);
        if (cfIndex < 0) {
            return null;
        }
        //remove custom directory path and file extension
        path = path.substring(cfDir.length()+1, path.indexOf(".class"));
        debug("path:"+path);

        StringBuffer sb = new StringBuffer();

        // The directory and one separator character are cut first. For example, with directory
        // "/cf", "/cf/pkg/Util.class" leaves "pkg/Util", which becomes "pkg.Util".
        StringTokenizer st = new StringTokenizer(path, File.separator);
        int cnt = 0;
        int tokenCnt = st.countTokens();

        while (st.hasMoreTokens()) {
            cnt++;
            sb.append(st.nextToken());
            if (cnt < tokenCnt) {
                sb.append(".");
            }
        }

        //return the dotted package, or the path if nothing was tokenized
        if (sb.length() > 0) {
            return sb.toString();
        }
        else {
            return path;
        }
    }

    /**
     * Returns Custom Function file path given a Java Package.
     *
     * @param javaPackage java package
     *
     * @return Custom Function file path (valid file)
     */
    public static String getCustomFunctionFilePath(String javaPackage) {
        // Inverse of getCustomFunctionJavaPackage: "pkg.Util" becomes the custom function
        // directory, then "/pkg/Util.class". A blank name is returned unchanged, with no directory
        // or extension.
        String path = javaPackage.replace('.', File.separator.charAt(0));
        if (path.trim().length() > 0) {
            return Editor.getCustomFunctionDir() +
            File.separator + path + "." +
            "class";
        }
        return path;
    }

    /**
     * Returns the file Path with default extenstion for aOutputDataType
     * format if one is not specified
     *
     * @param aOutputFilePath (output file path)
     * @param aOutputDataType (output data type)
     *
     * @return the file Path with default extenstion for aOutputDataType
     * format if one is not specified
     */
    public static String appendDefaultDataTypeExtension(String aOutputFilePath,
                                                        String aOutputDataType) {

        // Returns null when the file name is blank, for example for "" or "/". An existing
        // extension is kept even if it does not match the type, so "data.txt" stays "data.txt" for
        // XML.
        File f = new File(aOutputFilePath);

        //return null if file is not set
        if (f.getName().trim().length() == 0) {
            return null;
        }

        //aOutputFilePath has no extension
        if (EditorUtils.getFileExtention(f) == null) {

            // The data type must match exactly. For example, "out/report" with XML gives
            // "out/report.xml". JDBC, GOXMLDB and unknown types get no extension.
            if (aOutputDataType.equals(XML_DATA_TYPE)) {
                return aOutputFilePath + EditorUtils.XML_DATA_TYPE_DEFAULT_EXT;
            }
            if (aOutputDataType.equals(EDI_HIPAA_DATA_TYPE)) {
                return aOutputFilePath + EditorUtils.EDI_HIPAA_DATA_TYPE_DEFAULT_EXT;
            }
            if (aOutputDataType.equals(EDI_FACT_DATA_TYPE)) {
                return aOutputFilePath + EditorUtils.EDI_FACT_DATA_TYPE_DEFAULT_EXT;
            }
            if (aOutputDataType.equals(EDI_X12_DATA_TYPE)) {
                return aOutputFilePath + EditorUtils.EDI_X12_DATA_TYPE_DEFAULT_EXT;
            }
            if (aOutputDataType.equals(CSV_DATA_TYPE)) {
                return aOutputFilePath + EditorUtils.CSV_DATA_TYPE_DEFAULT_EXT;
            }
            if (aOutputDataType.equals(IDOC_DATA_TYPE)) {
                return aOutputFilePath + EditorUtils.IDOC_DATA_TYPE_DEFAULT_EXT;
            }
            if (aOutputDataType.equals(CDF_DATA_TYPE)) {
                return aOutputFilePath + EditorUtils.CDF_DATA_TYPE_DEFAULT_EXT;
            }
            if (aOutputDataType.equals(HTML_DATA_TYPE)) {
                return aOutputFilePath + EditorUtils.HTML_DATA_TYPE_DEFAULT_EXT;
            }
            if (aOutputDataType.equals(SQL_DATA_TYPE)) {
                return aOutputFilePath + EditorUtils.SQL_DATA_TYPE_DEFAULT_EXT;
            }
        }
        return aOutputFilePath;
    }

    /**
     * Appends an opening TABLE element, its ACCESS or DESCRIPTION element
     * and an opening RULES tag
     *
     * @param aSb aSb
     * @param atParent
     * @param aDescription
     */
    public static void appendMultipleTablesStart(StringBuffer aSb,
                                                 AtParent atParent,
                                                 String aDescription) {

        // Only JDBC and SQL targets get an Access element, and only HTML targets get a Description
        // element. Other types get just the Table and Rules openings.
        String outType = TargetConfigurationDialog.getDataType();
        aDescription = EditorUtils.encodeXMLSafeString(aDescription);

        appendTableElementStart(aSb);
        if (outType.equals(JDBC_DATA_TYPE) ||
            outType.equals(SQL_DATA_TYPE)) {
            appendAccessElement(aSb, EditorUtils.encodeXMLSafeString(atParent.getAccess()));
        }
        else if (outType.equals(HTML_DATA_TYPE)) {
            appendDescriptionElement(aSb, aDescription);
        }

        // The Rules element is left open. appendMultipleTablesEnd closes Rules and then Table, in
        // that order.
        appendRulesElementStart(aSb);
    }

    /**
     * Appends a closing RULES tag to the TABLE element
     *
     * @param aSb aSb
     */
    public static void appendMultipleTablesEnd(StringBuffer aSb) {
        appendRulesElementEnd(aSb);
        appendTableElementEnd(aSb);
    }

    /**
     * Appends an opeinig TABLE element
     *
     * @param aSb aSb
     */
    public static void appendTableElementStart(StringBuffer aSb) {
        // Table tags are indented three levels (six spaces). Access, Description and Rules are
        // indented four levels, and MapRule five.
        aSb.append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append("<")
           .append(TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE)
           .append(">")
           .append("\n");
    }

    /**
     * Appends a closing TABLE element
     *
     * @param aSb aSb
     */
    public static void appendTableElementEnd(StringBuffer aSb) {
        aSb.append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append("</")
           .append(TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE)
           .append(">")
           .append("\n");
    }


    /**
     * Appends a DESCRIPTION element and its value
     *
     * @param aSb aSb
     * @param aValue value
     */
    public static void appendDescriptionElement(StringBuffer aSb, String aValue) {
        aValue = EditorUtils.encodeXMLSafeString(aValue);
        aSb.append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append("<")
           .append(TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_DESCRIPTION)
           .append(">")
           .append(aValue)
           .append("</")
           .append(TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_DESCRIPTION)
           .append(">")
           .append("\n");
    }

    /**
     * Appends a ACCESS element and its value
     *
     * @param aSb aSb
     * @param aValue value
     */
    public static void appendAccessElement(StringBuffer aSb, String aValue) {
        aValue = EditorUtils.encodeXMLSafeString(aValue);
        aSb.append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append("<")
           .append(TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_ACCESS)
           .append(">")
           .append(aValue)
           .append("</")
           .append(TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_ACCESS)
           .append(">")
           .append("\n");
    }

    /**
     * Appends a starting RULES value
     *
     * @param aSb aSb
     */
    public static void appendRulesElementStart(StringBuffer aSb) {
        aSb.append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append("<")
           .append(TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES)
           .append(">")
           .append("\n");
    }

    /**
     * Appends a closing RULES value
     *
     * @param aSb aSb
     */
    public static void appendRulesElementEnd(StringBuffer aSb) {
        aSb.append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append("</")
           .append(TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES)
           .append(">")
           .append("\n");
    }

    /**
     * Appends a starting MAPRULE value
     *
     * @param aSb aSb
     * @param aOutput
     * @param aInput
     */
    public static void appendMapRuleElementStart(StringBuffer aSb,
                                                 String aOutput,
                                                 String aInput) {
        // Leaves the MapRule element open after a trailing space. Callers append attributes, for
        // example through appendAtParentProperties, and must finish with appendMapRuleElementEnd.
        aOutput = EditorUtils.encodeXMLSafeString(aOutput);
        aSb.append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append(TEMPLATE_INDENT)
           .append("<")
           .append(TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE)
           .append(" ")

           .append(TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_OUTPUT)
           .append("=\"")
           .append(aOutput)
           .append("\"")
            .append(" ")

           .append(TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_INPUT)
           .append("=\"")
           .append(EditorUtils.parseInput(aInput))
           .append("\"")
           .append(" ");
    }

    /**
     * Appends a ENDING MAPRULE element
     *
     * @param aSb aSb
     */
    public static void appendMapRuleElementEnd(StringBuffer aSb) {
            // Closes the MapRule as an empty element, so a map rule never has child content.
            aSb.append("/>\n");
    }

    /**
     * Appends AtParent properties
     *
     * @param aSb aSb
     * @param atParent ap parent in order to save it, alonge with its properties.
     */
    public static void appendAtParentProperties(StringBuffer aSb,
                                                AtParent atParent,
                                                String aPath) {

        // Writes attributes that each end in a space, so the "/>" from appendMapRuleElementEnd can
        // follow directly. Which attributes appear depends on the target type returned by
        // getDataType, which must not be null.
        String type = TargetConfigurationDialog.getDataType();

        //save visible and loop flags for XML targets
        if (type.equals(XML_DATA_TYPE) ||
            type.equals(GOXMLDB_DATA_TYPE)) {
            // For XML and GOXMLDB targets only. With visible true and loop "Order" this writes
            // visible="true" loop="Order" followed by a space. Without a loop, only visible is
            // written.
            aSb.append(EditorUtils.TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_INPUT_VISIBLE)
                    .append("=\"")
                    .append(EditorUtils.booleanToString(atParent.isVisible()));
            // The loop attribute is added only when the loop is non-null. The closing quote of
            // visible is written as part of this step, or at the step after it when there is no
            // loop.
            if (atParent.getLoop() != null) {
                aSb.append("\" ").append(EditorUtils.TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_INPUT_LOOP)
                       .append("=\"")
                       .append(atParent.getLoop());
            }
            aSb.append("\" ");

        }

        //save record type for CDF targets
        if (type.equals(CDF_DATA_TYPE)) {
                        // recordType is written only for CDF targets.
                        aSb.append(EditorUtils.TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_INPUT_RECORDTYPE)
                        .append("=\"")
                        .append(EditorUtils.encodeXMLSafeString(atParent.getRecordType()))
                        .append("\" ");
        }

        //save unique, sort, sort type, block, context and path properties for all targets
        aSb.append(EditorUtils.TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_INPUT_UNIQUE)
        .append("=\"")
        .append(EditorUtils.encodeXMLSafeString(atParent.uniqueToString()))
        .append("\" ")

        .append(EditorUtils.TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_INPUT_SORT)
        .append("=\"")
        .append(EditorUtils.encodeXMLSafeString(atParent.sortToString()))
        .append("\" ")

        .append(EditorUtils.TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_INPUT_SORTTYPE)
        .append("=\"")
        .append(EditorUtils.encodeXMLSafeString(atParent.sortTypeToString()))
        .append("\" ");

        // block is left out when its value is null. unique, sort, sortType and context are always
        // written.
        if (atParent.getBlockValue() != null) {
            aSb.append(EditorUtils.TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_INPUT_BLOCK)
               .append("=\"")
               .append(EditorUtils.encodeXMLSafeString(atParent.getBlockValue()))
               .append("\" ");
        }

        aSb.append(EditorUtils.TEMPLATE_MAPPING_MAPSTRUCTURE_TABLE_RULES_MAPRULE_INPUT_CONTEXT)
        .append("=\"")
        .append(EditorUtils.encodeXMLSafeString(atParent.getContext()))
        .append("\" ");

        //save path
        if (Editor.writeProjectTemplateData()) {
            // The path attribute is written only when the editor asks for project template data.
            aSb.append(EditorUtils.PROJECT_PARENT_PATH)
            .append("=\"")
            .append(EditorUtils.encodeXMLSafeString(aPath))
            .append("\" ");
        }

    }

    /**
     * Returns parsed input value if source systen  if EDI or CDF
     *
     * @param aValue input value
     *
     * @return parsed input value (without "[]" embedded)
     */
    public static String parseInput(String aValue) {

        // A missing source type is treated as XML, which leaves the value unchanged. Only EDI,
        // IDOC and CDF sources lose their bracket mark.
        String type = SourceConfigurationDialog.getDataType();
        if (type == null) {
            type = XML_DATA_TYPE;
        }
        //if the type is EDI or CDF, remove "[]" mark
        if (type.equals(EDI_FACT_DATA_TYPE) ||
            type.equals(EDI_HIPAA_DATA_TYPE) ||
            type.equals(EDI_X12_DATA_TYPE) ||
            type.equals(IDOC_DATA_TYPE) ||
            type.equals(CDF_DATA_TYPE)) {
            debug("aValue:" + aValue);
            aValue = removeStructureFlag(aValue);
        }

        return aValue;
    }

    /**
     * Returns aValue without "[]" marks
     *
     * @param aValue
     *
     * @return String
     */
    private static String removeStructureFlag(String aValue) {
        // Only the first "[" and the text up to the first "]" are removed. For example,
        // "SEG[1]/ELEM" becomes "SEG/ELEM" and "A[1]B[2]" becomes "AB[2]". Null is returned as
        // null.
        if (aValue != null) {
            int startIndex = aValue.indexOf(EditorUtils.OPENED_SQUARE_BRACKET);
            // A "[" at index 0 is not removed, so "[1]SEG" comes back unchanged.
            if (startIndex > 0) {
                int endIndex =
                    aValue.indexOf(EditorUtils.CLOSED_SQUARE_BRACKET);
                String before = aValue.substring(0, startIndex);
                String after = aValue.substring(endIndex+1, aValue.length());
                aValue = before + after;
            }
        }
        return aValue;
    }

    /**
     * Parses Input tag, and if present any [] marks for EDI or CDF types.
     * @param aNode DefaultMutableTreeNode
     * @see Input
     */
    public static void parseInput(DefaultMutableTreeNode aNode) {
        // Walks the tree depth first, children after their node, and requires every user object to
        // be a MapRule. Children are visited whether or not the node itself changed.
        MapRule mapRule = (MapRule)aNode.getUserObject();
        Input value = mapRule.getInput();
        String inputValue = value != null ? value.toString() : null;
        // source type 1 is a field input
        if (value != null && inputValue != null &&
            value.getSourceType() == Input.FROM_INPUT) {

            // Only field inputs (source type 1) are replaced. The new Input is built from the
            // cleaned path alone, and it takes the place of the old one on the rule.
            value = new Input(new
                     TreePath(GUIUtils.getTreePath(EditorUtils.parseInput(value.toString()))));
            mapRule.setInput(value);
        }

        for (int i = 0; i < aNode.getChildCount(); i++) {

            parseInput((DefaultMutableTreeNode)aNode.getChildAt(i));
        }
    }

    /**
     * Returns a string which represents a default root of the target type
     *
     * @return String
     */
    public static String getDefaultTargetTreeRoot() {
        // XML, GOXMLDB and any unlisted type get "Target_Root". The three EDI types share "EDI".
        String type = TargetConfigurationDialog.getDataType();
        if (type.equals(JDBC_DATA_TYPE)) {
            return EditorUtils.DEFAULT_JDBC_ROOT;
        }
        if (type.equals(HTML_DATA_TYPE)) {
            return EditorUtils.DEFAULT_HTML_ROOT;
        }
        if (type.equals(CDF_DATA_TYPE)) {
            return EditorUtils.DEFAULT_CDF_ROOT;
        }
        if (type.equals(CSV_DATA_TYPE)) {
            return EditorUtils.DEFAULT_CSV_ROOT;
        }
        if (type.equals(SQL_DATA_TYPE)) {
            return EditorUtils.DEFAULT_SQL_ROOT;
        }
        if (type.equals(EDI_X12_DATA_TYPE)) {
            return EditorUtils.DEFAULT_EDI_X12_ROOT;
        }
        if (type.equals(EDI_FACT_DATA_TYPE)) {
            return EditorUtils.DEFAULT_EDI_FACT_ROOT;
        }
        if (type.equals(EDI_HIPAA_DATA_TYPE)) {
            return EditorUtils.DEFAULT_EDI_HIPAA_ROOT;
        }
        if (type.equals(IDOC_DATA_TYPE)) {
            return EditorUtils.DEFAULT_IDOC_ROOT;
        }
        else {
            return EditorUtils.DEFAULT_XML_ROOT;
        }
    }

    /**
     * Overwrites aFile.
     *
     * @param aFile to overwrite
     * @return true if aFile exists and user overwrites it, of if aFile does not exist,
     * otherwise return false.
     */
    public static boolean promptToOverwrite(File aFile) {

        String outType = TargetConfigurationDialog.getDataType();

        // JDBC and GOXMLDB targets always return true without a prompt.
        if (outType.equals(JDBC_DATA_TYPE) ||
            outType.equals(GOXMLDB_DATA_TYPE)) {
            return true;
        }

        // A null or missing file returns true without a prompt. Otherwise the result is the user's
        // answer.
        if (EditorUtils.fileExists(aFile)) {
            return GUIUtils.showConfirmMessage(GUIUtils.getFrame(),
                          aFile.toString()+ " already exists. " +
                          "Do you want to replace it?");
        }
        else {
            return true;
        }
    }

    public static void validateDtd(TargetTree aTree, String dtdFileName, String outputContent)
        throws EditorException {

        try {
            // A DTD that cannot be read fails as EditorException from readFile. Only JDOMException
            // from validation is wrapped here.
            String dtd = EditorUtils.readFile(new File(dtdFileName));

            // The root node's output name is used as the expected document root for validation.
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) aTree.getModel().getRoot();
            String rootName = ((MapRule) root.getUserObject()).getOutput();
            TransformUtils.validateXML(rootName, outputContent, dtd);
        }
        catch (JDOMException e) {
            throw new EditorException(e.getMessage());
        }

    }

    /**
     * Validates the XML structure built from the target tree against the DTD.
     *
     * @param aTree target tree.
     * @param dtdFileName DTD file name.
     * @exception EditorException if the DTD cannot be read or validation fails.
     */
    public static void validateDtd(TargetTree aTree, String dtdFileName) throws EditorException {
        try {
            String dtd = EditorUtils.readFile(new File(dtdFileName));

       DefaultMutableTreeNode root = (DefaultMutableTreeNode) aTree.getModel().getRoot();

       StringBuffer sb = new StringBuffer();
       String rootName = ((MapRule)root.getUserObject()).getOutput();
       // The document is built from the tree root, so the tree must follow the attribute-first
       // order buildXMLStructure needs.
       EditorUtils.buildXMLStructure(sb, root);
       TransformUtils.validateXML(rootName, sb.toString(), dtd);
            }
            catch (JDOMException e) {
                throw new EditorException(e.getMessage());
            }

    }

    /**
     * Builds an XML Documnet taken from the Tree structure
     *
     * @param aSb StringBuffer
     * @param aNode DefaultMutableTreeNode node to start from
     * @see DefaultMutableTreeNode
     */
    private static void buildXMLStructure(StringBuffer aSb,
                                          DefaultMutableTreeNode aNode) {

        // Writes one tree node as XML text for DTD validation. Type 0 writes a start tag, children
        // and end tag, type 2 writes an attribute, and type 1 writes a start tag closed with "/>".
        // Other types write nothing.
        MapRule mapRule = (MapRule)aNode.getUserObject();
        String elementName = mapRule.getOutput();
        String elementValue =
            EditorUtils.getInputValueForValidate(mapRule.getInput());
        DefaultMutableTreeNode child;
        boolean elem = false;
        int type;

        switch (mapRule.getType()) {
            case Data.PARENT : {
                int cnt = aNode.getChildCount();
                if (cnt > 0) {
                    EditorUtils.appendOpenXmlElement(aSb, elementName, false);
                    for (int i = 0; i < aNode.getChildCount(); i++) {
                        child = (DefaultMutableTreeNode)aNode.getChildAt(i);
                        type = ((MapRule)child.getUserObject()).getType();
                        // type 2 is an attribute
                        if (type != Data.ATTRIBUTE) {
                            // The ">" that ends the start tag is written just before the first
                            // child that is not an attribute. Attribute children must therefore
                            // come before element children, or they land in the content.
                            if (elem == false) {
                                elem = true;
                                aSb.append(">");
                            }
                        }
                        EditorUtils.buildXMLStructure(aSb, child);
                    }
                    // If every child is an attribute, the start tag is closed here. For example,
                    // Order with only an attribute id becomes "\n<Order id=\"v\">" plus the value
                    // and "\n</Order>".
                    if (elem == false) {
                        aSb.append(">");
                    }
                    EditorUtils.appendClosedXmlElement(aSb,
                                                       elementName,
                                                       elementValue);
                }
                else {
                    // A type 0 node with no children is written as an opening tag, then the value,
                    // then the closing tag, for example "\n<Name>" + value + "\n</Name>".
                    EditorUtils.appendOpenXmlElement(aSb, elementName, true);
                    EditorUtils.appendClosedXmlElement(aSb,
                                                       elementName,
                                                       elementValue);
                }
                break;
            }
            case Data.ATTRIBUTE : {
                EditorUtils.appendXmlAtribute(aSb,
                                              elementName,
                                              elementValue);
                break;
            }
            case Data.ELEMENT : {
                // A type 1 node's own value is not written. Its start tag stays open for the
                // children and ends with "/>", so only attribute children give well-formed text.
                EditorUtils.appendOpenXmlElement(aSb, elementName, false);
                Enumeration children = aNode.children();
                while (children.hasMoreElements()) {
                    EditorUtils.buildXMLStructure(aSb,
                                                  (DefaultMutableTreeNode)children.nextElement());
                }
                aSb.append("/>");
                break;
            }
        }
    }

    private static void appendOpenXmlElement(StringBuffer aSb,
                                             String aName,
                                             boolean close) {
        // Each element starts on a new line. With close false the tag is left open so attributes
        // can follow.
        aSb.append("\n<").append(aName);
        if (close) {
            aSb.append(">");
        }
    }

    private static void appendClosedXmlElement(StringBuffer aSb,
                                               String aName,
                                               String aValue) {
        // A null or blank value adds no text, so the element content holds only its children.
        if (aValue != null && aValue.trim().length() > 0) {
            aSb.append(aValue);
        }
        aSb.append("\n</").append(aName).append(">");

    }

    /**
     * The value is inserted as it is, between double quotes, after a single space.
     */
    private static void appendXmlAtribute(StringBuffer aSb,
                                          String aName,
                                          String aValue) {
        aSb.append(" ").append(aName).append("=\"").append(aValue).append("\"");
    }

    /**
     * Returns correct value of Input.
     *
     * @param aInput Input
     *
     * @return String
     */
    private static String getInputValueForValidate(Input aInput) {
        // toString(true) is the text form of the Input. For source type 4, the first and last
        // characters are dropped, so "xabcx" gives "abc". A value shorter than two characters
        // throws StringIndexOutOfBoundsException.
        String value = aInput.toString(true);

        switch (aInput.getSourceType()) {
            // strip the enclosing marks of source type 4
            case Input.FROM_CONSTANT:
                 return value.substring(1, value.length()-1);
            default:
                return value;
        }
    }

    /**
     * Validates input configuration and wether input files exist.
     *
     * @param validateConfig boolean
     * @throws EditorException if the input is invalid
     */
    public static void validateInputFiles(boolean validateConfig) throws EditorException {

        // A missing source type always fails. JDBC and GOXMLDB sources need no file and pass.
        String inputType = SourceConfigurationDialog.getDataType();

        if (inputType == null) {
            throw new EditorException("Please load input structure.");
        }
        else if (inputType.equals(JDBC_DATA_TYPE) ||
                 inputType.equals(GOXMLDB_DATA_TYPE)) {
             return;
        }
        else {
            String loadFile = getLastLoadedInputItemsFile(inputType);

            // With multiple inputs, only a null file fails, so an empty string passes here.
            if (Editor.multiInput) {
                if (loadFile == null) {
                    throw new EditorException("Please load input structure.");
                }
            }
            else {
                // In single-input mode, validateConfig selects what must be non-blank: true checks
                // the transformation file name, false checks the loaded structure file.
                if (validateConfig) {
                    String inputFile = SourceConfigurationDialog.getTransFileName();
                    debug("inputTransFile;"+inputFile);
                    if (inputFile == null || inputFile.trim().length() == 0) {
                        throw new EditorException(
                              "Input configuration file is not specified. " +
                              "Please select Input Configuration and choose the input file. ");
                    }
                }
                else {
                    if (loadFile == null || loadFile.trim().length() == 0) {
                        throw new EditorException("Please load input structure.");
                    }
                }
            }
        }
    }

    /**
     * Returns the last loaded and saved in Inputs tag of the project config file
     * load items file (either DTD or XML)
     *
     * @param inputType input type
     *
     * @return the last loaded items file path
     * @see SourceConfigurationDialog
     */
    public static String getLastLoadedInputItemsFile(String inputType) {

        // inputType must be non-null. Types not listed here, such as JDBC or HTML, give null.
        if (inputType.equals(XML_DATA_TYPE)) {
            if (!Editor.multiInput) {
                return SourceFileLoadDialog.getFileName();
            }
            else {
                // With multiple XML inputs, the last file in the list is returned. An empty or
                // null list gives null.
                ArrayList sl = SourceFileLoadDialog.getListFileNames();
                if (sl != null && sl.size() > 0) {
                    return sl.get(sl.size() - 1).toString();
                }
            }
        }
        if (inputType.equals(CSV_DATA_TYPE)) {
           return SourceFileLoadDialog.getFileName();
        }
        if (inputType.equals(EDI_FACT_DATA_TYPE)) {
           return SourceConfigurationDialog.getDictionaryFACT();
        }
        if (inputType.equals(EDI_HIPAA_DATA_TYPE)) {
           return SourceConfigurationDialog.getDictionaryHIPAA();
        }
        if (inputType.equals(EDI_X12_DATA_TYPE)) {
           return SourceConfigurationDialog.getDictionaryX12();
        }
        if (inputType.equals(CDF_DATA_TYPE)) {
           return SourceConfigurationDialog.getStructureCDF();
        }
        if (inputType.equals(IDOC_DATA_TYPE)) {
           return SourceConfigurationDialog.getStructureIDOC();
        }
        return null;
    }

    /**
     * Validates if mappings has been done and popups a confirm message
     * if nothing has been mapped.
     *
     * @param mappingPane
     * @return true if the user continues mapping even if others are empty,
     * otherwise return false.
     */
    public static boolean validateOutputValues(MappingPane mappingPane) {
        // Check for any mappings within template.
        if (!mappingPane.getTargetPane().getTree().hasValues()) {
            // No mappings, prompt to see if continue transforming.
            return GUIUtils.showConfirmMessage(GUIUtils.getFrame(),
                "Output Items have no Values assigned.\nProceed anyway?");
        }
        return true;
    }

    /**
     * Returns a valid value for Transformation File.
     * It returns inputTransformFile if its value is set, otherwise for XML
     * (single input) and CSV inputs it returns inputLoadFile, or an empty
     * string for an XML input loaded from a DTD.
     *
     * @param inputLoadFile
     * @param inputTransformFile
     * @return valid transform value of Trasformation File field
     */
    public static String getValidInputTransFile(String inputLoadFile,
                                                String inputTransformFile) {
        // The load file is used only for XML in single-input mode or for CSV, and only when no
        // transformation file is set. Other cases return inputTransformFile unchanged.
        String inputType = SourceConfigurationDialog.getDataType();
        if (inputType != null &&
            ((inputType.equals(XML_DATA_TYPE) &&
              !Editor.multiInput) ||
             inputType.equals(CSV_DATA_TYPE)) &&
            (inputTransformFile == null || inputTransformFile.trim().length() == 0)) {

            // inputLoadFile must be non-null when this branch runs. A name without an extension
            // leaves inputTransformFile as it was.
            String inputFileExt = EditorUtils.getFileExtention(new File(inputLoadFile));
            debug("inputFileExt:"+inputFileExt);
            if (inputFileExt != null) {
                // A DTD load file for XML gives "", because the extension is compared with "DTD"
                // ignoring case. For example, "orders.dtd" gives "" and "orders.xml" gives
                // "orders.xml".
                if (inputType.equals(XML_DATA_TYPE) &&
                    inputFileExt.equalsIgnoreCase(EditorUtils.DTD_DATA_TYPE)) {
                    inputTransformFile = "";
                }
                else {
                    inputTransformFile = inputLoadFile;
                }
            }
        }
        return inputTransformFile;
    }

    /**
     * Helper class for XML reserved characters used in text nodes.
     * Provides a Map object with name, value pairs.
     */
    private static class XmlTextNodeSpecialChars {

        /**
         * Character reference for lower than.
         */
        public static final char CHAR_LESS_THAN = '<';

        /**
         * Character reference for greater than.
         */
        public static final char CHAR_GREATER_THAN = '>';

        /**
         * Character reference for ampersand.
         */
        public static final char CHAR_AMPERSAND = '&' ;

        /**
         * Character reference for double quote.
         */
        public static final char CHAR_QUOT = '\"';

        /**
         * Character reference for single quote.
         */
        public static final char CHAR_SINGLE_QUOT = '\'';

        /**
         * HashMap object with name, value pairs, where name = "<" value = "&lt;".
         */
        Map charsPair = new HashMap();

        /**
         * Constructor.
         * Generates specialChars Map.
         */
        public XmlTextNodeSpecialChars() {
            // Keys are single characters and values are their entities. The apostrophe uses the
            // numeric reference &#039;. A new map is built for each instance.
            charsPair.put("<", "&lt;");
            charsPair.put(">", "&gt;");
            charsPair.put("&", "&amp;");
            charsPair.put("\"", "&quot;");
            charsPair.put("'", "&#039;");
        }

        /**
         * Returns a Map object with name value pairs
         * @return Map
         */
        public Map getPairs() {
            return charsPair;
        }
    }

}
