/*
 * Stand-in for the maker's XML database client (com.pelrivan.goxmldb.DatabaseInfo), which can't be had:
 * one database, a folder whose sub-folders are its roots (see SystemManager).
 */
package com.pelrivan.goxmldb;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

public class DatabaseInfo {

    private final File folder;

    DatabaseInfo(File folder) {
	this.folder = folder;
    }

    public String getName() {
	return folder.getName();
    }

    public Enumeration getRootInfoEnum() throws XDBException {
	Vector infos = new Vector();
	File[] roots = folder.listFiles();
	Arrays.sort(roots);
	for (int i = 0; i < roots.length; i++) {
	    if (roots[i].isDirectory())
		infos.add(new RootInfo(roots[i]));
	}
	return infos.elements();
    }
}
