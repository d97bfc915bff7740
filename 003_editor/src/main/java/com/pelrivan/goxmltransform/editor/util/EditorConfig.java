package com.pelrivan.goxmltransform.editor.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * For the management of user configuration values
 */

public class EditorConfig {

    /** config file and comments */
    public final static String CONFIG_FILE      = "/config/TransformConfig.properties";
    /**
     * This is passed to Properties.store, so no comment line is written above the timestamp
     * header.
     */
    public final static String CONFIG_FILE_PROP_COMMENT    = null;

    /** config properties KEY */
    public final static String CONFIG_PROP_CHOOSER_ROOT    = "filechooser.root";
    public final static String CONFIG_PROP_EDI_DICTIONARY_FILE    = "edi.dictionary.file";
    public final static String CONFIG_PROP_OPTIONS_TAB_PLACEMENT = "options.tab.placement";
    public final static String CONFIG_PROP_OPTIONS_WIZARD_SHOW_HIDE = "options.wizard.showhide";
    public final static String CONFIG_PROP_COMPONENT_LOOKANDFEEL   = "comp.lookandfeel";
    public final static String CONFIG_PROP_XMLEDITOR    = "xmleditor";
    public final static String CONFIG_PROP_TEMPLATE_PULLDOWNMENU    = "templatefile.pulldownmenu";
    public final static String CONFIG_PROP_PROJECT_PULLDOWNMENU      = "projectfile.pulldownmenu";
    /**
     * This separator is used for every list value. The setters write it after each item, so stored
     * values end with it, as in "a.xml;b.xml;". StringTokenizer skips the empty tail when the
     * value is read back.
     */
    public final static String CONFIG_PROP_PULLDOWNMENU_SEPERATOR = ";";
    public final static String CONFIG_PROP_XML_BLANK_SPACE_POLICY    = "xml.blankspace.policy";
    public final static String CONFIG_PROP_XML_BLANK_SPACE_CUSTOM    = "xml.blankspace.custom";
    public final static String CONFIG_PROP_REGISTRY_SERVER = "transform.registry.url";


    public final static String CONFIG_PROP_VIEW_TEMPLATE = "view.template";  //whether to view template
    public final static String CONFIG_PROP_VIEW_OUTPUT   = "view.output";    //whether output view
    public final static String CONFIG_PROP_VIEW_INPUT    = "view.input";     //whether to view input
    public final static String CONFIG_PROP_VIEW_PROJECT  = "view.project";   //whether to view project
    public final static String CONFIG_PROP_VIEW_OUTPUT_ITEMS_VALUES = "view.outputitems.values";

    public final static String CONFIG_PROP_DRIVER_LIST = "jdbc.driver.list";

    /** Look and Feels */
    public final static String WINDOWS_LF = "windows";
    public final static String JAVA_LF    = "java";


    /** preferred width */
    public final static String PREFERRED_WIDTH_TARGET_TREE = "preferred.width.target.tree";

    /** properties holder */
    private Properties config;

    /** full name path configuration file */
    private String configFile;

    /**
     * Constructor
     *
     * @throws EditorException if configuration file can't be read
     */
    public EditorConfig() throws EditorException{

        // configFile keeps the path taken from the classpath URL, so updateConfig writes back to
        // the same file it was loaded from. This works only when the resource is a plain file on
        // disk, because that path is opened with FileInputStream. Only an IOException is turned
        // into an EditorException.
        try {
            // new properties
            config = new Properties();

            FileInputStream fis = null;

            // locate and load configuration file
            configFile = URLDecoder.decode(
                    EditorConfig.class.getResource(CONFIG_FILE).getFile().replace("+", "%2B"), "UTF-8");

            fis = new FileInputStream(configFile );
            config.load(fis);
            fis.close();

        } catch( IOException e ) {
            throw new EditorException("Configuration file \" {0} \" cannot be found. " +
                    "Please reinstall the Application or  contact support@company.example..", CONFIG_FILE );
        }
    }

    /**
     * Called to persist properties to the configuration file.
     *
     * @throws EditorException
     */
    public void updateConfig() throws EditorException{
        // Rewrites the whole file with every property currently held. Only setFileChooserRoot
        // calls this; the other setters change the values in memory, and they reach the file only
        // when this runs.
        try {
            FileOutputStream out = new FileOutputStream(configFile );

            config.store(out, CONFIG_FILE_PROP_COMMENT);

            out.close();

        } catch( IOException e ) {
            throw new EditorException(
                "Cannot write to {0} file.", CONFIG_FILE );
        }
    }

    /**
     * To get the input file chooser root directory
     *
     * @return file chooser's opening directory
     */
     public final String getFileChooserRoot(){
         // A missing key makes get return null and toString throw, so "." is returned in that
         // case.
         try{
             return  config.get(CONFIG_PROP_CHOOSER_ROOT).toString();
         } catch (Exception e) {
             return ".";
         }
     }

     /**
      * To get the dictionary file name
      * @return
      */
     public final String getEdiDictionaryFileName(){
         // A missing key gives "".
         try{
             return  config.get(CONFIG_PROP_EDI_DICTIONARY_FILE).toString();
         } catch (Exception e) {
             return "";
         }
     }

    /**
     * Put the input file chooser root directory
     *
     * @param aValue the file chooser's opening directory
     *
     * @throws EditorException if error occured
     */
     public final void setFileChooserRoot( String aValue ) throws EditorException {
         config.setProperty(CONFIG_PROP_CHOOSER_ROOT, aValue );
         updateConfig();
     }

     /**
      * Get the placement of tabs in the Preferences dialog
      *
      * @return
      */
      public int getOptionsTabPlacement() {
        try {
          // A missing or non-numeric value gives 1.
          return new Integer(config.getProperty(CONFIG_PROP_OPTIONS_TAB_PLACEMENT)).intValue();
        }catch (Exception e) {
          return 1;
        }
      }

     /**
      * Set the tab placement for the Preferences dialog
      * @param propValue
      * @throws EditorException
      */
     public void setOptionsTabPlacement(String propValue) throws EditorException {
        // Changes the value in memory only; it is written out when updateConfig runs.
        config.setProperty(CONFIG_PROP_OPTIONS_TAB_PLACEMENT, propValue);
     }

     /**
      * Get whether the startup wizard is shown
      *
      *@return
      */
     public boolean getOptionsWizardShow() {
         // A stored 0 means show, and any other number means hide. A missing or non-numeric value
         // also means show.
         try {
             int intVal = new Integer(config.getProperty(CONFIG_PROP_OPTIONS_WIZARD_SHOW_HIDE)).intValue();

             if(intVal==0) return true;

             return false;
         }catch (Exception e ) {
             return true;
         }
     }

     /**
      * Set whether the startup wizard is shown
      * @param propValue
      * @throws EditorException
      */
     public void setOptionsWizardShow(String propValue) throws EditorException {
         config.setProperty(CONFIG_PROP_OPTIONS_WIZARD_SHOW_HIDE, propValue);
     }

    /**
     * To get the xml editor to use
     *
     * @return xml file editor
     */
    public String getXMLEditor() {
        String value = "";
        try {
            // Reads the same key as CONFIG_PROP_XMLEDITOR.
            value = config.getProperty("xmleditor");
        } catch (Exception  e) {

        }

        return value;
    }

    /**
     * To set the XML editor
     *
     * @param propValue
     */
    public void setXMLEditor(String propValue) throws EditorException {

        config.setProperty(CONFIG_PROP_XMLEDITOR, propValue);
    }

    /**
     * Get the XML Blank space indicator
     *
     * @return
     */
    public int getXMLBlankSpacePolicy() {
        int intValue = 0;
        // A missing or non-numeric value gives 0.
        try {
            String value = config.getProperty(CONFIG_PROP_XML_BLANK_SPACE_POLICY);
            intValue = new Integer(value).intValue();
        } catch (Exception  e) {

        }
        return intValue;
    }

    /**
     * Set the XML blank space polic
     * @param propValue
     * @throws EditorException
     */
    public void setXMLBlankSpacePolicy(String propValue) throws EditorException {

        config.setProperty(CONFIG_PROP_XML_BLANK_SPACE_POLICY, propValue);
    }

    /**
     * Get the XML Blank space indicator
     *
     * @return
     */
    public String getXMLBlankSpaceCustom(){
        String value = "0"; //blank space
        try {
            value = config.getProperty(CONFIG_PROP_XML_BLANK_SPACE_CUSTOM);
        } catch (Exception  e) {

        }
        return value;
    }

    /**
     * Set the XML blank space value
     * @param propValue
     * @throws EditorException
     */
    public void setXMLBlankSpaceCustom(String propValue) throws EditorException {

        config.setProperty(CONFIG_PROP_XML_BLANK_SPACE_CUSTOM, propValue);

    }

     /**
      * Get the look and feel indicator
      *
      * @return int indicator
      */
    public int getLookAndFeel() {
        // A missing or non-numeric value gives 0.
        try {
            return new Integer(config.getProperty(CONFIG_PROP_COMPONENT_LOOKANDFEEL)).intValue();
        } catch (Exception e) {
            return 0;
        }
    }


     /**
      * Sets look and feel indicator
      * @param propValue String value to set look and feel to
      * @throws EditorException
      */
    public void setLookAndFeel(String propValue) throws EditorException {
        config.setProperty(CONFIG_PROP_COMPONENT_LOOKANDFEEL, propValue);
    }

    /**
     * Returns list of template filenames to be placed in the
     * Input pulldown menu
     *
     * @return java.util.List of template files needed to
     * load the Input pulldown menu
     */
     public List getTemplateFilePullDownMenu() {

        List fileList = new ArrayList();

        // Tokens are trimmed, and blank ones and repeats are dropped, keeping the order in which
        // they first appear. For example, "a.xml; b.xml;a.xml;" gives [a.xml, b.xml]. A missing
        // key makes the tokenizer throw, which yields an empty list.
        try {
            String files = config.getProperty(CONFIG_PROP_TEMPLATE_PULLDOWNMENU);

            StringTokenizer st = new StringTokenizer(files,CONFIG_PROP_PULLDOWNMENU_SEPERATOR);

            while(st.hasMoreTokens()) {

                String token = st.nextToken().trim();

                //adds non empty rows, and rows not already in the list
                if(token.length()>0 && !fileList.contains(token)) fileList.add(token);
            }

        } catch (Exception  e) {

        }

        return fileList;
    }

     /**
      * Updates the properties object which has the file names
      * needed to update the Input pulldown menu
      *
      * @param aList - java.util.List of file names to be saved in
      * properties object
      */
     public void setTemplateFilePullDownMenu(List aList) {
        // Each item is written with a trailing separator, and an empty list stores "". An item
        // that itself contains ';' reads back as several entries.
        StringBuffer sb = new StringBuffer();

        for(int i=0; i<aList.size(); i++) {
            sb.append(aList.get(i)).append(CONFIG_PROP_PULLDOWNMENU_SEPERATOR);
        }

        config.setProperty(CONFIG_PROP_TEMPLATE_PULLDOWNMENU, sb.toString());
     }

     /**
      * Returns list of project filenames to be placed in the
      * Input pulldown menu
      *
      * @return java.util.List of project files needed to
      * load the Project pulldown menu
      */
     public List getProjectFilePullDownMenu() {

        List fileList = new ArrayList();

        // Follows the same parsing rules as getTemplateFilePullDownMenu, including an empty list
        // for a missing key.
        try {
            String files = config.getProperty(CONFIG_PROP_PROJECT_PULLDOWNMENU);

            StringTokenizer st = new StringTokenizer(files,CONFIG_PROP_PULLDOWNMENU_SEPERATOR);

            while(st.hasMoreTokens()) {

                String token = st.nextToken().trim();

                //adds non empty rows, and rows not already in the list
                if(token.length()>0 && !fileList.contains(token))
                fileList.add(token);
            }

         } catch (Exception  e) {

         }

        return fileList;
    }

     /**
     * Updates the properties object which has the file names
     * needed to update the Input pulldown menu
     *
     * @param aList - java.util.List of file names to be saved in
     * properties object
     */
     public void setProjectFilePullDownMenu(List aList) {

        // Uses the same trailing-separator format as setTemplateFilePullDownMenu.
        StringBuffer sb = new StringBuffer();

        for(int i=0; i<aList.size(); i++) {
            sb.append(aList.get(i)).append(CONFIG_PROP_PULLDOWNMENU_SEPERATOR);
        }

        config.setProperty(CONFIG_PROP_PROJECT_PULLDOWNMENU, sb.toString());
     }

     public String[] getDriverList(){

        // Returned when the key is missing or its value holds no tokens, such as "" or ";;".
        String[] defaultList={"sun.jdbc.odbc.JdbcOdbcDriver",
                                "oracle.jdbc.driver.OracleDriver",
                                "com.ibm.db2.jdbc.app.DB2Driver"};

        try {
            String files = config.getProperty(CONFIG_PROP_DRIVER_LIST);

            StringTokenizer st = new StringTokenizer(files,CONFIG_PROP_PULLDOWNMENU_SEPERATOR);


            //If there are no drivers in the config exit and use "defaults"
            if(st.countTokens()==0){
                return defaultList;
            }

            String[] driverList = new String[st.countTokens()];

            int i=0;

            while(st.hasMoreTokens()) {
                String token = st.nextToken().trim();
                if(token!=null && token.trim().length()>0){
                    driverList[i] =token.trim();
                    i++;
                }
            }
             return driverList;

         } catch (Exception  e) {
             return defaultList;
         }
    }

     /**
      * Stored in the same trailing-separator format that getDriverList reads, keeping the array
      * order.
      */
     public void setDriverList(String[] aList) {

        StringBuffer sb = new StringBuffer();

        for(int i=0; i<aList.length; i++) {
            sb.append(aList[i]).append(CONFIG_PROP_PULLDOWNMENU_SEPERATOR);
        }

        config.setProperty(CONFIG_PROP_DRIVER_LIST, sb.toString());
     }

    /**
     * To get the registry server location
     *
     * @return
     */
    public final String getRegistryServer(){
        String value;
        try{
            // A missing key gives "".
            value = config.get(CONFIG_PROP_REGISTRY_SERVER).toString();
        } catch (Exception e) {
            value = "";
        }
        return value;
    }

    /**
     * Set the registry server
     * @param propValue
     * @throws EditorException
     */
     public void setRegistryServer(String propValue) throws EditorException {
         config.setProperty(CONFIG_PROP_REGISTRY_SERVER, propValue);
     }

    /**
     * To get the preferred width of the Target Tree
     *
     * @return the target tree's preferred width
     */
     public final int getPreferredWidthTargetTree(){
            // A missing or non-integer value gives 800, for example "wide" or "800px".
            int value=800;
         try{
             value = Integer.parseInt(config.get(PREFERRED_WIDTH_TARGET_TREE).toString());
         } catch (Exception ex) {
             value = 800;
         }
         return value;
     }

     /**
      * Returns value that determines whether to view the template
      * @return
      */
     public final boolean getViewTemplate(){
         boolean value=false;
         try{
             // Only "true", in any letter case, gives true. Any other text or a missing key gives
             // false, and the other view getters below follow the same rule.
             value = new Boolean(config.get(CONFIG_PROP_VIEW_TEMPLATE).toString()).booleanValue();
         } catch (Exception e) {
             value = false;
         }
         return value;
     }

     /**
      * Sets value that determines whether to view the template
      * @param propValue
      * @throws EditorException
      */
     public void setViewTemplate(String propValue) throws EditorException {
         config.setProperty(CONFIG_PROP_VIEW_TEMPLATE, propValue);
     }

     /**
      * Returns value that determines whether to view the output
      * @return
      */
     public final boolean getViewOutput(){
         boolean value=false;
         try{
             value = new Boolean(config.get(CONFIG_PROP_VIEW_OUTPUT).toString()).booleanValue();
         } catch (Exception e) {
             value = false;
         }
         return value;
     }

     /**
      * Sets value that determines whether to view the output
      * @param propValue
      * @throws EditorException
      */
      public void setViewOutput(String propValue) throws EditorException {
         config.setProperty(CONFIG_PROP_VIEW_OUTPUT, propValue);
     }

     /**
      * Returns value that determines whether to view the input
      * @return
      */
     public final boolean getViewInput(){
         boolean value=false;
         try{
             value = new Boolean(config.get(CONFIG_PROP_VIEW_INPUT).toString()).booleanValue();
         } catch (Exception e) {
             value = false;
         }
         return value;
     }

     /**
      * Sets value that determines whether to view the input
      * @param propValue
      * @throws EditorException
      */
      public void setViewInput(String propValue) throws EditorException {
         config.setProperty(CONFIG_PROP_VIEW_INPUT, propValue);
     }

     /**
      * Returns value that determines whether to view the project
      * @return
      */
     public final boolean getViewProject() {
         boolean value=false;
         try{
             value = new Boolean(config.get(CONFIG_PROP_VIEW_PROJECT).toString()).booleanValue();
         } catch (Exception e) {
             value = false;
         }
         return value;
     }

     /**
      * Sets value that determines whether to view the project
      * @param propValue
      * @throws EditorException
      */
      public void setViewProject(String propValue) throws EditorException {
         config.setProperty(CONFIG_PROP_VIEW_PROJECT, propValue);
     }

     /**
      * Returns value that determines whether to view the Values
      * Column in the Output Items table
      *
      * @return
      */
     public final boolean getViewOutputItemsValues(){
         boolean value=false;
         try{
             value = new Boolean(config.get(CONFIG_PROP_VIEW_OUTPUT_ITEMS_VALUES).toString()).booleanValue();
         } catch (Exception e) {
             value = false;
         }
         return value;
     }

     /**
      * Sets the values that determines whether to view the Values
      * Column in the Output Items table
      *
      * @param propValue
      * @throws EditorException
      */
      public void setViewOutputItemsValues(String propValue) throws EditorException {
         config.setProperty(CONFIG_PROP_VIEW_OUTPUT_ITEMS_VALUES, propValue);
     }

}// EditorConfig
