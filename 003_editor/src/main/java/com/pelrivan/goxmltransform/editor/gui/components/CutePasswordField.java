package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPasswordField;

/**
 *	A custom implementation of JPasswordField
 */
public class CutePasswordField
	extends JPasswordField
	implements FocusListener
{
	public CutePasswordField()
	{
		// Listen for focus events to select the whole area when we gain focus
		addFocusListener(this);
	}

	public CutePasswordField(int columns)
	{
		super(columns);
		// Listen for focus events to select the whole area when we gain focus
		addFocusListener(this);
	}

	/**
	 ** Select whole text area on gain focus
	 */
	public void focusGained(FocusEvent e)
	{
		// All text is selected when focus arrives, whether or not the field is editable.
		JPasswordField tf = (JPasswordField) e.getComponent();
		tf.setSelectionStart(0);
		tf.setSelectionEnd(tf.getDocument().getLength());
	}

	public void focusLost(FocusEvent e)
	{
	}

	/**
	 ** When an action is performed in this area, notify all listeners
	 **	This override changes the access to public
	 */
	public void fireActionPerformed()
	{
		// This is public so that code outside the class can fire the field's action listeners.
		super.fireActionPerformed();
	}

	/**
	 *	Keep the look of an editable field when the field is made non-editable
	 */
	public void setEditable(boolean editable)
	{
		super.setEditable(editable);
		if(!editable)
		{
			// Use the background and border of a fresh editable password field
			JPasswordField dummy = new JPasswordField();
			setBackground(dummy.getBackground());
			setBorder(dummy.getBorder());
		}
	}
}
