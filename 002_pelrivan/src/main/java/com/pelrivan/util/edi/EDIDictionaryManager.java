/*
 * Loads EDI dictionaries from disk, parses them into EDIXMLElement trees and caches them in a map
 * keyed format/version/name.dic, so each one is read once per manager. The default root, format,
 * version and file name are static and shared by every manager. They are set by the constructor
 * from configuration or by configure, and getVersion uses them to pick a version when only a
 * format is given. Custom dictionary files and predefined dictionaries go into the same cache, and
 * a lookup by a key returns whatever was stored there last.
 */
package com.pelrivan.util.edi;

import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Class that reads in a number of Dictionaries and stores them all in a hashmap
 *
 *
 * @see EDIDictionaryCondition
 * @see EDIDictionaryExpression
 * @see EDIXMLElement
 * @see EDIXMLReader
 */
public class EDIDictionaryManager
{
	/**
   *  Public Static String representing EDI Format for Fact
   */
  public static final String FACT_FORMAT="FACT";
	/**
   *  Public Static String representing EDI Format for X12
   */
  public static final String X12_FORMAT="X12";
  /**
   *  Public Static String representing EDI Format for HIPPA
   */
  public static final String HIPAA_FORMAT="HIPAA";
	/**
   *  Public Static String indicating name of X12 Dictionary Header Dictionary
   */

	public static final String X12_HEADER="X12Header";
	/**
   *  Public Static String indicating name of FACT Dictionary Header Dictionary
   */
  public static final String FACT_HEADER="FACTHeader";
	/**
   *  Private Static String indicating the current default version of an X12 Dictionary
   */
  private static final String X12_DEFAULT_VERSION="4040";
  /**
   *  Private Static String indicating the current default version of an FACT Dictionary
   */
  private static final String FACT_DEFAULT_VERSION="D01A (Batch) Syntax version 3";
	/**
   *  Public Static String indicating File Separator for File looksups is "/"
   */
  public static final String SEPARATOR="/";
  /**
   *  Public Static String indicating a standards Dictionary file extension of .dic
   */
  public static final String DICTIONARY_FILE_EXTENSION=".dic";
  /**
   * These defaults are static, so the constructor or configure on any manager changes them for all
   * managers.
   */
  private static String DEFAULT_HEADER_NAME=X12_HEADER;
  private static String DEFAULT_DICTIONARY_ROOT="../edi_dic";
  private static String DEFAULT_DICTIONARY_FORMAT=X12_FORMAT;
  private static String DEFAULT_DICTIONARY_VERSION=X12_DEFAULT_VERSION;
  private static String DEFAULT_DICTIONARY_NAME="edi.zip";
  /**
   * Selectors passed to configure to name which default it replaces.
   */
  public static final int ROOT=0;
  public static final int FORMAT=1;
  public static final int VERSION=2;
  public static final int NAME=3;
  private ZipFile DEFAULT_DICTIONARY_ZIP=null;
  private static boolean useZip=false;
  /**
   * Cache of parsed dictionaries keyed format/version/name.dic; each manager has its own.
   */
  private Map publicDictionaryLibrary=new HashMap();
  /**
   *  Public Static String property used to set directory property
   */
  public static final String CONFIG_PROP_FILE_EDI_DICTIONARY_FILE="edi.dictionary.dir";

	/**
   *  Constructor that takes the dictionary directory from the configuration, if set
   */
  public EDIDictionaryManager() {
    String root=Xchg.getProperty(CONFIG_PROP_FILE_EDI_DICTIONARY_FILE,
                                            null);
    // Without the property the directory keeps its current value, initially ../edi_dic relative to
    // the working directory.
    if (root != null) {
      DEFAULT_DICTIONARY_ROOT=root;
    }
  }

  /**
  *  Configure the default directory location and format defaults for EDI dictionaries
  * Default is "X12" and version "4040"
  */
  public void configure(String newDefaultValue, int which) {
    // An unknown selector changes nothing.
    switch (which) {
      case (ROOT) :
        DEFAULT_DICTIONARY_ROOT=newDefaultValue;
        break;
      case (FORMAT) :
        DEFAULT_DICTIONARY_FORMAT=newDefaultValue;
        break;
      case (VERSION) :
        DEFAULT_DICTIONARY_VERSION=newDefaultValue;
        break;
      case (NAME) :
        DEFAULT_DICTIONARY_NAME=newDefaultValue;
        break;
    }
    return;
  }

  /**
   * Register the dictionaries defined in a file
   *
   * @param dictionaryFile    file containing the dictionary definitions
   *
   */
  public void registerCustomDictionary(File dictionaryFile) throws TransformException {
    EDIXMLElement dictionary=new EDIXMLElement();

    try {
      BufferedReader fileReader=new BufferedReader(new FileReader(dictionaryFile));
      dictionary.parseFromReader(fileReader);
    } catch (Exception e) {
      throw new TransformException(4, "transform.msg.DictionaryInvalid", new String[]{e.getMessage()}); 
    }
    // Every transaction set in the file is stored separately under the file's standard and that
    // standard's default version, so a set 850 in an X12 file becomes X12/4040/850.dic unless the
    // defaults were reconfigured; the version is never taken from the file.
    for (Iterator d=dictionary.getTransactionSetsDefined().iterator(); d.hasNext();) {
      String standardFormat=dictionary.getStandard();
      String standardName=(String)d.next();
      // A null set name aborts with an exception, leaving the sets registered before it in the
      // cache.
      if (standardName==null) {
        throw new TransformException(4, "transform.msg.DictionaryInvalid"); 
      }
      String dictionaryName=standardFormat + SEPARATOR + getVersion(standardFormat) + SEPARATOR + standardName + DICTIONARY_FILE_EXTENSION;
      publicDictionaryLibrary.put(dictionaryName, dictionary.getDictionaryForSet(standardName));
    }

  }

  /**
   * Register a predefined standard dictionary
   *
   * @param standardFormat    String representing the format of the dictionary
   * @param standardVersion   String representing the version of the dictionary
   * @param standardName      String representing the name of the dictionary
   *
   */
  public void registerPredefinedDictionary(String standardFormat, String standardVersion, String standardName) throws TransformException {
    // getDictionary already caches the result under the same key, so the put below stores the same
    // object again.
    EDIXMLElement dictionary=getDictionary(standardFormat, standardVersion, standardName);
    if (dictionary==null) {
      throw new TransformException(4, "transform.msg.DictionaryInvalid"); 
    }
    String dictionaryName=standardFormat + SEPARATOR + standardVersion + SEPARATOR + standardName + DICTIONARY_FILE_EXTENSION;
    publicDictionaryLibrary.put(dictionaryName, dictionary);
      

  }

  /**
   * Returns the version of a standard dictionary based on the EDI standard format 
   *
   * @param format    String representing the format of "X12", "FACT" or "HIPAA"
   *
   * @return     String  the default version for the format
   */
  public String getVersion(String format) throws TransformException {
    String version=null;
    // X12 and HIPAA share the default 4040; FACT has its own default.
    if (format.equals(X12_FORMAT)) {
      version=X12_DEFAULT_VERSION;
    } else if (format.equals(FACT_FORMAT)) {
      version=FACT_DEFAULT_VERSION;
    } else if (format.equals(HIPAA_FORMAT)) {
      version=X12_DEFAULT_VERSION;
    }
    // The configured default version overrides only for the configured default format: after
    // configure("4010", VERSION) with format X12, getVersion("X12") gives 4010 while HIPAA stays
    // 4040.
    if (format.equals(DEFAULT_DICTIONARY_FORMAT)) {
      version=DEFAULT_DICTIONARY_VERSION;
    }
    // Any other format has no version and fails here.
    if (version==null) {
      System.err.println("No version found for format "+format);
      throw new TransformException(4, "transform.msg.DictionaryInvalid"); 
    }   
      
    return version;
  }

	/**
   * Returns the contents of a standard dictionary based on the EDI standard format 
   * and the name of the dictionary, using the default version of the format.
   *
   * @param standardFormat    String representing the format of "X12" or "FACT"
   * @param standardName    String representing the name of the dictionary 
   *                        within a particular format (e.g., 997, header, etc.)
   *
   * @return     EDIXMLElement  corresponding to the EDI data
   */
  public EDIXMLElement getDictionary(String standardFormat, String standardName) throws TransformException {
    return getDictionary(standardFormat, getVersion(standardFormat), standardName);
  }

	/**
   * Returns the contents of a standard dictionary based on the EDI standard format 
   * and the name of the dictionary; throws if the dictionary cannot be loaded.
   *
   * @param standardFormat    String representing the format of "X12" or "FACT"
   * @param standardVersion   String representing the version of the dictionary
   * @param standardName    String representing the name of the dictionary 
   *                        within a particular format (e.g., 997, header, etc.)
   *
   * @return     EDIXMLElement  corresponding to the EDI data
   */
  public EDIXMLElement getDictionary(String standardFormat, String standardVersion, String standardName) throws TransformException {
    if (useZip && DEFAULT_DICTIONARY_ZIP==null) {
      try {
        DEFAULT_DICTIONARY_ZIP=new ZipFile(DEFAULT_DICTIONARY_ROOT+SEPARATOR+DEFAULT_DICTIONARY_FORMAT+SEPARATOR+DEFAULT_DICTIONARY_VERSION+SEPARATOR+DEFAULT_DICTIONARY_NAME);
      } catch (Exception e) {
        throw new TransformException(4, "transform.msg.DictionaryInvalid");
      }
    }
    String dictionaryName=standardFormat + SEPARATOR + standardVersion + SEPARATOR + standardName + DICTIONARY_FILE_EXTENSION;
    EDIXMLElement dictionary=null;
    try {
      // A cached entry is returned without touching the disk, so a registered dictionary takes
      // precedence over the file of the same key.
      dictionary=(EDIXMLElement)publicDictionaryLibrary.get(dictionaryName);
      if (dictionary==null) {
        dictionary=new EDIXMLElement();
        if (useZip) {
          ZipEntry dictionaryEntry=DEFAULT_DICTIONARY_ZIP.getEntry(dictionaryName);
          if (dictionaryEntry==null) {
            throw new TransformException(4, "transform.msg.DictionaryInvalid"); 
          }
          BufferedReader fileReader=new BufferedReader(new InputStreamReader(DEFAULT_DICTIONARY_ZIP.getInputStream(dictionaryEntry)));
          dictionary.parseFromReader(fileReader);
          publicDictionaryLibrary.put(dictionaryName, dictionary);
        } else {
          // Plain file path under the root, e.g. ../edi_dic/X12/4040/997.dic for format X12,
          // version 4040 and name 997.
          BufferedReader fileReader=new BufferedReader(new FileReader(DEFAULT_DICTIONARY_ROOT+SEPARATOR+dictionaryName));
          dictionary.parseFromReader(fileReader);
          publicDictionaryLibrary.put(dictionaryName, dictionary);
        }
      }
      return dictionary;
    } catch (Exception e) {
      // Every failure, including a missing or unparsable file, becomes a TransformException
      // carrying the dictionary key; a dictionary that fails to parse is not cached, so the next
      // call reads the file again.
      throw new TransformException(4, "transform.msg.DictionaryInvalid", new String[]{dictionaryName});
    }
  }
  

  /**
   * Returns the dictionary used to process the message header (not the envelope!)
   * based on the EDI standard format
   *
   * @param format    String representing the format of "X12" or "FACT" or "HIPAA"
   *
   * @return     EDIXMLElement  corresponding to the dictionary used to process the message header
   */
  public EDIXMLElement getHeader(String format) throws TransformException {
    EDIXMLElement header=null;
    // X12 and HIPAA both use the X12Header dictionary, but under their own format folder, e.g.
    // HIPAA/4040/X12Header.dic.
    if (format.equals(X12_FORMAT) || format.equals(HIPAA_FORMAT)) {
      header=getDictionary(format,getVersion(format), X12_HEADER);
    } else if (format.equals(FACT_FORMAT)) {
      header=getDictionary(format,getVersion(format), FACT_HEADER);
    } else {
      throw new TransformException(4, "transform.msg.DictionaryInvalid"); 
    }
    if (header==null) {
      throw new TransformException(4, "transform.msg.DictionaryInvalid"); 
    }
    return header;

  }

	/**
   * Loads a standard dictionary based on the EDI standard format 
   * and the name of the dictionary and merges it into an existing dictionary
   *
   * @param standardFormat    String representing the format of "X12" or "FACT"
   * @param standardVersion   String representing the version of the dictionary
   * @param standardName    String representing the name of the dictionary 
   *                        within a particular format (e.g., 997, header, etc.)
   * @param masterDictionary    Existing Dictionary that needs to be appended to
   *
   * @return     EDIXMLElement  the merged dictionary, or the loaded one if there was no existing dictionary
   */
  public EDIXMLElement addDictionary(String standardFormat, 
                                     String standardVersion, 
                                     String standardName, 
                                     EDIXMLElement masterDictionary) throws TransformException {
    EDIXMLElement newDictionary=getDictionary(standardFormat, standardVersion, standardName);
    if (newDictionary==null) {
      throw new TransformException(4, "transform.msg.DictionaryInvalid"); 
    }
    // With no master, the cached dictionary itself is returned, so a later merge into that result
    // changes what getDictionary returns for the same key; a given master is passed to
    // mergeDictionary and returned.
    if (masterDictionary==null) return newDictionary;
    masterDictionary.mergeDictionary(newDictionary);
    return masterDictionary;
  }

}
