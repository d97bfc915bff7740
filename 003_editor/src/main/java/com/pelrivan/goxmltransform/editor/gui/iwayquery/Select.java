package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import java.util.ArrayList;

/**
 * Class to hold the select statement data
 * 
 */

public class Select extends Sql {
    /**
     * Each element is a String[] whose [0] is a field name. Null means no field list has been set.
     */
    protected ArrayList selectInfo = null; // [0] fields
    protected boolean selectIssued = false;

    /**
     * Instance wih no data
     */

    public Select() {
        super();
    }

    /**
     * Instance with table name, select and where statements
     * 
     * @param tableName Table name
     * @param selectInfo Select statements
     * @param whereInfo Where statements
     */

    public Select(String tableName, ArrayList selectInfo, ArrayList whereInfo) {
        super(tableName, whereInfo);
        // A null field list means the statement selects all fields.
        selectIssued = (selectInfo != null);
        this.selectInfo = selectInfo;
    }

    /**
     * Instance with all data
     * 
     * @param tAdapter Target Adapter
     * @param user User
     * @param pwd Password
     * @param agent Agent
     * @param tableName Table name
     * @param selectInfo Select statements
     * @param whereInfo Where statements
     */

    public Select(String tAdapter, String user, String pwd, String agent, String tableName, ArrayList selectInfo, ArrayList whereInfo) {
        super(tAdapter, user, pwd, agent, tableName, whereInfo);
        selectIssued = (selectInfo != null);
        this.selectInfo = selectInfo;
    }

    /**
     * Copy constructor
     * 
     * @param sel Select instance to be copied
     */

    protected Select(Select sel) {
        super(sel);
        this.selectIssued = sel.selectIssued;
        if( sel.selectInfo != null) {
            // ArrayList.clone is shallow, so the copy has its own list but shares the String[]
            // rows with the source.
            this.selectInfo = (ArrayList)sel.selectInfo.clone();
        }
    }

    /**
    * Clone method
    */

    public Object clone() {
        return new Select(this);
    }

    /**
    * @return Select info
    */

    public ArrayList getSelectInfo() {
        return this.selectInfo;
    }

    /**
    * @return Select issued flag
    */

    public boolean isSelecteIssued() {
        return this.selectIssued;
    }

    /**
     * Create preview select info
     * 
     * @return select info preview
     */

    protected String getPreviewSelectInfo() {
        StringBuffer dbFieldsBuffer = new StringBuffer();
        String [] elem = null;
        if( selectInfo != null) {
            for( int i = 0; i < selectInfo.size(); i++) {
                elem = (String[])selectInfo.get(i);
                // Fields are joined with commas, so rows {"a"} and {"b"} give "a, b".
                dbFieldsBuffer.append((i > 0) ? ( ", " + elem[0]) : elem[0]);
            }
        }
        return(dbFieldsBuffer.toString());
    }

    /**
    * @return Sql statement preview for GUI
    */

    public String getPreviewSqlStmt() {
        String tableName = getTableName();
        String dbField   = getPreviewSelectInfo();
              // Falls back to "*" when the flag is off or every field name is blank.
              dbField   = (selectIssued && dbField.trim().length() != 0) ? dbField : "*";
        String whereInfo = (whereIssued) ? getPreviewWhereInfo() : "";
        String queryStmt = (whereIssued) ? 
            ("SELECT " + dbField + "\nFROM " + tableName + "\nWHERE " + whereInfo + ";") :
            ("SELECT " + dbField + "\nFROM " + tableName + ";");
        return(queryStmt);
    }

    /**
    * @return Sql statement for production use
    */

    public String getSqlStmt() {
        String [] elem        = null;
        StringBuffer dbFieldsBuffer = new StringBuffer();
        StringBuffer queryStmtBuffer = new StringBuffer();
        // The table name is spliced between the quoted pieces below, so table T gives {'SELECT a
        // FROM '+T+';'}.
        String         tableName    = "+" + getTableName() + "+";
        if( selectIssued) {
            // This requires selectInfo to be non-null whenever selectIssued is true.
            for( int i = 0; i < selectInfo.size(); i++) {
                elem = (String[])selectInfo.get(i);
                // Rows with a blank field name are left out of the field list.
                if( elem[0].trim().length() != 0) {
                    if( dbFieldsBuffer.length() > 0) {
                        dbFieldsBuffer.append(", ");
                    }
                    dbFieldsBuffer.append(elem[0]);
                }
            }
            if( dbFieldsBuffer.length() == 0) {
                dbFieldsBuffer.append("*");
            }
        }
        else {
            dbFieldsBuffer.append("*");
        }
        // This is empty unless whereIssued is set. The call also rewrites the operator and value
        // cells of the where rows in place.
        String whereInfo = super.getSqlWhereInfo();
        queryStmtBuffer.append( (whereIssued) ? 
                    ("{'SELECT " + dbFieldsBuffer + " FROM '" + tableName + "' WHERE " + whereInfo + ";'}") :
                    ("{'SELECT " + dbFieldsBuffer + " FROM '" + tableName + "';'}"));
        String queryStmt = queryStmtBuffer.toString();
        return(queryStmt);
    }

    /**
     * Set method
     * 
     * @param selectIssued flag
     */

    public void setSelectIssued(boolean selectIssued) {
        this.selectIssued = selectIssued;
    }

    /**
     * Set method
     * 
     * @param list Select info
     */

    public void setSelectInfo(ArrayList list) {
        this.selectInfo = list;
    }
}
