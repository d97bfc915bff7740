/*
 * Stand-in for com.wutka.dtd.DTDException of the DTD parser version this code was written against;
 * dtdparser 1.21 has no such class. Unchecked, because the 1.21 parse methods declare only
 * IOException. MANY_ROOTS and NO_ROOT are the shared instances that RootCandidateDTDParser throws
 * and that callers compare by identity.
 */
package com.wutka.dtd;

public class DTDException extends RuntimeException {

    public static final DTDException MANY_ROOTS = new DTDException("There is more than one root element candidate.");

    public static final DTDException NO_ROOT = new DTDException("There is no root element candidate.");

    public DTDException(String message) {
	super(message);
    }
}
