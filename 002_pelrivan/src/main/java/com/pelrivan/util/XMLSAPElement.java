/*
 * Represents one node of a tree read from a SAP dictionary file and classifies it by tag name as a
 * group, segment, element, dictionary or one of the CONTROL, DATA, STATUS and IDOC headers.
 * Segment and element lookups walk the tree through a per-node cursor, lastChildRead, so
 * successive searches continue forward from the child where the last one stopped and restart from
 * the first child once the last child is passed. Min and Max attributes give an element's byte
 * range, which formatData uses to fit data to a fixed width. generateTemplate walks the tree
 * depth-first to write a TransformTemplate of MapRule lines, and main drives it from a parsed
 * dictionary file.
 */
package com.pelrivan.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * represent an element in a SAP dictionary. Like an XMLDictionaryElement, but
 * with a few special properties.
 */
public class XMLSAPElement extends XMLDictionaryElement {
    /**
     * Index of the child most recently examined by a lookup on this node, with -1 meaning start at
     * the first child. It is shared by getSegmentBelow and by getElement, which moves the cursor
     * of the segment it finds, so call order changes results. For children [A, B, C], finding B
     * leaves the cursor at 1. A following search for A only examines C, resets the cursor to -1
     * and returns null, and only a second search finds A.
     */
    private int lastChildRead = -1;

    public XMLSAPElement() {
    }

    public XMLSAPElement(Properties conversionTable) {
        super(conversionTable);
    }

    public XMLSAPElement(boolean skipLeadingWhitespace) {
        super(skipLeadingWhitespace);
    }

    public XMLSAPElement(Properties conversionTable,
            boolean skipLeadingWhitespace) {
        super(conversionTable, skipLeadingWhitespace);
    }

    public XMLSAPElement(Properties conversionTable,
            boolean skipLeadingWhitespace, boolean ignoreCase) {
        super(conversionTable, skipLeadingWhitespace, ignoreCase);
    }

    protected XMLSAPElement(Properties conversionTable,
            boolean skipLeadingWhitespace, boolean fillBasicConversionTable,
            boolean ignoreCase) {
        super(conversionTable, skipLeadingWhitespace, fillBasicConversionTable,
                ignoreCase);
    }

    /**
     * New nodes copy this node's conversion table, whitespace and case settings and pass false for
     * fillBasicConversionTable, so every node built from this one is also an XMLSAPElement, which
     * the casts below rely on.
     */
    protected XMLElement createAnotherElement() {
        return new XMLSAPElement(conversionTable, skipLeadingWhitespace, false,
                ignoreCase);
    }

    /**
     * A tag name that matches none of the branches leaves type unchanged, because there is no
     * final else. A dictionary node is also given the property ID = "IDOC".
     */
    protected void updateTagType() {
        String myName = getTagName();

        // type codes: -1 error, 0 group, 1 segment, 2 element, 4 dictionary
        if (myName == null) {
            type = UNKNOWN_TYPE;
        } else if (myName.equals(ELEMENT_TAG_NAME)) {
            type = ELEMENT_TYPE;
        } else if (myName.equals(SEGMENT_TAG_NAME)) {
            type = SEGMENT_TYPE;
        } else if (myName.equals(GROUP_TAG_NAME)) {
            type = LOOP_TYPE;
        } else if (myName.equals(DICTIONARY_TAG_NAME)) {
            type = DICTIONARY_TYPE;
            addProperty("ID", IDOC_HEADER_NAME);
        } else if (myName.equals(CONTROL_HEADER_NAME)) {
            type = CONTROL_HEADER_TYPE;
        } else if (myName.equals(DATA_HEADER_NAME)) {
            type = DATA_HEADER_TYPE;
        } else if (myName.equals(STATUS_HEADER_NAME)) {
            type = STATUS_HEADER_TYPE;
        } else if (myName.equals(IDOC_HEADER_NAME)) {
            type = IDOC_HEADER_TYPE;
        }
    }

    /**
     * Returns the first child of CONTROL header type, or null if there is none. Each child checked
     * before the match has its type printed to stderr. Every child must be an XMLSAPElement or the
     * cast throws.
     */
    public XMLSAPElement getHeader() {
        Iterator children = getChildren().iterator();

        while (children.hasNext()) {
            XMLSAPElement nextC = (XMLSAPElement) (children.next());

            if (nextC.getType() == CONTROL_HEADER_TYPE) {
                return nextC;
            }

            System.err.println("Typei s " + nextC.getType() + " for child "
                    + nextC.getTagName());
        }

        System.err.println("My name is " + getTagName() + " with type "
                + getType());

        return null;
    }

    /**
     * Matches on the tag name "IDOC" rather than on the type code, and returns the first such
     * child or null.
     */
    public XMLSAPElement getBody() {
        Iterator children = getChildren().iterator();

        while (children.hasNext()) {
            XMLSAPElement nextC = (XMLSAPElement) (children.next());

            if (IDOC_HEADER_NAME.equals(nextC.getTagName())) {
                return nextC;
            }
        }

        return null;
    }

    /**
     * Constant for every node. generateTemplate writes it as the Input and Output format.
     */
    public String getStandard() {
        return IDOC_HEADER_NAME;
    }

    public String getDatatype() {
        return getProperty(ELEMENT_TYPE_ATTR_NAME);
    }

    /**
     * Parses the Min attribute. Any failure, such as a missing attribute or a non-numeric text,
     * yields -1, so a Min of "12" gives 12 and an absent Min gives -1.
     */
    public int getFirstByte() {
        try {
            return new Integer(getProperty(ELEMENT_MIN_ATTR_NAME)).intValue();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Same as getFirstByte but reads the Max attribute, again returning -1 on any failure.
     */
    public int getLastByte() {
        try {
            return new Integer(getProperty(ELEMENT_MAX_ATTR_NAME)).intValue();
        } catch (Exception e) {
            return -1;
        }
    }

    public String getDescription() {
        return getName();
    }

    /**
     * Any exception while reading the Name attribute is turned into null.
     */
    public String getName() {
        try {
            return getProperty(ELEMENT_NAME_ATTR_NAME);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Collects segment IDs depth-first in child order into a new list.
     */
    public List getAllSegmentNames() {
        List names = new ArrayList();
        getAllSegmentNames(names);

        return names;
    }

    /**
     * Recursion stops at the first segment on each path, headers included through isSegment, so
     * segments nested inside a segment are not listed. Non-segments contribute only through their
     * children.
     */
    private void getAllSegmentNames(List names) {
        if (!isSegment()) {
            Iterator children = getChildren().iterator();

            while (children.hasNext()) {
                ((XMLSAPElement) (children.next())).getAllSegmentNames(names);
            }

            return;
        }

        names.add(getProperty(SEGMENT_ID_ATTR_NAME));
    }

    /**
     * Builds the list of ancestor IDs, the outermost first, and stops at the first ancestor whose
     * ID is null. For an element under segment S, under group G, under a dictionary with ID D
     * whose parent is null, full gives [D, G, S] and non-full gives [S]. A node without a parent
     * gets an empty list.
     */
    public List getContext(boolean full) {
        List contextList = new ArrayList();
        String contextid = null;
        if (parent != null)
            contextid = parent.getID();
        if (contextid == null)
            return contextList;
        if (full) {
            contextList = ((XMLSAPElement) getParent()).getContext(full);
        }
        contextList.add(contextid);
        return contextList;
    }

    /**
     * Null IDs give null before any search. An element whose own ID equals the segment ID is
     * treated as the segment.
     */
    public XMLSAPElement getElement(String segment, String element) {
        if ((element == null) || (segment == null)) {
            return null;
        }

        XMLSAPElement foundSegment = null;

        // Segments and elements fall through to default when their own ID differs, so the segment
        // is then searched for in the tree.
        switch (type) {
            case SEGMENT_TYPE: // segment
            case ELEMENT_TYPE: // element
                if (segment.equals(getID())) {
                    foundSegment = this;

                    break;
                }

            default:
                foundSegment = getSegment(segment);
        }

        XMLSAPElement foundElement = null;

        // The scan starts after the segment's cursor, and the cursor stays on the element found,
        // so repeating the call finds the next child with the same ID. For children [X, Y, X] the
        // first call for X returns index 0 and the next returns index 2, which was the last child,
        // so the cursor resets to -1.
        if (foundSegment != null) { // I have segment and element identifiers
            List elements = foundSegment.getChildren();

            // loop through all elements and find the one with the correct ID
            while (foundSegment.lastChildRead < (elements.size() - 1)) {
                foundSegment.lastChildRead++;

                XMLSAPElement elt = (XMLSAPElement) (elements.get(foundSegment.lastChildRead));

                if (element.equals(elt.getID())) {
                    foundElement = elt;

                    break;
                }
            }

            // If no matching element was found then this ID doesn't identify
            // any
            // element in the segment.
            if (foundSegment.lastChildRead >= (elements.size() - 1)) {
                foundSegment.lastChildRead = -1;
            }
        }

        return foundElement;
    }

    /**
     * Finds the segment the same way as the ID-based overload, but picks its child by 1-based
     * position and leaves the cursor untouched.
     */
    public XMLSAPElement getElement(String segment, int element) {
        XMLSAPElement foundSegment = null;

        switch (type) {
            case SEGMENT_TYPE: // segment
            case ELEMENT_TYPE: // element
                if (segment.equals(getID())) {
                    foundSegment = this;

                    break;
                }

            default:
                foundSegment = getSegment(segment);
        }

        if (foundSegment != null) { // I have segment identifier and element
                                    // number
            try {
                // Positions 0, negative or beyond the child count throw inside the try block and
                // end as null.
                return (XMLSAPElement) (foundSegment.getChildren().get(
                        element - 1));
            } catch (Exception e) {
            }
        }

        return null; // no such element
    }

    /**
     * Searches this subtree first, then the whole subtree of each ancestor in turn up to the root.
     * A match nearer to this node is therefore preferred, although each ancestor search also
     * covers the subtrees already searched. Every search advances the cursors it passes through.
     */
    public XMLSAPElement getSegment(String segment) {
        // Search for segment below
        XMLSAPElement found = getSegmentBelow(segment);

        if (found != null) {
            return found;
        }

        // Now queries for segments contained by my siblings
        XMLSAPElement nextParent = (XMLSAPElement) getParent();

        while (nextParent != null) {
            found = nextParent.getSegmentBelow(segment);

            if (found != null) {
                return found;
            }

            nextParent = (XMLSAPElement) nextParent.getParent(); // loop to the
                                                                    // next
                                                                    // parent.
        }

        return null;
    }

    /**
     * Depth-first search that moves the cursors of the nodes it passes. Groups and dictionaries
     * search their children, and segments and headers return themselves when their ID matches.
     * Elements, and any type not listed, return null without searching.
     */
    public XMLSAPElement getSegmentBelow(String segment) {
        List segments;

        switch (type) {
            case LOOP_TYPE: // group
            case DICTIONARY_TYPE: // dictionary

                segments = getChildren();
                // The child under the cursor was already passed by an earlier forward scan. If it
                // is a group, its own cursor may still lead to later repeats of the segment, so it
                // is searched again before the scan moves on.
                if (lastChildRead > -1) {
                    // get the last child and make sure to search this one first
                    XMLSAPElement lastChild = (XMLSAPElement) segments
                            .get(lastChildRead);

                    if (lastChild.type == LOOP_TYPE) {

                        XMLSAPElement found = lastChild
                                .getSegmentBelow(segment);

                        if (found != null) {
                            return found;
                        }
                    }
                }

                while (lastChildRead < (segments.size() - 1)) {
                    // ignore the last child processed last time around
                    lastChildRead++;
                    XMLSAPElement lastChild = (XMLSAPElement) segments
                            .get(lastChildRead);
                    XMLSAPElement found = lastChild.getSegmentBelow(segment);

                    if (found != null) {
                        // Finding the match in the last child means the scan is complete, so the
                        // cursor is reset for the next search.
                        if (lastChildRead >= (segments.size() - 1)) {
                            lastChildRead = -1;
                        }
                        return found;
                    }

                }
                // The scan ran past the last child without a match, so the next search starts
                // again at the first child.
                if (lastChildRead >= (segments.size() - 1)) {
                    lastChildRead = -1;
                }

                return null;

            case DATA_HEADER_TYPE:
            case STATUS_HEADER_TYPE:
            case CONTROL_HEADER_TYPE:
            case SEGMENT_TYPE: // segment
                // When the ID differs, control falls into the IDOC case and searches this
                // element's children. Elements and unknown types match no case and return
                // null.
                if (segment.equals(getID())) { // this object has a segment
                                                // identifier
                    return this;
                }

            // The IDOC header never matches its own ID and only searches its children, starting
            // after its cursor.
            case IDOC_HEADER_TYPE:

                List elements = getChildren();

                // loop through all children, finding the first occurrence of
                // this segment ID.
                while (lastChildRead < (elements.size() - 1)) {
                    lastChildRead++;

                    XMLSAPElement found = (XMLSAPElement) elements
                            .get(lastChildRead);

                    found = found.getSegmentBelow(segment);

                    if (found != null) {
                        if (lastChildRead >= (elements.size() - 1)) {
                            lastChildRead = -1;
                        }
                        return found;
                    }
                }

                if (lastChildRead >= (elements.size() - 1)) {
                    lastChildRead = -1;
                }

                // I have children, but couldn't find the segment under them.
                // return null
            }

            return null;
    }

    /**
     * pad data to length required by dictionary element- that is, field max -
     * field min + 1
     */
    public String formatData(String data) {
        // this only makes sense if I'm an element
        if (type == ELEMENT_TYPE) {
            try {
                // The width is Max - Min + 1. With Min 5 and Max 12 the width is 8, so
                // "ABCDEFGHIJ" becomes "ABCDEFGH" and "AB" gets six trailing spaces. A non-element
                // node, a missing or non-numeric bound, or null data all return null.
                int length = new Integer(getProperty(ELEMENT_MAX_ATTR_NAME))
                        .intValue()
                        - new Integer(getProperty(ELEMENT_MIN_ATTR_NAME))
                                .intValue() + 1;

                if (data.length() > length) {
                    return data.substring(0, length);
                }

                StringBuffer dataBuf = new StringBuffer(data);

                while (dataBuf.length() < length) {
                    dataBuf.append(' ');
                }

                return dataBuf.toString();
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * since XMLDictionaryElement is set up to handle EDI dictionaries
     * precisely, I have to be careful about what promises I offer. This class
     * does not distinguish between control/data/segments; I might want to
     * inform other classes of this by overriding isSegment().
     */
    public boolean isSegment() {
        // Headers count as segments here, so getAllSegmentNames stops at a header and lists its
        // ID.
        return super.isSegment() || (type == CONTROL_HEADER_TYPE)
                || (type == STATUS_HEADER_TYPE) || (type == DATA_HEADER_TYPE);
    }

    private void generateTemplate(BufferedWriter out, boolean inputThis,
            boolean outputThis, String dictionaryName) throws IOException {
        if (!inputThis && !outputThis) {
            System.err.println("Error- nothing to generate because you "
                    + "told this dict not to use itself as input or "
                    + "as output");

            return;
        }

        Iterator kids = getChildren().iterator();
        switch (type) {
            // No break at the end of this case: after the opening tags, control falls through into
            // the container branch, which also writes the dictionary's own rules and its children.
            case DICTIONARY_TYPE: // dictionary: open the template, then continue as a group

                out.write(
                        "\n<TransformTemplate>\n        <Mapping>\n"
                                + "                <Input format=\"");

                if (inputThis) {
                    out.write(getStandard());
                }

                out
                        .write("\">\n                        <Parameter name=\"Structure\" value=\"");

                if (inputThis) {
                    out.write(dictionaryName);
                }

                out
                        .write(
                                "\"/>\n                </Input>\n                <Output format=\"");

                if (outputThis) {
                    out.write(getStandard());
                }

                out
                        .write("\">\n                        <Parameter name=\"Structure\" value=\"");

                if (outputThis) {
                    out.write(dictionaryName);
                }

                out
                        .write("\"/>\n                </Output>\n                <MapStructure>"
                                + "\n                        <Table>\n                "
                                + "                <Rules>\n");

            case SEGMENT_TYPE: // segment
            case LOOP_TYPE: // group
            case CONTROL_HEADER_TYPE:
            case DATA_HEADER_TYPE:
            case STATUS_HEADER_TYPE:
            case IDOC_HEADER_TYPE:
                out.write("<MapRule output=\"");
                if (!outputThis) {
                    out.write("_");
                }
                out.write(getID() + "\" input=\"@PARENT()\"/>");
                out.newLine();

                while (kids.hasNext()) {
                    ((XMLSAPElement) (kids.next())).generateTemplate(out,
                            inputThis, outputThis, dictionaryName);
                }
                out.write("<MapRule output=\"");
                if (!outputThis) {
                    out.write("_");
                }
                out.write(getID() + "\" input=\"@ENDPARENT()\"/>");
                out.newLine();

                // The dictionary shares the container branch, so the closing tags are written
                // here, only for it and only after all children.
                if (type == DICTIONARY_TYPE) {
                    out
                            .write("\n                                </Rules>"
                                    + "\n                        </Table>\n                </MapStructure>"
                                    + "\n        </Mapping>\n</TransformTemplate>\n");
                }

                break;

            case ELEMENT_TYPE: // element
                out.write("<MapRule output=\"");
                if (!outputThis) {
                    out.write("_");
                }
                out.write(getID());
                out.write("\" input=\"");
                if (inputThis) {
                    // Input paths are written only when the dictionary is used as input. The path
                    // is the context string followed by "/" and this element's ID.
                    out
                            .write(getContextString(true) + '/' + getID());
                }
                out.write("\"/>");
                out.newLine();

                break;

            // Nodes of any other type are reported on stderr and their children are not visited.
            default:
                System.err.println("Error! unrecognized tag type "
                        + getTagName());
        }
    }

    /**
     * Arguments are a test number and a dictionary file path. Test 0 then takes a template path
     * and two optional flags, input and output, where "1" enables a side and any other value
     * disables it. Test 3 prints the parsed tree to stderr. Other test numbers do nothing.
     */
    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("Syntax: java ...XMLSAPElement testNumber "
                    + "testArguments");
            System.err
                    .println("Please read XMLSAPElement.java (look for"
                            + " static void main) main function to determine which args you need."
                            + "  (Better docs are coming)");
            System.err.println("----");
            System.err.println("Test 0: Create template based on dictionary");
            System.exit(0);
        }

        int arg = 0;

        try {
            // A non-numeric test number, a missing argument or an unreadable file throws into the
            // catch below, which prints the message and the stack trace.
            int whichTest = (new Integer(args[arg++])).intValue();

            String dictionaryName = args[arg++];

            SAPParser parser = new SAPParser(new BufferedReader(new FileReader(
                    dictionaryName)));
            XMLSAPElement dictionary = parser.getXML();

            switch (whichTest) {
                case 0: // I will create a template

                    File template = new File(args[arg++]);

                    // Stops with exit status -1 rather than replace an existing template file.
                    if (template.exists()) {
                        System.err.println("Will not overwrite existing "
                                + "template (" + template + ").  Please remove "
                                + "old template and re-run");
                        System.exit(-1);
                    }

                    BufferedWriter out = new BufferedWriter(new FileWriter(
                            template));

                    // Both sides default to true when the flags are absent.
                    boolean useAsInput = true;
                    boolean useAsOutput = true;

                    if (args.length > arg) {
                        useAsInput = args[arg++].equals("1");

                        if (args.length > arg) {
                            useAsOutput = args[arg++].equals("1");
                        }
                    }

                    dictionary.generateTemplate(out, useAsInput, useAsOutput,
                            dictionaryName);

                    out.flush();
                    out.close();

                    break;

                case 3:
                    System.err.println(">>>>\n");
                    System.err.println(dictionary);
                    System.err.println("<<<<\n");

                    break;

                default:
            }
        } catch (Exception e) { // NumberFormatException, FileNotFoundException,
                                    // IOException
            System.err.println("Caught exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Tag names that updateTagType compares against getTagName, with an exact, case-sensitive
     * equals.
     */
    public static final String DICTIONARY_TAG_NAME = "Dictionary";
    public static final String CONTROL_HEADER_NAME = "CONTROL";
    public static final String DATA_HEADER_NAME = "DATA";
    public static final String STATUS_HEADER_NAME = "STATUS";
    public static final String IDOC_HEADER_NAME = "IDOC";

    public static final String DICTIONARY_STANDARD_ATTR_NAME = "Standard";

    public static final String GROUP_TAG_NAME = "Group";
    public static final String GROUP_ID_ATTR_NAME = "ID";

    public static final String SEGMENT_TAG_NAME = "Segment";
    /**
     * Groups, segments and elements all keep their identifier in the same "ID" attribute.
     */
    public static final String SEGMENT_ID_ATTR_NAME = "ID";
    public static final String SEGMENT_REQ_ATTR_NAME = "Req";
    public static final String SEGMENT_MAX_ATTR_NAME = "Max";
    public static final String SEGMENT_MIN_ATTR_NAME = "Min";

    public static final String ELEMENT_TAG_NAME = "Element";
    public static final String ELEMENT_ID_ATTR_NAME = "ID";
    public static final String ELEMENT_NAME_ATTR_NAME = "Name";
    public static final String ELEMENT_TYPE_ATTR_NAME = "Type";
    public static final String ELEMENT_MIN_ATTR_NAME = "Min";
    public static final String ELEMENT_MAX_ATTR_NAME = "Max";

    /**
     * Type codes for the header kinds. SAP_DICTIONARY_MAX_TYPE_VALUE equals the highest of them.
     */
    public final static int CONTROL_HEADER_TYPE = 7;
    public final static int DATA_HEADER_TYPE = 8;
    public final static int STATUS_HEADER_TYPE = 9;
    public final static int IDOC_HEADER_TYPE = 10;
    public final static int SAP_DICTIONARY_MAX_TYPE_VALUE = 10;

}
