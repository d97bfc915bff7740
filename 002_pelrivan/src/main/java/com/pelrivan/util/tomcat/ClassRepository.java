package com.pelrivan.util.tomcat;

import java.io.File;

/**
 * A place classes are loaded from: a directory, a jar file or a class file.
 */
public class ClassRepository {
    private File directory;

    public ClassRepository(File directory, ClassLoader loader) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }
}
