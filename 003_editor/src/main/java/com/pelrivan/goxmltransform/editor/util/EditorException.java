/*
 * Holds the editor's user-facing error texts as constants and an exception type that carries one
 * of them as its message. Constants ending in _A are MessageFormat patterns with a {0} slot, which
 * the two-argument constructors fill in before storing the result. The text is read back through
 * getErrorMessage rather than getMessage.
 */
package com.pelrivan.goxmltransform.editor.util;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.GUIConsts;

import java.text.MessageFormat;

/**
 * Extention on Exception class. Used to catch exceptions in the Editor. 
 * 
 */
public class EditorException extends java.lang.Exception implements GUIConsts {	
	
	/**
	 * Shared suffix that several messages below concatenate; it starts with a space so it can be
	 * appended directly after other text.
	 */
	public final static String COMPANY_CONTACT = " contact support@company.example.";
	
	public final static String UNABLE_TO_VIEW_HELP = "Help is not accessible."
													+ " Please " + COMPANY_CONTACT;
	
	public final static String CONFIG_FILES_NOT_FOUND = "Some of the configuration files are missing.\n" 
													 + "Please reinstall the Application or " 
													 + COMPANY_CONTACT + ".";
	
	/**
	 * The {0} slot is meant to be filled through the two-argument constructors; passed to the
	 * single-argument constructor, the braces stay in the text as written.
	 */
	public final static String CONFIG_FILE_NOT_FOUND_A = "Configuration file \" {0} \" cannot be found. " + 
														 "Please reinstall the Application or " +
														 COMPANY_CONTACT +".";
														 
	public final static String CANNOT_CREATE_SYSTEM_DIRS = "Cannot create system default directories: ";
	
	public final static String CANNOT_FIND_ROOT_ELEMENT = "Root element for DTD file cannot be found ";
	
	public final static String CANNOT_PARSE_DTD_FILE = "DTD file is invalid";
	
	public final static String CANNOT_WRITE_TO_FILE_A = "Cannot write to {0} file.";
	
	/**
	 * Starts with a space and has no subject, so callers prepend a file name, for example "in.edi"
	 * + FILE_NOT_FOUND.
	 */
	public final static String FILE_NOT_FOUND = " file cannot be found.";
	
	public final static String INVALID_FILE = "The file you have chosen" +
										  " is either invalid or does not exist." +
										  " Please enter a valid file.";
	
	public final static String INVALID_FILE_A = "File {0} is either invalid or"
											  + " does not exist. See help"
											  + " for more details.";
	
	public final static String PROJECT_FILE_NOT_FOUND = " project file cannot be found.";
	
	public final static String TEMPLATE_FILE_NOT_FOUND = " template file cannot be found.";
	
	public final static String INVALID_PROJECT_FILE_EXT = "The project file you have chosen has invalid extension."
								+ " Please choose a project file with extension \".gxp\".";
								
	public final static String INVALID_TEMPLATE_FILE_EXT = "The template file you have chosen has invalid extension."
								+ " Please choose a template file with extension \".xch\".";
								
	public final static String ERROR_SAVING_PROJECT = "Cannot save project due to the following:";
	public final static String ERROR_SAVING_TEMPLATE = "Cannot save template due to the following:";
	
	public final static String UNABLE_TO_CONNECT_TO_DB_A = "Unable to connect to the {0} database.";
	
	public final static String UNABLE_TO_LOAD_DB_DATA_A = "Unable to load data from database due to the following error: {0}";
	
	public final static String INVALID_LICENSE = "Invalid license."
												+ " Please check license or "
												+ COMPANY_CONTACT + ".";
	
	public final static String REGISTRY_UID_NOT_FOUND = "There are no matching UIDs in the Registry.";
	public final static String REGISTRY_URL_MISSING = "Registry Url property is not specified. You can set Url property under" + 
							" Menu Project > Properties > Registry."; 
	public final static String INPUT_FILES_NOT_SPECIFIED = "Please select at least one input file.";
	
	public final static String INPUT_TRANSFORMATION_FILE_NOT_SPECIFIED = "Input configuration file is not specified."
																		 + " Please select Input Configuration and choose the input file. ";
	
	public final static String INPUT_LOAD_FILE_NOT_SPECIFIED = "Please load input structure.";
	
	public final static String VIEW_INPUT_UNAVAILABLE_A = "{0} input is unavailable for viewing";
	
	public final static String VIEW_OUTPUT_UNAVAILABLE_A = "{0} output is unavailable for viewing";
	
	public final static String ERROR_VIEWING_OUTPUT = "Cannot view the output";
	
	public final static String CUSTOM_FUNCTION_CLASS_METHOD_NOT_FOUND_A =" function cannot be found in a {0} jar file.";
	
	public final static String EMPTY_OUTPUT_ITEMS_VALUES = "Output Items have no Values assigned.\nProceed anyway?";
	
	public final static String EMPTY_INPUT_ITEMS = "Input Configuration is not set properly.\nPlease Load Input Items and set Input Configuration.";
	
	public final static String WEBSERVICE_TEMPLATE_ERROR = "Unable to export template to Web Service.\nFor more help please " + COMPANY_CONTACT; 
	
	public final static String INVALID_FUNCTION_SIGNATURE = "Invalid function signature";
	
	/**
	 * Built once, when the class is first initialised, by calling Editor.getCustomFunctionDir();
	 * later changes to that directory are not reflected in this text.
	 */
	public final static String INVALID_CUSTOM_FUNCTION_LOCATION = new StringBuffer().append("Invalid Custom Function Location.\n" + 
            																				"Please make sure that Custom Function exists in ")
																	                        .append(Editor.getCustomFunctionDir())
																	                        .append(" directory.").toString();
	
	public final static String INVALID_FUNCTION_NAME = "Please specify Custom Function Name.";
	
	public final static String INVALID_EDI_DICTIONARY_FILE_A = "Dictionary file {0} is invalid."; 
	
	public final static String INVALID_IDOC_STRUCTURE_FILE_A = "Structure file {0} is invalid.";
	
	/**
	 * Kept separately from Throwable's own detail message, because no constructor passes text to
	 * super, so getMessage() returns null and callers must use getErrorMessage().
	 */
	private String message;
	
	/**
	 * Leaves message null, so getErrorMessage() returns null for exceptions built this way.
	 */
	public EditorException() {
		
	}
	
	public EditorException(String aMessage) {
		
		message = aMessage;
	}
	
	
	/**
	 * Used to format the message.
	 * 
	 * @param aErrCode Error code in MessageFormat form, for example "myCode = {0}".
	 * @param aIndexes Indexes to populate the aErrCode. 
	 */
	public EditorException(String aErrCode, String[] aIndexes) {
		
		// Each {n} is replaced by aIndexes[n], for example "Cannot write to {0} file." with
		// ["a.xml"] gives "Cannot write to a.xml file."; a slot with no matching array entry is
		// left as the literal {n}.
		message = MessageFormat.format(aErrCode, aIndexes);
	}
	
	/**
	 * Used to avoid creating a String[] for a single argument.
	 */
	public EditorException(String aErrCode, String aMessage) {
		
		// Wraps the single argument so, for example, INVALID_FILE_A with "in.edi" becomes "File
		// in.edi is either invalid or does not exist. See help for more details."
		message = MessageFormat.format(aErrCode, new String[] {aMessage});
	}
	
	/**
	 * Returns the stored text exactly as the constructor set it, already formatted, or null after
	 * the no-argument constructor.
	 */
	public String getErrorMessage() {
		
		return message;
	}

}
