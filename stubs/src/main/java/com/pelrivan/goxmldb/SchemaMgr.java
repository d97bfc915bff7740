/*
 * Stand-in for the maker's XML database client (com.pelrivan.goxmldb.SchemaMgr), which can't be had:
 * the schemas of the database folder (see SystemManager). A schema is a file in that folder, named by
 * the schema name and holding the schema text (a DTD).
 */
package com.pelrivan.goxmldb;

import java.io.File;

public class SchemaMgr {

    private final File home;

    SchemaMgr(File home) {
	this.home = home;
    }

    public SchemaInfo getSchemaInfo(String name) throws XDBException {
	File schema = new File(home, name);
	if (!schema.isFile())
	    throw new XDBException("No schema " + name);
	return new SchemaInfo(schema);
    }
}
