/*
 * Models a DELETE statement whose table name and where list live in the Sql base class, and
 * renders it as text in two forms. getPreviewSqlStmt gives readable SQL for the editor. getSqlStmt
 * builds a generation string wrapped in {' '}, with the table name between + signs. Both forms
 * drop the WHERE clause when the where text is blank.
 */
package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import java.util.ArrayList;

/**
 * DELETE Model Class
 */
public class Delete extends Sql {

    public Delete() {
        super();
    }

    public Delete(final String tableName, final ArrayList whereInfo) {
        super(tableName, whereInfo);
    }

    public Delete(final String tAdapter, final String user, final String pwd, final String agent,
            final String tableName, final ArrayList whereInfo) {
        super(tAdapter, user, pwd, agent, tableName, whereInfo);
    }

    protected Delete(final Delete delete) {
        super(delete);
    }

    /**
     * Copies through the protected copy constructor, so the clone is built by Sql's own copy
     * logic.
     */
    public Object clone() {
        return new Delete(this);
    }

    /**
     * This is a convenience method for GUI purpose.
     * @see Sql#getPreviewSqlStmt()
     */
    public String getPreviewSqlStmt() {

        final String tableName = super.getTableName();
        final String whereInfo = getPreviewWhereInfo();
        String queryStmt;

        // Trimming means a where text of only spaces counts as empty. Table ORDERS with where ID=1
        // gives DELETE FROM ORDERS, a newline, then WHERE ID=1;.
        if (whereInfo.trim().length() > 0) {
            queryStmt = new StringBuffer().append("DELETE FROM ").append(
                tableName).append("\nWHERE ").append(whereInfo).append(";").toString();
        } else {
            queryStmt = new StringBuffer().append("DELETE \nFROM ").append(
                tableName).append(";").toString();
        }

        return queryStmt;
    }

    /**
     * This is a checked method for generation purpose.
     * @see Sql#getSqlStmt()
     */
    public String getSqlStmt() {
        String[] elem = null;
        String queryStmt;
        StringBuffer queryStmtBuffer = new StringBuffer();

        // With ORDERS and where ID=1 the result is {'DELETE FROM '+ORDERS+' WHERE ID=1;'}; with a
        // blank where it is {'DELETE FROM '+ORDERS+';'}.
        final String tableName = new StringBuffer().append("+").append(
            super.getTableName()).append("+").toString();

        final String whereInfo = super.getSqlWhereInfo();

        if (whereInfo.trim().length() != 0) {
            queryStmtBuffer.append(new StringBuffer().append("{'DELETE FROM '").append(
                            tableName).append("' WHERE ").append(whereInfo).append(
                            ";'}").toString());

        } else {
            queryStmtBuffer.append(new StringBuffer().append("{'DELETE FROM '").append(
                            tableName).append("';'}").toString());
        }
        queryStmt = queryStmtBuffer.toString();
        return queryStmt;
    }
}
