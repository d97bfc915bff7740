/*
 * Renders a table cell with the default renderer's text, font and selection colors, then recolors
 * the background of unselected rows.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer striped like the editor's other tables and trees: unselected rows alternate
 * EVEN_COLOR and ODD_COLOR, starting with EVEN_COLOR on row 0.
 */
public class GenericRenderer extends DefaultTableCellRenderer
{
	public GenericRenderer()
	{
		super();
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Runs first so the selection colors it sets stay on selected rows.
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if(!isSelected)
		{
			c.setBackground(row % 2 == 0 ? GUIUtils.EVEN_COLOR : GUIUtils.ODD_COLOR);
		}
		return c;
	}
}
