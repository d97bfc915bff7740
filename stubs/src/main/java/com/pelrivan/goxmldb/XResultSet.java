/*
 * Stand-in for the maker's XML database client (com.pelrivan.goxmldb.XResultSet), which can't be had:
 * the values a statement returned, read one by one.
 */
package com.pelrivan.goxmldb;

import com.pelrivan.sys.util.FlexStringBuffer;

import java.util.List;

public class XResultSet {

    private final List values;
    private int current = -1;

    XResultSet(List values) {
	this.values = values;
    }

    public void beforeFirst() throws XDBException {
	current = -1;
    }

    public boolean nextValue() throws XDBException {
	if (current < values.size())
	    current++;
	return current < values.size();
    }

    /**
     * Appends the current value as XML text to the buffer.
     */
    public void fsbGet(FlexStringBuffer buffer, boolean serialize) throws XDBException {
	if (current < 0 || current >= values.size())
	    throw new XDBException("No current value");
	buffer.append((String) values.get(current));
    }
}
