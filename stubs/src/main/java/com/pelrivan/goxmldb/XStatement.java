/*
 * Stand-in for the maker's XML database client (com.pelrivan.goxmldb.XStatement), which can't be had.
 * It answers exactly the statement forms its callers send, on the database folder (see SystemManager):
 *   CREATE DATABASE db                      makes the database
 *   CREATE ROOT db:root                     makes the root in the database
 *   INSERT DOCUMENT PARAM $p INTO db:root   stores the document given in parameter $p (XPreparedStatement)
 *   ROOT('db:root')/*                       returns the stored documents of the root, in the order stored
 * Any other statement is refused with XDBException.
 */
package com.pelrivan.goxmldb;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XStatement {

    private static final String NAME = "([^\\s:'/]+)";
    private static final Pattern CREATE_DB = Pattern.compile("CREATE\\s+DATABASE\\s+" + NAME);
    private static final Pattern CREATE_ROOT = Pattern.compile("CREATE\\s+ROOT\\s+" + NAME + ":" + NAME);
    private static final Pattern INSERT = Pattern.compile("INSERT\\s+DOCUMENT\\s+PARAM\\s+(\\$\\w+)\\s+INTO\\s+" + NAME + ":" + NAME);
    private static final Pattern QUERY_ROOT = Pattern.compile("ROOT\\('" + NAME + ":" + NAME + "'\\)/\\*");

    private final File home;
    protected final String statement;
    protected final Map params = new HashMap();

    XStatement(File home, String statement) {
	this.home = home;
	this.statement = statement;
    }

    public XResultSet execute(String statement, short flags) throws XDBException {
	String text = statement == null ? "" : statement.trim();
	List values = new ArrayList();
	Matcher m;
	try {
	    if ((m = CREATE_DB.matcher(text)).matches()) {
		File db = new File(home, m.group(1));
		if (db.exists() || !db.mkdir())
		    throw new XDBException("Cannot create database " + m.group(1));
	    } else if ((m = CREATE_ROOT.matcher(text)).matches()) {
		File root = new File(database(m.group(1)), m.group(2));
		if (root.exists() || !root.mkdir())
		    throw new XDBException("Cannot create root " + m.group(1) + ":" + m.group(2));
	    } else if ((m = INSERT.matcher(text)).matches()) {
		File root = root(m.group(2), m.group(3));
		Object doc = params.get(m.group(1));
		if (doc == null)
		    throw new XDBException("Parameter " + m.group(1) + " is not set");
		File file = new File(root, String.format("%08d.xml", documents(root).length + 1));
		Files.writeString(file.toPath(), doc.toString());
	    } else if ((m = QUERY_ROOT.matcher(text)).matches()) {
		File[] docs = documents(root(m.group(1), m.group(2)));
		for (int i = 0; i < docs.length; i++) {
		    // the query selects each document's element, without an XML declaration
		    values.add(Files.readString(docs[i].toPath()).replaceFirst("^\\s*<\\?xml[^>]*\\?>\\s*", ""));
		}
	    } else {
		throw new XDBException("Unknown statement: " + statement);
	    }
	} catch (IOException e) {
	    throw new XDBException(e.toString());
	}
	return new XResultSet(values);
    }

    public void close() throws XDBException {
	params.clear();
    }

    private static File[] documents(File root) {
	File[] docs = root.listFiles(new FilenameFilter() {
		public boolean accept(File dir, String name) {
		    return name.endsWith(".xml");
		}
	    });
	Arrays.sort(docs);
	return docs;
    }

    private File database(String name) throws XDBException {
	File db = new File(home, name);
	if (!db.isDirectory())
	    throw new XDBException("No database " + name);
	return db;
    }

    private File root(String dbName, String rootName) throws XDBException {
	File root = new File(database(dbName), rootName);
	if (!root.isDirectory())
	    throw new XDBException("No root " + dbName + ":" + rootName);
	return root;
    }
}
