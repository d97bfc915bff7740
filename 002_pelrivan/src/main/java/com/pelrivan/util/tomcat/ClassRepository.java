package com.pelrivan.util.tomcat;

import java.io.File;

/**
 * A place classes are loaded from: a directory or a jar file, and the class loader that goes with
 * it (null for the AdaptiveClassLoader itself).
 */
public class ClassRepository {
    private File directory;
    private ClassLoader loader;

    public ClassRepository(File directory, ClassLoader loader) {
        this.directory = directory;
        this.loader = loader;
    }

    public File getDirectory() {
        return directory;
    }

    public ClassLoader getClassLoader() {
        return loader;
    }
}
