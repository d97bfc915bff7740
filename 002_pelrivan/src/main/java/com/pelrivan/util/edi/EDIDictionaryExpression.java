/*
 * Parses a textual validation rule such as A && !B || C=='X' into a tree of operator nodes with
 * EDIDictionaryCondition leaves, then evaluates that tree. A shared regex splits the text into
 * operator tokens and the condition text between them. Each operator wraps everything parsed so
 * far as its first argument and takes the next condition as its second, so the tree is built
 * strictly left to right with no precedence. The outer object made by the public constructor keeps
 * the finished tree as its only argument.
 */
package com.pelrivan.util.edi;

import com.pelrivan.util.XMLDictionaryElement;

import java.util.ArrayList;
import java.util.List;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Class to supply a evaluatable expression representing validation
 *
 *
 * @see EDIDictionaryOp
 */
public class EDIDictionaryExpression implements EDIDictionaryOp {
	/**
	*  variable to hold the first argument of logical expression
	*/
  EDIDictionaryOp argOne=null;

	/**
	*  variable to hold the second argument of logical expression
	*/

  EDIDictionaryOp argTwo=null;
	/**
	*  variable to hold the operator of logical expression
	*/

  int operator=-1;
  private final static boolean debug=false;

  /**
	* variable representing undefined operator
	*/
  public static final int OP_UNKNOWN=-1;
  /**
  * variable representing logical AND operator
  */
  public static final int OP_AND=0;
  /**
  * variable representing logical OR operator
  */
  public static final int OP_OR=1;
  /**
  *  constant indicating element validation presence was mandatory
  */
  public static final int OP_MANDATORY=0;
  /**
  * constant indicating element validation was strictly forbidden
  */
  public static final int OP_NONE=2;
  /**
  * constant indicating element validation presence was optional
  */
  public static final int OP_OPTIONAL=1;
  /**
  * String indicating element separator for grammar
  */
  public static final String REQUIRED_ARG_SEPARATOR=",";
  /**
  * String indicating the logical AND text representation for grammar
  */
  public static final String AND_STRING="&&";
  /**
  * String indicating the logical OR text representation for grammar
  */

  public static final String OR_STRING="||";
  /**
  * String indicating the conditional EQUALS text representation for grammar
  */

  public static final String EQUALS_STRING="=";
  /**
  * String indicating the logical NOT text representation for grammar
  */

  public static final String NOT_STRING="!";

  // For use by Perl5Compiler
  private final static String CONDITION_FORMAT_STRING="((\\&\\&|\\|\\|)|(.+?(?=(\\&\\&|\\|\\|)))|(.+\\Z))";
  /**
   * Pattern, matcher input and matcher are static and shared by all instances; every public
   * construction recompiles the pattern, and parseComplexExpression needs the matcher to itself
   * until its loop ends.
   */
  private static Pattern CONDITION_PATTERN=null;
  private static PatternMatcherInput CONDITION_MATCHER_INPUT=null;
  private final static PatternMatcher MATCHER=new Perl5Matcher();

  /**
   * Only the public constructor chains here; operator nodes made by the two-argument constructor
   * skip the compile.
   */
  private EDIDictionaryExpression () {
    try {
      CONDITION_PATTERN=new Perl5Compiler().compile(CONDITION_FORMAT_STRING);
    } catch (MalformedPatternException mpe) {
    }
  }
  public EDIDictionaryExpression(String req, EDIXMLElement context) {
    this();
    if (req != null && req.length() > 0) {
      // Field names in the rule are resolved against the parent of context, not context itself, so
      // context is expected to have a parent.
      parseComplexExpression(req, (EDIXMLElement)context.getParent());
    }
  }

  /**
   * Climbs parents until the next one is missing or is tagged EDI, returning the topmost node
   * below an EDI element, or curPos itself when it already sits there.
   */
  public static EDIXMLElement findUltimateRoot(XMLDictionaryElement curPos) {
    while (curPos.getParent() != null && !curPos.getParent().getTagName().equals("EDI")) {
      curPos=curPos.getParent();
    }
    return (EDIXMLElement)curPos;
  }

  /**
   * Builds an operator node whose first argument is the tree so far; its second argument is filled
   * in later through addSecondArg.
   */
  private EDIDictionaryExpression(int op, EDIDictionaryOp arg) {
    operator=op;
    argOne=arg;
  }

  private void parseComplexExpression(String req, EDIXMLElement context) {
    CONDITION_MATCHER_INPUT=new PatternMatcherInput(req);
    EDIDictionaryOp lastOp=null;
    // Each match is an && or || token, the shortest text before the next such token, or the
    // remaining text to the end, trimmed afterwards; A && B yields A, &&, B.
    while (MATCHER.contains(CONDITION_MATCHER_INPUT, CONDITION_PATTERN)) {
    //do the default number of times (whole String)
      String match=MATCHER.getMatch().toString().trim();
      // Trace of A && B || C: A becomes lastOp, && wraps it as AND(A), B fills its second slot, ||
      // wraps that as OR(AND(A,B)) and C fills the second slot, giving (A && B) || C; A || B && C
      // likewise gives (A || B) && C.
      if (match.equals(EDIDictionaryExpression.AND_STRING)) {
        lastOp=new EDIDictionaryExpression(EDIDictionaryExpression.OP_AND, lastOp);
      } else if (match.equals(EDIDictionaryExpression.OR_STRING)) {
        lastOp=new EDIDictionaryExpression(EDIDictionaryExpression.OP_OR, lastOp);
      } else {
        String fieldName=null;
        int operator=-1;
        String value=null;
        int loc=-1;
        // Only the first = is located, so both != and == are recognised from it: a preceding !
        // selects not-equals, and for == the second = stays at the front of the value and is
        // removed below.
        if ((loc=match.indexOf(EQUALS_STRING)) != -1) {
          value=match.substring(loc + 1).trim();
          if (match.charAt(loc - 1)==NOT_STRING.charAt(0)) {
            match=match.substring(0, loc - 1).trim();
            operator=EDIDictionaryCondition.OP_NOTEQUALS;
          } else {
            match=match.substring(0, loc).trim();
            operator=EDIDictionaryCondition.OP_EQUALS;
            // For CODE=='X' the value is first ='X', then 'X', whose quotes the condition
            // constructor strips.
            if (value.startsWith(EQUALS_STRING)) {
              value=value.substring(1).trim();
            }
          }
        } else if (match.startsWith(NOT_STRING)) {
          // A leading ! with no = means the field must be absent.
          match=match.substring(1, match.length()).trim();
          operator=EDIDictionaryCondition.OP_NOTEXISTS;
        } else {
          operator=EDIDictionaryCondition.OP_EXISTS;
        }

        // Splits a path like LOOP/SEG/FIELD on '/' and keeps only the last token as the field
        // name; a trailing slash adds no empty token.
        List matchTokens=new ArrayList();
        int start=0;
        for (int end=0; end < match.length(); end++) {
          if (match.charAt(end) == '/') {
            matchTokens.add(match.substring(start,end));
            start=end + 1;
          }
        }
        if (start < match.length()) matchTokens.add(match.substring(start));
        fieldName=(String)matchTokens.get(matchTokens.size() - 1);
        // A name that is not found is reported on stderr, and the condition is still built with a
        // null field.
        EDIXMLElement matchObj=context.getObjectReferenceForName(fieldName);
        if (matchObj == null) {
          System.err.println("Could not find " + fieldName + " in " + context);
        }
        EDIDictionaryOp nextOp=null;
        nextOp=new EDIDictionaryCondition(operator, matchObj, value);
        // After an operator, the condition becomes that node's second argument; with no operator
        // node before it, the condition simply replaces lastOp.
        if (lastOp != null && lastOp instanceof EDIDictionaryExpression) {
          ((EDIDictionaryExpression)lastOp).addSecondArg(nextOp);
        } else {
          lastOp=nextOp;
        }
      }
    }
    // The outer object stores the whole tree as its first argument and keeps operator -1 with no
    // second argument.
    argOne=lastOp;
  }

  private void addSecondArg(EDIDictionaryOp op) {
    argTwo=op;
  }

  /**
   *  Evaluates the expression. With a single argument its result is returned;
   *  with two arguments they are combined by the operator.
   *
   *  @return              boolean representing whether the expression passes evaluation
   */

  public boolean evaluate() {
    // Both sides are always evaluated, with no short-circuit; without argOne the first result is
    // false.
    boolean resultOne=false;
    if(argOne!=null) resultOne=argOne.evaluate();
    // With no second argument, or with an operator other than AND or OR, the first result is
    // returned unchanged.
    if (argTwo != null) {
      boolean resultTwo=argTwo.evaluate();
      log("Expression results are " + resultOne + ", " + resultTwo);
      switch (operator) {
        case OP_AND : {
          return (resultOne && resultTwo);
        }
        case OP_OR : {
          return (resultOne || resultTwo);
        }
      }
    }

    return (resultOne);
  }
	/**
   *  Returns String representing logical expression (i.e., print out dictionary definition)
   *
	 *  @return	String of argument(s) and operator;
   */
  public String toString() {
    StringBuffer expression=new StringBuffer();
    // A missing argument is appended as the text null, so the outer expression prints its tree
    // followed by null.
    expression.append(argOne == null ? null : argOne.toString());
    switch (operator) {
      case (OP_AND) : {
        expression.append(AND_STRING);
        break;
      }
      case (OP_OR) : {
        expression.append(OR_STRING);
        break;
      }
    }
    expression.append((argTwo == null ? null : argTwo.toString()));
    return (expression.toString());
  }

  private static void log(String value) {
  }
}
