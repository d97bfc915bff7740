/*
 * Loads rows from a relational database through JDBC and feeds them to the Xchg engine as a stream
 * of elements. The SQL comes from a constructor argument or a file, then the SQL config key, and
 * as a last resort is built from the TABLE key. configure and setEngine must run before process,
 * because process reads the engine and the connection settings. For each result row the engine
 * receives a DUMMY start element, one element per column, then a DUMMY end-of-block element.
 */
package com.pelrivan.goxmltransform.engine.input;

import com.pelrivan.goxmltransform.engine.Field;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.goxmltransform.engine.XchgElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class reads data from a database into the engine
 */
public class JDBCInput implements IXchgInput {
    private String sql = null;
    private Xchg engine = null;
    
    // DB connection parameters
    String driver = "";
    String url = "";
    /**
     * Credentials passed to a constructor take priority; configure fills them from USERNAME and
     * PASSWORD only while they are still null.
     */
    String userid = null;
    String passwd = null;
    List tables = null;
    Field firstField = null;
    String tableName = null;
    
	private static final String classname = JDBCInput.class.getName();
	
	private static final boolean DEBUG = false;

    /**
     * Constructor
     * @param sql
     */
    public JDBCInput(String sql) {
        this.sql = sql;
    }

    /**
     * Constructor
     * @param sql
     * @param userid
     * @param passwd
     */
    public JDBCInput(String sql, String userid, String passwd) {
        this.sql = sql;
        this.userid = userid;
        this.passwd = passwd;
    }

    /**
     * Constructor
     * @param file
     */
    public JDBCInput(File file) throws TransformException {
        /*
         * Read the SQL statement from specify input file
         */
        FileInputStream fis = null;
        // The file is read in 1024-byte chunks, appended in order and trimmed at the end. A file
        // holding only whitespace therefore yields an empty SQL, and configure then falls back to
        // the SQL config key.
        byte b[] = new byte[1024];
        StringBuffer sqlBuffer = new StringBuffer();
        
        try {
            fis = new FileInputStream(file);
            int length = 0;
            while ( (length=fis.read(b)) != -1) {
                sqlBuffer.append(new String(b, 0, length));
            }
            fis.close();
        } 
        catch (IOException e) {
            // An IOException is reported with the "JDBC" tag, the file name and the I/O message.
            throw new TransformException(3,
                "transform.msg.fileLoadProblem",
                new String[] {"JDBC", file.getName(), e.getMessage()    
                });
        }
        this.sql  =sqlBuffer.toString().trim();
    }

    /**
     * Constructor
     * @param file
     * @param userid
     * @param passwd
     */
    public JDBCInput(File file, String userid, String passwd) throws TransformException {
        this(file);
        this.userid = userid;
        this.passwd = passwd;
    }
	
    /**
     * Implement IXchgInput interface
     * 
     * @override
     */
	public void close() throws IOException {
	}
	
    /**
     * Implement IXchgInput interface
     * 
     * @override
     */
	public String getName() {
	    return this.toString();
	}
	
    /**
     * Implement IXchgInput interface
     * 
     * @override
     */
	public void configure(Map inputConfig) {
		url=(String)inputConfig.get("URL");
		driver=(String)inputConfig.get("DRIVER");
		tableName=(String)inputConfig.get("TABLE");
		
        // Only null counts as missing here, so an empty userid or password given to a constructor
        // is kept. For SQL, an empty string is also replaced.
        if ( userid == null)
            userid=(String)inputConfig.get("USERNAME");

        if (passwd == null)
            passwd=(String)inputConfig.get("PASSWORD");

        if (sql == null || sql.length()==0)
            sql=(String)inputConfig.get("SQL");
	}
		
    /**
     * Implement IXchgInput interface
     * 
     * @override
     */
	public boolean process() throws IOException, TransformException {
	    // engine is dereferenced here, so setEngine must have been called first.
	    tables=engine.getActiveMapping().getTablesVector();
	    // Example: with no SQL and TABLE set to ORDERS, the statement becomes "SELECT * FROM
	    // ORDERS".
	    if(sql!=null && sql.length()>0)
	    {
	        processSQL();
	    }
	    else
	    {
	        sql=buildSQLStmtFromRules();
	        processSQL();
	    }
	    return true;
	}	
	
    /**
     * Implement IXchgInput interface
     * 
     * @override
     */
    public void setEngine(Xchg engine) {
    	this.engine = engine;
    }	
	
	/*
	* Get the database connection
	*/
	public Connection getDBConnection() throws TransformException
	{
	   // The real password never goes into the error arguments; this mask is sent in its place.
	   String pwdString="****";
	   Connection retval=null;

	    try {
			// Loading the driver class by name registers it so DriverManager can resolve the URL.
			// Any failure, whether a missing class, a bad URL or bad credentials, gives the same
			// dbConnectionError.
			Class.forName(driver);
			retval=DriverManager.getConnection(url, userid, passwd);
		}catch(Exception e) {
		    throw new TransformException(
		        3,
		        "transform.msg.dbConnectionError", new String[] {url, userid, pwdString});
		}
		return retval;
	}
	
	/*
	 * Generate a default SQL statement to query all data from a database
	 * table
	 */
	private String buildSQLStmtFromRules() throws TransformException
	{
	    String retval="";

	    // Building a default query requires a table name, because no SQL was supplied.
	    if(tableName==null || tableName.length()==0)
        {
            throw new TransformException(
                3,
                "transform.msg.dbProblem",
                new String[] { "",
                    ": Can't generate SQL statement because not provide database table name."});
        }
        retval="SELECT * FROM "+tableName;
	    Xchg.log.log(0, new String[] {classname, "buildSQLStmtFromRules",retval}, "transform.msg.sqlStmt" );
	    return retval;
	}
	
    /*
     * Execute DB select stmt to send results back to XChg via XchgElements,
     * one DUMMY-delimited block per row.
     */ 
    private void processSQL() throws IOException, TransformException {
        Connection con=getDBConnection();
        Statement stmt = null;
        ResultSet rs = null;
        // Each column gets a fresh context list. The DUMMY start and end elements reuse whichever
        // list was assigned last, which for the first row is this one.
        List context = new ArrayList();
        
        try{
            stmt=con.createStatement();
            rs=stmt.executeQuery(sql);
            debug("SQL stmt:"+sql);
            Xchg.log.log(0, new String[] {classname, sql}, "transform.msg.sqlStmt" );
            ResultSetMetaData rsmd=rs.getMetaData();
            // JDBC columns are numbered from 1, hence the loop bounds below.
            int columncount = rsmd.getColumnCount();
            XchgElement xchgElem=null;

            // Example: a row with columns ID and NAME sends DUMMY (start), ID, NAME, then DUMMY
            // (end of block) to the engine.
            while(rs.next()) {
                // create a 'DUMMY' start element to give the row's columns a parent
                xchgElem=new XchgElement("DUMMY", null, context);
                xchgElem.setIsStart(true);
                engine.processElement(xchgElem);

                for(int i=1; i<=columncount; i++) {
                    context = new ArrayList();
                    String column_name = rsmd.getColumnName(i);
                    String value = rs.getString(i);
                    // Null column values are passed through as null; other values are trimmed, so
                    // " abc " becomes "abc".
                    if(value!=null) value=value.trim();
                    debug("column_name["+column_name+"]  value["+value+"]");
                    xchgElem=new XchgElement(column_name, value, context);
                    engine.processElement(xchgElem);
                }
                // create the 'DUMMY' terminator marking the end of a row's data
                xchgElem=new XchgElement("DUMMY", null, context);
                xchgElem.setEndOfBlock(true);
                engine.processElement(xchgElem);
            }
            
            // Close failures are only logged at level 2 and do not fail the read, since all rows
            // have already been sent.
            try {
                if(rs!=null) rs.close();
                if(stmt!=null) stmt.close();
                if(con!=null) con.close();
            } catch(Exception e){
                Xchg.log.log(2, new String[] {classname, Xchg.str(rs), Xchg.str(stmt), Xchg.str(con), e.getMessage()}, null);
            }
		} catch (Exception e) {
			// Any exception raised while querying or passing elements to the engine is logged and
			// the connection is closed. It is then rethrown as sqlSelectError carrying the
			// original message.
			Xchg.log.log(2, new String[] {classname, Xchg.str(con), e.toString()}, null);
            try {
                if(con!=null) con.close();
            } catch(Exception inner_e) {}
			throw new TransformException(3, "transform.msg.sqlSelectError", new String [] {e.getMessage()});
		}
    }    

 
     /**
      * This method writes debug messages when DEBUG flag is turned on
      *
      * @param str     string containing debug message
      */
     private void debug(String str)
     {
         // DEBUG is a compile-time false constant, so these messages are not printed unless it is
         // changed.
         if (DEBUG)
         {
             System.out.println("*** " + classname + " - " + str);
         }
     }
	
}
