/*
 * Reports problems with XML input as an EditorException, with message templates for a malformed
 * file and an empty one; each constructor passes its arguments unchanged to the parent.
 */
package com.pelrivan.goxmltransform.editor.util;

public class XMLException extends EditorException
{
  /**
   * The {0} placeholder stands for the file name.
   */
  public static final String INVALID_XML_FILE_A = "XML file {0} is not well-formed.";
  public static final String EMPTY_XML_FILE_A = "XML file {0} has no content.";

  public XMLException(String aErrCode)
  {
    super(aErrCode);
  }
  
  public XMLException(String aErrCode, String [] aMessage)
  {
    super(aErrCode,aMessage);
  }
  
  public XMLException(String aErrCode, String aMessage)
  {
    super(aErrCode,aMessage);
  }
}
