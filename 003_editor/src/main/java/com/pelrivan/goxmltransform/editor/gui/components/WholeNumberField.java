/*
 * A text field whose filter refuses any text containing a non-digit, and whose number is read from
 * and written to its text as an int.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

/**
 * A text field that takes digits only and holds a whole number.
 */
public class WholeNumberField extends RestrictedTextField
{
	public WholeNumberField(int value, int columns)
	{
		super(columns);
		setValue(value);
	}

	/**
	 * Text with anything but digits is refused.
	 */
	public String filter(String str)
	{
		// An empty string passes the loop and is returned unchanged, so the field can be emptied.
		for(int n=0; n<str.length(); n++)
		{
			if(!Character.isDigit(str.charAt(n)))
			{
				return null;
			}
		}
		return str;
	}

	/**
	 * An empty field, or a number too large for an int, gives 0.
	 */
	public int getValue()
	{
		try
		{
			return Integer.parseInt(getText());
		}
		catch(NumberFormatException ex)
		{
			return 0;
		}
	}

	public void setValue(int value)
	{
		setText(String.valueOf(value));
	}
}
