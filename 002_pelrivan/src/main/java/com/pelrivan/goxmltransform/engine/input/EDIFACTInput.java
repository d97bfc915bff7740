/*
 * Reads EDIFACT interchanges through the X12 input machinery it extends, supplying its own
 * envelope segment names, splitting composite data elements on ':' into components, and taking the
 * transaction set ID from a segment line's third field. handleElement turns a composite into a
 * block: it opens a context made of the element's ancestors plus its own ID, passes each component
 * to the parent handler with the matching sub-element, then sends dummy data and closes that
 * context. getNextEDILine does the splitting for any separator, treating '?' as an escape only for
 * ':'.
 */
package com.pelrivan.goxmltransform.engine.input;

import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.XchgElement;
import com.pelrivan.util.edi.EDIXMLElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EDIFACTInput extends EDIX12Input {
    
	private static final String[] EDIFACTTags = {"UNB", "UNG", "UNH", "UNT", "UNE", "UNZ"};

	private static final String classname = EDIFACTInput.class.getName();

	protected String getSegmentName(int aSegmentFieldCode) {

		// Codes 0 to 5 map to the envelope tags in table order; any other code yields null.
		if (aSegmentFieldCode >= 0 && aSegmentFieldCode < EDIFACTTags.length) {
			return EDIFACTTags[aSegmentFieldCode];	
		}
		return null;
	}
    
	/** Public Constructors */
	public EDIFACTInput (BufferedReader fileReader) throws TransformException {
		super(fileReader);
		MY_FORMAT = "FACT";
	}
	
	public EDIFACTInput (File file) throws TransformException {
		super(file);
		MY_FORMAT = "FACT";
	}
	
	public EDIFACTInput (String ediMessage) {
		super(ediMessage);
		MY_FORMAT = "FACT";
	}
    List handleElement(String aTag,String aData,EDIXMLElement aElement) throws TransformException {
	    // Do special processing - check for the ':' component separator to parse a 
        // composite, otherwise return with the normal handleElement method
	    List listContext = null;
		List contextToReturn = null;
		EDIXMLElement subElement = null;

	    try {
	        
	        // Data without ':' is a simple element and goes to the parent handler unchanged.
	        if (aData.indexOf(":") == -1) {
	            return super.handleElement(aTag,aData,aElement);
	        } else {
				// Splits the element data with ':' as the separator, so "A:B?:C" gives ["A",
				// "B:C"] because '?' escapes the second colon.
				List line = getNextEDILine(new BufferedReader(new StringReader(aData)), ':');
				// The composite itself carries only the placeholder "EXISTS"; its components carry
				// the values.
				aElement.setData("EXISTS");
				contextToReturn = new ArrayList();
				Iterator c = aElement.getContext(true).iterator();
				while (c.hasNext()) {
					contextToReturn.add(new XchgElement((String) c.next(),null,null));
				}
				// Cloned so that adding the composite's ID changes only the block context, not the
				// context returned to the caller.
				List componentContext = (List) ((ArrayList) contextToReturn).clone();
				componentContext.add(new XchgElement(aElement.getID(),null,null));
				
	            handleContext(componentContext,true);    // treat element as a block
	            for (int i=0; i < line.size(); i++) {
	                String data = line.get(i).toString();
					// Sub-elements are numbered from 1, so the component at index i is looked up
					// as i + 1 in the composite's ID.
					subElement = aElement.getElement(aElement.getProperty("ID"), i + 1);
	                if ( subElement == null) {
	                   System.err.println("Element "+aTag+"/"+i+" not found in composite "+aElement.getProperty("ID"));
	                   // A component with no defined sub-element at its position stops the whole
	                   // composite.
	                   throw new TransformException(4, "transform.msg.EDIFieldInvalid");
	                } else {
	                    listContext = super.handleElement(aTag,data,subElement);
	                }        
				}

	            // listContext comes from the last component's handling; sending dummy data and
	            // closing that context ends the composite block.
	            sendDummyData(listContext);
				handleContext(listContext,false);	
				return contextToReturn;
	        }
	    } catch(TransformException e) {
	        // An unknown component or other transform failure is passed on to the caller.
	        throw e;
	    } catch(Exception e) {
	        // Any other failure while parsing the composite is reported as an invalid field.
	        System.err.println("Composite "+aTag+" could not be processed: "+e);
	        throw new TransformException(4, "transform.msg.EDIFieldInvalid");
	    }
	}
	
	/** Get the next delimited line - unlike java.io.LineNumberReader it is important
	* to split at separator rather than the return character because the line
	* may contain returns in it.
	*/
	public List getNextEDILine(BufferedReader aReader, char separator) throws IOException {
	    
		String vNextLine;
		String vToAdd;

		if ((vNextLine = readLine(aReader)) != null) {
			List vectorOfFields = new ArrayList();

			char[] nextLineChars = vNextLine.toCharArray();
			StringBuffer nextField = new StringBuffer();

			for(int i=0; i<nextLineChars.length; i++) {
	            // With ':' as separator, '?' is dropped and the next character is kept literally;
	            // a '?' at the very end is dropped.
	            if(separator == ':' && nextLineChars[i] == '?') {
					i++;
					if (i < nextLineChars.length) {
					 nextField.append(nextLineChars[i]);
					}
				} else if (nextLineChars[i] == separator) {
					vToAdd = nextField.toString();
					vectorOfFields.add(vToAdd);
					nextField = new StringBuffer();
				} else {
					nextField.append(nextLineChars[i]);
				}
			}
			// The last field is always added, so "A:" gives ["A", ""] and an empty line gives
			// [""].
			vToAdd = nextField.toString();
			vectorOfFields.add(vToAdd);
			return vectorOfFields;
		}
		return null;
	}
	
	protected String processSetIDField(List aEDILine) {
	    
	    String transactionSetField = (String) aEDILine.get(2);
	    int loc = -1;
	    
	    // A composite value such as "ABC:D:1" is cut to "ABC" before the first ':'.
	    if ((loc = transactionSetField.indexOf(":")) != -1) {
	        transactionSetField = transactionSetField.substring(0,loc);
	    }
	    return transactionSetField;
	}
}
