/*
 * Checked exception whose only state is the message it hands to Exception.
 */
package com.pelrivan.goxmltransform.engine;

public class EndOfTagException extends Exception {

  /**
   * Exception keeps the message s and returns it from getMessage.
   */
  public EndOfTagException(String s) {
    super(s);
  }

}
