/*
 * Writes transformed rows to a relational database over JDBC. Each row element becomes a
 * parameterized INSERT or UPDATE: the element's name is the table and its children give the
 * columns and values. configure stores the driver, URL and credentials. writeHeader creates the
 * SQLDB wrapper, which must exist before writeTable or writePipeLineBlock runs; those methods open
 * its connection when myConnection is null. The builders fill the shared sqlParameters list and
 * the StringBuffer, and executeSQL binds that list to a PreparedStatement, so each build must be
 * executed before the next one starts. writeFooter closes the statement, the connection and the
 * wrapper.
 */
package com.pelrivan.goxmltransform.engine.output;

import com.pelrivan.goxmltransform.engine.OutputElement;
import com.pelrivan.goxmltransform.engine.SQLDB;
import com.pelrivan.goxmltransform.engine.Table;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The Table's access value picks the SQL: INSERT, UPDATE, or any other value, which means try an
 * INSERT and, on SQLException, retry the same row as an UPDATE.
 */
public class JDBCOutputFormatter
 implements OutputFormatter {

    /**
   * Transaction levels to choose from
   */
  public static final int TL_PER_STMT = 0;
  public static final int TL_PER_TABLE = 1;
  public static final int TL_PER_INPUT_FILE = 2;
  /**
   * An alias with the same value, 2, as TL_PER_INPUT_FILE, so both names select the same
   * behaviour.
   */
  public static final int TL_PER_TRANSFORMATION = TL_PER_INPUT_FILE;
  public static final int TL_PER_RUN = 3;


  /**
   * Only writeHeader and writeFooter read this level; with the default per-table value, neither of
   * them opens or closes a transaction.
   */
  private int iTransactionLevel = TL_PER_TABLE;
  private Xchg engine;
  private String tableName = null;
  private String url = null;
  private String driver = null;
  private String userid = null;
  private String passwd = null;
  private String access = null;
  /**
   * Refreshed from the Table on every write call; buildUpdateSQL sorts the array it is given in
   * place.
   */
  private String[] uniqueFields;
  /**
   * Reassigned from the wrapper's myConnection right before every execute, so executeSQL always
   * prepares on the wrapper's current connection.
   */
  private Connection con = null;
  /**
   * Holds the last prepared statement so it can be closed before the next one is prepared and
   * during error cleanup.
   */
  private Statement stmt = null;
  private SQLDB mySQLDBConnection;
  /**
   * Pipeline-mode flag: writePipeLineBlock opens a transaction only while this is false and sets
   * it to true afterwards.
   */
  private boolean transactionOn = false;
  /**
   * Ordered values for the ? placeholders; each builder clears it first, so it only ever holds the
   * parameters of the statement just built.
   */
  private List sqlParameters = new ArrayList();

  private final static String classname = JDBCOutputFormatter.class.getName();

  /**
   * Separates column names and placeholders, for example "ID,NAME" and "?,?".
   */
  public final static String DELIMITER = ",";

  private final static String UPDATE = "UPDATE";
  private final static String INSERT = "INSERT";

  final static boolean DEBUG = false;


  /**
   * Constuctor, initializes data
   *
   * @param engine Object used to call back in the transformation engine.
   */
  public JDBCOutputFormatter(Xchg engine) {
    engine.log.log(0, new String[] {classname,"constructor"}, null);
    this.engine = engine;
    tableName = null;
    mySQLDBConnection = null;
  }

  public String getClassname() {return classname;}

  /**
   * Closes the transaction, if one is kept per input file, and the
   * database connection.
   *
   */
  public void writeFooter(BufferedWriter writer) throws IOException, TransformException {
    // Pairs with writeHeader, which opens a transaction only for this same level.
    if (iTransactionLevel == TL_PER_INPUT_FILE)
      mySQLDBConnection.closeTransaction();
    // Closes in order statement, connection, wrapper; the first failure skips the rest and is
    // logged at level 2 instead of being thrown.
    try{
      if (stmt != null)
        stmt.close();
      if (con != null)
        con.close();
      mySQLDBConnection.closeDBConnection();
    } catch (Exception e){
      engine.log.log(2, new String[] {classname, "Could not close DB connection", engine.str(con)}, null);
    }
  }

    /**
     * Called once when each input file is processed
     *
     * @param   writer     writes to the output file.
     * @exception TransformException
     */
    public void writeHeader(BufferedWriter writer)
            throws IOException, TransformException {
        // A new wrapper is created for each input file from the values stored by configure.
        mySQLDBConnection = new SQLDB(this.driver, this.url, this.userid, this.passwd);
        if (iTransactionLevel == TL_PER_INPUT_FILE){
            if (mySQLDBConnection.inTransaction()){
            }
            mySQLDBConnection.openTransaction();
        }
    }

  /**
   * Allows for user configuration of an output formatter
   *
   * @param config   Map containing configuration parameters
   */
  public void configure(Map config) {
    // URL and DRIVER are overwritten on every call and stay null if the keys are absent.
    this.url = (String)config.get("URL");
    this.driver = (String)config.get("DRIVER");
    // The username is read only while none is set, so a later configure keeps an earlier non-empty
    // value; a missing key becomes the empty string.
    if (this.userid == null || this.userid.length() == 0) {
      this.userid = (String)config.get("USERNAME");
      this.userid = (this.userid == null) ? "":this.userid;
    }
    if (this.passwd == null || this.passwd.length() == 0) {
      this.passwd = (String)config.get("PASSWORD");
      this.passwd = (this.passwd == null) ? "":this.passwd;
    }
  }

  /**
   * Writes out the block that was just pipelined if the user requested pipelining
   */
  public void writePipeLineBlock(Table t, OutputElement pipedTree, BufferedWriter writer)
    throws IOException, TransformException {
    // Unique fields and access mode are re-read on every block, so they follow the Table passed
    // in.
    this.uniqueFields = t.getUniqueFields();
    this.access = t.getAccess();

       // A null pipedTree keeps the previous table name and, further down, only closes the open
       // transaction.
       if (pipedTree != null) {
        this.tableName = pipedTree.getName();
    }
       // The connection is opened on first use. If it cannot be opened, a TransformException is
       // thrown.
       if ((this.mySQLDBConnection == null) || (this.mySQLDBConnection.myConnection == null)) {
        if (!this.mySQLDBConnection.openDBConnection())
            throw new TransformException(3,
                                            "transform.msg.dbProblem", new String[] { this.tableName, "Could not open DB connection" });
    }
       // Pipeline blocks share one transaction, opened on the first call.
       if (transactionOn == false) {
        this.mySQLDBConnection.openTransaction();
        transactionOn = true;
    }

       if (pipedTree != null) {
        StringBuffer sbSQLStmt;
        if (this.access.equals(this.INSERT)) {
            sbSQLStmt = new StringBuffer(4096);
            this.buildInsertSQL(pipedTree, sbSQLStmt);
            this.debug(sbSQLStmt.toString());

            try {
                con = this.mySQLDBConnection.myConnection;
                this.executeSQL(sbSQLStmt.toString());
                this.engine.log.log(0, new String[] { this.classname, sbSQLStmt.toString() }, "transform.msg.sqlStmt");
            }
            catch (Exception e) {
                try{
                    if (stmt != null)
                        stmt.close();
                    if (con != null)
                        con.close();
                    this.mySQLDBConnection.closeDBConnection();
                } catch (Exception e1){}
                throw new TransformException(3,
                                            "transform.msg.dbProblem", new String[] { sbSQLStmt.toString(), e.getMessage() });
            }
        }else if(this.access.equals(this.UPDATE)){
            sbSQLStmt = new StringBuffer(4096);
            this.buildUpdateSQL(pipedTree, sbSQLStmt);
            this.debug(sbSQLStmt.toString());

            try {
                con = this.mySQLDBConnection.myConnection;
                this.executeSQL(sbSQLStmt.toString());
                this.engine.log.log(0, new String[] { this.classname, sbSQLStmt.toString() }, "transform.msg.sqlStmt");
            }
            catch (Exception e) {
                try{
                    if (stmt != null)
                        stmt.close();
                    if (con != null)
                        con.close();
                    this.mySQLDBConnection.closeDBConnection();
                } catch (Exception e1){}
                throw new TransformException(3,
                                            "transform.msg.dbProblem", new String[] { sbSQLStmt.toString(), e.getMessage() });
            }

        }else{
            sbSQLStmt = new StringBuffer(4096);
            this.buildInsertSQL(pipedTree, sbSQLStmt);
            this.debug(sbSQLStmt.toString());

            try {
                con = this.mySQLDBConnection.myConnection;
                this.executeSQL(sbSQLStmt.toString());
                this.engine.log.log(0, new String[] { this.classname, sbSQLStmt.toString() }, "transform.msg.sqlStmt");
            }
            catch (SQLException e) {
                try{
                    // The retry rebuilds the parameters from the same element, because
                    // buildUpdateSQL clears the list the failed INSERT filled.
                    con = this.mySQLDBConnection.myConnection;
                    sbSQLStmt = new StringBuffer(4096);
                    this.buildUpdateSQL(pipedTree, sbSQLStmt);
                    this.debug(sbSQLStmt.toString());
                    this.engine.log.log(0, new String[] { this.classname, sbSQLStmt.toString() }, "transform.msg.sqlStmt");
                    this.executeSQL(sbSQLStmt.toString());
                }catch (Exception e1) {
                    try{
                        if (stmt != null)
                            stmt.close();
                        if (con != null)
                            con.close();
                        this.mySQLDBConnection.closeDBConnection();
                    } catch (Exception e2){}
                    // The message pairs the UPDATE text with the error from the first INSERT, e,
                    // not the UPDATE's own error e1.
                    throw new TransformException(3,
                                            "transform.msg.dbProblem", new String[] { sbSQLStmt.toString(), e.getMessage() });
                }
            }
            catch (Exception e) {
                try{
                    if (stmt != null)
                        stmt.close();
                    if (con != null)
                        con.close();
                    this.mySQLDBConnection.closeDBConnection();
                } catch (Exception e2){}
                throw new TransformException(3,
                                            "transform.msg.dbProblem", new String[] { sbSQLStmt.toString(), e.getMessage() });
            }

        }
    }else if (transactionOn){
        this.mySQLDBConnection.closeTransaction();
    }
  }

  /**
   * Writes all data in the output tree for one input file. The file
   * does not have to be closed, this is done by the transformer class.
   *
   * @param   t         a table in the compiled transformation
   * @param   writer    writes to the output file.
   * @exception TransformException
   */
  public void writeTable(Table t, BufferedWriter writer) throws IOException, TransformException {

    // The built tree is taken and the builder reset, so each table's rows are written once.
    OutputElement tableBlock = t.getOutputTree().getBuildedTree();
    t.getOutputTree().resetBuilder();
    this.uniqueFields = t.getUniqueFields();
    this.access = t.getAccess();

    StringBuffer sbSQLStmt;

    // The first row's element name is used as the table name for every row. A block with no rows
    // writes nothing.
    if (tableBlock.getChildren().isEmpty()) return;
    OutputElement blockElement = (OutputElement)tableBlock.getChildren().get(0);
    this.tableName = blockElement.getName();
    if ((this.mySQLDBConnection == null) || (this.mySQLDBConnection.myConnection == null)) {
        if (!this.mySQLDBConnection.openDBConnection())
            throw new TransformException(3,
                                            "transform.msg.dbProblem", new String[] { this.tableName, "Could not open DB connection" });
    }
    // One transaction per call; it is closed at the end only when every row succeeds, because a
    // failure throws after closing the connection.
    this.mySQLDBConnection.openTransaction();

    if (this.access.equals(this.INSERT)) {
      Iterator it = tableBlock.getChildren().iterator();

      while (it.hasNext()) {
        sbSQLStmt = new StringBuffer(4096);
        blockElement = (OutputElement) it.next();
        this.buildInsertSQL(blockElement, sbSQLStmt);
        this.debug(sbSQLStmt.toString());

        try {
            con = this.mySQLDBConnection.myConnection;
            this.executeSQL(sbSQLStmt.toString());
            this.engine.log.log(0, new String[] { this.classname, sbSQLStmt.toString() }, "transform.msg.sqlStmt");
        }
        catch (Exception e) {
            try{
                if (stmt != null)
                    stmt.close();
                if (con != null)
                    con.close();
                this.mySQLDBConnection.closeDBConnection();
            } catch (Exception e2){}
            throw new TransformException(3,
                                            "transform.msg.dbProblem", new String[] { sbSQLStmt.toString(), e.getMessage() });
        }
      }

    }else if (this.access.equals(this.UPDATE)){
        Iterator it = tableBlock.getChildren().iterator();
        while (it.hasNext()) {
            sbSQLStmt = new StringBuffer(4096);
            blockElement = (OutputElement) it.next();
            this.buildUpdateSQL(blockElement, sbSQLStmt);
            this.debug(sbSQLStmt.toString());

            try {
                con = this.mySQLDBConnection.myConnection;
                this.executeSQL(sbSQLStmt.toString());
                this.engine.log.log(0, new String[] { this.classname, sbSQLStmt.toString() }, "transform.msg.sqlStmt");
            }
            catch (Exception e) {
                try{
                    if (stmt != null)
                        stmt.close();
                    if (con != null)
                        con.close();
                    this.mySQLDBConnection.closeDBConnection();
                } catch (Exception e1){}
                throw new TransformException(3,
                                            "transform.msg.dbProblem", new String[] { sbSQLStmt.toString(), e.getMessage() });
            }

        }
    }else{
        // Upsert per row: same fallback as the pipeline case, but here the thrown message uses the
        // UPDATE's own error, e2.
        Iterator it = tableBlock.getChildren().iterator();
        while (it.hasNext()) {
            sbSQLStmt = new StringBuffer(4096);
            blockElement = (OutputElement) it.next();
            this.buildInsertSQL(blockElement, sbSQLStmt);
            this.debug(sbSQLStmt.toString());

            try {
                con = this.mySQLDBConnection.myConnection;
                this.executeSQL(sbSQLStmt.toString());
                this.engine.log.log(0, new String[] { this.classname, sbSQLStmt.toString() }, "transform.msg.sqlStmt");
            }
            catch (SQLException e) {
                try{
                    con = this.mySQLDBConnection.myConnection;
                    sbSQLStmt = new StringBuffer(4096);
                    this.buildUpdateSQL(blockElement, sbSQLStmt);
                    this.debug(sbSQLStmt.toString());
                    this.engine.log.log(0, new String[] { this.classname, sbSQLStmt.toString() }, "transform.msg.sqlStmt");
                    this.executeSQL(sbSQLStmt.toString());
                }catch (Exception e2) {
                    try{
                        if (stmt != null)
                            stmt.close();
                        if (con != null)
                            con.close();
                        this.mySQLDBConnection.closeDBConnection();
                    } catch (Exception e3){}
                    throw new TransformException(3,
                                            "transform.msg.dbProblem", new String[] { sbSQLStmt.toString(), e2.getMessage() });
                }
            }
            catch (Exception e) {
                try{
                    if (stmt != null)
                        stmt.close();
                    if (con != null)
                        con.close();
                    this.mySQLDBConnection.closeDBConnection();
                } catch (Exception e2){}
                throw new TransformException(3,
                                            "transform.msg.dbProblem", new String[] { sbSQLStmt.toString(), e.getMessage() });
            }

        }
    }
    this.mySQLDBConnection.closeTransaction();
  }

  /**
   * Example: tableName ORDERS and children ID=7, NAME=Ann give "INSERT INTO ORDERS (ID,NAME)
   * VALUES (?,?)" with parameters "7","Ann"; a row with no children gives "INSERT INTO ORDERS ()
   * VALUES ()".
   */
  private void buildInsertSQL(OutputElement blockElement, StringBuffer sbSQLStmt) {
    sqlParameters.clear();
    sbSQLStmt.append("INSERT INTO "); sbSQLStmt.append(this.tableName);
    sbSQLStmt.append(" ("); OutputElement columnElement;

    List list = blockElement.getChildren();
    for (int j = 0; j < list.size(); j++) {
      columnElement = (OutputElement) list.get(j); sbSQLStmt.append(columnElement.getName());
      if (j < list.size() - 1) {
        sbSQLStmt.append(DELIMITER);
      }
    }
    sbSQLStmt.append(") VALUES ("); for (int j = 0; j < list.size(); j++) {
      columnElement = (OutputElement) list.get(j);
      sbSQLStmt.append("?");
      // Each value is bound as a string through String.valueOf, in the same order as the column
      // list.
      sqlParameters.add(String.valueOf(columnElement.getText()));
      if (j < list.size() - 1) {
        sbSQLStmt.append(DELIMITER);
      }
    }
    sbSQLStmt.append(")");
  }

  private void buildUpdateSQL(OutputElement blockElement, StringBuffer sbSQLStmt) {
    OutputElement columnElement;
    String property;
    HashMap valueMap = new HashMap();
    boolean needUnique = false;
    if (this.uniqueFields != null && uniqueFields.length > 0) {
        needUnique = true;
        // binarySearch below needs a sorted array; sorting also makes the WHERE clause list the
        // keys in natural String order.
        java.util.Arrays.sort(uniqueFields);
    }

    sqlParameters.clear();
    sbSQLStmt.append("UPDATE ");
    sbSQLStmt.append(this.tableName); sbSQLStmt.append(" SET ");
    List list = blockElement.getChildren();

    // Tracks whether a SET column has been written, so no leading comma appears when a key column
    // comes first.
    boolean firstColumn = true;
    for (int j = 0; j < list.size(); j++) {
      columnElement = (OutputElement) list.get(j);
      // unique fields go into the WHERE clause instead of the SET list
      if (needUnique &&
          java.util.Arrays.binarySearch(uniqueFields,columnElement.getName()) >= 0) {
        // Key values are held back for the WHERE clause; if a name repeats, the last text wins.
        valueMap.put(columnElement.getName(),columnElement.getText());
      }else{
        if (!firstColumn) {
          sbSQLStmt.append(DELIMITER);
        }
        firstColumn = false;
        sbSQLStmt.append(columnElement.getName()); sbSQLStmt.append(" = ");
        sbSQLStmt.append("?");
        sqlParameters.add(String.valueOf(columnElement.getText()));
      }
    }

    // Example: unique {ID} with ID=7, NAME=Ann gives "UPDATE ORDERS SET NAME = ? WHERE ID = ?"
    // with parameters "Ann","7". Without unique fields no WHERE is added, so the statement targets
    // every row of the table.
    if (needUnique){
        sbSQLStmt.append(" WHERE ");

        for (int j = 0; j < uniqueFields.length; j++){
            property = uniqueFields[j];
            sbSQLStmt.append(property); sbSQLStmt.append(" = ");
            sbSQLStmt.append("?");
            // A key absent from the row makes valueMap.get return null, which
            // String.valueOf(Object) turns into the string "null".
            sqlParameters.add(String.valueOf(valueMap.get(property)));
            if (j < uniqueFields.length - 1){
                sbSQLStmt.append(" AND ");
            }
        }
    }
  }

  /**
   * The row count from executeUpdate is discarded, so an UPDATE matching no rows raises nothing;
   * only an SQLException reaches the callers' fallback and cleanup.
   */
  private void executeSQL(String sql) throws SQLException {
    if (stmt != null)
      stmt.close();
    PreparedStatement ps = con.prepareStatement(sql);
    stmt = ps;
    for (int i = 0; i < sqlParameters.size(); i++) {
      // JDBC parameter indexes are 1-based, hence i + 1.
      ps.setString(i + 1, (String) sqlParameters.get(i));
    }
    ps.executeUpdate();
  }

    /**
     * Has an empty body, so every debug call in the write methods does nothing.
     */
    private void debug(String sql) {
    }
}
