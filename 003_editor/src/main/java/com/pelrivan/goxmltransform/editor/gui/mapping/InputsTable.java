/*
 * A table of input file names backed by the nested DataModel, which copies the names from
 * SourceFileLoadDialog.getListFileNames and numbers each row. An editable table has a third column
 * showing one shared browse button. That button's cell editor records its row in browseRow, and
 * the button's listener writes the file from onBrowseFile into that row through the model. Writing
 * a non-blank name into the last row appends a new empty row. getInputs ends any edit before
 * returning the non-blank names.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.EditorFileChooser;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteButton;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTable;
import com.pelrivan.goxmltransform.editor.gui.components.GenericRenderer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Numbered table of the input files of a multiple input project, filled from
 * SourceFileLoadDialog.getListFileNames(). When editable, a name can be typed or browsed for
 * with the button of its row, and an empty row at the end takes the next file.
 */
public class InputsTable extends CuteTable
{
	/**
	 * Read by DataModel to choose two or three columns, whether cells can be edited, and whether
	 * there is a trailing empty row; it is set before the model is created.
	 */
	boolean editable = false;
	/**
	 * Row whose browse cell was last put into editing; -1 until then.
	 */
	private int browseRow = -1;

	public InputsTable(boolean editable)
	{
		this.editable = editable;
		setModel(new DataModel(this, SourceFileLoadDialog.getListFileNames()));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(false);
		// a name being typed is kept when the focus moves on, e.g. to the OK button
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		TableColumn tc = getColumnModel().getColumn(DataModel.NUMBER_COLUMN);
		tc.setMaxWidth(30);
		tc.setMinWidth(30);
		colResizable = DataModel.FILE_COLUMN;
		GenericRenderer renderer = new GenericRenderer();
		setDefaultRenderer(String.class, renderer);
		setDefaultRenderer(Integer.class, renderer);
		if (editable)
		{
			tc = getColumnModel().getColumn(DataModel.BROWSE_COLUMN);
			tc.setMaxWidth(GUIUtils.BUTTON_WIDTH);
			tc.setMinWidth(GUIUtils.BUTTON_WIDTH);
			setDefaultRenderer(JButton.class, new TableCellRenderer()
			{
				public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column)
				{
					// The cell value is the model's button, so the button itself is drawn.
					return (JButton) value;
				}
			});
			JButton button = new CuteButton("...");
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Copied before browsing, so the row written is the one active when the button
					// was pressed.
					int row = browseRow;
					String file = onBrowseFile();
					// A cancelled chooser (null) or a row never recorded changes nothing.
					if (file != null && row != -1)
					{
						// Going through the model keeps the trailing-row rule, so a file picked
						// for the last row adds a new empty one.
						getModel().setValueAt(file, row, DataModel.FILE_COLUMN);
					}
				}
			});
			setDefaultEditor(JButton.class, new ButtonEditor(button)
			{
				public Component getTableCellEditorComponent(JTable table, Object value,
					boolean isSelected, int row, int column)
				{
					// The editor component is always the same button; only the row it opens on
					// changes.
					browseRow = row;
					return editorComponent;
				}
			});
			// Taller rows leave room for the button.
			setRowHeight(getRowHeight() + 6);
		}
	}

	/**
	 * Called by the browse button of a row: returns the file chosen, or null. By default it offers
	 * the XML files of the input folder.
	 */
	public String onBrowseFile()
	{
		EditorFileChooser chooser = new EditorFileChooser(EditorFileChooser.INPUT_DATA_DEFAULT_DIR);
		chooser.setFilter(EditorFileChooser.EXT_XML, false);
		if (chooser.showOpenDialog(GUIUtils.getFrame()) == JFileChooser.APPROVE_OPTION)
		{
			return chooser.getSelectedFile().toString();
		}
		return null;
	}

	/**
	 * The file names of the table, without the empty ones
	 */
	public ArrayList getInputs()
	{
		// A name still being typed is committed first, so it is part of the result.
		if (isEditing())
		{
			getCellEditor().stopCellEditing();
		}
		return ((DataModel) getModel()).getInputs();
	}

	static class DataModel extends AbstractTableModel
	{
		public static final int NUMBER_COLUMN = 0;
		public static final int FILE_COLUMN = 1;
		public static final int BROWSE_COLUMN = 2;

		protected JButton btnBrowse;
		private ArrayList data;

		private final InputsTable inputsTable;

		/**
		 * The names are copied; an editable table gets an empty row after them.
		 */
		public DataModel(InputsTable inputsTable, ArrayList names)
		{
			this.inputsTable = inputsTable;
			btnBrowse = new CuteButton("...");
			data = new ArrayList();
			// A null list gives no rows, and a null entry becomes an empty name.
			for (int n = 0; names != null && n < names.size(); n++)
			{
				data.add(names.get(n) == null ? "" : names.get(n).toString());
			}
			if (inputsTable.editable)
			{
				data.add("");
			}
		}

		public int getColumnCount()
		{
			// The browse column exists only when the table is editable.
			return inputsTable.editable ? 3 : 2;
		}

		public int getRowCount()
		{
			return data.size();
		}

		public Object getValueAt(int row, int column)
		{
			switch (column)
			{
				case NUMBER_COLUMN:
					// Numbering starts at 1, so row 0 shows 1.
					return Integer.valueOf(row + 1);
				case BROWSE_COLUMN:
					// Every row returns the same button instance.
					return btnBrowse;
				default:
					return data.get(row);
			}
		}

		public String getColumnName(int column)
		{
			switch (column)
			{
				case NUMBER_COLUMN:
					return "#";
				case BROWSE_COLUMN:
					return "";
				default:
					return "Input File";
			}
		}

		public Class getColumnClass(int column)
		{
			switch (column)
			{
				case NUMBER_COLUMN:
					return Integer.class;
				case BROWSE_COLUMN:
					return JButton.class;
				default:
					return String.class;
			}
		}

		public boolean isCellEditable(int row, int column)
		{
			// The number column is never edited.
			return inputsTable.editable && column != NUMBER_COLUMN;
		}

		public void setValueAt(Object aValue, int row, int column)
		{
			// Only the file column stores anything; null values and values from the browse
			// column's editor are ignored.
			if (column == FILE_COLUMN && aValue != null)
			{
				data.set(row, aValue.toString());
				fireTableCellUpdated(row, column);
				// For example, with rows "a" and "", typing "b" into row index 1 adds a third,
				// empty row; blank text in the last row adds nothing.
				if (row == data.size() - 1 && aValue.toString().trim().length() > 0)
				{
					// keep an empty row at the end for the next file
					data.add("");
					fireTableRowsInserted(row + 1, row + 1);
				}
			}
		}

		ArrayList getInputs()
		{
			ArrayList list = new ArrayList();
			for (int n = 0; n < data.size(); n++)
			{
				// Names are trimmed, and blank rows, such as the trailing empty one, are skipped.
				String name = data.get(n).toString().trim();
				if (name.length() > 0)
				{
					list.add(name);
				}
			}
			return list;
		}
	}
}
