package com.pelrivan.util.tomcat;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Loads classes from the directories and jar files of its repository, after the loader of the
 * engine itself.
 */
public class AdaptiveClassLoader extends URLClassLoader {

    public AdaptiveClassLoader() {
        super(new URL[0], AdaptiveClassLoader.class.getClassLoader());
    }

    /**
     * add the directories and jar files of the given ClassRepository objects to the places classes
     * are loaded from
     * @param repository a Vector of ClassRepository
     */
    public void setRepository(Vector repository) {
        Enumeration e = repository.elements();
        while (e.hasMoreElements()) {
            File directory = ((ClassRepository) e.nextElement()).getDirectory();
            try {
                addURL(directory.toURI().toURL());
            } catch (MalformedURLException mue) {
                throw new IllegalArgumentException(directory + ": " + mue.getMessage());
            }
        }
    }

    /**
     * load every class a jar file holds
     * @param jar the jar file
     * @return the classes of the jar
     */
    public Class[] loadJarClasses(File jar) throws IOException, ClassNotFoundException {
        addURL(jar.toURI().toURL());
        List classes = new ArrayList();
        JarFile jarFile = new JarFile(jar);
        try {
            Enumeration entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                String name = ((JarEntry) entries.nextElement()).getName();
                if (name.endsWith(".class")) {
                    name = name.substring(0, name.length() - ".class".length()).replace('/', '.');
                    classes.add(loadClass(name));
                }
            }
        } finally {
            jarFile.close();
        }
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }
}
