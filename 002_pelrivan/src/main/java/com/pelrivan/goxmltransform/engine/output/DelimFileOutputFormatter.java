package com.pelrivan.goxmltransform.engine.output;

import com.pelrivan.goxmltransform.engine.OutputElement;
import com.pelrivan.goxmltransform.engine.Table;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Class that breaks output into Delimited format.
 */
public class DelimFileOutputFormatter implements OutputFormatter {

    public static final String QUOTE_CHARS = "\"'";
    public String delimiter = ",";
    /**
     * Replaces '\n' in written values. With the default, newlines become spaces.
     */
    char lineFeed = ' ';
    Xchg engine;
    private static final String
        classname = DelimFileOutputFormatter.class.getName();
    private boolean writeHeader = true;

    /** Creates a delimited output formatter with Xchg Engine Instance.
     * @param engine - Handle to gateway transformation engine
     */
    public DelimFileOutputFormatter(Xchg engine) {
        this.engine = engine;
    }

    public String getClassname() {
        return classname;
    }

  /**
    * Sets a new delimiter
    * @param newDelim the new delimiter to set
    */
  public void setDelimiter(String newDelim) {
    delimiter = newDelim;
  }

  /**
    * Add a Quotation character around the data at the beginning and end
    * under these conditions:
    * 1) if the data(output) contains the delimiter
    * 2) there isn't already a quote surrounding the data.
    * @param output String to output to location of writer
    * @return String
    */

  public String quoteOutput(String output){
    // Quotes only values that contain the delimiter, e.g. a,b becomes "a,b". A value that already
    // starts with a quote or an apostrophe is left alone. The closing quote is skipped when the
    // value already ends with one.
    StringBuffer outputBuffer;

    if(output != null && output.length()>0 && output.indexOf(delimiter)!= -1){
      outputBuffer = new StringBuffer(output);
      if(QUOTE_CHARS.indexOf(outputBuffer.charAt(0))== -1){
        outputBuffer.insert(0,"\""); //Add quote char at beginning of data
        if(QUOTE_CHARS.indexOf(outputBuffer.charAt(outputBuffer.length()-1))== -1)
           outputBuffer.append("\""); // Add quote char for end of data
      }
      return outputBuffer.toString();
    }
    else
      return output;

  }

  /**
    * Writes the footer for this formatter if any.
    * @param writer Stream to write output to
    */

    public void writeFooter(BufferedWriter writer) throws IOException, TransformException {
    }

    /**
     * Writes the header for this formatter if any.
     * @param writer Stream to write output to
     */
    public void writeHeader(BufferedWriter writer) throws IOException, TransformException {
        //For Flat File, no header exists
    }

    public void configure(Map hm) {
        String str;

        str = (String)hm.get("DELIMITER");
        if ( str != null && str.length()>0 ) this.setDelimiter(str);
        str = (String)hm.get("LINEFEED");
        if ( str != null && str.length()>0 ) this.lineFeed = str.charAt(0);
    }

    /**
     * A null block marks a table boundary. The next block then writes a new row of column names,
     * taken from its child element names.
     */
    public void writePipeLineBlock(Table table, OutputElement blockElement, BufferedWriter writer) throws IOException, TransformException {
      OutputElement columnElement;


      if (blockElement != null) {
        List list = ((Element) blockElement).getChildren();
        if(writeHeader){    //Write column names
          for(int i=0; i< list.size(); i++){
            columnElement = (OutputElement) list.get(i);
            // Column names are quoted but are not passed through checkLineFeed.
            writer.write(this.quoteOutput(((Element) columnElement).getName()));
            // The delimiter goes only between columns, never after the last one.
            if(i < list.size()-1)
              writer.write(this.delimiter);
          }//end for
          writer.newLine();
          writeHeader = false;
        }// end if

        for(int i=0; i< list.size(); i++){
          columnElement = (OutputElement) list.get(i);
          // Quoting runs before line-feed replacement, so the delimiter test sees the original
          // text.
          writer.write(this.checkLineFeed(this.quoteOutput(((Element) columnElement).getText())));
          if(i < list.size()-1)
            writer.write(this.delimiter);
        }
        writer.newLine();

        // if the block is null that means that a table boundary is passed
        // and we need to get the header information when we receive the
        // first element.
      }
      else { writeHeader = true;}
    }

    /**
     * This method will take a String and return a copy adjusted for a lineFeed:
     * occurrences of '\n' are replaced with the lineFeed char.
     *
     * @param input the input string that may need modification.
     * @return  A String with '\n' replaced by the lineFeed char.
     */
     public String checkLineFeed(String input) {

        return input.replace('\n', lineFeed);
     }



    /**
     * Column names come from the first row's children. writeHeader is set again at the end so the
     * next table gets its own name row.
     */
    public void writeTable(Table table, BufferedWriter writer) throws IOException, TransformException {
        OutputElement tableBlock = table.getOutputTree().getBuildedTree();

        OutputElement columnElement;
        Iterator subElements;

        table.getOutputTree().resetBuilder();

        subElements = ((Element) tableBlock).getChildren().iterator();
        while(subElements.hasNext()){
            OutputElement subElement = (OutputElement)subElements.next();
            List list = ((Element) subElement).getChildren();
            if(writeHeader){    //Write column names
              for(int i=0; i< list.size(); i++){
                columnElement = (OutputElement) list.get(i);
                writer.write(this.quoteOutput(((Element) columnElement).getName()));
                if(i < list.size()-1)
                  writer.write(this.delimiter);
              }//end for
              writer.newLine();
              writeHeader = false;
            }
            for(int i=0; i< list.size(); i++){
              columnElement = (OutputElement) list.get(i);
              writer.write(this.checkLineFeed(this.quoteOutput(((Element) columnElement).getText())));
              if(i < list.size()-1)
                writer.write(this.delimiter);
            }
            writer.newLine();
        }
        writeHeader = true; //set to read column names on next table.
    }
}
