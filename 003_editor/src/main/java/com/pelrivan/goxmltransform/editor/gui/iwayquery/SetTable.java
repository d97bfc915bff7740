/*
 * An UpDownTable of field and new-value rows, whose drop order prefers the new value column and
 * then the database field column.
 */
package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.components.UpDownTable;

/**
 * Table of the set part of an update statement; each row is <code>{field, new value}</code>.
 */
public class SetTable extends UpDownTable implements Fields {

	public SetTable() {
		super(new SetModel());
	}

	/**
	 * An input path goes to the new value first.
	 */
	protected int[] getDropableColumns() {
		// getFirstDropableColumn returns NEW_VALUES_COLUMN_ID, the first entry; setDropCell
		// refuses drops on any column not listed.
		return new int[] { NEW_VALUES_COLUMN_ID, DATABASE_FIELDS_COLUMN_ID };
	}

	public static class SetModel extends UpDownTable.DataModel {
		public SetModel() {
			super(new String[] { DATABASE_FIELDS_COLUMN_HEADER, NEW_VALUES_COLUMN_HEADER });
		}
	}
}
