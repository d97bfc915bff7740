package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.components.UpDownTable;
import com.pelrivan.goxmltransform.editor.gui.mapping.ButtonEditor;

import java.util.ArrayList;

import javax.swing.JButton;

/**
 * Table of the parameter values of a stored procedure; each row is <code>{value}</code>, and
 * model columns 1 and 2 are the move up and move down buttons. The panel has no add-row button,
 * so the model keeps an empty row at the end for the next value.
 */
public class RpcTable extends UpDownTable implements Fields {

	public RpcTable() {
		super(new RpcModel());
	}

	protected ButtonEditor makeButtonEditor(JButton button) {
		return new RpcTableButtonEditor(this, button);
	}

	protected int[] getDropableColumns() {
		return new int[] { VALUES_COLUMN_ID };
	}

	public static class RpcModel extends UpDownTable.DataModel {
		public RpcModel() {
			super(new String[] { VALUES_COLUMN_HEADER });
			rows.add(newRow());
		}

		/**
		 * A value put in the last row adds a new empty row after it.
		 */
		public void setValueAt(Object value, int row, int column) {
			super.setValueAt(value, row, column);
			if (row == rows.size() - 1 && !isEmptyRow((String[]) rows.get(row))) {
				addRow(rows.size());
			}
		}

		/**
		 * The rows given are followed by the empty row for the next value.
		 */
		public void setData(ArrayList data) {
			super.setData(data);
			addRow(rows.size());
		}
	}
}
