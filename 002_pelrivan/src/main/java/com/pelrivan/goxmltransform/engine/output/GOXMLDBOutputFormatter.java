/*
 * Stores transformed XML in a GoXML database rather than in the supplied writer, which none of the
 * methods use. The calls run in order: configure reads the connection settings; writeHeader
 * connects and creates the database and its root; writeTable or writePipeLineBlock insert
 * documents; writeFooter commits and shuts down. Each element is name-checked, serialized with the
 * inherited XMLOutputter and sent to insertDocs as a parameter of one INSERT statement. The
 * transaction lives on the shared connection: write methods begin one when none is active, and it
 * is committed at the end of a table, at a null pipeline block or on close. Database errors close
 * everything and are rethrown as TransformException code 3.
 */
package com.pelrivan.goxmltransform.engine.output;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.DatabaseInfo;
import com.pelrivan.goxmldb.DatabaseMgr;
import com.pelrivan.goxmldb.Server;
import com.pelrivan.goxmldb.ServerConfigMgr;
import com.pelrivan.goxmldb.SystemManager;
import com.pelrivan.goxmldb.XConnection;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.XPreparedStatement;
import com.pelrivan.goxmldb.XResultSet;
import com.pelrivan.goxmldb.XStatement;
import com.pelrivan.goxmltransform.engine.OutputElement;
import com.pelrivan.goxmltransform.engine.Table;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.util.TransformUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.IllegalNameException;
import org.jdom.output.XMLOutputter;

public class GOXMLDBOutputFormatter extends XMLOutputter implements OutputFormatter
{
	private  String userid = null; 
	private  String passwd = null; 	
	private  Server server = null;
	private  XConnection connection = null;
	private  String rootTag = null;
	private  String url = null;
	private  String dbname = null;	
	/**
	 * Database name mapped to the list of its root names, as filled by getDatabaseMap.
	 */
	private  Map databaseMap = new HashMap();
	
	private static final int DEFAULT_INDENT_SIZE = 4;
	private int indentSize = DEFAULT_INDENT_SIZE;
	private static boolean DEBUG = false;
	private Xchg engine = null;
	private static final String classname = GOXMLDBOutputFormatter.class.getName();
	public static final String CREATE_DB = "CREATE DATABASE ";
	public static final String CREATE_ROOT = "CREATE ROOT ";
	/**
	 * The "$p" placeholder is bound by insertDocs, so the document text is never concatenated into
	 * the query.
	 */
	public static final String INSERT_DOCS = "INSERT DOCUMENT PARAM $p INTO ";
	public static final String PARAM_CONST = "$p";
		
	public GOXMLDBOutputFormatter(Xchg engine){
		this.engine = engine;
	}
	
	public String getClassname(){
		return classname;
	}
	
	public void writeFooter(BufferedWriter writer) throws 
					java.io.IOException, TransformException{ 	
		close();
	}
	
	/**
	 * Any active transaction is committed before the connection closes, so pending inserts are
	 * kept. SystemManager is shut down even when no connection was opened. XDB errors are logged,
	 * not thrown.
	 */
	public void close() throws java.io.IOException{
		
		try {
			if (connection != null) {
				if (connection.isTransactionActive()) {
		    		connection.commitTransaction();
		    		debug("Close transaction: " + connection);
		    	}
		    	connection.close();
		    	debug("Close database connection.");
		    }
		    SystemManager.shutdown();
		    debug("Shutdown database.");
		} catch (XDBException xdbe){
			Xchg.log.log(2, new String[]{xdbe.toString()}, "transform.msg.GoxmlDBError");
		}

	}
	
	public void writeHeader(BufferedWriter writer) throws java.io.IOException, 
								TransformException{
		getConnection();
		// Any XDBException from createDatabase is taken to mean the database already exists, and
		// only the root is then created. A failure there is likewise taken to mean the root
		// exists.
		try{
			createDatabase();
			createRoot();
		} catch (XDBException xdbe1){
			debug("Database -- \"" + dbname + "\" -- existed already!");
			try {
				createRoot();
			} catch (XDBException xdbe2){
				debug("Root -- \"" + rootTag + "\" -- existed already!");
			}
		}
		// Configures the inherited XMLOutputter, so that each inserted document is indented and
		// line-broken.
		setIndentSize(indentSize);
		setNewlines(true);
	}

	public void configure(Map props){
		url = (String) props.get("URL");
		dbname = (String) props.get("DBNAME");
		rootTag = (String) props.get("ROOT");
		// Credentials are taken only while still unset, so a later configure call keeps the first
		// user and password. URL, database name and root are replaced on every call.
		if (userid == null || userid.length() == 0)
			userid = (String) props.get("USERNAME");
		if (passwd == null || passwd.length() == 0)
			passwd = (String) props.get("PASSWORD");
		String size = (String) props.get("INDENT");
		if (size != null && size.length() > 0)
		{
		    try
		    {
				// Example: "2" gives an indent of 2, while "abc" falls back to 4.
				indentSize = Integer.parseInt(size);
		    }
		    catch (NumberFormatException nfe)
		    {
				indentSize = DEFAULT_INDENT_SIZE;
            }
        }
		debug("dbname:" + dbname + "  root:" + rootTag);
		debug("username:" + userid + " password:" + (passwd == null ? null : "****"));
	}

	public void writePipeLineBlock(Table table, OutputElement blockElement,
								   BufferedWriter writer)
								throws java.io.IOException, TransformException{
		
		// A non-null block is inserted inside an open transaction but not committed. A null block
		// marks the end of the pipeline and commits whatever is pending.
		if (blockElement != null) {
			verifyElement(blockElement);
			// The whole tree is verified before serializing, so an illegal name anywhere means
			// nothing from this block is inserted.
			String output = outputString(blockElement);
			try{
		    	if (connection.isTransactionActive() == false) {
		    		connection.beginTransaction();
		    		debug("Open Transaction.");
		    	}
		    	insertDocs(output);
        	} catch (XDBException xdbe){
        		try {
        			close();
        		} catch (IOException ioe) {}
        		throw new TransformException(3, "transform.msg.GoxmlDBError", xdbe.toString());
        	}
        } else {
        	try{
	    		if (connection.isTransactionActive()) {
	        		connection.commitTransaction();
	        		debug("Close Transaction.");
	        	}
        	} catch (XDBException xdbe){
        		try {
        			close();
        		} catch (IOException ioe) {}
        		throw new TransformException(3, "transform.msg.GoxmlDBError", xdbe.toString());
        	}
        }
	}

	public void writeTable(Table table, BufferedWriter writer)
							throws java.io.IOException, TransformException{
		OutputElement tableBlock = table.getOutputTree().getBuildedTree();
		// The builder is reset before verification, so it is reset even when verification then
		// throws.
		table.getOutputTree().resetBuilder();
		verifyElement(tableBlock);
		
		try{
	    	if (!connection.isTransactionActive()) {
	    		connection.beginTransaction();
	    		debug("Open Transaction.");
	    	}  	
			
			// Each top-level child becomes its own document, and the table root itself is not
			// stored. Example: a root with 3 children gives 3 inserts, committed once after the
			// loop.
			Iterator subElements = tableBlock.getChildren().iterator();
			while (subElements.hasNext()) {
	    		OutputElement subElement = 
	    				(OutputElement) subElements.next();
	    		String output = this.outputString(subElement);
	    		insertDocs(output);
    		}
    		if (connection.isTransactionActive()) {
        		connection.commitTransaction();
        		debug("Close Transaction.");
        	}
    	} catch (XDBException xdbe){
    		try {
    			close();
    		} catch (IOException ioe) {}
    		throw new TransformException(3, "transform.msg.GoxmlDBError", xdbe.toString());
    	}
	}
	
	/**
	 * Checks URL, database name and root in that order, and throws for the first that is missing
	 * or empty. Only then does it start SystemManager and open the connection that all later
	 * methods use.
	 */
	private void getConnection() throws 
						java.io.IOException, TransformException {
		
	    // Built before the checks, so a null user or password reaches the server as is.
	    AuthenticationInfo authInfo = new AuthenticationInfo(userid, passwd);
		if (url == null || url.length() == 0)
			throw new TransformException(
					3,
					"transform.msg.GoxmlDBError",
					"Not privide goxml database url.");
		else if (dbname == null || dbname.length() == 0)
			throw new TransformException(
					3,
					"transform.msg.GoxmlDBError",
					"Not privide goxml database name.");
		else if (rootTag == null || rootTag.length() == 0)
			throw new TransformException(
					3,
					"transform.msg.GoxmlDBError",
					"Not privide goxml database root name.");
				
	    try{
	    	
	    	SystemManager.init();
	    	debug("Server URL: " + url);
	        server = SystemManager.getServerDirect (url);
	        // A null server or connection is reported as a TransformException without closing
	        // anything.
	        if ( server == null )
	        {
	        	throw new TransformException(
						3,
						"transform.msg.GoxmlDBError", 
						"Can not connect to GoXML DB server at " 
						+ url + " .");
	        }
	        debug("get GoXML DB Server: " + server);
	        
	        connection = server.getConnection(authInfo);
	        if ( connection == null )
	        {
	        	throw new TransformException(
						3,
						"transform.msg.GoxmlDBError", 
						"Can not get connection at " 
						+ url + " .");
	        }
	        debug("get GoXML DB Connection: " + connection);
	                
	        return;
	    } catch (XDBException xdbe){
	    	try {
	    		close();
	    	} catch (IOException ioe) {}
	    	xdbe.printStackTrace();
	    	throw new TransformException(3, "transform.msg.GoxmlDBError", xdbe.toString());
	    }

	}
	
	/**
	 * Walks the tree depth-first and checks every node name with TransformUtils. An illegal name
	 * is reported with code 3 and the JDOM message.
	 */
	private void verifyElement(OutputElement element) throws TransformException{
		String name = element.getName();
		try{
			TransformUtils.verifyXMLElement(name);
		} catch (IllegalNameException ine) {
			throw new TransformException(3, "transform.msg.XMLOutputElementIllegal", ine.getMessage());
		}
		Iterator iterator = element.getChildren().iterator();
		while (iterator.hasNext()) {
			OutputElement childElement = (OutputElement)iterator.next();
			verifyElement(childElement);
		}
	}
	
	private void getDatabaseMap(Server server, AuthenticationInfo authInfo) throws 
						java.io.IOException, TransformException {
		

	    List rootNames = new ArrayList();
	    try{
	    	ServerConfigMgr scm = server.getServerConfigMgr(authInfo);
	        debug("Get Server Config Manager: " + scm);
	        if ( scm == null )
	        {
	        	throw new TransformException(
						3,
						"transform.msg.GoxmlDBError",
						"Could not get Server Config Manager.");
	        }
	        DatabaseMgr dbm = scm.getDatabaseMgr();
			debug("Get Database Manager: " + dbm);
			Enumeration enu =  dbm.getDatabaseInfoEnum();
			
			while (enu.hasMoreElements())
			{
				DatabaseInfo dbi = (DatabaseInfo) enu.nextElement();
				debug("Get Database Name[" + dbi.getName() + "]");
				// A fresh list for each database keeps each entry's roots separate. A repeated
				// database name would replace the earlier entry.
				rootNames = new ArrayList();
				Enumeration en = dbi.getRootInfoEnum();
				while (en.hasMoreElements()) {
					String rootname = (String) en.nextElement();
					rootNames.add(rootname);
					debug("Get Root Name--" + rootname);
				}
				databaseMap.put(dbi.getName(), rootNames);
			}
			return;
		} catch (XDBException xdbe){
			try {
				close();
			} catch (IOException ioe) {}
    		xdbe.printStackTrace();
    		throw new TransformException(3, "transform.msg.GoxmlDBError", xdbe.toString());
    	}
	}    	
	
	/**
	 * Runs in its own transaction and commits before returning, so the database exists before
	 * createRoot refers to it.
	 */
	private void createDatabase() throws XDBException {
		if (!connection.isTransactionActive()) {
		    connection.beginTransaction();
		    debug("Open Transaction.");
		} 
	    XStatement xs = connection.createStatement();
	    debug("Create statement: " + xs);
	    String query = CREATE_DB + dbname;
	    debug("Create Database Query: " + query);
	    XResultSet result = xs.execute(query, (short) 0); 
	    debug("Created Database: " + result);    
	    if (connection.isTransactionActive()) {
    		connection.commitTransaction();
    		debug("Close Transaction.");
    	}
	    xs.close(); 
	}
		
	private void createRoot() throws XDBException {
		if (!connection.isTransactionActive()) {
		    connection.beginTransaction();
		    debug("Open Transaction.");
		} 
	    XStatement xs = connection.createStatement();
	    debug("Create statement: " + xs);
	    // The root is addressed as database:root, e.g. "CREATE ROOT orders:order" for database
	    // "orders" and root "order".
	    String query = CREATE_ROOT + dbname + ":" + rootTag;
	    debug("Create Root Query: " + query);
	    XResultSet result = xs.execute(query, (short) 0); 
	    debug("Created Root: " + result);
	    if (connection.isTransactionActive()) {
    		connection.commitTransaction();
    		debug("Close Transaction.");
    	}
	    xs.close(); 
	}
	
	/**
	 * Does not commit; the callers decide when the transaction ends.
	 */
	private void insertDocs(String outputDoc) throws XDBException{
	    String query = INSERT_DOCS + dbname + ":" + rootTag;
	    debug("Insert Query: " + query);
	    XPreparedStatement prstmt = connection.prepareStatement(query); 
	    FlexStringBuffer fsb = new FlexStringBuffer();
	    fsb.append(outputDoc);
	    prstmt.fsbSetParam(PARAM_CONST, fsb);
	    debug("Param Set");
	    prstmt.execute((short) 1);
	    debug("Pipeline block:" + outputDoc);
	    prstmt.close();
	}
	
	/**
	 * DEBUG is a static false, so these messages print only if it is changed in code.
	 */
	private void debug(String message){
		if (DEBUG)
			System.out.println("---" + message);
	}
}
