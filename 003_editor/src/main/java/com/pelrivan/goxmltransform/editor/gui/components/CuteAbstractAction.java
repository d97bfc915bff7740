package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;

/**
 *	A custom implementation of AbstractAction
 */
public class CuteAbstractAction
	extends AbstractAction
{
	/**		Default constructpr
	 */
	public CuteAbstractAction()
	{
		super();
	}
	/**		Default constructpr
	 */
	public CuteAbstractAction(String name)
	{
		super(name);
	}
	/**		Default constructpr
	 */
	public CuteAbstractAction(String name, Icon icon)
	{
		super(name, icon);
	}
	/**		Insert this button into a group
	 */
	public void add(AbstractButton btn)
	{
		if(setButtons == null)
		{
			setButtons = new HashSet();
		}
		// The HashSet ignores a button that is added twice.
		setButtons.add(btn);
	}
	/**		Action performed
	 */
	public void actionPerformed(ActionEvent e)
	{
		// The action works as a toggle only when a "Selection" value has been put on it; otherwise
		// it does nothing.
		Boolean selected = (Boolean)getValue("Selection");
		if(selected != null)
		{
			putValue("Selection", selected.booleanValue() ? Boolean.FALSE : Boolean.TRUE);
			// The event source must be an AbstractButton. It toggles itself, so only the other
			// registered buttons are updated.
			AbstractButton btn = (AbstractButton)e.getSource();
			if(setButtons != null)
			{
				// Set the other buttons to the new selection state
				Iterator i = setButtons.iterator();
				while(i.hasNext())
				{
					AbstractButton b = (AbstractButton)i.next();
					if(!btn.equals(b))
					{
						b.setSelected(!selected.booleanValue());
					}
				}
			}
		}
	}
	private HashSet setButtons = null;
}
