/*
 * Combines a whole-number text field with a Spinner. Each SPINNING event from the spinner moves
 * the field's value by step times the event's +1 or -1. The STOPPED event makes the field fire its
 * action listeners, so listeners added through addActionListener hear once per press rather than
 * once per tick. Values stay from min inclusive to max exclusive, wrapped round or clamped
 * according to the loop flag.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class SpinNumberField extends JPanel implements PropertyChangeListener
{
	private WholeNumberField field = null;
	private Spinner spin  = null;

	private int min = Integer.MIN_VALUE;
	private int max = Integer.MAX_VALUE;
	private int step = 1;
	private boolean loop = true;

	public SpinNumberField (int columns, int init, int min, int max, int step, boolean loop, boolean editable)
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		field = new WholeNumberField (init, columns);
		add (field);

		spin = new Spinner();
		add (spin);
		spin.setPreferredSize (new Dimension(spin.getMinimumSize().width, field.getPreferredSize().height));
		spin.setMaximumSize (new Dimension(spin.getMinimumSize().width, field.getMaximumSize().height));

		// The loop flag is set before setRange because setRange re-applies roundValue to the
		// initial value, which then wraps or clamps by that flag.
		setLoopingFlag (loop);
		setRange (min, max, step);
		setEditable (editable);
		spin.addPropertyChangeListener (this);
	}

	public void propertyChange (PropertyChangeEvent e)
	{

		if (e.getPropertyName().equals(Spinner.SPINNING))
		{
			int increment = step * ((Integer)e.getNewValue()).intValue();
			int value = field.getValue()+increment;

			// Without looping, a step that leaves the range is dropped and the value stays; with
			// looping it always passes and roundValue wraps it.
			if (valueFine(value))
				field.setValue(roundValue (value));
		}
		else if (e.getPropertyName().equals(Spinner.STOPPED))
			field.fireActionPerformed();
	}

	private boolean valueFine (int value)
	{
		return (value>=min && value<max) || loop;
	}

	private int roundValue (int value)
	{
		
		// Example with min 0 and max 10: with looping, 10 becomes 0 and -1 becomes 9; without
		// looping, setValue(15) is clamped to 9 and -3 to 0.
		if (value<min)
			value = loop ? max-1 : min;
		else if (value>=max)
			value = loop ? min : max-1;
		return value;
	}

	public void setEditable (boolean editable)
	{
		field.setEditable (editable);
	}

	public int getValue ()
	{
		return field.getValue();
	}

	public void setValue (int value)
	{
		field.setValue (roundValue(value));
	}

	public void addActionListener (ActionListener l)
	{
		field.addActionListener (l);
	}

	public WholeNumberField getField()
	{
		return field;
	}

	public void setRange (int min, int max, int step)
	{
		this.min = min;
		this.max = max;
		this.step = step;
		setValue (getValue());
	}

	public void setLoopingFlag (boolean loop)
	{
		this.loop = loop;
	}



}
