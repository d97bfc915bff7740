package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 *	A customized JButton
 */
public class CuteButton
	extends JButton
{
	public CuteButton(String text)
	{
		// Overwrite default implementation that behaves different than others
		setText(text);
	}
	public CuteButton(String text, Icon icon)
	{
		// Overwrite default implementation that behaves different than others
		if(icon != null)
		{
			setIcon(icon);
		}
		if(text != null)
		{
			// super.setText bypasses the icon lookup in setText, so the icon passed in is kept.
			super.setText(text);
		}
	}
	public CuteButton(Action a)
	{
		super(a);
	}
	public void setText(String text)
	{
		// Set the text
		super.setText(text);
		// Null text sets no icon and keeps the one the button has.
		if(text == null)
		{
			return;
		}
		// Set an icon according to the display name...
		text = text.toLowerCase();
		try
		{
			// Any exception during the lookup leaves the button without a new icon.
			Icon icon = new ImageIcon(CuteButton.class.getResource("/images/" + text.replace(' ', '_').replace('.','_') + ".gif"));
			setIcon(icon);
		}
		catch(Exception e)
		{
			// No icon
		}
	}
	public Insets getMargin()
	{
		// The fixed insets give every CuteButton the same compact margin.
		return new Insets(2,4,2,4);
	}
}
