/*
 * Validation failure carrying a fixed message chosen by one of twelve numeric codes. Each public
 * constructor stores that message and also prints it at once to stderr, together with the element
 * location and any data values. A line is therefore printed whenever one is created, even if it is
 * later caught.
 */
package com.pelrivan.util.edi;

/**
 * Exception class indicating a problem has occurred with EDI validation
 *
 *
 */
public class EDIValidationException extends Exception {

  /**
   * Leaves the message null and prints nothing.
   */
  protected EDIValidationException() {
  }

  /**
   * Codes 0 to 11, translated by translateType; any other number gives "Unknown exception".
   */
  public static final int TOO_MANY_SEGMENTS=0;
  public static final int UNKNOWN_SEGMENT=1;
  public static final int NO_ELEMENT_EXPECTED=2;
  public static final int DICTIONARY_NOT_CONFIGURED=3;
  public static final int FIELD_TOO_SHORT=4;
  public static final int FIELD_TOO_LONG=5;
  public static final int ELEMENT_MANDATORY_MISSING=6;
  public static final int VALUE_FOR_NONE=7;
  public static final int VALUE_NAN=8;
  public static final int SPEC_XML_INVALID=9;
  public static final int INPUT_PROBLEM=10;
  public static final int SEGMENT_MANDATORY_MISSING=11;

  public EDIValidationException(int type, String where) {
    super(translateType(type));
    System.err.println(translateType(type) + " in element " + where);
  }

  /**
   * The data is joined by string concatenation, so a null value prints as null.
   */
  public EDIValidationException(int type, String where, Object data) {
    super(translateType(type));
    System.err.println(translateType(type) + " for data :" + data + " in element " + where);
  }

  public EDIValidationException(int type, String where, Object data1, Object data2) {
    super(translateType(type));
    System.err.println(translateType(type) + " for data :" + data1 + ", " + data2 + " in element " + where);
  }

  /**
   * Maps a code to its message, e.g. FIELD_TOO_LONG, 5, to "Element data above max length".
   */
  private static String translateType(int type) {
    switch (type) {
      case TOO_MANY_SEGMENTS: {
        return ("Too many segments");
      }
      case UNKNOWN_SEGMENT: {
        return ("Unknown segment");
      }
      case NO_ELEMENT_EXPECTED: {
        return ("No element expected at position");
      }
      case DICTIONARY_NOT_CONFIGURED: {
        return ("Attempted to validate before dictionary was configured");
      }
      case FIELD_TOO_SHORT: {
        return ("Element data below min length");
      }
      case FIELD_TOO_LONG: {
        return ("Element data above max length");
      }
      case ELEMENT_MANDATORY_MISSING: {
        return ("An element is mandatory but it does not exist");
      }
      case VALUE_FOR_NONE: {
        return ("An element should be null but it does exist");
      }
      case VALUE_NAN: {
        return ("The value of the field is not numeric but should be");
      }
      case SPEC_XML_INVALID: {
        return ("Bad XML- most likely misnamed tag");
      }
      case INPUT_PROBLEM: {
        return ("Problem with dictionary input reader");
      }
      case SEGMENT_MANDATORY_MISSING: {
        return ("A segment is mandatory but it does not exist");
      }
      default: {
        return ("Unknown exception");
      }
    }
  }
}
