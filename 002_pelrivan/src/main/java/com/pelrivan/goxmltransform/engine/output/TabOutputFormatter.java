/*
 * Produces tab-delimited output by reusing the delimited-file formatter with a tab delimiter and
 * its own quoting of each value.
 */
package com.pelrivan.goxmltransform.engine.output;

import com.pelrivan.goxmltransform.engine.Xchg;

import java.util.Map;

/**
 * The formatter to generate a tabular stream.
 */
public class TabOutputFormatter extends DelimFileOutputFormatter {
  private static final String classname = TabOutputFormatter.class.getName();

  public String getClassname() {
    return classname;
  }

  private static final String QUOTE_CHAR = "\"";

  public TabOutputFormatter(Xchg engine) {
    super(engine);
    // Set after the superclass constructor runs, so it replaces any delimiter chosen there.
    super.setDelimiter("\t");
  }

  public void configure(Map hm) {
  }

  /**
   * Special character processing. Tab only need to deal with quote.
   */
  public String quoteOutput(String output) {
    // Null and empty values pass through unchanged; otherwise every double quote is doubled and
    // the whole value wrapped in double quotes, so a"b becomes "a""b".
    if (output != null && output.length() > 0) {
      StringBuffer outputBuffer = new StringBuffer();
      for (int i = 0; i < output.length(); i++) {
        if ((QUOTE_CHAR.indexOf(output.charAt(i))) != -1) {
          outputBuffer.append(QUOTE_CHAR);
          outputBuffer.append(output.charAt(i));
        } else {
          outputBuffer.append(output.charAt(i));
        }
      }
      // add the quote back
      outputBuffer.insert(0, QUOTE_CHAR);
      outputBuffer.append(QUOTE_CHAR);
      return outputBuffer.toString();
    } else {
      return output;
    }
  }


}
