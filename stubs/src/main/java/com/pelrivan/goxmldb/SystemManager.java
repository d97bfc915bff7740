/*
 * Stand-in for the maker's XML database client (com.pelrivan.goxmldb.SystemManager), which can't be had.
 * The stand-in server is a folder: the system property goxmldb.dir names it (default "goxmldb" under the
 * working directory), so separate runs see the same data. A database is a sub-folder, a root a folder in
 * that, and each document an <n>.xml file in the root's folder. Every URL reaches this one folder.
 */
package com.pelrivan.goxmldb;

import java.io.File;

public class SystemManager {

    static File getHome() {
	return new File(System.getProperty("goxmldb.dir", "goxmldb"));
    }

    public static void init() throws XDBException {
	File home = getHome();
	if (!home.isDirectory() && !home.mkdirs())
	    throw new XDBException("Cannot create the database folder " + home);
    }

    public static void shutdown() throws XDBException {
	// nothing is held between calls
    }

    public static Server getServerDirect(String url) throws XDBException {
	return new Server(getHome());
    }
}
