/*
 * A popup menu that moves to the other side of the invoker point when its preferred size would run
 * past the screen edge.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JPopupMenu;

/**
 *	A custom implementation of JPopupMenu
 */
public class CutePopupMenu	extends JPopupMenu
{
	public CutePopupMenu()
	{
		super();
	}
	public CutePopupMenu(String text)
	{
		super(text);
	}
	/**
	 *	Same as super but displays menu within screen
	 */
	public void show(Component invoker, int x, int y)
	{
		Dimension size = getPreferredSize();
		Point invokerOrigin = invoker.getLocationOnScreen();
		// For example, with the invoker at screen y 700, a click at y 50 and a menu 100 high on a
		// 768 px screen, 850 exceeds 768, so y becomes -50 and the menu opens upward.
		if(invokerOrigin.y + y + size.height > GUIUtils.screenSize.height)
		{
			y -= size.height;
		}
		if(invokerOrigin.x + x + size.width > GUIUtils.screenSize.width)
		{
			x -= size.width;
		}
		super.show(invoker, x, y);
	}
}
