/*
 * Builds the editor's toolbar out of lazily created Swing Actions and carries out the work behind
 * them: creating, opening and saving projects, exporting templates, running the wizard, toggling
 * view tabs, running a transformation and validating against a DTD. Each getter creates its Action
 * on the first call and caches it in a field, so init, showAll and other callers all share one
 * instance per button. Actions that replace or close the current project first call projectSaved,
 * which may save or prompt the user and returns false to stop the action. doTransformation reads
 * the source and target settings from static dialog state, drives a GoXMLTransformManager, and
 * keeps the text result in latestOutput, which viewOutput and DTD validation then use. The
 * saveAsProject flag must be set before saveAsActionPerformed runs, because it decides whether a
 * project file or a template file is written.
 */
package com.pelrivan.goxmltransform.editor.gui;

import com.pelrivan.goxmltransform.GoXMLTransformManager;
import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.components.CuteAbstractAction;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;
import com.pelrivan.goxmltransform.editor.gui.components.CuteToolBar;
import com.pelrivan.goxmltransform.editor.gui.components.ViewPane;
import com.pelrivan.goxmltransform.editor.gui.mapping.MappingPane;
import com.pelrivan.goxmltransform.editor.gui.mapping.ProjectPropertiesDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.RegistrationDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceConfigurationDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceFileLoadDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceTree;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetConfigurationDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetFileLoadDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetTable;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetTree;
import com.pelrivan.goxmltransform.editor.gui.mapping.TransformationDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.WebService;
import com.pelrivan.goxmltransform.editor.gui.mapping.WizardDialog;
import com.pelrivan.goxmltransform.editor.util.EditorException;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;
import com.pelrivan.goxmltransform.engine.LicenseException;
import com.pelrivan.goxmltransform.engine.TransformException;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/** Implements toolbar component of the Editor tool. */
public class EditorToolBar extends CuteToolBar implements GUIConsts {
	
	private static final boolean DEBUG = false;
	public static final String VALIDATE_DTD_CONFIRM = "Output Structure is validated against loaded DTD file\n[";
	public static final String ERROR_TRANSFORMING = "Could not perform the transformation: ";
	public static final String TRANSFORMATION_DONE_DIALOG_MESSAGE = "Transformation Completed.";
	/**
	 * Appended after the output type name in viewOutput, giving for example "Transformation
	 * Completed.\nJDBC output is available in Database."
	 */
	public static final String TRANSFORMATION_DONE_DB_MESSAGE = " output is available in Database.";
	public static final String TRANSFORMATION_DONE_DIALOG_TITLE = "Transformation";
	/**
	 * Labels for the two choices of the completion prompt in viewOutput; the first one means the
	 * output is shown.
	 */
	public static final String TRANSFORMATION_DONE_DIALOG_OK_LABEL = "View Output";	
	public static final String TRANSFORMATION_DONE_DIALOG_CANCEL_LABEL = "Done";	
	
	
	Editor editor;
	private Action wizardButton;
	private Action newProjectButton;
	private Action newMultiInputProjectButton;
	private Action openProjectButton;
	private Action saveProjectButton;
	private Action saveAsButton;
	private Action importTemplateFileSystemButton;
	private Action importTemplateWebServiceButton;
	private Action generateTemplateFileSystemButton;
	private Action generateTemplateWebServiceButton;
	private Action cutButton;
	private Action copyButton;
	private Action pasteButton;
	private Action transformButton;
	private Action addAllAction;
	private Action removeAllAction;
	private Action projectPropertiesButton;
	/**
	 * These view actions are package-private and viewOutput reads viewOutputButton directly, so
	 * the field must already be built; init does this through getViewOutputButton.
	 */
	Action viewOutputButton;
	Action viewProjectButton;
	Action viewTemplateButton;
	Action viewOutputItemsValuesButton;
	Action viewInputButton;
	private Action showAllMappingsButton; 
	private Action showMappingButton; 
	private Action hideMappingsButton; 
	private Action helpButton;
	private Action validateDTDButton;
	private EditorHelp editorHelp;
	private EditorFileChooser saveFileChooser;
	/**
	 * Replaced by a new chooser on each initOpenFileChooser call, which carries over the previous
	 * chooser's current directory.
	 */
	EditorFileChooser openFileChooser;
	
	Action exploreGoXMLDbButton;
	Action registryManagerButton;
	
	private Process helpApplication;
	
	 /**
	  * Static, so the last directory used by the open chooser is shared by all toolbar instances
	  * and can be read through getOpenFileChooserDir.
	  */
	 static String openFileChooserDir;
	
	/**
	 * The body is empty, so the debug calls below produce no output, although their argument
	 * strings are still built.
	 */
	private void debug(String aValue){
	}
	/**
	 * Set to true after a successful Transform run and reset to false by both branches of
	 * viewOutput.
	 */
	public boolean trasformationDone = false;
	/**
	 * Text of the last file-based transformation output; cleared when the user picks Done in
	 * viewOutput and not refreshed for database outputs.
	 */
	String latestOutput = null;
	/**
	 * True makes saveAsActionPerformed write a .gxp project, false makes it write a .xch template;
	 * each caller sets it just before the call.
	 */
	boolean saveAsProject;
	
	/**
	 * Standard constructor.
	 * @param aEditor The Editor tool.
	 */
	public EditorToolBar(Editor aEditor){
		this.editor = aEditor;
		// editor must be assigned before init, because init reaches the editor's mapping pane for
		// the show/hide mapping actions and its config for the view flags.
		init();
	}
	
	/**
	 * Initialize the tool bar.
	 */
	private void init(){
		// The order of these add calls is the left-to-right order of the toolbar; the view actions
		// get a second argument read from the editor configuration.
		add(getWizardButton());
		add(getNewProjectButton());
		add(getNewMultiInputProjectButton());
		add(getOpenProjectButton());
		add(getSaveProjectButton());
		add(getSaveAsButton());
		addSeparator();
		add(getTransformButton());
		addSeparator();
		add(getShowAllMappingsButton());
		add(getHideMappingsButton());
		addSeparator();
		add(getProjectPropertiesButton());
		add(getViewProjectButton(), Editor.getEditorConfig().getViewProject());
		add(getViewOutputItemsValuesButton(), Editor.getEditorConfig().getViewOutputItemsValues());
		addSeparator();
		add(getViewTemplateButton(), Editor.getEditorConfig().getViewTemplate());
		add(getViewInputButton(), Editor.getEditorConfig().getViewInput());
		add(getViewOutputButton(), Editor.getEditorConfig().getViewOutput());
		addSeparator();
		add(getValidateDTDButton());
		addSeparator();
		add(getHelpButton());
	}
	
	/**
	 * Wizard, the two New actions, Open and Help are always enabled; aShow switches the actions
	 * that need an open project. Calling each getter also creates any action not built yet,
	 * including the generate, explore and registry actions that init does not place on the
	 * toolbar.
	 */
	public void showAll(boolean aShow){
			getWizardButton().setEnabled(true); 
			getNewProjectButton().setEnabled(true); 
			getNewMultiInputProjectButton().setEnabled(true); 
			getOpenProjectButton().setEnabled(true); 
			getSaveProjectButton().setEnabled(aShow); 
			getSaveAsButton().setEnabled(aShow); 				
			getGenerateTemplateFileSystemButton().setEnabled(aShow); 
			getGenerateTemplateWebServiceButton().setEnabled(aShow); 				
			getTransformButton().setEnabled(aShow); 
			getProjectPropertiesButton().setEnabled(aShow); 
			getViewOutputButton().setEnabled(aShow); 
			getViewTemplateButton().setEnabled(aShow);
			getViewProjectButton().setEnabled(aShow);
			getViewOutputItemsValuesButton().setEnabled(aShow);
			getViewInputButton().setEnabled(aShow);
			
			getExploreGoXMLDbButton().setEnabled(aShow);
			getRegistryManagerButton().setEnabled(aShow);
			
			getHelpButton().setEnabled(true); 
			// Validate DTD ignores aShow and is enabled only when the loaded target file has a
			// .dtd extension.
			getValidateDTDButton().setEnabled(getValidateDTD());
	}
	
	// BUTTONS
	
	public Action getWizardButton(){
		// Lazy creation: the first call builds and caches the action, later calls return the same
		// instance.
		if(null==wizardButton){
			wizardButton = new AbstractAction("Wizard", ICON_WIZARD){
				public void actionPerformed(ActionEvent e) {
					loadWizardAction(1);
				}
			};
			wizardButton.putValue(Action.SHORT_DESCRIPTION, "Wizard");
		}
		return wizardButton;
	}
	
	/**
	 * Loads the wizard dialog and process loading of the input values.
	 */
	public void loadWizardAction(int aStep){
		String inputType = SourceConfigurationDialog.getDataType();
		String inputFileName = SourceFileLoadDialog.getFileName();
		// clone takes a shallow copy, so later changes to the dialog's own list do not alter this
		// copy.
		ArrayList listFileNameSaved = (ArrayList) SourceFileLoadDialog.getListFileNames().clone();

		String outputType = TargetConfigurationDialog.getDataType();
		String outputFileName = TargetFileLoadDialog.getFileName(); 		  
		
		// Don't do anything if project not saved
		if(!projectSaved()){
            return;
        }
		
		// The current project is closed before the wizard opens, so on Cancel the editor stays
		// without the old project.
		editor.closeProjectFile();
	    
		WizardDialog wizard = new WizardDialog();
		// Selects the last tab before the modal wizard is shown.
		editor.getEditorTabbedPane().setSelectedIndex(editor.getEditorTabbedPane().getTabCount() - 1);
	    wizard.show(aStep);
	    
	    debug("wizard:" + wizard);
		
		// On OK the wizard's input files go to the editor, and its output files go into the target
		// dialogs' static state, before the first tab is selected again.
		if(wizard.ok()){
			debug("wizard OK");
			editor.updateProjectInputs(wizard.getInputLoadFile(), wizard.getInputTransformFile());
			TargetFileLoadDialog.setFileName(wizard.getOutputLoadFile());
			TargetConfigurationDialog.setTransFileName(wizard.getOutputTransformFile());
			
	      	editor.getEditorTabbedPane().setSelectedIndex(0);
		}else{
			debug("wizard cancel");
		}
	}
	
	/** Makes sure the project file saved. */
	public boolean projectSaved(){
		saveAsProject = true;
		if ( editor.getProject()!=null ) {
			// check if projectPath exist
			String projectPath =  editor.getProject().getValue();
			debug("projectPath:" + projectPath );
			// A path that is null, or whose trimmed text is the word "null", counts as never saved
			// and leads to the prompt below.
			if ( projectPath!=null && !projectPath.trim().equals("null") ) { 
				//path not null, should save project to XML =projectName 
				return editor.saveCurrentProject();
			}
			
    		// prompt user to save project file
            int result = editor.promptToSaveProject(editor.getProject().getName());
    
            if(result==JOptionPane.CANCEL_OPTION){
              return false;
			}
            // On Yes the result of the Save As dialog decides, so cancelling that dialog also
            // stops the calling action.
            if(result==JOptionPane.YES_OPTION){
              // save project
              // Do not proceed if save dialog returns cancel
              return saveAsActionPerformed();
            }				
		}
        return true;
	}
	
	public Action getNewProjectButton(){
		if(null==newProjectButton){
			newProjectButton = new AbstractAction("New Project", ICON_NEW_PROJECT){
				public void actionPerformed(ActionEvent e) {
					saveAsProject = true;
					if(!projectSaved()){
						return;
					}
					// A plain project resets Editor.multiInput before the new project is created.
					Editor.multiInput = false;
					//CREATE PROJECT 
					editor.openNewProject(false, false);
				}
			};
			newProjectButton.putValue(Action.SHORT_DESCRIPTION,"New Project");
		}
		return newProjectButton;
	}

	public Action getNewMultiInputProjectButton(){
		if(null==newMultiInputProjectButton){
			newMultiInputProjectButton = new AbstractAction("New Multiple Input Project", ICON_NEW_MULTI_INPUT_PROJECT){
				public void actionPerformed(ActionEvent e) {
					if(!projectSaved()){
						return;
					}
					//MULTI INPUT PROJECT
					editor.openNewProject(false, true);
				}
			};
			newMultiInputProjectButton.putValue(Action.SHORT_DESCRIPTION,"New Multiple Input Project");
		}
		return newMultiInputProjectButton;
	}
	
	/**
	 * Picks the start directory: the previous chooser's current directory if there is one,
	 * otherwise the configured chooser root, falling back to the project directory when the root
	 * is null or blank. A new chooser is built on each call, so callers set the file filter
	 * afterwards.
	 */
	final void initOpenFileChooser(){	
	  	if ( openFileChooser != null ) {
	  		openFileChooserDir = openFileChooser.getCurrentDirectory().toString();
	  	} else {
	  		// check if the preference is set.
	  		openFileChooserDir = Editor.getEditorConfig().getFileChooserRoot();	
	  		if (  openFileChooserDir == null || openFileChooserDir.trim().length() == 0 ) {
		    	openFileChooserDir = Editor.getProjectDir();
	  		}
	  	}
	    openFileChooser = new EditorFileChooser( openFileChooserDir );    	
	}
	
	public Action getOpenProjectButton(){
		if(null==openProjectButton){
			openProjectButton = new AbstractAction("Open Project", ICON_OPEN_PROJECT){
				public void actionPerformed(ActionEvent e) {	
				    saveAsProject = true;
					initOpenFileChooser();
			     	openFileChooser.setFilter("gxp", false);
 
					// The chooser is prepared before the save check but shown only once the
					// current project is saved or the user has declined to save it.
					if(projectSaved()){	                
					    int openInt = openFileChooser.showOpenDialog(editor);	  
					    // The directory is remembered even when the user cancels the dialog.
					    openFileChooserDir = openFileChooser.getCurrentDirectory().toString();        
			            if ( openInt == JFileChooser.APPROVE_OPTION ) {
							 editor.openProject(openFileChooser.getSelectedFile(), false);	    
			            };
					}
				}
			};
			openProjectButton.putValue(Action.SHORT_DESCRIPTION,"Open Project");
		}
		return openProjectButton;
	}
	public Action getImportTemplateFileSystemButton(){
		if(null==importTemplateFileSystemButton){
			importTemplateFileSystemButton = new AbstractAction("File System", ICON_IMPORT_TEMPLATE_FILE_SYSTEM){
				public void actionPerformed(ActionEvent e) {		    
					initOpenFileChooser();
					// Same flow as Open Project but filtered to .xch files, and the chosen file is
					// opened as a template with the flag true.
					openFileChooser.setFilter("xch", false);
					if(projectSaved()){	                
						int openInt = openFileChooser.showOpenDialog(editor);	  
					    openFileChooserDir = openFileChooser.getCurrentDirectory().toString();   
			            if ( openInt == JFileChooser.APPROVE_OPTION ) {
							editor.openTemplate(openFileChooser.getSelectedFile(), true);	    
			            };
					}
				}
			};
			importTemplateFileSystemButton.putValue(Action.SHORT_DESCRIPTION,"File System");
		}
		return importTemplateFileSystemButton;
	}
	
	public Action getImportTemplateWebServiceButton(){
		return importTemplateWebServiceButton;
	}
	
	public Action getCutButton(){
		if(null==cutButton){
			cutButton = new AbstractAction("Cut", ICON_CUT){
				public void actionPerformed(ActionEvent e) {
				}
			};
			cutButton.putValue(Action.SHORT_DESCRIPTION,"Cut");
		}
		return cutButton;
	}
	public Action getCopyButton(){
		if(null==copyButton){
			copyButton = new AbstractAction("Copy", ICON_COPY){
				public void actionPerformed(ActionEvent e) {
				}
			};
			copyButton.putValue(Action.SHORT_DESCRIPTION,"Copy");
		}
		return copyButton;
	}
	public Action getPasteButton(){
		if(null==pasteButton){
			pasteButton = new AbstractAction("Paste", ICON_PASTE){
				public void actionPerformed(ActionEvent e) {
				}
			};
			pasteButton.putValue(Action.SHORT_DESCRIPTION,"Paste");
		}
		return pasteButton;
	}
	public Action getSaveProjectButton(){
		if(null==saveProjectButton){
			saveProjectButton = new AbstractAction("Save Project", ICON_SAVE_PROJECT){
				public void actionPerformed(ActionEvent e) {
					saveAsProject = true;
					// A project without a stored path is routed through the Save As action;
					// otherwise it is written back to its own path without a dialog. An open
					// project is required here.
					if(editor.getProject().getValue()==null){
						getSaveAsButton().actionPerformed(e);
					} else {
						editor.saveProject(new File(editor.getProject().getValue()));
					}
				}
			};
			saveProjectButton.putValue(Action.SHORT_DESCRIPTION,"Save Project");
		}
		return saveProjectButton;
	}
	
	public Action getGenerateTemplateFileSystemButton(){
		if(null==generateTemplateFileSystemButton){
			generateTemplateFileSystemButton = new AbstractAction("File System", ICON_GENERATE_TEMPLATE_FILE_SYSTEM){
				public void actionPerformed(ActionEvent e) {
					// False makes saveAsActionPerformed suggest and write a .xch template instead
					// of a project.
					saveAsProject = false;					
					saveAsActionPerformed();
				}
			};
			generateTemplateFileSystemButton.putValue(Action.SHORT_DESCRIPTION,"File System");
		}
		return generateTemplateFileSystemButton;
	}
	
	public Action getGenerateTemplateWebServiceButton(){
		if(null==generateTemplateWebServiceButton){
			generateTemplateWebServiceButton = new AbstractAction("Web Service", ICON_GENERATE_TEMPLATE_WEB_SERVICE){
				public void actionPerformed(ActionEvent e) {
				    saveAsProject = false;
					WebService dlg = new WebService(0);
					dlg.show();
					
					if ( dlg.ok() ) {
					}
				}
			};
			generateTemplateWebServiceButton.putValue(Action.SHORT_DESCRIPTION, "Web Service");
		}
		return generateTemplateWebServiceButton;
	}
	
	/**
	 * The start directory is taken from the previous save chooser, then from the open chooser,
	 * then from the configured root. The blank check that falls back to the project directory
	 * applies only when no save chooser existed yet.
	 */
	private void initSaveFileChooser(){
		String configDir = "";
		if ( saveFileChooser != null ) {
			configDir = saveFileChooser.getCurrentDirectory().toString();
		} else {
			if ( openFileChooser != null ) {
		    	configDir = openFileChooser.getCurrentDirectory().toString();
		   	} else {
			    configDir =  Editor.getEditorConfig().getFileChooserRoot();
		    }
		    if (  configDir == null || configDir.trim().length() == 0 ) {
		    	configDir = Editor.getProjectDir();
		    }
		}
	    saveFileChooser = new EditorFileChooser( configDir );		
	}
	
	public Action getSaveAsButton(){
		if(null==saveAsButton){
			saveAsButton = new AbstractAction("Save As", ICON_SAVE_AS){
				public void actionPerformed(ActionEvent e) {	
					saveAsProject = true;
					saveAsActionPerformed();
				}
			};
			saveAsButton.putValue(Action.SHORT_DESCRIPTION,"Save As");
		}
		return saveAsButton;
	}
	
	/**
	 * Perform action related with Save As button pressed.
	 */
	final boolean saveAsActionPerformed(){
		debug("saveAsActionPerformed");							
		initSaveFileChooser();		
		
		// set the selected 
		saveFileChooser.setDialogTitle("SaveAs");

		if (saveAsProject) {
			saveFileChooser.setFilter("gxp", false);
			// An unsaved project proposes its name as the file name, and a saved one proposes its
			// current path.
			if(editor.getProject().getValue()== null){
				// 	set for unsaved project, the file name will be equal to the project name 
				saveFileChooser.setSelectedFile(new File(editor.getProject().getName())); 
				
			} else {
				saveFileChooser.setSelectedFile(new File(editor.getProject().getValue())); 
			}
		} else {
			saveFileChooser.setFilter("xch", false);							
			// A template with no file system name is offered as "Untitled".
			String savedTemplate = "Untitled";
			if (editor.getProject().getTemplate().getFileSystemName() != null) {
				savedTemplate = editor.getProject().getTemplate().getFileSystemName().toString();
			} 							
			saveFileChooser.setSelectedFile(new File(savedTemplate));							
		}
		int result = saveFileChooser.showSaveDialog(editor);
		if(result == JFileChooser.CANCEL_OPTION){
			return false;
		}else if(result == JFileChooser.APPROVE_OPTION){                
			File file = saveFileChooser.getSelectedFile();
			boolean overwrite = true;
			// Only an existing file needs checks: a read-only file is refused with a message, and
			// a writable one asks for overwrite confirmation.
			if(file.exists()){
				if(!file.canWrite()){
				    overwrite = false;
				    // the file already exists and read only! can't save there
					GUIUtils.showMessage(GUIUtils.getFrame(), file.toString()+" is read only. Please choose differrent file name.");
				}else{
					// prompt user to overwrite file      
					overwrite = EditorUtils.promptToOverwrite(file);
				}
			}
			if(overwrite){
				if ( saveAsProject ) {
						editor.saveProject(saveFileChooser.getSelectedFile());
						if ( editor.projectSaveFailed() ) return false;
				} else {
					editor.saveTemplate(saveFileChooser.getSelectedFile());
				};
			}else {
				return false;
			}
			return true;
		}	
		return false;
	}
	
	public Action getViewOutputButton(){
		if(null==viewOutputButton){
			viewOutputButton = new CuteAbstractAction("View Output", ICON_VIEW_OUTPUT){
				public void actionPerformed(ActionEvent e) {
					super.actionPerformed(e);
					// The "Selection" value is read after super.actionPerformed, which the tab
					// code treats as the new toggle state: true adds and selects the tab, and
					// false removes it.
					Boolean selected = (Boolean)viewOutputButton.getValue("Selection");
					ViewPane output = editor.getEditorTabbedPane().getViewOutputPane();
					if(selected){
						editor.getEditorTabbedPane().addTab("View Output",output);
						editor.getEditorTabbedPane().setSelectedComponent(output);
					}else{
						editor.getEditorTabbedPane().remove(output);
						output = null;
					}
				}
			};
			viewOutputButton.putValue(Action.SHORT_DESCRIPTION,"View Output");
		}
		return viewOutputButton;
	}
	
	public Action getViewTemplateButton(){
		if(null==viewTemplateButton){
			viewTemplateButton = new CuteAbstractAction("View Template", ICON_VIEW_TEMPLATE){
				public void actionPerformed(ActionEvent e) {
					super.actionPerformed(e);					
					Boolean selected = (Boolean)viewTemplateButton.getValue("Selection");
					if(selected){
						// opening tab
						editor.getEditorTabbedPane().addTab("View Template", editor.getEditorTabbedPane().getViewTemplatePane());
						editor.getEditorTabbedPane().setSelectedComponent(editor.getEditorTabbedPane().getViewTemplatePane());						
					}else{
						editor.getEditorTabbedPane().remove(editor.getEditorTabbedPane().getViewTemplatePane());
					}					
				}
			};
			viewTemplateButton.putValue(Action.SHORT_DESCRIPTION,"View Template");
		}
		return viewTemplateButton;
	}

	public Action getViewProjectButton(){
		if(null==viewProjectButton){
			viewProjectButton = new CuteAbstractAction("View Project", ICON_VIEW_PROJECT){
				public void actionPerformed(ActionEvent e) {
					super.actionPerformed(e);					
					Boolean selected = (Boolean)viewProjectButton.getValue("Selection");
					// The static Editor.projectShown flag records the toggle, and setCenter
					// rebuilds the editor's centre area before the first tab is selected.
					Editor.projectShown = selected;
					editor.setCenter();
					editor.getEditorTabbedPane().setSelectedIndex(0);
				}				
			};
			viewProjectButton.putValue(Action.SHORT_DESCRIPTION,"View Project");
		}
		return viewProjectButton;
	}

	public Action getViewOutputItemsValuesButton(){
		if(null==viewOutputItemsValuesButton){
			viewOutputItemsValuesButton = new CuteAbstractAction("View Output Structure Values", ICON_VIEW_OUTPUT_ITEMS_VALUES){
				public void actionPerformed(ActionEvent e) {
					super.actionPerformed(e);					
					Boolean selected = (Boolean)viewOutputItemsValuesButton.getValue("Selection");
					// Passes the toggle state to the target table so it shows or hides the output
					// item values.
					TargetTable table = editor.getEditorTabbedPane().getMappingPane().getTargetPane().getTable();
						table.setValuesShown(selected);
				}				
			};
			viewOutputItemsValuesButton.putValue(Action.SHORT_DESCRIPTION,"View Output Structure Values");
		}
		return viewOutputItemsValuesButton;
	}
		
	public Action getViewInputButton(){
		if(null==viewInputButton){
			viewInputButton = new CuteAbstractAction("View Input", ICON_VIEW_INPUT){
				public void actionPerformed(ActionEvent e) {
					super.actionPerformed(e);					
					Boolean selected = (Boolean)viewInputButton.getValue("Selection");
					if(selected){
						// opening tab
						editor.getEditorTabbedPane().addTab("View Input", editor.getEditorTabbedPane().getViewInputPane());
						editor.getEditorTabbedPane().setSelectedComponent(editor.getEditorTabbedPane().getViewInputPane());						
					}else{
						editor.getEditorTabbedPane().remove(editor.getEditorTabbedPane().getViewInputPane());
					}
				}			
			};
			viewInputButton.putValue(Action.SHORT_DESCRIPTION,"View Input");
		}
		return viewInputButton;
	}
	
	public Action getTransformButton(){
		if(null==transformButton){
			transformButton = new AbstractAction("Transform", ICON_TRANSFORM){
				public void actionPerformed(ActionEvent e) {
				  // Transform is refused when a multi-input project has no input files or when no
				  // input data type is set; the second test also guarantees inputType is non-null
				  // for the equals calls below.
				  if(((Editor.multiInput==true)&&(SourceFileLoadDialog.getListFileNames().size()==0))||
						  (SourceConfigurationDialog.getDataType()==null)) {
					  GUIUtils.showErrorMessage(GUIUtils.getFrame(), "Input File is not specified.\nTransformation is unavailable.");
				  } else {
					//check output data types, if correct see the dialog
						if ( !EditorUtils.validateOutputValues(editor.getEditorTabbedPane().getMappingPane())) {
							return;
						}
						TransformationDialog trans = new TransformationDialog(editor.getEditorTabbedPane().getMappingPane());
						trans.show();
						if(trans.ok()){
							String inputType = SourceConfigurationDialog
									.getDataType();
							String outputType = TargetConfigurationDialog.getDataType();
							try {
							
								// The template text is built from the current mapping pane; a
								// false result means the license prompt was declined, so nothing
								// else happens.
								if(!doTransformation(editor.getTemplateData(
						      			editor.getEditorTabbedPane().getMappingPane(), true).toString(), 
						      			trans.getInput(), trans.getInputArray(), trans.getOutput(), trans)){
									return;
								}
								// do not set the transformed file for JDBC/GoXML DB input or project
								if ( inputType.equals("JDBC") || 
										inputType.equals("GOXMLDB") ||
										Editor.multiInput ) {
								}else {
									//set last transformed file name to source file dialog
									SourceConfigurationDialog.setTransFileName(trans.getInput());
								}
					      		trasformationDone = true;
								// true makes viewOutput ask whether to show the result instead of
								// showing it straight away.
								viewOutput(true);
								
							}catch(EditorException exc){
					      		GUIUtils.showErrorMessage(GUIUtils.getFrame(), exc.getErrorMessage());	      		
					      	}
				      		

						}else{
							// On dialog Cancel the editor's output file name counter is reset.
							editor.resetOutputFileNameCnt();
							return;
						}
				  }
				}
			};
			transformButton.putValue(Action.SHORT_DESCRIPTION,"Transform");
			// Starts disabled until showAll(true) enables it.
			transformButton.setEnabled(false);
		}
		return transformButton;
	}
	
	public Action getProjectPropertiesButton(){
		if(null==projectPropertiesButton){
			projectPropertiesButton = new AbstractAction("Properties...", ICON_PROJECT_PROPERTIES){
				public void actionPerformed(ActionEvent e) {
					ProjectPropertiesDialog propDialog = new ProjectPropertiesDialog();
			     	propDialog.show();
			     	if(propDialog.ok() ){
						editor.getEditorTabbedPane().refresh();
			     	}															
				}
			};
			projectPropertiesButton.putValue(Action.SHORT_DESCRIPTION,"Project Properties");
		}		
		return projectPropertiesButton;
	}
	
	public Action getShowAllMappingsButton(){
			// These two actions belong to the mapping pane and are not cached here, so the
			// editor's tabbed pane and mapping pane must exist before init runs.
			return editor.getEditorTabbedPane().getMappingPane().getShowAllMappings();
	}
	public Action getHideMappingsButton(){
		return editor.getEditorTabbedPane().getMappingPane().getHideMappings();
	}
	
	public Action getHelpButton(){
		if(null==helpButton ){
			helpButton = new AbstractAction("Help", ICON_HELP){
				public void actionPerformed(ActionEvent e) {
					// The help index from EditorUtils is appended to the launcher command below.
					String webIndex = EditorUtils.getWebHelpIndex();
					try{
						// The help index is launched through the desktop's URL launcher: rundll32 on
						// Windows, xdg-open elsewhere; any failure to start it only shows the support message.
						Runtime.getRuntime()
						.exec((File.separatorChar == '\\' ? "rundll32 url.dll,FileProtocolHandler " : "xdg-open ") + webIndex);
					}catch(Exception exc){
						GUIUtils.showErrorMessage(GUIUtils.getFrame(),
						"Help is not accessible. Please  contact support@vendor.example.");
					}
				}		
			};
			helpButton.putValue(Action.SHORT_DESCRIPTION,"Help");
		}		
		return helpButton;
	}
	
	public Action getValidateDTDButton(){
		if ( null == validateDTDButton ) {
			validateDTDButton = new AbstractAction("Validate DTD",	ICON_VALIDATE_DTD) {
				public void actionPerformed(ActionEvent e) {	
					// transform into memory, then validate the output against the loaded DTD
					try {
						// Input files are checked first; this EditorException, and any one from
						// the transformation or validation, is shown as an error dialog.
						EditorUtils.validateInputFiles(true);
						// Passing a null output and null dialog makes doTransformation take the
						// result from the manager's latest output instead of a file, and skip
						// reopening a dialog after registration.
						if ( doTransformation(editor.getTemplateData(
				      			editor.getEditorTabbedPane().getMappingPane(), true).toString(), 
				      			SourceConfigurationDialog.getTransFileName(), 
			      				SourceFileLoadDialog.getListFileNames(), 
			      				null, null) ) {
							String loadedDtd = TargetFileLoadDialog.getFileName();
							// The in-memory output is checked against the target tree and the DTD
							// file currently loaded in the target dialog.
							EditorUtils.validateDtd(editor.getEditorTabbedPane().getMappingPane().getTargetPane().getTree(), loadedDtd, latestOutput.toString());
							GUIUtils.showMessage(GUIUtils.getFrame(), VALIDATE_DTD_CONFIRM+loadedDtd+"]");
						}
					} catch (EditorException ede) {
						GUIUtils.showErrorMessage(GUIUtils.getFrame(), ede.getErrorMessage());	      		
					}					
				}
			};
			// Starts disabled; showAll and setValidateDTD enable it only for a .dtd target file.
			validateDTDButton.setEnabled(false);
		}		
		return validateDTDButton;		
	}

	public Action getExploreGoXMLDbButton(){
		if(null==exploreGoXMLDbButton){
			// Same toggle pattern as the view actions, for the GoXML DB explorer tab; init does
			// not place it on the toolbar.
			exploreGoXMLDbButton = new CuteAbstractAction("Explore GoXML DB", ICON_EXPLORE_GOXMLDB){
				public void actionPerformed(ActionEvent e) {
					super.actionPerformed(e);					
					Boolean selected = (Boolean)exploreGoXMLDbButton.getValue("Selection");
					if(selected){
						// opening tab
						editor.getEditorTabbedPane().addTab("Explore GoXML DB", editor.getEditorTabbedPane().getExploreGoXMLDbPane());
						editor.getEditorTabbedPane().setSelectedComponent(editor.getEditorTabbedPane().getExploreGoXMLDbPane());						
					}else{
						editor.getEditorTabbedPane().remove(editor.getEditorTabbedPane().getExploreGoXMLDbPane());
					}					
				}				
			};
			exploreGoXMLDbButton.putValue(Action.SHORT_DESCRIPTION,"Explore GoXML DB");
		}
		return exploreGoXMLDbButton;
	}

	public Action getRegistryManagerButton(){
		if(null==registryManagerButton){
			// Same toggle pattern, for the registry manager tab; it is created by showAll rather
			// than by init.
			registryManagerButton = new CuteAbstractAction("Registry Manager", ICON_REGISTRY_MANAGER){
				public void actionPerformed(ActionEvent e) {
					super.actionPerformed(e);					
					Boolean selected = (Boolean)registryManagerButton.getValue("Selection");
					if(selected){
						// opening tab
						editor.getEditorTabbedPane().addTab("Registry Manager", editor.getEditorTabbedPane().getRegistryManagerPane());
						editor.getEditorTabbedPane().setSelectedComponent(editor.getEditorTabbedPane().getRegistryManagerPane());								
					}else{
						editor.getEditorTabbedPane().remove(editor.getEditorTabbedPane().getRegistryManagerPane());
					}					
				}				
			};
			registryManagerButton.putValue(Action.SHORT_DESCRIPTION,"Registry Manager");
		}
		return registryManagerButton;
	}
	
	
	public static String getOpenFileChooserDir(){
		return openFileChooserDir;
	}
	
	/**
	 * Do a transformation.
	 * @throws EditorException when transformation cannot be done.
	 */
	public boolean doTransformation(String aTemplateContent, String aInput, java.util.List aInputArray, String aOutput, CuteDialog aDialog)throws EditorException{
		// Both data types come from static dialog state and must be non-null, since equals is
		// called on them below.
		String outputType = TargetConfigurationDialog.getDataType();
		String inputType = SourceConfigurationDialog.getDataType();
		try{
			
			GoXMLTransformManager transManager = null;
			try{
		      transManager = new GoXMLTransformManager();
		      debug("transforming, set template");					      
		      
		      //test the template by using Validation procedure from Engine.	
		      // it the DTD is invalid Exception will be thrown
		      //and template will not be set. 	      
		      transManager.verifyTemplate(aTemplateContent, EditorUtils.getTemplateDTD());
		      
		      transManager.setTemplate(aTemplateContent);
		      //======set output
		      debug("transforming, output type:" + outputType);
		      if(outputType.equals("JDBC")){
		      	debug("output jdbc");
		      	transManager.setOutputLoginInfo(TargetConfigurationDialog.getUserNameJDBC(), TargetConfigurationDialog.getPasswordJDBC());
		      }else if(outputType.equals("GOXMLDB")){
		      	debug("output goxmldb");
		      	transManager.setOutputLoginInfo(TargetConfigurationDialog.getUserNameGoXMLDB(), TargetConfigurationDialog.getPasswordGoXMLDB());
		      }else{
		      	debug("output file:" + aOutput );
				if(aOutput != null){
					// append output file name with the extension according to the data type	
					aOutput = EditorUtils.appendDefaultDataTypeExtension(aOutput, outputType);
					
					TargetConfigurationDialog.setTransFileName(aOutput);
					transManager.setOutput(new File(aOutput));
				}
			  }
			  debug("transforming, set input type:" + inputType);
			  if(inputType.equals("JDBC")){
			  	debug("input jdbc");
			  	transManager.setInputLoginInfo(SourceConfigurationDialog.getUserName(), SourceConfigurationDialog.getPassword());
			  	String sqlScript = SourceConfigurationDialog.getSQL();
			  	// A blank or missing SQL script runs the manager's default transform instead of
			  	// the query form.
			  	if(sqlScript != null && sqlScript.trim().length() > 0){
				  	debug("input jdbc, SQL");
			  		transManager.transform(sqlScript);
			  	}else{
				  	transManager.transform();
			  	}
			  }else if(inputType.equals("GOXMLDB")){
			  	debug("input goxmldb");
			  	transManager.setInputLoginInfo(SourceConfigurationDialog.getUserNameGoXMLDB(), SourceConfigurationDialog.getPasswordGoXMLDB());
			  	String xqlScript = SourceConfigurationDialog.getXquery();
			  	if(xqlScript != null && xqlScript.trim().length() > 0){
			  		debug("input goxmldb,XQL");
			  		transManager.transform(xqlScript);
			  	}else{
				  	transManager.transform();
			  	}				
			  }else if(Editor.multiInput){
			    	// A null list is rejected here; an empty list would give an empty File array,
			    	// which is why the Transform action checks for that beforehand.
			    	if ( aInputArray == null ) {
						throw new EditorException("Please select at least one input file.");
					}
					File[] fArray = new File[aInputArray.size()];
					for( int i=0; i<aInputArray.size();i++){
						fArray[i] = new File(aInputArray.get(i).toString());
					}
					debug("input file array:" + aInputArray);				    	
					transManager.transform(fArray);		
			  }else{
			    	debug("input file path:" + aInput );				    	
			    	transManager.transform(new File(aInput));
				    debug("finish transform");
			  }
			  
			  // Database outputs leave latestOutput unchanged; with no output file the text comes
			  // from the manager.
			  if(!outputType.equals("JDBC") && !outputType.equals("GOXMLDB")){
					if(aOutput != null){
		  		debug("read output file");
		  		latestOutput = EditorUtils.readFile(new File(aOutput));
				}else{
				 debug("read latest output");
				 latestOutput = transManager.getLatestOutput();
				 debug("DONE LATEST FROM MANAGER");
				}
			  }
			  
			}catch(LicenseException lexc){
				// open Registration Dialog
				if(GUIUtils.showOptionMessage(GUIUtils.getFrame(),
					lexc.getErrorMessage(), "Invalid License",
					"Register", "Cancel")){
					// After a successful registration the dialog passed in is shown again and the
					// method goes on to return true without repeating the transformation;
					// declining either prompt returns false.
					RegistrationDialog reg = new RegistrationDialog();
					reg.show();
					
					if(reg.ok()){
						EditorMenuBar.registrationAction();
						if(aDialog != null){
							aDialog.show();
						}
					}else{
						return false;
					}
				}else{
					return false;
				}
			}catch(TransformException exc){
				throw new EditorException(ERROR_TRANSFORMING+exc.getErrorMessage());
			}catch(Exception exc){
				throw new EditorException(ERROR_TRANSFORMING+exc.getMessage());
			}				  
			
			return true;
		} finally			  
   	  {
					// Runs on every exit path, including thrown exceptions, and requests a garbage
					// collection through Runtime.gc.
					Runtime rt = Runtime.getRuntime();
					rt.freeMemory();
	                rt.gc();
			}	  
	}

	/**
	 * For file outputs it optionally asks whether to view the result; on yes it makes sure the
	 * output tab exists and shows latestOutput, and on Done it clears latestOutput. For JDBC or
	 * GOXMLDB output it only shows a completion message naming the output type.
	 */
	public void viewOutput(boolean prompt){
		debug("view output after transform,latestOutput:" + latestOutput);		
		
		String outputType = TargetConfigurationDialog.getDataType();
		if(!outputType.equals("JDBC") && !outputType.equals("GOXMLDB")){
			boolean viewOutput = true; 
			if(prompt)
				// ask about viewing output
				viewOutput = GUIUtils.showOptionMessage(GUIUtils.getFrame(), 
						TRANSFORMATION_DONE_DIALOG_MESSAGE, 
						TRANSFORMATION_DONE_DIALOG_TITLE, 
						TRANSFORMATION_DONE_DIALOG_OK_LABEL, TRANSFORMATION_DONE_DIALOG_CANCEL_LABEL);
			
			if(viewOutput) {
				ViewPane outputpane = editor.getEditorTabbedPane().getViewOutputPane();
		      	Boolean selected = (Boolean)viewOutputButton.getValue("Selection");
		      	// The tab is added only when the toggle is off, and Selection is then set so the
		      	// View Output button stays in step with the visible tab.
		      	if(!selected) {
		      		editor.getEditorTabbedPane().addTab("View Output",outputpane);
		      		viewOutputButton.putValue("Selection", new Boolean(true));
		      	}
		      	// HTML output is rendered as HTML; every other type is passed with its type name
		      	// to setMarkedContent.
		      	if ( outputType.equals("HTML")) {
		      		// set as HTML data
		      		outputpane.setHTMLContent(latestOutput);
		      	} else {
		      		outputpane.setMarkedContent(latestOutput, outputType);
		      	}
		      	editor.getEditorTabbedPane().setSelectedComponent(outputpane);
			} else { // Done pressed.
				latestOutput = null;
			}
			
      		trasformationDone = false;
		}else{
			GUIUtils.showMessage(GUIUtils.getFrame(), 
					new StringBuffer(TRANSFORMATION_DONE_DIALOG_MESSAGE)
					.append("\n")
					.append(outputType).append(TRANSFORMATION_DONE_DB_MESSAGE)
					.toString());
      		trasformationDone = false;
		}		
	}
	
	
	private boolean getValidateDTD() {
		// Case-insensitive check of the target file extension: "orders.dtd" or "orders.DTD" gives
		// true, and "orders.xsd" or no extension gives false.
		String ext = EditorUtils.getFileExtention(new File(TargetFileLoadDialog.getFileName()));
		if ( ext != null && ext.equalsIgnoreCase("DTD") ) {
			return true;
		} else {
			return false;
		}
		
	}
	
	public void setValidateDTD() {
		// Requires getValidateDTDButton to have run already, as init does, since the field is used
		// directly.
		validateDTDButton.setEnabled(getValidateDTD());
	}
	
	//MENU
	
	public Action getAddAllAction(){
		// Menu action that is not placed on the toolbar: it copies the source tree's nodes into
		// the target tree through WizardDialog.addAll.
		if(null == addAllAction){
			addAllAction = new AbstractAction("Add All"){
				public void actionPerformed(ActionEvent e) {		
					MappingPane pane = editor.getEditorTabbedPane().getMappingPane();
					TargetTree treeT = pane.getTargetPane().getTree();
					SourceTree treeS = pane.getSourcePane().getTree();
					WizardDialog.addAll(treeT, treeS);
				}
			};
			addAllAction.putValue(Action.SHORT_DESCRIPTION,"Add all nodes into output");
		}
		return addAllAction;
	}
	
	public Action getRemoveAllAction(){
		// Menu counterpart of Add All: it clears the output structure by passing only the target
		// tree to WizardDialog.removeAll.
		if(null == removeAllAction){
			removeAllAction = new AbstractAction("Remove All"){
				public void actionPerformed(ActionEvent e) {		
					MappingPane pane = editor.getEditorTabbedPane().getMappingPane();
					TargetTree treeT = pane.getTargetPane().getTree();
					WizardDialog.removeAll(treeT);					
				}	
			};
			removeAllAction.putValue(Action.SHORT_DESCRIPTION,"Remove all nodes from output");
		}
		return removeAllAction;
	}
}
