package com.pelrivan.goxmltransform.engine.output;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Output channel of the transformation engine, giving access to the
 * underlying writer and allowing it to be closed.
 */

public interface IXchgOutput {
	
	/**
	 * Returns the underlying buffer for possible
	 * manipulations.
	 * @return BufferedWriter object
	 */
	
	public BufferedWriter getWriter();
	/**
	 * Closes the output.
	 * @throws IOException
	 */
	public void close() throws IOException; 
	

}
