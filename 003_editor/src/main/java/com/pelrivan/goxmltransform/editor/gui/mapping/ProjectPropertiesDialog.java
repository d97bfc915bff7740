/*
 * Edits and stores a template's project-wide settings: metadata (title, id, version, modified
 * date), input and JDBC lookup replace functions, custom functions, web service data and registry
 * data. The metadata and registry values live in static fields, so they outlive any one dialog and
 * are read through the static getters, while the functions live in the ReplaceFunction,
 * ReplaceFunctionJDBC and Function registries. show copies the stored values into the widgets, and
 * okWasPressed checks the widgets and writes them back. The static set… methods load the values
 * from JDOM elements, getMetadata and getCustomerExtentionsData write them as XML text in the form
 * those setters read back, and the init… methods reset them.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;
import com.pelrivan.goxmltransform.editor.gui.components.CutePasswordField;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTextField;
import com.pelrivan.goxmltransform.editor.gui.components.CuteToolBar;
import com.pelrivan.goxmltransform.editor.gui.components.DatePanel;
import com.pelrivan.goxmltransform.editor.gui.components.DynamicTable;
import com.pelrivan.goxmltransform.editor.gui.components.DynamicTabbedPane;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Modal dialog whose widgets are per instance but whose saved values are static, so a new dialog
 * opens on whatever the last OK or XML load left behind.
 */
public class ProjectPropertiesDialog extends CuteDialog implements GUIConsts {
	private static final boolean DEBUG = false;

	private static void debug(String aValue) {
	}

	/**
	 * Saved metadata shared by every instance; written by okWasPressed, setMetadata and
	 * initMetadata, and read by show and the getters.
	 */
	private static String title = "";
	private static String id = "";
	private static String version = "";
	/**
	 * May be null until metadata is loaded or reset; show passes it straight to the date panel.
	 */
	private static Calendar date = null;
	private static String dateString = "";
	/**
	 * Editing widgets, created once in the constructor and filled on each show.
	 */
	private JTextField tfTitle = null;
	private JTextField tfId = null;
	private JTextField tfVersion = null;
	private DatePanel datePane = null;
	/**
	 * Package-private tab panes, one per lookup kind; tab titles in both panes are kept unique
	 * across the two panes by nameUnique.
	 */
	DynamicTabbedPane pReplace = null;
	DynamicTabbedPane pReplaceJDBC = null;
	/**
	 * Base names for generated tabs; getTabName strips the trailing digit before numbering, and
	 * the static loaders append a child index to them.
	 */
	private static final String TAB_INPUT = "INPUT1";
	private static final String TAB_JDBC = "JDBC1";
	private CustomPane pCustom = null;
	private WebService webService = null;
	private InputsTable inputsTable = null;

	/**
	 * Saved registry data; only url is read from XML, while userName and password change only
	 * through okWasPressed.
	 */
	private static String url = "";
	private static String userName = "";
	private static String password = "";
	private JTextField tfUrl = null;
	private JTextField tfUserName = null;
	private JPasswordField pfPassword = null;

	public ProjectPropertiesDialog() {
		super(GUIUtils.getFrame(), "Project Properties", true);
		Container contentPane = getContentPane();
		// Final so the tab change listener at the end of the constructor can read the selected tab
		// title.
		final JTabbedPane pCenter = new JTabbedPane();
		pCenter.setBorder(new EmptyBorder(3, 3, 3, 3));

		// General data of the template
		JPanel pGeneral = new JPanel();
		pGeneral.setLayout(new BoxLayout(pGeneral, BoxLayout.Y_AXIS));

		// title
		JPanel pTitle = new JPanel(new BorderLayout());
		pTitle.setBorder(new EmptyBorder(2, 2, 2, 2));
		JLabel lTitle = new JLabel("Title: ", SwingConstants.LEFT);
		pTitle.add(lTitle, BorderLayout.WEST);
		JPanel pTfTitle = new JPanel(new BorderLayout());
		tfTitle = new CuteTextField(32);
		lTitle.setDisplayedMnemonic(KeyEvent.VK_T);
		lTitle.setLabelFor(tfTitle);
		pTfTitle.add(tfTitle, BorderLayout.WEST);
		pTitle.add(pTfTitle, BorderLayout.CENTER);
		pGeneral.add(pTitle);
		// id
		JPanel pId = new JPanel(new BorderLayout());
		pId.setBorder(new EmptyBorder(2, 2, 2, 2));
		JLabel lId = new JLabel("Id: ", SwingConstants.LEFT);
		pId.add(lId, BorderLayout.WEST);
		JPanel pTfId = new JPanel(new BorderLayout());
		tfId = new CuteTextField(24);
		lId.setDisplayedMnemonic(KeyEvent.VK_I);
		lId.setLabelFor(tfId);
		pTfId.add(tfId, BorderLayout.WEST);
		pId.add(pTfId, BorderLayout.CENTER);
		pGeneral.add(pId);
		// version
		JPanel pVersion = new JPanel(new BorderLayout());
		pVersion.setBorder(new EmptyBorder(2, 2, 2, 2));
		JLabel lVersion = new JLabel("Version: ", SwingConstants.LEFT);
		pVersion.add(lVersion, BorderLayout.WEST);
		JPanel pTfVersion = new JPanel(new BorderLayout());
		tfVersion = new CuteTextField(16);
		lVersion.setDisplayedMnemonic(KeyEvent.VK_V);
		lVersion.setLabelFor(tfVersion);
		pTfVersion.add(tfVersion, BorderLayout.WEST);
		pVersion.add(pTfVersion, BorderLayout.CENTER);
		pGeneral.add(pVersion);
		// modified date
		JPanel pDate = new JPanel(new BorderLayout());
		pDate.setBorder(new EmptyBorder(2, 2, 2, 2));
		JLabel lDate = new JLabel("", SwingConstants.LEFT);
		pDate.add(lDate, BorderLayout.WEST);
		JPanel pDatePane = new JPanel(new BorderLayout());
		datePane = new DatePanel();
		pDatePane.add(datePane, BorderLayout.WEST);
		pDate.add(pDatePane, BorderLayout.CENTER);
		pGeneral.add(pDate);
		// set the same preferred size of labels
		Dimension size = lVersion.getPreferredSize();
		lTitle.setPreferredSize(size);
		lId.setPreferredSize(size);
		lDate.setPreferredSize(size);

		pCenter.addTab("General", centerPanel(pGeneral));
		
		// Replace Function tabbed pane
		JTabbedPane pReplaceTabbed = new JTabbedPane();
		pReplaceTabbed.setBorder(new EmptyBorder(3, 3, 3, 3));

		//
		// replace functions panel
		//
		JPanel pReplacePane = new JPanel(new BorderLayout(0, 5));

		// toolbar for replace function
		CuteToolBar toolBar = new CuteToolBar();
		// add button
		AbstractAction btnAddTab = new AbstractAction("Add Tab",
				ICON_ADD_NEW_TABLE) {
			// pReplace is assigned only further down, but this body runs on a click, after
			// construction, so the field is set by then.
			public void actionPerformed(ActionEvent e) {
				// add the new page
				Object[] newTab = pReplace.getNewTab();
				pReplace.addTab((String) newTab[0], (Component) newTab[1]);
				// select the new page
				pReplace.setSelectedIndex(pReplace.getTabCount() - 1);
			}
		};
		btnAddTab.putValue(Action.SHORT_DESCRIPTION, "Add Tab");
		toolBar.add(btnAddTab);

		AbstractAction btnAddRow = new AbstractAction("Add Row",
				ICON_ADD_NEW_ROW) {
			// Requires a selected tab holding a ReplacePane; the new row is appended at index
			// getRowCount, which is the end of the table.
			public void actionPerformed(ActionEvent e) {
				// add row to the current tab
				ReplacePane pane = (ReplacePane) pReplace.getSelectedComponent();
				((DynamicTable.DataModel) pane.table.getModel()).addRow(pane.table
						.getRowCount());
			}
		};
		btnAddRow.putValue(Action.SHORT_DESCRIPTION, "Add Row");
		toolBar.add(btnAddRow);

		pReplacePane.add(toolBar, BorderLayout.NORTH);
		
		

		// panel to hold all pages
		pReplace = new DynamicTabbedPane() {
			// Makes the tab added by the Add Tab button, named by createNewFunction so it clashes
			// with no tab in either pane.
			public Object[] getNewTab() {
				ReplaceFunction func = createNewFunction();
				return new Object[] { func.getName(),
						new ReplacePane(func, ProjectPropertiesDialog.this) };
			}
		};

		pReplacePane.add(pReplace, BorderLayout.CENTER);

		pReplaceTabbed.addTab("Input Lookup",pReplacePane);

		//
		// JDBC lookup panel
		//
		JPanel pReplacePaneJDBC = new JPanel(new BorderLayout(0, 5));

		// toolbar for JDBC lookup panel
		CuteToolBar toolBarJDBC = new CuteToolBar();
		// add button
		AbstractAction btnAddTabJDBC = new AbstractAction("Add Tab",
				ICON_ADD_NEW_TABLE) {
			public void actionPerformed(ActionEvent e) {
				// add the new page
				Object[] newTab = pReplaceJDBC.getNewTab();
				pReplaceJDBC.addTab((String) newTab[0], (Component) newTab[1]);
				// select the new page
				pReplaceJDBC.setSelectedIndex(pReplaceJDBC.getTabCount() - 1);
			}
		};
		btnAddTabJDBC.putValue(Action.SHORT_DESCRIPTION, "Add Tab");
		toolBarJDBC.add(btnAddTabJDBC);
		pReplacePaneJDBC.add(toolBarJDBC, BorderLayout.NORTH);

		// panel to hold all pages
		pReplaceJDBC = new DynamicTabbedPane() {
			// JDBC counterpart of the input pane factory; names come from TAB_JDBC and are checked
			// against both panes.
			public Object[] getNewTab() {
				ReplaceFunctionJDBC func = createNewFunctionJDBC();
				return new Object[] { func.getName(),
						new ReplacePaneJDBC(func, ProjectPropertiesDialog.this) };
			}
		};

		pReplacePaneJDBC.add(pReplaceJDBC, BorderLayout.CENTER);

		pReplaceTabbed.addTab("JDBC Lookup",pReplacePaneJDBC);

		// The tab titles used here must match the strings tested in getComments, or the title pane
		// shows no help for that tab.
		pCenter.addTab("@REPLACE Function", pReplaceTabbed);

		// add custom functions
		pCustom = new CustomPane();
		pCenter.addTab("Custom Functions", pCustom);

		// Add web service data page
		webService = new WebService(1);
		// The web service page gets its fields from the WebService helper, which show and
		// okWasPressed also call, through showData and okWasPressed.
		pCenter.addTab("Web Service", centerPanel(webService.getCenter(true)));
		
		inputsTable = new InputsTable(false);
		JScrollPane spInputs = new JScrollPane(inputsTable);
		spInputs.setBorder(new TitledBorder(new EtchedBorder(), "Saved Inputs"));
		spInputs.setPreferredSize(new Dimension(500, 300));
		spInputs.getViewport().setBackground(inputsTable.getBackground());

		// Add registry data page
		JPanel pRegistry = new JPanel();
		pRegistry.setLayout(new BoxLayout(pRegistry, BoxLayout.Y_AXIS));
		JPanel pUrl = new JPanel(new BorderLayout());
		pUrl.setBorder(new EmptyBorder(2, 2, 2, 2));
		JLabel lUrl = new JLabel("Url: ", SwingConstants.LEFT);
		pUrl.add(lUrl, BorderLayout.WEST);
		JPanel pTfUrl = new JPanel(new BorderLayout());
		tfUrl = new CuteTextField(32);
		lUrl.setDisplayedMnemonic(KeyEvent.VK_U);
		lUrl.setLabelFor(tfUrl);
		pTfUrl.add(tfUrl, BorderLayout.WEST);
		pUrl.add(pTfUrl, BorderLayout.CENTER);
		pRegistry.add(pUrl);
		JPanel pUserName = new JPanel(new BorderLayout());
		pUserName.setBorder(new EmptyBorder(2, 2, 2, 2));
		JLabel lUserName = new JLabel("User Name: ", SwingConstants.LEFT);
		pUserName.add(lUserName, BorderLayout.WEST);
		JPanel pTfUserName = new JPanel(new BorderLayout());
		tfUserName = new CuteTextField(24);
		lUserName.setDisplayedMnemonic(KeyEvent.VK_N);
		lUserName.setLabelFor(tfUserName);
		pTfUserName.add(tfUserName, BorderLayout.WEST);
		pUserName.add(pTfUserName, BorderLayout.CENTER);
		JPanel pPassword = new JPanel(new BorderLayout());
		pPassword.setBorder(new EmptyBorder(2, 2, 2, 2));
		JLabel lPassword = new JLabel("Password: ", SwingConstants.LEFT);
		pPassword.add(lPassword, BorderLayout.WEST);
		JPanel pPfPassword = new JPanel(new BorderLayout());
		pfPassword = new CutePasswordField(24);
		lPassword.setDisplayedMnemonic(KeyEvent.VK_P);
		lPassword.setLabelFor(pfPassword);
		pPfPassword.add(pfPassword, BorderLayout.WEST);
		pPassword.add(pPfPassword, BorderLayout.CENTER);
		// set the same preferred size of labels
		size = lUserName.getPreferredSize();
		lUrl.setPreferredSize(size);
		lPassword.setPreferredSize(size);
		pCenter.addTab("Registry", centerPanel(pRegistry));

		contentPane.add(pCenter, BorderLayout.CENTER);

		addOKCancelPane();
		// The dialog opens on General, which getComments maps to an empty array.
		addTitlePane(getComments("General"));

		// a tab was selected
		pCenter.addChangeListener(new ChangeListener() {
			// Swaps the help text for the newly selected tab, then packs because the text may have
			// a different number of lines.
			public void stateChanged(ChangeEvent e) {
				String tab = pCenter.getTitleAt(pCenter.getSelectedIndex());
				addTitlePane(getComments(tab));
				pack();
			}
		});
	}

	/**
	 * Maps a tab title to help lines by exact string match; any other title, General included,
	 * gets an empty array.
	 */
	private String[] getComments(String tab) {
		String[] comments = new String[] {};
		if (tab.equals("Custom Functions")) {
			comments = new String[] {
					"This screen allows you to define your own custom functions.",
					"To add or remove a row right click on the current row and choose",
					"from the resulting pop-up menu.", };
		} else if (tab.equals("@REPLACE Function")) {
			comments = new String[] {
					"This screen contains the replace functions for the current template.",
					"To add a new Replace function click within the field to change or add data.",
					"To add or remove a row right click on the current row and choose",
					"from the resulting pop-up menu.", };
		} else if (tab.equals("Web Service")) {
			comments = new String[] {
					"To associate this template with a particular Web Service",
					"complete the required fields.", };
		} else if (tab.equals("Registry")) {
			comments = new String[] {
					"To associate this template with a registry,",
					"enter the registry's url in the field provided.", };
		}

		return comments;
	}

	public void show() {
		tfTitle.setText(title);
		tfId.setText(id);
		tfVersion.setText(version);
		datePane.setDate(date);
		dateString = datePane.getDateString();

		// replace function tab
		ArrayList functions = (ArrayList) ReplaceFunction.getFunctions().clone();
		// Works on a clone so the placeholder added below does not enter the registry; it is saved
		// only if okWasPressed finds pairs in it.
		int count = functions.size();
		// With no stored functions, one placeholder named by createNewFunction (for example
		// INPUT1) gives the pane at least one tab to edit.
		if (count == 0) {
			functions.add(createNewFunction());
			count++;
		}
		for (int n = 0; n < count; n++) {
			ReplaceFunction func = (ReplaceFunction) functions.get(n);
			pReplace.addTab(func.getName(), new ReplacePane(func, this));
		}

		// JDBC lookup tab
		ArrayList functionsJDBC = (ArrayList) ReplaceFunctionJDBC.getFunctions().clone();
		// Same as the input tab: an empty registry yields one placeholder such as JDBC1, which
		// reaches the registry only if okWasPressed finds match or replace text in it.
		int countJDBC = functionsJDBC.size();
		if (countJDBC == 0) {
			functionsJDBC.add(createNewFunctionJDBC());
			countJDBC++;
		}
		for (int n = 0; n < countJDBC; n++) {
			ReplaceFunctionJDBC func = (ReplaceFunctionJDBC) functionsJDBC.get(n);
			pReplaceJDBC.addTab(func.getName(), new ReplacePaneJDBC(func, this));
		}
		

		// web service tab
		webService.showData();
		// registry tab
		tfUrl.setText(url);
		tfUserName.setText(userName);
		pfPassword.setText(password);

		// Fills every widget before the modal super.show, which blocks until the dialog is closed.
		super.show();
	}

	/**
	 * Return a new replace function. The name is based on the TAB constant,
	 * followed by an integer if needed to make it unique
	 */
	final ReplaceFunction createNewFunction() {
		// Index -1 excludes no tab from the check, so with tabs INPUT1 and INPUT2 present the new
		// name is INPUT3.
		return new ReplaceFunction(getTabName(TAB_INPUT, -1, pReplace));
	}

	/**
	 * Return a new JDBC replace function. The name is based on the TAB
	 * constant, followed by an integer if needed to make it unique
	 */
	final ReplaceFunctionJDBC createNewFunctionJDBC() {
		// With JDBC1 already taken in either pane, the result is JDBC2.
		return new ReplaceFunctionJDBC(getTabName(TAB_JDBC, -1, pReplaceJDBC));
	}

	/**
	 * Return a name based on <code>name</code> if it is unique (the name is cleared of
	 * forbidden characters if neccessary). 
	 * Otherwise return the name with a number appended that makes it unique
	 */
	public String getTabName(String name, int index, JTabbedPane pane) {
		// Swaps '/', '<' and '>' for '_' and trims; a result that is unique is returned as it is.
		name = name.replace('/', '_').replace('<', '_').replace('>', '_');
		name = name.trim();
		if (nameUnique(name, index, pane))
			return name;
		// if the name ends with digits, remove them
		while (name.length() > 0) {
			// Strips trailing digits before numbering: "a/b 3" with "a_b 3" taken becomes "a_b "
			// here, then "a_b" after the trim, and "a_b1" below if that is free.
			char c = name.charAt(name.length() - 1);
			if (c >= '0' && c <= '9')
				name = name.substring(0, name.length() - 1);
			else
				break;
		}
		name = name.trim();
		// Counts up from 1 to the first free suffix; an empty base gives plain numbers such as
		// "1".
		int suffix = 1;
		while (!nameUnique(name + suffix, index, pane))
			suffix++;
		return name + suffix;
	}

	/**
	 * An empty name never counts as unique; index names the tab in pane that is being renamed, so
	 * its own title is skipped and not seen as a clash.
	 */
	private boolean nameUnique(String name, int index, JTabbedPane pane) {
		if (name.equals(""))
			return false;
		// Both panes are scanned so an input and a JDBC function never share a name; pane is
		// compared by equals only to decide where index applies.
		int count = pReplace.getTabCount();
		for (int n = 0; n < count; n++) {
			if (pane.equals(pReplace) && n == index)
				continue;
			if (name.equals(pReplace.getTitleAt(n)))
				return false;
		}
		int countJDBC = pReplaceJDBC.getTabCount();
		for (int n = 0; n < countJDBC; n++) {
			if (pane.equals(pReplaceJDBC) && n == index)
				continue;
			if (name.equals(pReplaceJDBC.getTitleAt(n)))
				return false;
		}
		return true;
	}

	/**
	 * Returns false, which keeps the dialog open, when the web service data, a pending custom
	 * function or a replace pane fails; the input functions are only collected before the
	 * registries are touched.
	 */
	protected boolean okWasPressed() {
		if (!webService.okWasPressed())
			return false;
		// An empty jar file, an empty name and a non-positive parameter count mean nothing is
		// pending; anything else must pass updateTable or the dialog stays open.
		if (pCustom.pJar.getFileField().getText().equals("")
				&& pCustom.tfName.getText().equals("")
				&& pCustom.wnfNum.getValue() <= 0) {
			// no custom function is being edited
		} else {
			// a new function is being edited => add it to the table to be saved
			if (!pCustom.updateTable())
				return false;
		}

		// replace functions
		ArrayList funcs = new ArrayList();
		// Collects into a local list first, so a failing pane returns before the ReplaceFunction
		// registry is cleared.
		int count = pReplace.getTabCount();
		for (int n = 0; n < count; n++) {
			ReplacePane rp = (ReplacePane) pReplace.getComponentAt(n);
			ReplaceFunction func = rp.getFunction();
			// A null from getFunction means the pane holds data it could not turn into a function.
			if (func == null)
				return false; // something is wrong in the function
			// Input functions without pairs, such as an untouched placeholder, are dropped and so
			// vanish on save.
			if (func.getPairs().size() > 0) {
				// don't save empty functions
				funcs.add(func);
			}
		}

		// custom functions
		Function.addFunctions("Custom Function", pCustom.getFunctions());
		// The registry is replaced only once every input pane has produced a function.
		ReplaceFunction.removeAll();
		for (int n = 0; n < funcs.size(); n++) {
			ReplaceFunction func = (ReplaceFunction) funcs.get(n);
			ReplaceFunction.addFunction(func);
		}
		//
		// JDBC functions
		//
		ArrayList list = new ArrayList();
		// The JDBC registry is cleared before its loop; a pane whose getFunction returns null is
		// skipped, not treated as a failure.
		ReplaceFunctionJDBC.removeAll();
		int countJDBC = pReplaceJDBC.getTabCount();
		for (int n = 0; n < countJDBC; n++) {
			ReplacePaneJDBC rp = (ReplacePaneJDBC) pReplaceJDBC.getComponentAt(n);
			ReplaceFunctionJDBC func = rp.getFunction();
			// A JDBC function is kept when match or replace holds text; both empty means an unused
			// tab.
			if (func != null){
				//don't add empty JDBC function
				if (!func.getMatch().equals("") || !func.getReplace().equals("")){
					ReplaceFunctionJDBC.addFunction(func);
				}
				// Merges drivers without duplicates in first-seen order: list [A] and l [A, B]
				// give l [B] and then list [A, B].
				ArrayList l = rp.renewDrivers();
				l.removeAll(list);
				list.addAll(l);
			}
		}
		// The shared driver list is replaced only when some pane reported drivers; otherwise the
		// old list stays.
		if (list.size() > 0) {
			SourceConfigurationDialog.drivers = (String[]) list.toArray(new String[0]);
		}

		// save the metadata data
		title = tfTitle.getText();
		id = tfId.getText();
		version = tfVersion.getText();
		// dateString is taken from the panel together with date so the two stay in step.
		date = datePane.getDate();
		dateString = datePane.getDateString();
		// registry data
		url = tfUrl.getText();
		userName = tfUserName.getText();
		// getPassword gives a char array, turned into a String for the static field and
		// getPassword.
		password = new String(pfPassword.getPassword());

		// Reached only when every check above passed; the metadata and registry fields are written
		// just before it.
		return super.okWasPressed();
	}

	/**
	 * Static getters expose the saved values to XML writers and other code without an open dialog.
	 */
	public static String getTheTitle() {
		return title;
	}

	public static String getId() {
		return id;
	}

	public static String getVersion() {
		return version;
	}

	public static Calendar getDate() {
		return date;
	}

	public static String getDateString() {
		return dateString;
	}

	public static String getUrl() {
		return url;
	}

	public static String getUserName() {
		return userName;
	}

	public static String getPassword() {
		return password;
	}

	/**
	 * Append the XML content for the metadata
	 */
	public static void getMetadata(StringBuffer aSb) {
		// Writes four elements at six spaces of indent with XML-encoded text, for example version
		// 1.0 gives "      <Version>1.0</Version>"; setMetadata reads the same names.
		aSb.append("  ").append("  ").append("  ").append("<")
				.append("Version").append(">").append(
						EditorUtils.encodeXMLSafeString(ProjectPropertiesDialog.getVersion()))
				.append("</").append("Version").append(
						">\n");
		
		aSb.append("  ").append("  ").append("  ").append("<")
				.append("Title").append(">").append(
						EditorUtils.encodeXMLSafeString(ProjectPropertiesDialog.getTheTitle()))
				.append("</").append("Title").append(
						">\n");

		aSb.append("  ").append("  ").append("  ").append("<")
				.append("ModifiedDate").append(">").append(
						EditorUtils.encodeXMLSafeString(ProjectPropertiesDialog.getDateString()))
				.append("</").append("ModifiedDate")
				.append(">\n");

		aSb.append("  ").append("  ").append("  ").append("<")
				.append("UniqueID").append(">").append(
						EditorUtils.encodeXMLSafeString(ProjectPropertiesDialog.getId())).append(
						"</").append("UniqueID").append(
						">\n");

	}

	/**
	 * Append the XML content for the replace functions and the custom functions
	 */
	public static void getCustomerExtentionsData(StringBuffer aSb) {
		//
		// Now Create XML entries for replace functions
		//
		aSb.append("  ").append("  ").append("<").append(
				"ReplaceFunctions").append(">\n");

		// Input and JDBC functions share one ReplaceFunctions wrapper; only the replaceType
		// attribute tells them apart on load.
		ArrayList rfList = ReplaceFunction.getFunctions();
		for (int i = 0; i < rfList.size(); i++) {
			ReplaceFunction rFunction = (ReplaceFunction) rfList.get(i);
			// Each input function becomes an element named by its encoded name, holding one Value
			// child per pair.
			aSb.append("  ").append("  ").append("  ").append("<").append(
					"ReplaceFunction").append(" ").append(
					"name").append("=\"").append(
					EditorUtils.encodeXMLSafeString(rFunction.getName())).append("\" >\n");

			ArrayList rfPairs = rFunction.getPairs();
			for (int j = 0; j < rfPairs.size(); j++) {
				// Each pair is a two-element String array, match first and replace second; both
				// are encoded as attribute values.
				aSb
						.append("  ")
						.append("  ")
						.append("  ")
						.append("  ")
						.append("<")
						.append("Value")
						.append(" ")
						.append("match")
						.append("=\"")
						.append(EditorUtils.encodeXMLSafeString(((String[]) rfPairs.get(j))[0]))
						.append("\" ")
						.append("replace")
						.append("=\"")
						.append(EditorUtils.encodeXMLSafeString(((String[]) rfPairs.get(j))[1]))
						.append("\" />\n");

			}
			aSb.append("  ").append("  ").append("  ").append("</").append(
					"ReplaceFunction").append(">\n");
		}

		//
		// JDBC replace functions
		//
		ArrayList jdbcRfList = ReplaceFunctionJDBC.getFunctions();
		for (int i = 0; i < jdbcRfList.size(); i++) {
			ReplaceFunctionJDBC jdbcRf = (ReplaceFunctionJDBC) jdbcRfList.get(i);
			// replaceType="JDBC" sends this element to addReplaceFunctionJDBC when loaded; input
			// functions carry no replaceType.
			aSb.append("  ").append("  ").append("  ").append("<").append(
					"ReplaceFunction").append(" ").append(
					"name").append("=\"").append(
					EditorUtils.encodeXMLSafeString(jdbcRf.getName())).append("\" ").append(
					"replaceType").append("=\"").append(
					"JDBC").append("\" >\n");
			// The six parameters are always written, even empty; addReplaceFunctionJDBC matches
			// them by name.
			appendParameterElement(aSb, ReplacePaneJDBC.PARAMETER_URL, jdbcRf.getUrl());
			appendParameterElement(aSb, ReplacePaneJDBC.PARAMETER_DRIVER, jdbcRf.getDriver());
			appendParameterElement(aSb, ReplacePaneJDBC.PARAMETER_USERNAME, jdbcRf.getUserName());
			appendParameterElement(aSb, ReplacePaneJDBC.PARAMETER_PASSWORD, jdbcRf.getPassword());
			appendParameterElement(aSb, ReplacePaneJDBC.PARAMETER_MATCH, jdbcRf.getMatch());
			appendParameterElement(aSb, ReplacePaneJDBC.PARAMETER_REPLACE, jdbcRf.getReplace());
			// Table and SQL are written only when set; on load each also sets the radio choice, 0
			// for table and 1 for SQL.
			if (jdbcRf.getTable() != null)
				appendParameterElement(aSb, ReplacePaneJDBC.PARAMETER_TABLE, jdbcRf.getTable());
			if (jdbcRf.getSQL() != null)
				appendParameterElement(aSb, ReplacePaneJDBC.PARAMETER_SQL, jdbcRf.getSQL());
			aSb.append("  ").append("  ").append("  ").append("</").append(
					"ReplaceFunction").append(">\n");
		}

		aSb.append("  ").append("  ").append("</").append(
				"ReplaceFunctions").append(">\n");

		// Now create XML entries for "essentially" Custom functions
		//

		aSb.append("  ").append("  ").append("<").append(
				"Functions").append(">\n");

		// A null list means no custom function is registered; the Functions wrapper is still
		// written, empty.
		ArrayList cFunctions = Function.getFunctions("Custom Function");
		if (cFunctions != null) {

			for (int cf = 0; cf < cFunctions.size(); cf++) {
				Function cFunction = (Function) cFunctions.get(cf);

				// paramsNum is written as decimal text, which setCustomerExtentions parses back
				// with new Integer.
				aSb.append("  ").append("  ").append("  ").append("<").append(
						"CustomFunction").append(" ")
						.append("name").append("=\"").append(
								EditorUtils.encodeXMLSafeString(cFunction.getCustomFunctionName()))
						.append("\" ").append("paramsNum")
						.append("=\"").append(
								EditorUtils.encodeXMLSafeString((new StringBuffer()).append("").append(
										cFunction.getParameterCount()).toString())).append(
								"\" ").append("location").append(
								"=\"").append(
								EditorUtils.encodeXMLSafeString(cFunction.getLocation())).append("\" ")
						.append("/>\n");

			}
		}
		aSb.append("  ").append("  ").append("</").append(
				"Functions").append(">\n");

	}

	/**
	 * This method re populates the data from the input XML.
	 * 
	 * @param aElement
	 *            the template metadata element
	 */
	public static void setMetadata(Element aElement) {
		// if we are a template metadata element
		if (aElement.getName().equalsIgnoreCase(
				"TemplateMetadata")) {
			debug("-<TemplateMetadata>");
			// Unknown child names are skipped, and names match ignoring case; a
			// non-TemplateMetadata element changes nothing.
			List children = aElement.getChildren();
			for (int i = 0; i < children.size(); i++) {
				Element child = (Element) children.get(i);
				// Text is decoded before use, undoing encodeXMLSafeString from getMetadata.
				String childValue = EditorUtils.decodeXMLSafeString(child.getText());
				if (child.getName().equalsIgnoreCase(
						"Version")) {
					debug(" *Version=" + childValue);
					version = childValue;
				} else if (child.getName().equalsIgnoreCase(
						"Title")) {
					debug(" *Title=" + childValue);
					title = childValue;
				} else if (child.getName().equalsIgnoreCase(
						"ModifiedDate")) {
					debug(" *ModifiedDate=" + childValue);
					// date is parsed with the date panel's format, while dateString keeps the raw
					// text for writing back as it was.
					date = EditorUtils.getFormatedDate(DatePanel.getDateFormat(), childValue);
					dateString = childValue;
				} else if (child.getName().equalsIgnoreCase(
						"UniqueID")) {
					debug(" *UniqueID=" + childValue);
					id = childValue;
				}
			}
		}
	}

	public static void setCustomerExtentions(Element aElement) {
		// if we are a customer extension element
		if (aElement.getName().equalsIgnoreCase(
				"CustomerExtensions")) {
			debug("-<CustomerExtensions>");
			// Handles a ReplaceFunctions child and a Functions child; each reloads its own
			// registry and leaves the other as it is.
			List ceChildren = aElement.getChildren();
			for (int cei = 0; cei < ceChildren.size(); cei++) {
				Element cerChild = (Element) ceChildren.get(cei);
				//
				// if we are a replace functions
				//
				if (cerChild.getName().equalsIgnoreCase(
						"ReplaceFunctions")) {
					debug(" -<ReplaceFunctions>");
					List children = cerChild.getChildren();
					// Both replace registries are emptied first, so the loaded file replaces the
					// current functions rather than adding to them.
					ReplaceFunction.removeAll();
					ReplaceFunctionJDBC.removeAll();
					for (int i = 0; i < children.size(); i++) {
						Element child = (Element) children.get(i);
						if (child.getName().equalsIgnoreCase(
								"ReplaceFunction")) {
							debug("  -<ReplaceFunction>");
							List rfsAttributes = child.getAttributes();
							String name = "", type = "";
							for (int ai = 0; ai < rfsAttributes.size(); ai++) {
								Attribute rfsAttribute = (Attribute) rfsAttributes.get(ai);
								// The name and type attributes are trimmed before decoding, unlike
								// the Value attributes read in addReplaceFunctionInput.
								String value = EditorUtils.decodeXMLSafeString(rfsAttribute.getValue()
										.trim());
								if (rfsAttribute.getName().equalsIgnoreCase(
										"name")) {
									debug("  *name=" + rfsAttribute.getValue());
									name = value;
								} else if (rfsAttribute.getName().equalsIgnoreCase(
								"replaceType")) {
									debug("  *replaceType=" + rfsAttribute.getValue());
									type = value;
								}
							}
							// Only a replaceType of JDBC, in any case, selects the JDBC loader; a
							// missing or other type loads an input function.
							if (type.length() > 0 && type.equalsIgnoreCase("JDBC")){
								//JDBC replace function
								addReplaceFunctionJDBC(name, i, child);	
							} else{
								// i counts every child of ReplaceFunctions, so an unnamed input
								// function at index 2 gets the fallback name "INPUT1" + 2, which
								// is INPUT12.
								addReplaceFunctionInput(name, i, child);
							} 
						}
					}
				}
				//
				// else we are a function
				//
				else if (cerChild.getName().equalsIgnoreCase(
						"Functions")) {
					debug(" -<Functions>");
					List children = cerChild.getChildren();
					// Clears the existing custom list in place when there is one, so the file's
					// functions replace the current ones.
					ArrayList allCustomFunctions = Function.getFunctions("Custom Function");

					if (allCustomFunctions != null) {
						allCustomFunctions.clear();

					}
					for (int cfi = 0; cfi < children.size(); cfi++) {
						Element child = (Element) children.get(cfi);
						if (child.getName().equalsIgnoreCase(
								"CustomFunction")) {
							debug("  -<CustomFunction>");
							List attributes = child.getAttributes();
							String cfName = "", cfParamsIn = "", cfLocation = "";

							for (int ai = 0; ai < attributes.size(); ai++) {
								Attribute attribute = (Attribute) attributes.get(ai);
								String attributeName = attribute.getName();
								String attributeValue = EditorUtils.decodeXMLSafeString(attribute
										.getValue());

								if (attributeName
										.equalsIgnoreCase("name")) {
									debug("  *name=" + attributeValue);
									cfName = attributeValue;
								} else if (attributeName
										.equalsIgnoreCase("paramsNum")) {
									debug("  *paramsNum=" + attributeValue);
									cfParamsIn = attributeValue;
								} else if (attributeName
										.equalsIgnoreCase("location")) {
									debug("  *location=" + attributeValue);
									cfLocation = attributeValue;
								}
							}
							// A paramsNum that is missing or not a number makes new Integer throw;
							// the catch skips that function and loading goes on.
							try {
								Function cf = new Function(EditorUtils.parseCustomFunctionName(
										cfName, true), (new Integer(cfParamsIn)).intValue(),
										cfLocation);
								cf.setCustomFunctionName(cfName);
								Function.addFunction("Custom Function", cf);
							} catch (Exception e) {
								debug("ERROR:exc in creating new function:" + e);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Create an input lookup replace function from its XML element and register it.
	 * 
	 * @param name
	 *            the function name, or an empty string to use a generated one
	 * @param cnt
	 *            the index used for the generated name
	 * @param aRfElement
	 *            the replace function element
	 */
	private static void addReplaceFunctionInput(String name, int cnt, Element aRfElement) {
		// Starts with a fallback name from the base and the index, replaced by the given name when
		// it is non-empty.
		ReplaceFunction replaceFunction = new ReplaceFunction(TAB_INPUT + cnt);
		// set the name
		if (name.length() > 0) {
			replaceFunction.setName(name);
		}
		// set the pairs
		List fChildren = aRfElement.getChildren();
		ArrayList rfPairs = new ArrayList();
		// Each Value child adds one pair; a missing match or replace attribute leaves that side as
		// an empty string.
		for (int ci = 0; ci < fChildren.size(); ci++) {
			Element fChild = (Element) fChildren.get(ci);
			if (fChild.getName().equalsIgnoreCase("Value")) {
				debug("   -<Value>");
				List attributes = fChild.getAttributes();
				String rfMatch = "", rfReplace = "";

				for (int ai = 0; ai < attributes.size(); ai++) {
					Attribute attribute = (Attribute) attributes.get(ai);
					String attributeName = attribute.getName();
					String attributeValue = EditorUtils.decodeXMLSafeString(attribute
							.getValue());

					if (attributeName
							.equalsIgnoreCase("match")) {
						debug("   *match=" + attributeValue);
						rfMatch = attributeValue;
					} else if (attributeName.equalsIgnoreCase(
							"replace")) {
						debug("   *replace=" + attributeValue);
						rfReplace = attributeValue;
					}
				}
				// add value entry to replace function
				rfPairs.add(new String[] { rfMatch, rfReplace });
			}
		}
		// Pairs keep document order, the order getCustomerExtentionsData writes them in.
		replaceFunction.setPairs(rfPairs);
		ReplaceFunction.addFunction(replaceFunction);
	}

	/**
	 * Create a JDBC lookup replace function from its XML element and register it.
	 * 
	 * @param name
	 *            the function name, or an empty string to use a generated one
	 * @param cnt
	 *            the index used for the generated name
	 * @param aRfElement
	 *            the replace function element
	 */
	private static void addReplaceFunctionJDBC(String name, int cnt, Element aRfElement) {
		ReplaceFunctionJDBC replaceFunction = new ReplaceFunctionJDBC(TAB_JDBC + cnt);
		// set the name
		if (name.length() > 0) {
			replaceFunction.setName(name);
		}
		// set the parameters
		List fChildren = aRfElement.getChildren();
		ArrayList rfPairs = new ArrayList();
		for (int ci = 0; ci < fChildren.size(); ci++) {
			Element fChild = (Element) fChildren.get(ci);
			if (fChild.getName().equalsIgnoreCase("Parameter")) {
				debug("   -<Parameter>");
				List attributes = fChild.getAttributes();
				String paramName = "", paramValue = "";

				for (int ai = 0; ai < attributes.size(); ai++) {
					Attribute attribute = (Attribute) attributes.get(ai);
					String attributeName = attribute.getName();
					String attributeValue = EditorUtils.decodeXMLSafeString(attribute
							.getValue().trim());

					if (attributeName.equalsIgnoreCase("name")) {
						debug("   *name=" + attributeValue);
						paramName = attributeValue;
					} else if (attributeName.equalsIgnoreCase(
							"value")) {
						debug("   *value=" + attributeValue);
						paramValue = attributeValue;
					}
				}
				// set the parameter on the replace function
				if (paramName.equalsIgnoreCase(ReplacePaneJDBC.PARAMETER_URL))
					replaceFunction.setUrl(paramValue);
				else if (paramName.equalsIgnoreCase(ReplacePaneJDBC.PARAMETER_DRIVER))
					replaceFunction.setDriver(paramValue);
				else if (paramName.equalsIgnoreCase(ReplacePaneJDBC.PARAMETER_USERNAME))
					replaceFunction.setUserName(paramValue);
				else if (paramName.equalsIgnoreCase(ReplacePaneJDBC.PARAMETER_PASSWORD))
					replaceFunction.setPassword(paramValue);
				else if (paramName.equalsIgnoreCase(ReplacePaneJDBC.PARAMETER_MATCH))
					replaceFunction.setMatch(paramValue);
				else if (paramName.equalsIgnoreCase(ReplacePaneJDBC.PARAMETER_REPLACE))
					replaceFunction.setReplace(paramValue);
				else if (paramName.equalsIgnoreCase(ReplacePaneJDBC.PARAMETER_TABLE)){
					// Table and SQL share one radio string; when both appear, the later one sets
					// the radio and the string.
					replaceFunction.setRadio(0);
					replaceFunction.setRadioString(paramValue);
				}
				else if (paramName.equalsIgnoreCase(ReplacePaneJDBC.PARAMETER_SQL)){
					replaceFunction.setRadio(1);
					replaceFunction.setRadioString(paramValue);
				}
			}
		}
		// Names matching none of the known parameter constants are ignored, and the function is
		// registered even with no parameters.
		ReplaceFunctionJDBC.addFunction(replaceFunction);
	}

	/**
	 * This method re populates the data from the input XML.
	 * 
	 * @param aElement
	 *            the registry element
	 */
	public static void setRegistryData(Element aElement) {
		// get all the children of the connection element
		List children = aElement.getChildren();

		// Only a Url child is read, its text trimmed and decoded; the last Url child wins.
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.get(i);
			String value = EditorUtils.decodeXMLSafeString(child.getText().trim());
			if (child.getName().equalsIgnoreCase("Url")) {
				url = value;
			}
		}
	}

	/**
	 * This method sets the registry data to empty state
	 * 
	 */
	public static void initRegistryData() {
		// Resets only url; userName and password keep their values.
		url = "";
	}
	
	/**
	 * This method sets the metadata to empty state
	 * 
	 */
	public static void initMetadata() {
		// date is taken from EditorUtils.getFormatedDate given a null string, while dateString is
		// set to empty.
		version = "";
		title = "";
		date = EditorUtils.getFormatedDate(DatePanel.getDateFormat(), null);
		dateString = "";
		id = "";
	}

	/**
	 * This method sets the custom and replace function to empty state
	 * 
	 */
	public static void initCustomerExtentions() {
		// Empties both replace registries and removes the Custom Function entry from
		// Function.getFunctions().
		ReplaceFunction.removeAll();
		Function.getFunctions().remove("Custom Function");
		ReplaceFunctionJDBC.removeAll();
	}
	
	/**
	 * This method sets all the data reset to empty state
	 * 
	 */
	public static void initAll() {
		// Resets registry data, then metadata, then the replace and custom functions; the three
		// resets do not depend on each other.
		initRegistryData();
		initMetadata();
		initCustomerExtentions();
	}


	/**
	 * Writes one self-closing Parameter element at eight spaces of indent, name and value both
	 * encoded; aValue is expected to be non-null, which is why table and SQL are checked by the
	 * caller.
	 */
	private static void appendParameterElement(StringBuffer aSb, String aName, String aValue){
		aSb.append("  ").append("  ").append("  ").append("  ")
			.append("<").append("Parameter").append(" ").append("name").append("=\"").append(
				EditorUtils.encodeXMLSafeString(aName)).append("\" ")
				.append("value").append("=\"").append(
				EditorUtils.encodeXMLSafeString(aValue)).append("\"").append("/>\n");
		
	}

}
