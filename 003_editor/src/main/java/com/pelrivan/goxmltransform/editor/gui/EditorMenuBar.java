/*
 * Builds the editor's main menu bar: File, View, Project, Action, Tools and Help menus, assembled
 * once by the constructor through init. Most items wrap actions taken from the editor's toolbar,
 * tabbed pane and mapping pane, so a menu entry and its matching toolbar button share one Action
 * and its enabled state. The File menu also holds a "History" submenu of recently opened project
 * paths, backed by the static projectPullDownMenuList, which stops the same path being added
 * twice. showAll toggles menus by whether a project is open, and it needs init to have run first
 * so that every field it touches is set.
 */
package com.pelrivan.goxmltransform.editor.gui;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.components.CuteCheckBoxMenuItem;
import com.pelrivan.goxmltransform.editor.gui.mapping.AboutDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.MappingPane;
import com.pelrivan.goxmltransform.editor.gui.mapping.OptionsDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.RegistrationDialog;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class EditorMenuBar extends JMenuBar implements GUIConsts {

    private  static final boolean DEBUG = false;
    private  static final String EXTERNAL_VIEWER_HEADER = "View/Edit with ";
    private  static final String UNDEFINED_EXTERNAL_VIEWER = "External Template Viewer is not available.";

    public static final String ACTION_INPUT_CONFIG_LABEL = "Configure Input...";
    public static final String ACTION_OUTPUT_CONFIG_LABEL = "Configure Output...";

    Editor editor;
    private JMenu fileMenu;
    private JMenuItem fileMenuWizard;
    private JMenuItem fileMenuNewProject;
    private JMenuItem fileMenuNewMultiInputProject;
    private JMenuItem fileMenuOpenProject;
    private JMenuItem fileMenuOpenTemplate;
    private JMenuItem fileMenuSaveProject;
    private JMenuItem fileMenuSaveAs;
    private JMenu fileMenuImportTemplate;
    private JMenuItem fileMenuImportTemplateFileSystem;
    private JMenuItem fileMenuImportTemplateWebService;

    private JMenu fileMenuGenerateTemplate;
    private JMenuItem fileMenuGenerateTemplateFileSystem;
    private JMenuItem fileMenuGenerateTemplateWebService;
    private JMenuItem fileMenuCloseProject;

    JMenu fileMenuPopOpenProject;
    private Action clearProjectPullDownMenu;
    /**
     * This list is never touched in this class; the project history uses projectPullDownMenuList
     * instead.
     */
    private static List templatePullDownMenuList;
    /**
     * Static, so all instances share one list of history labels. It is replaced with a new list
     * whenever a History submenu is first built, and emptied by the clear action.
     */
    static List projectPullDownMenuList;

    private JMenuItem fileMenuExit;

    //Edit
    private JMenu editMenu;
    private JMenuItem editMenuCut;
    private JMenuItem editMenuCopy;
    private JMenuItem editMenuPaste;
    //View
    private JMenu viewMenu;
    private JMenuItem viewMenuOutput;
    private JMenuItem viewMenuTemplate;
    private JMenuItem viewMenuInput;

    private JMenu projectMenu;
    private JMenuItem projectMenuProperties;

    private JMenu actionMenu;

    //Tools
    private JMenu toolsMenu;
    private JMenuItem toolsMenuOptions;

    // Help
    private JMenu helpMenu;
    private JMenuItem helpMenuAbout;
    private JMenuItem helpMenuContentHelp;
    private JMenuItem helpMenuRegistration;
    private OptionsDialog options;
    private JMenuItem registryManager;
    private JMenuItem exploreGoXMLDb;

    /**
     * The body is empty, so every debug(...) call in this class discards its message and produces
     * no output.
     */
    private static void debug(String aValue) {
    }

    public EditorMenuBar(Editor aEditor) {
        //
        // Define Menus
        //
        editor = aEditor;
        // Requires the editor's toolbar and tabbed pane to already exist, because every menu
        // getter called by init reads actions from them.
        init();


    }

    /**
     * Gets Editor File menu
     *
     * @return JMenu  File menu
     */
    public JMenu getFileMenu() {
        // Only creation and the mnemonic are guarded; the items below are appended on every call,
        // so a second call would add a second copy of each. init calls this once.
        if(fileMenu== null) {
            fileMenu = new JMenu("File");
            fileMenu.setMnemonic(KeyEvent.VK_F);
        }

        fileMenuNewProject = fileMenu.add(editor.getEditorToolBar().getNewProjectButton());
        // Ctrl+N; Ctrl+O and Ctrl+S are set the same way below for open and save.
        fileMenuNewProject.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK, false));
        
        fileMenuNewMultiInputProject = fileMenu.add(editor.getEditorToolBar().getNewMultiInputProjectButton());

        fileMenu.addSeparator();
        
        fileMenuOpenProject = fileMenu.add(editor.getEditorToolBar().getOpenProjectButton());
        fileMenuOpenProject.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK, false));
		fileMenu.add(getFileMenuPopOpenProject());
		
	    fileMenu.add(getFileMenuCloseProject());
		    
		fileMenu.addSeparator();

        fileMenuSaveProject = fileMenu.add(editor.getEditorToolBar().getSaveProjectButton());
        fileMenuSaveProject.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK, false));
        fileMenuSaveAs =  fileMenu.add((editor.getEditorToolBar().getSaveAsButton()));

        fileMenu.addSeparator();
        
        // Submenus are built by first adding an item to fileMenu and then adding it to the
        // submenu. A Swing component can have only one parent, so the second add moves the item
        // out of fileMenu and into the submenu.
        fileMenuImportTemplate = new JMenu("Import Template");

        // Only the file-system import item is placed under "Import Template";
        // fileMenuImportTemplateWebService is never assigned.
        fileMenuImportTemplateFileSystem = fileMenu.add(editor.getEditorToolBar().getImportTemplateFileSystemButton());
        fileMenuImportTemplate.add(fileMenuImportTemplateFileSystem);
        fileMenu.add(fileMenuImportTemplate);


        fileMenuGenerateTemplate = new JMenu("Export Template");
        fileMenuGenerateTemplateFileSystem = fileMenu.add(editor.getEditorToolBar().getGenerateTemplateFileSystemButton());
        
        fileMenuGenerateTemplateWebService = fileMenu.add(editor.getEditorToolBar().getGenerateTemplateWebServiceButton());
        
        fileMenuGenerateTemplate.add(fileMenuGenerateTemplateFileSystem);
        fileMenuGenerateTemplate.add(fileMenuGenerateTemplateWebService);
        fileMenu.add(fileMenuGenerateTemplate);

        fileMenu.addSeparator();

        // Exit has its own listener rather than a toolbar action, so it can check for unsaved work
        // before shutting down.
        fileMenuExit = new JMenuItem("Exit", GUIConsts.ICON_APPLICATION_EXIT);
        fileMenuExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exitApplication(e);
            }
        });
         fileMenu.add(fileMenuExit);

        return fileMenu;
    }


    public void exitApplication(ActionEvent e) {
		// projectSaved() acts as a gate: when it returns false, the application keeps running.
		if (editor.getEditorToolBar().projectSaved()) {
			debug("closing");
			// Editor configuration is written before System.exit, because nothing runs after the
			// exit call.
			editor.updateConfiguration();
			System.exit(0);
		}
	}


    /**
     * Created lazily and disabled at first. It stays disabled until code elsewhere enables it, for
     * example when a project is opened.
     */
    public JMenuItem getFileMenuCloseProject(){
		if (fileMenuCloseProject == null) {
			fileMenuCloseProject = new JMenuItem("Close Project", GUIConsts.ICON_CLOSE_PROJECT);
			fileMenuCloseProject
					.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent aE) {
							// The project is closed only when the save check passes, which matches
							// the exit and history-open paths.
							if (editor.getEditorToolBar().projectSaved()) {
								editor.closeProjectFile();
							}
						}
					});
			fileMenuCloseProject.setEnabled(false);
		}
		return fileMenuCloseProject;
	}

     /**
     * Gets Editor Edit menu
     *
     * @return JMenu Edit menu
     */
    public JMenu getEditMenu() {
        if(editMenu== null){
            editMenu = new JMenu("Edit");
            editMenu.setMnemonic(KeyEvent.VK_E);
        }
        editMenuCut = editMenu.add(editor.getEditorToolBar().getCutButton());
        editMenuCopy = editMenu.add(editor.getEditorToolBar().getCopyButton());
        editMenuPaste = editMenu.add(editor.getEditorToolBar().getPasteButton());

        return editMenu;
    }

    public JMenu getViewMenu() {
        if(viewMenu == null){
            viewMenu = new JMenu("View");
            viewMenu.setMnemonic(KeyEvent.VK_V);
            // The two mapping-visibility items are added only when the menu is first created. The
            // separators and check boxes below are appended on every call.
            MappingPane mappingPane = editor.getEditorTabbedPane().getMappingPane();
            viewMenu.add(mappingPane.getShowAllMappings());
            viewMenu.add(mappingPane.getHideMappings());
        }
        viewMenu.addSeparator();
        viewMenuOutput = new CuteCheckBoxMenuItem(editor.getEditorToolBar().getViewOutputButton());
        // Each check box starts from the saved editor configuration, so the menu matches the
        // layout restored at startup.
        viewMenuOutput.setSelected(Editor.getEditorConfig().getViewOutput());
        viewMenu.add(viewMenuOutput);
        viewMenuTemplate = new CuteCheckBoxMenuItem(editor.getEditorToolBar().getViewTemplateButton());
        viewMenuTemplate.setSelected(Editor.getEditorConfig().getViewTemplate());
        viewMenu.add(viewMenuTemplate);
        viewMenuInput = new CuteCheckBoxMenuItem(editor.getEditorToolBar().getViewInputButton());
        viewMenuInput.setSelected(Editor.getEditorConfig().getViewInput());
        viewMenu.add(viewMenuInput);

        viewMenu.addSeparator();

        JCheckBoxMenuItem miViewProject = new CuteCheckBoxMenuItem(editor.getEditorToolBar().getViewProjectButton());
        miViewProject.setSelected(Editor.getEditorConfig().getViewProject());
        viewMenu.add(miViewProject);
        return viewMenu;
    }

    public JMenu getProjectMenu() {
        if(projectMenu== null){
            projectMenu = new JMenu("Project");
            projectMenu.setMnemonic(KeyEvent.VK_P);
        }
        projectMenuProperties = projectMenu.add(editor.getEditorToolBar().getProjectPropertiesButton());

        return projectMenu;
    }

    /**
     * Unlike the other getters, every item is added inside the null check, so repeated calls
     * return the same menu without duplicates.
     */
    public JMenu getActionMenu() {
        if(actionMenu== null){
            actionMenu = new JMenu("Action");
            actionMenu.setMnemonic(KeyEvent.VK_A);
            actionMenu.add(editor.getEditorToolBar().getTransformButton());
            actionMenu.addSeparator();
            // Source and target load actions come from the mapping pane's two sides, separated so
            // their entries stay apart.
            actionMenu.add(editor.getEditorTabbedPane().getMappingPane().getSourcePane().getActionLoad());
            actionMenu.addSeparator();
            actionMenu.add(editor.getEditorTabbedPane().getMappingPane().getTargetPane().getActionLoad());
            actionMenu.addSeparator();
            actionMenu.add(editor.getEditorToolBar().getAddAllAction());
            actionMenu.add(editor.getEditorToolBar().getRemoveAllAction()); 
        }
        
        return actionMenu;
    }

    /**
     * Gets Editor tools menu
     *
     * @return JMenu tools menu
     */
    public JMenu getToolsMenu() {

        if(toolsMenu== null){
            toolsMenu = new JMenu("Tools");
            toolsMenu.setMnemonic(KeyEvent.VK_T);
            // Stored in a field whose name refers to the File menu, but the item lives in the
            // Tools menu; showAll enables it.
            fileMenuWizard = toolsMenu.add(editor.getEditorToolBar().getWizardButton());
            toolsMenu.addSeparator();

            toolsMenuOptions = new JMenuItem("Editor Options...", GUIConsts.ICON_APPLICATION_OPTIONS);
            toolsMenuOptions.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    options = new OptionsDialog();
                    // The look-and-feel is read before the dialog opens, so that after OK the old
                    // and new values can be compared and the UI is rebuilt only when they differ.
                    String currentLAF = OptionsDialog.getLookAndFeel();
                    options.show();
                    if (options.ok()) {
                        if (editor.getEditorTabbedPane().isVisible()) {
                            // Switches to the first tab before any UI refresh, but only when the
                            // tabbed pane is showing.
                            editor.getEditorTabbedPane().setSelectedIndex(0);
                        }
                        String lookAndFeel = OptionsDialog.getLookAndFeel();
                        try {
                            if (!lookAndFeel.equals(currentLAF)) {
                                UIManager.setLookAndFeel(lookAndFeel);
                                // updateComponentTreeUI is run separately on the project pane, so
                                // it is not reached only through the editor's own component tree.
                                javax.swing.SwingUtilities.updateComponentTreeUI(editor);
                                javax.swing.SwingUtilities.updateComponentTreeUI(editor.getProjectPane());
                                MappingPane mappingPane = editor.getEditorTabbedPane().getMappingPane();
                                // Divider sizes are set again after the look-and-feel change: 5
                                // for the mapping pane, and 8 or 0 for the main split depending on
                                // whether the project pane is shown.
                                mappingPane.setDividerSize(5);
                                if (Editor.projectShown && editor.getProjectPane().isVisible()) {
                                    editor.getSplitPane().setDividerSize(8);
                                } else {
                                    editor.getSplitPane().setDividerSize(0);
                                }
                                mappingPane.getSourcePane().updateLookAndFeel();
                                mappingPane.getTargetPane().updateLookAndFeel();
                                editor.getProjectPane().updateLookAndFeel();
                                // The project pane and its tree label take the target pane's
                                // background, so the three panes stay the same colour under the
                                // new look-and-feel.
                                editor.getProjectPane().setBackground(mappingPane.getTargetPane().getBackground());
                                editor.getProjectPane().treeLabel.setBackground(mappingPane.getTargetPane().getBackground());
                            }
                        } catch (Exception exc) {
                            debug("options dialog, ok exc:" + exc);
                        }

                        JTabbedPane tPane = editor.getEditorTabbedPane();
                        // Tab placement is applied after every OK, whether or not the
                        // look-and-feel changed.
                        tPane.setTabPlacement(OptionsDialog.getTabPlacement());
                    }
                }
            });

            toolsMenu.add(toolsMenuOptions);
        }

        return toolsMenu;
    }

    /**
     * Gets Editor Help menu
     *
     * @return JMenu Help menu
     */
    public JMenu getHelpMenu() {
        if(helpMenu== null){
            helpMenu = new JMenu("Help");
            helpMenu.setMnemonic(KeyEvent.VK_H);
        }

        // The About and Registration items are created and appended on every call, while the Help
        // menu itself is created only once.
        helpMenuAbout = new JMenuItem("About Editor...", GUIConsts.ICON_ABOUT);
        helpMenuAbout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AboutDialog about = new AboutDialog();
                about.show();
            }
        });

        helpMenu.add(helpMenuAbout);
        helpMenuContentHelp = helpMenu.add(editor.getEditorToolBar().getHelpButton());
        helpMenuRegistration = new JMenuItem("Registration...", GUIConsts.ICON_ABOUT);
        helpMenuRegistration.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                RegistrationDialog r = new RegistrationDialog();
                r.show();
                // The key is applied only when the dialog closes with OK.
                if (r.ok()) {
                    registrationAction();
                }
            }
        });
        helpMenu.add(helpMenuRegistration);
        return helpMenu;
    }

    /**
     * Static so it can be run without a menu bar instance. It passes the key entered in
     * RegistrationDialog to EditorUtils and shows any resulting exception in an error dialog on
     * the main frame.
     */
    public static void registrationAction() {
        try {
            EditorUtils.setLicenseKey(RegistrationDialog.getKeyCode());
        } catch (Exception ee) {
            GUIUtils.showErrorMessage( GUIUtils.getFrame(), ee);
        }
    }


    /**
     * The order of these calls sets the left-to-right order of the menus. getToolsMenu must run
     * before showAll, because it sets fileMenuWizard.
     */
    private void init() {
        add(getFileMenu());
        add(getViewMenu());
        add(getProjectMenu());
        add(getActionMenu());
        add(getToolsMenu());
        add(getHelpMenu());
    }

    /**
     * Items that need an open project follow aShow; everything else is always enabled. For
     * example, showAll(false) disables Save, Save As, the Export submenu and the View, Project and
     * Action menus, while New, Open, Import, Exit, Tools and Help stay enabled.
     */
    public void showAll(boolean aShow) {
        fileMenu.setEnabled(true);
        fileMenuWizard.setEnabled(true);
        fileMenuNewProject.setEnabled(true);
        fileMenuNewMultiInputProject.setEnabled(true);
        fileMenuOpenProject.setEnabled(true);
        fileMenuSaveProject.setEnabled(aShow);
        fileMenuImportTemplate.setEnabled(true);
        fileMenuGenerateTemplate.setEnabled(aShow);
        fileMenuSaveAs.setEnabled(aShow);
        fileMenuExit.setEnabled(true);


        viewMenu.setEnabled(aShow);
        projectMenu.setEnabled(aShow);
        actionMenu.setEnabled(aShow);
        toolsMenu.setEnabled(true);
        helpMenu.setEnabled(true);
    }

    public JMenuItem getFileMenuExit() {
        return fileMenuExit;
    }

    /**
     * The History submenu starts as a separator followed by "Clear File History". Each saved path
     * is inserted at index 0, so the last entry in the configuration ends up on top: a list of [a,
     * b] shows b, a, separator, Clear.
     */
    public JMenu getFileMenuPopOpenProject(){
		if (fileMenuPopOpenProject == null) {
			fileMenuPopOpenProject = new JMenu(
					"History");
			fileMenuPopOpenProject.add(new JSeparator());
			fileMenuPopOpenProject.add(new JMenuItem(getClearProjectPullDownMenuAction()));
			// A fresh list is created before the saved entries are loaded, so the duplicate check
			// only sees labels added to this submenu.
			projectPullDownMenuList = new ArrayList();
			List tempPL = Editor.getEditorConfig().getProjectFilePullDownMenu();
			for (int i = 0; i < tempPL.size(); i++) {
				debug("projectPullDownMenuList:"
								+ tempPL.get(i));
				addProjectPullDownMenuAction(tempPL.get(i).toString());
			}
		}
		return fileMenuPopOpenProject;
	}
    
    public void addProjectPullDownMenuAction(String aMenuLabel) {
		// The label is trimmed before the duplicate check, so " x.prj" and "x.prj" count as one
		// entry.
		aMenuLabel = aMenuLabel.trim();
		Action label = getProjectPullDownMenuAction(aMenuLabel);
		if (label != null) {
			fileMenuPopOpenProject.insert(label, 0);
		}
	}

	/**
	 * Returns null for blank or already-listed labels, and the caller skips null. Otherwise the
	 * label is recorded in projectPullDownMenuList and turned into an action that opens the file
	 * at that path.
	 */
	private Action getProjectPullDownMenuAction(final String aLabel) {
		if (aLabel == null || aLabel.trim().length() == 0) {
			return null;
		}
		if (!projectPullDownMenuList.contains(aLabel)) {
			projectPullDownMenuList.add(aLabel);
			Action projectPullDownMenu = new AbstractAction(
					aLabel) {
				public void actionPerformed(ActionEvent e) {
					// The project is opened only when projectSaved() returns true.
					if (editor.getEditorToolBar().projectSaved()) {
						File f = new File(aLabel);
						// The label itself is used as the file path, so history entries must be
						// full or working-directory-relative paths.
						editor.openProject(f, false);
					}
				}
			};
			return projectPullDownMenu;
		} else {
			return null;
		}
	}
	
    /**
     * Each call builds a new action and overwrites clearProjectPullDownMenu. The clear handler
     * calls this method again to put a fresh Clear item back.
     */
    public Action getClearProjectPullDownMenuAction() {
		clearProjectPullDownMenu = new AbstractAction("Clear File History") {
			public void actionPerformed(ActionEvent e) {
				// The item count is taken once, then index 0 is removed that many times. This
				// empties the menu, including the separator and this Clear item.
				int removeCnt = fileMenuPopOpenProject.getItemCount();
				for (int i = 0; i < removeCnt; i++) {
					fileMenuPopOpenProject.remove(0);
				}
				// The shared label list is emptied as well, so paths cleared from the menu can be
				// added again later.
				projectPullDownMenuList.clear();
				fileMenuPopOpenProject.add(new JSeparator());
				fileMenuPopOpenProject.add(new JMenuItem(
						getClearProjectPullDownMenuAction()));
			}
		};
		return clearProjectPullDownMenu;
	}

	/**
	 * Returns the live static list, not a copy, so callers see later additions and clears.
	 */
	public static List getProjectPullDownMenuList() {
		return projectPullDownMenuList;
	}
}
