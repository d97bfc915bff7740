/*
 * Caps the document length by cutting or refusing text offered to filter.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

/**
 * A text field that holds at most a given number of characters.
 */
public class LimitTextField extends RestrictedTextField
{
	private int maxChars = 0;

	public LimitTextField(int columns, int maxChars)
	{
		super(columns);
		this.maxChars = maxChars;
	}

	/**
	 * Text that would make the field longer than maxChars is cut to the room left, and refused
	 * when there is none.
	 */
	public String filter(String str)
	{
		// Example: maxChars 5 with 3 characters present leaves room 2, so pasting abcd inserts ab;
		// with room 0 the insert is refused with null.
		int room = maxChars - getDocument().getLength();
		if(room <= 0)
		{
			return null;
		}
		return str.length() > room ? str.substring(0, room) : str;
	}
}
