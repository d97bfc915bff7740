package com.pelrivan.goxmltransform.engine;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 *   This class is used to connect to a database.
 */
public class SQLDB {

    /**
     * Connection data read by openDBConnection(). The constructor, setDBConnectData and both
     * argument-taking overloads overwrite all four fields together.
     */
    protected String dBDriver;
    protected String dBURL;
    protected String dBLogin;
    protected String dBPassword;
    /**
     * Replaced on every successful openDBConnection(). It is null before the first connect and
     * after a failed reconnect.
     */
    public Connection myConnection;

    private String strSQLTerminator;
    /**
     * Updates are committed right away unless both this flag and inTransaction are true.
     */
    private boolean useTransactions = false;
    private boolean inTransaction = false;

    /**
     * This method creates an SQLDB object.
     */
    public SQLDB() {
    }

    /**
     * This method creates an SQLDB object and sets the connection data elements.
     */
    public SQLDB(String driver, String URL, String login, String password) {
        setDBConnectData(driver, URL, login, password);
    }

    /**
     * This method closes the database connection.
     */
    public void closeDBConnection() {
        try {
            if (myConnection != null) {
                myConnection.close();
            }
        } catch (Exception e) {
            // A failed close is logged, not thrown, so reconnecting in openDBConnection goes ahead
            // anyway.
            Xchg.log.log(2, new String[] {
                    "Could not close DB connection", Xchg.str(myConnection) },
                    null);
        }
    }

    /**
     * This method takes a SQL statement, executes it and returns an object. It
     * returns null if an error occurs executing the SQL or if a connection has
     * not been made to the database.
     * This method will return a ResultSet object containing the query result 
     * if called with a SELECT query. For other queries, the number of rows 
     * affected by the query is returned as an Integer object.
     * 
     */
    public Object executeSQL(String stmt) {

        Statement next_stmt;
        Object result;

        // Null here looks the same to the caller as null from a failed statement.
        if (myConnection == null) {
            return null;
        }
        try {
            next_stmt = myConnection.createStatement();
            // Only statements whose trimmed, upper-cased text begins with SELECT are run as
            // queries. For example "  select * from t" becomes "SELECT * FROM T" at index 0, so it
            // is a query. "insert into t select ..." finds SELECT past index 0, so it runs as an
            // update.
            if (stmt.trim().toUpperCase().indexOf("SELECT") != 0) {
                int error = next_stmt.executeUpdate(stmt);
                // Outside an open transaction each update is committed on its own. After
                // closeTransaction auto-commit stays off, so this explicit commit is what makes
                // the change stick.
                if ((!useTransactions() || !inTransaction()) && !myConnection.getAutoCommit()) {
                    myConnection.commit();
                }
                // The update count is returned boxed, so callers tell updates from queries by the
                // result's type.
                result = new Integer(error);
                Xchg.log.log(0, new String[] {
                        stmt,
                        new Integer(error).toString() },
                        TransformException.SQL_STMT);
            } else {
                // The ResultSet is returned open and still tied to next_stmt. The caller reads and
                // closes it.
                ResultSet rs = next_stmt.executeQuery(stmt);
                result = rs;
                Xchg.log.log(0, new String[] {
                        stmt,
                        Xchg.str(rs) },
                        TransformException.SQL_STMT);
            }
        } catch (SQLException se) {
            // Update and query failures alike are logged under SQL_UPDATE_ERROR with the statement
            // text.
            Xchg.log.log(0, new String[] {
                    se.getMessage(),
                    stmt },
                    TransformException.SQL_UPDATE_ERROR);
            return null;
        }
        return result;
    }

    /**
     * This method returns the names of all the tables in a database. It returns
     * null if the database connection could not be opened.
     */
    public Vector getTableNames() {
        // This always reconnects, replacing any existing myConnection with a fresh one.
        boolean success = false;
        /* attempt to open the DB connection */
        try {
            // A missing driver or URL, a driver class that can't be loaded and a connect failure
            // all end here with success false, so the method returns null.
            success = openDBConnection();
        } catch (TransformException te) {
            // a failed connection attempt leaves success false
        }

        if (success) {
            Vector table_names = new Vector();
            try {
                DatabaseMetaData dMeta;
                dMeta = myConnection.getMetaData();
                String usertables[] = { "TABLE" };
                // Null catalog, schema and name pattern mean no filtering. Only the "TABLE" type
                // is asked for.
                ResultSet result = dMeta.getTables(null, null, null, usertables);
                while (result.next()) {
                    // Column 3 of DatabaseMetaData.getTables is TABLE_NAME.
                    table_names.addElement(result.getString(3));
                }
                result.close();
            } catch (SQLException se) {
                // After a metadata error the names collected so far are still returned, not null.
                Xchg.log.log(0, new String[] { se.getMessage() },
                        TransformException.SQL_SELECT_ERROR);
            }
            return table_names;
        }
        return null;
    }

    /**
     * This method returns the names of all the tables in a database. 
     * A new connection is opened with the given data. It 
     * returns null if the database connection could not be opened.
     *
     * @param driver  A string containing the class name for the jdbc driver to use
     * @param URL  A string containing the url to the database. This URL is 
     * driver specific.
     *
     * @param login  A String containing the user name for the database.
     * @param password  A String containing the password for the database.
     * @return    A Vector containing the name of every table in the database.
     */
    public Vector getTableNames(String driver, String URL, String login, String password) {
        // The stored connection data is replaced, so later no-argument calls reuse these values.
        dBLogin = login;
        dBPassword = password;
        dBDriver = driver;
        dBURL = URL;

        return getTableNames();
    }

    /**
     * This method loads the driver and attempts to open a database connection.
     *
     * @return  True if the connection attempt was successful.
     */
    public boolean openDBConnection()
        throws TransformException {
        /* return false if everything needed isn't set up yet */
        if (dBDriver == null || dBURL == null) {
            // Login and password may be null. Only a missing driver or URL stops the attempt, and
            // that is logged and returned as false, not thrown.
            Xchg.log.log(2, new String[] { Xchg.str(dBDriver),
                    Xchg.str(dBURL) }, TransformException.NO_DRIVER_OR_URL);
            return false;
        }

        try {
            // Loading the class lets the JDBC driver register itself with DriverManager.
            Class.forName(dBDriver); /* load driver */
        } catch (ClassNotFoundException cnfe) {
            throw new TransformException(3,
                    TransformException.CLASS_NOT_FOUND, new String[] { dBDriver });
        }
        // The old connection is dropped before the new one is tried. If getConnection then fails,
        // myConnection stays null.
        if (myConnection != null) /* close current connection */
        {
            closeDBConnection();
            myConnection = null;
        }
        try {
            myConnection = DriverManager.getConnection(dBURL, dBLogin, dBPassword);
            return true;
        } catch (SQLException se) {
            // The password is masked as "****" so it never reaches the message parameters.
            throw new TransformException(3,
                    TransformException.DB_CONNECTION_ERROR,
                    new String[] { dBURL, dBLogin, "****" });
        }

    }

    /**
     * This method loads a drivers and attempts to open a database connection.
     *
     * @param driver  A string containing the class name for the jdbc driver to use
     * @param URL  A string containing the url to the database. This URL is 
     * driver specific.
     *
     * @param login  A String containing the user name for the database.
     * @param password  A String containing the password for the database.
     */
    public void openDBConnection(String driver, String URL, String login,
            String password) throws TransformException {
        dBLogin = login;
        dBPassword = password;
        dBDriver = driver;
        dBURL = URL;
        // The boolean result is dropped, so a missing driver or URL only shows up in the log.
        openDBConnection();

    }

    /**
     * This method saves information needed to open a database connection
     *
     * @param driver  A string containing the class name for the jdbc driver to use
     * @param URL  A string containing the url to the database. This URL is 
     * driver specific.
     *
     * @param login  A String containing the user name for the database.
     * @param password  A String containing the password for the database.
     *
     */
    public void setDBConnectData(String driver, String URL, String login,
            String password) {
        dBLogin = login;
        dBPassword = password;
        dBDriver = driver;
        dBURL = URL;

    }

    /**
     * This method returns the indicator of whether transactions should be used or not.
     */
    public boolean useTransactions() {
        return useTransactions;
    }

    /**
     * This method sets the indicator whether database transactions should be
     * used or not.
     */
    public void useTransactions(boolean newUseTransactions) {
        useTransactions = newUseTransactions;
    }

    /**
     * This method marks the beginning of a database transaction.
     */
    public void openTransaction() {
        // Calls don't nest: a second openTransaction does nothing, and one closeTransaction ends
        // it.
        if (inTransaction) {
            return;
        }
        try {
            // myConnection must already be open. If switching auto-commit off fails, that is only
            // logged, and the transaction is still marked open.
            myConnection.setAutoCommit(false);
        } catch (SQLException se) {
            Xchg.log.log(2, new String[] { se.getMessage() },
                    TransformException.SQL_CONFIGURE_ERROR);
        }
        inTransaction = true;
    }

    /**
     * This method closes a database transaction.
     */
    public void closeTransaction() {
        try {
            if (!inTransaction) {
                // Without an open transaction this rolls back whatever is uncommitted instead of
                // committing.
                myConnection.rollback();
            } else {
                myConnection.commit();
            }
        } catch (SQLException se) {
            // The log reads "COMMIT" even when the rollback is what failed.
            Xchg.log.log(0, new String[] { se.getMessage(),
                    "COMMIT" }, TransformException.SQL_UPDATE_ERROR);
        }
        // Cleared even if commit or rollback failed, so the next update in executeSQL commits
        // immediately.
        inTransaction = false;
    }

    /**
     * This method returns whether it's in a transaction or not.
     */
    public boolean inTransaction() {
        return inTransaction;
    }
}
