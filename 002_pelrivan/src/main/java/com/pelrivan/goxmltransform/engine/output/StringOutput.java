package com.pelrivan.goxmltransform.engine.output;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;

/**
 * The StringOutput
 *
 */
public class StringOutput implements IXchgOutput {

  private StringWriter stringWriter = null;
  private BufferedWriter bufWriter = null;

  private static final int INITIAL_BUFFER_SIZE = 40960;

  public StringOutput() {
    stringWriter = new StringWriter(INITIAL_BUFFER_SIZE);
    bufWriter = new BufferedWriter(stringWriter);
  }

  /**
   * Nothing is flushed here either; call getWriter().flush() before reading.
   */
  public void close() throws IOException {
    //do NOT close bufWriter, as this will prevent it from being reused
  }

  /* (non-Javadoc)
   * @see IXchgOutput#getWriter()
   */
  public BufferedWriter getWriter() {
    return (bufWriter);
  }

  /* Get the string inside the output writer and clear it
   */
  public String getString() {
    // Only text already flushed from bufWriter is returned. Deleting keeps the buffer's capacity
    // for reuse.
    String ret = stringWriter.toString();
    StringBuffer sb = stringWriter.getBuffer();
    sb.delete(0, sb.length());      //reset length to zero
    return (ret);
  }

  /* Get the buffer inside the output writer
   */
  public StringBuffer getStringBuffer() {
    // This is the live buffer, so later writes and getString() change it.
    return (stringWriter.getBuffer());
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return ("String Writer");
  }

}
