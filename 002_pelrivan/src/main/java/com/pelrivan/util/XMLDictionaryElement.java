package com.pelrivan.util;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * superclass used to build a dictionary
 */
public abstract class XMLDictionaryElement extends XMLElement implements Cloneable {
    /**
     * Set only through addChild; it is null for a root or for an element never added.
     */
    protected XMLDictionaryElement parent = null;
    private int myElementNumber = 0;
    /**
     * Shared by every instance of every subclass and never reset, so numbers increase across the
     * whole run. The increment is not synchronized.
     */
    private static int elementOrder = 0;

    private static final String DEFAULT_ID_NAME = "ID";

    public static final int UNKNOWN_TYPE = -1;
    public static final int LOOP_TYPE = 0;
    public static final int SEGMENT_TYPE = 1;
    public static final int ELEMENT_TYPE = 2;
    public static final int SET_TYPE = 3;
    public static final int DICTIONARY_TYPE = 4;
    public static final int COMPOSITE_TYPE = 5;
    public static final int COMPONENT_TYPE = 6;
    /**
     * Must equal the highest type constant above; keep it in step when adding a type.
     */
    public static final int DICTIONARY_MAX_TYPE_VALUE = 6;

    /**
     * Stays UNKNOWN_TYPE until a subclass's updateTagType assigns it.
     */
    protected int type = XMLDictionaryElement.UNKNOWN_TYPE;
    /**
     * create an empty XMLDictionaryElement
     */
    public XMLDictionaryElement() {
        // Post-increment, so the first element created gets 0.
        myElementNumber = elementOrder++;
    }

    /**
     * create an empty XMLDictionaryElement with the specified symbol table
     */
    public XMLDictionaryElement(Properties conversionTable) {
        super(conversionTable);
        myElementNumber = elementOrder++;
    }

    /**
     * create an empty XMLDictionaryElement
     */
    public XMLDictionaryElement(boolean skipLeadingWhitespace) {
        super(skipLeadingWhitespace);
        myElementNumber = elementOrder++;
    }

    /**
     * create an empty XMLDictionaryElement with the specified symbol table
     */
    public XMLDictionaryElement(Properties conversionTable, boolean skipLeadingWhitespace) {
        super(conversionTable, skipLeadingWhitespace);
        myElementNumber = elementOrder++;
    }

    /**
     * create an empty XMLDictionaryElement with the optional symbol table and
     * optional whitespace ignore characteristics
     */
    public XMLDictionaryElement(Properties conversionTable, boolean skipLeadingWhitespace, boolean ignoreCase) {
        super(conversionTable, skipLeadingWhitespace, ignoreCase);
        myElementNumber = elementOrder++;
    }

    /**
     * create an empty XMLDictionaryElement with the specified symbol table,
     * option leading white space characterisitc and option to fill the basic
     * conversion table
     */
    protected XMLDictionaryElement(
        Properties conversionTable,
        boolean skipLeadingWhitespace,
        boolean fillBasicConversionTable,
        boolean ignoreCase) {
        super(conversionTable, skipLeadingWhitespace, fillBasicConversionTable, ignoreCase);
        myElementNumber = elementOrder++;
    }

    /**
     * add a new child to the super class's child list and set the
     * parent of the child to this element
     * @param child new XMLElement
     */
    public void addChild(XMLElement child) {
        // The child is added before the cast. A child that is not an XMLDictionaryElement
        // therefore ends up in the list without a parent, and the call throws ClassCastException.
        super.addChild(child);
        ((XMLDictionaryElement) child).setParent(this);
    }

    /**
     * set the tag name of the XMLDictionaryElement and update the tag type
     * @param tagName tag name of the XMLDictionaryElement
     */
    public void setTagName(String tagName) {
        super.setTagName(tagName);
        // The type is derived from the name, so it must be recomputed after every rename.
        updateTagType();
    }

    public void parseFromReader(Reader reader, int startingLineNr) throws IOException, XMLParseException {
        super.parseFromReader(reader, startingLineNr);
        // Recomputes types for the whole parsed tree once the superclass has built it.
        updateTagTypes();
    }

    /**
     * update the tag type of this element and each of its children
     */
    public void updateTagTypes() {
        updateTagType();
        Iterator i = getChildren().iterator();
        // The recursion assumes every descendant is an XMLDictionaryElement.
        while (i.hasNext())
            ((XMLDictionaryElement) i.next()).updateTagTypes();
    }

    /**
     * update the the tag for this element
     */
    protected abstract void updateTagType();

    /**
     * set the parent of this element
     * @param newParent the parent of this element
     */
    private void setParent(XMLDictionaryElement newParent) {
        parent = newParent;
    }

    /**
     * return the parent of this element
     * @return the parent of this element
     */
    public XMLDictionaryElement getParent() {
        return parent;
    }

    /**
     * return the position of this element as a child of its parent
     * @return the position of this element as a child of its parent
     */
    public int getPosition() {
        // Positions are 1-based. A root reports 0, and -1 means no sibling carries this element's
        // number.
        if (parent == null) {
            return 0;
        }
        List siblings = parent.getChildren();
        for (int i = 1; i <= siblings.size(); i++) {
            // Compares element numbers, not identity, so any sibling with the same number counts
            // as this element.
            if (getNumber() == ((XMLDictionaryElement) siblings.get(i - 1)).getNumber()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * return the number that represents this element
     * @return the number that represents this element
     */
    public int getNumber() {
        return myElementNumber;
    }

    /**
     * return the child with the indicated ID
     * @param name the ID of the child
     * @return the child with the indicated ID
     */
    public XMLElement getChildByID(String name) {
        // A null name yields null. With duplicate IDs, the first child in list order wins.
        if (name == null)
            return null;
        Iterator c = getChildren().iterator();
        XMLDictionaryElement nextChild;
        while (c.hasNext()) {
            nextChild = (XMLDictionaryElement) c.next();
            if (name.equals(nextChild.getID())) {
                return nextChild;
            }
        }
        return null;
    }

    /**
     * return the ID (Name) of this element
     * @return the ID (Name) of this element
     */
    public String getID() {
        return getProperty(DEFAULT_ID_NAME);
    }

    /**
     * set the ID (Name) of this element
     * @param newID the new ID (Name) of this element
     */
    public void setID(String newID) {
        addProperty(DEFAULT_ID_NAME, newID);
    }

    /**
     * return whether or not this element is a segment
     * @return whether or not this element is a segment
     */
    public boolean isSegment() {
        return type == XMLDictionaryElement.SEGMENT_TYPE;
    }

    /**
     * return whether or not this element is an element
     * @return whether or not this element is an element
     */
    public boolean isElement() {
        return type == XMLDictionaryElement.ELEMENT_TYPE;
    }

    /**
     * return the type of this element
     * @return the type of this element
     */
    public int getType() {
        return type;
    }

    /**
     * return a string representation of the context for this element,
     * the parts joined by '/'
     * @param full passed on to getContext
     * @return a string representation of the context for this element
     */
    public String getContextString(boolean full) {
        Iterator context = getContext(full).iterator();
        StringBuffer c = new StringBuffer();
        // For example, parts "A", "B" and "C" give "A/B/C"; an empty context gives "".
        if (context.hasNext())
            c.append((String) context.next());
        while (context.hasNext()) {
            c.append('/');
            c.append((String) context.next());
        }
        return c.toString();
    }

    /**
     * return a list of the context for this element
     * @param full whether the full context is wanted
     * @return a list of the context for this element
     */
    public abstract List getContext(boolean full);

    /**
     * return a clone of this element
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException cne) {
            // Callers receive null rather than an exception when cloning is refused.
            return null;
        }
    }
}
