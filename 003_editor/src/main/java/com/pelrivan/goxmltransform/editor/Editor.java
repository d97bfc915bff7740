/*
 * Builds and runs the main editor window. main() shows a splash window, picks the look and feel,
 * sizes the frame and constructs the Editor. The Editor may register a .gxp project or .xch
 * template named on the command line before init() lays out the toolbar, a split pane holding the
 * project tree and the tabbed mapping pane, and the menu bar. Saving assembles XML text from
 * static state held by the configuration dialogs, WebService and the mapping pane. Opening reads a
 * JDOM tree and pushes each section back into that same state, which initializeAll() must clear
 * first. Closing the window asks to save, writes the configuration back and exits.
 */
package com.pelrivan.goxmltransform.editor;

import com.pelrivan.goxmltransform.editor.gui.EditorMenuBar;
import com.pelrivan.goxmltransform.editor.gui.EditorTabbedPane;
import com.pelrivan.goxmltransform.editor.gui.EditorToolBar;
import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.mapping.MappingPane;
import com.pelrivan.goxmltransform.editor.gui.mapping.OptionsDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.Project;
import com.pelrivan.goxmltransform.editor.gui.mapping.ProjectPane;
import com.pelrivan.goxmltransform.editor.gui.mapping.ProjectPropertiesDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceConfigurationDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceFileLoadDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceTree;
import com.pelrivan.goxmltransform.editor.gui.mapping.SplashWindow;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetConfigurationDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetFileLoadDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetPane;
import com.pelrivan.goxmltransform.editor.gui.mapping.Template;
import com.pelrivan.goxmltransform.editor.gui.mapping.WebService;
import com.pelrivan.goxmltransform.editor.gui.undoredo.UndoRedoStack;
import com.pelrivan.goxmltransform.editor.util.EditorConfig;
import com.pelrivan.goxmltransform.editor.util.EditorException;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;
import com.pelrivan.goxmltransform.editor.util.XMLUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Description: This class implements the main GoXML Transform Editor frame holding the three basic Editor components:
 *              Editor Menu, Editor Toolbar and Editor Mapping Pane 
 */
public class Editor extends JFrame implements GUIConsts {
    //IWay query
    public static final boolean IWAY_QUERY = false;
    /**
     * When false, debug() prints nothing; when true, output goes to System.err, which init()
     * redirects into the log file under the logs directory.
     */
    private final static boolean DEBUG = false;
    private static void debug(String aValue) {
        if (DEBUG) System.err.println(aValue);
    }

    // Application Title + version
    public final static String APP_TITLE = "GoXML Transform";
    public final static String APP_VERSION = "Version 2.0 ";

        // Project Data
    private static int newProjectCnt = 0;
    /**
     * Shared by every Editor through getDefaultOutputFileName(), which increments it before use,
     * so the first generated output name ends in 1.
     */
    private static int outputFileNameCnt = 0;
    /**
     * Null while no project is loaded; updateProject() creates it and closeProjectFile() clears
     * it, and many methods below dereference it without a check.
     */
    private Project project;

        // Editor Components
    private EditorMenuBar editorMenuBar;
    private EditorToolBar editorToolBar;
    private EditorTabbedPane editorTabbedPane;

    // Configuration Data
    private static EditorConfig editorConfig;


        // Logs Directory Data
    public final static String LOGS_DIR_NAME = "logs";
    public final static String LOG_FILE_NAME = "editor.log";

        // Outpout Directory Data
    public final static String OUTPUT_DIR_NAME = "output";

        // Project Directory Data
    public final static String PROJECT_DIR_NAME = "my projects";
    /**
     * Set only by initializeSysDirectories(), so getProjectDir() needs init() to have run first.
     */
    private static File projectDir;

        // Default Strings
    public final static String DEFAULT_PROJECT_FILE_NAME = "Untitled";
    public final static String DEFAULT_TEMPLATE_FILE_NAME = "Untitled";
    public final static String DEFAULT_OUTPUT_FILE_NAME = "Untitled";


        // Custom Function Directory
    public final static String CUSTOM_FUNCTION_DIR = "custom functions";
    /**
     * Filled in by initializeSysDirectories() or lazily by getCustomFunctionDir(), whichever runs
     * first.
     */
    private static File customFunctionDir;

    /**
     * -1 means no placeholder tab is parked; otherwise it holds the tab that was selected before
     * hideAll() added the placeholder.
     */
    private int tabIndex = -1;
    /**
     * Placeholder tab shown while no project is open; showAll() removes it again.
     */
    private JPanel pDummy = null;

    private JSplitPane splitPane = null;
    private ProjectPane projectPane = null;
    /**
     * Wrapper around projectPane that setCenter() removes from or puts back into the split pane,
     * so the project tree itself is never detached.
     */
    private JPanel projectPane1 = null;

    /**
     * Selects which SourceFileLoadDialog list holds XML inputs; initializeAll() resets it to false
     * and openNewProject() sets it from its argument.
     */
    public static boolean multiInput = false;
    /**
     * Read by setCenter() and showAll() to decide whether the project tree gets a quarter of the
     * screen width; main() loads it from the configuration before the frame is built.
     */
    public static boolean projectShown = false;
    /**
     * True only after openProject() has parsed every section without an EditorException;
     * initializeAll() clears it.
     */
    private boolean projectOpened = false;
    /**
     * Reset at the start of saveProject() and set by its catch block, so saveCurrentProject() can
     * tell whether the save it triggered worked.
     */
    private boolean projectSaveFailed = false;

    /**
     * promptToSaveProject() appends the bracketed file name and a question mark to this text.
     */
    public final static String SAVE_CURRENT_PROJECT = "Do you want to save changes to the project\n";

    /**
     * True while getTemplateData() is building the template embedded in a project file, false when
     * it is building a standalone template file; the value stays until the next call.
     */
    private static boolean writeProjectTemplateData = false;
    public UndoRedoStack stack = new UndoRedoStack();

    /**
     * Set by initializeSysDirectories() to the Untitled base name inside the output directory;
     * getDefaultOutputFileName() appends a counter to it.
     */
    private static File defaultOutputFileName;

    /**
     * Runs before init(), so projectPane is still null and updateProject() skips its tree refresh
     * here. init() then opens whatever this constructor registered. Arguments with no extension,
     * or with an extension other than gxp or xch, are ignored without a message.
     */
    public Editor(EditorConfig aConfig,String aFile) {
        // The frame uses DO_NOTHING_ON_CLOSE, so this listener alone decides on closing: when
        // projectSaved() on the toolbar returns false, the window stays open.
        super.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if ( Editor.this.getEditorToolBar().projectSaved() ) {
                    // Must come before System.exit because updateConfiguration() persists the
                    // settings and then closes the standard streams.
                    Editor.this.updateConfiguration();
                    System.exit(0);
                }
            }
        });

        // Stored in a static field, so getEditorConfig() returns the configuration of the most
        // recently constructed Editor.
        editorConfig = aConfig;
        setTitle(APP_TITLE);

        setIconImage(((ImageIcon)APP_ICON).getImage());

        // from external file
        if ( aFile!=null && aFile.trim().length()>0 && (EditorUtils.getFileExtention( new File(aFile) ) != null) ) {
            File newFile = new File( aFile.trim() );
            // get file's extention
            String ext = EditorUtils.getFileExtention( newFile );
            
            // The extension was checked for null in the condition above, so equals() here cannot
            // fail on a missing extension; the comparison is case-sensitive, unlike openProject().
            if ( ext.equals("gxp") ) {
                if ( newFile.exists() ) {
                    updateProject( EditorUtils.getProjectName(newFile.toString() ), newFile.toString() );
                }
                else {
                    GUIUtils.showErrorMessage(this,aFile + " project file cannot be found.");
                }
            } else if ( ext.equals("xch") ) {
                if ( newFile.exists() ) {
                    // A template opened directly gets a generated project name, for example
                    // Untitled1.gxp, and a null path, which marks the project as never saved.
                    updateProject( getNewProjectName(), null );
                    // Records the template path on the new project so init() can later find it
                    // through getFileSystemName() and call openTemplate().
                    updateProjectTemplate( newFile.toString() );
                }
                else {
                    GUIUtils.showErrorMessage(this,aFile + " template file cannot be found.");
                }
            }
        }
        init();
    }

    /**
     * Increments the shared counter, appends it to the base name and lets EditorUtils add the
     * extension for the given type. With the counter at 0, the call returns the absolute path of
     * output/Untitled1 plus that extension. Requires initializeSysDirectories() to have set
     * defaultOutputFileName.
     */
    public static String getDefaultOutputFileName(String type) {
        outputFileNameCnt++;
        String outFileName = new File(defaultOutputFileName.getAbsolutePath() + outputFileNameCnt).getAbsolutePath();
        debug("outFileName:"+outFileName);
        return EditorUtils.appendDefaultDataTypeExtension(outFileName, type);
    }

    /**
     * Steps the counter back, never below zero, so the next getDefaultOutputFileName() call reuses
     * the number just handed out.
     */
    public void resetOutputFileNameCnt() {
        debug("resetOutputFileNameCnt:" + outputFileNameCnt);
        if(outputFileNameCnt > 0 ) {
            outputFileNameCnt--;
        }
    }

    private void loadFunctions() throws Exception {
        // load system functions
        EditorUtils.loadSystemFunctions();
    }

    /**
     * All directories are relative to the working directory. Any failure, including opening the
     * log file, becomes an EditorException, which init() turns into an error dialog and an exit.
     */
    private void initializeSysDirectories() throws EditorException {
        try {
            // create log directory
            File logDir = new File(LOGS_DIR_NAME);
            if ( !logDir.exists() ) logDir.mkdir();
            // create log output stream
            System.setErr(new PrintStream(new FileOutputStream(new File(LOGS_DIR_NAME, LOG_FILE_NAME))));

            // create output directory
            File outputDir = new File(OUTPUT_DIR_NAME);
            if ( !outputDir.exists() ) outputDir.mkdir();
            defaultOutputFileName = new File(outputDir + File.separator + DEFAULT_OUTPUT_FILE_NAME);
             // create project directory
            projectDir = new File(PROJECT_DIR_NAME);
            if ( !projectDir.exists() ) projectDir.mkdir();
            // create CUSTOM FUNCTION DIRECTORY
            customFunctionDir = new File(CUSTOM_FUNCTION_DIR);
            if ( !customFunctionDir.exists() ) customFunctionDir.mkdir();
        }
        catch (Exception ex) {
            throw new EditorException("Cannot create system default directories: "+ex.getMessage() );
        }
    }

    /**
     * Creates the directory on demand when asked before init() has run; returns the absolute path
     * either way.
     */
    public static String getCustomFunctionDir() {
        if(customFunctionDir == null) {
            customFunctionDir = new File(CUSTOM_FUNCTION_DIR);
            if ( !customFunctionDir.exists() ) customFunctionDir.mkdir();
        }
        return customFunctionDir.getAbsolutePath();
    }

    /**
     * Shows or hides the project tree according to projectShown and then restores the default
     * dividers. With projectShown true on a 1280-pixel-wide screen, the divider lands at 320. The
     * mapping pane divider goes to three eighths of its preferred width, for example 375 for a
     * preferred width of 1000.
     */
    public void setCenter(){
          if (!projectShown){
            splitPane.remove(projectPane1);
            splitPane.setDividerSize(0);
            splitPane.setDividerLocation(0);
          } else {
            splitPane.setLeftComponent(projectPane1);
            splitPane.setDividerSize(8);
            splitPane.setDividerLocation(GUIUtils.screenSize.width/4);
          }

          MappingPane mappingPane = getEditorTabbedPane().getMappingPane();
          TargetPane targetPane = mappingPane.getTargetPane();
          targetPane.setDividerLocationToDefault();
          targetPane.doLayout();
          mappingPane.setDividerLocation(mappingPane.getPreferredSize().width*3/8);
          mappingPane.doLayout();
          splitPane.doLayout();
    }

    private void init() {
        try {
            // Registered first so that GUIUtils.getFrame() can serve as the parent of the error
            // dialog in the catch block below.
            GUIUtils.setFrame(this);
            // create needed directories
            initializeSysDirectories();

            debug("JDK:"+GUIUtils.VERSION);
            // Runs after the directories exist because the system functions are loaded from the
            // installation, and a failure here ends the program through the catch block.
            loadFunctions();

            // The getters create the toolbar, tabbed pane and menu bar lazily, so the field
            // editorTabbedPane used further down is non-null only after the getEditorTabbedPane()
            // call inside this method.
            getContentPane().add(getEditorToolBar(),BorderLayout.NORTH);
            projectPane = new ProjectPane();
            projectPane1 = new JPanel(new BorderLayout());
            projectPane1.add(projectPane,BorderLayout.CENTER);

            JPanel p2 = new  JPanel(new BorderLayout());
            p2.add(getEditorTabbedPane(), BorderLayout.CENTER);


            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,  projectPane1, p2);
            splitPane.setOneTouchExpandable(true);
            splitPane.setContinuousLayout(true);

            getContentPane().add(splitPane, BorderLayout.CENTER);

            // Needs splitPane and projectPane1 from the lines above and projectShown set by main()
            // beforehand.
            setCenter();

            // set menu bar
            setJMenuBar(getEditorMenuBar());

            editorTabbedPane.setTabPlacement(OptionsDialog.getTabPlacement());

            // A project exists here only when the constructor accepted a command-line file; a
            // saved project is reopened from its path, otherwise the registered template file is
            // opened.
            if ( project != null ) {
                if ( project.getValue() != null ) {
                    openProject( new File(project.getValue()), false );
                }
                else {
                    String tempFile = project.getTemplate().getFileSystemName().toString();
                    if (tempFile != null && tempFile.trim().length()>0) {
                        openTemplate( new File(tempFile), false);
                    }
                }
            }
            else {
                // With no file given, the editor starts with every pane hidden until a project is
                // created or opened.
                hideAll();
            }
            multiInput = false;
        }
        catch (Exception e) {
           // Any exception during startup, not only a missing file, ends here and exits the
           // program.
           GUIUtils.showErrorMessage(GUIUtils.getFrame(),"Some of the configuration files are missing.\nPlease reinstall the Application or  contact support@vendor.example..");
           System.exit(0);
        }
    }

  public JSplitPane getSplitPane(){
    return splitPane;
  }

  public ProjectPane getProjectPane(){
    return projectPane;
  }

    /**
     * Hides the editing components and parks a placeholder tab. The tabIndex check keeps repeated
     * calls from adding a second placeholder or overwriting the remembered selection.
     */
    private void hideAll() {
        editorTabbedPane.setVisible(false);
        splitPane.setDividerSize(0);
        splitPane.setDividerLocation(0);
        projectPane.setVisible(false);
        editorToolBar.showAll(false);
        editorMenuBar.showAll(false);

        if (tabIndex == -1) {
            tabIndex = editorTabbedPane.getSelectedIndex();
            pDummy = new JPanel();
            editorTabbedPane.addTab("__dummy__", pDummy);
            editorTabbedPane.setSelectedComponent(pDummy);
        }
    }

    /**
     * Reverses hideAll(): restores the divider according to projectShown, reselects the remembered
     * tab and removes the placeholder. It does nothing to the tabs when none is parked.
     */
    private void showAll() {
        editorToolBar.showAll(true);
        editorMenuBar.showAll(true);
        splitPane.setDividerSize(projectShown ? 8 : 0);
        splitPane.setDividerLocation(projectShown ? GUIUtils.screenSize.width/4 : 0);

        editorTabbedPane.setVisible(true);
        projectPane.setVisible(true);

        if (tabIndex != -1){
            editorTabbedPane.setSelectedIndex(tabIndex);
            editorTabbedPane.remove(pDummy);
            pDummy = null;
            tabIndex = -1;
        }
    }

    public EditorMenuBar getEditorMenuBar() {
        if (editorMenuBar == null) {
            editorMenuBar = new EditorMenuBar(this);
        }
        return editorMenuBar;
    }

    public EditorToolBar getEditorToolBar() {
        if (editorToolBar == null) {
            editorToolBar = new EditorToolBar(this);
        }
        // A new EtchedBorder is set on every call, not only when the toolbar is first created.
        editorToolBar.setBorder( new EtchedBorder() );
        return editorToolBar;
    }

    public EditorTabbedPane getEditorTabbedPane() {
        if (editorTabbedPane == null) {
            editorTabbedPane = new EditorTabbedPane(this);
            // Each tab switch refreshes the tabbed pane so the newly selected tab shows current
            // data.
            editorTabbedPane.addChangeListener( new ChangeListener() {
                  public void stateChanged(ChangeEvent evt){
                        editorTabbedPane.refresh();
                  }
            }
            );
        }
        return editorTabbedPane;
    }

    /**
     * Clears all editor state and the project without asking to save; any save prompt must happen
     * before this call. Always returns true.
     */
    public boolean closeProjectFile() {
        debug(" ************** close project *****************8");

        initializeAll();

        project = null;
        setAppTitle(APP_TITLE);
        getEditorMenuBar().getFileMenuCloseProject().setEnabled(false);

        hideAll();

        return true;
    }


    /**
     * A name without an extension gets ".xch" appended, so "orders" is written as "orders.xch".
     * Any other extension shows an error and writes nothing. The file holds the template with its
     * XML header, and updateProjectTemplate() then records the path on the current project. Any
     * exception is reported in a dialog rather than thrown.
     */
    public void saveTemplate( File aFile ) {
        try {
            String ext = EditorUtils.getFileExtention( aFile );
            debug("ext:"+ext);

            if (ext==null) {
                ext = "xch".toLowerCase();
                aFile = new File(aFile.toString() + "." + ext);
            }

            if ( (ext != null) && (ext.equalsIgnoreCase("xch")) ) {
                String temp = getTemplateData(editorTabbedPane.getMappingPane(),true).toString();
                // The buffer is sized to the full text, so the write is flushed in one piece on
                // close().
                BufferedWriter out = new BufferedWriter(new FileWriter(aFile), temp.length());
                out.write(temp);
                out.close();
                updateProjectTemplate(aFile.toString());
            }
            else {
                GUIUtils.showErrorMessage(this, "The template file you have chosen has invalid extension. Please choose a template file with extension \".xch\".");
            }
        }
        catch (Exception e){
            GUIUtils.showErrorMessage(this,"Cannot save template due to the following:" + e);
        }

    }

    /**
     * Like saveTemplate(), but a missing extension becomes ".gxp" and a wrong one is thrown as an
     * EditorException. The catch block turns that exception into projectSaveFailed and a dialog.
     * After writing, the project takes the file's name and path, its inputs are rebuilt and the
     * path is added to the recent-project menu.
     */
    public void saveProject( File aFile ) {
        projectSaveFailed = false;
        try {
            String ext = EditorUtils.getFileExtention( aFile );
            debug("ext:"+ext);

            if (ext==null) {
                ext = "gxp".toLowerCase();
                aFile = new File(aFile.toString() + "." + ext);
            }

            if ( (ext==null) || (!ext.equalsIgnoreCase("gxp")) ) {
                throw new EditorException("File {0} is either invalid or does not exist. See help for more details.", aFile.toString() );
            }

            String proj = getProjectData(editorTabbedPane.getMappingPane()).toString();
            BufferedWriter out = new BufferedWriter(new FileWriter(aFile), proj.length());
            out.write(proj);
            out.close();

            // Until this line a new project has a null path; after it, projectHasChanged()
            // compares against this file.
            updateProject( EditorUtils.getProjectName(aFile.toString()), aFile.toString() );
            updateProjectInputs();
            editorMenuBar.addProjectPullDownMenuAction( project.getValue() );

        }
        catch (Exception e){
            projectSaveFailed = true;
            GUIUtils.showErrorMessage(this,"Cannot save project due to the following:" +e.getMessage());
        }
    }

    public void setAppTitle(String aFilePath) {
        setTitle(APP_TITLE + " [" +  aFilePath + "]");
    }

    /**
     * Assembles the .gxp XML text from the current template, input, output, web service and
     * registry state. projectHasChanged() compares this text with the saved file, so two calls on
     * unchanged state must return identical text. As a side effect, the project's input list is
     * rebuilt from the dialog files.
     */
    public StringBuffer getProjectData(MappingPane aMappingPane) {
        Template template = project.getTemplate();
        StringBuffer sb = new StringBuffer();
        sb.append(getXMLHeader());

        debug("template:"+template);
        sb.append("\n<").append("Project").append(">\n");
        sb.append("<").append("Template").append(">\n");
        // Passing false builds the template without its own XML header, because the project
        // document already starts with one.
        sb.append( getTemplateData(aMappingPane, false).toString() );
        sb.append("\n");
        // A type that was never set is appended as the text "null", which loadTemplateMetaData()
        // turns back into no value on load.
        sb.append("<").append("Type").append(">").append(template.getType()).append("</").append("Type").append(">\n");
        sb.append("<").append("FileSystem").append(">");
        if ( template.getFileSystemName() != null ) {
            sb.append( EditorUtils.encodeXMLSafeString(template.getFileSystemName().toString()) );
        }
        sb.append("</").append("FileSystem").append(">\n");
        sb.append("</").append("Template").append(">\n");

        sb.append("<").append("Inputs").append(">\n");

        String transFile = EditorUtils.encodeXMLSafeString( SourceConfigurationDialog.getTransFileName() );
        if (transFile != null && transFile.trim().length()>0) {
                sb.append("  ").append("<").append("TransformationFile").append(">").
                   append( transFile ).append("\n").
                   append("  ").append("</").append("TransformationFile").append(">\n");
        }


        // Holds at most one entry for non-XML data types; see getSourceFileLoadDialogFiles().
        ArrayList inputFiles = getSourceFileLoadDialogFiles();

        if (project.getInputs() != null){
            project.getInputs().clear();
        }

        boolean appendFrom = false;
        String inputType = SourceConfigurationDialog.getDataType();

        // The from attribute, naming DTD or Document as the root source, is written only for the
        // GOXMLDB input type, and setSourceFileLoadDialogFiles() reads it back only for that type.
        if (inputType != null && inputType.equals("GOXMLDB")) {
            appendFrom = true;
        }

        for ( int i=0; i<inputFiles.size(); i++ ) {
            project.addInput( inputFiles.get(i).toString() );
            sb.append("  ").append("<").append("Input");
            if (appendFrom){
                sb.append(" ").append("from").append("=\"").
                   append(SourceConfigurationDialog.fromRootsDTD()?"DTD":"Document").
                   append("\"");
            }
            sb.append(">").
               append( EditorUtils.encodeXMLSafeString( inputFiles.get(i).toString() ) ).append("\n").
               append("  ").append("</").append("Input").append(">\n");
        }

        sb.append("</").append("Inputs").append(">\n");

        sb.append("<").append("Output");
        if ("GOXMLDB".equals(TargetConfigurationDialog.getDataType())) {
            sb.append(" ").append("from").append("=\"").
               append(TargetConfigurationDialog.fromRootsDTD()?"DTD":"Document").
               append("\"");
        }
        sb.append(">");
        sb.append( EditorUtils.encodeXMLSafeString( TargetFileLoadDialog.getFileName() ) );
        sb.append ("</").append("Output").append(">\n");

        sb.append("<").append("WebService").append(">\n");
            sb.append("<").append("Template").append(">\n");
                sb.append("  ").append("<").append("Id").append(">").
                   append(EditorUtils.encodeXMLSafeString(WebService.getTemplateID())).
                   append("</").append("Id").append(">\n");
                sb.append("  ").append("<").append("Url").append(">").
                   append(EditorUtils.encodeXMLSafeString(WebService.getUrl())).
                   append("</").append("Url").append(">\n");
                sb.append("  ").append("<").append("UserName").append(">").
                   append(EditorUtils.encodeXMLSafeString(WebService.getUserName())).
                   append("</").append("UserName").append(">\n");
                // The password element is always written, but it stays empty unless saving the
                // password is enabled; on load, a non-empty password turns that setting back on.
                sb.append("  ").append("<").append("Password").append(">");
                if (WebService.getSavePassword()) {
                    sb.append(EditorUtils.encodeXMLSafeString(WebService.getPassword()));
                }
                sb.append("</").append("Password").append(">\n");
                sb.append("  ").append("<").append("Label").append(">").
                   append(EditorUtils.encodeXMLSafeString(WebService.getLabel())).
                   append("</").append("Label").append(">\n");
                sb.append("  ").append("<").append("Description").append(">").
                   append(EditorUtils.encodeXMLSafeString(WebService.getDescription())).
                   append("</").append("Description").append(">\n");
            sb.append("</").append("Template").append(">\n");
        sb.append("</").append("WebService").append(">\n");

        sb.append("<").append("Registry").append(">\n");
            sb.append("  ").append("<").append("Url").append(">").
               append(EditorUtils.encodeXMLSafeString(ProjectPropertiesDialog.getUrl())).
               append("</").append("Url").append(">\n");
        sb.append("</").append("Registry").append(">\n");
        sb.append("</").append("Project").append(">");
        debug("getProjectData:"+sb.toString());
        return sb;
    }

    /**
     * Shared header for both project and template files; the template copy is left out when the
     * template is embedded in a project.
     */
    private String getXMLHeader(){
        StringBuffer sb = new StringBuffer();
        sb.append( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
        sb.append("\n").append("<!-- edited with GoXML Transform Version 2.0 - http://www.vendor.example -->\n").
           append("<!-- xch version=Version 2.0 -->");
        return sb.toString();
    }


    /**
     * Builds the TransformTemplate XML from the metadata, the customer extensions and the mapping
     * pane, each appending to the same buffer. Passing true produces a standalone template file
     * with its header; false produces the block embedded in a project.
     */
    public StringBuffer getTemplateData(MappingPane aMappingPane,boolean aWriteTemplateData) {
        writeProjectTemplateData = !aWriteTemplateData;
        StringBuffer sb = new StringBuffer();

        if (!writeProjectTemplateData) {
            sb.append( getXMLHeader() );
        }

        sb.append("\n<").append("TransformTemplate").append(">\n");

        sb.append("  ").append("<").append("TemplateMetadata").append(">\n");
        ProjectPropertiesDialog.getMetadata(sb);
        sb.append("  ").append("</").append("TemplateMetadata").append(">\n");

        sb.append("  ").append("<").append("CustomerExtensions").append(">\n");
        ProjectPropertiesDialog.getCustomerExtentionsData(sb);
        sb.append("  ").append("</").append("CustomerExtensions").append(">\n");

        sb.append("  ").append("<").append("Mapping").append(">\n");
        aMappingPane.getMappingData(sb);
        sb.append("  ").append("</").append("Mapping").append(">\n");

        sb.append("</").append("TransformTemplate").append(">");

        return sb;
    }


    public static boolean writeProjectTemplateData() {
        return writeProjectTemplateData;
    }

    /**
     * With promptToSave set, a Cancel answer or a failed save leaves the current project
     * untouched. Otherwise all state is reset and each top-level section is applied in document
     * order. The Inputs section relies on the source data type already set by earlier loading.
     * Parse errors are shown in a dialog, and the Close Project menu item is enabled afterwards
     * whenever the extension was valid.
     */
    public void openProject( File aFile, boolean promptToSave ) {
        // if current project modified, ask user to save
        if ( promptToSave )
            if ( !saveCurrentProject() ) return;

        String ext = EditorUtils.getFileExtention( aFile );

        if ( (ext != null) && (ext.equalsIgnoreCase("gxp")) ) {
            // The reset must come before any section is loaded, because every loader adds to
            // static dialog state rather than replacing it.
            initializeAll();
            updateProject( EditorUtils.getProjectName(aFile.toString()), aFile.toString());

            try {
                Element root = XMLUtils.getJDOMRootElement(aFile);
                List children = root.getChildren();

                for (int i=0; i<children.size(); i++) {
                    Element child = (Element)children.get(i);
                    if ( child.getName().equalsIgnoreCase("Template") ) {
                        loadTemplateMetaData( child );
                        // Inside a project file the template sits in a nested TransformTemplate
                        // element, while loadTemplateMetaData() reads the Type and FileSystem
                        // siblings.
                        loadTemplateData(child.getChild("TransformTemplate"));
                    }
                    else if ( child.getName().equalsIgnoreCase("Inputs") ) {
                        loadProjectInputData( child );
                    }
                    else if ( child.getName().equalsIgnoreCase("Output") ) {
                        loadProjectOutputData( child );
                    }
                    else if ( child.getName().equalsIgnoreCase("WebService") ) {
                        loadProjectWebServiceData( child.getChild("Template") );
                    }
                    else if ( child.getName().equalsIgnoreCase("Registry") ) {
                        ProjectPropertiesDialog.setRegistryData(child);
                    }
                }
                 // Rebuilds the project's inputs from the dialog state that the Inputs section
                 // just filled and refreshes the project tree.
                 updateProjectInputs();
                 editorMenuBar.addProjectPullDownMenuAction( project.getValue() );
                 if (!editorToolBar.getTransformButton().isEnabled()) {
                     editorToolBar.getTransformButton().setEnabled(true);
                 }

                 if (!editorTabbedPane.isVisible()) {
                     showAll();
                 }
                 editorToolBar.setValidateDTD();
                 editorTabbedPane.refresh();
                 projectOpened = true;
            }
            catch (EditorException e) {
               GUIUtils.showErrorMessage(this, e.getErrorMessage());
            }
            finally {
               // Asks the runtime to reclaim memory after a load, whether or not parsing
               // succeeded.
               Runtime rt = Runtime.getRuntime();
               rt.freeMemory();
               rt.gc();
            }
            getEditorMenuBar().getFileMenuCloseProject().setEnabled(true);
        }
        else {
            GUIUtils.showErrorMessage(this, "The project file you have chosen has invalid extension. Please choose a project file with extension \".gxp\".");
        }
    }

    /**
     * promptToSave is only written to the debug log, so opening a template asks nothing about
     * unsaved changes. A template file's root element is the TransformTemplate itself, so it goes
     * straight to loadTemplateData().
     */
    public void openTemplate( File aFile, boolean promptToSave ) {
        debug("openTemplate,prompt to save:"+promptToSave);
        String ext = EditorUtils.getFileExtention( aFile );

        if ( (ext != null) && (ext.equalsIgnoreCase("xch")) ) {
            initializeAll();
            // initializeAll() has just reset multiInput to false, so a project created here is
            // single-input; passing true skips a second reset inside openNewProject().
            if ( project == null ) openNewProject( true, multiInput );
            try {
                Element root = XMLUtils.getJDOMRootElement(aFile);
                loadTemplateData(root);
                updateProjectTemplate( aFile.toString() );
                if (!editorToolBar.getTransformButton().isEnabled()) {
                    editorToolBar.getTransformButton().setEnabled(true);
                }
                if (!editorTabbedPane.isVisible()) {
                    showAll();
                }
                editorTabbedPane.refresh();
            }
            catch (EditorException e) {
                GUIUtils.showErrorMessage(this, e.getErrorMessage());
            }

            getEditorMenuBar().getFileMenuCloseProject().setEnabled(true);
        }
        else {
          GUIUtils.showErrorMessage(this, "The template file you have chosen has invalid extension. Please choose a template file with extension \".xch\".");
        }
    }

    /**
     * Copies each known child of the web service Template element into WebService, decoding the
     * stored text. Unknown element names are ignored.
     */
    private void loadProjectWebServiceData(Element aRoot) {
        List children = aRoot.getChildren();

        for (int i=0; i<children.size(); i++) {
            Element child = (Element)children.get(i);
            String value = EditorUtils.decodeXMLSafeString(child.getText().trim());
            if ( child.getName().equalsIgnoreCase("Id")) {
                WebService.setTemplateID(value);
            }
            else if ( child.getName().equalsIgnoreCase("UserName")) {
                WebService.setUserName(value);
            }
            else if ( child.getName().equalsIgnoreCase("Password") ) {
                // Stored passwords imply the save-password option, mirroring getProjectData(),
                // which writes the password only when that option is on.
                if (value.trim().length()>0) {
                    WebService.setSavePassword(true);
                }
                WebService.setPassword(value);
            }
            else if ( child.getName().equalsIgnoreCase("Url") ) {
 	           WebService.setUrl(value);
	   }
            else if ( child.getName().equalsIgnoreCase("Label") ) {
 	           WebService.setLabel(value);
	   }
            else if ( child.getName().equalsIgnoreCase("Description") ) {
 	           WebService.setDescription(value);
	   }
       }
     }


    /**
     * Reads only the Type and FileSystem children of a project's Template element; blank values
     * and the literal text "null" leave the current template fields unchanged.
     */
    private void loadTemplateMetaData(Element aRoot) {
        Template template = project.getTemplate();

        List children = aRoot.getChildren();
        for (int i=0; i<children.size(); i++) {
            Element child = (Element)children.get(i);
            String value = EditorUtils.decodeXMLSafeString(child.getText().trim());

            if ( (value.length()==0) || (value.equalsIgnoreCase("null")) ) {
                value = null;
            }
            debug("value:"+value);
            if ( child.getName().equalsIgnoreCase("FileSystem")) {
                if (value != null) {
                    // set template name (file)
                    template.setFileSystemName(value);
                }
            }
            else
                if ( child.getName().equalsIgnoreCase("Type") ) {
                    if (value != null) {
                        template.setType(value);
                    }
            }
        }
    }

    /**
     * Used for both a project's TransformTemplate element and a template file's root; each
     * recognised section replaces the matching dialog or mapping state, and other elements are
     * skipped.
     */
    private void loadTemplateData(Element aRoot) {
        List children = aRoot.getChildren();

        for (int i=0; i<children.size(); i++) {
            Element child = (Element)children.get(i);
            if ( child.getName().equalsIgnoreCase("TemplateMetadata") ) {
                ProjectPropertiesDialog.setMetadata(child);
            }
            else
            if ( child.getName().equalsIgnoreCase("CustomerExtensions") ) {
                ProjectPropertiesDialog.setCustomerExtentions(child);
            }
            else
                if ( child.getName().equalsIgnoreCase("Mapping") ) {
                    editorTabbedPane.getMappingPane().setMappingData(child);
            }
        }
    }

    /**
     * Each non-empty Input is stored into the source dialog state and then the source tree is
     * reloaded, so a project with three XML inputs reloads the tree three times. Empty Input
     * elements are skipped.
     */
    private void loadProjectInputData(Element aRoot) {
        SourceTree sourceTree = editorTabbedPane.getMappingPane().getSourcePane().getTree();
        List children = aRoot.getChildren();

        for (int i=0; i<children.size(); i++) {
            Element child = (Element)children.get(i);
            String childValue = EditorUtils.decodeXMLSafeString(child.getText().trim());

            debug("input child:"+child);

            if ( child.getName().equalsIgnoreCase("Input") ) {

                debug("input child value:"+childValue);

                if (childValue.length()>0) {
                        Attribute fromAtt = child.getAttribute("from");

                      setSourceFileLoadDialogFiles(childValue, fromAtt == null ? null : fromAtt.getValue());

                    sourceTree.loadData(true);
                }
            }
            else if (child.getName().equalsIgnoreCase("TransformationFile") ) {
                  SourceConfigurationDialog.setTransFileName( childValue );
            }
        }
    }

    /**
     * Returns the project's inputs as held by the source dialogs. An unset data type gives an
     * empty list. XML uses the multi-input list or the appended-file list according to multiInput.
     * Every other type gives at most one entry: the loaded file name, or for JDBC, GOXMLDB, EDI
     * X12, EDI HIPAA, EDIFACT, CDF and IDOC the type's own URL, dictionary or structure setting. A
     * blank value gives an empty list.
     */
    private ArrayList getSourceFileLoadDialogFiles(){
        ArrayList inputFiles = new ArrayList();
        String inputType = SourceConfigurationDialog.getDataType();
        if (inputType == null){
            return inputFiles;
        }
        if (inputType.equals("XML")){
            if (multiInput){
                inputFiles =  SourceFileLoadDialog.getListFileNames();
            } else {
                inputFiles =  SourceFileLoadDialog.getListAppendedFileNames();
            }
        } else {
            String file =  SourceFileLoadDialog.getFileName();
            debug("InputFile:"+file);
            if (inputType.equals("JDBC")){
                file = SourceConfigurationDialog.getUrl();
            } else if (inputType.equals("GOXMLDB")) {
                file = SourceConfigurationDialog.getUrlGoXMLDB();
            } else if (inputType.equals("EDI X12")) {
                file = SourceConfigurationDialog.getDictionaryX12();
            } else if (inputType.equals("EDI HIPAA")) {
                file = SourceConfigurationDialog.getDictionaryHIPAA();
            } else if (inputType.equals("EDIFACT")) {
                file = SourceConfigurationDialog.getDictionaryFACT();
            } else if (inputType.equals("CDF")) {
                file = SourceConfigurationDialog.getStructureCDF();
            } else if (inputType.equals("IDOC")) {
                file = SourceConfigurationDialog.getStructureIDOC();
            }
            if (file != null && file.trim().length()>0 ) {
                inputFiles.add(file);
            }
        }
        return inputFiles;
    }

    /**
     * Inverse of getSourceFileLoadDialogFiles() for XML, CSV and GOXMLDB. For GOXMLDB only the
     * from attribute is stored, not the file value, and other data types store nothing here.
     */
    private void setSourceFileLoadDialogFiles(String aFileValue,String aFromValue){
        // get input type
        String inputType = SourceConfigurationDialog.getDataType();
        if (inputType.equals("XML")){
            if (multiInput){
                SourceFileLoadDialog.getListFileNames().add(aFileValue);
            } else {
                SourceFileLoadDialog.getListAppendedFileNames().add(aFileValue);
                SourceFileLoadDialog.setFileName(aFileValue);
            }
        } else if (inputType.equals("CSV")){
            SourceFileLoadDialog.setFileName(aFileValue);
        } else if (inputType.equals("GOXMLDB")) {
           SourceConfigurationDialog.setLoadGoXMLDBFrom(aFromValue);
        }
    }

    /**
     * Sets the target file name from the decoded Output text and the GOXMLDB root source from its
     * from attribute, passing null when the attribute is absent.
     */
    private void loadProjectOutputData(Element aRoot) {
        if (aRoot.getName().equalsIgnoreCase("Output") ) {
                TargetFileLoadDialog.setFileName( EditorUtils.decodeXMLSafeString(aRoot.getText()) );
                Attribute fromAtt = aRoot.getAttribute("from");

               TargetConfigurationDialog.setLoadGoXMLDBFrom(fromAtt == null ? null : fromAtt.getValue());

        }
    }

    /**
     * Returns the JOptionPane code of the button chosen in a Yes/No/Cancel dialog.
     */
    public int promptToSaveProject(String aFile) {
        return GUIUtils.showConfirmYesNoCancelMessage(GUIUtils.getFrame(), SAVE_CURRENT_PROJECT + "[" + aFile + "]?" );
    }

    /**
     * Returns false on Cancel or when the save fails. A project never saved is written under its name, relative to
     * the working directory, for example Untitled1.gxp. Answering No for such a project frees its
     * number for reuse.
     */
    public boolean saveCurrentProject() {
        // When projectHasChanged() reports no change, nothing is asked and the method returns
        // true.
        debug("saveCurrentProject");
        // if project modified, ask user to save
        if ( projectHasChanged() ) {
            String file = "";

            if ( project.getValue() == null ) {
               file = project.getName();
            }
            else {
               file = project.getValue();
            }

            int result = promptToSaveProject(file);
            if ( result == JOptionPane.CANCEL_OPTION ) {
               return false;
            }
            if ( result == JOptionPane.YES_OPTION ) {
               // A never-saved project is written under its bare name, relative to the working
               // directory rather than the project directory.
               saveProject(new File(file));
               if ( projectSaveFailed ) return false;
            }
            else if ( result == JOptionPane.NO_OPTION ) {
               // an unsaved new project is discarded, so its number can be reused
               if (project.getValue() == null) resetNewProjectCnt();
            }
        }
        return true;
    }

    /**
     * No visible tabbed pane means no project is shown, so there is nothing to save. A project
     * that has never been saved always counts as changed. Otherwise the regenerated project XML is
     * compared with the file on disk, both trimmed, so any difference in the generated text marks
     * a change. A read error is shown in a dialog and reported as unchanged.
     */
    private boolean projectHasChanged() {
        if ( !editorTabbedPane.isVisible() ) return false;
        // if project file name is "null", meaning project NOT saved at all
        if ( project.getValue()==null ) return true;

        // comparator current project data with saved data
        try {
            String currentData = getProjectData(editorTabbedPane.getMappingPane()).toString().trim(); // current
            String projectData = EditorUtils.readFile( new File(project.getValue()) ).trim();  //saved

            return !currentData.equals(projectData);
        }
        catch (EditorException e) {
            GUIUtils.showErrorMessage(GUIUtils.getFrame(),e.getErrorMessage());
            return false;
        }
    }

    /**
     * Copies the view, option, driver and recent-project settings into the configuration and
     * writes it out. Afterwards the standard streams are closed, so this is meant to run right
     * before the program exits. Any failure is only passed to debug(), which prints nothing while
     * DEBUG is false.
     */
    public void updateConfiguration() {
        try {
            editorConfig.setDriverList( SourceConfigurationDialog.drivers );
            editorConfig.setRegistryServer(ProjectPropertiesDialog.getUrl());
            editorConfig.setViewProject(projectShown+"");
            editorConfig.setViewInput("" + editorToolBar.getViewInputButton().getValue("Selection"));
            editorConfig.setViewTemplate("" + editorToolBar.getViewTemplateButton().getValue("Selection"));
            editorConfig.setViewOutput("" + editorToolBar.getViewOutputButton().getValue("Selection"));
            editorConfig.setViewOutputItemsValues("" + editorToolBar.getViewOutputItemsValuesButton().getValue("Selection"));

            editorConfig.setOptionsTabPlacement(""+OptionsDialog.getConfigTabPlacement());
            editorConfig.setOptionsWizardShow(""+OptionsDialog.getConfigShowWizard());
            editorConfig.setXMLEditor(OptionsDialog.getProgram());
            editorConfig.setLookAndFeel(""+OptionsDialog.getConfigLookAndFeel());

            int xmlBlankSpace = OptionsDialog.getConfigBlankSpacePolicy();
            editorConfig.setXMLBlankSpacePolicy(""+xmlBlankSpace);

            // custom blank space policy
            if (xmlBlankSpace == 1) {
                editorConfig.setXMLBlankSpaceCustom(OptionsDialog.getCustomSpace());
            }

            debug("projectPullDown:"+EditorMenuBar.getProjectPullDownMenuList());

            editorConfig.setProjectFilePullDownMenu( EditorMenuBar.getProjectPullDownMenuList() );

            if (EditorToolBar.getOpenFileChooserDir() != null) {
                editorConfig.setFileChooserRoot(EditorToolBar.getOpenFileChooserDir());
            }

            editorConfig.updateConfig();
            System.out.close();
            System.err.close();
        }
        catch (Exception e){
            debug("updateConfiguration exc:"+e);
        }
    }

    public static EditorConfig getEditorConfig() {
        return editorConfig;
    }

    public static String getProjectDir() {
        return projectDir.getAbsolutePath();
    }

    /**
     * Increments the shared counter before use: the first call returns "Untitled1.gxp", the next
     * "Untitled2.gxp", unless resetNewProjectCnt() stepped it back in between.
     */
    private String getNewProjectName() {
        newProjectCnt++;
        return DEFAULT_PROJECT_FILE_NAME + newProjectCnt +"." + "gxp";
    }


    /**
     * Clears the static state of every dialog, the mapping, the source tree and WebService, and
     * selects the first tab. The project's name and path are kept, but its template is replaced by
     * an empty one and its inputs are cleared.
     */
    public void initializeAll() {
        projectOpened = false;
        ProjectPropertiesDialog.initAll();
        SourceFileLoadDialog.initAll();
        SourceConfigurationDialog.initConfigurationValues();
        TargetFileLoadDialog.initAll();
        TargetConfigurationDialog.initConfigurationValues();
        editorTabbedPane.getMappingPane().initMappingData();
        editorTabbedPane.getMappingPane().getSourcePane().getTree().initTree();
        editorTabbedPane.setSelectedIndex(0);
        WebService.initValues();

        if (project != null ) {
           project.setTemplate(new Template());

           if (project.getInputs()!= null)
             project.getInputs().clear();
        }

        multiInput = false;
    }


    /**
     * With laodData false, everything is reset and the old project dropped, so updateProject()
     * creates a fresh Project. With true, the existing state is kept and only the project is
     * renamed, as openTemplate() does after its own reset. Either way the project gets a new
     * Untitled name and a null path.
     */
    public void openNewProject(boolean laodData, boolean aMultiInput) {

        if ( !laodData ) {
            initializeAll();
            project = null;
        }

        multiInput = aMultiInput;

        updateProject(getNewProjectName(),null);
        updateProjectInputs();
        if (!editorTabbedPane.isVisible()) {
            showAll();
        }

        editorMenuBar.getFileMenuCloseProject().setEnabled(true);
    }

    public Project getProject() {
        return project;
    }

    public void resetNewProjectCnt() {
        if (newProjectCnt > 0)
            newProjectCnt--;
    }

    /**
     * Creates the project with an empty template on first use, otherwise renames it in place. The
     * title shows the path, or the name while the project has never been saved. The tree refresh
     * is skipped while projectPane is still null, that is, before init().
     */
    private void updateProject(String aName, String aValue) {
        if (project == null) {
            project = new Project(aName,aValue);
            Template template = new Template();
            project.setTemplate(template);
        }
        else {
            project.setName(aName);
            project.setValue(aValue);
        }

        if (projectPane != null) refreshProjectTree();

        if (aValue == null) aValue = aName;
        debug("updateProject:"+project);
        setAppTitle(aValue);
    }

    /**
     * Requires projectPane, so callers must run after init().
     */
    public void refreshProjectTree() {
        projectPane.getTree().refresh();
    }

    // aFileSystemName: if null or empty, the template keeps its current file system name
    public void updateProjectTemplate(String aFileSystemName) {
        debug("updateProjectTemplate,project:"+project);
        // The type is recorded as input and output joined by ">", for example "XML>CSV", and only
        // when an input type has been chosen.
        String inputType = SourceConfigurationDialog.getDataType();
        String outputType = TargetConfigurationDialog.getDataType();
        Template template = project.getTemplate();

        if (inputType != null) {
            template.setType(inputType + ">" + outputType);
        }
        String webServiceId = WebService.getTemplateID();
        if (webServiceId != null && webServiceId.length()>0) {
            template.setWebServiceId(webServiceId);
        }

        if (aFileSystemName != null && aFileSystemName.length()>0) {
           template.setFileSystemName(aFileSystemName);
        }
        if (projectPane != null) refreshProjectTree();
    }

    // sets the input transformation file, then refreshes the project inputs
    public void updateProjectInputs(String inputLoadFile, String inputTransformFile) {

        SourceConfigurationDialog.setTransFileName( EditorUtils.getValidInputTransFile(inputLoadFile,inputTransformFile) );
        updateProjectInputs();

    }

    /**
     * Rebuilds the project's input list from the source dialogs after refreshing the template
     * type; the null argument keeps the template's current file path. It calls
     * refreshProjectTree() without a null check, so it needs init() to have run.
     */
    public void updateProjectInputs() {
        // get input type
        debug("updateProjectInputs()");
        String inputType = SourceConfigurationDialog.getDataType();
        if (inputType == null) inputType = "XML";
        updateProjectTemplate(null);

        ArrayList projectInputs = project.getInputs();

        if (projectInputs != null)  {
            projectInputs.clear();
        }
        ArrayList appendedInputList = getSourceFileLoadDialogFiles();

        for (int i=0; i < appendedInputList.size(); i++) {
                project.addInput( appendedInputList.get(i).toString() );
        }
        refreshProjectTree();
    }

    /**
     * Builds a fresh titled frame to parent error dialogs when the main frame may not exist, as in
     * main() when construction fails.
     */
    public static final JFrame getErrorFrame() {
        final JFrame frame = new JFrame(APP_TITLE);
        frame.setIconImage(((ImageIcon)APP_ICON).getImage());
        return frame;
    }

    public boolean projectOpened() {
        return projectOpened;
    }

    public boolean projectSaveFailed() {
        return projectSaveFailed;
    }

    public static void main(String[] args) {
        try {
            // display the Splash Window
            SplashWindow splash = new SplashWindow();

            // The splash stays up until the frame has been built and shown.
            splash.show();

            // init config
            EditorConfig editorConfig = new EditorConfig();

            try {
                String systemLookAndFeel =  UIManager.getSystemLookAndFeelClassName();
                // When the system look and feel differs from option 0, the cross-platform one is
                // used and recorded as option 1 before the options are read; otherwise the saved
                // choice is applied. Any failure here leaves the default look and feel in place
                // without a message.
                if ( !systemLookAndFeel.equals( OptionsDialog.getLookAndFeelClassName(0) ) ) {
                    UIManager.setLookAndFeel( UIManager.getCrossPlatformLookAndFeelClassName() );
                    editorConfig.setLookAndFeel("1");
                    OptionsDialog.initFromConfig( editorConfig );
                } else {
                    OptionsDialog.initFromConfig( editorConfig );
                    UIManager.setLookAndFeel( OptionsDialog.getLookAndFeel() );
                }
            }
            catch (Exception ex) { }

            String tempFile = null;

            // check for a file name passed as parameter
            if ( args!=null && args.length==1) {
                tempFile = args[0];
            }

            //get the raw screen size including the size of the systray
            GUIUtils.screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            //create the real screen size that is shown to the user of the application
            GUIUtils.screenSize = new Dimension(GUIUtils.screenSize.width, GUIUtils.screenSize.height-32);
            //check the configuration file if the user want to see the project panel
            projectShown = editorConfig.getViewProject();
            Editor frame = new Editor(editorConfig, tempFile);
            // Closing is left to the window listener registered in the constructor, which exits
            // only after the save check.
            frame.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

            frame.setSize(GUIUtils.screenSize);

            frame.setVisible(true);
            // The frame stays disabled while the startup wizard may run, so the user cannot work
            // in it until the wizard step returns.
            frame.setEnabled(false);

            if (splash.isShowing()) splash.hide();

            if (OptionsDialog.showWizard()) frame.getEditorToolBar().loadWizardAction(0);

                frame.setEnabled(true);

           }
           catch (EditorException e) {
               // Startup errors are shown on a separate error frame and end the program.
               GUIUtils.showErrorMessage(getErrorFrame(), e.getErrorMessage() );
               System.exit(0);
           }
           catch (Exception e) {
               GUIUtils.showErrorMessage(getErrorFrame(), "Some of the configuration files are missing.\nPlease reinstall the Application or  contact support@vendor.example..");
               System.exit(0);
           }
    }
}
