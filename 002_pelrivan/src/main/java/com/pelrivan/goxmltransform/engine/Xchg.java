/*
 * Turns a transform template into a running engine and then streams input through it. A
 * constructor runs init, which checks the serial number read from the configured file and creates
 * the mapping list and function maps; parseTemplate then reads the template's tags in order,
 * filling replace functions, JDBC replace settings, user Java methods, comment functions and
 * global variables, and hands each MAPPING tag to a new Mapping. While mappings parse, they call
 * createXchgExpression to turn expression strings into Field objects (literals, %n arguments,
 * functions, expressions, looked-up fields) kept in a FieldStore. process configures an
 * IXchgInput, which calls processElement back for each element, and the mapping writes to the
 * IXchgOutput chunk by chunk while the input reports it is incomplete.
 */
package com.pelrivan.goxmltransform.engine;

import com.pelrivan.goxmltransform.engine.input.IXchgInput;
import com.pelrivan.goxmltransform.engine.output.IXchgOutput;
import com.pelrivan.util.SNG;
import com.pelrivan.util.TransformUtils;
import com.pelrivan.util.XMLElement;
import com.pelrivan.util.tomcat.AdaptiveClassLoader;
import com.pelrivan.util.tomcat.ClassRepository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.Vector;

/**
 * Represents the main engine that processes transform templates.
 *
 */
public class Xchg {

    /**
     * Gates the instance log(String) method: debug lines go to standard output only while this is
     * true, and it is shared by every instance.
     */
    public static boolean isZLog=false;
    private static final String DEFAULT_XCHG_VERSION = "2.0";
    /**
     * Private and only assigned here, so getVersion always returns DEFAULT_XCHG_VERSION.
     */
    private static String xchgVersion = DEFAULT_XCHG_VERSION;

    private static final String DEFAULT_LICENSE_FILE = "serialnum.txt";
    private static final String LICENSE_FILE_KEY = "licensefname";
    /**
     * Empty until init or getLicenseFileName fills it from the LICENSE_FILE_KEY property, which
     * falls back to DEFAULT_LICENSE_FILE.
     */
    private static String licensefname ="";

    private String xchgFileName;
    /**
     * Filled by parseTemplate from the VERSION and TITLE tags; they stay null when the template
     * has neither tag.
     */
    private String templateVersion = null, templateTitle = null;

    /**
     * Tag ID of the tag parseTemplate handled last, or -1 before the first one; a tag that must be
     * nested, such as VALUE, is accepted only when this holds an allowed predecessor. It is an
     * instance field and is not reset between parses.
     */
    private int prevParserState = -1;

    private static final int DEFAULT_STRING_BUFFER_SIZE = 64;
    private String inputFileName;
    /**
     * Static, so it is shared by every instance: the constructors set it from their
     * reportTemplateErrors argument and clear it after parsing. While true, template problems
     * throw TemplateException; while false, they are only logged and parsing goes on.
     */
    public static boolean checkingTemplate = false;

    /**
     * createXchgExpressionInternal looks at the first character of a single token to decide how it
     * is built: '@' a Function, '%' a program argument, a quote a literal, '[' a bracketed field
     * path, '{' an Expression.
     */
    public static final char FUNCTION_MARKER = '@';
    public static final char FUNCTION_ARGUMENT_OPEN = '(';
    public static final char FUNCTION_ARGUMENT_SEPARATOR = ',';
    public static final char GENERIC_TOKEN_SEPARATOR = ' ';
    public static final char FUNCTION_ARGUMENT_CLOSE = ')';
    public static final char LITERAL_MARKER_ONE = '\'';
    public static final char LITERAL_MARKER_TWO = '\"';
    public static final char PROGRAM_ARGUMENT_MARKER = '%';
    public static final char FIELD_LOOKUP_MARKER_OPEN = '[';
    public static final char FIELD_LOOKUP_MARKER_CLOSE = ']';
    public static final char EXPRESSION_MARKER_OPEN = '{';
    public static final char EXPRESSION_MARKER_CLOSE = '}';
    /**
     * Splits a field path into context elements in makeContext; the text after the last one is the
     * field name.
     */
    public static final String CONTEXT_SEPARATOR_STRING = "/";
    public static final char CONTEXT_SEPARATOR_CHAR = '/';
    /**
     * makeContext cuts a context element name at this character, so "A@x" becomes element "A".
     */
    public static final String ATTRIBUTE_SEPARATOR_CHAR = "@";
    public static final String COMMENT_SEPARATOR_STRING = "#COMMENT";
    public static final String CONTENT_SEPARATOR_STRING = "#CONTENT";
    /**
     * Splits a context element into name and lookup value in makeContext, as in "KEY=value".
     */
    public static final char VALUE_SEPARATOR_CHAR = '=';
    // default values for configuration stuff
    public static final String DEFAULT_CONFIG_FILE = "TransformConfig";
    /**
     * Used as the ResourceBundle base name when the system property named by XCHG_CONFIG_PROPERTY
     * is not set.
     */
    public static final String DEFAULT_TEMPLATE_FILE = "template.xch";
    public static final String DEFAULT_ERROR_FILE = "xchgerr.txt";
    public static final String DEFAULT_OUT_FILE = "transform_out.txt";
    // configuration keys
    public static final String XCHG_CONFIG_PROPERTY = "transform.config";
    public static final String TEMPLATE_FILE_PROPERTY = "transform.template";
    public static final String LOGGING_TYPE_PROPERTY = "transform.log.type";
    public static final String LOG_FILE_PROPERTY = "transform.log.file";
    public static final String ERROR_LEVEL_PROPERTY = "transform.log.level";

    public static final String DEFAULT_REGISTRY_URL = "http://127.0.0.1";
    public static final String REGISTRY_URL_PROPERTY  = "transform.registry.url";

    // logging types
    public static final String LOG_TO_NONE = "NONE";
    public static final String LOG_TO_STRING = "STRING";
    public static final String LOG_TO_FILE = "FILE";
    // boolean values
    public static final String TRUE_STRING = "TRUE";
    public static final String FALSE_STRING = "FALSE";
    private static final String EDI_TYPE_START = "EDI";
    /**
     * Prepended to single-token field paths when the active mapping has multipleInput set, so
     * "A/B" is looked up as "ROOT/ID_A/B".
     */
    public static final String MULTI_INPUT_CONTEXT = "ROOT/ID_";
    public static final String MULTI_INPUT_ROOT = "ROOT";
    public static final String MULTI_INPUT_ID = "ID";
    /**
     * Prepended to single-token field paths when the active mapping has goxmlDBInput set and
     * multipleInput is not set.
     */
    public static final String GOXMLDB_INPUT_CONTEXT = "GOXMLDBROOT/";
    public static final String GOXMLDB_INPUT_ROOT = "GOXMLDBROOT";
    /**
     * Program arguments that %n tokens read, where n counts from 1; empty until setArgs, so every
     * %n field starts with the value "".
     */
    public String[] args = new String[0];
    // the %n fields of the template, each with its argument index; setArgs sets their values
    private List argFields = new ArrayList();
    /**
     * One Log shared by all instances; the first log argument is a level and the last one a
     * message key or null.
     */
    public static Log log = new Log();
    /**
     * Stays null when the bundle can't be found; getProperty then falls back to system properties
     * because its catch also takes the resulting NullPointerException.
     */
    public static ResourceBundle config = null;

    public static final String name = "GOXML TRANSFORM";

    /**
     * Becomes false only when init gets through every serial-number check; oldProcess refuses to
     * run while it is true.
     */
    private boolean noLicense = true;

    // this is a list of one-or-more mappings, ordered by INPUT element order in the template.
    List mappings;
    /**
     * Holds the mapping being parsed while the template is read, and afterwards the mapping
     * processElement last passed an element to; createXchgExpression reads its input format and
     * flags, and process drives only this mapping.
     */
    Mapping currentActiveMapping;
    /**
     * What we want to replace and what we are going to will go in this field 
     * for each replace function.
     */ 
    public Map replaceFunctions = null;
    
    /**
     * What we want to replace and what we are going to replace JDBC type function will go in this field
     * for each replace function.
     */ 
    protected Map jdbcReplaceConfigHash = new HashMap();

    /**
     * User function names mapped to the location of their java class
     */ 
    public Map hFunctions = null;

    // user-defined functions that handle comments, have no explicit location
    Map commentFunctions = null;
    /**
     * Global symbol table obtained from XchgSymbolTable.getInstance(); VAR tags and setVariable
     * insert into it.
     */
    protected XchgSymbolTable globalVars = XchgSymbolTable.getInstance();

    private static OutputStream logOutputStream = null;

    private static final String classname = Xchg.class.getName();

    static {
        // Runs once when the class is loaded, so the configuration is in place before any
        // constructor or getProperty call.
        if (config == null) {
            loadConfigFile();
        }
    }

    /**
     * Constructor
     *
     * @param template a string with the template definition
     */
    public Xchg(String template)
        throws TemplateException, ConfigurationException, LicenseException {
        // Template errors are logged, not thrown, with this constructor.
        this(false, template);
    }

    /**
     * Constructor
     *
     * @param template a string with the template definition
     */
    public Xchg(boolean reportTemplateErrors, String template)
        throws TemplateException, ConfigurationException, LicenseException {
        // The order matters: init must create the mapping list and function maps before
        // parseTemplateString fills them. checkingTemplate is cleared afterwards so expressions
        // built later, while input is processed, only log their problems.
        xchgFileName="";
        checkingTemplate = reportTemplateErrors;
        init();
        parseTemplateString(template);
        checkingTemplate = false;
    }

    /**
     * Constructor
     *
     * @param templateFile a File with the template definition
     */
    public Xchg(File templateFile)
        throws TemplateException, ConfigurationException, LicenseException {
        this(false, templateFile);
    }
        
    /**
     * Constructor
     *
     * @param templateFile a File with the template definition
     */
    public Xchg(boolean reportTemplateErrors, File templateFile)
        throws TemplateException, ConfigurationException, LicenseException {
        // Only the file's name, without its directory, is kept for getXchgFileName.
        xchgFileName=templateFile.getName();
        checkingTemplate = reportTemplateErrors;
        init();
        parseTemplateFile(templateFile);
        checkingTemplate = false;
    }
 
    /**
     * Reads the bundle base name from the transform.config system property; when no bundle is
     * found, the exception is swallowed and config keeps its previous value, which is null on the
     * first load.
     */
    public static void loadConfigFile() {
        String configFile = System.getProperty(XCHG_CONFIG_PROPERTY, DEFAULT_CONFIG_FILE);
        try {
            config = ResourceBundle.getBundle(configFile);
        } catch (MissingResourceException mre) {
        }
    }

    /**
     * The configuration bundle wins; any exception, whether a missing key or config being null,
     * falls back to the system property of the same name and then to def. Example: with no bundle,
     * getProperty("transform.log.level", "1") returns the system property if it is set, else "1".
     */
    public static String getProperty(String propertyName, String def) {
        try {
            String property = config.getString(propertyName);
            return property;
        } catch (Exception e) {
            return (System.getProperty(propertyName, def));
        }
    }

    /**
     * Serial-number checks come first, so a failing check throws before any collection exists and
     * noLicense stays true.
     */
    private void init()
            throws ConfigurationException, LicenseException {

        // load the licence file name from the properties file
        licensefname = getProperty(
                LICENSE_FILE_KEY, DEFAULT_LICENSE_FILE);

        // SNG.getSerialNum reads the file named by licensefname; a null result is treated as an
        // invalid file.
        String sn = SNG.getSerialNum(new File(licensefname));

        if (sn == null) {
            // invalid license file
            throw new LicenseException(4, "transform.msg.invalidLicense", "Invalid");
        }

        // Of the values serialVerify returns, only -1 and -2 are rejected, as invalid and expired;
        // every other value passes.
        int ret = SNG.serialVerify(sn, 'T');

        switch (ret) {
            case-1:
                // invalid license file
                throw new LicenseException(4, "transform.msg.invalidLicense", "Invalid");

            case-2:
                // expired license
                throw new LicenseException(4, "transform.msg.invalidLicense", "Expired");
        }

        noLicense = false;

        // The mapping list and the replaceFunctions, hFunctions and commentFunctions maps are
        // created fresh here, so every instance starts with empty ones before parsing.
        mappings = new ArrayList();

        replaceFunctions = new HashMap();
        hFunctions  = new HashMap();

        commentFunctions = new HashMap();
    }

    /**
     * Returns the log data.
     * @return a string with the contents of the log stream
     */
    public static String getLogData() {

        // if we're logging to a stream, return it
        if ((logOutputStream != null) &&
                (logOutputStream instanceof ByteArrayOutputStream)) {

            // Only a ByteArrayOutputStream can be turned back into text; any other case logs a
            // warning and returns null.
            return logOutputStream.toString();
        }

        // warn that we're getting no data and return null
        log.log(2, new String[]{
                }, "transform.msg.stringLogProblem");
        return null;
    }

    /**
     * Returns a header for the log data, if any
     * @return a string with the header
     */
    public static String getOutputHeader(String type) {

        // The key is built from the lower-cased type, e.g. type "XML" reads "xml.header.filename".
        // With the default empty name, opening the file throws FileNotFoundException, so the
        // method returns "".
        String headerFilename = getProperty(type.toLowerCase() + ".header.filename","");

        try {

            // try to open the header file
            FileInputStream headerStream =
                new FileInputStream(new File(headerFilename));

            return readFully(headerStream);

        } catch (FileNotFoundException fnfe) {

            // file not found -- fall through to default
        } catch (NullPointerException npe) {
            
            // a header file was not specified -- fall through to default
        } catch (IOException ioe) {

            // the header file could not be read -- fall through to default
        }

        return "";
    }

    /**
     * Returns a footer for the log data, if any
     * @return a string with the footer
     */
    public static String getOutputFooter(String type) {

        // Same lookup as getOutputHeader with the ".footer.filename" suffix; any missing or
        // unreadable file yields "".
        String footerFilename = getProperty(type.toLowerCase() + ".footer.filename","");

        try {

            // try to open the footer file
            FileInputStream footerStream =
                new FileInputStream(new File(footerFilename));

            return readFully(footerStream);

        } catch (FileNotFoundException fnfe) {

            // file not found -- fall through to default
        } catch (NullPointerException npe) {

            // a footer file was not specified -- fall through to default
        } catch (IOException ioe) {

            // the footer file could not be read -- fall through to default
        }

        return "";
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1 and decodes the bytes with the
     * platform default charset; the finally block closes the stream even when a read fails.
     */
    private static String readFully(FileInputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString();
        } finally {
            in.close();
        }
    }

    /**
     * Returns the template title
     * @return template title as a string
     */
    public String getTemplateTitle() {
        return templateTitle;
    }

    /**
     * Returns the template version
     * @return template version as a string
     */
    public String getTemplateVersion() {
        return templateVersion;
    }

    /**
     * Drives every mapping at once, unlike process, which uses only the active mapping; it needs a
     * passed serial-number check and non-null input and output.
     */
    public void oldProcess(IXchgInput input, IXchgOutput output)
        throws TransformException, ConfigurationException, LicenseException {

        if (noLicense) {
            throw new LicenseException(4, "transform.msg.invalidLicense", "Invalid");
        }

        if ((input != null) && (output != null)) {
        } else {
            throw new TransformException(3, "transform.msg.missingIo");
        }

        inputFileName = input.getName();

        log.log(0, new String[] {
                classname,
                "process",
                inputFileName,
                str(output)
            }, null);
        log.log(1, new String[] {
                inputFileName
            }, "transform.msg.readInput");

        try {

            // make sure the mappings are in their initial states
            Iterator mapping_it = mappings.iterator();
            Mapping nextMapping;

            while (mapping_it.hasNext()) {

                nextMapping = (Mapping) mapping_it.next();

                // reset the mappings states
                nextMapping.reset();
                // clear the field store for each mapping
                nextMapping.clear();
            }
            // Tell our chosen workers to go to work.
            input.setEngine(this);
            // The input is configured from the active mapping only, which after parsing is the
            // last mapping in the template.
            input.configure(getActiveMapping().getInputConfigHash());
            boolean inputIsComplete = false;


            // perform the mapping and handle input fields processing
            boolean mappingClosed = false;
            try {

                // process the input, this sends full data paths
                // to the processElement method of Xchg
                inputIsComplete = input.process();

                mapping_it = mappings.iterator();
                
                while (mapping_it.hasNext()) {
                    nextMapping = (Mapping) mapping_it.next();
                    nextMapping.setOutput(output);

                    // A complete input is written in one step by write, and mappingClosed then
                    // skips endWrite; an incomplete input opens the output with startWrite and
                    // writes the first chunk with continueWrite.
                    if (!inputIsComplete) {
                        nextMapping.startWrite();
                        nextMapping.continueWrite();
                    } else {
                        nextMapping.write();
                        mappingClosed = true;
                    }
                }

                // Between chunks each mapping is reset and cleared, so fields from the previous
                // chunk are not written again, and then continueWrite appends the new chunk.
                while (!inputIsComplete) {

                    mapping_it = mappings.iterator();

                    while (mapping_it.hasNext()) {
                        nextMapping = (Mapping) mapping_it.next();

                        nextMapping.reset();
                        nextMapping.clear();
                    }

                    inputIsComplete = input.process();
                    mapping_it = mappings.iterator();
                    while (mapping_it.hasNext()) {
                        nextMapping = (Mapping) mapping_it.next();
                        nextMapping.continueWrite();
                    }
                }
            } catch (ControlException ce) {
                // this doesn't indicate failure, the process was stopped
                // manually by one of the functions
            }

            // endWrite runs only for the chunked path, because write already finished the output
            // in the single-step path.
            if (!mappingClosed) {
                mapping_it = mappings.iterator();

                while (mapping_it.hasNext()) {
                    nextMapping = (Mapping) mapping_it.next();
                    nextMapping.endWrite();
                }
            }
            input.close();
            output.close();
        } catch (IOException ioe) {
            // Read or write failures are reported as a TransformException naming the input and
            // describing the output.
            throw new TransformException(3, "transform.msg.dataInputException",
                    new String[] {
                            input.getName(), str(output)
                        });
        }
    }

    /**
     * Tells the Xchg engine to process input and make use of the output.
     * @param input an IXchgInput from one of Java's InputStream types
     * @param output an IXchgOutput from one of Java's OutputStream types
     */
    public void process(IXchgInput input, IXchgOutput output)
        throws TransformException, ConfigurationException {

        // Both input and output must be non-null, else a TransformException is thrown before
        // anything is read.
        if ((input != null) && (output != null)) {
        } else {
            throw new TransformException(3, "transform.msg.missingIo");
        }

        inputFileName = input.getName();

        log.log(0, new String[] {
                classname,
                "process",
                inputFileName,
                str(output)
            }, null);
        log.log(1, new String[] {
                inputFileName
            }, "transform.msg.readInput");

        // Only currentActiveMapping is reset, cleared, given the output and written; other
        // mappings still see elements through processElement but write nothing here.
        try {

            // make sure the active mapping is in its initial state
        currentActiveMapping.reset();
            // clear the field store for the mapping
        currentActiveMapping.clear();
            // Tell our chosen workers to go to work.

            currentActiveMapping.setOutput(output);
            
            input.setEngine(this);
            // getActiveMapping returns the same mapping as currentActiveMapping, so the input is
            // configured from the mapping that will write.
            input.configure(getActiveMapping().getInputConfigHash());
            boolean inputIsComplete = false;

            // perform the mapping and handle input fields processing
            
            try {

                // Unlike oldProcess, startWrite runs before the first chunk is read, and endWrite
                // below runs whether the single write or the chunked path was taken.
                currentActiveMapping.startWrite();

                // process the input, this sends full data paths
                // to the processElement method of Xchg

                inputIsComplete = input.process();

                if (!inputIsComplete) {
                    currentActiveMapping.continueWrite();
                } else {
                    currentActiveMapping.write();
                }
                
                while (!inputIsComplete) {
                    // Before each further chunk the mapping is reset and cleared and given the
                    // output again, then continueWrite appends what the chunk produced.
                    currentActiveMapping.reset();
                    currentActiveMapping.clear();

                    currentActiveMapping.setOutput(output);
                    
                    inputIsComplete = input.process();
                    currentActiveMapping.continueWrite();
                }

            } catch (ControlException ce) {
                // this doesn't indicate failure, the process was stopped
                // manually by one of the functions
            }

            // Also reached when a function stops the run with ControlException, so the output is
            // still ended and closed.
            currentActiveMapping.endWrite();
            input.close();
            output.close();
        } catch (IOException ioe) {
            throw new TransformException(3, "transform.msg.dataInputException",
                    new String[] {
                            input.getName(), str(output)
                        });
        }
    }

    /**
     * Returns the version of the Xchg formatting language that this class
     * supports.
     * @return the version of the language the class supports as a string
     */
    public static String getVersion() {
        return xchgVersion;
    }

    /**
     * Returns the name of the loaded xchg template. 
     */ 
    public String getXchgFileName() {
        return xchgFileName;
    }

    private void parseTemplateString(String templateString)
        throws TemplateException {
        // The template text is read through a StringReader, so strings and files go through the
        // same parser.
        StringReader myReader = new StringReader(templateString);
        parseTemplate(myReader);
    }

    private void parseTemplateFile(String fileName) throws TemplateException {
        // Wraps the name in a File and uses the File overload.
        File newFile = new File(fileName);
        parseTemplateFile(newFile);

    }

    private void parseTemplateFile(File newFile)
        throws TemplateException {
        try {
            // FileReader decodes with the platform default charset; a missing file becomes a
            // TemplateException carrying the exception message and the path.
            FileReader myReader = new FileReader(newFile);
            parseTemplate(myReader);
        } catch (FileNotFoundException fnfe) {
            throw new TemplateException(3,
                    "transform.msg.templateReadError", new String[] {
                            fnfe.getMessage(), str(newFile)
                        });
        }
    }

    /**
     * Returns an ArrayList of the fields in the loaded template.
     * @return an ArrayList with the InputMapField objects of the current
     * template
     */
    public ArrayList getInputMapFields() {
        // Every mapping appends its input fields into one shared list, in the order the mappings
        // appear in the template.
        ArrayList fieldsAndNames = new ArrayList();
        Iterator mapping_it = mappings.iterator();
        while (mapping_it.hasNext()) {
            ((Mapping) mapping_it.next()).getInputMapFields(fieldsAndNames);
        }
        return fieldsAndNames;
    }

    /**
     * Returns a string with the name of the input.
     * @return a string with the name of the current input
     */
    public String getInputName() {
        return inputFileName;
    }

    /**
     * Returns the format of the output, based on the active mapping
     * @return a string representing the format
     */
    public String getOutputFormat() {

        // With no mappings there is nothing to ask, so null is returned; otherwise the active
        // mapping's output format is used.
        if (mappings.size() < 1) {
            return null;
        }

        return getActiveMapping().getOutputFormat();
    }


    /**
     * Returns the format of the input, based on the active mapping
     * @return a string representing the format
     */
    public String getInputFormat() {

        // Same rule as getOutputFormat: null with no mappings, else the active mapping's input
        // format.
        if (mappings.size() < 1) {
            return null;
        }

        return getActiveMapping().getInputFormat();
    }

    /**
     * Indicates whether or not the current type of input is EDI.
     * @return a boolean that will be true if the mapping should use input
     * from an EDI file.
     */
    public boolean inputIsEDI() {
        // A prefix test, so any format name starting with "EDI" counts; it needs at least one
        // mapping, because getInputFormat returns null without one.
        return getInputFormat().startsWith(EDI_TYPE_START);
    }

    /**
     * Routes an input element to each of the mappings.
     * @param element an XchgElement to be processed by the current
     * mappings
     * @see Mapping
     */
    public void processElement(XchgElement element)
        throws IOException, TransformException {
        
        // Called back by the input for each element. Each mapping becomes active while it handles
        // the element, so code it reaches through getActiveMapping sees that mapping; after the
        // loop the last mapping stays active.
        log.log(0, new String[] {
                classname,
                "processElement",
                str(element)
            }, null);

        // pass the element to every Mapping, making each active in turn
        for(int i=0; i<  mappings.size(); ++i) {
            currentActiveMapping = (Mapping) mappings.get(i); 
	    currentActiveMapping.process(element);
        }
    }
    
    /**
     * replaceData
     *
     * @param incoming the string to check for replacement
     * @param fnName the name of the replacement function from
     * @return a string with the data after any indicated replacements
     */
    public String replaceData(String incoming, String fnName) {
        // The function name is upper-cased, matching the upper-case keys parseTemplate stores, so
        // the lookup ignores case; an unknown name returns the input unchanged.
        log("incoming str is " + incoming);
        // now try to replace the incoming string with a replacement
        log("fnName is " + fnName);
	
        String outgoing = incoming;
	// get the replacement function object, a map of strings
	Map repFn = (HashMap) replaceFunctions.get(fnName.toUpperCase());
	if (repFn != null) {
	    // Pairs run one after another in HashMap iteration order, so each sees the output of the
	    // earlier ones. Example: with pairs "a"->"b" and "b"->"c", "a" ends as "c" or as "b"
	    // depending on which pair comes first.
	    Iterator keys = repFn.keySet().iterator();
	    String matched_str = null;
	    String replace_str = null;

	    while (keys.hasNext()) {
		matched_str = (String) keys.next();
		replace_str = (String) repFn.get(matched_str);
		outgoing = replaceString(outgoing, matched_str, replace_str);
	    }
		    
	    return outgoing;
        }
        
        return outgoing;
    }
    
    /**
     * Does a string replace and returns the result.
     *
     * @param incoming the string to act on
     * @param match what we want to replace
     * @param replace what we're going to replace it with
     * 
     * @return a string with the data after any indicated replacements
     */
    private String replaceString(String incoming, String match, String replace) {
        // Replaces every occurrence, moving the search past the inserted text so replacement text
        // is never searched again. Example: "aaa", match "a", replace "aa": index 0 gives "aaaa"
        // and resumes at 2, index 2 gives "aaaaa" and resumes at 4, index 4 gives "aaaaaa" and
        // resumes at 6, where no match remains.
        String outgoing = incoming;
	int lastMatchLoc = 0, indexOf = 0;
	while ((indexOf = outgoing.indexOf(match, lastMatchLoc)) != -1) {
		outgoing = outgoing.substring(0, indexOf)+
			replace+outgoing.substring(indexOf + match.length());
		lastMatchLoc = indexOf + replace.length();
	}	
     
	return outgoing;
    }

    private void parseTemplate(Reader reader) throws TemplateException {
        // The Reader is handed to the SAX-based template parser.
        parseTemplate(new XchgTemplateParserSAX(reader));
    }

    /**
     * Reads the template tag by tag. Each tag's ID is checked against prevParserState to enforce
     * nesting, and a MAPPING tag hands the parser to Mapping.parseTemplate, which reads that
     * mapping's tags before control returns here.
     */
    private void parseTemplate(XchgTemplateParser parser)
        throws TemplateException {
        log.log(0, new String[] {
                classname,
                "parseTemplate",
                str(parser)
            }, null);

        XMLElement nextElement = null;
        Map currentConfigHash = null;
        try {
            int currentParserState=0;
            String nextReplaceFunctionName=null;
            String match=null, replace=null;

            while ((nextElement = parser.getNextTag()) != null) {
                // Tag names are upper-cased before the ID lookup, so tag case in the template does
                // not matter.
                currentParserState = parser.getTagIDForName(nextElement.getTagName().toUpperCase());

                switch (currentParserState) {
                case XchgTemplateParser.TRANSFORMTEMPLATE: // template root
                    parser.mark();
                case XchgTemplateParser.VERSION: // version
                    templateVersion = nextElement.getContents();
                    break;
                case XchgTemplateParser.TITLE: // title
                    templateTitle = nextElement.getContents();
                    break;
                case XchgTemplateParser.REPLACEFUNCTION: // replace function
                    // A REPLACEFUNCTION may follow REPLACEFUNCTIONS, another REPLACEFUNCTION, or a
                    // VALUE or PARAMETER of the previous function; anywhere else it throws while
                    // checking, and otherwise it is logged and still handled.
                    if (prevParserState != XchgTemplateParser.REPLACEFUNCTIONS && prevParserState != XchgTemplateParser.REPLACEFUNCTION && prevParserState != XchgTemplateParser.VALUE && prevParserState != XchgTemplateParser.PARAMETER) {
                        if (checkingTemplate) {
                            throw new TemplateException(3,
                                                        "transform.msg.unknownTag",
                                                        new String[] {
                                                            new Integer(prevParserState).toString(), nextElement.getTagName()
                                });
                        } else {
                            log.log(1,
                                    new String[] {
                                        new Integer(prevParserState).toString(), nextElement.getTagName()
                                    }, "transform.msg.unknownTag");
                        }
                    }

                    // get the name of the function
                    nextReplaceFunctionName = nextElement.getProperty("NAME");
                    // A function without a NAME is not registered. replaceFunctions maps the
                    // upper-cased name to a map of MATCH text to REPLACE text; a second function
                    // with the same name starts a new empty map and drops the earlier pairs.
                    if (nextReplaceFunctionName != null) {
                        // create a node in the replacement function hash that
                        // holds a hash of the match/replace pairs
                        replaceFunctions.put(nextReplaceFunctionName.toUpperCase(),
                                       new HashMap());

                        // check to see if there is a replace type and that it is
                        // JDBC. Create a hash to hold its configuration.
                        String replaceType = nextElement.getProperty("REPLACETYPE");
                        // Only a REPLACETYPE of JDBC, in any case, gets a settings map, and
                        // currentConfigHash keeps pointing at it for the PARAMETER tags that
                        // follow.
                        if ((replaceType != null) && (replaceType.length() > 0)) {
                           if ("JDBC".equalsIgnoreCase(replaceType)) {
                                currentConfigHash = new HashMap();
                                jdbcReplaceConfigHash.put(nextReplaceFunctionName.toUpperCase(), currentConfigHash);
                            }
                        }
                    }

                    break;
                case XchgTemplateParser.VALUE: // match/replace pair
                    // A VALUE must follow a REPLACEFUNCTION, VALUE or PARAMETER and needs a named
                    // function before it; otherwise it throws while checking, else it is logged.
                    if ((prevParserState != XchgTemplateParser.REPLACEFUNCTION && prevParserState != XchgTemplateParser.VALUE && prevParserState != XchgTemplateParser.PARAMETER) ||
                                           nextReplaceFunctionName == null) {
                        if (checkingTemplate) {
                            throw new TemplateException(
                                                        3,
                                                        "transform.msg.unknownTag",
                                                        new String[] {
                                                            new Integer(prevParserState).toString(),
                                                                nextElement.getTagName()
                                                                });
                        } else {
                            log.log(1,
                                    new String[] {
                                        new Integer(prevParserState).toString(), nextElement.getTagName()
                                    }, "transform.msg.unknownTag");
                        }
                    }

                    // get the settings
                    match = nextElement.getProperty("MATCH");
                    replace = nextElement.getProperty("REPLACE");

                    // add the two settings as a pair to the map
                    ((Map) replaceFunctions.get(nextReplaceFunctionName.toUpperCase())).put(match, replace);

                    break;
                case XchgTemplateParser.CUSTOMFUNCTION: // user function
                    if (prevParserState != XchgTemplateParser.FUNCTIONS) {
                    }
                    // hFunctions first maps NAME to the LOCATION string. When createMethod loads
                    // the method, the entry is replaced by the Method and the bare method name is
                    // added too: NAME "pkg.Util.trim" is reachable as "pkg.Util.trim" and as
                    // "trim". When loading fails, the LOCATION string stays.
                    String userFn = nextElement.getProperty("NAME");
                    String location = nextElement.getProperty("LOCATION");
                    hFunctions.put(userFn, location);
                    // a Java method in a folder or jar is called by its own name or by NAME
                    StringBuffer methodName = new StringBuffer();
                    Method userMethod = createMethod(nextElement, parser, methodName);
                    if (userMethod != null) {
                        hFunctions.put(userFn, userMethod);
                        hFunctions.put(methodName.toString(), userMethod);
                    }
                    break;
                case XchgTemplateParser.COMMENTFUNCTION: // comment function
                    if (prevParserState != XchgTemplateParser.COMMENTS) {
                    }
                    // Comment functions map NAME to VALUE; a later tag with the same NAME
                    // overwrites the earlier one.
                    String commentName = nextElement.getProperty("NAME");
                    String commentValue = nextElement.getProperty("VALUE");
                    commentFunctions.put(commentName, commentValue);

                    break;
                case XchgTemplateParser.MAPPING: // input mapping
                    // The new mapping is made active before it parses, because
                    // createXchgExpression reads the active mapping's input format and flags while
                    // the mapping's expressions are built; it joins the list after parsing,
                    // keeping template order.
                    Mapping mapping = new Mapping(this);
                    currentActiveMapping = mapping;
                    mapping.parseTemplate(parser);
                    // These lines print the mapping's source field keys through log(String), so
                    // they show only when isZLog is set.
                    log(" ");
                    log("HHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH");
                    Iterator iterator = (mapping.getSourceFields()).keySet().iterator();
                    while(iterator.hasNext()){
                         String key = (String)iterator.next();
                         log(key + " --- " );
                    }
                    log("HHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH");
                    // We are done parsing here. 
                    mappings.add(mapping);
                    break;
                case XchgTemplateParser.PARAMETER: // database configuration of a JDBC replace function
                    // PARAMETER follows the same ordering rule as VALUE; its NAME is upper-cased
                    // as the key in the settings map of the current JDBC replace function.
                    if ((prevParserState != XchgTemplateParser.REPLACEFUNCTION && prevParserState != XchgTemplateParser.VALUE && prevParserState != XchgTemplateParser.PARAMETER) ||
                                           nextReplaceFunctionName == null) {
                        if (checkingTemplate) {
                            throw new TemplateException(
                                                        3,
                                                        "transform.msg.unknownTag",
                                                        new String[] {
                                                            new Integer(prevParserState).toString(),
                                                                nextElement.getTagName()
                                                                });
                        } else {
                            log.log(1,
                                    new String[] {
                                        new Integer(prevParserState).toString(), nextElement.getTagName()
                                    }, "transform.msg.unknownTag");
                        }
                    }

                    // get the settings
                    String sName = nextElement.getProperty("NAME");
                    String sValue = nextElement.getProperty("VALUE");

                    // put the config key/value pair to config hash.
                    currentConfigHash.put(sName.toUpperCase(), sValue);
                    break;
                case XchgTemplateParser.VARS : // variables
                    break;
                case XchgTemplateParser.VAR : // variable
                    // A VAR must follow VARS or another VAR; otherwise it throws while checking,
                    // else it is logged and still stored.
                    if (prevParserState != XchgTemplateParser.VARS && prevParserState != XchgTemplateParser.VAR) {
                        if (checkingTemplate) {
                            throw new TemplateException(
                                                        3,
                                                        "transform.msg.unknownTag",
                                                        new String[] {
                                                            new Integer(prevParserState).toString(),
                                                                nextElement.getTagName()
                                                                });
                        } else {
                            log.log(1,
                                    new String[] {
                                        new Integer(prevParserState).toString(), nextElement.getTagName()
                                    }, "transform.msg.unknownTag");
                        }
                    }

                    String varName = nextElement.getProperty("NAME");
                    String varValue = nextElement.getProperty("VALUE");

		    try {	    
                    	// The variable goes into the global symbol table; a ParserException from
                    	// creating or inserting it becomes a TemplateException whether or not the
                    	// template is being checked.
                    	XchgSymbol symbol = XchgSymbol.getInstance(varName, varValue);
        		globalVars.insert(symbol);
		    } catch (ParserException pe) {
			throw new TemplateException(3, 
						    "transform.msg.variableError",
						    pe.getMessage());
		    }
		    break;
                // Container and metadata tags are accepted without doing anything, so they are not
                // reported as unknown.
                case XchgTemplateParser.TEMPLATEMETADATA:
                case XchgTemplateParser.MODIFIEDDATE:
                case XchgTemplateParser.UNIQUEID:
                case XchgTemplateParser.CUSTOMEREXTENSIONS:
                case XchgTemplateParser.FUNCTIONS:
                case XchgTemplateParser.COMMENTS:
                    break;
                case XchgTemplateParser.REPLACEFUNCTIONS:
                    break;                    
                default:
                    // An unrecognised tag throws while checking; otherwise it is only logged and
                    // parsing goes on.
                    if (checkingTemplate) {
                        throw new TemplateException(2,
                                                    "transform.msg.unknownTag",
                                                    new String[] {
                                                        nextElement.getTagName()
                            });
                    } else {
                        log.log(1, new String[] {
                                nextElement.getTagName()
                            }, "transform.msg.unknownTag");
                    }
                    break;
                 }
                 // Updated after every tag, unknown ones included, so the next nesting check
                 // compares against the tag just read.
                 prevParserState = currentParserState;
            }
        } catch (ControlException ce) {
            // A ControlException ends parsing without error; when the template is being checked,
            // it must then hold exactly one mapping.
            if (checkingTemplate) {
                if (mappings.size() != 1) {
                    throw new TemplateException(3, "transform.msg.templateError");
                }
            }
        }
    }

    /**
     * Create a goxmltransform name for the input from an expression.  The field
     * will either be an expression, an EDI or other field, or a program argument
     * or a script.  It is tagged by a character that is not allowed in the
     * specification for these fields so that an enclosing expression can not
     * mistake it as one of its elements.
     * @param expression a string with the value of the field in the goxmltransform name
     * determined by the first character
     */
    public Field createXchgExpression(String expression, FieldStore fieldSource)
        throws TemplateException {

        // A null or blank expression gives an unnamed Field whose value is "" and is never stored
        // in the FieldStore.
        List expressionTokens = null;
        if (expression == null || expression.trim().length() < 1) {
          Field result = new Field(Field.EMPTY_FIELD_NAME, Field.EMPTY_FIELD_CONTEXT);
          result.setValue("");
          return result;
         }
         char separator = GENERIC_TOKEN_SEPARATOR;

         // A Table source takes the whole expression as a single token, with no tokenizing or JDBC
         // handling.
         if (fieldSource instanceof Table){
             expressionTokens = new ArrayList();
             expressionTokens.add(expression);  
         }

         else{
         // For JDBC input the text before the last '/' names the table and the rest the column.
         // Example: "orders/id" sets TABLE to "orders", but only if no TABLE was stored yet, and
         // the expression becomes "id"; "a/b/c" gives table "a/b" and column "c".
         if ("JDBC".equals (currentActiveMapping.getInputFormat())) {
                   int loc0 = expression.lastIndexOf( CONTEXT_SEPARATOR_CHAR );
                   if  (loc0 !=-1) {
                       String table = expression.substring(0, loc0) ;
                       String column = expression.substring(loc0 + 1) ;
                       log("table is " + table +  " and column is " + column);
                       if (!currentActiveMapping.inputConfigHash.containsKey("TABLE")) {
                             currentActiveMapping.inputConfigHash.put("TABLE", table );
                       }
                      expression = column;
                   }           
         }
   
        // The expression is first tried as a full expression; if it parses and validates, it is
        // split on spaces by tokenizeXchgExpression, otherwise it stays one token.
        expressionTokens = ExpUtil.tokenize(expression);
        boolean isExpr = true;
        try {
          ExpParser p = new ExpParser(expressionTokens);
          List result = p.parse();
          ExpUtil.validateExpr(result);
        }
        catch (ParserException pe) {
          isExpr = false;
        }
        if (isExpr)
          expressionTokens = tokenizeXchgExpression(expression, separator);
        else {
          expressionTokens = new ArrayList();
          expressionTokens.add(expression);
        }
       }
       return createXchgExpressionInternal(expressionTokens,fieldSource);
    
    }
/**
 * Turns the token list into one Field: a single token is dispatched on its first non-blank
 * character, and several tokens become an operator chain in zParseMultiTokensExpr. An empty list
 * throws.
 */
protected Field createXchgExpressionInternal(List expressionTokens, FieldStore fieldSource)
        throws TemplateException {

        char separator = GENERIC_TOKEN_SEPARATOR;
        if (expressionTokens.size() < 1) {
            throw new TemplateException(3, "transform.msg.badExpressionSyntax");
        }

        if (expressionTokens.size() == 1) {
            String firstToken = (String) expressionTokens.get(0);
            char firstCharInExpression = firstToken.trim().charAt(0);
            Field result = new Field(Field.EMPTY_FIELD_NAME, Field.EMPTY_FIELD_CONTEXT);
            int whichArg;

            switch (firstCharInExpression) {
            // Example: "%2" reads args[1]. An index outside args leaves the value "", and the
            // field is kept in argFields so setArgs can fill it later; text after '%' that is not
            // a number gives "" and is not kept.
            case PROGRAM_ARGUMENT_MARKER:
                result.setValue("");
                try {
                    // decrement by one since the calling line starts at 1
                    whichArg =
                        Integer.parseInt(firstToken.substring(1)) - 1;
                    if (whichArg < args.length && whichArg >= 0) {
                        result.setValue(args[whichArg]);
                    }
                    argFields.add(new Object[] {result, Integer.valueOf(whichArg)});
                } catch (NumberFormatException nfe) {
                }
                return result;
            // Either quote character opens a literal; parseLiteral strips the quotes and sets the
            // value.
            case LITERAL_MARKER_ONE:
            case LITERAL_MARKER_TWO:
                parseLiteral
                    (firstToken, firstCharInExpression, result);
                return result;
            case FUNCTION_MARKER:
                return new Function(firstToken, this);
            // The brackets are stripped and the rest is used as a field path. Example: "[A/B]"
            // becomes "A/B"; a missing closing bracket is tolerated.
            case FIELD_LOOKUP_MARKER_OPEN:
                firstToken = firstToken.substring(1);
                if (firstToken.charAt(firstToken.length() - 1) ==
                    FIELD_LOOKUP_MARKER_CLOSE) {

                    firstToken = firstToken.substring(0,
                                                      firstToken.length() -
                                                      1);
                }
                // then fall through to the default return...
                break;
            case EXPRESSION_MARKER_OPEN:
                log("firstToken is " + firstToken);
                return new Expression(firstToken, this);
            default:
                break;
            }
            // this gets what appears to be the final element  
            String fieldName = 
                firstToken.substring(
                                     firstToken.lastIndexOf(CONTEXT_SEPARATOR_STRING) + 1);
            // The field name is the text after the last '/', or the whole token without one:
            // "A/B/C" gives "C". Only the context path gets the multi-input or GOXMLDB prefix; the
            // name does not.
            if (currentActiveMapping.multipleInput) {
              firstToken = MULTI_INPUT_CONTEXT + firstToken;
            }
            else
            if (currentActiveMapping.goxmlDBInput) {
              firstToken = GOXMLDB_INPUT_CONTEXT + firstToken;
            }
            return lookupOrAddField(fieldName, firstToken, fieldSource);
        } else {
            return zParseMultiTokensExpr(expressionTokens, fieldSource);
        }
    }
/**
 * Works on Token objects rather than strings: a single token goes by its type, and several tokens
 * become one Expression.
 */
protected Field zParseInput(List expressionTokens, FieldStore fieldSource)
        throws TemplateException{
  if (expressionTokens.size() == 1) {
    Token firstToken = (Token) expressionTokens.get(0);
    return zParseSingleTokenExpr(firstToken, fieldSource);
  }
  else
     return zParseMultiTokensAsExpression(expressionTokens, fieldSource);
}
/**
 * Maps one Token to a Field by its type; an unknown type throws whether or not the template is
 * being checked.
 */
private Field zParseSingleTokenExpr(Token expressionToken, FieldStore fieldSource)
        throws TemplateException {
  Field result = new Field(Field.EMPTY_FIELD_NAME, Field.EMPTY_FIELD_CONTEXT);
  String  content = expressionToken.content;
  switch (expressionToken.type){
  case Token.FIELD: // tag
   {

     // The full content is the context path and the text after its last '/' is the field name, so
     // a trailing element equal to the name is dropped from the context by lookupOrAddField.
     String fieldName = content.substring(content.lastIndexOf(CONTEXT_SEPARATOR_STRING) + 1);
     return lookupOrAddField(fieldName, content, fieldSource);

   }
  case Token.CONSTANT: // literal
    // The first and last characters are removed without checking them, so "'abc'" gives "abc"; the
    // content needs at least two characters.
    result.setValue(content.substring(1,content.length()-1));
    return result;
  case Token.FUNCTION: // function
    return new Function(content, this);
  case Token.EXPRESSION: // expression
    return new Expression(content, this);
  default:
    log("token type is " + expressionToken.type);    
    log("token content is " + content);
    throw new TemplateException(3, "transform.msg.badExpressionSyntax");
  }

}
private Field zParseMultiTokensAsExpression(List expressionTokens,FieldStore source)
      throws TemplateException{
       // The whole token list is handed to Expression as it is; the source is not used.
       return new Expression(expressionTokens, this);
}
/**
 * The opening marker is always removed; the last character is removed only when it equals that
 * marker. Example: "'abc'" and "'abc" both give "abc", while "'abc\"" keeps its trailing double
 * quote.
 */
private void parseLiteral
        (String firstToken, char firstChar, Field result) {

        // this gets rid of the literal marker at the beginning
        String literalValue = firstToken.substring(1);

        // if there is a second literal marker, get rid of it so that
        // only the literal value remains
        if (literalValue.length() > 0 &&
            literalValue.charAt(literalValue.length() - 1) ==
            firstChar) {

            literalValue = literalValue.substring(0, literalValue.length() - 1);
        }

        log.log(1, new String[] {
                literalValue
            }, "transform.msg.literalCreation");

        result.setValue(literalValue);
    }

    private Field parseMultiTokensExpr
        (List expressionTokens, FieldStore fieldSource)
        throws TemplateException {

        // go through the tokens, one at a time, looking up or making a field and
        // adding it to the list, creating context nodes from field tokens
        String nextFieldName = null;
        List contextSoFar = new ArrayList();

        Field firstField = null, lastTokenField=null ;

        for (Iterator token_it = expressionTokens.iterator();
             token_it.hasNext(); ) {

            // get the next token as a field
            Field nextTokenField =  createXchgExpression
                ((String) token_it.next(), fieldSource);
            nextFieldName = nextTokenField.getName();

            if (Function.isOperator(nextFieldName)) {
              
                String operator = nextFieldName;
		if (contextSoFar.size() > 0) {
       
            	   ((XchgElement) contextSoFar.get(contextSoFar.size() - 1)).getName();
                   firstField = lastTokenField;

                } 
              
                List objs = copyIteratorToVector(token_it);
                Field secondField = createXchgExpressionInternal(objs, fieldSource);
                log("first field is " + firstField.dump());
                log("second field is " + secondField.dump());
                return new Function(operator, firstField, secondField, this);
            }

            if (firstField != null) {
                if (checkingTemplate) {
                    throw new TemplateException(3,
                                                "transform.msg.badExpressionSyntax",
                                                new String[] {
                                                    str(firstField), nextFieldName
                            });
                } else {
                    log.log(3,
                            new String[] {
                                str(firstField), nextFieldName
                            }, "transform.msg.badExpressionSyntax");
                }
            }

            // done building context string
            // start adding fields
            if (contextSoFar.size() > 0) {
                XchgElement lastElt = (XchgElement) contextSoFar.get(contextSoFar.size() - 1);
                XchgElement newElt = new XchgElement(lastElt.getName() +
                                                     GENERIC_TOKEN_SEPARATOR +
                                                     nextFieldName, nextTokenField.getValue(), null);

                contextSoFar.set(contextSoFar.size() - 1, newElt);

            } else {
                int attrLoc = -1;
                String nameStr = nextFieldName;
                if (nameStr != null) {
                    if ((attrLoc = nameStr.indexOf(ATTRIBUTE_SEPARATOR_CHAR)) != -1) {
                        nameStr = nameStr.substring(0, attrLoc);
                    }
                }
                contextSoFar.add(new XchgElement(nameStr, nextTokenField.getValue(), null));
            }

            lastTokenField = nextTokenField;

        }

        if (contextSoFar.size() > 0) {
            if (firstField != null) {
                if (checkingTemplate) {
                    throw new TemplateException(3,
                                                "transform.msg.badExpressionSyntax",
                                                new String[] {
                                                    str(firstField.getContext()), firstField.getValue(), nextFieldName
                            });
                } else {
                    log.log(3,
                            new String[] {
                                str(firstField.getContext()), firstField.getValue(), nextFieldName
                            }, "transform.msg.badExpressionSyntax");
                }
            }
            List contextClone = (List) ((ArrayList) contextSoFar).clone();

            // Here we get at the bottom of the context, the last element is a field name
            // then create a Field instance for it. If already there, just return it.
              
            firstField = lookupOrAddField(((XchgElement)
                                           contextClone.get(contextClone.size() - 1)).getName(),
                                          contextClone, fieldSource);
        }
        return firstField;
    }
    
    /**
     * Combines tokens left to right into nested Functions with no precedence. Example: "A + B * C"
     * builds Function("+", A, B) and then Function("*", that, C). An operator first, two operators
     * in a row, or two operands in a row throws.
     */
    private Field zParseMultiTokensExpr
        (List expressionTokens, FieldStore fieldSource)
        throws TemplateException {
        // go through the tokens, one at a time, combining
        // operand / operator / operand triples into functions

        // Function.isOperator tells us if we have an operator
        String nextFieldName = null;
        Field ret = null;
        int START = 0;
        int OPERATOR = 1;
        int OPERAND = 2;
        Stack operatorStack = new Stack();
        Stack operandStack = new Stack();
        int state = START;

        // go through the token list 
        for (Iterator token_it = expressionTokens.iterator();
             token_it.hasNext(); ) {

            // get the next token as a field
            Field nextTokenField =  createXchgExpression
                ((String) token_it.next(), fieldSource);
            nextFieldName = nextTokenField.getName();

            // Each named token is also looked up or added in the field store here; the result is
            // not kept.
            if (nextFieldName != null)
                lookupOrAddField
                    (nextFieldName, nextTokenField.getContext(), fieldSource);

            if (Function.isOperator(nextFieldName)) {
              
              if (state != OPERAND)
                 throw new TemplateException(3,
                                                "transform.msg.badExpressionSyntax",
                                                new String[] {
                                                    str(nextTokenField), nextFieldName
                             });
              
                    operatorStack.push(nextFieldName);
                    state = OPERATOR;
            }
            else {
              if (state == START) {
                operandStack.push(nextTokenField);
                state = OPERAND;
              }
              else if (state == OPERATOR) {
                 String operator = (String) operatorStack.pop();
                 Field firstField = (Field) operandStack.pop();
                 ret= new Function(operator, firstField, nextTokenField, this);
                 operandStack.push(ret);
                 state = OPERAND;
              }
              else
                 throw new TemplateException(3,
                                                "transform.msg.badExpressionSyntax",
                                                new String[] {
                                                    str(nextTokenField), nextFieldName
                             });
            }
       } 
   // Returns the last Function built, so a trailing operator is ignored and a list such as "A +"
   // returns null.
   return ret;     
    }
   
   
  /**
   * Uses the name and context of an existing Field to find or create the stored one.
   */
  private Field lookupOrAddField
        (Field fieldToLookup, FieldStore fieldSource) {
        return lookupOrAddField
            (fieldToLookup.getName(), fieldToLookup.getContext(), fieldSource);
    }

    /**
     * Parses the path string with makeContext first; the name is matched against the last element
     * there.
     */
    private Field lookupOrAddField
        (String name, String contextString, FieldStore fieldSource) {

        return lookupOrAddField(name, makeContext(contextString), fieldSource);
    }    
    
  /**
   * The passed list is changed in place: when its last element has the field's own name it is
   * removed, so path "A/B/C" with name "C" stores context [A, B]. An existing field with that name
   * and context is returned; else a new one is created and stored, and a null source gives a new
   * unstored field on every call.
   */
  private Field lookupOrAddField
        (String name, List context, FieldStore fieldSource) {

        if (context != null) {
            if (context.size() > 0) 
            {
                // drop the last context element if it is the field itself
                if(((XchgElement)context.get(context.size() - 1)).getName().equals(name))
                {
                    context.remove(context.size() - 1);
                }
            }
        }

        Field field = null;

        // fields are gotten from in and put out to fieldStore
        // null source only for testing
        if (fieldSource == null || 
                (field = fieldSource.getField(name, context)) == null) 
        {

            field = new Field(name, context);

            if (fieldSource != null) 
            {
                fieldSource.storeField(field);
            }
        }

        return field;
    }

/**
 * Splits a path into XchgElements at each '/', e.g. "ROOT/ID_A/B" gives ROOT, ID_A, B. A leading
 * '/' or "//" yields an element with an empty name, and an empty string gives an empty list.
 */
private List makeContext(String contextString) 
{
        // what we'll return
        ArrayList context = new ArrayList();

        // buffer for lookup keys that will make up the context
        StringBuffer name = new StringBuffer();
        StringBuffer value = new StringBuffer();
        StringBuffer bufToUse = name;

        // an element may carry a lookup keyword such as 'NAME=value=other',
        // in which case everything after the first = is kept as the value
        char[] contextArray = contextString.toCharArray();

        // we'll do this field-by-field
        for (int i = 0; i < contextArray.length; i++) {

            // watch for / separator. But it may be the last
            // = separator -- this is actually a hack, since if there are other
            // keys in the context
            if (contextArray[i] != CONTEXT_SEPARATOR_CHAR
                    && i + 1 < contextArray.length) 
            {

                // An '=' switches to the value buffer and is not kept; later '=' characters are
                // dropped too, so "K=a=b" gives name "K" and value "ab". As the last character,
                // '=' is kept in the current buffer instead, so "K=" becomes name "K=".
                if (contextArray[i] == VALUE_SEPARATOR_CHAR) 
                {

                    bufToUse = value;

                } else {

                    bufToUse.append(contextArray[i]);
                }
            } else {

                // if we're happened on the last element, then add it as part
                // of the name
                // or value as the case may be
                if (contextArray[i] != CONTEXT_SEPARATOR_CHAR) {
                    bufToUse.append(contextArray[i]);
                }

                // the two separators have been found
                // create an XchgElement and add it to the context
                // no value if no assignment, so that a keyword
                // is not mistaken for an empty value
                String curValue = null;
                // An element with no '=' gets a null value rather than "", so a bare name is not
                // read as a lookup for an empty value.
                if (value.length() > 0) {
                    curValue = value.toString();
                }

                int attrLoc = -1;
                String nameStr = name.toString();
                // The name is cut at '@' after the value is split off, so "A@x=1" gives name "A"
                // and value "1".
                if ((attrLoc = nameStr.indexOf(ATTRIBUTE_SEPARATOR_CHAR)) != -1) {
                    nameStr = nameStr.substring(0, attrLoc);
                }

                XchgElement nextField = new XchgElement(nameStr, curValue, null);

                context.add(nextField);

                // reset buffer for next pass
                name = new StringBuffer();
                value = new StringBuffer();
                bufToUse = name;
            }
        }

        return context;
    }

    // copies an Iterator into a vector
    public List copyIteratorToVector(Iterator i) {
        // Takes whatever the iterator has not yet returned, which uses it up; the caller's loop
        // then stops. A null iterator returns null.
        if (i == null) {
            return null;
        }

        // just transferring from one to the other
        List vectorOfIteratorObjects = new ArrayList();

        while (i.hasNext()) {
            vectorOfIteratorObjects.add(i.next());
        }

        return vectorOfIteratorObjects;
    }

protected ArrayList tokenizeXchgExpression
(String expression, char tokenSeparator) throws TemplateException {

	ArrayList strTokens = new ArrayList();

        expression = expression.trim();
        int commaLoc, openParenLoc, closeParenLoc, singleQuoteLoc,
                doubleQuoteLoc, tokenSeparatorLoc, openBracketLoc,
                closeBracketLoc;

        // Counts in tokenCharCount are kept per position in this string and run over the whole
        // expression, not per token.
        String tokenChars = ", ()[]'\"";
        
        commaLoc = tokenChars.indexOf(FUNCTION_ARGUMENT_SEPARATOR);
        openParenLoc = tokenChars.indexOf(FUNCTION_ARGUMENT_OPEN);
        closeParenLoc = tokenChars.indexOf(FUNCTION_ARGUMENT_CLOSE);
        openBracketLoc = tokenChars.indexOf(FIELD_LOOKUP_MARKER_OPEN);
        closeBracketLoc = tokenChars.indexOf(FIELD_LOOKUP_MARKER_CLOSE);
        singleQuoteLoc = tokenChars.indexOf(LITERAL_MARKER_ONE);
        doubleQuoteLoc = tokenChars.indexOf(LITERAL_MARKER_TWO);
	tokenSeparatorLoc = tokenChars.indexOf(tokenSeparator);
	// A separator that is not one of these characters falls back to the comma.
	if (tokenSeparatorLoc == -1) tokenSeparatorLoc = commaLoc;

	char[] caMapChars = expression.toCharArray();
	StringBuffer sbCurToken = new StringBuffer(DEFAULT_STRING_BUFFER_SIZE);
	int tmpLoc;

	int[] tokenCharCount = new int[tokenChars.length()];

	for (int i = 0; i < caMapChars.length; i++) {
		tmpLoc = tokenChars.indexOf(caMapChars[i]);

		// An odd quote count means a literal is open: every character is kept, and only quote
		// characters are counted so the closing one can be seen.
		if ((tokenCharCount[singleQuoteLoc] % 2) == 1 || 
				(tokenCharCount[doubleQuoteLoc] % 2) == 1) {

			sbCurToken.append(caMapChars[i]);

			// need to keep track of these inside quotes
			if (tmpLoc == singleQuoteLoc || tmpLoc == doubleQuoteLoc) {
				tokenCharCount[tmpLoc]++;
			}
		} else if (tmpLoc == tokenSeparatorLoc &&
			(tokenCharCount[openParenLoc] == tokenCharCount[closeParenLoc]) &&
			(tokenCharCount[openBracketLoc] == tokenCharCount[closeBracketLoc])) {

			// a separator outside any parens, brackets and quotes
			// ends the current token

          		strTokens.add( sbCurToken.toString().trim());
			// start over...
			sbCurToken = new StringBuffer(DEFAULT_STRING_BUFFER_SIZE);
		} else {
			// Outside a literal every non-separator character is kept, and opening or closing
			// characters are counted.
			sbCurToken.append(caMapChars[i]);
			if (tmpLoc != -1) {
				tokenCharCount[tmpLoc]++;
				// A closing parenthesis with no opening one before it is an error: it throws while
				// checking, else the problem is logged and null is returned instead of tokens.
				if (tokenCharCount[openParenLoc] <
				    tokenCharCount[closeParenLoc]) {

					if (checkingTemplate) {
						throw new TemplateException (
							3,
							"transform.msg.badExpressionParens",
							new String[] {
								expression
							});
					} else {
						log.log (
							3,
							new String[] {
								expression
							},
							"transform.msg.badExpressionParens");
					}
					return null;
				}
			}
		}
	}

	// The last token has no separator after it, so it is added here unless the expression was
	// empty after trimming.
	if (caMapChars.length > 0) {
          strTokens.add(sbCurToken.toString().trim());
        }

        return strTokens;
    }

    /**
     * @return Returns the activeMapping.
     */
    public Mapping getActiveMapping() {
        // The value set by parsing, by processElement, or by setActiveMapping and
        // setNextMappingActive.
        return currentActiveMapping;
    }
    
    protected void setActiveMapping(Mapping mapping) {
        // The mapping becomes active and is appended to the list only if the list does not already
        // contain it.
        currentActiveMapping = mapping;
        if (!mappings.contains(mapping))
            mappings.add(mapping);
    }
    
    /**
     * Moves through the mappings in a circle. Example with three: index 2 wraps to 0. With no
     * active mapping, or one not in the list, indexOf gives -1 and the first becomes active; an
     * empty or null list changes nothing.
     */
    protected void setNextMappingActive() {
        int whichMappingIsActive = -1;
        
        if (mappings != null && mappings.size() > 0) {
        	if (currentActiveMapping != null) {
        		whichMappingIsActive = mappings.indexOf(currentActiveMapping);
        		if (whichMappingIsActive == (mappings.size() - 1)) {
                    whichMappingIsActive = -1;
                }
        	}
            
            currentActiveMapping = (Mapping) mappings.get(whichMappingIsActive + 1);
        }
    }

    /**
     * Returns a pseudo-string for an object if it is not a string -- used for
     * logging purposes.
     * @param obj the object to create a string for
     * @return the object parameter as a string
     */
    public static String str(Object obj) {
        // Delegates to TransformUtils.str for the text of a log argument.
        return TransformUtils.str(obj);
    }

    public static String getName() {
        return name;
    }

    /**
     * Replaces the arguments and refreshes every %n field built so far. Example: args {"x"} sets
     * %1 to "x" and %2 to "".
     */
    public void setArgs(String[] newArgs) {
        args = newArgs;
        for (Iterator i = argFields.iterator(); i.hasNext();) {
            Object[] argField = (Object[]) i.next();
            int whichArg = ((Integer) argField[1]).intValue();
            ((Field) argField[0]).setValue(whichArg < args.length && whichArg >= 0 ? args[whichArg] : "");
        }
    }

    /**
     * NAME is split at its last dot into class and method, e.g. "pkg.Util.trim" gives class
     * "pkg.Util" and method "trim"; the method name is added to origName unless it ends in a
     * digit. Returns null when the method can't be found.
     */
    public Method createMethod(
        XMLElement functionElement,
        XchgTemplateParser parser,
        StringBuffer origName)
        throws TemplateException {

        Method newMethod = null;
        int iNumArgs = 0;
        String name = null,
            parameters = null,
            language = null,
            location = null;

        try {
            name = functionElement.getProperty("NAME");
            parameters = functionElement.getProperty("PARAMSNUM");
            language = "Java";
            location = functionElement.getProperty("LOCATION");

            // create the method
            if (!language.toUpperCase().equals("JAVA")) {
                log.log(
                    2,
                    new String[] { language },
                    "transform.msg.languageNotSupported");
            } else {
                // java-specific stuff

                // get the class name and the method name
                int dotloc = name.lastIndexOf(".");
                String className = (dotloc != -1) ? name.substring(0, dotloc) : "";
                String methodName = name.substring(dotloc + 1);

                if (Character.isDigit(methodName.charAt(methodName.length() - 1))) {

                    log.log(
                        2,
                        new String[] { methodName },
                        "transform.msg.badMethodSyntax");
                } else {

                    // set the original name
                    origName.append(methodName);
                }

                try {
                    // load the class from the given location
                    File classFile = new File(location);
                    Vector classRepository = new Vector();
                    classRepository.add(new ClassRepository(classFile, null));
                    AdaptiveClassLoader classloader = new AdaptiveClassLoader();
                    classloader.setRepository(classRepository);

                    Class clazz = classloader.loadClass(className);

                    // PARAMSNUM gives the number of String parameters, e.g. "2" looks up
                    // trim(String, String). getMethod finds public methods only; lookup and
                    // number-format failures are swallowed, leaving the result null.
                    iNumArgs = new Integer(parameters).intValue();
                    Class[] paramTypes = new Class[iNumArgs];
        
                    // add enough classes to make up the argument number
                    for (int j = 0; j < iNumArgs; j++) {

                        paramTypes[j] = String.class;
                    }        

                    // get the method to use
                    newMethod = clazz.getMethod(methodName, paramTypes);
                } catch (NumberFormatException nfe) {
                } catch (ClassNotFoundException cnfe) {
                } catch (NoSuchMethodException nsme) {
                } catch (SecurityException se) {
                } catch (IllegalArgumentException iae) {
                }
            }

            // log the creation
            log.log(
                0,
                new String[] { str(origName), str(newMethod)},
                "transform.msg.methodCreated");

        } catch (NullPointerException npe) {

            // A missing NAME or LOCATION surfaces here as a NullPointerException; it throws while
            // checking, otherwise it is logged and null is returned.
            if (checkingTemplate) {
                throw new TemplateException(
                    2,
                    "transform.msg.missingFunctionAttr",
                    new String[] {
                        "NAME",
                        name,
                        "LANGUAGE",
                        language,
                        "LOCATION",
                        location,
                        "PARAMSIN",
                        parameters,
                        });

            } else {
                log.log(
                    2,
                    new String[] {
                        "NAME",
                        name,
                        "LANGUAGE",
                        language,
                        "LOCATION",
                        location,
                        "PARAMSIN",
                        parameters,
                        },
                    "transform.msg.missingFunctionAttr");
            }
        }

        return newMethod;
    }
 /**
  * Debug output that goes to standard output only while isZLog is set.
  */
 public  void log (String str){
     if (isZLog)System.out.println(str);
 }
 public static String getRegistryURL(){
        	// An empty configured value is replaced with the default, as well as a missing one.
        	String ret = getProperty(REGISTRY_URL_PROPERTY,DEFAULT_REGISTRY_URL);
        	if (ret == null || ret.length() == 0){
            		ret = DEFAULT_REGISTRY_URL;   	
        	}
        	return ret;
 }
  public static String getLicenseFileName(){
	  // Read lazily, so the property is looked up once when init has not already filled the name.
	  if (licensefname.length() == 0) {
             licensefname = getProperty(
                                        LICENSE_FILE_KEY, DEFAULT_LICENSE_FILE);
    	  }
	 return licensefname;
  }

  public void setVariable (String name, String value, boolean replace) 
	throws TemplateException {

	try {
          // The replace flag is passed to the symbol table's insert; a ParserException becomes a
          // TemplateException.
          XchgSymbol s = XchgSymbol.getInstance(name, value);
          globalVars.insert(s, replace);
	} catch (ParserException pe) {
	  throw new TemplateException(3, 
					"transform.msg.variableSetError",
					pe.getMessage());
	}

  }

} // End of class
