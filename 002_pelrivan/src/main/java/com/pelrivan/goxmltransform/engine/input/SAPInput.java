/*
 * Turns a SAP IDoc data file into nested start, value and end events for the Xchg engine.
 * configure loads a segment dictionary from the file named by the STRUCTURE entry and setEngine
 * supplies the receiver; both must happen before process runs. process first rewrites the input
 * through preProcess so that each segment sits on its own line. It then reads the EDI_DC header
 * with the dictionary's header definition and looks up each body line's segment by its name
 * prefix. Moving from one segment to the next closes the groups that are left and opens the groups
 * that are entered, so the events nest like the dictionary's tree.
 */
package com.pelrivan.goxmltransform.engine.input;

import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.goxmltransform.engine.XchgElement;
import com.pelrivan.util.SAPParser;
import com.pelrivan.util.XMLSAPElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles the input for SAP.  It reads the SAP data file,
 *     makes appropriate lookups to the dictionary and sends that to GoXML  
 *     Transform engine.
 */
public class SAPInput implements IXchgInput {

    /**
     * Set only by the File constructor; close releases it directly because preProcess replaces br
     * with a reader over an in-memory copy of the text.
     */
    private FileInputStream fis = null;
    /**
     * Source of lines; preProcess swaps it for a reader over the re-split text, so every later
     * read sees that version.
     */
    private BufferedReader br = null;
    private Xchg handler = null;
    /**
     * Dictionary root built by configure; it supplies the header and body definitions and the list
     * of all segment names.
     */
    private XMLSAPElement lastDictionary = null;
    /**
     * Segment definition of the line being read; handleLine uses it to find the next segment and
     * to cut fields, and closeOldAndOpenNewContexts compares the next segment's path against it.
     */
    private XMLSAPElement lastSegment = null;
    private String structureFileName = null;
    /**
     * Width of the segment-name prefix at the start of each body line; preProcess raises it to the
     * longest dictionary name before any body line is read.
     */
    private int maxSegNameLen = 10;
    private static final boolean debugInputData = false;
    private static final String classname =
        SAPInput.class.getName();
    /**
     * Body lines of this length or shorter are skipped by process.
     */
    private static final int LEAST_SAP_LENGTH = 16;
    private static final String IDOC_HEADER_TAG = "EDI_DC";

    /**
     * @param fileContent
     *            contains a SAP file in a String
     * @throws TransformException
     */
    public SAPInput(String fileContent) throws TransformException {

        // A null string is logged and replaced by an empty reader, so process then finds no lines
        // to read.
        if (fileContent != null) {
            this.br = new BufferedReader(new StringReader(fileContent));
        } else {
            Xchg.log.log(0, new String[] {classname,
              "input String for SAP was NULL" }, null);
            this.br = new BufferedReader(new StringReader(""));
        }
    }

    /**
     * @param file is the file object containing SAP data
     * @throws TransformException
     */
    public SAPInput(File file) throws TransformException {
        
        try {
            this.fis = new FileInputStream(file);
            this.br = new BufferedReader(new InputStreamReader(this.fis));
            
        } catch (IOException e) {

            // An open failure becomes a TransformException carrying the input type, the file name
            // and the cause's message.
            throw new TransformException(3,
                                         "transform.msg.fileLoadProblem",
                                         new String[] { "SAP",
                                                        file.getName(),
                                                        e.getMessage()}
                                        );
        }
    }

    /**
     * @throws IOException if it is not able to close the connection
     */
    public void close() throws IOException {
        
        if (br != null) {
            br.close();
        }
        if (fis != null) {
            fis.close();
        }
    }

    /**
     * @see com.pelrivan.goxmltransform.engine.input.IXchgInput#getName()
     */
    public String getName() {
        return this.toString();
    }

    /**
     * @param inputConfig
     * @throws TransformException
     */
    public void configure(Map inputConfig) throws TransformException {
        
        // The STRUCTURE entry names the dictionary file; SAPParser reads it, and getXML gives the
        // root used by every later lookup.
        this.structureFileName = (String)inputConfig.get("STRUCTURE");
        SAPParser format = new SAPParser(structureFileName);
        lastDictionary = format.getXML();
    }

    /**
     * @see com.pelrivan.goxmltransform.engine.input.IXchgInput#process()
     */
    public boolean process() throws IOException, TransformException {

        try { 
            // Runs first so that the input is split into one segment per line and maxSegNameLen is
            // set before any line is cut.
            preProcess();

            XchgElement xchgElem = null;
            String sap = null;
            List listContext = null;

            // The first line must be the EDI_DC control record; otherwise nothing is emitted and
            // process returns false.
            if ((sap = getLine()) != null) {
                if (!sap.startsWith(IDOC_HEADER_TAG)) {
                    System.err.println("Expecting EDI_DC at beginning " +
                          "of file. Cannot continue...");
                    return false;
                }
                lastSegment = lastDictionary.getHeader();
                // The header line is cut with the header definition directly, without a name
                // lookup.
                handleLine(sap, false);
                // final closing
                // Context should contain all structural pieces
                listContext = new ArrayList();
                // After the header's fields, a single end event closes the header's innermost
                // level, using the header's path plus its ID.
                Iterator c = lastSegment.getContext(true).iterator();
                while (c.hasNext()) {
                    String nextC = (String) c.next();
                    listContext.add(new XchgElement(nextC, null, null));
                }
                listContext.add(
                    new XchgElement(lastSegment.getID(), null, null));
                handleContext(listContext, false);
            }
            // Body lookups start from the body definition, so the first body segment is found
            // relative to it.
            lastSegment = lastDictionary.getBody();
    
            while ((sap = getLine()) != null) {
                if (sap.length() > LEAST_SAP_LENGTH) {
                    handleLine(sap, true);
                }
            }
    
            // final closing
            // Context should contain all structural pieces
            // from the last segment
            listContext = new ArrayList();
            // At end of data the last segment's path plus its ID is closed level by level,
            // innermost first: each pass sends an end event for the current path and then drops
            // its last name, so [A, B, S] gives end events for S, B and A.
            Iterator c = lastSegment.getContext(true).iterator();
            while (c.hasNext()) {
                String nextC = (String) c.next();
                listContext.add(new XchgElement(nextC, null, null));
            }
            listContext.add(new XchgElement(lastSegment.getID(), null, null));
            while (listContext.size() > 0) {
                handleContext(listContext, false);
                listContext.remove(listContext.size() - 1);
            }

            // Flush last records
            xchgElem = new XchgElement("DUMMY",
                                       null,
                                       new ArrayList());
            // The DUMMY element flagged as end of input lets the engine flush whatever records it
            // still holds.
            xchgElem.setEndOfInput(true);
            handler.processElement(xchgElem);
            
            return true;
            
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an unknown segment or a failed read, is printed and reported
            // as a parser problem with code 3.
            throw new TransformException(
                3,
                "transform.msg.parserCreationProblem");
        }

    }

    /**
     * @param listContext
     * @param open
     * @throws IOException
     * @throws TransformException
     */
    protected void handleContext(List listContext, boolean open) 
        throws IOException, TransformException {

        // Copied so that the event keeps its own list, because callers go on to remove the last
        // element of the list they passed in.
        List contextClone = (List) ((ArrayList) listContext).clone();
        // The event is named by the last element of the path. A start event gets the path without
        // that element as its context and isStart; any other gets the whole path and endOfBlock.
        String contextName = ((XchgElement) contextClone.get(
                                contextClone.size() - 1)).getName();
        if (open) {
            contextClone.remove(contextClone.size() - 1);
        }
        XchgElement xchgElem = new XchgElement(contextName,
                                               null, contextClone);
        if (open) {
            xchgElem.setIsStart(true);
        } else {
            xchgElem.setEndOfBlock(true);
        }
        handler.processElement(xchgElem);
    }

    private void handleLine(String content, boolean lookupName)
            throws Exception {

        XchgElement xchgElem = null;
        int contentSize = content.length();
        
        if (lookupName) {
            // The segment name is the first maxSegNameLen characters, trimmed, and it is looked up
            // in the current segment's definition.
            String segName = content.substring(0, maxSegNameLen).trim();
            XMLSAPElement newSegment = lastSegment.getSegment(segName);
            if (newSegment == null) {
                System.err.println("Segment "+segName + " not found in " 
                                   + lastSegment.getProperty("ID")+" (" 
                                   + lastSegment+")");
                // An unknown segment name stops the run with code 4.
                throw new TransformException(4,
                                           "transform.msg.EDIFieldInvalid");
            }
            // Group events must go out before the new segment becomes current, since the
            // comparison uses the old segment's path.
            closeOldAndOpenNewContexts(newSegment);
            lastSegment = newSegment;
        }

        List listContext = null;
          
        List line = lastSegment.getChildren();
        List fContext = null;
        for (int i = 0; i < line.size(); i++) {
            XMLSAPElement f = (XMLSAPElement) line.get(i);
            String fName = f.getID();
            String fValue = null;
            // Field positions are 1-based and inclusive: firstByte 11 and lastByte 20 give
            // substring(10, 20), which is ten characters. A line that ends before a field starts
            // ends the loop, so all later fields are skipped.
            if (f.getFirstByte() > contentSize) {
                break; // not enough data to contain this data element
            }
            // A line that ends inside a field yields the rest of the line as that field's value.
            if (f.getLastByte() > contentSize) {
                fValue = content.substring(f.getFirstByte()-1);  
            } else {
                fValue = content.substring(f.getFirstByte()-1, f.getLastByte());  
            }
            // the context should be the same for all
            // line cells, just like all rows in a table have
            // the same parent
            if (fContext == null) {
                // All fields of one segment share its context path, so the path is built once from
                // the first field and then reused.
                listContext = new ArrayList();
                Iterator c = f.getContext(true).iterator();
                while (c.hasNext()) {
                    listContext.add(
                        new XchgElement((String) c.next(), null, null));
                }
                fContext = listContext;
            }
            List contextClone = (List) ((ArrayList) fContext).clone();
            contextClone.add(new XchgElement(fName, null, null));
            // Each field is wrapped in a start event, its value element and an end event, all
            // within the same path.
            handleContext(contextClone, true);
            xchgElem = new XchgElement(fName, fValue, fContext);
            handler.processElement(xchgElem);
            handleContext(contextClone, false);
        }
    }

    private void closeOldAndOpenNewContexts(XMLSAPElement segment)
            throws IOException, TransformException {
        
        List oldContext = lastSegment.getContext(true);
        List newContext = segment.getContext(true);

        int i = 0;

        // Counts how many leading group names the old and new paths share; [A, B, C] and [A, B, D]
        // share 2.
        for (i = 0; i < oldContext.size() && i < newContext.size(); i++) {
            if (!oldContext.get(i).equals(newContext.get(i))) {
                break;
            }
        }

        // When the whole old path is shared but the new segment's number is lower than the old
        // one's, one shared level is given back, so that group is closed and opened again as a new
        // repetition. For example, old [A, B] with number 5 and new [A, B] with number 3 give i =
        // 1, which closes and reopens B.
        if (lastSegment.getNumber() > segment.getNumber() && i > 0
            && i == oldContext.size()) {
            i--;
        }

        // Levels before openNew stay open; levels from openNew onward get start events.
        int openNew = i;
        // ok, build context node
        List tmpContext = null;
        // send the close context events
        if (i < oldContext.size()) {
            tmpContext = new ArrayList();
            Iterator c = oldContext.iterator();
            while (c.hasNext()) {
                tmpContext.add(new XchgElement((String) c.next(), null, null));
            }
            XMLSAPElement currentNode = (XMLSAPElement) lastSegment.getParent();
            XMLSAPElement lastCurrentNode = null;
            // Closes old levels innermost first: each end event uses the current path, then its
            // last name is dropped, until only the shared prefix is left.
            while (i < oldContext.size()) {
                handleContext(tmpContext, false);
                tmpContext.remove(tmpContext.size() - 1);
                lastCurrentNode = currentNode;
                currentNode = (XMLSAPElement) currentNode.getParent();
                i++;
            }
        }

        // send the open context events
        newContext.add((segment.getID()));

        // The new segment's own ID has just been appended to its path, so the segment itself also
        // gets a start event.
        if (openNew < newContext.size()) {
            tmpContext = new ArrayList();
            int j = 0;
            Iterator c = newContext.iterator();
            // The shared levels are copied without events, and each further name is appended and
            // opened; for [A, B, S] with openNew 1 this sends start B in [A] and then start S in
            // [A, B].
            while (j < openNew && c.hasNext()) {
                tmpContext.add(new XchgElement((String) c.next(), null, null));
                j++;
            }
            while (j < newContext.size() && c.hasNext()) {
                tmpContext.add(new XchgElement((String) c.next(), null, null));
                handleContext(tmpContext, true);
                j++;
            }
        }
    }

    /**
     * @see com.pelrivan.goxmltransform.engine.input.IXchgInput#setEngine(com.pelrivan.goxmltransform.engine.Xchg)
     */
    public void setEngine(Xchg handler) {
        // Receiver of every event; it must be set before process runs.
        this.handler = handler;
    }

    private String getLine() throws Exception {

        return br.readLine();
    }

    private void log(String str) {
        // Prints only when the engine's isZLog flag is on.
        if (Xchg.isZLog) {
            System.out.println(str);
        }
    }

    private void preProcess() {

        // Reads the first line, which may hold several segments run together, and inserts a line
        // break before each occurrence of every dictionary segment name, recording the longest
        // name in maxSegNameLen along the way.
        String lastSegName = null;
        int loc = 0;
        StringBuffer newBuf = new StringBuffer(2048);
        boolean found = false;
        
        try {
            Iterator keys = lastDictionary.getAllSegmentNames().iterator();
            String line = this.br.readLine();
            StringBuffer buf = new StringBuffer(line);
    
            if (line != null && line.length() > 0) {
                while (keys.hasNext()) {
                    String segName = (String)keys.next();
                    if (segName.length() > maxSegNameLen) {
                        maxSegNameLen = segName.length();
                    }
                    // break the line before each occurrence of a segment name
                    while ((loc = line.indexOf(segName, loc)) != -1) {
                        found = true;
                        // loc is moved past the inserted break and the name, so the same
                        // occurrence is not found again.
                        buf.insert(loc++, "\n");
                        line = buf.toString();
                        loc += segName.length();
                    }
                }
            }
            // Consecutive pieces that start with the same maxSegNameLen characters are joined back
            // onto one line; a piece with a different prefix starts a new line.
            if (found) {
                BufferedReader reader 
                    = new BufferedReader(new StringReader(buf.toString()));
                line = reader.readLine();
                newBuf.append(line);
                while ((line = reader.readLine()) != null) {
                    String segName = line.substring(0, Math.min(maxSegNameLen, line.length()));
                    if ((lastSegName != null) && (lastSegName.equals(segName))) {
                        newBuf.append(line);
                    } else {
                        newBuf.append("\n");
                        newBuf.append(line);
                    }
                    lastSegName = segName;
                }
                buf = newBuf;
            } 
  
            // add the rest of the file to the stream
            while ((line = this.br.readLine()) != null) {
                buf.append("\n");
                buf.append(line);
            }
            this.br = new BufferedReader(new StringReader(buf.toString()));
        
        } catch (Exception ex) {
            // Failures here are only printed, so process continues with whatever br holds. With
            // empty input, the null first line makes the StringBuffer constructor throw, and the
            // later reads then find no lines.
            ex.printStackTrace();
        }
    }
}
