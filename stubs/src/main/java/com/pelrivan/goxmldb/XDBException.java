/*
 * Stand-in for the maker's XML database client (com.pelrivan.goxmldb.XDBException), which can't be had:
 * the error every call of the stand-in reports.
 */
package com.pelrivan.goxmldb;

public class XDBException extends Exception {

    public XDBException(String message) {
	super(message);
    }
}
