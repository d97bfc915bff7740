package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import javax.swing.JTable;

/**
 * Utilities.
 * 
 */
public class Utilities {

	/**
	 * Convert < and > in a string to &lt; and &gt;. 
	 * 
	 */
	static public String convertOperatorToASCIICharInString(String aString) {
		int index1 = 0;
		int index2 = 0;
		// Each pass replaces at most the first remaining < and >. The later index is replaced
		// first so the earlier one stays valid. Example: "a<b>c" becomes "a&lt;b&gt;c".
		for (int j = 0; j < aString.length(); j++) {
			index1 = aString.indexOf("<");
			index2 = aString.indexOf(">");

			if (index1 >= 0 && index2 < 0) {
				aString = new StringBuffer(aString).replace(index1, index1 + 1, "&lt;").toString();
			}
			if (index2 >= 0 && index1 < 0) {
				aString = new StringBuffer(aString).replace(index2, index2 + 1, "&gt;").toString();

			} else if (index1 >= 0 && index2 >= 0) {
				if (index1 > index2) {
					aString = new StringBuffer(aString).replace(index1, index1 + 1, "&lt;").toString();
					aString = new StringBuffer(aString).replace(index2, index2 + 1, "&gt;").toString();
				} else {
					aString = new StringBuffer(aString).replace(index2, index2 + 1, "&gt;").toString();
					aString = new StringBuffer(aString).replace(index1, index1 + 1, "&lt;").toString();
				}
			}
		}

		return aString;
	}

	/**
	 * When a table loses editing focus and stops editing, remove the editor.
	 * @param table the table
	 */
	static public void editingStoppedInTable(JTable table) {
		table.removeEditor();
	}

	/**
	 * Generates Quotes for number.
	 * @param input the input
	 * @return the string with quotes
	 */
	static public String GenQuotesForNumber(String input) {
		try {
			// Only values that parse as an int are quoted. Example: "42" becomes "'42'", while
			// "4.2" and "abc" come back unchanged.
			new Integer(input);
		}
		catch (NumberFormatException nfe) {
			return input;
		}
		return "'" + input + "'";		
	}
	
	/**
	 * Generates Quotes for String.
	 * @param input the input
	 * @return the string with quotes
	 */
	static public String GenQuotesForString(String input) {
		return "'" + input + "'";		
	}
	
	
	
	/**
	 * Map operator chars to ASCII representation for XML.
	 * @param operator the operator to be mapped
	 * @return the operator mapped
	 */
	static public String mapOperatorCharsToASCII(String operator) {		
		// Only exact matches are mapped. Operators such as "=" or "<>" are returned unchanged, and
		// a null operator throws.
		if (operator.equals(">")) {
			operator = "&gt;";
		} else if (operator.equals("<")) {
			operator = "&lt;";
		} else if (operator.equals(">=")) {
			operator = "&gt;=";
		} else if (operator.equals("<=")) {
			operator = "&lt;=";
		} 
		
		return operator;
   }
	

}
