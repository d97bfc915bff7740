/*
 * Stand-in for the maker's XML database system library (com.pelrivan.sys.util.FlexStringBuffer),
 * which can't be had: a growable text buffer with only the members this project calls.
 */
package com.pelrivan.sys.util;

public class FlexStringBuffer {

    private final StringBuilder buffer = new StringBuilder();

    public FlexStringBuffer append(String s) {
	buffer.append(s);
	return this;
    }

    public String toString() {
	return buffer.toString();
    }
}
