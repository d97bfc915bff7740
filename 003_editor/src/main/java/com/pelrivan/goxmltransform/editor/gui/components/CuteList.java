/*
 * Shows a list model with the editor's striped rows; the renderer recolors only rows that are not
 * selected.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 *	A customized JList: unselected rows are striped like the editor's tables and trees.
 */
public class CuteList extends JList
{
	public CuteList(ListModel model)
	{
		super(model);
		setCellRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				// The default renderer sets text and the selection colors first, so only the
				// background of unselected rows is changed afterwards.
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if(!isSelected)
				{
					// Row 0 gets EVEN_COLOR, row 1 ODD_COLOR, and so on.
					c.setBackground(index % 2 == 0 ? GUIUtils.EVEN_COLOR : GUIUtils.ODD_COLOR);
				}
				return c;
			}
		});
	}
}
