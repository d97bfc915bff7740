/*
 * Stand-in for the maker's XML database client (com.pelrivan.goxmldb.SchemaInfo), which can't be had:
 * one schema, a file of the database folder (see SchemaMgr).
 */
package com.pelrivan.goxmldb;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class SchemaInfo {

    private final File file;

    SchemaInfo(File file) {
	this.file = file;
    }

    public String getSchemaText() throws XDBException {
	try {
	    return Files.readString(file.toPath());
	} catch (IOException e) {
	    throw new XDBException(e.toString());
	}
    }
}
