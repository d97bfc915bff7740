/*
 * Stand-in for the maker's XML database client (com.pelrivan.goxmldb.RootInfo), which can't be had:
 * one root, a folder of documents (see SystemManager). The name of the root's schema, if it has one,
 * is the text of the file "schema" in that folder.
 */
package com.pelrivan.goxmldb;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class RootInfo {

    private final File folder;

    RootInfo(File folder) {
	this.folder = folder;
    }

    public String getName() {
	return folder.getName();
    }

    public String getSchemaName() throws XDBException {
	File schema = new File(folder, "schema");
	if (!schema.isFile())
	    return null;
	try {
	    return Files.readString(schema.toPath()).trim();
	} catch (IOException e) {
	    throw new XDBException(e.toString());
	}
    }
}
