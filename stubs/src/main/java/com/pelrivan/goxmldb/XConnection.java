/*
 * Stand-in for the maker's XML database client (com.pelrivan.goxmldb.XConnection), which can't be had:
 * a connection to the database folder. Statements take effect at once; a transaction is only marked
 * open and committed.
 */
package com.pelrivan.goxmldb;

import java.io.File;

public class XConnection {

    private final File home;
    private boolean transaction;
    private boolean closed;

    XConnection(File home) {
	this.home = home;
    }

    public boolean isTransactionActive() throws XDBException {
	return transaction;
    }

    public void beginTransaction() throws XDBException {
	checkOpen();
	if (transaction)
	    throw new XDBException("A transaction is already active");
	transaction = true;
    }

    public void commitTransaction() throws XDBException {
	checkOpen();
	if (!transaction)
	    throw new XDBException("No transaction is active");
	transaction = false;
    }

    public void close() throws XDBException {
	closed = true;
    }

    public XStatement createStatement() throws XDBException {
	checkOpen();
	return new XStatement(home, null);
    }

    public XPreparedStatement prepareStatement(String statement) throws XDBException {
	checkOpen();
	return new XPreparedStatement(home, statement);
    }

    private void checkOpen() throws XDBException {
	if (closed)
	    throw new XDBException("Connection is closed");
    }
}
