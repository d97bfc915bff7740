/*
 * A striped table whose rows are added and removed through a right-click popup; DataModel holds
 * the rows as Object arrays and is what the table's model must be, since actionPerformed casts to
 * it. A right click first ends editing and selects the row under the pointer, then actionPerformed
 * turns the chosen item and the selected row into an insert or remove index. DataModel also offers
 * bounds-checked moves up and down that swap neighboring rows.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
* This class is a customized <code>CuteTable</code> component that allows
* the user to add/remove rows dynamically through a right click popup.
* 
*/

public class DynamicTable extends CuteTable implements ActionListener
{
	JPopupMenu popup = null;
	private JMenuItem addBefore = null;
	private JMenuItem addAfter  = null;
	private JMenuItem addEnd    = null;
	JMenuItem remove = null;

	public DynamicTable()
	{
		super();
		// actionPerformed reads one selected row as the place to insert or remove.
		setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		// the table covers the whole viewport, so an empty table can still be right clicked
		setFillsViewportHeight( true );
		// a cell being typed in keeps its text when the focus moves on, e.g. to the OK button
		putClientProperty( "terminateEditOnFocusLost", Boolean.TRUE );
		addMouseAdapter();
	}

	private void addMouseAdapter()
	{
		// The popup and its items are made once and reused; only their enabled state changes per
		// click.
		popup = new CutePopupMenu();

		JMenu add = new JMenu("Add Row");
		popup.add( add );
		addBefore = new JMenuItem("Before This One");
		addBefore.addActionListener( this );
		add.add( addBefore );
		addAfter = new JMenuItem("After This One");
		addAfter.addActionListener( this );
		add.add( addAfter );
		addEnd = new JMenuItem("To The End");
		addEnd.addActionListener( this );
		add.add( addEnd );

		popup.addSeparator();

		remove = new JMenuItem("Remove Row");
		remove.addActionListener( this );
		popup.add( remove );

		this.addMouseListener( new MouseAdapter()
			{
				// the popup trigger comes with the press on some systems and with the release on others
				public void mousePressed(MouseEvent e)
				{
					showPopup(e);
				}

				public void mouseReleased(MouseEvent e)
				{
					showPopup(e);
				}
			});
	}

	private void showPopup(MouseEvent e)
	{
		if( e.isPopupTrigger() )
		{
			// Editing is ended first so a typed value reaches the model before rows shift under
			// the editor.
			stopEditing();
			// the row right clicked becomes the current one
			int row = rowAtPoint( e.getPoint() );
			// row is -1 when the click is below the last row, which setFillsViewportHeight makes
			// possible.
			if( row != -1 )
			{
				setRowSelectionInterval( row, row );
			}
			else
			{
				clearSelection();
			}
			// With no row under the pointer only To The End stays usable.
			addBefore.setEnabled( row != -1 );
			addAfter.setEnabled( row != -1 );
			remove.setEnabled( row != -1 );

			popup.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();
		int index = this.getSelectedRow();
		DataModel model = (DataModel) getModel();

		// Every item except Remove Row adds a row; Before This One inserts at the selected index,
		// pushing that row down.
		if( !obj.equals( remove ) )
		{
			if( obj.equals( addAfter ) )
			{
				++index;
			}
			else if( obj.equals( addEnd ) || index == -1 )
			{
				index = model.getRowCount();
			}

			model.addRow( index );

			// make the new row current
			setRowSelectionInterval( index, index );
			// Includes the cell's spacing so the whole new row comes into view.
			scrollRectToVisible( getCellRect(index, 0, true) );
		}
		else if( index != -1 )
		{
			// Remove does nothing without a selected row, though the disabled menu item normally
			// prevents that.
			model.removeRow( index );
		}
	}

	/**
	 * Ends any cell editing, keeping the value typed so far
	 */
	public void stopEditing()
	{
		// Without an active edit there is no cell editor, so the check also keeps getCellEditor
		// from returning null.
		if( isEditing() )
		{
			getCellEditor().stopCellEditing();
		}
	}

	/**
	 * A table model whose rows (each an <code>Object[]</code>) can be added, removed and moved.
	 * Subclasses give the columns and the content of a new row.
	 */
	public static abstract class DataModel extends AbstractTableModel
	{
		/**
		 * Each element is one row's cells; newRow decides their number, which should match
		 * getColumnCount.
		 */
		protected ArrayList rows = new ArrayList();

		/**
		 * returns the cells of a new, empty row
		 */
		protected abstract Object[] newRow();

		public int getRowCount()
		{
			return rows.size();
		}

		public Object getValueAt(int row, int column)
		{
			// Indexes outside rows or the row's array throw rather than return null.
			return ((Object[]) rows.get(row))[column];
		}

		public void setValueAt(Object value, int row, int column)
		{
			((Object[]) rows.get(row))[column] = value;
			// Notifies only this cell, so the table redraws one cell.
			fireTableCellUpdated(row, column);
		}

		public boolean isCellEditable(int row, int column)
		{
			return true;
		}

		/**
		 * inserts a new row at <code>index</code>; <code>getRowCount()</code> appends it
		 */
		public void addRow(int index)
		{
			// index must be from 0 to getRowCount inclusive, or the list throws.
			rows.add(index, newRow());
			fireTableRowsInserted(index, index);
		}

		public void removeRow(int index)
		{
			rows.remove(index);
			fireTableRowsDeleted(index, index);
		}

		public boolean canMoveUp(int row)
		{
			// Valid from 1 to size-1: row 0 has nothing above it.
			return row > 0 && row < rows.size();
		}

		public boolean canMoveDown(int row)
		{
			// Valid from 0 to size-2: the last row has nothing below it.
			return row >= 0 && row < rows.size() - 1;
		}

		public boolean moveUp(int row)
		{
			if(!canMoveUp(row))
			{
				return false;
			}
			// Swaps with the row above: with [a, b, c], moveUp(2) removes c and inserts it at 1,
			// giving [a, c, b].
			rows.add(row - 1, rows.remove(row));
			// Both swapped rows are reported as updated; the table's selection is not moved.
			fireTableRowsUpdated(row - 1, row);
			return true;
		}

		public boolean moveDown(int row)
		{
			if(!canMoveDown(row))
			{
				return false;
			}
			// With [a, b, c], moveDown(0) removes a and inserts it at 1, giving [b, a, c].
			rows.add(row + 1, rows.remove(row));
			fireTableRowsUpdated(row, row + 1);
			return true;
		}
	}
}
