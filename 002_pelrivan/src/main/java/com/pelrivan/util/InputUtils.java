/*
 * Builds the dictionary tree that describes an EDI or SAP structure before a transform runs.
 * getNanoDOMTree picks a path by the int type code. For X12, EDIFACT and HIPAA it reads the
 * transaction set names from the input reader and lets getEDIDictionary parse any user structure
 * reader and check those names against it. It then merges each set through the shared static
 * dictionaryManager and attaches the format's header. The plain EDI code returns only the parsed
 * user dictionary, SAP hands the structure reader to SAPParser, and main is a command-line driver
 * for these paths.
 */
package com.pelrivan.util;

import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.input.EDIFACTInput;
import com.pelrivan.goxmltransform.engine.input.EDIHIPAAInput;
import com.pelrivan.goxmltransform.engine.input.EDIX12Input;
import com.pelrivan.util.edi.EDIDictionaryManager;
import com.pelrivan.util.edi.EDIXMLElement;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Iterator;
import java.util.List;

public class InputUtils {
  public final static int UNKNOWN = -1;
  public final static int EDIX12 = 0;
  public final static int EDIFACT = 1;
  public final static int EDIHIPAA = 2;
  public final static int EDI = 3;

  public final static int CSV = 4;
  public final static int XML = 5;
  public final static int CDF = 6;
  public final static int JDBC = 7;
  public final static int IDOC = 8;
  /**
   * SAP has the same value as IDOC, so the SAP case in getNanoDOMTree answers for both codes and
   * the two cannot be told apart there.
   */
  public final static int SAP = 8;
  /**
   * Shared by every call; getVersion, getHeader and addDictionary are looked up on it by a format
   * string such as "X12", "FACT" or "HIPAA".
   */
  public final static EDIDictionaryManager dictionaryManager = new EDIDictionaryManager();
  public final static String MY_DEFAULT_VERSION = "4040";

  /*
   * Given the list of required transaction sets set and the dictionary
   * weknow that the parser will go and pick up all relevant dictionary details
   * from the mystock dictionary base
   */
  private static EDIXMLElement getEDIDictionary(String format, List transactionSets, BufferedReader structureReader) throws TransformException {
    // Stays null when no structure reader is given, and that null is what the first addDictionary
    // call receives.
    EDIXMLElement dictionary = null;
    if (structureReader != null) {
      try {
        dictionary = new EDIXMLElement();
        dictionary.parseFromReader(structureReader);
      } catch (Exception e) {
        // A TransformException from parsing is rethrown unchanged; any other failure is wrapped as
        // DictionaryInvalid with code 4, carrying the original message.
        if (e instanceof TransformException) throw (TransformException) e;
        throw new TransformException(4, "transform.msg.DictionaryInvalid", new String[]{e.getMessage()});
      }
      // With no transaction list, as for the EDI type code, the parsed file is returned without
      // consulting the dictionary manager or its version.
      if (transactionSets == null) {
        return dictionary; // return this imported dictionary
      } else {
        // a user-supplied dictionary, check for transaction names in the dictionary
        Iterator t = transactionSets.iterator();
        boolean found = false;
        // One match anywhere in the list is enough: input sets A and B pass if the file defines
        // only A, and B is still merged in the loop below.
        while (t.hasNext()) {
          if (dictionary.hasTransactionSet((String) t.next())) {
            found = true;
            // we found a transaction match
          }
        }
        if (found == false)
          throw new TransformException(4, "transform.msg.DictionaryNotFound"); // BIG NON-MATCH boo
      }
    }
    // Sets are merged in list order, and the element addDictionary returns replaces dictionary, so
    // each merge builds on the previous result; the version comes from the manager per format, not
    // from the input.
    Iterator i = transactionSets.iterator();
    while (i.hasNext()) {
      String nextTxnSet = (String) i.next();
      // use the non-null dictionary to help build our dictionary
      dictionary = dictionaryManager.addDictionary(format, dictionaryManager.getVersion(format), nextTxnSet, dictionary);
    }
    return dictionary;
  }

  /**
   * Returns null for types not handled here (UNKNOWN, CSV, XML, CDF, JDBC). A TransformException
   * is passed to the caller; any other exception is printed and null is returned.
   */
  public static XMLElement getNanoDOMTree(int type, BufferedReader inputReader, BufferedReader structureReader) throws TransformException {
    try {
      // Remains null when no input reader is given, in which case getEDIDictionary returns the
      // structure file's dictionary without a transaction check.
      List txnSets = null;
      switch (type) {
        // Only the structure reader is read for SAP; the input reader is ignored.
        case SAP :
          SAPParser sapFormatter = new com.pelrivan.util.SAPParser(structureReader);
          return sapFormatter.getXML();

        case EDI :
          // Parses the structure reader alone, with no format, no transaction check and no header
          // added.
          return getEDIDictionary(null, null, structureReader);
        case EDIX12 :
          if (inputReader != null) { // a single reader is being supplied
            // The input's transaction set names decide both the check against a user dictionary
            // and which sections the manager merges in.
            EDIX12Input ediInput = new EDIX12Input(inputReader);
            txnSets = ediInput.getListOfTransactionSets();
          } // verified later
          EDIXMLElement x12Dictionary = getEDIDictionary("X12", txnSets, structureReader);
          // The element addHeaderInfo returns replaces the dictionary, so the caller receives the
          // tree with the X12 header attached.
          x12Dictionary = x12Dictionary.addHeaderInfo(dictionaryManager.getHeader("X12"));
          return x12Dictionary;
        case EDIFACT :
          if (inputReader != null) {
            EDIFACTInput ediInput = new EDIFACTInput(inputReader);
            txnSets = ediInput.getListOfTransactionSets();
          }
          // Same sequence as X12, keyed by the format string "FACT".
          EDIXMLElement factDictionary = getEDIDictionary("FACT", txnSets, structureReader);
          factDictionary = factDictionary.addHeaderInfo(dictionaryManager.getHeader("FACT"));
          return factDictionary;
        case EDIHIPAA :
          if (inputReader != null) {
            EDIHIPAAInput ediInput = new EDIHIPAAInput(inputReader);
            txnSets = ediInput.getListOfTransactionSets();
          }
          // Same sequence as X12, keyed by the format string "HIPAA".
          EDIXMLElement hipaaDictionary = getEDIDictionary("HIPAA", txnSets, structureReader);
          hipaaDictionary = hipaaDictionary.addHeaderInfo(dictionaryManager.getHeader("HIPAA"));
          return hipaaDictionary;
        default :
          break;
      } // end switch
    } catch (Exception e) {
      if (e instanceof TransformException) throw (TransformException) e;
      e.printStackTrace();
    }
    return null;
  }
  /**
   * args[0] picks the test (0 X12, 1 EDIFACT, 2 SAP) and args[1] names a file; for tests 0 and 1 a
   * name ending in .dic is read as the structure dictionary and anything else as EDI input.
   */
  public static void main(String args[]) { // temp testing driver
    XMLElement myDOMTree = null;
    try {
      // A non-numeric args[0] lands in the NumberFormatException handler, which exits with status
      // -1.
      int whichTest = new Integer(args[0]).intValue();
      switch (whichTest) {
        case 0 :
          if (args[1].endsWith(".dic")) {
            myDOMTree = getNanoDOMTree(0 /* EDIX12 */, null, new BufferedReader(new FileReader(args[1])));
          } else {
            myDOMTree = getNanoDOMTree(0 /* EDIX12 */, new BufferedReader(new FileReader(args[1])), null);
          }
          System.out.println(">>>>>>>>>>>>>>>i\n" + myDOMTree + "\ni<<<<<<<<<<<<<<<<<<<");
          break;
        case 1 :
          if (args[1].endsWith(".dic")) {
            myDOMTree = getNanoDOMTree(1 /* EDIFACT */, null, new BufferedReader(new FileReader(args[1])));
          } else {
            myDOMTree = getNanoDOMTree(1 /* EDIFACT */, new BufferedReader(new FileReader(args[1])), null);
          }
          System.out.println(">>>>>>>>>>>>>>>i\n" + myDOMTree + "\ni<<<<<<<<<<<<<<<<<<<");
          break;
        case 2 :
          // Type 8 reaches the SAP case, and the file is always passed as the structure reader.
          myDOMTree = getNanoDOMTree(8 /* SAP Dictionary */, null, new BufferedReader(new FileReader(args[1]))); // user's structure
          System.out.println(">>>>>>>>>>>>>>>i\n" + myDOMTree + "\ni<<<<<<<<<<<<<<<<<<<");
          break;
        default :
          System.err.println("No such test");
          break;
      } // end switch
    } catch (NumberFormatException nfe) {
      System.err.println("First argument should be a number selecting which test you want to run");
      System.exit(-1);
    } catch (Exception e) {
      System.err.println("Something wrong with the test");
      e.printStackTrace();
      System.exit(-1);
    }
  }
}
