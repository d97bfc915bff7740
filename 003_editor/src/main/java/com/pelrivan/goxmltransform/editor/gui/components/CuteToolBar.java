/*
 * A fixed tool bar with rollover buttons, toggle buttons tied to an action's Selection value, and
 * flat drop-down lists. While a list's popup is open, preventMouseEventDispatching turns off
 * rollover on the other buttons and remembers them in buttonsStopped; restoreMouseEventDispatching
 * gives exactly those buttons their rollover back and clears the set. The two are meant to be
 * called as a pair, and restore without a prior prevent does nothing.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.Component;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 *	A customized JToolBar: fixed in place, with rollover buttons, toggle buttons for actions that
 *	keep a "Selection" value, and drop-down lists.
 */
public class CuteToolBar
	extends JToolBar
{
	public CuteToolBar()
	{
		setFloatable(false);
		setRollover(true);
	}
	/**
	 *	Add a toggle button for a CuteAbstractAction, selected or not. The action keeps the state
	 *	in its "Selection" value; the button follows every later change of that value.
	 */
	public AbstractButton add(final Action a, boolean selected)
	{
		final JToggleButton btn = new JToggleButton();
		btn.setHideActionText(true);
		// Setting the action first gives the button its icon and click handling; the text is
		// hidden by the line above.
		btn.setAction(a);
		btn.setSelected(selected);
		// The action now holds the starting state; the listener added next is not yet registered,
		// so it does not hear this change.
		a.putValue("Selection", Boolean.valueOf(selected));
		// Keeps the button in step when the Selection value is changed elsewhere; a null new value
		// is ignored.
		a.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				if("Selection".equals(e.getPropertyName()) && e.getNewValue() != null)
				{
					btn.setSelected(((Boolean)e.getNewValue()).booleanValue());
				}
			}
		});
		((CuteAbstractAction)a).add(btn);
		add(btn);
		return btn;
	}
	/**
	 *	While a list's popup is open the other buttons show no rollover, so only the popup reacts
	 *	to the mouse.
	 */
	void preventMouseEventDispatching(List list)
	{
		buttonsStopped = new HashSet();
		Component[] components = getComponents();
		for(int n=0; n<components.length; n++)
		{
			// The list itself is skipped, and only buttons with rollover on are stopped and
			// remembered, so restore never enables rollover on a button that had it off.
			if(components[n] != list && components[n] instanceof AbstractButton)
			{
				AbstractButton b = (AbstractButton)components[n];
				if(b.isRolloverEnabled())
				{
					// Clears a rollover highlight already showing, which disabling rollover alone
					// would leave drawn.
					b.getModel().setRollover(false);
					b.setRolloverEnabled(false);
					buttonsStopped.add(b);
				}
			}
		}
	}
	/**
	 *	Give the buttons back their rollover once the popup has closed.
	 */
	void restoreMouseEventDispatching(List list)
	{
		if(buttonsStopped == null)
		{
			return;
		}
		Iterator i = buttonsStopped.iterator();
		while(i.hasNext())
		{
			((AbstractButton)i.next()).setRolloverEnabled(true);
		}
		// Cleared so a second restore returns at once.
		buttonsStopped = null;
	}
	private HashSet buttonsStopped = null;

	/**
	 *	A drop-down list for the tool bar; flat like the buttons, it shows its border only while
	 *	its popup is open.
	 */
	public static class List
		extends JComboBox
	{
		/**
		 * paintBorder draws the border only while this is true.
		 */
		boolean popupShown = false;

		public List(Object[] items)
		{
			super(items);
			addPopupMenuListener(new CuteToolBarListPopupListener(this));
		}
		protected void paintBorder(Graphics g)
		{
			if(popupShown)
			{
				super.paintBorder(g);
			}
		}
	}
}
