/*
 * Stand-in for com.pelrivan.util.SNG, the product's licence-key checker, which can't be had.
 * It reads a key from the key file, but refuses every key: serialVerify never answers 0 (valid).
 */
package com.pelrivan.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class SNG {

    /**
     * @return the first line of the key file, or null if the file can't be read
     */
    public static String getSerialNum(File keyFile) {
	try {
	    BufferedReader reader = new BufferedReader(new FileReader(keyFile));
	    try {
		return reader.readLine();
	    } finally {
		reader.close();
	    }
	} catch (IOException ioe) {
	    return null;
	}
    }

    /**
     * @return -1 (invalid) for every key: no key can be checked without the real checker
     */
    public static int serialVerify(String serialNum, char product) {
	return -1;
    }
}
