/*
 * Wraps a caller-supplied Writer in a BufferedWriter for the output interface; close does nothing,
 * so the wrapped writer stays open and buffered text must be flushed by the caller.
 */
package com.pelrivan.goxmltransform.engine.output;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The WriterOutput
 */
public class WriterOutput implements IXchgOutput {

  private BufferedWriter writer = null;

  public WriterOutput(Writer w) {
    writer = new BufferedWriter(w);
  }

  public void close() throws IOException {
  }

  /* (non-Javadoc)
   * @see IXchgOutput#getWriter()
   */
  public BufferedWriter getWriter() {
    return (writer);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return (writer.toString());
  }

}
