/*
 * One leaf test in a validation rule: it checks a single dictionary field against an operator and
 * an optional literal and answers true or false. The constructor strips one pair of matching
 * quotes from the literal. evaluate then reads the field's type and judges elements and components
 * by their data and segments by their occurrence count. toString prints the test back in the
 * textual grammar that EDIDictionaryExpression parses.
 */
package com.pelrivan.util.edi;

import com.pelrivan.util.TransformUtils;
import com.pelrivan.util.XMLDictionaryElement;

/**
 * Class to supply one part of an evaluatable expression
 *
 * @see EDIDictionaryOp
 * @see EDIDictionaryExpression
 */
public class EDIDictionaryCondition implements EDIDictionaryOp{
  /**
   *  variable to hold the arugment that must be checked
   */
  EDIXMLElement arg=null;
  /**
   *  variable to hold the value to evaluate against  (if applicable)
   */
  String value=null;
  /**
   * Holds one of the OP_ constants below; -1 (OP_UNKNOWN) makes evaluate return false and toString
   * return an empty string.
   */
  int operator=-1;
  /**
   *  Static opcode for an undefined condition
   */
  protected static final int OP_UNKNOWN=-1;
  /**
   *  Static opcode indicating field must exist
   */
  protected static final int OP_EXISTS=0;
  /**
   *  Static opcode indicating field must not exist
   */
  protected static final int OP_NOTEXISTS=1;
  /**
   *  Static opcode indicating field must equal the value
   */
  protected static final int OP_EQUALS=2;
  /**
   *  Static opcode indicating field must not equal the value
   */
  protected static final int OP_NOTEQUALS=3;

  private static final String SINGLE_QUOTE_STRING="'";
  private static final String DOUBLE_QUOTE_STRING="\"";

  /**
   *  Constructor for the expression using a single condition
   *
   *  @param op             Int constant representing the operator used
   *  @param field          Object representing the argument examined
   *  @param newVal         Object representing the value examined
   */
  public EDIDictionaryCondition(int op, EDIXMLElement field, String newVal) {
    arg=field;
    value = newVal;
    // Strips one pair of matching outer quotes, so 'ZZ' or "ZZ" is compared as ZZ; mixed quotes
    // such as 'ZZ" are kept as given.
    if ((value != null) && ((value.startsWith(SINGLE_QUOTE_STRING) && value.endsWith(SINGLE_QUOTE_STRING))
        || (value.startsWith(DOUBLE_QUOTE_STRING) && value.endsWith(DOUBLE_QUOTE_STRING)))) {
      value=value.substring(1,value.length() - 1);
    }
    operator=op;
  }
  /**
   *  Evaluates the condition against the argument.
   *
   *  @return              boolean representing whether the condition holds.
   *                       If opcode not defined, return false as a safety measure
   */
  public boolean evaluate(){
    // elements and components are checked by their data, segments by their occurrences
    if ((arg.getType()==XMLDictionaryElement.ELEMENT_TYPE) ||
        (arg.getType()==XMLDictionaryElement.COMPONENT_TYPE)) {
      switch (operator) {
        case OP_EXISTS: {
          // Existence means non-null data of at least one character, so an empty string counts as
          // absent.
          if (arg.getData()==null || arg.getData().length() < 1) {
            return false;
          } else {
            return true;
          }
        }

        case OP_NOTEXISTS: {
          if (arg.getData()==null || arg.getData().length() < 1) {
            return true;
          } else {
            return false;
          }
        }

        case OP_EQUALS:{
          // Two nulls are equal and a null literal against present data is not; otherwise
          // String.equals decides, so null data against a literal gives false.
          if (arg.getData()==null && value==null) return true;
          if (value==null) {
            return false;
          }
          if (value.equals(arg.getData())) {
            return true;
          } else {
            return false;
          }
        }
        case OP_NOTEQUALS: {
          // Exact negation of OP_EQUALS for every combination of null and non-null values.
          if (arg.getData()==null && value==null) return false;
          if (value==null) {
            return true;
          }
          if (value.equals(arg.getData())) {
            return false;
          } else {
            return true;
          }
        }
      }
    } else if (arg.getType()==XMLDictionaryElement.SEGMENT_TYPE){
      // Segments support only the existence tests, judged by occurrences; OP_EQUALS or
      // OP_NOTEQUALS on a segment falls through to false.
      switch (operator) {
        case OP_EXISTS:{
          if (arg.occurrences < 1) {
            return false;
          } else {
            return true;
          }
        }
        case OP_NOTEXISTS:{
          if (arg.occurrences < 1) {
            return true;
          } else {
            return false;
          }
        }
      }
    }
    // Reached for an unknown operator, or for a field type other than element, component or
    // segment.
    return false;
  }

  /**
   *  Returns a String representation of the expression. This will only work if the
   *  the value is a String and the operator is a valid opcode.
   *
   *  @return                String representing a textual version of the expression
   */
  public String toString(){
    // Rebuilds the text form as field, !field, field==value or field!=value; the value is printed
    // without the quotes the constructor stripped.
    StringBuffer condition=new StringBuffer();
    switch (operator) {
      case (OP_EXISTS): {
        condition.append(TransformUtils.str(arg));
        break;
      }
      case (OP_NOTEXISTS): {
        condition.append("!");
        condition.append(TransformUtils.str(arg));
        break;
      }
      case (OP_EQUALS): {
        condition.append(TransformUtils.str(arg));
        condition.append("==");
        condition.append(value);
        break;
      }
      case (OP_NOTEQUALS): {
        condition.append(TransformUtils.str(arg));
        condition.append("!=");
        condition.append(value);
        break;
      }
    }
    return condition.toString();
  }
}
