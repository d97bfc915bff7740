package com.pelrivan.goxmltransform.engine.output;

import com.pelrivan.goxmltransform.engine.Xchg;

import java.util.Map;

/**
 * Class that breaks output into Comma Separated Value format.
 */
public class CSVOutputFormatter extends DelimFileOutputFormatter {
    private static final String classname = CSVOutputFormatter.class.getName();
    private static final String QUOTE_CHAR = "\"";
    /**
    * Getter of classname field
    * @return - returns classname value
    */
    public String getClassname() {
        return classname;
    }

  /**
    * Receives configuration parameters
    * @param  hm       a map with tag and value
    */
    public void configure(Map hm) {
        // DELIMITER is not read here, so the delimiter keeps the inherited comma.
        String str;

        str = (String)hm.get("LINEFEED");
        if ( str != null && str.length()>0 ) this.lineFeed = str.charAt(0);
    }

    /**
    * Add a Quotation character around the data
    * in addition, duplicate the quotation char if
    * it finds a quotation in the data.
    * @param output String to output to location of writer
    * @return String
    */

    public String quoteOutput(String output){
      // Every non-empty value is quoted, whether or not it holds the delimiter. Embedded quotes
      // are doubled, e.g. ab"c becomes "ab""c". Null and empty values are returned as they are.
      StringBuffer outputBuffer;

      if(output != null && output.length()>0 ){
        outputBuffer = new StringBuffer();
        for(int i=0;i<output.length();i++){
          if((QUOTE_CHAR.indexOf(output.charAt(i)) != -1 )){
            outputBuffer.append("\""); //Dup quote characters
            outputBuffer.append(output.charAt(i));
          }
          else{
            outputBuffer.append(output.charAt(i));
          }
        }
        outputBuffer.insert(0,QUOTE_CHAR); //Add quote char for beginning of data
        outputBuffer.append(QUOTE_CHAR); // Add quote char for end of data
        output = outputBuffer.toString();
      }

      return output;
    }


  /**
    * Creates a CSVOutputFormatter processor with Xchg Engine Instance.
    *
    * @param engine - Handle to gateway transformation engine
    */
    public CSVOutputFormatter(Xchg engine) {
        super(engine);
    }
}
