/*
 * Holds one node of an EDI dictionary tree read from XML, where a dictionary holds transaction
 * sets, which hold loops and segments, which hold elements or composites of components. Each
 * node's type comes from its tag name and drives every switch here. Segment and element lookups
 * resume from a per-node child cursor, so the order of earlier lookups affects later ones. Values
 * stored with setData are checked against the Req, MaxUse and length attributes. The tree can also
 * be written out as a sample EDI message or as a mapping template of MapRule lines, and main
 * drives these paths from the command line.
 */
package com.pelrivan.util.edi;

import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.input.EDIFACTInput;
import com.pelrivan.goxmltransform.engine.input.EDIX12Input;
import com.pelrivan.util.TransformUtils;
import com.pelrivan.util.XMLDictionaryElement;
import com.pelrivan.util.XMLElement;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**  This is an *internal* structure used for representing
    transaction sets / EDI dictionaries.

    @see XMLElement
    **/

public class EDIXMLElement extends XMLDictionaryElement {
    /**
     * Splits composite values in main's test 1 and joins the components of a composite written by
     * generateEDIMessage.
     */
    public static final String COMPONENT_SEPARATOR_STRING = ":";
    public static final char COMPONENT_SEPARATOR_CHAR = ':';

    public static final char ESCAPE_CHAR = '?';
    /**
     * Holds the value last stored by setData, and is null until then and again after reset;
     * validate treats null and the empty string alike as no data.
     */
    private String data = null;
    /**
     * Counts setData calls since the last reset, including repeated or null values; validate
     * compares it with MaxUse for loops and segments.
     */
    protected int occurrences = 0;
    /**
     * Holds the index of the child last examined, and -1 means the next search starts at the first
     * child; the searches set it back to -1 once they reach the last child.
     */
    private int lastChildRead = -1; // cursor into the children, kept between segment lookups
    // requirement (conditionality) values
    public static final int UNKNOWN = -1;
    /**
     * These are the values computeRequired returns; validate throws a dictionary error for UNKNOWN
     * and returns early for NONE when no data is present.
     */
    public static final int MANDATORY = 0;
    public static final int OPTIONAL = 1;
    public static final int NONE = 2;

    /**
     * Caches the requirement letter parsed from Req. A value of -1 together with a null
     * requiredExpression means Req has not been parsed yet, so computeRequired parses it on the
     * next call.
     */
    private int requiredTrueArgument = -1;
    /**
     * Is set only when Req has a third comma-separated part; once it is not -1, requiredExpression
     * decides between the two results.
     */
    private int requiredFalseArgument = -1;
    /**
     * Is built from the text before the first comma of Req, and stays null when that text is empty
     * or Req has no comma.
     */
    private EDIDictionaryExpression requiredExpression = null;

    /**
     * Separates the parts of a Req value such as "cond,M,O", meaning M when cond holds and O
     * otherwise.
     */
    public static final String REQUIRED_ARG_SEPARATOR = ",";
    public static final String AND_STRING = "&&";
    public static final String OR_STRING = "||";
    public static final String EQUALS_STRING = "=";
    public static final String NOT_STRING = "!";

    public static final String UNKNOWN_NAME = "(unknown)";

    // tag and attribute names used in dictionaries

    public static final String DICTIONARY_TAG_NAME = "EDI";
    /**
     * These attributes sit on the root EDI tag; Standard is returned by getStandard and compared
     * with "FACT" when generateEDIMessage picks the separator.
     */
    public static final String DICTIONARY_TYPE_ATTR_NAME = "Type";
    public static final String DICTIONARY_VERSION_ATTR_NAME = "Version";
    public static final String DICTIONARY_STANDARD_ATTR_NAME = "Standard";

    public static final String TRANSACTION_TAG_NAME = "TransactionSet";
    /**
     * The same "ID" name identifies sets, loops, segments and elements, and updateTagType also
     * adds it to a dictionary root.
     */
    public static final String TRANSACTION_ID_ATTR_NAME = "ID";
    public static final String TRANSACTION_DESCRIPTION_ATTR_NAME = "Description";

    public static final String LOOP_TAG_NAME = "Loop";
    public static final String LOOP_ID_NAME = "ID";
    /**
     * Has the same text as SEGMENT_MAXUSE_NAME, so validate reads it for segments as well as
     * loops.
     */
    public static final String LOOP_MAXUSE_NAME = "MaxUse";

    public static final String SEGMENT_TAG_NAME = "Segment";
    public static final String SEGMENT_ID_NAME = "ID";
    public static final String SEGMENT_NAME_NAME = "Name";
    /**
     * computeRequired reads this name for every node type; it has the same text as
     * ELEMENT_REQUIREMENTS_NAME.
     */
    public static final String SEGMENT_REQUIREMENTS_NAME = "Req";
    public static final String SEGMENT_MAXUSE_NAME = "MaxUse";

    public static final String ELEMENT_TAG_NAME = "Element";
    public static final String ELEMENT_REF_NAME = "ID";
    public static final String ELEMENT_NAME_NAME = "Name";
    public static final String ELEMENT_REQUIREMENTS_NAME = "Req";
    public static final String ELEMENT_TYPE_NAME = "Type";
    /**
     * validate parses these as integers, and generateEDIMessage also uses MaxLength to cut or pad
     * sample values.
     */
    public static final String ELEMENT_MINLENGTH_NAME = "MinLength";
    public static final String ELEMENT_MAXLENGTH_NAME = "MaxLength";

    /**
     * A composite is both a child of a segment and a container of components, so the lookups
     * handle it both ways.
     */
    public static final String COMPOSITE_TAG_NAME = "CompositeElement";
    public static final String COMPONENT_TAG_NAME = "ComponentElement";

    /** constructs an EDIXMLElement.
	(The related Java documentation for constructor arguments is on XMLElement)
	*/
    public EDIXMLElement() {
        super();
    }

    public EDIXMLElement(Properties conversionTable) {
        super(conversionTable);
    }

    public EDIXMLElement(boolean skipLeadingWhitespace) {
        super(skipLeadingWhitespace);
    }

    public EDIXMLElement(Properties conversionTable, boolean skipLeadingWhitespace) {
        super(conversionTable, skipLeadingWhitespace);
    }

    public EDIXMLElement(Properties conversionTable, boolean skipLeadingWhitespace, boolean ignoreCase) {
        super(conversionTable, skipLeadingWhitespace, ignoreCase);
    }

    protected EDIXMLElement(Properties conversionTable, boolean skipLeadingWhitespace,
        boolean fillBasicConversionTable, boolean ignoreCase) {
        super(conversionTable, skipLeadingWhitespace, fillBasicConversionTable, ignoreCase);
    }

    /**
	Implements a factory method for XMLElements.  Used by parse
	methods in XML element.
	*/

    protected XMLElement createAnotherElement() {
        // Each node built during parsing carries this node's conversion table, whitespace and case
        // settings, with the basic-table flag false. Every child is then an EDIXMLElement, which
        // the casts throughout this class rely on.
        return new EDIXMLElement(conversionTable, skipLeadingWhitespace, false, ignoreCase);
    }

    /** Helper fn, determines whether element is of EDI type composite */

    public boolean isComposite() {return type == COMPOSITE_TYPE;}

    /**
     * Gives the Standard attribute of this node, for example "X12", which generateTemplate
     * prefixes with "EDI" as the format name.
     */
    public String getStandard() {
        return getProperty(DICTIONARY_STANDARD_ATTR_NAME);
    }

    // updates type based on tag name:
    // 0 loop, 1 segment, 2 element, 3 transaction set, 4 dictionary,
    // 5 composite element, 6 component element, -1 unknown
    protected void updateTagType() {
        // Tags are matched with case-sensitive equals, so a tag such as "segment" falls through to
        // UNKNOWN_TYPE, and getID then returns null for that node.
        String myName = getTagName();
        if (myName == null)
            type = UNKNOWN_TYPE;
        else if (myName.equals(ELEMENT_TAG_NAME))
            type = ELEMENT_TYPE;
        else if (myName.equals(COMPOSITE_TAG_NAME)) type = COMPOSITE_TYPE;
        else if (myName.equals(COMPONENT_TAG_NAME)) type = COMPONENT_TYPE;
        else if (myName.equals(SEGMENT_TAG_NAME)) type = SEGMENT_TYPE;
        else if (myName.equals(LOOP_TAG_NAME)) type = LOOP_TYPE;
        else if (myName.equals(TRANSACTION_TAG_NAME)) type = SET_TYPE;
        else if (myName.equals(DICTIONARY_TAG_NAME)) {
            type = DICTIONARY_TYPE;
            // The dictionary root also gets ID "EDI", so code that reads the ID attribute
            // directly, such as addHeaderInfo, finds a value on the root.
            addProperty(TRANSACTION_ID_ATTR_NAME, DICTIONARY_TAG_NAME);
        } else
            type = UNKNOWN_TYPE;
    }

    /**
	Returns a list, starting with the root, of the contexts of this
	element.  (each context is itself a String)

	if you pass in full as false, only the immediate parent's
	context is returned.
	*/
    public List getContext(boolean full) {
        // The list is built by recursing up the parents and then appending the parent's ID, so it
        // runs from the root down. For an element in segment B4 of loop L1 of set 204 under the
        // dictionary, full gives [EDI, 204, L1, B4] and not-full gives [B4].
        List contextList = new ArrayList();
        String context = null;
        if (parent != null)
            context = ((EDIXMLElement) getParent()).getID();
        // A parent with no ID, such as an unknown-type node, ends the chain, so no ancestor above
        // it appears in the list.
        if (context == null) return contextList;

        if (full)
            contextList = ((EDIXMLElement) getParent()).getContext(full);

        contextList.add(context);
        return contextList;
    }

    /**
	* Returns the ID of the tag, if taggable &amp; has ID
	*/
    public String getID() {
        // Elements, composites and components share the "ID" attribute; the dictionary always
        // reports "EDI", and any other type gives null.
        switch (type) {
            case ELEMENT_TYPE :
            case COMPOSITE_TYPE :
            case COMPONENT_TYPE : return getProperty(ELEMENT_REF_NAME);
            case SEGMENT_TYPE : return getProperty(SEGMENT_ID_NAME);
            case LOOP_TYPE : return getProperty(LOOP_ID_NAME);
            case SET_TYPE : return getProperty(TRANSACTION_ID_ATTR_NAME);
            case DICTIONARY_TYPE : return DICTIONARY_TAG_NAME;
        }
        return null;
    }

    /**
	Returns the child pointed to by name that is directly below
	self (or a descendent of self in the case of composite extensions)
	That is:<br>
	Given a transaction, get segment.<br>
	Given a Loop, get segment<br>
	Given a unique Loop (segment), get element
	*/
    public EDIXMLElement getObjectReferenceForName(String name) {
        // A segment or composite looks the name up among its own children by passing its own ID as
        // the segment name. A loop or set searches for a segment from its cursor, and every other
        // type gives null.
        switch (type) {
            case SEGMENT_TYPE :
            case COMPOSITE_TYPE :
                return getElement(getID(), name);
            case LOOP_TYPE :
            case SET_TYPE :
                return getSegment(name);
        }
        return null;
    }

    /** Gets the element with the given ID in the given segment **/
    public EDIXMLElement getElement(String segment, String element) {
        // check args for sanity
        if (element == null || segment == null) return null;

        // When this node is itself the named segment, composite or element it is searched
        // directly; otherwise the case falls through to getSegment, which searches below this node
        // and then below each ancestor.
        EDIXMLElement foundSegment = null;
        switch (type) {
            case COMPOSITE_TYPE :
            case SEGMENT_TYPE :
            case ELEMENT_TYPE :
                if (segment.equals(getID())) {
                    foundSegment = this;
                    break;
                }
                // otherwise search for the segment
            default :
                foundSegment = getSegment(segment);
        }

        EDIXMLElement foundElement = null;
        if (foundSegment != null) {

            // Children are matched on their ID attribute, and the first match in child order wins.
            List elements = foundSegment.getChildren();
            // This resets the found segment's cursor, which getSegmentBelow also uses, so any
            // segment lookup on that segment that follows starts from the first child.
            foundSegment.lastChildRead = -1;
            // The scan moves the found segment's own cursor and leaves it on the matching child,
            // so a later getSegmentBelow on that segment resumes after this element.
            while (foundSegment.lastChildRead < elements.size() - 1) {
                foundSegment.lastChildRead++;
                EDIXMLElement elt = (EDIXMLElement) elements.get(foundSegment.lastChildRead);
                if (element.equals(elt.getProperty(ELEMENT_REF_NAME))) {
                    foundElement = elt;
                    break;
                }
            }
            // The cursor goes back to -1 after a miss or a match on the last child. With three
            // children, a match at index 1 leaves the cursor at 1, while a match at index 2 resets
            // it.
            if (foundSegment.lastChildRead >= elements.size() - 1)
                foundSegment.lastChildRead = -1;
        }
        return foundElement;
    }

    /** Gets the index'th element (1-based) in the given segment (e.g. to find B4 element 3,
	where there is no element 3 name, use this) **/
    public EDIXMLElement getElement(String segment, int element) {
        // The segment is chosen the same way as in the name-based lookup, but the child is picked
        // by position and the cursor is left untouched.
        EDIXMLElement foundSegment = null;
        switch (type) {
            case COMPOSITE_TYPE :
            case SEGMENT_TYPE :
            case ELEMENT_TYPE :
                if (segment.equals(getID())) {
                    foundSegment = this;
                    break;
                }
                // otherwise search for the segment
            default :
                foundSegment = getSegment(segment);
        }

        if (foundSegment != null) {
            try {
                // The position is 1-based, so element 3 of B4 is the child at index 2. Element 0,
                // or a position past the last child, throws inside the try, and the method then
                // returns null.
                return (EDIXMLElement) foundSegment.getChildren().get(element - 1);
            } catch (Exception e) {
                // don't fill an error log, user can be informed by null return
            }
        }
        return null;
    }

    /**
	Gets the segment pointed to by name.  Looks first below self,
	then below each ancestor in turn
	*/
    public EDIXMLElement getSegment(String segment) {
        // The search tries this node first and then each ancestor in turn, returning the first
        // hit. Each of those searches starts from that node's cursor, so the same call can give
        // different results depending on earlier lookups.
        EDIXMLElement found = getSegmentBelow(segment);
        if (found != null)
            return found;
        EDIXMLElement nextParent = (EDIXMLElement) getParent();
        while (nextParent != null) {
            found = nextParent.getSegmentBelow(segment);
            if (found != null)
                return found;
            nextParent = (EDIXMLElement) nextParent.getParent();
        }

        return null; // no hit
    }
    /**
	* Finds the segment pointed to by name if present below self
	This starts at any node in the tree
	*/
    public EDIXMLElement getSegmentBelow(String segment) {
        // Container types scan their children from just after the cursor and recurse into each
        // one. A segment matches its own ID or a composite child, a composite matches only its own
        // ID, and a plain element never matches.
        switch (type) {
            case DICTIONARY_TYPE :
            case SET_TYPE :
            case LOOP_TYPE :
                List segments = getChildren();

                // optimize - assume next one is after last
                if (lastChildRead > -1) {
                    // When the child last examined is a loop, that loop is searched again first,
                    // so repeated segments inside the current loop are found before the scan moves
                    // past it.
                    EDIXMLElement lastChild = (EDIXMLElement) segments.get(lastChildRead);
                    if (lastChild.type == LOOP_TYPE) {
                        EDIXMLElement found = lastChild.getSegmentBelow(segment);
                        if (found != null)
                            return found;
                    }
                }

                EDIXMLElement lastChild;
                EDIXMLElement found;
                do {
                    // An empty child list also takes this branch, because -1 >= -1, so a miss
                    // always leaves the cursor at -1 and the next search starts from the first
                    // child.
                    if (lastChildRead >= segments.size() - 1) {
                        if (lastChildRead >= segments.size() - 1)
                            lastChildRead = -1;
                        return null;
                    }
                    // The cursor advances before each child is searched, and every child search in
                    // turn uses that child's own cursor.
                    lastChildRead++;
                    lastChild = (EDIXMLElement) segments.get(lastChildRead);
                    found = lastChild.getSegmentBelow(segment);
                } while (found == null);
                // After a hit the cursor stays on the matching child unless it was the last one.
                // For children [ST, B4, L1, SE], finding B4 leaves the cursor at 1, so a later
                // search for N1 starts at L1.
                if (lastChildRead >= segments.size() - 1)
                    lastChildRead = -1;
                return found;
            // A segment returns itself when its ID matches. Otherwise only composite children can
            // match, and they are scanned with the same cursor rules as containers.
            case SEGMENT_TYPE :
                if (segment.equals(getID()))
                    return this;
                List elements = getChildren();
                do {
                    if (lastChildRead >= elements.size() - 1) {
                        if (lastChildRead >= elements.size() - 1)
                            lastChildRead = -1;
                        return null;
                    }
                    lastChildRead++;
                    found = ((EDIXMLElement) elements.get(lastChildRead)).getSegmentBelow(segment);
                } while (found == null);
                if (lastChildRead >= elements.size() - 1)
                    lastChildRead = -1;
                return found;
            // A composite is matched by its own ID alone and never searches its components.
            case COMPOSITE_TYPE :
                if (segment.equals(getID()))
                    return this;
            break;
        }
        return null; // no hit
    }

    /** Collects the field paths and names of all elements below self **/
    public void getAllFields(List allFields, List allNames) {
        // Containers recurse into their children, and each segment adds one field path and one
        // Name for each of its direct children, which may be null when Name is missing. Composite
        // components are not listed separately.
        switch (type) {
            case DICTIONARY_TYPE :
            case SET_TYPE :
            case LOOP_TYPE :
                Iterator segments = getChildren().iterator();
                while (segments.hasNext())
                    ((EDIXMLElement) segments.next()).getAllFields(allFields,
							   allNames);
                break;
            case SEGMENT_TYPE :
                // The path is the segment's full context string, then "/", then the segment ID and
                // a two-digit position. The third child of B4 gives ".../B403", and positions from
                // 10 up get no padding, such as B410.
                String loop = getContextString(true) + '/';
                Iterator elements = getChildren().iterator();
                int i = 1;
                while (elements.hasNext()) {
                    StringBuffer nextField = new StringBuffer(loop);
                    nextField.append(getProperty(SEGMENT_ID_NAME));
                    // Only positions 1 to 9 get a leading zero.
                    if (i < 10) nextField.append("0");
                    nextField.append(i);
                    allFields.add(nextField.toString());
                    allNames.add(((EDIXMLElement)elements.next()).getProperty(ELEMENT_NAME_NAME));
                    i++;
                }
                break;
        }
    }

    /** Validates the "current" item within the tree- assumes that it
	doesn't need to resort to "upper" structures than immediate
	parent.
	*/
    private void validate() throws EDIValidationException, TransformException {
        // The Req attribute is parsed only on the first call, but the expression is evaluated
        // again each time, so the result can change with the data held by other nodes.
        int req = computeRequired();
        // two temps are MinLenth, MaxLength
        int min = -1;
        int max = -1;

        String maxStr;
        String minStr;
        switch (type) {
            case LOOP_TYPE :
            case SEGMENT_TYPE :
                // OPTIONAL has no case here, so it goes straight to the MaxUse check. NONE with no
                // data returns before that check, so MaxUse is not checked for it.
                switch (req) {
                    case UNKNOWN :
                        throw new TransformException(4, "transform.msg.DictionaryInvalid");
                    case MANDATORY :
                        if (data == null || data.length() < 1) {
                            throw new EDIValidationException(11, getDebugName());
                        }
                        break;
                    case NONE :
                        if (data != null && data.length() > 0) {
                            throw new EDIValidationException(7, getDebugName(), data);
                        } else return;
                }

                // A missing MaxUse leaves max at -1, and a MaxUse of 0 also sets no limit, because
                // only max > 0 is checked. With MaxUse 2, a third setData makes occurrences 3 and
                // throws error 5, while a non-numeric value throws error 8.
                maxStr = getProperty(LOOP_MAXUSE_NAME);
                if (maxStr != null && maxStr.length() > 0) { // ie is present
                    try {
                        max = new Integer(maxStr);
                    } catch (NumberFormatException nfe) {
                        throw new EDIValidationException(8, getDebugName(), maxStr);
                    }
                }

                // don't need min since already checked for presence above
                if (max > 0 && occurrences > max) {
                    throw new EDIValidationException(5, getDebugName(), data, new Integer(max));
                }
                break;

            case ELEMENT_TYPE :
            case COMPONENT_TYPE :
                switch (req) {
                    case UNKNOWN :
                        throw new TransformException(4, "transform.msg.DictionaryInvalid");
                    case MANDATORY :
                        if (data == null || data.length() < 1) {
                            throw new EDIValidationException(6, getDebugName(), data);
                        }
                        break;
                    case NONE :
                        if (data != null && data.length() > 0) {
                            throw new EDIValidationException(7, getDebugName(), data);
                        } else return;
                }
                // An optional element with no data skips the length checks; NONE has already
                // returned above.
                if (req != MANDATORY) {
                    if (data == null || data.length() <= 0)
                        break;
                }
                // size check- MaxLength, MinLength

                minStr = getProperty(ELEMENT_MINLENGTH_NAME);
                maxStr = getProperty(ELEMENT_MAXLENGTH_NAME);

                try {
                    if (minStr != null && minStr.length() > 0) { // ie present
                        min = new Integer(minStr);
                    }
                } catch (NumberFormatException nfe) {
                    throw new EDIValidationException(8, getDebugName(), minStr);
                }
                try {
                    if (maxStr != null && maxStr.length() > 0) {
                        max = new Integer(maxStr);
                    }
                } catch (NumberFormatException nfe) {
                    throw new EDIValidationException(8, getDebugName(), maxStr);
                }

                // A MinLength of 2 with data "A" throws error 4, and a MaxLength of 3 with data
                // "ABCD" throws error 5. An unparsable bound throws error 8 before either
                // comparison.
                if (min >= 0 && (data == null || data.length() < min)) {
                    throw new EDIValidationException(4, getDebugName(), data, new Integer(min));
                }
                if (max >= 0 && (data != null) && (data.length() > max)) {
                    throw new EDIValidationException(5, getDebugName(), data, new Integer(max));
                }
                String datatype = getProperty(ELEMENT_TYPE_NAME);
                if (datatype == null || datatype.length() <= 0) {
                } else {
                    // typed checks (AN, N, DT, etc) are not performed
                }
                break;
        }
    }
    /**
	Validates all elements at this level (e.g. those that can be
	tested w/o having been data-typed first).

	@throw EDIValidationException if validation fails
	*/
    public void validateChildren() throws EDIValidationException, TransformException {
        // Each direct child is checked, and the method recurses only into composite children.
        // Nested loops and segments are not descended into, so callers must call this on each such
        // level, and the first failing child ends the pass with an exception.
        switch (type) {
            case LOOP_TYPE :
            case SEGMENT_TYPE :
            case SET_TYPE :
            case COMPOSITE_TYPE :
                // The children are validated in document order, so the error reported is the one
                // for the earliest failing child.
                Iterator children = getChildren().iterator();
                while (children.hasNext()) {
                    // simplest decision for element / component as well
                    EDIXMLElement nextChild = (EDIXMLElement) children.next();
                    nextChild.validate();
                    // children of composite check their own children
                    if (nextChild.type == COMPOSITE_TYPE)
                        nextChild.validateChildren();
                }
            break;
            default :
                System.err.println("Should not call validateChildren on element");
                break;
        }
    }

    //Gets the requirements (conditionality) for an element: based on
    //the static requirement and the dependent conditionals.
    private int computeRequired() {
        // An empty or missing Req returns OPTIONAL without caching anything, so it is looked up
        // again on every call.
        if ((requiredExpression == null) && (requiredTrueArgument == -1)) {
            // parse the requirement only once
            String req = getProperty(SEGMENT_REQUIREMENTS_NAME);
            // Req is read under the segment attribute name, which has the same text as the element
            // one, so this serves every node type.
            if (req == null || req.length() < 1)
                // default value- optional
                return OPTIONAL;
            // form "expression,trueRequirement[,falseRequirement]"
            int loc = -1;
            // The third part is read and cut off first, then the second part, then the expression,
            // because both indexes are taken from the original string. For "cond,M,O" the false
            // result is OPTIONAL, the true result is MANDATORY, and the expression is "cond".
            if ((loc = req.indexOf(REQUIRED_ARG_SEPARATOR)) != -1) {
                int nextLoc = -1;
                if ((nextLoc = req.indexOf(REQUIRED_ARG_SEPARATOR, loc + 1)) != -1) {
                    // Only the first letter after trimming counts, and it is upper-cased, so " o"
                    // means OPTIONAL. An empty part makes charAt(0) throw
                    // StringIndexOutOfBoundsException.
                    requiredFalseArgument = computeRequired(req.substring(nextLoc + 1).trim().toUpperCase().charAt(0));
                    req = req.substring(0, nextLoc);
                }
                requiredTrueArgument = computeRequired(req.substring(loc + 1).trim().toUpperCase().charAt(0));
                req = req.substring(0, loc);
                // With an empty expression, as in ",M,O", requiredExpression stays null, and the
                // method later returns UNKNOWN for it.
                if (req.length() > 0)
                    requiredExpression = new EDIDictionaryExpression(req, this);
            }
            // plain requirement letter
            else requiredTrueArgument = computeRequired(req.trim().toUpperCase().charAt(0));
        }

        // short-circuit eval so if no ternary operator, still okay
        if (requiredFalseArgument == -1) {
            // With only "cond,M", the expression is parsed but never evaluated, and MANDATORY is
            // returned every time.
            return requiredTrueArgument;
        } else {
            // The expression is given this node as context when it is built, and evaluating it
            // picks the true or false requirement.
            if (requiredExpression != null) {
                if (requiredExpression.evaluate())
                    return requiredTrueArgument;
                return requiredFalseArgument;
            } else
                return UNKNOWN;
        }
    }

    /**
	Converts between EDI required and the constants used in this
	class for maximum applicability
	*/
    public static int computeRequired(char value) {
        // Only upper-case O, M and N are recognised, and any other letter gives UNKNOWN, which
        // validate treats as a broken dictionary.
        switch (value) {
            case 'O' :
                return OPTIONAL;
            case 'M' :
                return MANDATORY;
            case 'N' :
                return NONE;
            default :
                return UNKNOWN;
        }
    }

    /**
	Gets whether or not name is a set housed by the dictionary
	represented by self
	*/
    public boolean hasTransactionSet(String name) {
        if (type != DICTIONARY_TYPE) {
            ;
        }
        // Children are compared on their ID attribute with exact equals. A child that is not a
        // transaction set prints a warning and is skipped, and a node with no children gives
        // false.
        Iterator c = getChildren().iterator();
        while (c.hasNext()) {
            EDIXMLElement nextChild = (EDIXMLElement) c.next();
            if (nextChild.type != SET_TYPE) {
                System.err.println("Warning: found non-transaction-set child of EDI tag");
                continue;
            }
            if (name.equals(nextChild.getProperty(TRANSACTION_ID_ATTR_NAME)))
                return true;
        }

        return false;
    }


    /**
	Gets the list (Strings) of the transaction sets for (presumably an
	EDI dictionary) an element.  Returns null if self is not a dictionary
	*/
    public List getTransactionSetsDefined() {
        // The list follows child order, and children whose getID is null, such as unknown tags,
        // are left out.
        if (type != DICTIONARY_TYPE)
            return null;
        Iterator c = getChildren().iterator();
        List listToReturn = new ArrayList();
        while (c.hasNext()) {
            String set = ((EDIXMLElement) c.next()).getID();
            if (set != null)
                listToReturn.add(set);
        }
        return listToReturn;
    }

    /**
	Given a set ID, if we have this set, this method gets the
	dictionary for this set only: self if it holds just that set,
	otherwise a new dictionary with self's attributes and that set
	*/
    public EDIXMLElement getDictionaryForSet(String setID) {
        // Any node other than a dictionary gives null, and so does a dictionary that lacks the
        // set.
        if (type != DICTIONARY_TYPE)
            return null;
        EDIXMLElement child;
        // A dictionary with exactly one set either is already the wanted dictionary or cannot
        // supply it, so no new node is built in this case.
        if (getChildren().size() == 1) {
            child = (EDIXMLElement) getChildren().get(0);
            if (child.getID().equals(setID))
                return this;
            return null;
        } else {
            // The first set whose ID matches is used, and later duplicates are ignored.
            Iterator c = getChildren().iterator();
            while (c.hasNext()) {
                child = (EDIXMLElement) c.next();
                if (child.getID().equals(setID)) {
                    // make a new dictionary
                    // keep it general- never remove or differ attributes- just
                    // clones

                    EDIXMLElement dictionary = new EDIXMLElement();
                    dictionary.setTagName(DICTIONARY_TAG_NAME);
                    // clone attributes...
                    Enumeration p = enumeratePropertyNames();
                    while (p.hasMoreElements()) {
                        String propertyName = (String) p.nextElement();
                        dictionary.addProperty(propertyName, getProperty(propertyName));
                    }
                    dictionary.addChild(child);
                    return dictionary;
                }
            }
        }
        return null;
    }

    /** Used for error msgs to user- gets a more robust/ context sensitive name
	*/
    public String getDebugName() {
        // Only elements and components are prefixed with their parent's name, and the parent's own
        // call stops at its ID. An element 1000 in segment B4 gives "B4/1000", and component 3055
        // in composite C082 gives "C082/3055".
        switch (type) {
            case COMPONENT_TYPE :
            case ELEMENT_TYPE :
                return ((EDIXMLElement) getParent()).getDebugName() + '/' + getProperty(ELEMENT_REF_NAME);
        }
        return getID();
    }

    /**
	* Not implemented.
	*/
    public void fillWithData(BufferedReader inputData) {/* stub func */
    }

    public XMLElement updateForGUI() {
        return this;
    }

    /**
     * Clears the value and the use count, so MaxUse counting starts again from zero.
     */
    private void reset() {
        data = null;
        occurrences = 0;
    }

    // should only be called on loop
    public void resetChildren() {
        // Only direct children are cleared, so grandchildren keep their data and counts.
        Iterator c = getChildren().iterator();
        while (c.hasNext())
            ((EDIXMLElement) c.next()).reset();
    }

    /**
     * Every call adds one to the count, even when the value repeats or is null.
     */
    public void setData(String value) {
        data = value;
        occurrences++;
    }

    public String getData() {
        return data;
    }

    // newer methods- for full dictionary format

    // returns a new dictionary with the header's leading segments, then this
    // dictionary's sets, then the header's remaining children (from its first Loop on)
    public EDIXMLElement addHeaderInfo(EDIXMLElement header) throws TransformException {
        // The new root copies the tag name, ID and Standard of this node, but not Version or other
        // attributes.
        EDIXMLElement e = new EDIXMLElement();
        e.setTagName(getTagName());
        // The value comes from reading the ID attribute directly, which updateTagType sets on a
        // dictionary root.
        e.addProperty(TRANSACTION_ID_ATTR_NAME, getProperty(TRANSACTION_ID_ATTR_NAME));
        if (getStandard() != null) e.addProperty(DICTIONARY_STANDARD_ATTR_NAME, getStandard());
        // The new element is built before this check, but it is returned only for a dictionary.
        if (type != DICTIONARY_TYPE) {
            System.err.println("Error! adding header info to the wrong element- No work done");
            return null;
        }
	try {
	    // The iterator is shared by both passes. The first Loop child ends the first pass after
	    // next() has already returned it, so that Loop is not added. For header [ISA, GS, Loop,
	    // GE, IEA] and sets [204], the result is [ISA, GS, 204, GE, IEA].
	    Iterator headerElements = header.getChildren().iterator();
	    while (headerElements.hasNext()) {
		EDIXMLElement nextHeaderElement = (EDIXMLElement) headerElements.next();
		if (nextHeaderElement.getTagName().equals(LOOP_TAG_NAME))
		    break;
		e.addChild(nextHeaderElement);
	    }

	    // copy all sets onto e
	    Iterator c = getChildren().iterator();
	    // The sets keep their order and sit between the header's leading and trailing parts.
	    while (c.hasNext())
		e.addChild((EDIXMLElement) c.next());

	    // This pass resumes just after the Loop child that ended the first pass.
	    while (headerElements.hasNext()) {
		EDIXMLElement nextHeaderElement = (EDIXMLElement) headerElements.next();
		e.addChild(nextHeaderElement);
	    }
	    return e;
	} catch (Exception ex) {
	    // Any failure, such as a header child with a null tag name, is printed and turned into a
	    // dictionary-invalid TransformException.
	    System.err.println("Exception merging header info: " + ex);
	    ex.printStackTrace();
	    throw new TransformException(4, "transform.msg.DictionaryInvalid");
	}
    }

    // merges in the transaction sets from other
    void mergeDictionary(EDIXMLElement other) {
        if (other.type == DICTIONARY_TYPE && type != DICTIONARY_TYPE) {
            ;
        }
        // Every child of the other node is appended in order, and sets whose IDs are already
        // present are appended again too.
        Iterator txnSets = other.getChildren().iterator();
        while (txnSets.hasNext()) {
            addChild((EDIXMLElement) txnSets.next());
        }
    }


    // utilities for generating EDI message or mapping template...
    private void generateEDIMessage(BufferedWriter out, Boolean isEDIFACT)
    throws IOException, EDIValidationException {
        // we won't get UN header because itis in the dictionary (otherwise
        // wouldn't know which dictionary to use)
        if (isEDIFACT == null) {
            // The standard is worked out once at the top and passed down to every recursive call.
            // Standard "FACT" selects EDIFACT, and a missing attribute throws inside the try,
            // which selects X12.
            try {
                isEDIFACT = new Boolean(getProperty(DICTIONARY_STANDARD_ATTR_NAME).equals("FACT"));
            } catch (Exception e) {
                isEDIFACT = new Boolean(false);
            }
        }

        // The separator stays null unless the segment case sets it, so the fall-through can tell a
        // segment from a composite.
        String separator = null;
        switch (type) {
            case SEGMENT_TYPE :
                separator = (isEDIFACT.booleanValue() ? "+" : "*");
                // skip new line at beginning
                String id = getProperty(SEGMENT_ID_NAME);
                // Every segment except the UNB and ISA interchange headers starts on a new line,
                // so the header opens the file on its first line.
                if (!id.equals("UNB") && !id.equals("ISA"))
                    out.newLine();
                out.write(getProperty(SEGMENT_ID_NAME));
                out.write(separator);
                // falls through to write the elements
            case COMPOSITE_TYPE :
                // When the composite is reached through the segment case, the segment's "+" or "*"
                // is kept. A composite reached through recursion starts with a null separator and
                // so joins its components with ":".
                if (separator == null)
                    separator = EDIXMLElement.COMPONENT_SEPARATOR_STRING;

                Iterator kids = getChildren().iterator();
                EDIXMLElement nextKid;

                while (kids.hasNext()) {
                    nextKid = (EDIXMLElement) kids.next();
                    if (nextKid.isComposite())
                        nextKid.generateEDIMessage(out, isEDIFACT);
                    else {
                        // The sample value written is the child's ID, not its stored data.
                        StringBuffer nextValue = new StringBuffer(nextKid.getProperty(ELEMENT_REF_NAME));
                        // validate length
                        // (we'll allow delimeters over the length limit)
                        int max = -1;
                        String maxStr = nextKid.getProperty(ELEMENT_MAXLENGTH_NAME);
                        try {
                            if (maxStr != null && maxStr.length() > 0)
                                // ie is present
                                max = new Integer(maxStr);
                        } catch (NumberFormatException nfe) {
                            throw new EDIValidationException(8, nextKid.getDebugName(), maxStr);
                        }

                        // A value longer than MaxLength is cut, and a shorter one is padded with
                        // '-'. ID "1000" becomes "100" with MaxLength 3 and "1000--" with
                        // MaxLength 6, and with no MaxLength it is written as is.
                        if (max > 0 && nextValue.length() > max) {
                            out.write(nextValue.substring(0, max));
                        } else {
                            padToSize(nextValue, max);
                            out.write(nextValue.toString());
                        }
                    }
                    // Separators go between children only, never after the last one.
                    if (kids.hasNext())
                        out.write(separator);
                }
            break;
            // A bare element or component writes nothing, because its parent writes its value.
            case ELEMENT_TYPE :
            case COMPONENT_TYPE :
            break;
            // Dictionaries, sets, loops and unknown tags write nothing of their own. The kids
            // variable used here is the one declared in the composite case, which stays in scope
            // across the switch.
            default :
                // delegate to children...
                kids = getChildren().iterator();
                while (kids.hasNext()) {
                    ((EDIXMLElement) kids.next()).generateEDIMessage(out, isEDIFACT);
                }
        }
    }

    /**
     * The loop runs zero times when max is -1 or not above the current length.
     */
    private void padToSize(StringBuffer data, int max) {
        for (int i = data.length(); i < max; i++) {
            data.append("-");
        }
    }

    // inputThis / outputThis choose whether this dictionary is used as the
    // template's input and/or output
    private void generateTemplate(BufferedWriter out, boolean inputThis, boolean outputThis, String dictionaryName)
    throws IOException {
        // Each container writes an opening rule with input @PARENT(), then its children, then a
        // closing rule with @ENDPARENT(). main's test 3 reads this pairing back.
        if (!inputThis && !outputThis) {
            System.err.println("Error- nothing to generate because you told this dict not to use itself as input or as output");
            return;
        }

        Iterator kids = getChildren().iterator();
        switch (type) {
            case LOOP_TYPE :
            case SEGMENT_TYPE :
            case COMPOSITE_TYPE :
                // When the dictionary is not the output, each output name gets a leading "_".
                out.write("<MapRule output=\"");
                if (!outputThis)
                    out.write("_");
                out.write(getID() + "\" input=\"@PARENT()\"/>");
                out.newLine();

                while (kids.hasNext())
                    ((EDIXMLElement) kids.next()).generateTemplate(out, inputThis, outputThis, dictionaryName);
                out.write("<MapRule output=\"");
                if (!outputThis)
                    out.write("_");
                out.write(getID() + "\" input=\"@ENDPARENT()\"/>");
                out.newLine();
            break;
            case COMPONENT_TYPE :
            case ELEMENT_TYPE :
                out.write("<MapRule output=\"");
                if (!outputThis)
                    out.write("_");
                out.write(getProperty(ELEMENT_REF_NAME));
                out.write("\" input=\"");
                // When the dictionary is not the input, the input attribute is left empty. With
                // outputThis false and inputThis true, element 1000 gives output "_1000" with the
                // input set to its context path plus "/1000".
                if (inputThis) {
                    out.write(getContextString(true) + '/' + getProperty(ELEMENT_REF_NAME));
                }
                out.write("\"/>");
                out.newLine();
            break;
            case SET_TYPE :
                out.write("<MapRule output=\"");
                if (!outputThis)
                    out.write("_");
                out.write(getProperty(TRANSACTION_ID_ATTR_NAME) + "\" input=\"@PARENT()\"/>");
                out.newLine();

                while (kids.hasNext())
                    ((EDIXMLElement) kids.next()).generateTemplate(out, inputThis, outputThis, dictionaryName);
                out.write("<MapRule output=\"");
                if (!outputThis)
                    out.write("_");
                out.write(getProperty(TRANSACTION_ID_ATTR_NAME) + "\" input=\"@ENDPARENT()\"/>");
                out.newLine();
                break;
            case DICTIONARY_TYPE :
                // Writes the template skeleton around the rules from all children. The format is
                // "EDI" plus Standard, such as "EDIX12", and the Structure parameter is the
                // dictionary name passed in.
                out.write("\n<TransformTemplate>\n" +
					"        <Mapping>\n" +
					"                <Input format=\"");
                // Input and Output format and Structure are written only for the roles selected,
                // and are left empty otherwise.
                if (inputThis)
                    out.write("EDI" + getStandard());
                out.write("\">\n" +
						"                        <Parameter name=\"Structure\" value=\"");
                if (inputThis)
                    out.write(dictionaryName);
                out.write("\"/>\n" +
						"                </Input>\n" +
						"                <Output format=\"");
                if (outputThis)
                    out.write("EDI" + getStandard());
                out.write("\">\n" +
						"                        <Parameter name=\"Structure\" value=\"");
                if (outputThis)
                    out.write(dictionaryName);
                out.write("\"/>\n" +
						"                </Output>\n" +
						"                <MapStructure>\n" +
						"                        <Table>\n" +
						"                                <Rules>\n");
                while (kids.hasNext())
                    ((EDIXMLElement) kids.next()).generateTemplate(out, inputThis, outputThis, dictionaryName);
                out.write("\n" +
						"                                </Rules>\n" +
						"                        </Table>\n" +
						"                </MapStructure>\n" +
						"        </Mapping>\n" +
						"</TransformTemplate>\n");
            break;
            default :
                // An unrecognised tag is reported, and its children are not visited.
                System.err.println("Error! unrecognized tag type " + getTagName());
        }
    }

    /**
	Command-line tests for this class.  The first argument selects the
	test:
	0 creates a mapping template from a dictionary,
	1 reads EDI input and displays it with context from a dictionary,
	2 creates an EDI file from a dictionary and a header,
	3 builds a dictionary skeleton from a mapping template.
	*/
    public static void main(String[] args) {
        // A bare call prints the usage lines and exits with status 0.
        if (args.length < 1) {
            System.err.println("Syntax: java ...EDIXMLElement testNumber testArguments");
            System.err.println("Please read EDIXMLElement.java (look for static void main) main function to determine which args you need.  (Better docs are coming)");
            System.err.println("----");
            System.err.println("Test 0: Create template based on dictionary");
            System.err.println("Test 1: Read input data and display with context from dictionary");
            System.err.println("Test 2: Create EDI file based on dictionary");
            System.exit(0);
        }

        int arg = 0; // argument for args
        try {
            // args[0] selects the test and args[1] names the dictionary file. A non-numeric test
            // number throws and is reported by the catch at the end.
            int whichTest = new Integer(args[arg++]).intValue();
            String dictionaryName = args[arg++];
            EDIXMLElement dictionary = new EDIXMLElement();
            // Test 3 builds its dictionary from a template, so only tests 0 to 2 parse the
            // dictionary file.
            if (whichTest < 3)
                dictionary.parseFromReader(new BufferedReader(new FileReader(dictionaryName)));

            switch (whichTest) {
                case 0 :
                    // args[2] is the template to write, and an existing file stops the run with
                    // status -1.
                    File template = new File(args[arg++]);
                    if (template.exists()) {
                        System.err.println("Will not overwrite existing template ("
                            + template
                            + ").  Please remove old template and re-run");
                        System.exit(-1);
                    }
                    BufferedWriter out = new BufferedWriter(new FileWriter(template));
                    boolean useAsInput = true;
                    boolean useAsOutput = true;
                    // The optional args[3] and args[4] set input and output use; only "1" means
                    // true, and each defaults to true when missing.
                    if (args.length > arg) {
                        useAsInput = args[arg++].equals("1");
                        if (args.length > arg) {
                            useAsOutput = args[arg++].equals("1");
                        }
                    }
                    dictionary.generateTemplate(out, useAsInput, useAsOutput, dictionaryName);
                    out.flush();
                    out.close();
                    break;
                case 1 :
                    // get the input
                    Iterator fieldLists = null;
                    // "0" selects X12 input and any other value selects EDIFACT; the next argument
                    // is the data file.
                    if (args[arg++].equals("0")) {
                        EDIX12Input in = new EDIX12Input(new File(args[arg++]));
                        fieldLists = in.getAllEDIFields().iterator();
                    } else {
                        EDIFACTInput in = new EDIFACTInput(new File(args[arg++]));
                        fieldLists = in.getAllEDIFields().iterator();
                    }
                    // Each segment found becomes the starting point for the next lookup, so the
                    // search begins near the previous segment and then moves up through its
                    // ancestors.
                    EDIXMLElement lastSeg = dictionary;

                    while (fieldLists.hasNext()) {
                        // The first entry of each list is the segment name, and the rest are
                        // element values in order.
                        List nextSegment = (List) fieldLists.next();
                        String segName = (String) nextSegment.get(0);
                        for (int i = 1; i < nextSegment.size(); i++) {
                            // On the first value the segment is found through the containers.
                            // Later values find the segment itself, because a segment matches its
                            // own ID.
                            EDIXMLElement seg = lastSeg.getSegment(segName);
                            if (seg != null) {
                                try {
                                    String data = (String) nextSegment.get(i);
                                    // The element is chosen by the value's 1-based position within
                                    // the segment.
                                    EDIXMLElement elt = seg.getElement(segName, i);
                                    // When no child exists at that position, elt is null and this
                                    // line throws; the catch below then reports the element as not
                                    // found.
                                    String elementName = elt.getProperty(ELEMENT_NAME_NAME);
                                    System.err.println("Got " + elt.getContextString(true) + " " + elt.getProperty(ELEMENT_REF_NAME) + " [" + elementName + ", " + data + "]");
                                    // handle composite
                                    if (data.indexOf(EDIXMLElement.COMPONENT_SEPARATOR_STRING
					) != -1) {
                                        // A value that contains ":" is split into components, and
                                        // piece j is looked up as child j+1 of the element, which
                                        // searches its own children because its ID matches.
                                        try {
                                            List compElements =
                                                TransformUtils.split(data,
									 EDIXMLElement.COMPONENT_SEPARATOR_STRING);
                                            for (int j = 0;
						j < compElements.size(); j++) {
                                                // A plain element with no children gives null here,
                                                // which is reported for that piece.
                                                EDIXMLElement compElt = elt.getElement(elt.getProperty(ELEMENT_REF_NAME), j + 1);
                                                if (compElt == null) // composite substructure in the dictionary is in error
                                                    System.err.println("Couldn't find # " + j);
                                                else System.err.println(" Got " + compElt.getContextString(true) + " " + compElt.getProperty(ELEMENT_REF_NAME) + " [" + compElt.getProperty(ELEMENT_NAME_NAME) + ", " + compElements.get(j) + "]");
                                            }
                                        } catch (Exception e1) {
                                            System.err.println("Error handling subelements " + e1.getMessage());
                                            e1.printStackTrace();
                                            System.exit(-1);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any failure while handling an element is reported, and the
                                    // loop goes on with the next value.
                                    System.err.println("Could not find element " + i + " with value " + nextSegment.get(i) + " in " + seg.getContextString(true) + "/" + segName);
                                }
                                // The starting point moves to this segment only after a successful
                                // segment lookup.
                                lastSeg = seg;
                            } else // uh oh- no segment!
                                System.err.println("Could not find " + segName + " element " + i + " with value " + nextSegment.get(i));
                        }
                    }
                    break;
                case 2 :
                    // merge the header info into the dictionary
                    EDIXMLElement header = new EDIXMLElement();
                    // args[2] is the header dictionary, and args[3] is the EDI file to write,
                    // which must not exist yet.
                    header.parseFromReader(new BufferedReader(new FileReader(args[arg++])));
                    dictionary = dictionary.addHeaderInfo(header);
                    File ediFile = new File(args[arg++]);
                    if (ediFile.exists()) {
                        System.err.println("Will not overwrite existing EDI file (" + ediFile + ").  Please remove old file and re-run");
                        System.exit(-1);
                    }
                    BufferedWriter output = new BufferedWriter(new FileWriter(ediFile));
                    // A null standard makes the merged dictionary's copied Standard attribute
                    // choose the separators.
                    dictionary.generateEDIMessage(output, null);
                    System.err.println("Done");
                    output.flush();
                    output.close();
                    break;
                case 3 : {
                    // build a dictionary skeleton from the rules of a mapping template

                    XMLElement templateDOM = new XMLElement();
                    // args[2] is a mapping template, and only the MapRule children of its Rules
                    // element are read.
                    templateDOM.parseFromReader(new BufferedReader(new FileReader(args[arg++])));
                    XMLElement rules = templateDOM.getChild("Rules");
                    Iterator i = rules.getChildren().iterator();
                    // The root is set up as an EDI dictionary with ID "EDI", matching what
                    // updateTagType gives a parsed root.
                    dictionary.setTagName(DICTIONARY_TAG_NAME);
                    dictionary.addProperty(TRANSACTION_ID_ATTR_NAME, DICTIONARY_TAG_NAME);
                    XMLElement rule;
                    EDIXMLElement nextChild;
                    EDIXMLElement curParent = dictionary;
                    while (i.hasNext()) {
                        rule = (XMLElement) i.next();
                        // @PARENT opens a loop, @ENDPARENT closes it, anything else is an element
                        if (!rule.getTagName().toUpperCase().equals("MAPRULE")) {
                            System.err.println("Invalid template- Rules tag has a non map-rule (" + rule.getTagName() + ") child");
                            continue;
                        } else if (rule.getProperty("input").startsWith("@PARENT")) {
                            // An @PARENT rule opens a Loop whose ID is the rule's output and makes
                            // it the current parent.
                            nextChild = new EDIXMLElement();
                            nextChild.setTagName(LOOP_TAG_NAME);
                            nextChild.addProperty(LOOP_ID_NAME, rule.getProperty("output"));
                            curParent.addChild(nextChild);
                            curParent = nextChild;
                        } else if (rule.getProperty("input").startsWith("@ENDPARENT")) {
                            // An @ENDPARENT rule at the root, or one whose output does not match
                            // the current parent's ID, is reported and ignored.
                            if (curParent == dictionary || curParent == null) {
                                System.err.println("Too many endparents! at " + rule.getProperty("output"));
                                continue;
                            } else if (!curParent.getID().equals(rule.getProperty("output"))) {
                                System.err.println("Too many endparents! at " + rule.getProperty("output"));
                                continue;
                            } else curParent =
                                    (EDIXMLElement) curParent.getParent();
                        } else {
                            // Any other rule retags the current parent as a Segment and adds an
                            // Element with the rule's output as its ID. A rule outside every
                            // @PARENT retags the root itself.
                            curParent.setTagName(SEGMENT_TAG_NAME);
                            nextChild = new EDIXMLElement();
                            nextChild.setTagName(ELEMENT_TAG_NAME);
                            nextChild.addProperty(ELEMENT_REF_NAME, rule.getProperty("output"));
                            curParent.addChild(nextChild);
                        }
                    }
                    System.err.println("Dictionary is " + dictionary);
                    break;
                }
            }

        } catch (Exception e) {
            // Every failure ends the test here with a message and a stack trace; the process still
            // exits normally.
            System.err.println("Caught exception " + e.getMessage());
            e.printStackTrace();
        }
    }
}
