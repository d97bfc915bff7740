/*
 * Adapts an OutputStream to the output interface by wrapping it in a BufferedWriter using the
 * platform default charset; close does nothing, so text stays buffered until the writer is flushed
 * or its buffer fills.
 */
package com.pelrivan.goxmltransform.engine.output;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * The StreamOutput
 *
 */
public class StreamOutput implements IXchgOutput {

  private BufferedWriter writer = null;

  public StreamOutput(OutputStream st) {
    writer = new BufferedWriter(new OutputStreamWriter(st));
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
