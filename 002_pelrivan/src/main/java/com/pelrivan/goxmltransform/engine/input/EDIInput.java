package com.pelrivan.goxmltransform.engine.input;

import com.pelrivan.goxmltransform.engine.ControlException;
import com.pelrivan.goxmltransform.engine.Field;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.goxmltransform.engine.XchgElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Transform EDI data into a stream of {@link XchgElement}s.  EDI is by
 * nature a line based file format while XML is a hierarchical object model,
 * so the segments are read one at a time and their fields are passed on to
 * the engine.<p>
 *
 * A context tree is built from the source fields of the active mapping.
 * As each field arrives, the contexts it could belong to are matched against
 * the stack of fields seen so far, and a repeated context field closes the
 * data group it started.
 */
public class EDIInput implements IXchgInput {


    /**
     * Class name - used for logging.
     */
    private static final String classname = EDIInput.class.getName();

    private String ediType = null;         // EDI format type
    private char inputSeparator = '\0';      // Field separator
    private String lineSeparator = null;      // Line separator
    private boolean transportFound = false; // Holds state of transport lookahead
    private boolean groupFound = false;     // Holds state of group lookahead
    private List transportLine = null;      // Holds ISA line
    private List groupLine = null;          // Holds GS line
    private boolean insideTRANSPORT = false;  // State flag for this process
    private boolean transformPerTransaction = true; // Process one transaction block per call

    private BufferedReader ediReader = null;
    private String fileName = null;
    private Xchg engine = null;
    private XchgElement xchgElem = null;

    // Keep a list of fields which are contexts
    private List possibleContextFields = null;
    private ContextMatcher contextBase = null;
    /**
     * Live field stack for one call of process(), newest first. It is replaced at the start of
     * every call.
     */
    private List fields = new ArrayList();

    /**
     * EDI enums and mappings to segment names.
     */
    public static final int UNKNOWN_TAG = -1;
    public static final int TRANSPORT = 0;
    public static final int GROUP = 1;
    public static final int TRANSACTION_START = 2;
    public static final int TRANSACTION_END = 3;
    /**
     * The positions here must match the TRANSPORT to TRANSACTION_END constants, which index this
     * array.
     */
    private static final String[] aEDITags =
    {
        "ISA", "GS", "ST", "SE"
    };

    /**
     * Get segment name.
     * @param which Int representing the segment
     * @return String identifying the segment name
     */
    protected String getSegmentName(int which)
    {
        // Out-of-range values give null, which equals no segment tag.
        if (which >= 0 && which < aEDITags.length)
            return aEDITags[which];
        else
            return null;
    }


    /**
     * Construct an EDI input processor from a BufferedReader.
     * @param fileReader
     */
    public EDIInput(BufferedReader fileReader) throws TransformException
    {
        Xchg.log.log(0,
                new String[] { classname, "constructor", fileReader.toString() }, null);
        ediReader = fileReader;
        fileName = "EDI Reader input";
    }

    /**
     * Construct an EDI input processor from a File.
     * @param file
     */

    public EDIInput(File file) throws TransformException
    {
        // Open the file for reading.
        Xchg.log.log(0,
                new String[] { classname, "constructor", file.getPath() }, null);

        try
        {
            fileName = file.getName();
            ediReader = new BufferedReader(new FileReader(file));
        }
        catch (FileNotFoundException fnfe)
        {
            throw new TransformException(3, "transform.msg.fileLoadProblem", new String[] { "EDI", file.getPath() });
        }
    }

    /**
     * Construct an EDI input processor from a String.
     * @param ediMessage
     */
    public EDIInput(String ediMessage)
    {
        Xchg.log.log(0,
                new String[] { classname, "constructor" }, null);

        // Read from the String.
        ediReader = new BufferedReader(new StringReader(ediMessage));
        fileName = "EDI String input";
    }

    /**
     * Checks the first column and return false if blank line.
     * Throws an exception if we reach the end of the transaction block
     * @param type Segment type
     * @return True if legitimate data, false if blank line
     */
    public boolean checkEDISegmentType(String type) throws ControlException
    {

        if (type.length() > 0)
        {
            // Only "SE" throws. END_OF_RECORD is what process() treats as the end of a
            // transaction block.
            if (type.equals(getSegmentName(TRANSACTION_END)))
            {
                throw new ControlException(ControlException.END_OF_RECORD);
            }
            return true;
        }
        return false;
    }

    /**
     * Closes the file.
     */
    public void close() throws java.io.IOException
    {
        Xchg.log.log(0,
                new String[] { classname, "close", String.valueOf(ediReader) }, null);

        if (ediReader != null)
            ediReader.close();
        // Clearing the reader makes later process() or getAllEDIFields() calls fail with a
        // null-input error.
        ediReader = null;
    }

    /**
     * Reads the first characters of the EDI input.  Extracts the EDI separator
     * character from them, which is then used to parse through the file.
     * @param in Input buffer stream
     */
    public void getEDISeparator(BufferedReader in)
    throws java.io.IOException, ControlException
    {

        // Default seperator in case we cannot determine the real one
        inputSeparator = '*';

        // temporary working copy of what sample EDI records start with
        String transportName = getSegmentName(TRANSPORT);
        String transactionStart = getSegmentName(TRANSACTION_START);
        int nLen = 5;        // amount of separator we're looking for
        int found = -1;      // separator we've found

        if (in == null)
            throw new ControlException(ControlException.END_OF_INPUT);

        // The mark covers exactly the five characters read below, so the reset leaves the stream
        // at the first character for the segment readers.
        in.mark(nLen);
        char cBuffer[] = new char[nLen];

        // At least four characters are needed, because the separator can sit at index 3, right
        // after "ISA".
        if (in.read(cBuffer, 0, nLen) < nLen - 1)
            throw new ControlException(ControlException.END_OF_INPUT);

        // Search through buffer for the location of the separator
        for (int i = 0; i < nLen && i < transportName.length(); i++)
        {
            if (cBuffer[i] != transportName.charAt(i))
            {
                found = -1;
                break;
            }
            found = i + 1;
        }

        // found is index of the separator
        if (found == -1)
        {
            for (int i = 0; i < nLen && i < transactionStart.length(); i++)
            {
                if (cBuffer[i] != transactionStart.charAt(i))
                {
                    found = -1;
                    break;
                }
                found = i + 1;
            }
        }

        // found is the length of the matched tag, which is also the index of the character after
        // it. "ISA*00" gives found 3 and separator '*'; "ST|85" gives found 2 and separator '|'.
        // Input starting with neither tag keeps the '*' default.
        if (found != -1)
            inputSeparator = cBuffer[found];

        // Reset in position to beginning of stream
        in.reset();
    }

    /**
     * Set line separator (if not present then readLine will be used)
     * @param newS New line separator String
     */
    public void setLineSeparator(String newS)
    {
        lineSeparator = newS;
    }

    /**
     * Read the next line
     * @param in The input stream
     */
    public String readLine(BufferedReader in) throws java.io.IOException
    {
        // Without a configured delimiter, segments are plain text lines.
        if (lineSeparator == null || lineSeparator.length() < 1)
            return in.readLine();
        StringBuffer lineSoFar = new StringBuffer();
        try
        {
            while (true)
            {
                int bufInt = in.read();
                char buf = (char) bufInt;
                if (bufInt < 0)
                {
                    lineSoFar = null; // null value signals end of input below
                    throw new IOException("Done reading");
                }
                else if (buf == lineSeparator.charAt(0))
                {
                    if (lineSeparator.length() < 2)
                        return lineSoFar.toString().trim();
                    // If the line separator is longer than one character save
                    // the current position so we may back up if necessary
                    try
                    {
                        // For a multi-character separator the following characters are read ahead
                        // under a mark. On a mismatch the stream is reset, and only the first
                        // character joins the line.
                        in.mark(lineSeparator.length());
                        char moreBuf[] = new char[lineSeparator.length()];
                        in.read(moreBuf, 1, lineSeparator.length() - 1);
                        moreBuf[0] = buf;
                        if (lineSeparator.equals(new String(moreBuf, 0, lineSeparator.length())))
                            return lineSoFar.toString().trim();
                        in.reset();
                    }
                    catch (IOException ioe)
                    {
                        lineSoFar.append(buf);
                        return lineSoFar.toString().trim();
                    }
                }
                lineSoFar.append(buf);
            }
        }
        catch (IOException ioe)
        {
            if (lineSoFar == null)
                return null;
            return lineSoFar.toString().trim();
        }
    }

    /**
     * Returns name of the file being processed.
     * @return File name
     */
    public String getName()
    {
        Xchg.log.log(0,
                new String[] { classname, "getName" }, null);
        return fileName;
    }

    private static Vector copyListToVector(List al)  
    {
       Vector<Object> vecToReturn = new Vector<Object>();
       Iterator i = al.iterator();
       while(i.hasNext())
       {
          vecToReturn.add(i.next());
       }
       return vecToReturn;
    }

    /**
     * Returns the entire contents of the EDI input.
     * @return - Vector of vectors
     * @throws TransformException
     */
    public Vector getAllEDIFields() throws TransformException
    {
        if (ediReader == null)
        {
            throw new TransformException(3, "transform.msg.nullInput");
        }
        Vector vectorToReturn = new Vector();

        try
        {
            // The separator is determined here as well, since this method reads the input without
            // going through process().
            getEDISeparator(ediReader);
            List aEDILine;

            // Read in fields
            for (aEDILine = getNextEDILine(ediReader); aEDILine != null; aEDILine = getNextEDILine(ediReader))
            {
                Vector vEDILine = copyListToVector(aEDILine);
                    vectorToReturn.add(vEDILine);
                }
            }
            catch (ControlException ce)
            {
                // At end of input just return what was read
            }
            catch (IOException ioe)
            {
                throw new TransformException(3, "transform.msg.dataInputException");
            }

            return vectorToReturn;
        }


    /**
     * Get the next line.
     * @param in The input
     */
    public List getNextEDILine(BufferedReader in)
        throws java.io.IOException, ControlException
    {
        String nextLine;
        if ((nextLine = readLine(in)) != null)
        {
            List vectorOfFields = new ArrayList();
            int start = 0, i, len = 0;
            char[] nextLineChars = nextLine.toCharArray();

            // Read in all characters (one char at a time)
            for (i = 0; i < nextLineChars.length; i++)
            {

                // Consecutive separators yield empty strings, so field positions stay aligned:
                // "N1**92" gives "N1", "", "92".
                if (nextLineChars[i] == inputSeparator)
                {
                    // Size of data to read. Take into acount characters
                    len = i - start;
                    if (len < 0)
                        len = 0;

                    vectorOfFields.add(new String(nextLineChars, start, len));

                    start = i + 1;
                }
            }

            // If at the end *and* there's more characters on the last line
            len = nextLineChars.length - start;
            if (len < 0)
                len = 0;

            // The text after the last separator is always added. Every returned list therefore has
            // at least one element, and a trailing separator yields a trailing empty field.
            vectorOfFields.add(new String(nextLineChars, start, len));

            return vectorOfFields;
        }
        else
        {
            // End of input is signalled by this exception, never by a null return, so callers stop
            // reading by catching it.
            throw new ControlException(ControlException.END_OF_INPUT);
        }
    }

    /**
     * check the next segment to see if it's another start to transaction
     */

    private boolean moreTransactionsToProcess()
    {
        try
        {
            // The look-ahead is limited to 512 characters. A longer next segment can make the
            // reset fail, which is logged and reported as no further transaction.
            ediReader.mark(512);
            try
            {
                List nextLine = getNextEDILine(ediReader);
                // Field 0 of a segment is its tag, so an "ST" here means another transaction block
                // follows. In every outcome the stream is reset, so the caller reads this segment
                // again.
                if (((String) nextLine.get(0)).equals(getSegmentName(TRANSACTION_START)))
                {
                    ediReader.reset();
                    return true;
                }
            }
            catch (ControlException ce)
            {
            }
            ediReader.reset();
        }
        catch (IOException ioe)
        {
            Xchg.log.log(2,
                    new String[] { classname, "moreTransactionsToProcess" },
                    "transform.msg.dataInputException");
        }
        return false;
    }

    /**
     * Build the context tree from the source fields.
     * @param sourceFields
     */
    private void computeContextFields(Map sourceFields)
    {
        // Keep a master list and a tree
        possibleContextFields = new ArrayList();
        contextBase = new ContextMatcher(null);

        // Go through and get all context elements
        for (Iterator i = sourceFields.keySet().iterator(); i.hasNext();)
        {
            String nextFieldName = (String) i.next();
            List fieldsForName = (List) sourceFields.get(nextFieldName);

            for (Iterator field_i = fieldsForName.iterator(); field_i.hasNext();)
            {
                Field nextField = (Field) field_i.next();

                // Only fields with a nonempty context feed the tree and the list of possible
                // context fields. The same context field can be listed more than once.
                if (nextField.getContext() != null && (nextField.getContext().size() > 0))
                {
                    // Each context path is added from the root downward, reusing an existing child
                    // of the same name, so paths sharing a prefix share nodes.
                    ContextMatcher ctree = contextBase;
                    for (Iterator contextField_i = nextField.getContext().iterator(); contextField_i.hasNext();)
                    {
                        XchgElement elem = (XchgElement) contextField_i.next();
                        Field contextField = elem.makeField();
                        possibleContextFields.add(contextField);

                        // Create tree here for possible context fields
                        if (ctree.getChild(elem.getName()) == null)
                            ctree.addChild(elem);

                        // Now store location in tree and keep looking
                        ctree = ctree.getChild(elem.getName());
                    }
                }
            }
        }
    }

    /**
     * Configure the input processor.
     * @param inputConfig The configuration
     */
    public void configure(Map inputConfig)
    {
        // A missing SEGMENTDELIMITER leaves the separator null, so readLine falls back to
        // line-by-line reading.
        setLineSeparator((String) inputConfig.get("SEGMENTDELIMITER"));
        // Attempt to process one transaction block at a time
        try
        {
            // Any value other than "true", ignoring case, turns per-transaction processing off. A
            // missing key keeps the current setting.
            String newTpTString = (String) inputConfig.get("TRANSFORMPERTRANSACTION");
            if (newTpTString != null)
                transformPerTransaction = new Boolean(newTpTString).booleanValue();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Turn the stream of EDI data into a series of {@link XchgElement}s.
     * If called once, the algorithm will return all {@link XchgElement}s.  If
     * called multiple times, it will return the subset of {@link XchgElement}s
     * relevent to each transaction block.
     * @return True when done, false otherwise.
     */
    public boolean process() throws IOException, TransformException, ControlException
    {
        Xchg.log.log(0,
                new String[] { classname, "process" }, null);

        // Both setEngine and a still-open reader are required before processing.
        if (engine == null || ediReader == null)
            throw new TransformException(3,
                                         "transform.msg.nullInput");

        // Reset the live field stack for this pass of process().
        fields = new ArrayList();

        // Only the first call builds the context tree, finds the separator and consumes the ISA
        // and GS envelope. Later calls start at the "ST" left in the stream by the previous call.
        if (!insideTRANSPORT)
        {
            // Match fields & contexts
            Map sourceFields = engine.getActiveMapping().getSourceFields();
            computeContextFields(sourceFields);

            // get the input separator
            getEDISeparator(ediReader);
        }
        // Get the next logical line
        List vEDILine = getNextEDILine(ediReader);

        // Process the necessary lines before we can process the segment lines
        if (!insideTRANSPORT)
        {
            // Skip that logical line if it's the control record (ISA)
            if (vEDILine != null && vEDILine.size() > 0
                    && ((String) vEDILine.get(0)).equals(getSegmentName(TRANSPORT)))
            {
                // The ISA segment is kept rather than processed now, because its fields are sent
                // at the start of every call below.
                transportFound = true;
                transportLine = vEDILine;
            }

            // If transport was found read the next line
            if (transportFound || vEDILine == null || vEDILine.size() < 1)
                vEDILine = getNextEDILine(ediReader);

            // Skip that logical line if it's the functional grouping (GS)
            if (vEDILine != null && vEDILine.size() > 0
                    && ((String) vEDILine.get(0)).equals(getSegmentName(GROUP)))
            {
                groupFound = true;
                groupLine = vEDILine;
            }

            // If group was found read the next line
            if (groupFound || vEDILine == null || vEDILine.size() < 1)
                vEDILine = getNextEDILine(ediReader);

            insideTRANSPORT = true;
        }

        // if control record (ISA) was found
        if (transportLine != null && transportLine.size() > 0)
            processEDILine(transportLine, getSegmentName(TRANSPORT));
        // if first group found (GS)
        if (groupLine != null && groupLine.size() > 0)
            processEDILine(groupLine, getSegmentName(GROUP));

        while (vEDILine != null)
        {
            try
            {
                String type = null;

                type = (String) vEDILine.get(0); // Should be field 0
                if (type != null && type.length() > 0)
                {
                    processEDILine(vEDILine, type);
                    // The check runs after the segment's fields are processed, so the "SE" fields
                    // reach the engine before the end-of-transaction exception interrupts the
                    // loop.
                    checkEDISegmentType(type);
                }

                vEDILine = getNextEDILine(ediReader);
            }
            catch (ControlException ce)
            {
                // END_OF_RECORD marks an "SE" segment. When per-transaction processing is on and
                // another "ST" follows, an EDI end-of-block element is sent and this call returns
                // false with the stream positioned at that "ST". Otherwise reading simply continues
                // with the next segment and no end-of-block element is sent.
                if (ce.checkType(ControlException.END_OF_RECORD))
                {
                    // close out transaction level working variables
                    xchgElem = new XchgElement("DUMMY", null, new ArrayList());
                    xchgElem.setEndOfEDIBlock(true);
                    if (transformPerTransaction && moreTransactionsToProcess())
                    {
                        engine.processElement(xchgElem);
                        return false;
                    }
                }
                // Any other control exception, such as end of input, lands here. The retry then
                // fails as well, and the null line ends the loop.
                try
                {
                    vEDILine = getNextEDILine(ediReader);
                }
                catch (Exception e)
                {
                    vEDILine = null;
                }
            }
        }

        // need to close out context fields at this time
        xchgElem = new XchgElement("END", null, new ArrayList());
        // The END element closes any open context groups, and the following element tells the
        // engine the input is exhausted. Returning true means no further call is needed.
        xchgElem.setEndOfEDIBlock(true);
        engine.processElement(xchgElem);

        // Reached the end of the stream
        xchgElem = new XchgElement("DUMMY", null, new ArrayList());
        xchgElem.setEndOfInput(true);
        engine.processElement(xchgElem);

        return true;
    }

    /**
     * Processes a simple line in the EDI format.
     * @param line The records from the line
     * @param type The type of line (ISA, GS, ST, etc.)
     */
    private void processEDILine(List line, String type)
    throws IOException, TransformException
    {
        StringBuffer fieldName;
        XchgElement tmpElem;
        List contexts;

        // i=1 starts with field 1 (ST01) in the line
        for (int i = 1; i < line.size(); i++)
        {

            fieldName = new StringBuffer(5);
            fieldName.append(type);

            // Indices are padded to two digits to form element names: field 1 of "ST" becomes
            // "ST01" and field 12 becomes "ST12". Field 0 is the tag itself and is skipped.
            if (i < 10)
            {
                fieldName.append("0");
            }

            fieldName.append(i);
 
            String fieldNameString = fieldName.toString();

            Xchg.log.log(0,
                    new String[] { fieldNameString, line.get(i).toString() },
                    "transform.msg.inputProcessValue");

            // Process value if context fields contain stated field or a
            // direct mapping exists to a field in the target format
            contexts = (List)engine
                       .getActiveMapping()
                       .getSourceFields()
                       .get(fieldNameString);

            tmpElem = new XchgElement(fieldNameString, null, new ArrayList());

            if (possibleContextFields.contains(tmpElem) || contexts != null)
            {

                int nLoc = -1;
                // Check for duplicate and remove.  Treat like a new reference to the
                // same hierarchy tag
                if ((nLoc = fields.indexOf(tmpElem)) >= 0)
                {
                    XchgElement elemToRemove = (XchgElement) fields.remove(nLoc);

                    // If I am a context then I need to close the data "group"
                    if (possibleContextFields.contains(elemToRemove))
                    {
                        //Flush special.
                        List c = new ArrayList();
                        c.add(elemToRemove);
                        elemToRemove = new XchgElement("dummy", "dummy", c);
                        elemToRemove.setEndOfEDIBlock(true);
                        engine.processElement(elemToRemove);
                    }
                }

                tmpElem = new XchgElement(fieldNameString,
                                          (String)line.get(i),
                                          new ArrayList());
                // New values go to the front, so the stack is newest first and a smaller index
                // means a more recently seen field.
                fields.add(0, tmpElem);

                // Here we can't flush match until we process the next tag because
                // there is the possibility of parallel contexts.  So we have to
                // just depend on the fact this gets called every time a new value
                // arrives to reflush the old ones once the new path is determined
                if (contexts != null)
                {
                    List tmpContexts = new ArrayList();

                    boolean foundEmpty = findMatchingContexts(contexts, fieldNameString, (String)line.get(i), tmpContexts, fields);

                    // If out of the possible options, we have one or more empty or
                    // valid contexts, we can proceed on assembling the output.
                    if (foundEmpty)
                        tmpContexts.add(new ArrayList());

                    // If the we can't determine our context, have more than one
                    // possibility prior to processing this node, the parser doesn't
                    // have enough information to run.
                    if (tmpContexts.size() <= 1 && tmpContexts.size() != 0)
                    {
                        xchgElem = new XchgElement(fieldNameString,
                                                   (String)line.get(i),
                                                   (List)tmpContexts.get(0));
                        engine.processElement(xchgElem);
                    }
                }
            }
        }
    }

    /**
     * Find the matching contexts for a field.
     * @param contexts The possible contexts
     * @param name The name of the hierarchy tag
     * @param value The string form of the value
     * @param matches The matches
     * @param fields Fields
     * @return True if one of the possible contexts is empty
     */
    public boolean findMatchingContexts(List contexts, String name,
                String value, List matches, List fields)
    {
        // Nodes that have empty contexts are always root level
        boolean foundEmpty = false;
        Iterator i;
        // Starts above every possible index, so the first context found on the stack always
        // qualifies.
        int minPos = fields.size() + 1;

        for (i = contexts.iterator(); i.hasNext();)
        {
            List nextContext = ((Field) i.next()).getContext();
            // Context may be empty.
            if (nextContext.size() < 1)
            {
                foundEmpty = true;
            }
            else
            {
                XchgElement nextContextEnd =
                    (XchgElement)nextContext.get(nextContext.size() - 1);
                int nextPos = fields.indexOf(nextContextEnd);
                new XchgElement(name, "dummy", nextContext);

                // If context hasn't appeared yet, discard it. If
                // its further back in the element stack than the closest
                // match so far, discard it.
                if (nextPos != -1 && nextPos <= minPos)
                {
                    // A closer context replaces all earlier matches
                    if (nextPos < minPos)
                    {
                        matches.clear();
                        minPos = nextPos;
                    }
                    // A context is kept only if every element of its path is on the stack, not
                    // just its last one.
                    if (contextIsValidNow(nextContext, fields))
                        matches.add(nextContext);
                }
            }
        }
        return foundEmpty;
    }

    /**
     * This function is to give us one more level of safety on validating
     * context so that it doesn't attempt to reflush things that are already
     * flushed or are in the place where they shouldn't be.
     * @param context The context to be evaluated
     * @param fields The live fields
     */

    private boolean contextIsValidNow(List context, List fields)
    {
        // Quick and nasty safety check.  Walks through
        // the path.  If any node is missing, then you're not in
        // the right place.

        for (Iterator i = context.iterator(); i.hasNext();)
        {
            XchgElement nextContextElt = (XchgElement) i.next();
            // A missing path element means the context's group has been closed or not yet opened.
            if (fields.indexOf(nextContextElt) == -1)
                return false;
        }
        return true;
    }

    /**
     * @param engine The engine
     */
    public void setEngine(Xchg engine)
    {
        Xchg.log.log(0,
                new String[] { classname, "setEngine", engine.toString() }, null);

        this.engine = engine;
    }

    /**
     * Convenience class to build a context path.
     */
    private class ContextMatcher
    {

        XchgElement me = null;
        HashMap children = new HashMap();

        /**
         * Create a new ContextMatcher.
         * @param id
         */
        public ContextMatcher(XchgElement id)
        {
            me = id;
        }

        /**
         * Get the child with the name.
         * @param name
         */
        public ContextMatcher getChild(String name)
        {
            return (ContextMatcher) children.get(name);
        }

        /**
         * Add an XchgElement as a child.
         * @param e
         */
        public void addChild(XchgElement e)
        {
            // A second child with the same name would replace the earlier node and its subtree.
            // computeContextFields only adds one when the name is absent.
            children.put(e.getName(), new ContextMatcher(e));
        }
    }
}
