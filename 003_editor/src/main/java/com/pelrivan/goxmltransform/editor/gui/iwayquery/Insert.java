/*
 * Models an INSERT statement as a table name plus a list of String pairs, with the field at index
 * 0 and the value at index 1. It renders the statement as readable preview SQL or as a generation
 * string. Preview text joins fields and values as entered. getSqlStmt instead passes each value
 * through Utilities.GenQuotesForNumber and wraps it in @QUOTEGEN(...) between + signs. A null list
 * renders as empty field and value lists in both forms.
 */
package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import java.util.ArrayList;

/**
 * INSERT Model Class
 */
public class Insert extends Sql {

    // Array of String[]
    // insertInfo.add( new String[] { Fields, Values} )
    protected ArrayList insertInfo = null;

    public Insert() {
        super();
    }

    /**
     * @param insertInfo Array of String[]. insertInfo.add( new String[] {
     *                   Fields, Values} )
     */
    public Insert(final String tableName, final ArrayList insertInfo) {
        super(tableName);
        // A null list is not stored, so insertInfo stays null.
        if (insertInfo != null) {
            this.insertInfo = insertInfo;
        }
    }

    public Insert(final String tAdapter, final String user, final String pwd, final String agent,
            final String tableName, final ArrayList insertInfo) {
        super(tAdapter, user, pwd, agent, tableName);
        if (insertInfo != null) {
            this.insertInfo = insertInfo;
        }
    }

    /**
     * Copy Constructor
     * 
     * @param insert
     *            Insert Object to be cloned.
     */
    protected Insert(final Insert insert) {
        super(insert);
        if (insert.insertInfo != null) {
            // ArrayList.clone is shallow: the copy gets its own list but shares the String[]
            // pairs, so a value rewritten by getSqlStmt on one copy shows in the other.
            this.insertInfo = (ArrayList) insert.insertInfo.clone();
        }
    }

    public Object clone() {
        return new Insert(this);
    }

    public ArrayList getInsertInfo() {
        return insertInfo;
    }

    /**
     * This is a convenience method for GUI purpose.
     * @see Sql#getPreviewSqlStmt()
     */
    private String getPreviewDbFields() {

        StringBuffer dbFieldsBuffer = new StringBuffer();
        String[] elem = null;

        if (insertInfo != null) {
            for (int i = 0; i < insertInfo.size(); i++) {
                elem = (String[]) insertInfo.get(i);
                // Fields are joined by a bare comma, so pairs {A,1} and {B,2} give A,B.
                dbFieldsBuffer.append((i > 0) ? new StringBuffer().append(",").append(
                        elem[0]).toString() : elem[0]);
            }
        }
        return dbFieldsBuffer.toString();
    }

    /**
     * This is a convenience method for GUI purpose.
     * @see Sql#getPreviewSqlStmt()
     */
    private String getPreviewValues() {

        final StringBuffer valuesBuffer = new StringBuffer();
        String[] elem = null;

        if (insertInfo != null) {
            for (int i = 0; i < insertInfo.size(); i++) {
                elem = (String[]) insertInfo.get(i);
                valuesBuffer.append(elem[1]);

                // Values are joined by a comma and a space, giving 1, 2 for the same pairs.
                if (i < insertInfo.size() - 1) {
                    valuesBuffer.append(", ");
                }
            }
        }
        return valuesBuffer.toString();
    }

    /**
     * This is a convenience method for GUI purpose.
     * @see Sql#getPreviewSqlStmt()
     */
    public String getPreviewSqlStmt() {

        final String tableName = super.getTableName();
        final String dbField = getPreviewDbFields();
        final String value = getPreviewValues();

        // Table T with those pairs gives INSERT INTO T (A,B), a newline, then VALUES (1, 2);. An
        // empty list gives INSERT INTO T () and VALUES ();.
        final String queryStmt = new StringBuffer().append("INSERT INTO ").append(
            tableName).append(" (").append(dbField).append(")").append("\nVALUES ").append(
            "(").append(value).append(");").toString();

        return queryStmt;
    }

    /**
     * This is a checked method for generation purpose.
     * @see Sql#getSqlStmt()
     */
    public String getSqlStmt() {

        String[] elem = null;
        final StringBuffer dbFieldsBuffer = new StringBuffer();
        final StringBuffer valuesBuffer = new StringBuffer();
        final StringBuffer queryStmtBuffer = new StringBuffer();

        final String tableName = new StringBuffer().append("+").append(
            super.getTableName()).append("+").toString();

        if (insertInfo != null) {
            for (int i = 0; i < insertInfo.size(); i++) {
                elem = (String[]) insertInfo.get(i);
                dbFieldsBuffer.append(elem[0]);
                if (i < insertInfo.size() - 1) {
                    dbFieldsBuffer.append(", ");
                }
                // The converted value is written back into the stored pair, so the list itself
                // changes on each call.
                elem[1] = Utilities.GenQuotesForNumber(elem[1]);
                // Each value v becomes '+@QUOTEGEN(v)+', and values are joined by a bare comma,
                // while fields here use a comma and a space.
                valuesBuffer.append("'").append("+").append(
                    new StringBuffer().append("@QUOTEGEN(").append(elem[1]).append(")").toString()).append(
                    "+").append("'");
                if (i < insertInfo.size() - 1) {
                    valuesBuffer.append(",");
                }
            }
        }

        // Table T with fields A and B and converted values x and y gives {'INSERT INTO '+T+' (A,
        // B) VALUES ('+@QUOTEGEN(x)+','+@QUOTEGEN(y)+');'}.
        queryStmtBuffer.append(new StringBuffer().append("{'INSERT INTO '").append(
                tableName).append("' (").append(dbFieldsBuffer).append(")").append(
                " VALUES ").append("(").append(valuesBuffer).append(");'}").toString());
        return queryStmtBuffer.toString();
    }

    public void setInsertInfo(final ArrayList list) {
        // The list is stored as given, not copied, so later changes by the caller show here.
        this.insertInfo = list;
    }

}
