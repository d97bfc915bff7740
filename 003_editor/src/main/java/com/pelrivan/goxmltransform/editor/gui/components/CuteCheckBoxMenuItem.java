/*
 * A JCheckBoxMenuItem whose constructors all lead to the three-argument constructor. setAction
 * registers the action as an ActionListener and copies its name, small icon, enabled state and
 * tooltip once. If the action is a CuteAbstractAction, the item also joins that action's button
 * set, so toggling one item sets the selection state of the others.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

/**
 *	A custom implementation of JCheckBoxMenuItem
 */
public class CuteCheckBoxMenuItem
	extends JCheckBoxMenuItem
{
	public CuteCheckBoxMenuItem()
	{
		this(null, null, false);
	}
	public CuteCheckBoxMenuItem(Icon icon)
	{
		this(null, icon, false);
	}
	public CuteCheckBoxMenuItem(String text)
	{
		this(text, null, false);
	}
	public CuteCheckBoxMenuItem(Action a)
	{
		this();
		setAction(a);
	}
	public CuteCheckBoxMenuItem(String text, Icon icon)
	{
		this(text, icon, false);
	}
	public CuteCheckBoxMenuItem(String text, boolean b)
	{
		this(text, null, b);
	}
	public CuteCheckBoxMenuItem(String text, Icon icon, boolean b)
	{
		super(text, icon, b);
	}
	public void setAction(Action a)
	{
		addActionListener(a);
		configurePropertiesFromAction(a);
        revalidate();
        repaint();
		// Without this registration, CuteAbstractAction.actionPerformed would not update this
		// item's check state when another member of the group is toggled.
		if(a instanceof CuteAbstractAction)
		{
			((CuteAbstractAction)a).add(this);
		}
	}
	/**
	 ** Take text, small icon, enabled state and tooltip from the action;
	 ** the action command is not used.
	 */
	protected void configurePropertiesFromAction(Action a) 
	{
		setText(a != null ? (String)a.getValue(Action.NAME) : null);
		setIcon(a != null ? (Icon)a.getValue(Action.SMALL_ICON) : null);
		// A null action leaves the item enabled.
		setEnabled(a != null ? a.isEnabled() : true);
		setToolTipText(a != null ? (String)a.getValue(Action.SHORT_DESCRIPTION) : null);
	}
}
