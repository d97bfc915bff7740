package com.pelrivan.goxmltransform.engine.output;

import com.pelrivan.goxmltransform.engine.OutputElement;
import com.pelrivan.goxmltransform.engine.Table;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.util.SAPParser;
import com.pelrivan.util.XMLSAPElement;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes the output tree as SAP records, laid out by a dictionary of segments and fields, one line
 * per segment.
 */
public class SAPOutputFormatter
    implements OutputFormatter {
  
     private XMLSAPElement dictionary = null;
     private XMLSAPElement lastSegment = null;
     private boolean validate = false;

     private final static String classname = SAPOutputFormatter.class.getName();
     private Xchg engine;
     // default dictionary
     private final static String DEFAULT_DICT = "dict.dic";
     private final static boolean DEBUG = false;

     /**
      * Constuctor, initializes data
      *
      * @param engine Object used to call back in the transformation engine.
      */
     public SAPOutputFormatter(Xchg engine) {
       this.engine = engine;
     }

     public String getClassname() {
       return classname;
     }

    /**
     * Nothing is written at the end of the output.
     *
     * @param   writer     writes to the output file.
     * @exception TransformException
     */
     public void writeFooter(BufferedWriter writer) throws IOException, TransformException {

     }

    /**
     * Called once when each input file is processed
     *
     * @param   writer     writes to the output file.
     * @exception TransformException
     */
    public void writeHeader(BufferedWriter writer)
            throws IOException, TransformException{

     }

    /**
     * Ignored for now
     */
   public void writePipeLineBlock(Table t, OutputElement pipeLined, BufferedWriter writer)
   throws IOException, TransformException {

    }


    /**
     * Allows for user configuration of an output formatter
     *
     * @param config   Map containing configuration parameters
     */
    public void configure(Map config){
      // STRUCTURE names the dictionary file and defaults to dict.dic. A read failure is only
      // printed to stderr, and dictionary stays null.
      String dictionaryFile = (String)config.get("STRUCTURE");
      if (dictionaryFile == null)
        dictionaryFile = DEFAULT_DICT;
      try {
        SAPParser bld = new SAPParser(dictionaryFile);
        dictionary = bld.getXML();
      }catch (Exception e) {
        System.err.println("Error reading dictionary "+e.getMessage());
      }
      try {
        // Only "true", in any case, enables validation. A missing key gives false.
        validate = (new Boolean((String)config.get("VALIDATE"))).booleanValue();
      }catch (Exception e) {}
    }

    /**
     * Writes all data in the output tree for one input file. The file
     * does not have to be closed, this is done by the transformer class.
     *
     * @param   t         a table in the compiled transformation
     * @param   writer    writes to the output file.
     * @exception TransformException
     */
     public void writeTable(Table t, BufferedWriter writer) throws IOException, TransformException {

        // get segments from the output dom
        OutputElement tableBlock = t.getOutputTree().getBuildedTree();
        // Segment lookup starts again from the dictionary root for every table.
        if (dictionary == null)
          throw new IOException("Dictionary not loaded");
        lastSegment = dictionary;
        writeBlock(tableBlock, writer);
     }


    protected void writeBlock(OutputElement blockElement, BufferedWriter writer)
        throws IOException, TransformException {
        Iterator it;

        String name = blockElement.getName();
        if (name == null || name.length()==0)
            return;
        try {
            XMLSAPElement segElement=null;

            // Names are looked up relative to the last matched segment, so the order of blocks
            // decides which segment a name resolves to.
            segElement = lastSegment.getSegment(name);
            if (segElement != null) {
                if (segElement.isSegment()){
                    lastSegment = segElement;
                    int currentOutputElement=0;
                    List sapOutputElements=blockElement.getChildren();
                    Iterator dictElements=lastSegment.getChildren().iterator();
                    while(dictElements.hasNext()) {
                        XMLSAPElement xmlSapElement = (XMLSAPElement)dictElements.next();
                        // Children are matched by position and must follow the dictionary's field
                        // order. A child that doesn't match the current field is not consumed, so
                        // it is compared again with the next field, and the unmatched field is
                        // written with an empty value.
                        OutputElement sapOutputElement = (OutputElement)sapOutputElements.get(currentOutputElement);
                        String element=new String("");
                        if (sapOutputElement.getName().equals(xmlSapElement.getID())){
                            // an element with children is not handled
                            List listChild= sapOutputElement.getChildren();

                            if ( listChild !=null && (listChild.size()>0))
                                ;
                            currentOutputElement++;
                            element=sapOutputElement.getText();
                        }else{
                            System.err.println("Yo! no data found for element "+xmlSapElement.getID());

                        }
                        writer.write(xmlSapElement.formatData(element));
                        if (currentOutputElement>=sapOutputElements.size())
                            break; //no more elements in the outpuElement
                    }
                    // Each segment ends its record with a line break.
                    writer.newLine();
                } else {
                    if (segElement.isElement()) {
                    }
                    // A dictionary entry that is not a segment becomes the lookup context. Only
                    // children that have children of their own are written, and leaf children are
                    // skipped.
                    lastSegment = segElement;
                    it = blockElement.getChildren().iterator();
                    while (it.hasNext()) {
                        OutputElement childBlockElement = ((OutputElement) it.next());

                        List listChild2= childBlockElement.getChildren();
                        if ( listChild2 !=null && (listChild2.size()>0))
                            writeBlock(childBlockElement, writer);
                        else{
                            if (segElement == null)
                                System.err.println("Can't find segment " + name + " in " + lastSegment.getTagName() + ":" + lastSegment.getID());
                        }
                    }
                }
            } else {
                // A name not in the dictionary is treated as a container. Its nested children are
                // written against the unchanged context.
                it = blockElement.getChildren().iterator();
                while (it.hasNext()) {

                    OutputElement childBlockElement = ((OutputElement) it.next());
                    List listChild= childBlockElement.getChildren();
                    if ( listChild !=null && (listChild.size()>0))
                        writeBlock(childBlockElement, writer);
                    else{
                        if (segElement == null)
                            System.err.println("Can't find segment " + name + " in " + lastSegment.getTagName() + ":" + lastSegment.getID());
                    }
                }
            }

            if (validate) {

            }
        } catch (Exception eve) {
            // An exception is only printed, so one failing block doesn't stop its siblings, but
            // part of a record may already be written.
            eve.printStackTrace();
        }
    }

}
