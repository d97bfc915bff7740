/*
 * An UpDownTable over a four-column where-clause model, whose logic and operator columns are
 * edited with combo boxes of fixed choices. The model overrides newRow, isEmptyRow and isValidRow,
 * so the preset combo values neither make a row count as filled nor make it valid on their own.
 * Dropped values go to the value column first, then the field column.
 */
package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.components.UpDownTable;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Table of a where clause; each row is <code>{logic operand, field, operator, value}</code>.
 * The logic operand of the first row is not used.
 */
public class WhereTable extends UpDownTable implements Fields {

	public WhereTable() {
		super(new WhereModel());
		// Model column indexes are used on the column model directly, which holds because
		// UpDownTable turns off column reordering.
		getColumnModel().getColumn(WhereModel.LOGIC_COLUMN).setCellEditor(
			new DefaultCellEditor(new JComboBox(AND_OR_COMBO_VALUES)));
		getColumnModel().getColumn(WhereModel.OPERATOR_COLUMN).setCellEditor(
			new DefaultCellEditor(new JComboBox(OPERATOR_COMBO_VALUES)));
	}

	/**
	 * An input path goes to the value first.
	 */
	protected int[] getDropableColumns() {
		// The value column is listed first, so getFirstDropableColumn returns 3.
		return new int[] { WhereModel.VALUE_COLUMN, WhereModel.FIELD_COLUMN };
	}

	public static class WhereModel extends UpDownTable.DataModel {
		static final int LOGIC_COLUMN = 0;
		static final int FIELD_COLUMN = 1;
		static final int OPERATOR_COLUMN = 2;
		static final int VALUE_COLUMN = 3;

		public WhereModel() {
			super(new String[] { AND_OR_COLUMN_HEADER, DATABASE_FIELDS_COLUMN_HEADER,
				OPERATOR_COLUMN_HEADER, VALUES_COLUMN_HEADER });
		}

		protected String[] newRow() {
			// A new row starts with the first choice of each combo, so the logic and operator
			// cells are never empty.
			return new String[] { AND_OR_COMBO_VALUES[0], "", OPERATOR_COMBO_VALUES[0], "" };
		}

		/**
		 * The logic operand and operator always hold a choice, so only field and value count.
		 */
		protected boolean isEmptyRow(String[] row) {
			return row[FIELD_COLUMN].trim().length() == 0 && row[VALUE_COLUMN].trim().length() == 0;
		}

		protected boolean isValidRow(String[] row) {
			// The logic cell is not checked, so it does not matter for the first row. A row with
			// field and operator but a blank value is not valid, and getData then returns null.
			return row[FIELD_COLUMN].trim().length() != 0 && row[OPERATOR_COLUMN].trim().length() != 0
				&& row[VALUE_COLUMN].trim().length() != 0;
		}
	}
}
