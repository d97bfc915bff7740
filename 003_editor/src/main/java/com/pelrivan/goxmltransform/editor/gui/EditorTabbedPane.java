/*
 * Builds the editor's tab strip: a Mapping tab first, then View Output, View Template and View
 * Input tabs, each added only when its editor configuration flag is set. Getters create each pane
 * on first call and keep it in a field, so the tabs added in init and the later refresh calls
 * share the same instances. refresh() picks a private handler by the selected tab's title. That
 * handler reads the "Selection" value of the matching toolbar button and fills its pane with typed
 * content, or with an error header and message. For output, the handler first runs a
 * transformation through the toolbar when no transformation has been done yet.
 */
package com.pelrivan.goxmltransform.editor.gui;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.components.ViewPane;
import com.pelrivan.goxmltransform.editor.gui.mapping.MappingPane;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceConfigurationDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceFileLoadDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetConfigurationDialog;
import com.pelrivan.goxmltransform.editor.util.EditorException;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;

import java.io.File;

import javax.swing.JTabbedPane;

/**
 * Tabbed pane of the editor holding the mapping pane and the view panes
 * for output, template and input.
 */
public class EditorTabbedPane extends JTabbedPane implements GUIConsts {
    
    /**
     * When true, debug() prints each message to standard output, prefixed with the class name.
     */
    private static final boolean DEBUG = false;
	private void debug( String aValue ) {
		if( DEBUG  )	System.out.println(this.getClass().getName()+":" + aValue);
	}

    
    /**
     * These are the error headers passed to getErrorMessageHeader; VIEW_INPUT_FILE_HEADER is the
     * first line shown above the contents of an input file.
     */
    private static String VIEW_OUTPUT_ERROR_HEADER = "OUTPUT IS UNAVAILABLE FOR VIEWING";
    private static String VIEW_INPUT_ERROR_HEADER = "INPUT IS UNAVAILABLE FOR VIEWING";
    private static String VIEW_INPUT_FILE_HEADER = "VIEWING LAST LOADED INPUT FILE";
        
    
    /**
     * The view panes are built with this editor, and the handlers use it to reach the toolbar and
     * the template data.
     */
    private Editor editor;
    private MappingPane mappingPane;
    private ViewPane viewOutputPane;
    private ViewPane viewTemplatePane;    
    private ViewPane viewInputPane;
    /**
     * These two panes are built only by their getters, with placeholder text; init never adds them
     * as tabs.
     */
    private ViewPane registryManagerPane;    
    private ViewPane exploreGoXMLDbPane;

    /**
     * Constructor.
     */
    public EditorTabbedPane(Editor aEditor) {
        super();
        editor = aEditor;
        // Runs after editor is assigned, because the view pane getters pass editor to each
        // ViewPane they create.
        init();
    }

    /**
     * Adds the mapping tab and the view tabs enabled in the editor configuration.
     */
    private void init() {
        // The Mapping tab is added unconditionally and first, so it sits at index 0.
        addTab(
			   "Mapping", 
			   ICON_SHOW_ALL_MAPPINGS, 
			   getMappingPane()
			   );

            // These tab titles must match the strings refresh() compares against, or refresh will
            // not reach the handlers.
            if (Editor.getEditorConfig().getViewOutput()) {
                addTab(
					   "View Output", 
					   ICON_VIEW_OUTPUT, 
					   getViewOutputPane()
					   );
            }
            if (Editor.getEditorConfig().getViewTemplate()) {
                addTab(
					   "View Template", 
					   ICON_VIEW_TEMPLATE, 
					   getViewTemplatePane()
					   );
            }
            if (Editor.getEditorConfig().getViewInput()) {
                addTab(
					   "View Input", 
					   ICON_VIEW_INPUT, 
					   getViewInputPane()
					   );
            }
    }

    /**
     * Gets the mappingPanel.
     * @return  the mappingPane
     */
    public MappingPane getMappingPane() {
        // The pane is created on the first call, and every later call returns the same instance.
        if (mappingPane == null) {
            mappingPane = new MappingPane();
        }
        return mappingPane;
    }
    
    /**
     * Gets the viewOutputPane.
     * @return  the viewOutputPane
     */
    public ViewPane getViewOutputPane() {
        if (viewOutputPane == null) {
            viewOutputPane = new ViewPane(editor);
        }
        return viewOutputPane;
    }
    
    /**
     * Gets the viewTemplatePane.
     * @return  the viewTemplatePane
     */
    public ViewPane getViewTemplatePane() {
        if (viewTemplatePane == null) {
            viewTemplatePane = new ViewPane(editor);
        }
        return viewTemplatePane;
    }

    /**
     * Gets the viewInputPane.
     * @return  the viewInputPane
     */
    public ViewPane getViewInputPane() {
        if (viewInputPane == null) {
            viewInputPane = new ViewPane(editor);
        }
        return viewInputPane;
    }

    /**
     * Shows the last loaded input file in the input view.
     */
    private void viewInputActionPerformed() {
        // The button's "Selection" property is cast to Boolean; when it is false the handler does
        // nothing.
        Boolean selected = (Boolean) editor.getEditorToolBar().getViewInputButton().getValue("Selection");
        if (selected.booleanValue()) {
            String inputType = SourceConfigurationDialog.getDataType();
            try {
                // The pane is emptied before validation, so old input text stays hidden when a
                // later step fails.
                viewInputPane.setMarkedContent("", SourceConfigurationDialog.getDataType());
                debug("inputType:"+inputType);
                // JDBC and GOXMLDB sources have no file to show; throwing sends control to the
                // first catch, which shows, for example, "JDBC input is unavailable for viewing".
                if (inputType != null && (inputType.equals("JDBC") || inputType.equals("GOXMLDB"))) {
                    throw new EditorException("{0} input is unavailable for viewing", inputType);
                }
                EditorUtils.validateInputFiles(false);
                // A null inputType skips this block, so the pane keeps the empty content set
                // above.
                if (inputType != null && (!inputType.equals("JDBC") && !inputType.equals("GOXMLDB"))) {
                    String fileName = EditorUtils.getLastLoadedInputItemsFile(inputType);
                    debug("fileName:"+fileName);
                    File file = new File(fileName);
                    // The shown text is three parts: the header line, the file name in brackets on
                    // its own line, and the file's contents.
                    viewInputPane.setMarkedContent(VIEW_INPUT_FILE_HEADER + "\n"
							   + "[" + fileName + "]" + "\n"
							   + EditorUtils.readFile(file), 
						   SourceConfigurationDialog.getDataType()
						   );
                } 
            }
            catch (EditorException exc) {
                // EditorException supplies its formatted text through getErrorMessage; the other
                // catch uses getMessage instead.
                viewInputPane.setMarkedContent(getErrorMessageHeader(VIEW_INPUT_ERROR_HEADER, exc.getErrorMessage()), null);
            }
            catch (Exception exc) {
                viewInputPane.setMarkedContent(getErrorMessageHeader(VIEW_INPUT_ERROR_HEADER, exc.getMessage()), null);
            }
            finally {
                // Runs on both success and failure; it asks the JVM to collect garbage after a
                // possibly large file string has been built.
                Runtime rt = Runtime.getRuntime();
                rt.freeMemory();
                rt.gc();
            }
        }
    
    }    

    /**
     * Shows the current template data in the template view.
     */
    private void viewTemplateActionPerformed() {
        Boolean selected = (Boolean) editor.getEditorToolBar().getViewTemplateButton().getValue("Selection");
        if (selected.booleanValue()) {
            // The pane is cleared with the unknown marker first, then filled with the mapping's
            // template data marked as XML.
            viewTemplatePane.setMarkedContent("", ViewPane.UNKNOWN_MARKER);
            viewTemplatePane.setMarkedContent(
				editor.getTemplateData(mappingPane, true).toString(),
				"XML"
				);
            Runtime rt = Runtime.getRuntime();
            rt.freeMemory();
            rt.gc();
        }
    }

    /**
     * Shows the transformation output, transforming first if not done yet.
     */
    private void viewOutputActionPerformed() {        
        try {            
            // The target type is read before the selection check, so it is fetched even when the
            // button is not selected.
            String outType = TargetConfigurationDialog.getDataType();
            Boolean selected = (Boolean) editor.getEditorToolBar().getViewOutputButton().getValue("Selection");
            if (selected.booleanValue()) {  
                debug("outputType:" + outType);
                if (outType.equals("JDBC") || outType.equals("GOXMLDB")) {
                    throw new EditorException("{0} output is unavailable for viewing", outType);
                }
                debug("validateInputFiles:" + outType);
                EditorUtils.validateInputFiles(true);
                EditorToolBar editorToolBar = editor.getEditorToolBar();
                // The toolbar's trasformationDone flag decides the path. When it is false, the
                // editor transforms the template with the source transform file name and the list
                // of loaded files, and shows output only if doTransformation returns true.
                if (!editorToolBar.trasformationDone) {
                    debug("transform before viewing");
                    if (editor.getEditorToolBar().doTransformation( 
						editor.getTemplateData(mappingPane, true).toString(), 
						SourceConfigurationDialog.getTransFileName(), 
						SourceFileLoadDialog.getListFileNames(), 
						null,
						null
						)) {
                        editor.getEditorToolBar().viewOutput(false);
                    }
                }
                else {
                    debug("just  viewing");
                    // A transformation has already run, so the existing output is shown without
                    // transforming again.
                    editor.getEditorToolBar().viewOutput(false);
                }                
            }
        } 
        catch (EditorException edxc) {
            // Output errors go to viewOutputPane, using the same header-and-brackets format as
            // input errors.
            viewOutputPane.setMarkedContent(getErrorMessageHeader(VIEW_OUTPUT_ERROR_HEADER, edxc.getErrorMessage()), null);
        } 
        catch (Exception exc) {
            viewOutputPane.setMarkedContent(getErrorMessageHeader(VIEW_OUTPUT_ERROR_HEADER, exc.getMessage()), null);
        } 
        finally {
            Runtime rt = Runtime.getRuntime();
            rt.freeMemory();
            rt.gc();
        }
    
    }
    
    private String getErrorMessageHeader(String header, String error) {
        // For example, header "X" and error "bad" give "X:\n[bad]\n".
        return header + ":" + "\n" + "[" + error + "]" + "\n";
    }

    /**
     * @return title of the selected tab.
     */
    private String getSelectedComponentTitle() {
        return getTitleAt(getSelectedIndex());
    }

    /**
     * Refreshes contents of the selected tab.
     */
    public void refresh() {
        // Handlers are chosen by comparing tab titles; a selected Mapping tab matches none of
        // them, so nothing is refreshed.
        if (getSelectedComponentTitle().equals("View Template"))
            viewTemplateActionPerformed();
        else if (getSelectedComponentTitle().equals("View Output"))
            viewOutputActionPerformed();
        else if (getSelectedComponentTitle().equals("View Input"))
            viewInputActionPerformed();
    }
    
    /**
     * Gets the exploreGoXMLDbPane.
     * @return  the exploreGoXMLDbPane
     */
    public ViewPane getExploreGoXMLDbPane() {
        if (exploreGoXMLDbPane == null) {
            // Builds a ViewPane with the no-argument constructor and shows "COMING SOON" under the
            // unknown marker.
            exploreGoXMLDbPane = new ViewPane();
            exploreGoXMLDbPane.setMarkedContent("COMING SOON", ViewPane.UNKNOWN_MARKER);
        }
        return exploreGoXMLDbPane;
    }

    /**
     * Gets the registryManagerPane.
     * @return  the registryManagerPane
     */
    public ViewPane getRegistryManagerPane() {
        if (registryManagerPane == null) {
            registryManagerPane = new ViewPane();
            registryManagerPane.setMarkedContent("COMING SOON", ViewPane.UNKNOWN_MARKER);
        }
        return registryManagerPane;
    }

}
