package com.pelrivan.goxmltransform.engine.input;

import com.pelrivan.goxmltransform.engine.TransformException;

import java.io.File;

/**
 * This class reads SAP IDOC data into an XML file and calls the
 * XChg class to process it
 */
public class IDOCInput extends SAPInput
{

  /**
   * Constructor
   * @param fileName input file name
   * @throws TransformException
   */
  public IDOCInput(String fileName) throws TransformException
  {
    // All reading is done by SAPInput. This class adds no behaviour beyond its own name.
    super(fileName);
  }

  /**
   * Constructor
   * @param file input file
   * @throws TransformException
   */
  public IDOCInput(File file) throws TransformException
  {
    super(file);
  }
}
