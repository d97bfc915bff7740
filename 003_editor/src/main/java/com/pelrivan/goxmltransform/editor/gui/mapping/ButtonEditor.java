/*
 * A DefaultCellEditor whose component is a button. A single click starts editing, the button's
 * press ends it at once, and the value handed back to the table is the button itself.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;

/**
 * Table cell editor that is a button: one click presses it, and editing stops as soon as it has
 * fired. Subclasses return the button (the protected editorComponent) from
 * getTableCellEditorComponent, or null for rows that have no button.
 */
public class ButtonEditor extends DefaultCellEditor
{
	public ButtonEditor(JButton button)
	{
		// DefaultCellEditor has no button constructor; the check box is replaced at once.
		super(new JCheckBox());
		editorComponent = button;
		// One click starts editing, so the first click on the cell already reaches the button.
		setClickCountToStart(1);
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Stopping right after the action makes the table read getCellEditorValue and call
				// setValueAt with the button, so the model must accept or ignore it as a value.
				fireEditingStopped();
			}
		});
	}

	/**
	 * The cell holds the button itself, so editing gives back the button.
	 */
	public Object getCellEditorValue()
	{
		return editorComponent;
	}
}
