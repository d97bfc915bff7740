/*
 * An UpDownTable of single database-field rows, in which dropped values go only to the database
 * field column.
 */
package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.components.UpDownTable;

/**
 * Table of the database fields of a select statement; each row is <code>{field}</code>.
 */
public class SelectTable extends UpDownTable implements Fields {

	public SelectTable() {
		super(new SelectModel());
	}

	protected int[] getDropableColumns() {
		// A single entry, so this column is also what getFirstDropableColumn returns, and every
		// other column refuses drops.
		return new int[] { DATABASE_FIELDS_COLUMN_ID };
	}

	public static class SelectModel extends UpDownTable.DataModel {
		public SelectModel() {
			super(new String[] { DATABASE_FIELDS_COLUMN_HEADER });
		}
	}
}
