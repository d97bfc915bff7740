package com.pelrivan.goxmltransform;

import com.pelrivan.goxmltransform.engine.ConfigurationException;
import com.pelrivan.goxmltransform.engine.EDIMsgDecomposer;
import com.pelrivan.goxmltransform.engine.EDIMsgException;
import com.pelrivan.goxmltransform.engine.InputException;
import com.pelrivan.goxmltransform.engine.LicenseException;
import com.pelrivan.goxmltransform.engine.Log;
import com.pelrivan.goxmltransform.engine.TemplateException;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.ValidateInput;
import com.pelrivan.goxmltransform.engine.ValidateTemplate;
import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.goxmltransform.engine.input.IXchgInput;
import com.pelrivan.goxmltransform.engine.output.FileOutput;
import com.pelrivan.goxmltransform.engine.output.IXchgOutput;
import com.pelrivan.goxmltransform.engine.output.StreamOutput;
import com.pelrivan.goxmltransform.engine.output.StringOutput;
import com.pelrivan.goxmltransform.engine.output.WriterOutput;
import com.pelrivan.util.TransformUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Main entry point to emulate GoXMLTransform Studio functionality in other programs.
 * GoXMLTransformManager is designed so that the user can transform data from one format to another 
 * using the templates which are available in the GoXMLTransform Studio development 
 * environment. 
 * 
 *
 */
public class GoXMLTransformManager implements GoXMLTransform {


  IXchgInput input;
  /**
   * Resolved from the template's input format in setupInputFormat. setupTransform creates an
   * instance of it by reflection on every transform call.
   */
  Class inputClass;
  /**
   * Output defaults to in-memory text. setOutput(File) clears this to null so that setupTransform
   * can build the file target once the output format is known.
   */
  IXchgOutput output = new StringOutput();
    Object outputObject;
  Xchg engine;
  String inputUser;
  String inputPass;

  Log log = new Log();

  
  private static Vector supportedInputFormatList = new Vector();
  //static list of supported input format.

  static {
    supportedInputFormatList.add("XML");
    supportedInputFormatList.add("CSV");
    supportedInputFormatList.add("EDIX12");
    supportedInputFormatList.add("JDBC");
    supportedInputFormatList.add("SQL");
    supportedInputFormatList.add("CDF");
    supportedInputFormatList.add("SAP");
    supportedInputFormatList.add("IDOC");  
    handleNum = 0;
  }

  private static final String TRANSFORM_PACKAGE ="com.pelrivan.goxmltransform.engine.";
  private static final String TRANSFORM_INPUT_PACKAGE="com.pelrivan.goxmltransform.engine.input.";
  private static final String INPUT_CLASS_NAME="Input";
  /*Configuration keys for the output login info*/
  private static final String USERNAME_KEY="USERNAME";
  /**
   * These keys carry the credentials that setOutputLoginInfo hands to the formatter through
   * configure.
   */
  private static final String PASSWORD_KEY="PASSWORD";



   private boolean validateTemplate=false;

  private static final boolean limitThread = false;
  private static int handleNum;
  private static final int THREAD_NUMBER = 1;
  private static final String WARNING = "Warning: \"It is a thread limited distribution, please contact Example Vendor Inc.---Tel:1(555)010-0100 Website: http://vendor.example\"";

  /**
   * Create an instance of the GoXMLTransform API that currently contains no 
   * template, does not validate templates, and collects output as a string. 
   */

  public GoXMLTransformManager()
  {
     this.validateTemplate=false;
  }

  /**
   * Create an instance of the GoXMLTransform API that currently contains no 
   * template and collects output as a string. 
   *
   * @param validateTemplate whether templates are validated when they are set
   */

  public GoXMLTransformManager(boolean validateTemplate)
  {
     this.validateTemplate=validateTemplate;
  }

  /* (non-Javadoc)
   * @see com.pelrivan.goxmltransform.GoXMLTransform#setTemplate(java.io.File)
   */
 
  public void setTemplate( File template ) 
  throws TemplateException, ConfigurationException, LicenseException
  {
      // Validation runs before the engine is replaced, so a template that fails validation leaves
      // the previous engine in place.
      if(validateTemplate)
        verifyTemplate(template);

        engine = new Xchg( template );
    
      // This must follow engine creation because it reads the input format from the new engine. If
      // it throws, engine already holds the new template while inputClass still holds the previous
      // class.
      setupInputFormat();
  }

  /* (non-Javadoc)
   * @see com.pelrivan.goxmltransform.GoXMLTransform#setTemplate(java.lang.String)
   */
  
  public void setTemplate( String template ) 
  throws TemplateException, ConfigurationException, LicenseException
  {
       if(validateTemplate)
       verifyTemplate(template);

        engine = new Xchg( template );


    setupInputFormat();
  }

  /* (non-Javadoc)
   * @see com.pelrivan.goxmltransform.GoXMLTransform#setTemplate(java.io.InputStream)
   */
  
  public void setTemplate( InputStream template ) 
  throws TransformException, TemplateException, ConfigurationException, LicenseException
  {
    // Stream content is turned into text and then handled exactly like a String template.
    String templateString = getString( template );
    setTemplate( templateString );
  }

  /**
   * Configure where the output will go.
   * <i>directory</i> must not be null.
   * An output file named by the prefix will be generated in the directory.
   * If the filename has no extension, one based on the result format is added.
   * 
   * @param directory Directory to put output file into
   * @param filenamePrefix Prefix for the output filename
   * @throws ConfigurationException Output setup error.
   */
  
  public void setOutput( File directory, String filenamePrefix ) 
  throws ConfigurationException
  {
      if( directory == null ) 
  {
        throw new ConfigurationException(3,"transform.msg.fileNotFound" );
      }
    setOutput( new File(directory, filenamePrefix ) );
    }

  /**
   * Configure where the output will go by specifying a File object.
   * An output file will be generated using the File object.
   * If the filename has no extension, one based on the result format is added.
   * 
   * @param outputObject File object with the output location and name.
   * @throws ConfigurationException Output setup error
  */

  public void setOutput(File outputObject)
  throws ConfigurationException
  {
      this.outputObject = outputObject;
    output = null;//Set after transform is invoked once we know the result format
  }
  

  /* (non-Javadoc)
   * @see com.pelrivan.goxmltransform.GoXMLTransform#setOutput(java.io.OutputStream)
   */
  
  public void setOutput( OutputStream outputStream ) 
  throws ConfigurationException
  {
    // Unlike the File case, a stream target is fixed now, because no extension has to be chosen.
    this.outputObject = outputStream;
        output = new StreamOutput( outputStream );
  }

  
  public void setOutput(Writer outputWriter) 
  throws ConfigurationException
  {
    this.outputObject = outputWriter;
        output = new WriterOutput(outputWriter);
  }

  /* (non-Javadoc)
   * @see com.pelrivan.goxmltransform.GoXMLTransform#getLatestOutput()
   */
  
  public String getLatestOutput() {
    // Null only after setOutput(File) when no transform has run since. The first transform fills
    // it in.
    if(output == null){
      return null;
    } else {
      String ret;
      if(this.output instanceof StringOutput){
        ret = ((StringOutput)output).getString();
      } else {
        ret = output.toString(); //Hopefully there is a toString function within the object...
      }
      return ret;
    }
  }

  /* (non-Javadoc)
   * @see com.pelrivan.goxmltransform.GoXMLTransform#transform( java.io.File )
   */
  
  public void transform( File inputFile )
  throws TransformException, ConfigurationException
  {
    if( this.engine != null)
    {
      // When the active mapping keeps input content, the file is read here for that copy. The
      // input class is still given the File itself.
      if(engine.getActiveMapping().getSaveInputContent())
  {
        try
  {
      engine.getActiveMapping().setInputContent(getString( new FileInputStream( inputFile ) ));
    }
  catch (FileNotFoundException fnfe)
  {
      throw new TransformException(
          3,"transform.msg.badInputSetup",fnfe.toString());
  } 
      }
      // The source's runtime class selects the constructor, so the input class needs a constructor
      // taking exactly File.
      setupTransform(inputFile, inputFile.getClass());
      engine.process( input, output );
    }
  else 
  {
    throw new TransformException(3,"transform.msg.badInputSetup");
  }
}

  /* (non-Javadoc)
   * @see com.pelrivan.goxmltransform.GoXMLTransform#transform( java.lang.String )
   */
  
  public void transform( String inputString )
  throws TransformException, ConfigurationException
  {
    if( this.engine != null )
    {
      if(engine.getActiveMapping().getSaveInputContent())
        engine.getActiveMapping().setInputContent(inputString);
      setupTransform(inputString, inputString.getClass());
      engine.process( input, output );
    }
  else  
    {
      throw new TransformException(3,"transform.msg.badInputSetup");
    }
  }

  /* (non-Javadoc)
   * @see com.pelrivan.goxmltransform.GoXMLTransform#transform( java.io.InputStream )
   */
  
  public void transform( InputStream input )
  throws TransformException, ConfigurationException
  {
    if(engine.getActiveMapping().getSaveInputContent())
    {
      if(!input.markSupported())
        input = new BufferedInputStream( input );
      engine.getActiveMapping().setInputContent(getString( input ));
    }
    InputStreamReader inputReader = new InputStreamReader( input );
    transform( inputReader );
  }

  /* (non-Javadoc)
   * @see com.pelrivan.goxmltransform.GoXMLTransform#transform( java.io.Reader )
   */
  
  public void transform( Reader inputReader )
  throws TransformException, ConfigurationException
  {
    // The constructor is looked up with BufferedReader as the parameter type, so the input class
    // needs one taking exactly BufferedReader.
    BufferedReader br = new BufferedReader( inputReader );
    if( engine != null )
    {
      
      setupTransform(br, br.getClass());
      engine.process( input, output );
    }
    else
    {
      throw new TransformException(3,"transform.msg.badInputSetup");
    }
  }  

  /**
   * For sources that need no data, the input class is built through its String constructor with a
   * null argument.
   */
  public void transform()
  throws TransformException, ConfigurationException
  {
    if( engine != null )
    {
            setupTransform(null, String.class);
      engine.process( input, output );
    }
    else
    {
      throw new TransformException(3,"transform.msg.badInputSetup");
    }
  }  

  
  /* (non-Javadoc)
   * @see com.pelrivan.goxmltransform.GoXMLTransform#transform( java.io.File[] )
   */
  
  public void transform( File [] inputFiles )
  throws TransformException, ConfigurationException
  {
    if( engine != null )
    {
      // Only XML input is handled. For any other format nothing is transformed and no exception is
      // raised.
      if (engine.getInputFormat().equals("XML"))
      {
		  //if more than one xml file is to be transformed
		  //concatenate all the files content into a huge string and 
		  //then transform it.
		  String mergedInput=mergeInput(inputFiles);
         if(engine.getActiveMapping().getSaveInputContent())
        engine.getActiveMapping().setInputContent(mergedInput);
      // The merged text is passed as a single String source, so the input class's String
      // constructor is used.
      setupTransform(mergedInput, mergedInput.getClass());
      engine.process( input,output);
      }//end of if xml
     

    }//end of if not null
    else
    {
      throw new TransformException(3,"transform.msg.badInputSetup");
    }
  }

  /* (non-Javadoc)
   * @see com.pelrivan.goxmltransform.GoXMLTransform#transform( java.lang.String[] )
   */
  
  public void transform( String [] inputStrings )
  throws TransformException, ConfigurationException
  {
    if( engine != null )
    {
      // As with files, inputs in any format other than XML are passed over without a transform or
      // an error.
      if (engine.getInputFormat().equals("XML"))
      {
		  //if more than one xml input is to be transformed
		  //concatenate all the contents into a huge string and 
		  //then transform it.
		  String mergedInput=mergeInput(inputStrings);
         if(engine.getActiveMapping().getSaveInputContent())
        engine.getActiveMapping().setInputContent(mergedInput);
      setupTransform(mergedInput, mergedInput.getClass());
      engine.process( input,output);
      }//end of if xml
     

    }//end of if not null
    else
    {
      throw new TransformException(3,"transform.msg.badInputSetup");
    }

  }


  //--------------------------------------------------------------------

  /**
   * This function retrieves info from the template
   * file and figures out what type of data is input
   * based on the ones the transform is set to deal 
   * with. After that, it sets the input format description
   * class variable to a Class of the correct type based
   * on the data format.If the class loading fails, 
   * an exception is thrown. 
   * 
   * @throws TemplateException Template setup error.
   */
  
  private void setupInputFormat() 
  throws TemplateException
   {
    String format = this.engine.getInputFormat();
        String frmGoxmldb=(String)this.engine.getActiveMapping().getInputConfigHash().get("GOXMLDB");
        // GoDB Source is a XML File and the config option setup has GOXMLDB=TRUE as an attrbute 
        // Special case only for GoDB
        if (format.equals("XML") && (frmGoxmldb!=null) && frmGoxmldb.toUpperCase().equals("TRUE"))
      format="GOXMLDB"; 
        // Any failure to load the class, static initializer errors included, is reported as an
        // unsupported format that names the format.
        try
    {            
          // The class name is built from the format. For example, CSV maps to
          // com.pelrivan.goxmltransform.engine.input.CSVInput, and XML with GOXMLDB=TRUE in the
          // input config maps to GOXMLDBInput.
          inputClass = Class.forName(TRANSFORM_INPUT_PACKAGE + format + INPUT_CLASS_NAME);
          return;
    }
    catch (NullPointerException npe)
    {
          npe.printStackTrace();
      throw new TemplateException(4,"transform.msg.EngineNotInitError");
    }
    catch( ExceptionInInitializerError exInInitialError ) 
    {
          exInInitialError.printStackTrace();
      throw new TemplateException( 4, "transform.msg.unsupportedFormat" , new String[] { format } );
    }
    catch( LinkageError linkageError ) 
    {
          linkageError.printStackTrace();
      throw new TemplateException( 4, "transform.msg.unsupportedFormat" , new String[] { format } );
    }
    catch( ClassNotFoundException cnfe ) 
    {
          cnfe.printStackTrace();
      throw new TemplateException( 4, "transform.msg.unsupportedFormat" , new String[] { format } );
    }
  }

  /**
   * Client doesn't need to know about the function. This one is
   * used when you decide to transform from a X object to a Y object 
   * (e.g. A String to another String, file to a string). 
   * 
   * The source format is determined from the template file.
   *
   * @param o Source object containing the data
   * @param inputSourceClass Actual class of the source
   * @throws TransformException Transform error
   */
  private void setupTransform(Object o, Class inputSourceClass)  
  throws TransformException {
    if( engine == null )
    {
      throw new TransformException(4,"transform.msg.engineNotInitialized");
    }
    
    String outputFormat = engine.getOutputFormat();
    // The two IWAY request formats are mapped to XML only for picking the file extension, so a
    // prefix "out" becomes out.xml.
    outputFormat = ((outputFormat.equals("IWAYXMLREQUEST")) || (outputFormat.equals("IWAYXMLEMBEDDEDREQUEST"))) ? "XML" : outputFormat;
    // A file output is created once, on the first transform after setOutput(File). Later
    // transforms reuse that same output.
    if(output==null)
    {
      if(outputObject instanceof File)
      {
        File outputFile = (File)outputObject;
        // Only add an extension if it didn't already come with the filename.
        int ext_loc = outputFile.getName().lastIndexOf(".");
        // Only the file name is checked, not its directories. Any dot counts as an extension:
        // report.v2 is kept as it is, while report becomes report.csv for CSV output.
        if (ext_loc != -1) 
    {
          output = new FileOutput(outputFile);
        } 
    else 
        {
            output = new FileOutput(new File(outputFile.getPath() + "." + outputFormat.toLowerCase() ));
        }
      }
      else
      {
        // Reached when outputObject is null, so results are kept as text for getLatestOutput.
        output = new StringOutput();
      }
    }

    try 
    {
    
      // JDBC and GOXMLDB input need login/password when they are supplied
      if ((engine.getInputFormat().equalsIgnoreCase("JDBC") || engine.getInputFormat().equalsIgnoreCase("GOXMLDB") || inputClass.getName().equals(TRANSFORM_INPUT_PACKAGE + "GOXMLDB" + INPUT_CLASS_NAME)) && ((inputUser != null) && (inputPass != null))) 
      {
        Constructor cons = inputClass.getDeclaredConstructor(new Class[]{inputSourceClass, inputUser.getClass(), inputPass.getClass()});
        input = (IXchgInput) cons.newInstance(new Object[]{o, inputUser, inputPass});
          //otherwise, execute the normal code
      } 
      else 
    {
        // getDeclaredConstructor matches parameter types exactly, so a source whose class is a
        // subclass of the one the input class expects finds no constructor.
        Constructor cons = inputClass.getDeclaredConstructor(new Class[]{inputSourceClass});
        input = (IXchgInput) cons.newInstance(new Object[]{o});
      }
    }
    catch( NullPointerException npe ) 
    {
      // Every reflection failure prints its trace and then maps to the same badInputSetup error.
      npe.printStackTrace();
      throw new TransformException( 3,"transform.msg.badInputSetup" );
    }
    catch( NoSuchMethodException nsme ) 
    {
      nsme.printStackTrace();
      throw new TransformException( 3,"transform.msg.badInputSetup" );
    }
    catch( SecurityException se ) 
    {
      se.printStackTrace();
      throw new TransformException( 3,"transform.msg.badInputSetup" );
    }
    catch( InstantiationException ie ) 
    {
      ie.printStackTrace();
       throw new TransformException( 3,"transform.msg.badInputSetup" );
    }
    catch( IllegalAccessException iae ) 
    {
      iae.printStackTrace();
      throw new TransformException( 3,"transform.msg.badInputSetup" );
    }
    catch( IllegalArgumentException ire ) 
    {
      ire.printStackTrace();
      throw new TransformException(3,"transform.msg.badInputSetup" );
    }
    catch( InvocationTargetException ite ) 
    {
      // The stack trace printed is the constructor's own exception, unwrapped from the reflection
      // wrapper.
      ite.getTargetException().printStackTrace();
      throw new TransformException( 3,"transform.msg.badInputSetup" );
    }
  }
 
  /* (non-Javadoc)
   * @see com.pelrivan.goxmltransform.GoXMLTransform#configure(Map)
   */
  
  public void configure( Map configuration )
  throws TransformException
  {
    // The configuration goes to the active mapping's formatter. It therefore needs setTemplate
    // first, or badInputSetup is thrown.
    if(engine != null){
      engine.getActiveMapping().getFormatter().configure( configuration );
    }else{
      
      throw new TransformException(3,"transform.msg.badInputSetup");
    }
  }
  
  /* (non-Javadoc)
   * @see com.pelrivan.goxmltransform.GoXMLTransform#setInputLoginInfo(java.lang.String,java.lang.String)
   */
  
  public void setInputLoginInfo( String username, String password )
  {
    // The credentials are only stored here. They take effect when setupTransform builds a JDBC or
    // GOXMLDB input.
    this.inputUser = username;
    this.inputPass = password;
  }
  
  /* (non-Javadoc)
   * @see com.pelrivan.goxmltransform.GoXMLTransform#setOutputLoginInfo(java.lang.String,java.lang.String)
   */
  
  public void setOutputLoginInfo( String username, String password ) 
  throws TransformException
  {
    // This goes through configure, so it shares configure's requirement for a template and throws
    // badInputSetup without one.
    Map configInfo = new HashMap();
    configInfo.put(USERNAME_KEY,username);
  configInfo.put(PASSWORD_KEY,password);
    configure(configInfo);
  }
  // Helper method that wraps around ValidateTemplate().validate() for a File argument
  public void verifyTemplate(File templateFile) throws TemplateException 
  {
    new ValidateTemplate().validate(templateFile);  
  }
  
  // Helper method that wraps around ValidateTemplate().validate() for a String argument
  public void verifyTemplate(String templateContent) throws TemplateException 
  {
    new ValidateTemplate().validate(templateContent);  
  }
  
  // Helper method that wraps around ValidateTemplate().validate() with a File template 
  // and a File DTD arguments
  public void verifyTemplate(File templateFile, File dtdFile) throws TemplateException 
  {
    new ValidateTemplate().validate(templateFile, dtdFile);
  }
  
  // Helper method that wraps around ValidateTemplate().validate() with a String template 
  // and a String DTD arguments
  public void verifyTemplate(String templateContent, String dtdContent) throws TemplateException 
  {
    new ValidateTemplate().validate(templateContent,dtdContent);
  }
  
  // Helper method that wraps around ValidateInput().validate() with a File input and a String format arguments
  public void verifyInput(File inputFile, String format) throws InputException 
  {
    // Use current engine's input type, if one specified
    if ( (engine != null) && (format == null) )
      new ValidateInput().validate(inputFile,engine.getInputFormat());
    // Otherwise, use user-specified format
    else
      new ValidateInput().validate(inputFile,format);
  }
  
  // Helper method that wraps around ValidateInput().validate() with a String input and a String format arguments
  public void verifyInput(String inputContent, String format)  throws InputException 
  {
    // Use current engine's input type, if one specified
    if ( (engine != null) && (format == null) )
      new ValidateInput().validate(inputContent,engine.getInputFormat());
    // Otherwise, use user-specified format
    else
      new ValidateInput().validate(inputContent,format);
  }
  
  // Helper method that wraps around ValidateInput().validate() with a BufferedReader input and a String format arguments
  public void verifyInput(BufferedReader inputReader, String format) throws InputException {
    // Use current engine's input type, if one specified
    if ( (engine != null) && (format == null) )
      new ValidateInput().validate(inputReader,engine.getInputFormat());
    // Otherwise, use user-specified format
    else
      new ValidateInput().validate(inputReader,format);
  }
  
  // Helper method that wraps around EDIMsgDecomposer for the File argument
  public EDIMsgDecomposer ediMsgDecompose(File ediMsgFile) throws EDIMsgException 
  {
    return new EDIMsgDecomposer(ediMsgFile);
  }
  
  // Helper method that wraps around EDIMsgDecomposer for the String argument
  public EDIMsgDecomposer ediMsgDecompose(String ediMsgContent) throws EDIMsgException 
  {
    return new EDIMsgDecomposer(ediMsgContent);
  }
  
  // Helper method that wraps around EDIMsgDecomposer for the BufferedReader argument
  public EDIMsgDecomposer ediMsgDecompose(BufferedReader ediMsgReader) throws EDIMsgException 
  {
    return new EDIMsgDecomposer(ediMsgReader);
  }
  
  /* (non-Javadoc)
   * @see com.pelrivan.goxmltransform.GoXMLTransform#setTransformationArguments(java.lang.String[])
   */
  
  public void setTransformationArguments(String [] args) throws TransformException {
    // The arguments go to the current engine, so setTemplate must come first.
    if(engine != null){
      engine.setArgs(args);
    } else{
      throw new TransformException(3,"transform.msg.badInputSetup");
    }
  }
  
  
  private String getString(InputStream input) throws TransformException
  {
     try {
       String ret;
       // The mark lets the stream be rewound afterwards, so later readers see the same bytes.
       // Without mark support, the bytes read here are consumed.
       if(input.markSupported()){
         input.mark(Integer.MAX_VALUE);//Mark stream, no limit on reset buffer (assuming it can store the amount of memory needed)
       }
       ByteArrayOutputStream bytes = new ByteArrayOutputStream();
       byte[] buffer = new byte[4096];
       int count;
       while((count = input.read(buffer)) != -1){
         bytes.write(buffer, 0, count);
       }
       byte[] byteArray = bytes.toByteArray();
       if(input.markSupported()){
         input.reset();//Reset stream so the content can be read again
       }
       // The bytes are decoded with the platform default charset.
       ret = new String(byteArray);
       return ret;
     } catch(Exception e){
       throw new TransformException(3,"transform.msg.badInputSetup", e.toString());
     }
  }

  private String mergeInput(File [] inputFiles) throws TransformException
  {
    String[] inputStrings = new String[ inputFiles.length ];
    String ret = "";
    try
    {
      for (int i=0; i < inputFiles.length;i++ )
      {
        // Each file becomes a string first, and the strings are then merged in array order.
        inputStrings[i] = getString(new FileInputStream(inputFiles[i]));
      }
      ret = mergeInput(inputStrings);
    }
    catch (FileNotFoundException fnfe)
    {
      throw new TransformException( 
          3,
          "transform.msg.badInputSetup",
          fnfe.toString());
    }
    return ret;
  }

  private String mergeInput(String [] inputStrings) throws TransformException
  {
    StringBuffer strBuff = new StringBuffer( 10240 );// initial capacity, grows as needed
    String rootTagBegin = "<ROOT>";
    String rootTagEnd = "</ROOT>";

    strBuff.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
    strBuff.append(rootTagBegin + "\n");
    for (int i=0; i < inputStrings.length;i++ )
    {
          // Wrappers are numbered from 1 in array order. For example, two inputs give the XML
          // declaration, <ROOT>, <ID_1>first</ID_1>, <ID_2>second</ID_2> and </ROOT>, each tag on
          // its own line, so templates address inputs by position.
          String inputRootBegin = "<ID_" + (i+1) + ">";  // Wrapper tag around each input below the common root
          String inputRootEnd = "</ID_" + (i+1) + ">"; 
          strBuff.append( inputRootBegin + "\n" );
      strBuff.append(TransformUtils.filterXML(inputStrings[i]) + "\n");
      strBuff.append( inputRootEnd + "\n" );
    }
    strBuff.append(rootTagEnd);
  return strBuff.toString();
 }

  /**
   * overwrite defaults to false, and the engine decides how it applies.
   */
  public void setVariable( String variableName, String variableValue) throws TemplateException {
   setVariable(variableName, variableValue,false);
  }

  public void setVariable( String variableName, String variableValue, boolean overwrite) throws TemplateException{
   engine.setVariable(variableName,variableValue,overwrite);
 
}
}
