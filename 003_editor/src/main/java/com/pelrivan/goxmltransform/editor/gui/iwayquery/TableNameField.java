package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.components.CuteTextField;

/**
 * The class <code>TableNameField</code> is a tailored 
 * <code>CuteTextField</code> used to input table name.
 * 
 */
public class TableNameField extends CuteTextField {

	/**
	 * Constructor.
	 */
	public TableNameField() {
		// Adds no behaviour; both constructors only pass through to CuteTextField.
		super();
	}

	/**
	 * Constructor with given number of columns.
	 * @param columns the number of columns to use to calculate the preferred width
	 */
	public TableNameField(int columns) {
		super(columns);
	}

}
