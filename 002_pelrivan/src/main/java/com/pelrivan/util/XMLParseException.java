package com.pelrivan.util;

/**
 * Thrown when an XMLElement cannot parse its input. It is a nanoxml.XMLParseException, so it is
 * unchecked as well.
 */
public class XMLParseException extends nanoxml.XMLParseException {
    public XMLParseException(String name, String message) {
        super(name, message);
    }

    public XMLParseException(String name, int lineNr, String message) {
        super(name, lineNr, message);
    }
}
