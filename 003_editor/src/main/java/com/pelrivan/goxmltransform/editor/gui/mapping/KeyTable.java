/*
 * Shows a two-column table whose first column lets the user choose a key from a combo box and
 * whose second column holds a delete button. The model keeps a null placeholder as its last row,
 * and storing a key in that row appends a new placeholder, so there is always a row for adding one
 * more key. The combo box offers only keys that no other row already uses. setKeys must be called
 * first: it supplies the selectable keys, which also cap the row count, and it loads the rows.
 * getKeys returns the chosen keys without the placeholder.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.components.CuteButton;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTable;
import com.pelrivan.goxmltransform.editor.gui.components.GenericRenderer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class KeyTable extends CuteTable 
{
	/**
	 * All selectable keys. The model also caps its row count at this list's size.
	 */
	List listKeys = null;
	JComboBox comboBox = null;
	
	public KeyTable()
	{
		setModel(new DataModel(this));
		comboBox = new JComboBox();
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		TableColumnModel cModel = getColumnModel();
		// The delete column is fixed at 25 pixels wide.
		TableColumn tc = cModel.getColumn(DataModel.DELETE_COLUMN);
		tc.setMaxWidth(25);
		tc.setMinWidth(25);
		colResizable = 0;
		GenericRenderer stringRenderer = new GenericRenderer();
		stringRenderer.setToolTipText("Double click to change data...");
		setDefaultRenderer(String.class, stringRenderer);
	    DefaultCellEditor stringEditor = new DefaultCellEditor(comboBox) 
		{
			public Component getTableCellEditorComponent(JTable table,
						 Object value,
						 boolean isSelected,
						 int row,
						 int column)
	        {
	        	// offer only the keys not already used by another row
	        	List data = ((DataModel)getModel()).getRows();
	        	comboBox.removeAllItems();
	        	for(int n=0; n<listKeys.size(); n++)
	        	{
	        		Object o = listKeys.get(n);
	        		// For example, with keys [A, B, C] and rows [A, placeholder], editing row 1
	        		// offers B and C, while editing row 0 offers A, B and C.
	        		if (data == null || data.contains(o) == false || data.indexOf(o) == row)
	        		{
	        			comboBox.addItem(o);
	        		}
	        	}
	        	// The selection is cleared and then set to the row's current key, so the
	        	// placeholder row opens with nothing selected.
	        	comboBox.setSelectedIndex(-1);
	        	for(int n=0; n<listKeys.size(); n++)
	        	{
	        		Object o = listKeys.get(n);
	        		if (data != null && data.indexOf(o) == row)
	        		{
	        			comboBox.setSelectedItem(o);
	        		}
	        	}
	           	return editorComponent;
	        }
	    };
		// Two clicks are needed before a key cell enters edit mode.
		stringEditor.setClickCountToStart(2);
		setDefaultEditor(String.class, stringEditor);
		setDefaultRenderer(JButton.class,
					new TableCellRenderer()
					{
	                    public Component getTableCellRendererComponent(JTable table, 
	                        Object value, boolean isSelected, boolean hasFocus, int row, 
	                        int column) 
	                    {
	                    	// The one shared button is enabled or disabled per row, and it stays
	                    	// disabled on the placeholder row, whose key is null.
	                    	Object v = KeyTable.this.getValueAt(row, KeyTable.this.convertColumnIndexToModel(DataModel.KEY_COLUMN));
	                        JButton btn = (JButton)value;
	                        btn.setEnabled(v != null);
	                        return btn;
	                    }
					});
		// This button is separate from the model's renderer button. It deletes whichever row is
		// currently selected.
		JButton button = new CuteButton("x");
	    button.addActionListener(new ActionListener() 
        {
			public void actionPerformed(ActionEvent e) 
			{
				((DataModel)KeyTable.this.getModel()).deleteRow(KeyTable.this.getSelectedRow());
			}
		});
		setDefaultEditor(JButton.class,
					new ButtonEditor(button) 
					{
						public Component getTableCellEditorComponent(JTable table,
								 Object value,
								 boolean isSelected,
								 int row,
								 int column)
				        {
							// no delete button for the empty trailing row
							Object v = KeyTable.this.getValueAt(row, KeyTable.this.convertColumnIndexToModel(DataModel.KEY_COLUMN));
							return (v == null ? null : editorComponent);
				        }
					});
		// Rows are made 6 pixels taller than the default height.
		setRowHeight(getRowHeight() + 6);
	}
	
	/**
	 * The combo box is filled with every key, and the rows are replaced with a copy of data plus a
	 * placeholder.
	 */
	public void setKeys(List listKeys, List data)
	{
		this.listKeys = listKeys;
		comboBox.removeAllItems();
		for(int n=0; n<listKeys.size(); n++)
		{
			comboBox.addItem(listKeys.get(n));
		}
		((DataModel)getModel()).initializeRows(data);
	}
	
	public List getKeys()
	{
		return ((DataModel)getModel()).getRows();
	}
	
	static class DataModel extends AbstractTableModel
	{
		public static final int KEY_COLUMN = 0;
		public static final int DELETE_COLUMN = 1;
		public static final int COLUMNS = 2;
		
	    protected JButton btnDelete;
		/**
		 * The last element is always the null placeholder row.
		 */
		private List data;

		private final KeyTable keyTable;

		public DataModel(KeyTable keyTable)
	    {
			this.keyTable = keyTable;
	        btnDelete = new CuteButton("x");
			// The model starts with one placeholder row and no keys.
			data = null;
			data = new ArrayList();
			data.add(null);
        }

		public int getColumnCount() 
		{
			return COLUMNS;
		}

		public int getRowCount()
		{
			try
			{
				// For example, three keys that are all used give four data entries but three rows,
				// so the placeholder is hidden once every key is taken. Before setKeys, listKeys
				// is null, the call throws, and the table shows no rows.
				return Math.min(data.size(), keyTable.listKeys.size());
			}
			catch(Exception ex)
			{
				return 0;
			}
		}

		public Object getValueAt(int row, int column)
		{
	    	switch(column)
	    	{
	    		case DELETE_COLUMN:
	    			// Every row returns the same button instance, and the table's renderer sets
	    			// its enabled state for each row.
	    			return btnDelete;
	    		default:
	    			return data.get(row);
	    	}
		}
		
		public String getColumnName(int column) 
		{
	    	switch(column)
	    	{
				case DELETE_COLUMN:
					return "";
				default:
	    			return "Key";
	    	}
		}
	    public Class getColumnClass(int column) 
		{
	    	switch(column)
	    	{
	    		case DELETE_COLUMN:
	    			return JButton.class;
	    		default:
	    			return String.class;
	    	}
		}
	    public boolean isCellEditable(int row, int column) 
		{
			// Every cell reports editable; the editors decide what can actually be done, for
			// example no delete button on the placeholder row.
			return true;
		}
	    
		public void setValueAt(Object aValue, int row, int column)
		{
			// A null value, such as a combo box closed with no selection, leaves the row
			// unchanged.
			if (aValue != null)
			{
		    	switch(column)
		    	{
		    		case KEY_COLUMN:
		    			data.set(row, aValue);
		    			// Filling the placeholder row is what appends the next placeholder.
		    			if (row == data.size() - 1)
		    			{
		    				// keep an empty row at the end for adding a new key
		    				data.add(null);
		    				this.keyTable.resizeAndRepaint();
		    			}
		    	}
			}
		}
		
		public void deleteRow(int row)
		{
			data.remove(row);
			this.keyTable.resizeAndRepaint();
	    }
		
		public void initializeRows(List data)
		{
			if (data != null)
			{
				// The cast requires the caller's list to be an ArrayList. Cloning it means later
				// changes to the table do not touch the caller's list.
				this.data = (List)((ArrayList)data).clone();
			}
			else
			{
				this.data = new ArrayList();
			}
			this.data.add(null);
			this.keyTable.resizeAndRepaint();
		}
		
	    public List getRows()
	    {
			// Works on a copy, drops the trailing placeholder, and returns null instead of an
			// empty list.
			List rows = (List)((ArrayList)data).clone();
			if (rows.get(rows.size()-1)==null)
				rows.remove(rows.size()-1);
			return (rows.size()>0 ? rows : null);
	    }
	}
}
