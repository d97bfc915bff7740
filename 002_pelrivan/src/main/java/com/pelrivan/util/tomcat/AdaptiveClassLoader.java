package com.pelrivan.util.tomcat;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Loads classes from the directories, jar files and class files of its repository, after the
 * loader of the engine itself.
 */
public class AdaptiveClassLoader extends URLClassLoader {

    private Vector classFiles = new Vector();

    public AdaptiveClassLoader() {
        super(new URL[0], AdaptiveClassLoader.class.getClassLoader());
    }

    /**
     * add the directories, jar files and class files of the given ClassRepository objects to the places classes
     * are loaded from
     * @param repository a Vector of ClassRepository
     */
    public void setRepository(Vector repository) {
        Enumeration e = repository.elements();
        while (e.hasMoreElements()) {
            File directory = ((ClassRepository) e.nextElement()).getDirectory();
            if (directory.isFile() && directory.getName().endsWith(".class")) {
                classFiles.add(directory);
                continue;
            }
            try {
                addURL(directory.toURI().toURL());
            } catch (MalformedURLException mue) {
                throw new IllegalArgumentException(directory + ": " + mue.getMessage());
            }
        }
    }

    /**
     * a class of the repository's class files, whose path ends in the class's package folders and name
     */
    protected Class findClass(String name) throws ClassNotFoundException {
        String path = File.separator + name.replace('.', File.separatorChar) + ".class";
        Enumeration e = classFiles.elements();
        while (e.hasMoreElements()) {
            File classFile = (File) e.nextElement();
            if (classFile.getPath().endsWith(path)) {
                try {
                    byte[] bytes = Files.readAllBytes(classFile.toPath());
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (IOException ioe) {
                    throw new ClassNotFoundException(name, ioe);
                }
            }
        }
        return super.findClass(name);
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
