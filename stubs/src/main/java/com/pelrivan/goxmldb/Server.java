/*
 * Stand-in for the maker's XML database client (com.pelrivan.goxmldb.Server), which can't be had:
 * the database folder (see SystemManager).
 */
package com.pelrivan.goxmldb;

import java.io.File;
import java.io.IOException;

public class Server {

    private final File home;

    Server(File home) {
	this.home = home;
    }

    public XConnection getConnection(AuthenticationInfo authInfo) throws XDBException {
	if (!home.isDirectory())
	    throw new XDBException("No database folder " + home);
	return new XConnection(home);
    }

    public ServerConfigMgr getServerConfigMgr(AuthenticationInfo authInfo) throws XDBException, IOException {
	if (!home.isDirectory())
	    throw new IOException("No database folder " + home);
	return new ServerConfigMgr(home);
    }
}
