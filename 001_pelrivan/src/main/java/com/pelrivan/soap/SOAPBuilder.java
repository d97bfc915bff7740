package com.pelrivan.soap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This abstract class is an interface to build header and body elements
 * for inclusion in a SOAPMessage.
 * <P>
 * Subclasses will generally just need to implement the getHeaderChild()
 * and getBodyChild() methods to generate header and body entries.
 * <p>
 * The Document object is set before the children are requested, so
 * subclasses can use it to create their elements.
 **/
public abstract class SOAPBuilder {

  /**
   * Set by SOAPMessage before any child is requested, so subclasses may create elements from it
   * inside getHeaderChild and getBodyChild.
   */
  Document document;

  /** Get next element to write out to SOAP Message
    * returns null when no elements are left  **/
  public Element getHeaderChild() { return null; }

  /** Get next element to write out to SOAP Message
    * returns null when no elements are left  **/
  public Element getBodyChild() { return null; }

  /**
   * Called once, right after the envelope document is built and before the header and body loops
   * start.
   */
  void setDocument(Document doc) {
    document = doc;
  }

}
