package com.pelrivan.goxmltransform.engine.input;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.Server;
import com.pelrivan.goxmldb.SystemManager;
import com.pelrivan.goxmldb.XConnection;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.XResultSet;
import com.pelrivan.goxmldb.XStatement;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.sys.util.FlexStringBuffer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

/**
 * This class reads data from GoXML Database into a input XML document file
 * by executing XQL.
 * This class calls XChg class to process input XML file.
 */
public class GOXMLDBInput extends XMLInput implements IXchgInput {
    
    /*
     * GoXML database server access userid.
     */
    private String userid = null;
    
    /*
     * GoXML database server access password.
     */
    private String passwd = null;
    
    /*
     * GoXML database server.
     */
    private Server server = null;
    
    /*
     * GoXML database server connection.
     */
    private XConnection connection = null;
    
    /*
     * XML resultset.
     */
    private XResultSet xrs = null;
    
    /*
     * GoXML database root tag name.
     */
    private String rootTag = null;
    
    /*
     * GoXML database server url.
     */
    private String url = null;
    
    /*
     * GoXML database name.
     */
    private String dbname = null;
    
    /*
     * The XQL query to query data from GoXML database.
     */
    private String xql = null;
    
    /*
     * The input XML file generated from GoXML database.
     */
    private String inputXML = null;
    
    /*
     * Xchg engine to process the input XML file.
     */
    private Xchg engine = null;
    
    private static final String classname = GOXMLDBInput.class.getName();
    
    private static final boolean DEBUG = false;

    /**
     * Constructor
     */
    public GOXMLDBInput() {
    }
    
    /**
     * Constructor
     * @param xql the XQuery
     */
    public GOXMLDBInput(String xql) {
        this.xql = xql;
    }
    
    /**
     * Constructor
     * @param xql the XQuery
     * @param userid database connection
     * @param passwd database connection
     */
    public GOXMLDBInput(String xql, String userid, String passwd) {
        // Values given here take precedence, since configure only fills userid, passwd and xql
        // while they are null or empty.
        this.xql = xql;
        this.userid = userid;
        this.passwd = passwd;
    }
    
    /**
     * Constructor
     * @param file real XQuery file object
     */
    public GOXMLDBInput(File file) throws TransformException {
        /*
         * Read the real XQuery from specify input file
         */
        FileInputStream fis = null;
        byte b[] = new byte[1024];
        StringBuffer xqlBuffer = new StringBuffer();
        
        try {
            fis = new FileInputStream(file);
            int length = 0;
            while ( (length=fis.read(b)) != -1) {
                xqlBuffer.append(new String(b, 0, length));
            }
            fis.close();
        } 
        catch (IOException e) {
            // On a read failure the constructor throws and xql stays unset. Only the file name,
            // not its path, is reported.
            throw new TransformException(3,
                "transform.msg.fileLoadProblem",
                new String[] {"GOXMLDB", file.getName(), e.getMessage()    
                });
        }
        // Surrounding whitespace is trimmed, so a file holding only whitespace leaves an empty
        // query, which configure may then replace with XQL.
        this.xql =xqlBuffer.toString().trim();
    }
    
    /**
     * Constructor
     * @param file real XQuery file object
     * @param userid database connection
     * @param passwd database connection
     */
    public GOXMLDBInput(File file, String userid, String passwd) throws TransformException {
        this(file);
        this.userid = userid;
        this.passwd = passwd;
    }

    /**
     * Implent IXchgInput interface
     * 
     * @override
     */
    public void close() throws IOException {
        try {
            if (connection!=null) {
                // Any open transaction is committed, not rolled back, before the connection is
                // closed.
                if (connection.isTransactionActive()) {
                    connection.commitTransaction();
                    debug("Close transaction: " + connection);
                }
                connection.close();
                debug("Close database connection.");
            }
            
            // Shutdown runs even when no connection was obtained, so a close() after a failed
            // connect still undoes SystemManager.init().
            SystemManager.shutdown();
            debug("Shutdown database.");
        }
        catch (XDBException xdbe) {
            // Database errors during close are only logged, never rethrown.
            Xchg.log.log( 2,
                new String [] { xdbe.toString()},
                "transform.msg.GoxmlDBError");
        }
    }

    /**
     * Implent IXchgInput interface
     * 
     * @override
     */
    public String getName() {
        return this.toString();
    }

    /**
     * Implent IXchgInput interface
     * 
     * @override
     */
    public void configure(Map inputConfig) {
        // URL, DBNAME and ROOT are always overwritten and become null when absent. USERNAME,
        // PASSWORD and XQL only fill values that are still null or empty.
        this.url = (String) inputConfig.get("URL");
        this.dbname = (String) inputConfig.get("DBNAME");
        this.rootTag = (String) inputConfig.get("ROOT");

        if (this.userid ==null || this.userid.length() ==0) {
            this.userid = (String) inputConfig.get("USERNAME");
        }
        if (this.passwd ==null || this.passwd.length() ==0) {
            this.passwd = (String) inputConfig.get("PASSWORD");
        }
        if (this.xql ==null || this.xql.length() ==0) {
            this.xql = (String) inputConfig.get("XQL");
        }
        
        debug("dbname:" + this.dbname + "  root:" + this.rootTag);
        // The password is masked even in debug output.
        debug("username:" + this.userid + " password:****");
    }

    /**
     * Implent IXchgInput interface
     * 
     * @override
     */
    public boolean process() throws IOException, TransformException {
        /*
         * If no real XQuery, then generate it
         */
        if (this.xql ==null || this.xql.length() ==0) {
            // A default query is built from DBNAME and ROOT only when neither the constructor nor
            // XQL supplied one.
            generateXQL();
        }
        /*
         * Connect to GoXML database
         */
        getConnection();
        /*
         * Execute XQuery
         */
        executeQuery();
        /*
         * Set the input XML file to BufferedReader, then call super
         * class to process.
         */
        XMLFile = new BufferedReader( new StringReader(inputXML) );
        // Always reports success. Failures surface as exceptions instead.
        super.process();

        return true;
    }

    /**
     * Implent IXchgInput interface
     * 
     * @override
     * @param engine XChg engine
     */
    public void setEngine(Xchg engine) {
        this.engine = engine;
        super.setEngine(engine);
    }
    
    /*
     * Get the database connection from GoXML database server
     */
    private void getConnection() throws IOException, TransformException {
        AuthenticationInfo authInfo = new AuthenticationInfo(this.userid, this.passwd);
        // Nothing has been opened yet, so this throw needs no cleanup.
        if (this.url ==null || this.url.length() ==0) {
            throw new TransformException(3,
                "transform.msg.GoxmlDBError",
                "Not privide goxml database url.");
        }

        try {
            SystemManager.init();
            debug("Server URL: " + this.url);
            server = SystemManager.getServerDirect(this.url);
            // These TransformExceptions bypass the XDBException handler below, so close() does not
            // run for them.
            if (server == null) {
                throw new TransformException(3,
                    "transform.msg.GoxmlDBError",
                    "Can not connect to GoXML DB server at " + this.url + " .");
            }
            debug("get GoXML DB Server: " + server);

            connection = server.getConnection(authInfo);
            if (connection == null) {
                throw new TransformException(3,
                "transform.msg.GoxmlDBError",
                    "Can not get connection at " + this.url + " .");
            }
            debug("get GoXML DB Connection: " + connection);
        }
        catch (XDBException xdbe) {
            // close() commits any active transaction, closes the connection and shuts down
            // SystemManager before the error is rethrown.
            try {
                close();
            }
            catch (IOException ioe) {
                // do nothing
            }
            xdbe.printStackTrace();
            throw new TransformException(3,
                "transform.msg.GoxmlDBError", xdbe.toString());
        }
    }
    
    /*
     * Execute XQuery to query XML document form GoXML database.
     * Because we don't know the real size of dataset, we choose to
     * use FlexStringBuffer to contain the output of this method.
     */
    private void executeQuery() throws IOException, TransformException {
        FlexStringBuffer fsb = new FlexStringBuffer();
        XStatement statement = null;
        
        if (this.xql ==null || this.xql.length() ==0) {
            throw new TransformException(3,
                    "transform.msg.GoxmlDBError",
                "Not privide XQuery.");
        }

        try {
            statement = connection.createStatement();
            debug("Create statement: " + statement);
            // A transaction is opened only if none is active. It is committed once all values have
            // been read.
            if (!connection.isTransactionActive()) {
                this.connection.beginTransaction();
                debug("Open transaction: " + connection);
            }
            this.xrs = statement.execute(this.xql,(short) 0);
            debug("Execute XQuery: " + this.xql);
            // The cursor is reset before the first value. Every value is appended to fsb in result
            // order.
            xrs.beforeFirst();
            while (xrs.nextValue()) {
                xrs.fsbGet(fsb,true);
            }
            
            if (connection.isTransactionActive()) {
                connection.commitTransaction();
                debug("Close transaction: " + connection);
            }
            statement.close();
            debug("Close statement: " + statement);
        }
        catch (XDBException xdbe) {
            // Same cleanup as in getConnection, so the caller gets a TransformException with
            // everything released.
            try {
                close();
            }
            catch (IOException ioe) {
                // do nothing
            }
            throw new TransformException(3,
                "transform.msg.GoxmlDBError", xdbe.toString());
        }
        /*
         * Generate the real input XML which contains the result
         * of XQuery execution
         */
        generateXML(fsb.toString());
    }
    
    /*
     * Generate a default XQuery to query all data from a GoXML database
     * If user don't specify a special result set, we using this default
     * XQuery.
     */
    private void generateXQL() throws TransformException {
        if(this.dbname ==null || this.dbname.length() ==0) {
            throw new TransformException(3,
                    "transform.msg.GoxmlDBError", 
                    "Not privide GoXML database name.");
        }
        if(this.rootTag ==null || this.rootTag.length() ==0) {
            throw new TransformException(3,
                "transform.msg.GoxmlDBError", 
                "Not privide GoXML database root name.");
        }
        this.xql = "ROOT('"+this.dbname+":"+this.rootTag+"')/*";
        debug("Generate XQuery is: "+this.xql);
    }
    
    /*
     * Generate a input XML file
     */
    private void generateXML(String docs) {
        // All result values are wrapped under one GOXMLDBROOT element, so several values still
        // form one document. An empty result yields just the declaration and an empty root.
        StringBuffer sb = new StringBuffer(docs);
        sb.insert(0, "<GOXMLDBROOT>\n");
        sb.append("\n</GOXMLDBROOT>");
        // The declaration is inserted last at position 0, so it ends up ahead of the root start
        // tag.
        sb.insert(0, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
        this.inputXML= sb.toString();
        debug("Generate input XML:\n" + this.inputXML);
    }
    
    /**
     * This method writes debug messages when DEBUG flag is turned on
     *
     * @param str     string containing debug message
     */
    private void debug(String str)
    {
        // DEBUG is a constant false, so nothing is printed unless it is changed.
        if (DEBUG) {
            System.out.println("*** " + classname + " - " + str);
        }
    }
}
