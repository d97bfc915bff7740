/*
 * Stand-in for the maker's XML database client (com.pelrivan.goxmldb.DatabaseMgr), which can't be had:
 * lists the databases, the sub-folders of the database folder (see SystemManager).
 */
package com.pelrivan.goxmldb;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

public class DatabaseMgr {

    private final File home;

    DatabaseMgr(File home) {
	this.home = home;
    }

    public Enumeration getDatabaseInfoEnum() throws XDBException {
	Vector infos = new Vector();
	File[] dbs = home.listFiles();
	Arrays.sort(dbs);
	for (int i = 0; i < dbs.length; i++) {
	    if (dbs[i].isDirectory())
		infos.add(new DatabaseInfo(dbs[i]));
	}
	return infos.elements();
    }

    public DatabaseInfo getDatabaseInfo(String name) throws XDBException {
	File db = new File(home, name);
	if (!db.isDirectory())
	    throw new XDBException("No database " + name);
	return new DatabaseInfo(db);
    }
}
