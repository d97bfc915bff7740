package com.pelrivan.util;

import java.util.Enumeration;
import java.util.Properties;

/**
 * NanoXML element as used throughout the product: the nanoxml lite element, with the conversion
 * table and the parse settings open to subclasses, a child search by tag name, and parse errors
 * thrown as com.pelrivan.util.XMLParseException.
 */
public class XMLElement extends nanoxml.XMLElement {
    /**
     * the entity conversion table the element was made with
     */
    protected Properties conversionTable;
    protected boolean skipLeadingWhitespace;
    protected boolean ignoreCase;

    public XMLElement() {
        this(new Properties(), false, true, true);
    }

    public XMLElement(Properties conversionTable) {
        this(conversionTable, false, true, true);
    }

    public XMLElement(boolean skipLeadingWhitespace) {
        this(new Properties(), skipLeadingWhitespace, true, true);
    }

    public XMLElement(Properties conversionTable, boolean skipLeadingWhitespace) {
        this(conversionTable, skipLeadingWhitespace, true, true);
    }

    public XMLElement(Properties conversionTable, boolean skipLeadingWhitespace, boolean ignoreCase) {
        this(conversionTable, skipLeadingWhitespace, true, ignoreCase);
    }

    protected XMLElement(
        Properties conversionTable,
        boolean skipLeadingWhitespace,
        boolean fillBasicConversionTable,
        boolean ignoreCase) {
        super(conversionTable, skipLeadingWhitespace, fillBasicConversionTable, ignoreCase);
        this.conversionTable = conversionTable;
        this.skipLeadingWhitespace = skipLeadingWhitespace;
        this.ignoreCase = ignoreCase;
    }

    /**
     * Factory for the elements made while parsing; subclasses return their own type.
     */
    protected XMLElement createAnotherElement() {
        return new XMLElement(conversionTable, skipLeadingWhitespace, false, ignoreCase);
    }

    /**
     * the tag name; read from the element itself, as XMLSAPElement gives getName() another meaning
     */
    public String getTagName() {
        return super.getName();
    }

    public void addChild(XMLElement child) {
        super.addChild(child);
    }

    /**
     * The parser adds its children here, so they pass through addChild(XMLElement) too.
     */
    public void addChild(nanoxml.XMLElement child) {
        addChild((XMLElement) child);
    }

    /**
     * return the first element below this one, searched depth first, with the given tag name
     * @param name the tag name
     * @return the element, or null if there is none
     */
    public XMLElement getChild(String name) {
        Enumeration e = enumerateChildren();
        while (e.hasMoreElements()) {
            XMLElement child = (XMLElement) e.nextElement();
            if (name.equals(child.getTagName()))
                return child;
            XMLElement found = child.getChild(name);
            if (found != null)
                return found;
        }
        return null;
    }

    protected nanoxml.XMLParseException invalidValueSet(String name) {
        return new XMLParseException(getName(), super.invalidValueSet(name).getLineNr(),
            "Invalid value set (entity name = \"" + name + "\")");
    }

    protected nanoxml.XMLParseException invalidValue(String name, String value) {
        return new XMLParseException(getName(), super.invalidValue(name, value).getLineNr(),
            "Attribute \"" + name + "\" does not contain a valid value (\"" + value + "\")");
    }

    protected nanoxml.XMLParseException unexpectedEndOfData() {
        return new XMLParseException(getName(), super.unexpectedEndOfData().getLineNr(),
            "Unexpected end of data reached");
    }

    protected nanoxml.XMLParseException syntaxError(String context) {
        return new XMLParseException(getName(), super.syntaxError(context).getLineNr(),
            "Syntax error while parsing " + context);
    }

    protected nanoxml.XMLParseException expectedInput(String charSet) {
        return new XMLParseException(getName(), super.expectedInput(charSet).getLineNr(),
            "Expected: " + charSet);
    }

    protected nanoxml.XMLParseException unknownEntity(String name) {
        return new XMLParseException(getName(), super.unknownEntity(name).getLineNr(),
            "Unknown or invalid entity: &" + name + ";");
    }
}
