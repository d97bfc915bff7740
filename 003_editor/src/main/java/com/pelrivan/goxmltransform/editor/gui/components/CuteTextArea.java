package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextArea;

/**
 *	A custom implementation of JTextArea
 */
public class CuteTextArea
	extends JTextArea
	implements FocusListener
{
	public CuteTextArea()
	{
		super();
		init();
	}
	public CuteTextArea(int rows, int columns)
	{
		super(rows, columns);
		init();
	}
	/**
	 *	Initialize
	 */
	private void init()
	{
		// Listen for focus events to select the whole area when we gain focus
		addFocusListener(this);
		// We support the cut, paste and other editting operations
		addMouseListener(new CuteTextMouseAdapter(this));
		// Other stuff
		setLineWrap(true);
		setWrapStyleWord(true);
	}
	/**
	 *	Gain focus: select the whole area
	 */
	public void focusGained(FocusEvent e)
	{
		JTextArea tf = (JTextArea)e.getComponent();
		// Unlike CutePasswordField, text is selected only when the area is editable.
		if(tf.isEditable())
		{
			tf.setSelectionStart(0);
			tf.setSelectionEnd(tf.getDocument().getLength());
		}
	}
	/**
	 *	Lost focus: deselect is done automatically
	 */
	public void focusLost(FocusEvent e)
	{
	}
	/**
	 *	Override enable and disable because default behavior for non-editable is
	 *	to have a grey background
	 */
	public void setEditable(boolean editable)
	{
		super.setEditable(editable);
		if(!editable)
		{
			// Use the background and border of a fresh editable text area
			JTextArea dummy = new JTextArea();
			setBackground(dummy.getBackground());
			setBorder(dummy.getBorder());
		}
	}
}
