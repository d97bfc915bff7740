/*
 * Stand-in for the maker's XML database client (com.pelrivan.goxmldb.XPreparedStatement), which can't be
 * had: a statement given at prepare time whose $-parameters are set before it runs (see XStatement).
 */
package com.pelrivan.goxmldb;

import com.pelrivan.sys.util.FlexStringBuffer;

import java.io.File;

public class XPreparedStatement extends XStatement {

    XPreparedStatement(File home, String statement) {
	super(home, statement);
    }

    public void fsbSetParam(String name, FlexStringBuffer value) throws XDBException {
	params.put(name, value.toString());
    }

    public XResultSet execute(short flags) throws XDBException {
	return execute(statement, flags);
    }
}
