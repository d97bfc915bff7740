package com.pelrivan.goxmltransform.editor.gui.components;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 *	A customized JTable
 */
public class CuteTable extends JTable
{
	public CuteTable()
	{
		// Prevent columns from being resized
		getTableHeader().setResizingAllowed(false);
		// The following code is a workaround
		if(GUIUtils.VERSION.startsWith("1.2") && colResizable >= 0 && colResizable < getColumnCount())
		{
			addComponentListener(new ComponentAdapter()
			{
				public void componentResized(ComponentEvent e)
				{
					// The column selected is resized to fit the rest of the table
					TableColumnModel cModel = getColumnModel();
					int count = cModel.getColumnCount();
					int width = 0;
					for(int n=0; n<count; n++)
					{
						// Add all column widths except the one that can be resized
						// and the inter-cell spacing
						if(n != colResizable)
						{
							// Each column adds 1 for inter-cell spacing. For example, with a table
							// 500 wide and other columns of 100 and 150, width is 252 and the
							// resizable column gets 500-252-1=247.
							width += cModel.getColumn(n).getWidth()+1;
						}
					}
					// Fill remaining space
					cModel.getColumn(colResizable).setWidth(getSize().width-width-1);
					// Repaint
					getTableHeader().resizeAndRepaint();
					resizeAndRepaint();
				}
			});
		}
	}
	/**
	 *	This override changes the protection from protected to public
	 */
	public void resizeAndRepaint()
	{
		super.resizeAndRepaint();
	}
	/**
	 *	Try to stop cell editing of the specified type
	 */
	public void stopEditing(Class cls)
	{
		try
		{
			// Any failure is ignored, such as an editor that is not a DefaultCellEditor.
			DefaultCellEditor editor = (DefaultCellEditor)getDefaultEditor(cls);
			editor.stopCellEditing();
		}
		catch(Exception ex)
		{
		}
	}
	/**
	 *	Specify if this table is has a column that can be resized - this is a
	 *	workaround!
	 */
	protected int colResizable = -1;
}
