/*
 * Builds a modal dialog that lists RegistryData rows in a table, and the table model reads and
 * writes the data list directly. Column 0 shows each row's update flag, and every other column
 * shows RegistryData field column - 1. The property name column is edited through one shared combo
 * box, which is refilled with the edited row's properties each time an edit starts. addData
 * preselects the first property of a new row, and getTableData commits any open edit before
 * returning the live list.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTable;
import com.pelrivan.goxmltransform.editor.gui.components.GenericRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

/**
 * Registry UID Checkup: one row per UID found under the selected target node, with what the
 * registry returned for it. The property of each row is chosen from the registry's ones, and
 * the rows checked for update are written to the target by RegistryUtils.updateTargetPane.
 */
public class RegistryDialog extends CuteDialog implements GUIConsts {
	/**
	 * The rows in the order they were added. The model has no copy of its own, so this list is the
	 * only store of the rows.
	 */
	private ArrayList data = new ArrayList();
	private CuteTable table = null;
	private DataModel model = null;

	public RegistryDialog() {
		super(GUIUtils.getFrame(), "Registry UID Checkup", true);

		model = new DataModel();
		table = new CuteTable();
		table.setModel(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		// Commits an open edit when the table loses focus, for example when OK is pressed.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.setDefaultRenderer(String.class, new GenericRenderer());
		table.getColumnModel().getColumn(DataModel.UPDATE_COLUMN).setMaxWidth(60);

		// the property names offered are those of the row edited
		final JComboBox cbProperty = new JComboBox();
		table.getColumnModel().getColumn(DataModel.PROPERTY_NAME_COLUMN).setCellEditor(
				new DefaultCellEditor(cbProperty) {
					public Component getTableCellEditorComponent(JTable table, Object value,
							boolean isSelected, int row, int column) {
						// The one combo box serves every row, so it is emptied and refilled for
						// the row about to be edited. Without this, a row would offer the
						// properties of the row edited before it.
						cbProperty.removeAllItems();
						ArrayList names = ((RegistryData) data.get(row)).getCompPropertiesNames();
						for (int n = 0; n < names.size(); n++)
							cbProperty.addItem(names.get(n));
						return super.getTableCellEditorComponent(table, value, isSelected, row, column);
					}
				});

		JScrollPane spTable = new JScrollPane(table);
		spTable.setBorder(new EmptyBorder(3, 3, 3, 3));
		spTable.setPreferredSize(new Dimension(680, 240));
		spTable.getViewport().setBackground(table.getBackground());
		getContentPane().add(spTable, BorderLayout.CENTER);

		addOKCancelPane();
		addTitlePane(new String[] {
				"These are the UIDs of the selected target items and the properties",
				"the registry holds for them. Choose a property for each row to update",
				"and check it: the item takes the property's value, or its lookup.", });
	}

	/**
	 * Adds a row; its first property is chosen.
	 */
	public void addData(RegistryData registryData) {
		ArrayList names = registryData.getCompPropertiesNames();
		// Field 4 is the property name. When the registry returned no names, the field is left as
		// the RegistryData already had it.
		if (names.size() > 0)
			registryData.set(4, (String) names.get(0));
		data.add(registryData);
		model.fireTableRowsInserted(data.size() - 1, data.size() - 1);
	}

	/**
	 * All rows, in the order they were added; the caller takes those checked for update.
	 */
	public List getTableData() {
		// Without this, a value chosen but not yet committed would be missing from the rows
		// returned.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		// Returns the dialog's own list, not a copy.
		return data;
	}

	/**
	 * Columns: update, then RegistryData columns 0 to 4 (UID, output value, output tag, property
	 * value, property name).
	 */
	class DataModel extends AbstractTableModel {
		static final int UPDATE_COLUMN = 0;
		static final int PROPERTY_NAME_COLUMN = 5;
		private final String[] names = { "Update", "UID", "Output Value", "Output Tag",
				"Property Value", "Property Name" };

		public int getColumnCount() {
			return names.length;
		}

		public int getRowCount() {
			return data.size();
		}

		public String getColumnName(int column) {
			return names[column];
		}

		public Class getColumnClass(int column) {
			return column == UPDATE_COLUMN ? Boolean.class : String.class;
		}

		public Object getValueAt(int row, int column) {
			RegistryData rd = (RegistryData) data.get(row);
			if (column == UPDATE_COLUMN)
				return Boolean.valueOf(rd.getUpdate());
			// Shifts by one past the update column: for example, column 5 (Property Name) reads
			// rd.get(4).
			return rd.get(column - 1);
		}

		/**
		 * A row can be updated only with a property chosen that is not the registry's error.
		 */
		public boolean isCellEditable(int row, int column) {
			RegistryData rd = (RegistryData) data.get(row);
			switch (column) {
				case UPDATE_COLUMN :
					String name = rd.get(4);
					// An empty name, or the error name, keeps the update box locked. rd.get(4) is
					// expected never to be null here.
					return name.length() > 0 && !name.equals(RegistryData.PROPERTY_ERROR_NAME);
				case PROPERTY_NAME_COLUMN :
					return rd.getCompProperties().size() > 0;
				default :
					return false;
			}
		}

		public void setValueAt(Object value, int row, int column) {
			// A null value, as a combo box with nothing selected can give, changes nothing.
			if (value == null)
				return;
			RegistryData rd = (RegistryData) data.get(row);
			if (column == UPDATE_COLUMN) {
				rd.setUpdate(((Boolean) value).booleanValue());
			} else if (column == PROPERTY_NAME_COLUMN) {
				rd.set(4, value.toString());
				// Choosing the error name also clears the update flag, so a row can never stay
				// checked with the error property chosen, which matches isCellEditable.
				if (rd.get(4).equals(RegistryData.PROPERTY_ERROR_NAME))
					rd.setUpdate(false);
			}
			// Repaints the row so the update box shows its new value and whether it can now be
			// edited.
			fireTableRowsUpdated(row, row);
		}
	}
}
