/*
 * An UpDownTable over a two-column model of database field and value, in which dropped input paths
 * go to column 1 first and then to the database field column.
 */
package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.components.UpDownTable;

/**
 * Table of the fields and values of an insert statement; each row is <code>{field, value}</code>.
 */
public class InsertTable extends UpDownTable implements Fields {

	public InsertTable() {
		super(new InsertModel());
	}

	/**
	 * An input path goes to the value first.
	 */
	protected int[] getDropableColumns() {
		// The array order is the preference order, so getFirstDropableColumn returns 1. A drop on
		// any other column is refused by setDropCell.
		return new int[] { 1, DATABASE_FIELDS_COLUMN_ID };
	}

	public static class InsertModel extends UpDownTable.DataModel {
		public InsertModel() {
			super(new String[] { DATABASE_FIELDS_COLUMN_HEADER, VALUES_COLUMN_HEADER });
		}
	}
}
