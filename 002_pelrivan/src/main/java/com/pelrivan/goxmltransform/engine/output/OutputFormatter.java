package com.pelrivan.goxmltransform.engine.output;

import com.pelrivan.goxmltransform.engine.OutputElement;
import com.pelrivan.goxmltransform.engine.Table;
import com.pelrivan.goxmltransform.engine.TransformException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Map;

/**
 * This interface must be implemented by a class creating an output format.
 *
 */
public interface OutputFormatter
{
  /**
   * Called once when each input file is processed
   *
   * @param   writer     writes to the output file.
   * @exception TransformException
   */
   public void writeHeader(BufferedWriter writer)   throws IOException, TransformException;

 /**
   * Writes all data in the output tree for one input file. The file
   * does not have to be closed, this is done by the transformer class.
   *
   * @param   t         a table in the compiled transformation
   * @param   writer    writes to the output file.
   * @exception TransformException
   */
   public void writeTable(Table t, BufferedWriter writer) throws IOException, TransformException;


   /**
    * Writes one block as soon as it is produced, rather than the whole table at the end.
    * Implementations may treat a null block as the end of the stream.
    */
   public void writePipeLineBlock(Table t, OutputElement pipedTree, BufferedWriter writer) throws IOException, TransformException;

  /**
   * Called once when each input file is finished being processed
   *
   * @param   writer     writes to the output file.
   * @exception TransformException
   */
  public void writeFooter(BufferedWriter writer) throws IOException, TransformException;

  /**
   * Gets the class name of the formatter
   *
   * @returns the name of this class
   */
  public String getClassname();

  /**
   * Allows for user configuration of an output formatter
   *
   * @param config   Map containing configuration parameters
   */
  public void configure(Map config);

}
