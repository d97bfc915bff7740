package com.pelrivan.goxmltransform.engine.input;

import com.pelrivan.goxmltransform.engine.ControlException;
import com.pelrivan.goxmltransform.engine.TemplateException;
import com.pelrivan.util.XMLElement;

/**
 * Each tag id is the index of its name in structureTags, so the constants and the array must stay
 * aligned. Interface fields are implicitly public static final.
 */
public interface CDFStructureParser {

	/**
	 * Equals the -1 that indexOf returns when a name is not found.
	 */
	public  int UNKNOWNTAG    = -1;
    public  int TRANSFORMCDFLAYOUT = 0;
    public  int RECORDHEADER  = 1;
    public  int RECORDCOUNT   = 2;
    public  int MODE          = 3;
    public  int LINEFEED      = 4;
    public  int FORMAT        = 5;
    public  int RECORDDETAILS = 6;
    public  int RECORDLAYOUT  = 7;
    public  int TYPE          = 8;
    public  int COLUMN        = 9;
    public  int NAME          = 10;
    public  int STARTOFFSET   = 11;
    public  int LENGTH        = 12;
    /**
     * Must remain the last index of structureTags, because getNameForTagID bounds its lookup with
     * it.
     */
    public  int MAXTAG        = LENGTH;
    
    public  String UNKNOWN_STRING = "UNKNOWN";
    
    public static String[] structureTags = {
		"TRANSFORMCDFLAYOUT",
		"RECORDHEADER",
		"RECORDCOUNT",
		"MODE",
		"LINEFEED",
		"FORMAT",
		"RECORDDETAILS",
		"RECORDLAYOUT",
		"TYPE",
		"COLUMN",
		"NAME",
		"STARTOFFSET",
		"LENGTH" };
    
    /**
     * Get the constant identifier corresponding to an XML tag name.
     * @param tagName
     * @return corresponding constant identifier for that tag.
     */
    public int getTagIDForName(String tagName);
    
    /**
     * Get the XML tag name corresponding to an constant identifier.
     * @param tagID
     * @return corresponding XML tag name for given constant identifier.
     */
    public String getNameForTagID(int tagID);
    
    /**
     * Gets the next XML tag element in the template
     * @return XML element for the next structure tag in the input stream
     * @exception ControlException
     * @exception TemplateException
     */
    public XMLElement getNextTag() throws ControlException, TemplateException;
    
    /**
     * Mark a position in the input stream so it can be a point of return.
     * @exception ControlException
     */
    public void mark() throws ControlException;
    
}
