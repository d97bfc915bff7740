package com.pelrivan.goxmltransform;

import com.pelrivan.goxmltransform.engine.ConfigurationException;
import com.pelrivan.goxmltransform.engine.LicenseException;
import com.pelrivan.goxmltransform.engine.TemplateException;
import com.pelrivan.goxmltransform.engine.TransformException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Map;

/**
 * Interface for <code>GoXMLTransform</code> classes.  The main purpose of the interface is to
 * allow specification of the methods that a user of the API will be using, without having to get
 * deeper into the implementation guts of the API.
 * 
 * GoXMLTransform is designed so that the user can transform data from one format to another 
 * using the templates which are available in the GoXMLTransform Studio development 
 * environment. 
 *
 */
public interface GoXMLTransform  {
  
  
   /**
   * The input template to use in the transformation
   * 
   * @param template file pointing to the template file
   * @throws TemplateException problem reading or parsing the template
   * @throws ConfigurationException problem otherwise configuring the transform engine
   * @throws LicenseException  problem regarding the server license being valid
   */
  
  public void setTemplate( File template )  
  throws TemplateException, ConfigurationException, LicenseException; 

  /**
   * The input template to use in the transformation
   * 
   * @param template string containing the template
   * @throws TemplateException problem reading or parsing the template
   * @throws ConfigurationException problem otherwise configuring the transform engine
   * @throws LicenseException  problem regarding the server license being valid
   */
   
  public void setTemplate( String template )  
  throws TemplateException, ConfigurationException, LicenseException; 

  /**
   * Setup the template using and InputStream to read in the data
   * 
   * @param template An InputStream that contains the template data
   * @throws TransformException Problem preparing the template from an InputStream
   * @throws TemplateException  problem reading or parsing the template
   * @throws ConfigurationException problem configuring the transform engine
   * @throws LicenseException  problem regarding the server license being valid
   */
  
  public void setTemplate( InputStream template )
  throws TransformException, TemplateException, ConfigurationException, LicenseException; 
  
  /**
   * Configure where the output will go.
   * An output file will be generated at the given location.
   * If the filename has no extension, one based on the result format is added.
   * 
   * @param directory Location of the output file.
   * @throws ConfigurationException Output setup error
   */
  
  public void setOutput( File directory )  throws ConfigurationException; 

  /**
   * Configure where the output will go.
   * An output file named by the prefix will be generated in the given directory.
   * If the filename has no extension, one based on the result format is added.
   * 
   * @param directory Directory to put output file into
   * @param filenamePrefix Prefix for the output filename
   * @throws ConfigurationException Output setup error.
   */
  
  public void setOutput( File directory, String filenamePrefix ) throws ConfigurationException;


  /**
   * Configure where the output will go.
   * The transformed result is written to the given OutputStream.
   * 
   * @param outputStream Stream to send transformed data to.
   * @throws ConfigurationException Configuration error with output
   */
  
  public void setOutput( OutputStream outputStream ) throws ConfigurationException;
  
  /**
   * Retrieve output result from the most recent transformation.
   * 
   * @return String data from a prior transformation
   */
  
  public String getLatestOutput();
  
  /**
   * Identify a file containing data that will be transformed
   * and feed it to the engine after any settings are supplied.
   * 
   * @param inputFile A File object pointing to the input
   * @throws TransformException Transform error
   * @throws ConfigurationException Configuration error
   */
  
  public void transform( File inputFile )
  throws TransformException, ConfigurationException;
  
  /**
   * Feed data to the parser from a String
   * 
   * @param inputString String that can be recognized by the input format handler as valid input
   * @throws TransformException Transform error
   * @throws ConfigurationException Configuration error
   */
  public void transform( String inputString )
  throws TransformException, ConfigurationException;
  
  /**
   * Transform input from an InputStream.
   * 
   * @param input InputStream to parse
   * @throws TransformException Transform error
   * @throws ConfigurationException Configuration error
   */
  
  public void transform( InputStream input )
  throws TransformException, ConfigurationException;
  
  /**
   * Transform input from a Reader.
   * 
   * @param inputReader Reader to parse
   * @throws TransformException Transform error
   * @throws ConfigurationException Configuration error
   */
  
  public void transform( Reader inputReader )
  throws TransformException, ConfigurationException;
  
  /**
   * Transform input from an array of file objects.
   * <br><br>
   * The contents of all files are merged into a single body
   * of text that can be transformed by the engine in one pass.
   * 
   * @param inputFiles Files array referring to all input to parse
   * @throws TransformException Transform error
   * @throws ConfigurationException Configuration error
   */
  
  public void transform( File [] inputFiles )
  throws TransformException, ConfigurationException;
  
  /**
   * Transform input from an array of strings.
   * <br><br>
   * All strings are merged into a single body
   * of text that can be transformed by the engine in one pass.
   * 
   * @param inputStrings string array of input to transform
   * @throws TransformException Transform error
   * @throws ConfigurationException Configuration error
   */
  public void transform( String [] inputStrings )
  throws TransformException, ConfigurationException;
  
  /**
   * Set the username for the input format (if needed)
   *
   * @param username The username to use for the format handler
   * @param password The password to use for the format handler
   */
  public void setInputLoginInfo(String username, String password);
  
  /**
   * Set the username for the ouput format (if needed)
   *
   * @param username The username to use for the format handler
   * @param password The password to use for the format handler
   * @throws TransformException Transform error
   */
  public void setOutputLoginInfo(String username, String password) throws TransformException;
  
  /**
   * Set the command line arguments to pass into the transformation engine.
   * 
   * @param args The string array containing all user-supplied arguments to configure the transform
   * @throws TransformException Transform error
   */
  public void setTransformationArguments(String[] args) throws TransformException;
  
  /**
   * Set up a custom configuration.
   * This method is typically used once the template has been set,
   * and before calling one of the transform methods.
   * <br><br>
   * This allows you to tweak the way that the output results are formatted.
   * The valid keyword/value combinations used depend on the formatter used.
   * 
   * @param configuration Configuration info to tweak the results
   * @throws TransformException Transform error
   */
      
  
  public void configure( Map configuration )
  throws TransformException;
  
}
