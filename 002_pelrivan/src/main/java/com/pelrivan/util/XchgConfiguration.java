/*
 * Holds string keys and values in a HashMap filled from a Java properties file. Values from the
 * file replace those already in the map. add only stores keys that are absent and set always
 * overwrites. get throws ConfigurationValueException for an absent key instead of returning null.
 */
package com.pelrivan.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class XchgConfiguration implements Configuration {
  // ====== Members ==========================================================
  private HashMap config;

  // ====== Constructors =====================================================
  public XchgConfiguration(String filename) {
    config = new HashMap();
    loadFile(filename);
  }
  
  /**
   * The caller's map itself becomes the store, so values read from the file are written into that
   * map.
   */
  public XchgConfiguration(String filename, HashMap defaults) {
    config = defaults;
    loadFile(filename);
  }

  // ====== Private methods ==================================================
  private void loadFile(String filename) {
    Properties properties = null;

    // try to load the config file
    try {
      properties = new Properties();
      // If loading fails, the error is printed and properties stays non-null, so any entries read
      // before the failure are still copied.
      properties.load(new FileInputStream(filename)); 
    } catch (IOException ioe) {
      System.err.println("ERROR: Configuration file could not be loaded! "+ioe.getMessage());
    }

    // enumerate through the list
    Enumeration enumeration = properties.keys();

    while (enumeration.hasMoreElements()) {
      String key = (String) enumeration.nextElement();
      config.put(key, properties.get(key));
    }
  }
  
  private void loadDefaults(HashMap defaults) {
    Iterator it = defaults.keySet().iterator();
    while (it.hasNext()) {
      String key = (String)it.next();
      config.put(key, defaults.get(key));
    }
  }
  
  // ====== Public methods ===================================================
  public boolean add(String key, Object val) {
    // An existing key keeps its value and false is returned.
    if (config.containsKey(key)) {
      return false;
    } else {
      config.put(key, val);
      return true;
    }
  }
  
  public void set(String key, Object val) {
    config.put(key, val);
  }
  
  public Object get(String key) throws ConfigurationValueException {
    // does config contain key?
    if (config.containsKey(key)) {
      // return val
      return config.get(key);
    } else {
      // throw exception
      throw new ConfigurationValueException("No such key: "+key);
    }
  }
  
  /**
   * Unlike add, defaults overwrite existing keys, including those loaded from the file.
   */
  public void setDefaults(HashMap defaults) {
    loadDefaults(defaults);
  }
}
