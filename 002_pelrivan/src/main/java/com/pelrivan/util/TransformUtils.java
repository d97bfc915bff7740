package com.pelrivan.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.IllegalNameException;
import org.jdom.JDOMException;
import org.jdom.Verifier;
import org.jdom.input.SAXBuilder;

/**
 * Static helpers shared by the engine, its inputs and outputs, and the editor.
 */
public class TransformUtils {

    private static final String SAX_DRIVER_CLASS = "org.apache.xerces.parsers.SAXParser";

    /**
     * Width that splitString wraps messages at.
     */
    private static final int LINE_WIDTH = 80;

    /**
     * Adds a value to the List kept under a key, creating the List the first time.
     * @param key the key
     * @param value the value to add
     * @param map a Map of Lists
     * @param allowDuplicates false to add the value only if the List does not hold it yet
     */
    public static void addToVectorInHash(Object key, Object value, Map map, boolean allowDuplicates) {
        List values = (List) map.get(key);
        if (values == null) {
            values = new ArrayList();
            map.put(key, values);
        }
        if (allowDuplicates || !values.contains(value)) {
            values.add(value);
        }
    }

    /**
     * Removes the XML declaration and the DOCTYPE (with any internal subset) from an XML text,
     * so that it can be placed into another document. The rest is left as it is.
     * @param xml XML text
     * @return the text without declaration and DOCTYPE
     */
    public static String filterXML(String xml) {
        String result = xml;
        int start = result.indexOf("<?xml");
        if (start != -1) {
            int end = result.indexOf("?>", start);
            if (end != -1) {
                result = result.substring(0, start) + result.substring(end + 2);
            }
        }
        start = result.indexOf("<!DOCTYPE");
        if (start != -1) {
            int end = result.indexOf('>', start);
            int subset = result.indexOf('[', start);
            if (subset != -1 && subset < end) {
                end = result.indexOf('>', result.indexOf(']', subset));
            }
            if (end != -1) {
                result = result.substring(0, start) + result.substring(end + 1);
            }
        }
        return result;
    }

    /**
     * Splits a text at each occurrence of a delimiter. Empty fields are kept, so "a,,b" gives
     * "a", "" and "b".
     * @param s the text
     * @param delim the delimiter
     * @return a List of Strings
     */
    public static List split(String s, String delim) {
        List parts = new ArrayList();
        int from = 0;
        int at;
        while ((at = s.indexOf(delim, from)) != -1) {
            parts.add(s.substring(from, at));
            from = at + delim.length();
        }
        parts.add(s.substring(from));
        return parts;
    }

    /**
     * Breaks a long message into lines of about 80 characters, at spaces, for display.
     * @param msg the message, may be null
     * @return the message in lines, or null for null
     */
    public static String splitString(String msg) {
        if (msg == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(msg.length() + 16);
        int lineLength = 0;
        int from = 0;
        while (from < msg.length()) {
            int end = msg.indexOf(' ', from);
            if (end == -1) {
                end = msg.length();
            }
            String word = msg.substring(from, end);
            if (lineLength > 0 && lineLength + 1 + word.length() > LINE_WIDTH) {
                sb.append('\n');
                lineLength = 0;
            } else if (from > 0) {
                sb.append(' ');
                lineLength++;
            }
            sb.append(word);
            int newLine = word.lastIndexOf('\n');
            lineLength = (newLine == -1) ? lineLength + word.length() : word.length() - newLine - 1;
            from = end + 1;
        }
        return sb.toString();
    }

    /**
     * Returns a pseudo-string for an object if it is not a string -- used for logging.
     * @param obj any object
     * @return the String itself, "null", or the class name and hash code
     */
    public static String str(Object obj) {
        if (obj == null) {
            return "null";
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        return obj.getClass().getName() + "@" + Integer.toHexString(obj.hashCode());
    }

    /**
     * Checks that a string is a legal XML element name.
     * @param name the name to check
     * @exception IllegalNameException if it is not
     */
    public static void verifyXMLElement(String name) throws IllegalNameException {
        String reason = Verifier.checkElementName(name);
        if (reason != null) {
            throw new IllegalNameException(name, "element", reason);
        }
    }

    /**
     * Puts a DTD text as the internal subset of a DOCTYPE for the given root before an XML text
     * (without its own declaration and DOCTYPE). Lines of the DTD that start with "<?" or end with
     * "?>" are dropped: declarations and processing instructions can't sit inside the subset.
     * @param root the name of the root element
     * @param xml the XML text
     * @param dtd the DTD text
     * @return the XML document with the DTD inside
     */
    public static String addInternalDTD(String root, String xml, String dtd) throws IOException {
        StringBuffer sb = new StringBuffer(4096);
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
        sb.append("<!DOCTYPE ").append(root).append(" [\n");
        BufferedReader dtdReader = new BufferedReader(new StringReader(dtd));
        String line;
        while ((line = dtdReader.readLine()) != null) {
            String temp = line.trim();
            if (!temp.startsWith("<?") && !temp.endsWith("?>")) {
                sb.append(line).append('\n');
            }
        }
        sb.append("]>\n");
        sb.append(filterXML(xml));
        return sb.toString();
    }

    /**
     * Validates an XML text against a DTD text, given as the internal subset of a DOCTYPE for
     * the given root.
     * @param root the name of the root element
     * @param xml the XML text
     * @param dtd the DTD text
     * @exception JDOMException if the text is not valid
     */
    public static void validateXML(String root, String xml, String dtd) throws JDOMException {
        String document;
        try {
            document = addInternalDTD(root, xml, dtd);
        } catch (IOException ioe) {
            throw new JDOMException(ioe.getMessage(), ioe);
        }
        new SAXBuilder(SAX_DRIVER_CLASS, true).build(new StringReader(document));
    }
}
