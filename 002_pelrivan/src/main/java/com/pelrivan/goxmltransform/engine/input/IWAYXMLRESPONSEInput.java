package com.pelrivan.goxmltransform.engine.input;

import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;

import java.io.BufferedReader;
import java.io.File;

/**
 * This class reads data from an XML file into the engine
 */
public class IWAYXMLRESPONSEInput extends XMLInput
{
  private static final String classname = IWAYXMLRESPONSEInput.class.getName();

  /**
   * Constructor
   * @param XMLFileName
   */
  public IWAYXMLRESPONSEInput(String XMLFileName)
  {
	  super(XMLFileName);
	  // Each constructor logs at level 0 after the superclass has taken the input. The reader
	  // constructor logs input.toString() instead of a file name.
	  Xchg.log.log(0,
	          new String[] {classname, "constructor", XMLFileName }, null);
  }

  /**
   * Constructor
   * @param XMLFile Real file object of the input XML script
   */
  public IWAYXMLRESPONSEInput(File XMLFile) throws TransformException
  {
	  super(XMLFile);
	  Xchg.log.log(0,
	          new String[] {classname, "constructor", XMLFile.getName() }, null);
  }

  /**
   * Constructor
   * @param input Real input file, used to read XML Script
   */
  public IWAYXMLRESPONSEInput(BufferedReader input) throws TransformException
  {
	super(input);
	Xchg.log.log(0,
	          new String[] {classname, "constructor", input.toString() }, null);
  }

}
