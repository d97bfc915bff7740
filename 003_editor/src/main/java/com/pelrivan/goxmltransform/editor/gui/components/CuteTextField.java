/*
 * Extends a Swing text field so that tabbing into an editable field selects all of its text. It
 * also attaches a CuteTextMouseAdapter that gives the field a right-click Cut/Copy/Paste menu.
 * Both constructors go through init, so every instance gets both listeners.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
* This class is a customized <code>JTextField</code> component.
* 
*/

public class CuteTextField extends JTextField implements FocusListener
{
	public CuteTextField()
	{
		super();
		init();
	}
	
	public CuteTextField(int columns)
	{
		super(columns);
		init();
	}

	private void init()
	{
		this.addFocusListener(this);
		this.addMouseListener( new CuteTextMouseAdapter(this) );
	}

	public void focusGained(FocusEvent e)
	{
		JTextField tf = (JTextField) e.getComponent();
		if( tf.isEditable() )
		{
			// select text automatically when we tab into the field
			tf.setSelectionStart(0);
			tf.setSelectionEnd(tf.getDocument().getLength());
		}
	}
	
	public void focusLost(FocusEvent e){}

    /**
     * duplicated to make it public
     */
    public void fireActionPerformed()
    {
    	super.fireActionPerformed();
    }

    /**
     * overriden to make non-editable fields have a normal <code>JTextField</code> appearance
     */
	public void setEditable(boolean b)
	{
		super.setEditable(b);
		
		// make a non-editable field have a normal text field
		// profile
		if( !b )
		{
			// A throwaway default field supplies the look-and-feel background and border, so a
			// read-only field does not take on the greyed look. setEditable(true) leaves the
			// colors as they are.
			JTextField dummy = new JTextField();
			this.setBackground( dummy.getBackground() );
			this.setBorder( dummy.getBorder() );
		}
	}
}
