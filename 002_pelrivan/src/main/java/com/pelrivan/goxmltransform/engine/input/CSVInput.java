package com.pelrivan.goxmltransform.engine.input;

import com.pelrivan.goxmltransform.engine.TransformException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** CSV Input is a transform input for Comma Separated Value (CSV) files.
 *
 */
public class CSVInput extends DelimFileInput {

    private static final String QUOTE_CHAR_STRING = "\"";
    private static final char QUOTE_CHAR = '\"';

    /** Construct a new CSVInput instance to read from an external file.
     * @param csvFile Name of external CSV data file.
     */
    public CSVInput(String csvFile) throws TransformException {
        super(csvFile);
    }
    
    /** Construct a new CSVInput instance to read from an external file.
     * @param file External CSV data file.
     */
    public CSVInput(File file)
        throws TransformException {
      super(file);
    }

    /** Construct a new CSVInput instance to read from a reader.
     * @param inputReader Reader supplying the CSV data.
     */
    public CSVInput(BufferedReader inputReader)
        throws TransformException {
      super(inputReader);
    }
    
    /**
     * Removes one pair of enclosing quotes, but only when both ends are quotes and the string has
     * at least two characters. "ab" in quotes becomes ab, and a lone quote is left as it is. Null
     * is returned unchanged.
     */
    public String deQuoteInput(String input) {
      if (input != null && input.length() > 1 && QUOTE_CHAR_STRING.indexOf(input.charAt(0)) != -1 && QUOTE_CHAR_STRING.indexOf(input.charAt(input.length() - 1)) != -1) {
        input = input.substring(1, input.length() - 1);
      }
      return input;
    }

    /** This method overrides the default getNextDelimitedLine because CSV
     * files have quoted data fields.
     *
     * @param in Reader to read the next line from.
     * @return List of values split on delimiter.
     */
    public List getNextDelimitedLine(BufferedReader in) throws IOException {
    	// Within a quoted field, only a quote followed by the delimiter can end the field.
    	String mixedDelimeter  = QUOTE_CHAR_STRING + delimiter;
      String nextLine = null;
      // Returns null at end of input.
      if ((nextLine = in.readLine()) != null) {
        int loc;
        String field;
        List fieldList = new ArrayList();

        while (nextLine.length() > 0) {
          if (nextLine.charAt(0) == QUOTE_CHAR) {
            loc = nextLine.indexOf(mixedDelimeter, 1);
            if (loc != -1) {
              while (loc != -1) {
                // checkQuote gets the text between the opening quote and this candidate. An odd
                // run of quotes at its end means this quote completes a doubled pair, so the
                // search moves on. With a comma delimiter, in "a"",b",c the candidate after a" is
                // skipped and the field ends after b.
                if (checkQuote(nextLine.substring(1, loc))) { break; }
                loc = nextLine.indexOf(mixedDelimeter, loc + mixedDelimeter.length());
              }

              if(loc != -1) {
                field = nextLine.substring(0, loc + 1);
                fieldList.add(filterField(field));
                nextLine = nextLine.substring(loc + mixedDelimeter.length());
              }
              else {
                // No closing quote that ends the field was found, so the rest of the line becomes
                // one field.
                fieldList.add(filterField(nextLine));
                break;
              }
            }
            else {   // must be the last field on the line
              // Text after the last quote becomes a separate field: "ab"x gives "ab" and x.
              loc = nextLine.lastIndexOf(QUOTE_CHAR_STRING);
              if ( loc != -1 ) {
                fieldList.add(filterField(nextLine.substring(0, loc + 1)));
                if (loc < nextLine.length() -1) {
                  fieldList.add(filterField(nextLine.substring(loc + 1)));
                }
              }
              else {
                fieldList.add(filterField(nextLine));
              }
              break;
            }
          }
          else {
            loc = nextLine.indexOf(delimiter);
            if (loc != -1) {
              field = nextLine.substring(0, loc);
              fieldList.add(filterField(field));
              nextLine = nextLine.substring(loc + delimiter.length());
            }
            else {
              fieldList.add(filterField(nextLine));
              break;
            }
          }
        }

        // A trailing delimiter leaves an empty remainder, which adds an empty last field: a,b,
        // gives a, b and "". An empty line gives a single empty field.
        if (nextLine.length() == 0) {
          fieldList.add("");
        }

        return(fieldList);
      }
      else return(null);
    }

    /** Collapses doubled quotes inside a field, keeping surrounding quotes. */
    private String filterField(String field) {
      StringBuffer retval = new StringBuffer(256);
      String temp = deQuoteInput(field);
      
      boolean needDeQuote = false;
      // Quotes removed by deQuoteInput are added back at the end, so quoted fields keep their
      // quotes.
      if (!temp.equals(field)) {
        field = temp;
        needDeQuote = true;
      }

      if (field.length() > 0) {
        char lastChar = field.charAt(0);
        retval.append(lastChar);

        for (int i = 1; i < field.length(); i++) {
          char currChar = field.charAt(i);
          if (lastChar == QUOTE_CHAR) {
            if (currChar == QUOTE_CHAR) {
              // '@' marks that a pair was just collapsed, so the next quote is not collapsed with
              // it: a followed by four quotes and b becomes a""b.
              lastChar = '@';
              continue;   // skip this quote
            }
            else {
              retval.append(currChar);
              lastChar = currChar;
            }
          }
          else {
            retval.append(currChar);
            lastChar = currChar;
          }
        }
      }

      if (needDeQuote) {
        retval.insert(0, QUOTE_CHAR);
        retval.append(QUOTE_CHAR);
      }

      return retval.toString();
    }

    /** Returns false only when the input ends in an odd run of quotes,
     * i.e. the last quote is not an escaped (doubled) one. */
    private boolean checkQuote(String input) {
      int count = 0;

      if (input.length() > 0) {

        if (input.charAt(input.length() - 1) != QUOTE_CHAR) {
          return(true);
        }
        else {
          while (input.length() > 0 && input.charAt(input.length() - 1) == QUOTE_CHAR) {
            input = input.substring(0, input.length() - 1);
            count++;
          }

          if (count % 2 != 0) {
            return(false);
          }
          else {
            return(true);
          }
        }
      }

      // Empty input counts as true.
      return(true);
    }
}
