package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import java.util.ArrayList;

/**
 * The class <code>Update</code> encapsulates information needed 
 * for generating an update sql statement.
 * 
 */
public class Update extends Sql {
	// the set information for an update statement
	private ArrayList setInfo = null; // each element is an array of two Strings

	/**
	 * Constructor.
	 */
	public Update() {
		super();
	}

	/**
	 * Constructor with given table name, and set and where information.
	 * @param tableName the name of table
	 * @param setInfo  the set information
	 * @param whereInfo  the where information
	 */
	public Update(String tableName, ArrayList setInfo, ArrayList whereInfo) {
		super(tableName, whereInfo);
		// A null list leaves setInfo null. The preview then shows an empty SET list, but
		// getSqlStmt needs a list to have been set.
		if (setInfo != null) {
			this.setInfo = setInfo;
		}
	}

	/**
	 * Constructor with given table name, and set and where information.
	 * @param tAdapter the adapter
	 * @param user  the user
	 * @param pwd  password
	 * @param agent  the agent
	 * @param tableName  table name
	 * @param setInfo the set information
	 * @param whereInfo the where information
	 */
	public Update(String tAdapter, String user, String pwd, String agent, String tableName, ArrayList setInfo, ArrayList whereInfo) {
		super(tAdapter, user, pwd, agent, tableName, whereInfo);
		if (setInfo != null) {
			this.setInfo = setInfo;
		}
	}

	/**
	 * The copy constructor
	 * @param update the Update object to be cloned
	 */
	protected Update(Update update) {
		super(update);
		if (update.setInfo != null) {
			// ArrayList.clone is shallow, so the String[] pairs are shared. getSqlStmt rewrites
			// elem[1] in place, and that change shows in both copies.
			this.setInfo = (ArrayList) update.setInfo.clone();
		}
	}

	/**
	 * Gets a clone of this object.
	 * @return the clone
	 */
	public Object clone() {
		return new Update(this);
	}

	/**
	 * Gets the set information for this update statement.
	 * @return the set information, each element is a String array 
	 *         with two elements
	 */
	public ArrayList getSetInfo() {
		return setInfo;
	}

	/**
	 * Prepares the set information for preview.
	 * @return the set information for preview
	 */
	private String getPreviewSetInfo() {
		StringBuffer setBuffer = new StringBuffer();
		String[] elem = null;
		if (setInfo != null) {
			for (int i = 0; i < setInfo.size(); i++) {
				elem = (String[]) setInfo.get(i);
				setBuffer.append(elem[0]);
				setBuffer.append(" = ");
				setBuffer.append(elem[1]);
				if (i < setInfo.size() - 1) {
					setBuffer.append(", ");
				}
			}
		}
		return setBuffer.toString();
	}

	/**
	 * Gets a string representation for viewing 
	 * which includes cuts of setting info and where info.
	 * @return the preview string
	 */
	public String getPreviewSqlStmt() {
		String tableName = super.getTableName();

		String setInfo = getPreviewSetInfo();
		String whereInfo = getPreviewWhereInfo();

		// Example: table T with pairs {"a","1"} and {"b","x"} and no where clause gives "UPDATE
		// T\nSET a = 1, b = x;".
		String queryStmt =
			super.isWhereIssued()
				? "UPDATE " + tableName + "\nSET " + setInfo + "\nWHERE " + whereInfo + ";"
				: "UPDATE " + tableName + "\nSET " + setInfo + ";";

		return queryStmt;
	}

	/**
	 * Gets iWay representation for this update statement.
	 * @return the iWay representation
	 */
	public String getSqlStmt() {
		String[] elem = null;
		StringBuffer setBuffer = new StringBuffer();
		StringBuffer queryStmtBuffer = new StringBuffer();

		String tableName = "+" + super.getTableName() + "+";

		for (int i = 0; i < setInfo.size(); i++) {
			elem = (String[]) setInfo.get(i);
			// A row with a blank column name or a blank value is skipped as a whole. The ", "
			// separator is written before each emitted row after the first.
			if (!(elem[0].trim().length() == 0) && !(elem[1].trim().length() == 0)) {
				if (setBuffer.length() > 0) {
					setBuffer.append(", ");
				}
				setBuffer.append(elem[0]);
				setBuffer.append(" = ");
				// Stores the quoted value back into the caller's array. Example: "5" becomes
				// "'5'", and "abc" stays as it is.
				elem[1] = Utilities.GenQuotesForNumber(elem[1]);
				setBuffer.append("'+");
				setBuffer.append("@" + "QUOTEGEN(" + elem[1] + ")");
				setBuffer.append("+");
				setBuffer.append("'");
			}
		}

		String whereInfo = super.getSqlWhereInfo();

		// The whole statement is one single-quoted iWay string, with the table and values spliced
		// in by +. Example: table T with pair {"qty","5"} gives {'UPDATE '+T+' SET qty =
		// '+@QUOTEGEN('5')+';'}.
		queryStmtBuffer.append(
			super.isWhereIssued()
				? "{'UPDATE '" + tableName + "' SET " + setBuffer + " WHERE " + whereInfo + ";'}"
				: "{'UPDATE '" + tableName + "' SET " + setBuffer + ";'}");

		return queryStmtBuffer.toString();
	}

	/**
	 * Sets the set information for this update statment.
	 * @param list the set information, each element 
	 *        is a String array with two elements
	 */
	public void setSetInfo(ArrayList list) {
		// Stores the list by reference; no copy is made.
		setInfo = list;
	}

}
