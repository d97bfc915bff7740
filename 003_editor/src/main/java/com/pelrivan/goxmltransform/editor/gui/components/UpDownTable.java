/*
 * Builds a single-selection table over a DataModel whose rows are String arrays, with two extra
 * model columns after the data columns that hold shared up and down buttons. The button columns
 * are drawn by a renderer and edited by a ButtonEditor. A click reaches the listener added in the
 * constructor, which asks the model to move the selected row and then moves the selection with it.
 * Subclasses name the model columns that take dropped values through getDropableColumns, and
 * setDropCell checks a target against them before storing it. Editing is stopped before rows are
 * added or removed, so a pending edit is written to the row it was typed in.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.mapping.ButtonEditor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 *	A table of string rows that can be moved up and down through the two button columns after
 *	the data columns, and that takes values dropped on its cells (see SqlDialog).
 */
public abstract class UpDownTable extends CuteTable implements GUIConsts
{
	/**
	 *	{row, model column} of the cell a value is to be dropped on; -1 for none
	 */
	private int[] dropCell = {-1, -1};

	public UpDownTable(DataModel model)
	{
		// The model must be set first, because getUpColumn and getDownColumn below index the
		// column model that JTable builds from it.
		setModel(model);
		// view and model columns stay the same, so the drop cell can be used as either
		getTableHeader().setReorderingAllowed(false);
		// With a single selection, the button listener and the Remove Row item can work from
		// getSelectedRow alone.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// a cell being typed in keeps its text when the focus moves on, e.g. to the OK button
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		setDefaultRenderer(String.class, new GenericRenderer());

		// the buttons: on the selected row only, enabled when the row can move that way
		final JLabel renderer = new JLabel();
		// A JLabel is transparent by default, so it must be opaque for the stripe or selection
		// colour set below to be painted.
		renderer.setOpaque(true);
		setDefaultRenderer(JButton.class, new TableCellRenderer()
		{
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				// Rows that are not selected are striped: row 0 gets EVEN_COLOR, row 1 ODD_COLOR,
				// row 2 EVEN_COLOR again.
				renderer.setBackground(isSelected ? table.getSelectionBackground() :
					(row%2 == 0) ? GUIUtils.EVEN_COLOR : GUIUtils.ODD_COLOR);
				JButton btn = (JButton) value;
				DataModel model = (DataModel) getModel();
				int col = convertColumnIndexToModel(column);
				// The same button instance is the value of every row, so its enabled state is set
				// again on each paint. Any column other than the up column is taken as the down
				// column, since these two are the only JButton-class columns.
				btn.setEnabled(col == model.getUpColumn() ? model.canMoveUp(row) : model.canMoveDown(row));
				// Only the selected row shows the button; every other row shows the blank striped
				// label.
				return isSelected ? btn : renderer;
			}
		});
		// One button is the editor for both columns. Which move it makes is decided from the
		// selected column when it fires.
		JButton button = new CuteButton("");
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Row and column come from the selection, which the click that started the editor
				// has just set.
				int row = getSelectedRow();
				DataModel model = (DataModel) getModel();
				int col = convertColumnIndexToModel(getSelectedColumn());
				if(col == model.getUpColumn())
				{
					// moveUp reports whether the row moved, and only then does the selection
					// follow it. For example, moving row 3 up leaves row 2 selected, so the button
					// stays with the same data.
					if(model.moveUp(row))
					{
						setRowSelectionInterval(row-1, row-1);
					}
				}
				else if(col == model.getDownColumn())
				{
					if(model.moveDown(row))
					{
						setRowSelectionInterval(row+1, row+1);
					}
				}
			}
		});
		// The editor is made through an overridable method, so subclasses can supply their own
		// button editor.
		setDefaultEditor(JButton.class, makeButtonEditor(button));
		// Model indexes are used on the column model directly, which holds because column
		// reordering is off. Both button columns are fixed to BUTTON_WIDTH.
		TableColumn tc = getColumnModel().getColumn(model.getUpColumn());
		tc.setMaxWidth(GUIUtils.BUTTON_WIDTH);
		tc.setMinWidth(GUIUtils.BUTTON_WIDTH);
		tc = getColumnModel().getColumn(model.getDownColumn());
		tc.setMaxWidth(GUIUtils.BUTTON_WIDTH);
		tc.setMinWidth(GUIUtils.BUTTON_WIDTH);
		setRowHeight(getRowHeight() + 6);

		// right click removes a row
		final JPopupMenu popup = new CutePopupMenu();
		final JMenuItem remove = new JMenuItem("Remove Row");
		remove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int row = getSelectedRow();
				// -1 means nothing is selected, so the item does nothing.
				if(row != -1)
				{
					// The pending edit is committed while the editing row index still points at
					// its row. After removeRow, that index would point at the next row or past the
					// end.
					stopEditing();
					((DataModel) getModel()).removeRow(row);
				}
			}
		});
		popup.add(remove);
		// The popup trigger comes on press on some platforms and on release on others, so both
		// events are checked.
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				showPopup(e);
			}
			public void mouseReleased(MouseEvent e)
			{
				showPopup(e);
			}
			private void showPopup(MouseEvent e)
			{
				int row = rowAtPoint(e.getPoint());
				// A click below the last row gives -1, and then no menu is shown.
				if(e.isPopupTrigger() && row != -1)
				{
					// The row under the pointer is selected first, so Remove Row acts on it and
					// not on an earlier selection.
					setRowSelectionInterval(row, row);
					popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
	}

	/**
	 *	The editor of the up and down buttons; it gives the button only where the move is possible.
	 */
	protected ButtonEditor makeButtonEditor(JButton button)
	{
		// The button's text is copied from the cell value, so the single editor button shows the
		// arrow of the column being clicked.
		return new ButtonEditor(button)
		{
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
			{
				((JButton) editorComponent).setText(((JButton) value).getText());
				DataModel model = (DataModel) getModel();
				int col = convertColumnIndexToModel(column);
				// This makes the same choice as the renderer: the up column tests canMoveUp, and
				// any other column tests canMoveDown.
				boolean show = col == model.getUpColumn() ? model.canMoveUp(row) : model.canMoveDown(row);
				// With a null component JTable starts no edit, so clicks on a disabled or
				// unselected button do nothing.
				return (show && isSelected) ? editorComponent : null;
			}
		};
	}

	/**
	 *	Model columns that take dropped values, in order of preference
	 */
	protected abstract int[] getDropableColumns();

	/**
	 *	Add a row with the add-row icon, for a tool bar
	 */
	public Action makeAddRowButton()
	{
		AbstractAction action = new AbstractAction("Add Row", ICON_ADD_NEW_ROW)
		{
			public void actionPerformed(ActionEvent e)
			{
				// The new row is appended, selected and scrolled into view, so it can be typed in
				// at once.
				int row = appendRow();
				setRowSelectionInterval(row, row);
				scrollRectToVisible(getCellRect(row, 0, true));
			}
		};
		action.putValue(Action.SHORT_DESCRIPTION, "Add Row");
		return action;
	}

	/**
	 *	Append an empty row and return its index
	 */
	public int appendRow()
	{
		// The pending edit is committed before the row count is read, so a typed value stays in
		// its own row.
		stopEditing();
		DataModel model = (DataModel) getModel();
		// The new row goes at the end, so its index is the current count: with 3 rows it is 3.
		int row = model.getRowCount();
		model.addRow(row);
		return row;
	}

	public int[] getDropCell()
	{
		// A copy is returned, so callers cannot change the stored cell.
		return new int[] {dropCell[0], dropCell[1]};
	}

	/**
	 *	Keep the cell a value is to be dropped on. False when there is no such row or the column
	 *	takes no drops.
	 */
	public boolean setDropCell(int row, int modelCol)
	{
		// The row must be between 0 and getRowCount, and the column must be listed by
		// getDropableColumns. For example, with {3, 1} and 2 rows, (1, 1) is kept, while (2, 1) or
		// (1, 0) resets the cell to {-1, -1}.
		int[] cols = getDropableColumns();
		for(int n=0; n<cols.length; n++)
		{
			if(cols[n] == modelCol && row >= 0 && row < getRowCount())
			{
				dropCell = new int[] {row, modelCol};
				return true;
			}
		}
		// A failed check also clears any earlier cell, so a stale drop target is never kept.
		dropCell = new int[] {-1, -1};
		return false;
	}

	/**
	 *	The first column a dropped value may go to, or -1
	 */
	public int getFirstDropableColumn()
	{
		int[] cols = getDropableColumns();
		// The array order is the preference order; an empty array gives -1.
		return cols.length > 0 ? cols[0] : -1;
	}

	/**
	 *	End any cell editing, keeping the value typed so far
	 */
	public void stopEditing()
	{
		if(isEditing())
		{
			getCellEditor().stopCellEditing();
		}
	}

	/**
	 *	Rows of <code>String[]</code>, one cell per data column, followed by the up and down
	 *	button columns. The rows given and taken are copies, so the SQL statements that rewrite
	 *	their rows in place never change the table.
	 */
	public static abstract class DataModel extends DynamicTable.DataModel
	{
		/**
		 * Header names of the data columns. Their count fixes where the two button columns sit,
		 * just after them.
		 */
		private String[] columnNames = null;
		/**
		 * These two buttons are the cell values of every row's button columns; the renderer and
		 * the editor read their text.
		 */
		protected JButton btnUp = new CuteButton("\u2191");
		protected JButton btnDown = new CuteButton("\u2193");

		protected DataModel(String[] columnNames)
		{
			this.columnNames = columnNames;
		}

		public int getUpColumn()
		{
			// With two data columns, the up column is 2 and the down column is 3.
			return columnNames.length;
		}

		public int getDownColumn()
		{
			return columnNames.length + 1;
		}

		public int getColumnCount()
		{
			return columnNames.length + 2;
		}

		public String getColumnName(int column)
		{
			return column < columnNames.length ? columnNames[column] : "";
		}

		public Class getColumnClass(int column)
		{
			// The column class decides which default renderer and editor JTable uses: the String
			// renderer for data cells, and the JButton renderer and ButtonEditor for the arrows.
			return column < columnNames.length ? String.class : JButton.class;
		}

		public Object getValueAt(int row, int column)
		{
			if(column == getUpColumn())
			{
				return btnUp;
			}
			if(column == getDownColumn())
			{
				return btnDown;
			}
			// Each entry of rows holds the data columns only; the buttons are not stored per row.
			return ((String[]) rows.get(row))[column];
		}

		/**
		 *	Values for the button columns (the button back from its editor) are ignored
		 */
		public void setValueAt(Object value, int row, int column)
		{
			// Indexes out of range and null values are rejected, so the button that ButtonEditor
			// hands back for a button column never reaches the String array.
			if(column >= 0 && column < columnNames.length && value != null && row >= 0 && row < rows.size())
			{
				((String[]) rows.get(row))[column] = value.toString();
				fireTableCellUpdated(row, column);
			}
		}

		/**
		 *	The cells of a new row; all empty by default
		 */
		protected String[] newRow()
		{
			// One cell per data column; the button columns are not part of a row.
			String[] row = new String[columnNames.length];
			for(int n=0; n<row.length; n++)
			{
				row[n] = "";
			}
			return row;
		}

		/**
		 *	A row with nothing typed in; such rows are left out of the data
		 */
		protected boolean isEmptyRow(String[] row)
		{
			for(int n=0; n<row.length; n++)
			{
				// Cells are trimmed, so a cell of spaces counts as empty. Every cell must be
				// non-null for trim to work.
				if(row[n].trim().length() != 0)
				{
					return false;
				}
			}
			return true;
		}

		/**
		 *	A row complete enough for a statement; by default its first cell is filled
		 */
		protected boolean isValidRow(String[] row)
		{
			// Only the first cell is checked; subclasses that need more cells override this.
			return row[0].trim().length() != 0;
		}

		/**
		 *	Replace the rows with copies of the given <code>String[]</code>s
		 */
		public void setData(ArrayList data)
		{
			// Each row starts from newRow, so missing trailing cells keep their default and extra
			// cells are dropped. For example, {"a"} in a two-column model becomes {"a", ""}. Null
			// cells become empty strings, since isEmptyRow and isValidRow trim every cell.
			rows = new ArrayList();
			for(int n=0; n<data.size(); n++)
			{
				String[] row = newRow();
				String[] elem = (String[]) data.get(n);
				for(int m=0; m<row.length && m<elem.length; m++)
				{
					row[m] = elem[m] == null ? "" : elem[m];
				}
				rows.add(row);
			}
			fireTableDataChanged();
		}

		/**
		 *	Copies of the non-empty rows; null when there are none or when one of them is not valid
		 */
		public ArrayList getData()
		{
			// Empty rows are already filtered out by getDataPreview, so a blank row left in the
			// middle does not make the data invalid.
			ArrayList data = getDataPreview();
			for(int n=0; n<data.size(); n++)
			{
				if(!isValidRow((String[]) data.get(n)))
				{
					return null;
				}
			}
			// An all-empty table gives null, just as an invalid row does; callers cannot tell the
			// two apart from the result.
			return data.size() > 0 ? data : null;
		}

		/**
		 *	Copies of the non-empty rows, as they are
		 */
		public ArrayList getDataPreview()
		{
			ArrayList data = new ArrayList();
			for(int n=0; n<rows.size(); n++)
			{
				String[] row = (String[]) rows.get(n);
				if(!isEmptyRow(row))
				{
					// clone copies the array. Its Strings are immutable, so cells set on the copy
					// do not reach the table.
					data.add(row.clone());
				}
			}
			return data;
		}
	}
}
