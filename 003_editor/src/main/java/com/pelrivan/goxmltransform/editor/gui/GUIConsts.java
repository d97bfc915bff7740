/*
 * Holds the editor's shared icons and display strings as interface constants, so Swing classes can
 * implement or import it and use the names unqualified. Each non-null icon is loaded from a GIF
 * under the classpath images folder when the interface is first initialised, and most actions pair
 * an ICON_ field with an ICON_LABEL_ string of the same suffix. A few icon fields are deliberately
 * null, and several fields load the same image file into separate ImageIcon objects. The string
 * and int constants are compile-time constants, so reading them does not trigger icon loading.
 */
package com.pelrivan.goxmltransform.editor.gui;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Defines the commonly used constants and their gui equivalent.<br>
 * 
 */
public interface GUIConsts {
	/**
	 * The leading slash makes Class.getResource resolve from the classpath root instead of from
	 * this package, and the trailing slash is needed because file names are appended directly,
	 * giving for example "/images/print.gif".
	 */
	public static final String IMAGE_FOLDER = "/images/";

	/**
	 * Every icon below is built eagerly when the interface is initialised. If a named GIF is
	 * absent from the classpath, getResource returns null and the ImageIcon constructor fails on
	 * it, so the interface cannot initialise and no icon field is usable.
	 */
	public static final Icon ICON_SPLASH = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "transform_splash.gif"));
	public static final Icon APP_ICON = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "application_icon.gif"));
	/**
	 * Null means no image. Swing buttons and menu items given a null icon show only their text, so
	 * any code that draws this field directly must check for null first.
	 */
	public static final Icon ABOUT_IMAGE = null;
	public static final Icon ICON_DIALOG_WIZARD = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "transform_wizard.gif"));

	public static final Icon ICON_PRINT = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "print.gif"));
	public static final Icon ICON_WIZARD = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "wizard.gif"));
	public final static Icon ICON_NEW_PROJECT = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "new_project.gif"));
	public final static Icon ICON_NEW_MULTI_INPUT_PROJECT = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "new_project_multi_input.gif"));
	public final static Icon ICON_OPEN_PROJECT = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "open_project.gif"));
	public static final Icon ICON_SAVE_PROJECT = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "save.gif"));
	/**
	 * These four import and generate entries have labels but no images. Callers get null here, and
	 * the matching labels further down share identical text.
	 */
	public static final Icon ICON_IMPORT_TEMPLATE_FILE_SYSTEM = null;
	public static final Icon ICON_IMPORT_TEMPLATE_WEB_SERVICE = null;
	public static final Icon ICON_GENERATE_TEMPLATE_FILE_SYSTEM = null;
	public static final Icon ICON_GENERATE_TEMPLATE_WEB_SERVICE = null;
	public static final Icon ICON_CUT = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "cut.gif"));
	public static final Icon ICON_COPY = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "copy.gif"));
	public static final Icon ICON_PASTE = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "paste.gif"));
	public static final Icon ICON_SAVE_AS = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "saveas.gif"));
	public static final Icon ICON_TRANSFORM = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "transform_ico.gif"));
	public static final Icon ICON_VIEW_OUTPUT = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "view_output.gif"));
	public static final Icon ICON_VIEW_TEMPLATE = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "view_template.gif"));
	public static final Icon ICON_VIEW_PROJECT = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "view_project.gif"));
	public static final Icon ICON_VIEW_OUTPUT_ITEMS_VALUES = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "view_output_items_values.gif"));
	public static final Icon ICON_VIEW_INPUT = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "view_input.gif"));
	public static final Icon ICON_SHOW_ALL_MAPPINGS = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "showallmappings.gif"));
	public static final Icon ICON_SHOW_MAPPING = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "showmapping.gif"));
	public static final Icon ICON_HIDE_MAPPINGS = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "hidemappings.gif"));
	public static final Icon ICON_HELP = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "content_help.gif"));
	public static final Icon ICON_ABOUT = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "about.gif"));
	public static final Icon ICON_PROJECT_PROPERTIES = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "properties.gif"));
	public static final Icon ICON_APPLICATION_OPTIONS = null;
	public static final Icon ICON_APPLICATION_EXIT = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "exit.gif"));
	public static final Icon ICON_DELETE = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "delete.gif"));
	public static final Icon ICON_RENAME = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "rename.gif"));
	/**
	 * This loads the same properties.gif as ICON_PROJECT_PROPERTIES, but as a distinct ImageIcon
	 * object. Code that compares icons by reference will therefore treat the two as different.
	 */
	public static final Icon ICON_ELEMENT_PROPERTIES = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "properties.gif"));
	public static final Icon ICON_EXPAND = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "expand.gif"));
	public static final Icon ICON_COLLAPSE = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "collapse.gif"));
	public static final Icon ICON_ADD = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "add.gif"));
	public static final Icon ICON_ADD_PARENT = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "parent_collapsed.gif"));
	public static final Icon ICON_ADD_ELEMENT = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "element_collapsed.gif"));
	public static final Icon ICON_ADD_ATTRIBUTE = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "attribute.gif"));
	public static final Icon ICON_ADD_COMMENT = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "comment.gif"));
	public static final Icon ICON_ADD_CONTENT = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "content.gif"));
	/**
	 * ICON_SETTOROOT reuses the transform_ico.gif image of ICON_TRANSFORM, so both actions look
	 * identical on screen.
	 */
	public static final Icon ICON_SETTOROOT = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "transform_ico.gif"));
	public static final Icon ICON_SUBTREE = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "subtree.gif"));
	/**
	 * element_collapsed.gif is loaded three times, for ICON_ADD_ELEMENT, ICON_NODE and
	 * ICON_ELEMENT_COLLAPSED. Replacing that file changes all three at once.
	 */
	public static final Icon ICON_NODE = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "element_collapsed.gif"));
	public static final Icon ICON_INPUT = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "input.gif"));
	public static final Icon ICON_FUNCTION = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "function.gif"));
	public static final Icon ICON_CONSTANT = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "constant.gif"));
	public static final Icon ICON_EXPRESSION = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "expression.gif"));
	public static final Icon ICON_CONFIG = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "config.gif"));
	/**
	 * The collapsed/expanded pairs for parents and elements are separate fields. Code that swaps
	 * them has to choose the pair by node kind and state.
	 */
	public static final Icon ICON_PARENT_COLLAPSED = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "parent_collapsed.gif"));
	public static final Icon ICON_PARENT_EXPANDED = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "parent_expanded.gif"));
	public static final Icon ICON_ELEMENT_COLLAPSED = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "element_collapsed.gif"));
	public static final Icon ICON_ELEMENT_EXPANDED = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "element_expanded.gif"));
	public static final Icon ICON_DETAIL = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "detail.gif"));
	public static final Icon ICON_ADD_NEW_TABLE = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "add_tab.gif"));
	public static final Icon ICON_ADD_NEW_ROW = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "add_row.gif"));
	public static final Icon ICON_VALIDATE_DTD = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "validate_dtd.gif"));
	public static final Icon ICON_OK = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "ok.gif"));
	public static final Icon ICON_CANCEL = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "cancel.gif"));
	/**
	 * view_output.gif backs ICON_VIEW_OUTPUT, ICON_EXPLORE_GOXMLDB and ICON_REGISTRY_MANAGER, so
	 * these three actions are told apart only by their labels.
	 */
	public static final Icon ICON_EXPLORE_GOXMLDB = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "view_output.gif"));
	public static final Icon ICON_REGISTRY_MANAGER = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "view_output.gif"));
	/**
	 * There is no image for closing a project, although ICON_LABEL_CLOSE_PROJECT below supplies
	 * its text.
	 */
	public static final Icon ICON_CLOSE_PROJECT = null;

	/**
	 * The String constants from here on are compile-time constants, so the compiler copies their
	 * values into every class that uses them. After editing one, recompile all users, or they keep
	 * the old text.
	 */
	public static final String ICON_LABEL_VALIDATE_DTD = "Validate DTD";
	public static final String ICON_LABEL_CLOSE_PROJECT = "Close Project";
	public static final String ICON_LABEL_PRINT = "Print";
	public static final String ICON_LABEL_WIZARD = "Wizard";
	public static final String ICON_LABEL_NEW_PROJECT = "New Project";
	public static final String ICON_LABEL_NEW_MULTI_INPUT_PROJECT = "New Multiple Input Project";
	public static final String ICON_LABEL_OPEN_PROJECT = "Open Project";
	public static final String ICON_LABEL_SAVE_PROJECT = "Save Project";
	/**
	 * The import and generate pairs both read "File System" and "Web Service". They can only be
	 * distinguished by the menu they sit in, not by their text.
	 */
	public static final String ICON_LABEL_IMPORT_TEMPLATE_FILE_SYSTEM = "File System";
	public static final String ICON_LABEL_IMPORT_TEMPLATE_WEB_SERVICE = "Web Service";
	public static final String ICON_LABEL_GENERATE_TEMPLATE_FILE_SYSTEM = "File System";
	public static final String ICON_LABEL_GENERATE_TEMPLATE_WEB_SERVICE = "Web Service";
	public static final String ICON_LABEL_CUT = "Cut";
	public static final String ICON_LABEL_COPY = "Copy";
	public static final String ICON_LABEL_PASTE = "Paste";
	public static final String ICON_LABEL_SAVE_AS = "Save As";
	public static final String ICON_LABEL_TRANSFORM = "Transform";
	public static final String ICON_LABEL_VIEW_OUTPUT = "View Output";
	public static final String ICON_LABEL_VIEW_OUTPUT_ITEMS_VALUES = "View Output Structure Values";
	public static final String ICON_LABEL_VIEW_TEMPLATE = "View Template";
	public static final String ICON_LABEL_VIEW_PROJECT = "View Project";
	public static final String ICON_LABEL_VIEW_INPUT = "View Input";
	public static final String ICON_LABEL_SHOW_ALL_MAPPINGS = "Show All Mappings";
	public static final String ICON_LABEL_SHOW_MAPPING = "Show Mapping";
	public static final String ICON_LABEL_HIDE_MAPPINGS = "Hide Mappings";
	public static final String ICON_LABEL_HELP = "Help";
	public static final String ICON_LABEL_ABOUT = "About Editor";
	public static final String ICON_LABEL_REGISTRATION = "Registration";
	/**
	 * This has the same text as ICON_LABEL_ELEMENT_PROPERTIES, so code that looks up actions by
	 * label text cannot separate project properties from element properties.
	 */
	public static final String ICON_LABEL_PROJECT_PROPERTIES = "Properties";
	public static final String ICON_LABEL_APPLICATION_OPTIONS = "Editor Options";
	public static final String ICON_LABEL_APPLICATION_EXIT = "Exit";
	public static final String ICON_LABEL_DELETE = "Delete";
	public static final String ICON_LABEL_RENAME = "Rename";
	public static final String ICON_LABEL_ELEMENT_PROPERTIES = "Properties";
	public static final String ICON_LABEL_EXPAND = "Expand";
	public static final String ICON_LABEL_COLLAPSE = "Collapse";
	public static final String ICON_LABEL_ADD = "Add";
	public static final String ICON_LABEL_ADD_PARENT = "Parent";
	public static final String ICON_LABEL_ADD_ELEMENT = "Element";
	public static final String ICON_LABEL_ADD_ATTRIBUTE = "Attribute";
	public static final String ICON_LABEL_ADD_COMMENT = "Comment";
	public static final String ICON_LABEL_ADD_CONTENT = "Content";
	public static final String ICON_LABEL_SETTOROOT = "Set to Root";
	public static final String ICON_LABEL_SUBTREE = "Sub-tree";
	public static final String ICON_LABEL_NODE = "Node";
	public static final String ICON_LABEL_OK = "OK";
	public static final String ICON_LABEL_CANCEL = "Cancel";
	public static final String ICON_LABEL_EXPLORE_GOXMLDB = "Explore GoXML DB";
	public static final String ICON_LABEL_REGISTRY_MANAGER = "Registry Manager";
	public static final String ICON_LABEL_ADD_NEW_TABLE = "Add Tab";
	public static final String ICON_LABEL_ADD_NEW_ROW = "Add Row";
	/**
	 * Tab titles are kept apart from action labels even where the text matches, as with "View
	 * Output", so either can be reworded without touching the other.
	 */
	public static final String MAPPING_TAB_TITLE = "Mapping";
	public static final String VIEW_OUTPUT_TAB_TITLE = "View Output";
	public static final String VIEW_TEMPLATE_TAB_TITLE = "View Template";
	public static final String VIEW_INPUT_TAB_TITLE = "View Input";
	public static final String EXPLORE_GOXMLDB_TAB_TITLE = "Explore GoXML DB";
	public static final String REGISTRY_MANAGER_TAB_TITLE = "Registry Manager";
	public static final String BROWSE_BUTTON_LABEL = "Browse...";
	public static final String INPUT_PANEL_TITLE = "Input Items";
	public static final String OUTPUT_PANEL_TITLE = "Output Items";
	public static final String CONFIG_ACTION_TITLE = "Configuration...";
	/**
	 * These input and output loading strings are dialog and menu captions with no matching icon
	 * fields.
	 */
	public static final String LOAD_INPUT_TITLE = "Load and Configure Input Items";
	public static final String LOAD_FILE = "From File...";
	public static final String LOAD_DB = "From DB...";
	public static final String LOAD_STRUCTURE = "Load Input Structure";
	public static final String LOAD_OUTPUT_TITLE = "Load and Configure Output Items";
	public static final String INPUT_CONFIGURATION = "Input Configuration";
	public static final String OUTPUT_CONFIGURATION = "Output Configuration";
	public static final String CUSTOM_FUNCTION = "Custom Function";
	/**
	 * This is shown as a message instead of a configuration panel, which suits components that
	 * have nothing to configure.
	 */
	public static final String NO_CONFIGURATION = "No configuration data is necessary.";
	/**
	 * The value is copied from JLabel.LEFT, which comes from SwingConstants, so it is an int
	 * constant inlined into callers like the strings above. Any label using it must accept a
	 * SwingConstants horizontal alignment.
	 */
	public static final int LABEL_ALIGNMENT = JLabel.LEFT;

	/**
	 * These icons serve project-tree nodes, with separate images for the closed and open states of
	 * the template and inputs branches.
	 */
	public static final Icon ICON_PROJECT = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "project.gif"));
	public static final Icon ICON_TEMPLATE = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "template.gif"));
	public static final Icon ICON_TEMPLATE_EXPAND = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "template_open.gif"));
	public static final Icon ICON_TEMPLATE_TYPE = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "type.gif"));
	/**
	 * file_name.gif is shared by ICON_TEMPLATE_FILE and ICON_INPUT_FILE, so file nodes under
	 * templates and under inputs look the same.
	 */
	public static final Icon ICON_TEMPLATE_FILE = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "file_name.gif"));
	public static final Icon ICON_TEMPLATE_WEB = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "websservice.gif"));
	public static final Icon ICON_INPUTS = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "inputs.gif"));
	public static final Icon ICON_INPUTS_EXPAND = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "inputs_open.gif"));
	public static final Icon ICON_INPUT_FILE = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "file_name.gif"));

	/**
	 * Undo and redo labels sit with their icons here rather than in the ICON_LABEL_ block, so
	 * searches by that prefix will not find them.
	 */
	public static final String LABEL_UNDO = "Undo";
	public static final String LABEL_REDO = "Redo";
	/**
	 * Redo reuses ok.gif and undo reuses cancel.gif, which makes them visually identical to the OK
	 * and Cancel buttons.
	 */
	public static final Icon ICON_REDO = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "ok.gif"));
	public static final Icon ICON_UNDO = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "cancel.gif"));

	/**
	 * This query entry has no image and no label constant in this interface, so any component that
	 * uses it gets null.
	 */
	public static final Icon ICON_IWAY_QUERY = null;
	/**
	 * This is a third separate ImageIcon loaded from ok.gif, paired with ICON_LABEL_ADD_EMBEDDED
	 * just below.
	 */
	public static final Icon ICON_ADD_EMBEDDED = new ImageIcon(GUIConsts.class
			.getResource(IMAGE_FOLDER + "ok.gif"));

	public static final String ICON_LABEL_ADD_EMBEDDED = "iWay XML Embedded Request";
	/**
	 * This caption has no matching icon field, so any control using it is text only unless the
	 * caller supplies an image itself.
	 */
	public static final String LIST_TABLES = "List Tables";

}
