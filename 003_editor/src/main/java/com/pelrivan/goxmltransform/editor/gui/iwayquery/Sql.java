package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import java.util.ArrayList;

/**
 * Class to hold sql statements (select, insert, delete...
 * 
 */

public abstract class Sql implements Cloneable {

    /**
     * Empty defaults keep the getters from returning null when a constructor leaves these fields
     * unset.
     */
    protected String tAdapter    = "";  // Target adapter
    protected String user        = "";
    protected String pwd         = "";
    protected String agent       = "XDColAgent";
    protected String tableName   = "";
    protected ArrayList whereInfo = null; // [0] logic operand, [1] db fields, [2] operator, [3] value
    protected boolean whereIssued = false;

    /**
     * Empty constructor
     */

    protected Sql() {
    }

    /**
     * Instance with table name
     * 
     * @param tableName Table name
     */

    protected Sql(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Instance with table name and where statements
     * 
     * @param tableName Table name
     * @param whereInfo Where statements
     */

    protected Sql(String tableName, ArrayList whereInfo) {
        this.tableName = tableName;
        // whereIssued follows whether a list was given. A null list means no where clause.
        this.whereIssued = (whereInfo != null);
        this.whereInfo = whereInfo;
    }

    /**
     * Instance with all data except where
     */

    protected Sql(String tAdapter, String user, String pwd,
               String agent, String tableName) {
        // This constructor leaves whereInfo null and whereIssued false.
        this.tAdapter  = tAdapter;
        this.user      = user;
        this.pwd       = pwd;
        this.agent     = agent;
        this.tableName = tableName;
    }

    /**
     * Instance with all data
     * 
     * @param tAdapter Target Adapter
     * @param user User
     * @param pwd Password
     * @param agent Agent
     * @param tableName Table name
     * @param whereInfo Where statements
     */

    protected Sql(String tAdapter, String user, String pwd,
               String agent, String tableName, ArrayList whereInfo) {
        this.tAdapter  = tAdapter;
        this.user      = user;
        this.pwd       = pwd;
        this.agent     = agent;
        this.tableName = tableName;
        this.whereIssued = (whereInfo != null);
        this.whereInfo = whereInfo;
    }

    /**
     * Copy constructor
     * 
     * @param sql Sql instance to be copied
     */

    protected Sql(Sql sql) {
        tAdapter   = sql.tAdapter;
        user       = sql.user;
        pwd        = sql.pwd;
        agent      = sql.agent;
        tableName  = sql.tableName;
        whereIssued = sql.whereIssued;
        if( sql.whereInfo != null) {
            // The copy is shallow. The String[] rows stay shared, so in-place edits in
            // getSqlWhereInfo show up in both copies.
            whereInfo = (ArrayList)sql.whereInfo.clone();
        }
    }

    /**
     * @return Target adapter
     */

    public String getTargetAdapter() {
        return(tAdapter);
    }

    /**
     * @return user
     */

    public String getUser() {
        return(user);
    }

    /**
     * @return password
     */

    public String getPassword() {
        return(pwd);
    }

    /**
     * @return Agent
     */

    public String getAgent() {
        return(agent);
    }

    /**
     * @return Table name
     */

    public String getTableName() {
        return(tableName);
    }

    /**
     * @return Where Issued flag
     */

    public boolean isWhereIssued() {
        return(whereIssued);
    }

    /**
     * @return Where info
     */

    public ArrayList getWhereInfo() {
        return(whereInfo);
    }

    /**
     * Create preview where info 
     * 
     * @return where info preview
     */

    protected String getPreviewWhereInfo() {
        StringBuffer whereBuffer = new StringBuffer();
        String [] elem = null;
        if( whereInfo != null) {
            for( int i = 0; i < whereInfo.size(); i++) {
                elem = (String[])whereInfo.get(i);
                if( i > 0) {
                    whereBuffer.append(" ");
                    // The logic operand is written only from the second row on, and the first
                    // row's [0] is ignored. For example, {"","a","=","1"} and {"AND","b",">","2"}
                    // give "a = 1 AND b > 2".
                    whereBuffer.append(elem[0]);
                    whereBuffer.append(" ");
                }
                whereBuffer.append(elem[1]);
                whereBuffer.append(" ");
                whereBuffer.append(elem[2]);
                whereBuffer.append(" ");
                whereBuffer.append(elem[3]);
            }
        }
        return(whereBuffer.toString());
    }

    /**
     * Create where info for getSqlStmt method
     * 
     * @return where info
     */
 
    protected String getSqlWhereInfo() {
        String [] elem = null;
        StringBuffer whereBuffer = new StringBuffer();
        if( isWhereIssued()) {
            // This requires whereInfo to be non-null whenever whereIssued is true.
            for( int i = 0; i < whereInfo.size(); i++) {
                elem = (String[])whereInfo.get(i);
                // A blank logic operand is skipped, so that row joins with no connective.
                if( i > 0 && elem[0].trim().length() != 0) {
                    whereBuffer.append(" ");
                    whereBuffer.append(elem[0]);
                    whereBuffer.append(" ");
                }
                if( elem[1].trim().length() != 0) { // db field
                    whereBuffer.append(elem[1]);
                }
                if( elem[2].trim().length() != 0) { // operator
                    whereBuffer.append(" ");
                    // The mapped operator overwrites the stored cell, so the change persists in
                    // whereInfo and in any clone sharing the row.
                    elem[2] = Utilities.mapOperatorCharsToASCII(elem[2]);
                    whereBuffer.append(elem[2]);
                }
                if( elem[3].trim().length() != 0) { // value, check whether we should generate quotes for it
                    // The processed value also replaces the stored cell, and a second call
                    // processes the already processed text again.
                    elem[3] = Utilities.GenQuotesForNumber(elem[3]);
                    // A value v is spliced into the quoted statement as '+@QUOTEGEN(v)+'.
                    whereBuffer.append("'+");
                    whereBuffer.append("@QUOTEGEN(" + elem[3] + ")");
                    whereBuffer.append("+");
                    whereBuffer.append("'");
                }
            }
        }
        return(whereBuffer.toString());
     }

    /**
     * @return Sql statement preview for GUI
     */

    abstract public String getPreviewSqlStmt();

    /**
     * @return Sql statement for production
     */

    abstract public String getSqlStmt();

    /**
     * @return Sql statement for interface
     */

    public String toString() {
        // Anything that prints a Sql object gets the production statement, not the preview.
        return( getSqlStmt());
    }

    /**
     * Clone method
     */

    abstract public Object clone();

    /**
     * Set method
     * 
     * @param tAdapter Target Adapter
     */

    public void setTargetAdapter(String tAdapter) {
        this.tAdapter = tAdapter;
    }

    /**
     * Set method
     * 
     * @param user User
     */

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Set method
     * 
     * @param pwd Password
     */

    public void setPassword(String pwd) {
        this.pwd = pwd;
    }

    /**
     * Set method
     * 
     * @param agent Agent
     */

    public void setAgent(String agent) {
        this.agent = agent;
    }

    /**
     * Set method
     * 
     * @param tableName Table name
     */

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Set method
     * 
     * @param whereIssued Where Issued flag
     */

    public void setWhereIssued(boolean whereIssued) {
        this.whereIssued = whereIssued;
    }

    /**
     * Set method
     * 
     * @param list Where info
     */

    public void setWhereInfo(ArrayList list) {
        this.whereInfo = list;
    }
}
