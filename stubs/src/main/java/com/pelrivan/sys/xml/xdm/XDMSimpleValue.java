/*
 * Stand-in for the maker's XML database system library (com.pelrivan.sys.xml.xdm.XDMSimpleValue),
 * which can't be had: an opaque value passed to BXDocHandler events.
 */
package com.pelrivan.sys.xml.xdm;

public class XDMSimpleValue extends XDMValue {
}
