/*
 * Carries a user-facing error text for the query editor, built either verbatim or by filling a
 * MessageFormat pattern, such as the constants below, with one or more arguments. The text lives
 * in its own field rather than being passed to Exception, so callers read it through
 * getErrorMessage, which hands it to TransformUtils.splitString before returning it.
 */
package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.util.TransformUtils;

import java.text.MessageFormat;

public class IwayQueryException extends Exception implements Fields
{
	/**
	 * Stays null when the no-argument constructor is used, and Throwable.getMessage() never sees
	 * this field because no constructor passes it to the superclass.
	 */
	private String message;

    /**
     * Patterns containing {0} are meant for the two-argument constructors; for example
     * CANNOT_CONNECT_TO_DB with "orders" becomes "Cannot connect to database orders".
     */
    public final static String CANNOT_CONNECT_TO_DB          = "Cannot connect to database {0}";
    public final static String CANNOT_DB_DRIVER_CLASS        = "Cannot find database driver classs {0}";
    public final static String INVALID_NUMBER_FORMAT         = "Number format is not correct.";
    public final static String INVALID_ROW_SIZE              = "Max row number is 1000.";
    public final static String ROW_NOT_SELECTED_FOR_REMOVE   = "Please select row(s) to remove.";
    public final static String ROW_NOT_SELECTED_FOR_ADD      = "Please select a row and then right click to insert new row.";
    public final static String FIRST_ROW_NOT_APPLICABLE      = "The first row is not applicable!";
    public final static String AND_OR_CAN_NOT_EMPTY          = "Column AND/OR can't be empty in {0}.";
    public final static String CANNOT_LOAD_MAP_RULES         = "Map rules not loaded.\n";
    public final static String UNABLE_TO_EXECUTE_QUERY       = "Unable to execute query {0}";
    public final static String CANNOT_WRITE_TO_THE_TABLE     = "Cannot write to the table.";
    public final static String UNABLE_TO_UPDATE_RECORD       = "Unable to update record in the database.";
    public final static String INVALID_XML_OUTPUT_FIELD_ROOT = "Root of XML Output is missing.";
    public final static String CANNOT_FIND_ROOT_ELEMENT      = "Can not find root element in {0} file.";
    public final static String CANNOT_READ_FROM_DTD          = "Can not read from {0} file. Please check your DTD file, make sure it is valid";
	
    public IwayQueryException()
    {
    }
    
    public IwayQueryException(String aMessage)
    {
        this.message = aMessage;
    }
    
    public IwayQueryException(String aErrCode, String[] aMessages)
    {
        // Each array element fills the placeholder with the same index, so extra elements are
        // ignored and a placeholder without an element stays in the text as "{n}".
        this.message = MessageFormat.format(aErrCode, aMessages);    
    }
    
    public IwayQueryException(String aErrCode, String aMessage)
    {
        this.message = MessageFormat.format(aErrCode, new String[] { aMessage }); 
    }
    
    public String getErrorMessage()
    {
        return TransformUtils.splitString(this.message);
    }
}
