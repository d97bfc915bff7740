package com.pelrivan.goxmltransform.editor.util;

import com.pelrivan.goxmltransform.editor.gui.mapping.Data;
import com.pelrivan.goxmltransform.editor.gui.mapping.Input;
import com.pelrivan.goxmltransform.editor.gui.mapping.MapRule;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceData;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetTreeModel;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Utility to JDBC Data Sources
 */


public class DBUtils {

        //turn on debug messages
        private final static boolean DEBUG=false; //turn on for debugging

        //private method to debug messages if DEBUG is true
        private void debug(String aValue) {
            if(DEBUG){
                System.out.println("DBUtils: "+aValue);
            }
        }

        /**
         * These are shared by both constructors, process and close. close() releases whichever of
         * them were set.
         */
        private DatabaseMetaData dbMetaData;
        private Connection connection;
        private Statement statement;
        private ResultSet resultSet;
        private ArrayList tables;
        private List tableList;

        /**
     * Gets a ResultSet
     * @return
     */
      public ResultSet getTableResultSet() {
            // After the first constructor this is the table listing from the metadata, still open.
            // After the second constructor it is the last query's result, which that constructor
            // has already closed.
            return resultSet;
      }

      /**
       * Constructor
       * @param aUrl
       * @param aDriver
       * @param aUserName
       * @param aPass
       * @throws EditorException
       */
      public DBUtils(String aUrl,String aDriver,String aUserName,String aPass) throws EditorException {
          // Leaves the connection and the listing open so the caller can read getTableResultSet,
          // and the caller must call close(). The four nulls ask for all catalogs, schemas, table
          // names and types. tables stays null here, so the updateTree methods need the other
          // constructor.
          try {
              //connect to database
              connect(aUrl,aDriver,aUserName,aPass);
              dbMetaData = connection.getMetaData();
              debug("dbMetaData:"+dbMetaData);
              resultSet= dbMetaData.getTables(null,null,null,null);
              debug("resultSet:"+resultSet);
              tableList = new ArrayList();

          } catch(Exception e) {
              debug("e:"+e);
              throw new EditorException(
                  "Unable to load data from database due to the following error: {0}", e.getMessage());
          }
      }

      /**
       * Called to return statement and resultset prarems
       *
       * @param aUrl
       * @param aDriver
       * @param aUserName
       * @param aPass
       * @param aTable
       * @param aSql
       * @throws EditorException
       */

     public DBUtils(String aUrl,String aDriver,String aUserName,String aPass,String aTable,String aSql)  throws EditorException {

          // On a connection failure, whatever was already opened is closed before the
          // EditorException is thrown.
          try {
               connect(aUrl,aDriver,aUserName,aPass);
               statement = connection.createStatement();
          } catch(Exception e) {
              close();
              throw new EditorException(
                  "Unable to connect to the {0} database.", e.getMessage());

          }

          // A non-blank SQL query takes precedence and yields a single entry named JDBC_TABLES.
          // Otherwise aTable is a ';' list, so "ORDERS; ITEMS" gives ORDERS and ITEMS. A ';' only
          // at position 0 does not split, so ";A" stays one name. A null aTable with no query ends
          // in the EditorException below.
          try {
              //We will add the table names to this ArrayList
              ArrayList tableNames = new ArrayList();

              debug("aTable:"+aTable+",aSql:"+aSql);

              //get table names to process
              if(aSql!=null && aSql.trim().length()>0) {

                  // if sql query was set by user, then set name
                  tableNames.add("JDBC_TABLES");

              } else {
                  //since a sql query was not set, we can assume the user
                  //set a ';' delimited list table names.  We can parse the list and add each
                  //table name to the ArrayList
                  if(aTable.indexOf(";")>0) {

                      StringTokenizer st = new StringTokenizer(aTable,";");
                      while (st.hasMoreTokens()) {
                          tableNames.add(st.nextToken().trim());
                      }
                  } else {
                      tableNames.add(aTable);
                  }
              }

              //Process the table names
              process(tableNames,aTable,aSql);

          } catch(Exception e) {
              close();
              throw new EditorException(
                  "Unable to load data from database due to the following error: {0}", e.getMessage());
          } finally{
              // This runs on success too, so the connection never outlives this constructor.
              // process has already copied everything the trees need into Table objects, which
              // lets updateTree run without a connection. close() may run twice after the catch,
              // and closing already closed JDBC objects has no effect.
              close();
          }
      }

      /**
       * Processes resultset
       * @param tableNames
       * @param aTable
       * @param aSql
       * @throws SQLException
       */
      private void process(ArrayList tableNames,String aTable,String aSql) throws SQLException {

          //List that holds all the tables and columns to
          //be added to the source and target data models
          tables = new ArrayList();


          //Iterate through the names of the tables passed
          for (int i=0; i<tableNames.size(); i++) {

              // Each name produces one Table holding its column names and the values from the
              // first row.
              String tName = tableNames.get(i).toString();

              //Instantiate a Table object.
              Table table = new Table(tName);

              String sql;

              if(aSql!=null && aSql.trim().length()>0) {
                  //use the sql statement provided by the user
                  sql = aSql;
                  resultSet = statement.executeQuery(sql);

              } else {
                  //create a sql statement with the table name
                  sql = "SELECT * FROM "+tName;

                  //Build an identical sql query with a quoted table name for MicroSoft Access
                  String sqlAccess = "SELECT * FROM \"" + tName+ "\"";

                  // The double-quoted name is tried first. If that throws, the unquoted form runs,
                  // and any failure from it propagates to the caller.
                  try {
                      //the quoted table name works for Access
                      resultSet = statement.executeQuery(sqlAccess);

                  } catch (Exception e) {
                      //fall back to the unquoted query
                      resultSet = statement.executeQuery(sql);
                  }
              }

              debug("sql:"+sql);

              //Instantiate the ResultSetMetaData so that return
              //columns may be retrieved
              ResultSetMetaData rsmd = resultSet.getMetaData();

              //Get the columns
              int columncount = rsmd.getColumnCount();

              debug("columncount:"+columncount);



              //variable to check if resultset contains any data
              boolean hasData=false;

              // Only the first row is read, and it serves as sample values. A SQL NULL or the text
              // "null" becomes "", and every value is trimmed.
              if (resultSet.next()) {

                  //Set to true since we have resultset data
                  hasData = true;

                  //The columns in a JDBC result set start with the index 1
                  //Iterate through the columns
                  for (int r=1; r<=columncount; r++) {

                              //Get each column name
                              String colName = rsmd.getColumnName(r);
                              debug("column_name["+colName);

                              //add column name to table object
                              table.addColumnName(colName);

                              //Get the data from the row using the column index
                              String colValue = resultSet.getString(r);

                              if(colValue==null || colValue.equals("null")) {
                                  colValue = "";  //No value for element
                              }

                              //Trim any leading and trailing blanks
                              colValue = colValue.trim();

                              //Add the value to the Table object
                              table.addColumnValues(colValue);
                  }

              }

              debug("hasData:"+hasData);

              // For an empty result the columns still get their names, each paired with "", so the
              // name and value lists keep the same length.
              if(hasData==false) {

                  //We have a resultset, however, it's empty
                  // - so add column but no value
                  for (int er=1; er<=columncount; er++) {
                      String colName = rsmd.getColumnName(er);

                      debug("column_name["+colName);

                      table.addColumnName(colName);
                      //Blank space for value
                      table.addColumnValues("");
                  }

              }

              //add to Array
              tables.add(table);
          }

      }

      /**
       * Class to hold table object
       */
      class Table {

          /**
           * columnNames and columnValues are parallel lists, so index i of each belongs to the
           * same column. The source updateTree reads both by that shared index.
           */
          String name;
          ArrayList columnNames;
          ArrayList columnValues;

          public Table(String aName) {
              this.name = aName;
              this.columnNames = new ArrayList();
              this.columnValues = new ArrayList();
          }

          //returns table name
          public String getName() {
              return this.name;
          }

          //adds column name
          public void addColumnName(String column) {
              columnNames.add(column);
          }

          //returns list of column name
          public ArrayList getColumnNames() {
              return columnNames;
          }

          //adds column values
          public void addColumnValues(String column) {
              columnValues.add(column);
          }

          //returns list of column values
          public ArrayList getColumnValues() {
              return columnValues;
          }

      }

     /**
      * Method used to connect to database
      *
      * @param aUrl
      * @param aDriver
      * @param aUserName
      * @param aPass
      * @throws Exception
      */
  private void connect(String aUrl,String aDriver,String aUserName,String aPass) throws Exception {

         //Load the jdbc driver
         Class.forName(aDriver).newInstance();

         // Create a connection to the database
         connection = DriverManager.getConnection (
            aUrl, aUserName, aPass);
  }

  /**
   * Closes connections
   */
    public void close() {
        // Closes the result set, then the statement, then the connection. An SQLException ends the
        // sequence at that point and is not reported.
        try {
            if(resultSet!=null) {
                resultSet.close();
            }

            if(statement!=null) {
                statement.close();
            }

            if(connection!=null) {
                connection.close();
            }

        } catch (SQLException e) {}

    }
    /**
     * Updates the source tree
     * @param aModel
     * @throws EditorException
     */
    public void updateTree(DefaultTreeModel aModel)throws EditorException {


         // Puts every column of every table directly under the root, one level deep, each with its
         // sample value; tables are not grouped. The connection is closed afterwards, even on
         // failure.
         try {
             //Get the root node
             DefaultMutableTreeNode root = (DefaultMutableTreeNode)aModel.getRoot();

            for(int at=0; at<tables.size(); at++) {

                Table table = (Table) tables.get(at);

                ArrayList columnNameList = table.getColumnNames();
                ArrayList columnValueList = table.getColumnValues();

                 for(int i=0; i<columnNameList.size(); i++) {

                         //Insert the column into the Source DefaultTreeModel
                        aModel.insertNodeInto(new DefaultMutableTreeNode(new SourceData(
                            columnNameList.get(i).toString(),1,columnValueList.get(i).toString())),
                                root,root.getChildCount());

                 }
            }

         } catch(Exception e) {
             throw new EditorException(
                  "Unable to load data from database due to the following error: {0}", e.getMessage());

         } finally{
             close();
         }
    }

    /**
     * Updates the target tree - Calls the TargetTreeModel
     * @param aModel
     * @throws EditorException
     */
    public void updateTree(TargetTreeModel aModel) throws EditorException {

         // The root is renamed JDBC_TABLES. Each table becomes a child node built with 0, and its
         // columns become that node's children, built with 1, without values.
         try {

             //Get the root node
             DefaultMutableTreeNode root = (DefaultMutableTreeNode)aModel.getRoot();

             //update the root name to "JDBC_TABLES"
             root.setUserObject(new MapRule("JDBC_TABLES",new Input(),Data.PARENT)) ;

             for(int at=0; at<tables.size(); at++) {

                 Table table = (Table) tables.get(at);

                 //Add table node
                 DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode(
                              new MapRule(table.getName(),new Input(),Data.PARENT));
                 aModel.insertNodeInto(tableNode,root,root.getChildCount());


                 ArrayList columnNameList = table.getColumnNames();

                 for(int i=0; i<columnNameList.size(); i++) {

                         //Insert the column into the TargetTreeModel
                            aModel.insertNodeInto(new DefaultMutableTreeNode(new MapRule(
                                columnNameList.get(i).toString(),new Input(),Data.ELEMENT)),
                                    tableNode,tableNode.getChildCount());


                 }

             }

          } catch(Exception e) {
              debug("updateTree,e:"+e);
              throw new EditorException(
                  "Unable to load data from database due to the following error: {0}", e.getMessage());
          } finally {
              close();
          }
    }
}
