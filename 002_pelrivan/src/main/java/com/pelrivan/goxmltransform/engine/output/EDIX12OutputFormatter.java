/*
 * Writes a table's built output tree as X12 EDI text, resolving each node against an EDI
 * dictionary. configure must run first: it loads the body dictionary from a file and reads the
 * delimiter, the segment separator and the validation flag. writeTable starts each table at the
 * envelope header taken from the dictionary manager, then writeBlock walks the tree recursively.
 * For each segment it writes the label, and then each leaf child at its dictionary position,
 * padded with delimiters. The shared field lastSegment carries the lookup context between calls:
 * the header outside ST..SE, and the loaded dictionary inside.
 */
package com.pelrivan.goxmltransform.engine.output;

import com.pelrivan.goxmltransform.engine.OutputElement;
import com.pelrivan.goxmltransform.engine.Table;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.util.edi.EDIDictionaryManager;
import com.pelrivan.util.edi.EDIValidationException;
import com.pelrivan.util.edi.EDIXMLElement;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class EDIX12OutputFormatter implements OutputFormatter
{
	protected String delimiter = "*";
	/**
	 * Segment terminator; when null or empty, each segment ends with the platform newline.
	 */
	protected String lineSeparator = null;
	private EDIXMLElement dictionary = null;
	private EDIXMLElement header = null;
	/**
	 * Current lookup context. writeBlock moves it down into segments and composites, and back to
	 * the header after SE.
	 */
	private EDIXMLElement lastSegment = null;
	private boolean inBody = false;
    private EDIDictionaryManager dictionaryManager = new EDIDictionaryManager();
    protected String MY_FORMAT = "X12";
    protected String MY_BODY_DELIMITER_START = "ST";
    protected String MY_BODY_DELIMITER_END = "SE";
    private boolean validateEDIData = false;

	private Xchg engine; 
	private static final String classname = EDIX12OutputFormatter.class.getName(); 
	private static final String DEFAULT_DICT = "dict.dic";
	private static final boolean DEBUG = false;

	public EDIX12OutputFormatter(Xchg engine)
	{
		this.engine = engine;
	}

	public void setDelimiter(String newDelim)
	{
		delimiter = newDelim;
	}

	public String getClassname(){
		return classname;
	}
	
	public void writeFooter(BufferedWriter writer) throws java.io.IOException, TransformException{ 
	}
	
	public void writeHeader(BufferedWriter writer) throws java.io.IOException, 
								TransformException{
	}

	public void setLineSeparator(String newS)
	{
		lineSeparator = newS;
	}

	public void configure(Map config)
	{
		// A missing SEGMENTDELIMITER leaves the separator null, so writeBlock falls back to
		// newLine().
		setLineSeparator((String) config.get("SEGMENTDELIMITER"));
		String value = (String) config.get("DELIMITER");
		if (value != null)
			setDelimiter(value);
		// STRUCTURE is a dictionary file path, resolved like any FileReader path; without it
		// "dict.dic" is used.
		value = (String) config.get("STRUCTURE");
        if (value == null)
            value = DEFAULT_DICT;
		try
		{
			// The element is assigned before parsing, so a failed read is only printed and leaves
			// an unparsed EDIXMLElement as the dictionary.
			dictionary = new EDIXMLElement();
			dictionary.parseFromReader(new BufferedReader(new FileReader(value)));
		}
		catch (Exception e)
		{
			System.err.println("Error reading dictionary " + e.getMessage());
		}
        try
        {
            // Boolean(String) is true only for "true" in any case; a missing or other value leaves
            // validation off.
            validateEDIData = (new Boolean((String)config.get("VALIDATE"))).booleanValue();
        }
        catch (Exception e)
        {
        }
    }

	public void writePipeLineBlock(Table table, OutputElement blockElement, BufferedWriter writer)
							throws java.io.IOException, TransformException
	{
	}

	public void writeTable(Table table, BufferedWriter writer)
							throws java.io.IOException, TransformException
	{
		header = dictionaryManager.getHeader(MY_FORMAT);
		OutputElement tableBlock = table.getOutputTree().getBuildedTree();
		// Resetting here means each table begins at envelope level, whatever context the previous
		// table ended in.
		lastSegment = header;
		writeBlock(tableBlock, writer);
	}

	protected void writeBlock(OutputElement block, BufferedWriter writer)
							throws java.io.IOException, TransformException
	{
		String label = block.getName();
		// A node without a name is skipped together with its whole subtree.
		if (label == null || label.length() == 0)
			return;
		// ST switches to the body dictionary before its own lookup, so ST itself is resolved from
		// the dictionary, not the header.
		if (label.equals(MY_BODY_DELIMITER_START))
			lastSegment = dictionary;
        try 
        {
    		EDIXMLElement ediObj = lastSegment.getSegment(label);
    		// Only segment entries write their label; a composite node adds nothing itself and
    		// only places its components.
    		if (ediObj != null && ediObj.isSegment())
    			writer.write(label);
    		if (ediObj != null)
    			lastSegment = ediObj;
    		int currentElement = 0;
			Iterator subElements = block.getChildren().iterator();
    		while (subElements.hasNext())
			{
	    		OutputElement subElement = 
	    				(OutputElement) subElements.next();
	    		List list = subElement.getChildren();
	    		// A child with children of its own is written recursively and takes up one element
	    		// position. A composite is first padded to its own position, less the delimiter its
	    		// first component writes, and is then looked up from itself.
	    		if (list != null && list.size() > 0)
	    		{
	    			EDIXMLElement composite = ediObj != null && ediObj.isSegment() ? ediObj.getElement(label, subElement.getName()) : null;
	    			if (composite != null && composite.isComposite())
	    			{
	    				lastSegment = composite;
	    				// Example: composite at position 4 with currentElement 1 writes two
	    				// delimiters here. The recursive call then writes one more before its
	    				// first component, giving "*" three times, which lands it at element 4.
	    				while (currentElement < composite.getPosition() - 1)
	    				{
	    					writer.write(delimiter);
	    					currentElement ++;
	    				}
	    			}
	    			writeBlock(subElement, writer);
	    			currentElement ++;
	    			continue;
	    		}
	    		if (ediObj == null) {
	    		    // A leaf child under a node the dictionary does not know is rejected, with its
	    		    // context path and label as the message.
	    		    throw new TransformException(4, "transform.msg.EDIFieldInvalid", new String[]{lastSegment.getContextString(true) + (lastSegment.getContextString(true).length() > 0 ? "/" : "") + label});
	    		}
	    		EDIXMLElement elt = ediObj.getElement(label, subElement.getName());
	    		if (elt == null) {
                    throw new TransformException(4, "transform.msg.EDIFieldInvalid", new String[]{ediObj.getContextString(true) + (ediObj.getContextString(true).length() > 0 ? "/" : "") + subElement.getName()});
	    		}
	    		// setData records the value on the dictionary element so that validateChildren can
	    		// check it later.
	    		elt.setData(subElement.getText());
	    		int whichElement = elt.getPosition();
	    		// Example: element at position 3 right after the segment label writes "***" then
	    		// the data; a following element at 5 adds two more delimiters. Inside a composite,
	    		// every step after the first writes ':' instead.
	    		while (currentElement < whichElement) 
	    		{
	    			if (ediObj.isComposite() && currentElement > 0)
	    				writer.write(':');
	    			else
	    				writer.write(delimiter);
	    			currentElement ++;
	    		}
	    		writer.write(escapeData(subElement.getText()));
	    	}
			if (ediObj != null)
			{
                if (validateEDIData)
                {
                    try
                    {
                        // resetChildren sits in finally, so it runs whether or not validation
                        // throws.
                        ediObj.validateChildren();
                    }
                    finally
                    {
                        ediObj.resetChildren();
                    }
                }
                if (ediObj.isSegment())
                {
                    // The terminator follows only segments, not composites, so the components stay
                    // on their segment's line.
                    if (lineSeparator != null && lineSeparator.length() > 0)
                        writer.write(lineSeparator);
                    else         
                        writer.newLine();
			}
		}
        }
        catch (EDIValidationException eve)
        {
            // Validation failures reach callers as a TransformException with code 4, carrying the
            // validator's message.
            throw new TransformException(4, "transform.msg.EDIFieldInvalid", new String[]{eve.getMessage()});
        }
		// This is checked after SE is written, so SE is still resolved in the body; the segments
		// that follow go back to the header context.
		if (label.equals(MY_BODY_DELIMITER_END))
			lastSegment = header;	
	}
	
	protected String escapeData(String oldData) throws
							TransformException
	{
	   if (oldData.indexOf(delimiter) != -1)
       {
         
       }
		return(oldData);
	}

}
