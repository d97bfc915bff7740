/*
 * Runs one transformation from command-line arguments. main checks for two or three arguments,
 * builds File objects for the template, input and output, and hands them to go. go sets the
 * template, then the output, then transforms the input and prints what getLatestOutput returns,
 * reporting each kind of failure separately on standard error.
 */
package com.pelrivan.goxmltransform;

import com.pelrivan.goxmltransform.engine.ConfigurationException;
import com.pelrivan.goxmltransform.engine.LicenseException;
import com.pelrivan.goxmltransform.engine.TemplateException;
import com.pelrivan.goxmltransform.engine.TransformException;

import java.io.File;

/**
 * Example of running a single transformation from the command line
 * using a template, an input file and an output file.
 *
 */
public class GoXMLTransformExample {

  public void go( File templateFile, File inputFile, File outputName ) {
    System.out.println( "Configuring transform with "+templateFile+" for transformation from "+inputFile+" to "+outputName );
    // The template must be set before transform, because the manager's transform methods throw
    // when no template has created an engine.
    GoXMLTransform engine = new GoXMLTransformManager();
    try{
      engine.setTemplate( templateFile );
      // A File output is only recorded here; the manager creates the file during transform. If the
      // name has no extension it appends the output format, so "output" becomes "output.xml" for
      // XML results.
      engine.setOutput( outputName );
      // Only TransformException is caught here; a ConfigurationException thrown by transform falls
      // through to the outer handler.
      try{
        System.out.println( "Beginning transform..." );
        engine.transform( inputFile );
        System.out.println( "Transform complete." );
        System.out.println( "Output was:" );
        System.out.println( engine.getLatestOutput() );
      }catch( TransformException te ) {
        System.err.println( "Could not complete transformation because the following error occurred while transforming the input data:" );
        System.err.println( te.getMessage() );
        te.printStackTrace();
      }
    }catch( TemplateException tie ) {
      System.err.println( "Could not perform transformation because the following error occurred while handling the transformation template:" );
      System.err.println( tie.getMessage() );
      tie.printStackTrace();
    }catch(ConfigurationException ce){
      System.err.println("Could not perform transformation because the following error occurred while configuring the engine:");
      System.err.println(ce.getMessage());
      ce.printStackTrace();
    }catch(LicenseException le){
      System.err.println("Could not perform transformation because the following error occurred while configuring the engine:");
      System.err.println(le.getMessage());
      le.printStackTrace();
    }
  }

  public static void main( String [] args ) {
    // Exactly two or three arguments are accepted; anything else prints usage and exits with
    // status -1.
    if ((args.length < 2)||(args.length > 3))
    {
      System.err.println( "Syntax: java GoXMLTransformExample <template filename> <input filename> <output filename prefix (format extension will be added)>" );
      System.err.println( "ex. java GoXMLTransformExample EDI2XML.xch input\\edi323.msg myoutput" );
      System.exit(-1);
    }
    File template = new File(args[0]);
    File input = new File(args[1]);
    File output = null;
    // Without a third argument the output goes to "output" in the working directory.
    if(args.length > 2)
      output = new File(args[2]);
    else
      output = new File("output");

    GoXMLTransformExample example = new GoXMLTransformExample();
    example.go( template, input , output);
  }
}
