/*
 * Stand-in for the maker's XML database client (com.pelrivan.goxmldb.ServerConfigMgr), which can't be had:
 * the way to the database and schema listings of the database folder (see SystemManager).
 */
package com.pelrivan.goxmldb;

import java.io.File;

public class ServerConfigMgr {

    private final File home;

    ServerConfigMgr(File home) {
	this.home = home;
    }

    public DatabaseMgr getDatabaseMgr() throws XDBException {
	return new DatabaseMgr(home);
    }

    public SchemaMgr getSchemaMgr() throws XDBException {
	return new SchemaMgr(home);
    }
}
