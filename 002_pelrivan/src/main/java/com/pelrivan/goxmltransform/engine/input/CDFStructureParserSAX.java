/*
 * Supplies tag-ID lookup for the CDF structure parser interface. It maps tag names to the integer
 * constants by their position in structureTags, and reading and marking are delegated to
 * XchgTemplateParserSAX.
 */
package com.pelrivan.goxmltransform.engine.input;

import com.pelrivan.goxmltransform.engine.ControlException;
import com.pelrivan.goxmltransform.engine.TemplateException;
import com.pelrivan.goxmltransform.engine.XchgTemplateParserSAX;
import com.pelrivan.util.XMLElement;

import java.io.Reader;
import java.util.Arrays;

public class CDFStructureParserSAX extends XchgTemplateParserSAX implements CDFStructureParser {

	public CDFStructureParserSAX() {}
	
	public CDFStructureParserSAX( Reader myReader ) {
	    super( myReader );
	}
	
	/**
	 * Matching is exact and case-sensitive, returning -1 when the name is not found;
	 * parseStructure uppercases names first.
	 */
	public int getTagIDForName( String tagName ) {
	    return Arrays.asList( 
	            structureTags ).indexOf( tagName );
	}
	
	public String getNameForTagID(int tagID) {
	    // IDs outside 0 to MAXTAG, including UNKNOWNTAG, return "UNKNOWN".
	    if(( tagID > -1 ) && ( tagID <= MAXTAG )) {
	        return structureTags[tagID];
	    }
	    else {
	        return UNKNOWN_STRING;
	    }
	}
	
	public XMLElement getNextTag() throws ControlException, TemplateException {
		return super.getNextTag();
	}

	public void mark() throws ControlException {
		super.mark();
	}
	
	public static void main( String[] args ) {
	    CDFStructureParserSAX parse = new CDFStructureParserSAX();
	    
	    // Prints 5, then "MODE".
	    System.out.println(parse.getTagIDForName( "FORMAT" ));
	    System.out.println(parse.getNameForTagID( 3 ));
	}
}
