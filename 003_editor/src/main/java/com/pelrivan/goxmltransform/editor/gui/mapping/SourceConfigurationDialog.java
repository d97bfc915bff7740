/*
 * Edits and holds the settings for the input source of a transformation: XML, GoXML DB, EDI X12,
 * EDI HIPAA, EDIFACT, JDBC, CDF or IDOC. Every setting lives in static fields, which all dialogs
 * and the static getters share. Each instance builds one panel per type. changeCenter copies the
 * static values into the current type's panel and swaps that panel into the center. okWasPressed
 * reads the widgets back, checks required fields according to validateFields and
 * SourceFileLoadDialog.loadData, and writes to the static fields only when no message was
 * recorded. getConfigurationValues writes the static values as Parameter elements,
 * setConfigurationValues reads them back from JDOM elements, and initConfigurationValues resets
 * them.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.EditorFileChooser;
import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTextField;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;
import com.pelrivan.goxmltransform.editor.gui.components.RestrictedFilePanel;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Listens to its own XML Validate checkbox and JDBC driver combo through actionPerformed; every
 * browse button uses its own anonymous onBrowse instead.
 */
public class SourceConfigurationDialog extends CuteDialog implements ActionListener, GUIConsts {
	private static final boolean DEBUG = false;

	/**
	 * These texts are reused in the required-field messages below; CHOOSE_DATA is lower-cased into
	 * them, e.g. "Please choose input transformation file."
	 */
	public static final String CHOOSE_STRUCTURE = "Choose Input Structure File";
	public static final String CHOOSE_DATA = "Input Transformation File";
		
	public static final int DEFAULT_JDBC_DRIVER = 0;
	public static final boolean DEFAULT_XML_VALIDATE = false;
	
	/**
	 * Parameter name written on its own for XML when Editor.multiInput is set; reading it back
	 * sets Editor.multiInput.
	 */
	public static final String MULTI_XML_INPUT = "multiple";
	
	/**
	 * Parameter names that getConfigurationValues writes and setConfigurationValues matches
	 * without regard to case. Several types reuse one name (Structure, Validate, Url, Username,
	 * Password), and the current type decides which static field that name fills. The _LABEL
	 * values are display text.
	 */
	public static final String XML_STRUCTURE = "Structure";
	public static final String XML_STRUCTURE_LABEL = "Schema (DTD)";
	public static final String XML_VALIDATE = "Validate";

	public static final String GOXMLDB_LABEL = "GoXML DB";
	public static final String GOXMLDB_URL = "Url";
	public static final String GOXMLDB_URL_LABEL = "Url";
	public static final String GOXMLDB_DATABASE = "dbname";
	public static final String GOXMLDB_DATABASE_LABEL = "Database Name";
	public static final String GOXMLDB_USERNAME = "Username";
	public static final String GOXMLDB_PASSWORD = "Password";
	public static final String GOXMLDB_ROOT = "Root";
	public static final String GOXMLDB_ROOT_LABEL = "Root";
	public static final String GOXMLDB_XQUERY = "XQL";
	public static final String GOXMLDB_XQUERY_LABEL = "Xquery";
	/**
	 * Written first for GOXMLDB, so a configuration read back under type XML is switched to
	 * GOXMLDB by setConfigurationValues whatever value it carries.
	 */
	public static final String GOXMLDB_FLAG = "goxmldb";
	public static final String GOXMLDB_FLAG_VALUE = "true";
	
	public static final String EDI_VALIDATE = "Validate";
	public static final String EDI_DELIMITER = "SegmentDelimiter";
	public static final String EDI_DICTIONARY = "Structure";
	public static final String EDI_DICTIONARY_LABEL = "Dictionary";
	
	public static final String JDBC_URL = "Url";
	public static final String JDBC_URL_LABEL = "Url";
	public static final String JDBC_DRIVER = "Driver";
	public static final String JDBC_DRIVER_LABEL = "Driver";
	public static final String JDBC_USERNAME = "Username";
	public static final String JDBC_PASSWORD = "Password";
	public static final String JDBC_TABLE = "Table";
	public static final String JDBC_TABLE_LABEL = "Table";
	public static final String JDBC_SQL = "SQL";
	public static final String JDBC_SQL_LABEL = "SQL";
	
	public static final String IDOC_STRUCTURE = "Structure";
	public static final String IDOC_STRUCTURE_LABEL = "Structure";
	
	public static final String CDF_STRUCTURE = "Structure";
	public static final String CDF_STRUCTURE_LABEL = "Structure";
	
	/**
	 * Required-field messages passed to GUIUtils.appendFieldError by okWasPressed. Each type's
	 * checks form an else-if chain, so only the first failing check of a type is reported.
	 */
	public static final String INPUT_FILE_REQUIRED = "Please choose "+SourceConfigurationDialog.CHOOSE_DATA.toLowerCase()+".";
	
	private static final String XML_FILE_REQUIRED = "Please choose "+SourceConfigurationDialog.CHOOSE_DATA.toLowerCase()+".";
	private static final String XML_STRUCTURE_REQUIRED = "Please "+SourceConfigurationDialog.CHOOSE_STRUCTURE.toLowerCase()+".";
	
	private static final String XML_SCHEMA_REQUIRED = "Please choose Schema (DTD) file.";
	
	private static final String EDI_FACT_FILE_REQUIRED = "Please choose "+SourceConfigurationDialog.CHOOSE_DATA.toLowerCase()+".";
	private static final String EDI_FACT_DICTIONARY_REQUIRED = "Please choose Dictionary file for EDI FACT input.";
	
	private static final String EDI_X12_FILE_REQUIRED = "Please choose "+SourceConfigurationDialog.CHOOSE_DATA.toLowerCase()+".";
	private static final String EDI_X12_DICTIONARY_REQUIRED = "Please choose Dictionary file for EDI X12 input.";
	
	private static final String EDI_HIPAA_FILE_REQUIRED = "Please choose "+SourceConfigurationDialog.CHOOSE_DATA.toLowerCase()+".";
	private static final String EDI_HIPAA_DICTIONARY_REQUIRED = "Please choose Dictionary file for EDI HIPAA input.";
	
	private static final String JDBC_URL_REQUIRED = "Please enter the Url for the input JDBC database.";
	private static final String JDBC_DRIVER_REQUIRED = "Please enter Driver for the input JDBC database.";
	private static final String JDBC_TABLE_SQL_REQUIRED = "Please enter Table or SQL for the input JDBC database.";
	
	private static final String GOXMLDB_URL_REQUIRED = "Please enter Url for the input GoXML database.";
	private static final String GOXMLDB_DB_TABLE_XQUERY_REQUIRED = "Please enter Xquery or Database Name and Root for the input GoXML database.";
	private static final String GOXMLDB_DB_REQUIRED = "Please enter Database Name for the input GoXML database.";
	private static final String GOXMLDB_ROOT_REQUIRED = "Please enter Root for the input GoXML database.";
	
	private static final String CDF_FILE_REQUIRED = "Please choose "+SourceConfigurationDialog.CHOOSE_DATA;
	private static final String CDF_STRUCTURE_REQUIRED = "Please choose Structure file for CDF input.";
	
	private static final String CSV_STRUCTURE_REQUIRED = "Please "+SourceConfigurationDialog.CHOOSE_STRUCTURE.toLowerCase()+".";
	private static final String CSV_FILE_REQUIRED = "Please "+SourceConfigurationDialog.CHOOSE_STRUCTURE.toLowerCase()+".";
	
	private static final String IDOC_FILE_REQUIRED = "Please choose "+SourceConfigurationDialog.CHOOSE_DATA.toLowerCase()+".";
	private static final String IDOC_STRUCTURE_REQUIRED = "Please choose Structure file for IDOC input.";

	/**
	 * Current input type, shared by every instance and the static getters; changeCenter, setType,
	 * setConfigurationValues and initConfigurationValues change it. The values tested in this
	 * class are XML, DTD, GOXMLDB, EDI X12, EDI HIPAA, EDIFACT, JDBC, CDF and CSV, plus IDOC; null
	 * means no input was chosen.
	 */
	protected static String type = "XML";
	
	/**
	 * Transformation file name kept per type, so switching away and back restores the name entered
	 * for that type. A missing entry reads as an empty string in getTransFileName.
	 */
	private static HashMap mapTransFileName = new HashMap();
	
	protected JLabel lConfigure=null;
	/**
	 * Input transformation file row. It is placed on the dialog only when the type at construction
	 * is neither JDBC nor GOXMLDB, and okWasPressed stores its text only when it has a parent.
	 */
	protected FilePanel pFileConfig=null;
	/**
	 * Static so the next browse, even from another dialog, opens in the directory the previous
	 * chooser was left in; null until the first browse.
	 */
	private static EditorFileChooser inputDataFileChooser;
	private static String inputDataFileChooserDir;
	
	// XML setting
	private static boolean validate = DEFAULT_XML_VALIDATE;
	/**
	 * Stored only when Validate is checked at OK, and getSchema returns an empty string while
	 * validate is false.
	 */
	private static String schema = "";

	/**
	 * Full path of the last schema chosen, used as the start location of the next schema chooser.
	 * goFolder, ediFolderX12, ediFolderHIPAA, ediFolderFACT, cdfFolder and idocFolder work the
	 * same way for their own browse buttons.
	 */
	static String xmlFolder = EditorFileChooser.DEFAULT_FILECHOOSER_DIR;
	protected JCheckBox chkValidate=null;
	protected FilePanel pSchema=null;
	private JPanel pXML=null;
	
	/**
	 * GoXML DB load source. okWasPressed reads it from the radio buttons before any check, and
	 * setLoadGoXMLDBFrom also sets it; fromRoot selects the Database Name plus Root check in
	 * okWasPressed.
	 */
	protected static boolean fromDocument = true;
	protected static boolean fromRoot = false;
	protected JRadioButton rbFromDocument=null;
	protected JRadioButton rbFromRoot=null;
	
	// GoXMLDB setting
	private static String urlGo = "";
	static String goFolder = EditorFileChooser.DEFAULT_FILECHOOSER_DIR;
	private static String databaseName = "";
	private static String root = "";
	private static String userNameGo = "";
	private static String passwordGo = "";
	private static String xquery = "";
	private FilePanel pUrlGo = null;
	private JTextField tfDatabaseName = null;
	private JTextField tfRoot = null;
	private JTextField tfUserNameGo = null;
	private JPasswordField pfPasswordGo = null;
	public JTextField tfXquery = null;
	private JPanel pGoXMLDB = null;
	
	// EDI setting
	private static boolean validateX12 = false;
	/**
	 * EDI settings per flavor. X12 and HIPAA have a segment delimiter; EDIFACT has none.
	 */
	private static String delimiterX12 = "";
	private static String dictionaryX12 = "";
	static String ediFolderX12 = EditorFileChooser.DEFAULT_FILECHOOSER_DIR;
	private static boolean validateHIPAA = false;
	private static String delimiterHIPAA = "";
	private static String dictionaryHIPAA = "";
	static String ediFolderHIPAA = EditorFileChooser.DEFAULT_FILECHOOSER_DIR;
	private static boolean validateFACT = false;
	private static String dictionaryFACT = "";
	static String ediFolderFACT = EditorFileChooser.DEFAULT_FILECHOOSER_DIR;
	
	protected JCheckBox chkValidateX12=null;
	private JTextField tfDelimiterX12 = null;
	private FilePanel pDictionaryX12 = null;
	private JPanel pEDIX12 = null;
	protected JCheckBox chkValidateHIPAA=null;
	private JTextField tfDelimiterHIPAA = null;
	private FilePanel pDictionaryHIPAA = null;
	private JPanel pEDIHIPAA = null;
	protected JCheckBox chkValidateFACT=null;
	private FilePanel pDictionaryFACT = null;
	private JPanel pEDIFACT = null;
	
	// JDBC setting
	private static String url = "";
	/**
	 * Driver names offered in the JDBC combo, first taken from the editor configuration.
	 * okWasPressed replaces the array with the combo contents, and updateDriverIndex may grow it
	 * by one.
	 */
	public static String[] drivers = Editor.getEditorConfig().getDriverList();
	/**
	 * Index into drivers of the chosen driver; getDriver returns null if it is out of range.
	 */
	private static int driver = DEFAULT_JDBC_DRIVER;
	private static String userName = "";
	private static String password = "";
	private static String table = "";
	private static String sql = "";
	JTextField tfUrl = null;
    JComboBox cbDriver = null;
    JTextField tfUserName = null;
    JPasswordField pfPassword = null;
	protected FilePanel fpTable = null;
    private JTextField tfSql = null;
	private JPanel pJDBC = null;
	
	// CDF setting
	private static String structureCDF = "";
	static String cdfFolder = EditorFileChooser.DEFAULT_FILECHOOSER_DIR;
	private FilePanel pStructureCDF = null;
	private JPanel pCDF = null;
	
	// IDOC setting
	private static String structureIDOC = "";
	static String idocFolder = EditorFileChooser.DEFAULT_FILECHOOSER_DIR;
	private FilePanel pStructureIDOC = null;
	private JPanel pIDOC = null;
	
	
	// no configuration setting
	private JPanel pDummy = null;

	private JPanel pCenter = null;
	protected JPanel pCenter0 = null;
	
	/**
	 * Set by getCenter. When present, a successful browse repacks that dialog instead of this one.
	 * When it is a TransformationDialog, okWasPressed takes the input file from the transformation
	 * field.
	 */
	protected CuteDialog dialogCalling = null; //The dialog calling this one 
	/**
	 * Set through setValidateFields. When true, okWasPressed also checks the input file, and for
	 * EDI, CDF and IDOC it runs the full check chain instead of the dictionary or structure check
	 * alone.
	 */
	private boolean validateFields;
	/**
	 * Copied from Editor.multiInput when the instance is built, so later changes to that flag do
	 * not reach an existing dialog.
	 */
	protected boolean multiInput=Editor.multiInput;
	
	/**
	 * Messages from the last okWasPressed. Each call replaces it with a new buffer, and hasError
	 * reads it.
	 */
	private StringBuffer err = new StringBuffer();


	/**
	 * Discards its argument, so the debug calls in okWasPressed and setConfigurationValues have no
	 * effect.
	 */
	private static void debug(String aValue) {
	}
		

	/**
	 * Same as passing fromWhere 0, which adds no red star labels.
	 */
	public SourceConfigurationDialog(String title) {
		this(0, title);
	}
	
	/**
	 * Builds every type panel up front; changeCenter puts only one of them in the center at a
	 * time. When fromWhere is 1, red star labels go before required fields and the same fromWhere
	 * == 1 flag is passed to each FilePanel. Labels without a star are then widened by a star's
	 * width so that every text field starts at the same x.
	 */
	public SourceConfigurationDialog(int fromWhere, String title) {
		super(GUIUtils.getFrame(), title, true);
		
		pCenter0 = new JPanel(new BorderLayout());
		pCenter0.setBorder(new EmptyBorder(3,3,3,3));
		getContentPane().add(pCenter0, BorderLayout.CENTER);
		
		lConfigure = new JLabel("Configure your input  ");
		// Fills the field only when onBrowseFile returns a path, so cancelling, or choosing a file
		// that does not exist, leaves the text as it was.
		pFileConfig = new FilePanel("Input Transformation File: ", KeyEvent.VK_T) {
			public void onBrowse(ActionEvent e) {
				String retFile = onBrowseFile();
				if (retFile != null)
					pFileConfig.getFileField().setText(retFile);
			}
		};
		
		pFileConfig.setAlignmentX(Component.LEFT_ALIGNMENT);
		pFileConfig.setMaximumSize(pFileConfig.getPreferredSize());
		// Decided once, from the static type at construction; changeCenter never adds or removes
		// this row.
		if (type != null && !type.equals("JDBC") && !type.equals("GOXMLDB"))
			pCenter0.add(pFileConfig, BorderLayout.NORTH);
		
		//-----------------------------------
		//-----------------------------------
		// XML
		pXML = new JPanel(new BorderLayout());
		pXML.setBorder(GUIUtils.getCompoundBorder("XML"));
		
		JPanel pXML1 = new JPanel();
		pXML1.setLayout(new BoxLayout(pXML1, BoxLayout.Y_AXIS));
		pXML.add(pXML1, BorderLayout.NORTH);
		
		JPanel pValidate = new JPanel(new FlowLayout(FlowLayout.LEFT));
		chkValidate = new JCheckBox(SourceConfigurationDialog.XML_VALIDATE);
		chkValidate.setMnemonic(KeyEvent.VK_V);
		chkValidate.addActionListener(this);
		
		pValidate.add(chkValidate);
		
		pXML1.add(pValidate);
		
		// Browse limits the chooser to DTD files, remembers the choice in xmlFolder for the next
		// browse and copies its full path into the field.
		pSchema = new FilePanel(fromWhere == 1, "Schema (DTD): ", KeyEvent.VK_S, KeyEvent.VK_R) {
			public void onBrowse(ActionEvent e) {
				EditorFileChooser xmlBrowser = new EditorFileChooser(xmlFolder);
				xmlBrowser.setFilter(EditorFileChooser.EXT_DTD, false);
				if (xmlBrowser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
					xmlFolder = xmlBrowser.getSelectedFile().toString();
					getFileField().setText(xmlFolder);
				}
			}
		};
				
		pXML1.add(pSchema);
		
		//-----------------------------------
		//-----------------------------------
		// GoXMLDB
		pGoXMLDB = new JPanel(new BorderLayout());
		pGoXMLDB.setBorder(GUIUtils.getCompoundBorder("XML"));
		
		JPanel pGoXMLDB1 = new JPanel();
		pGoXMLDB1.setLayout(new BoxLayout(pGoXMLDB1, BoxLayout.Y_AXIS));
		pGoXMLDB.add(pGoXMLDB1, BorderLayout.NORTH);
		
		pUrlGo = new FilePanel(fromWhere == 1, "Url: ", KeyEvent.VK_U, KeyEvent.VK_S) {
			public void onBrowse(ActionEvent e) {
				EditorFileChooser goBrowser = new EditorFileChooser(goFolder);
				goBrowser.setFilter("*.*", false);
				if (goBrowser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
					goFolder = goBrowser.getSelectedFile().toString();
					getFileField().setText(goFolder);
				}
			}
		};
		// Never added to a panel; only its preferred width is used, to widen labels of rows that
		// carry no star.
		JLabel lStar0 = new JLabel("*  ", JLabel.LEFT);
		// With the browse button hidden, the Url can only be typed.
		pUrlGo.getBrowseButton().setVisible(false);
		pGoXMLDB1.add(pUrlGo);
		
		JPanel pDatabaseName = new JPanel();
		pDatabaseName.setLayout(new BoxLayout(pDatabaseName, BoxLayout.X_AXIS));
		pDatabaseName.setBorder(new EmptyBorder(2,2,2,2));
		
		JLabel lDatabaseName = new JLabel("Database Name: ", JLabel.LEFT);
		pDatabaseName.add(lDatabaseName);
		if (fromWhere == 1) {
			JLabel lStar = new JLabel("*  ", JLabel.LEFT);
			lStar.setForeground(Color.red);
			pDatabaseName.add(lStar);
		}
		
		JPanel pTfDatabaseName = new JPanel(new BorderLayout());
		tfDatabaseName = new CuteTextField(24);
		lDatabaseName.setDisplayedMnemonic(KeyEvent.VK_D);
		lDatabaseName.setLabelFor(tfDatabaseName);
		pTfDatabaseName.add(tfDatabaseName, BorderLayout.WEST);
		pDatabaseName.add(pTfDatabaseName);
		
		pGoXMLDB1.add(pDatabaseName);
		
		JPanel pRoot = new JPanel();
		pRoot.setLayout(new BoxLayout(pRoot, BoxLayout.X_AXIS));
		pRoot.setBorder(new EmptyBorder(2,2,2,2));
		
		JLabel lRoot = new JLabel("Root: ", JLabel.LEFT);
		pRoot.add(lRoot);
		if (fromWhere == 1) {
			JLabel lStar = new JLabel("*  ", JLabel.LEFT);
			lStar.setForeground(Color.red);
			pRoot.add(lStar);
		}
		
		JPanel pTfRoot = new JPanel(new BorderLayout());
		tfRoot = new CuteTextField(24);
		lRoot.setDisplayedMnemonic(KeyEvent.VK_R);
		lRoot.setLabelFor(tfRoot);
		pTfRoot.add(tfRoot, BorderLayout.WEST);
		pRoot.add(pTfRoot);
		
		pGoXMLDB1.add(pRoot);
		
		JPanel pUserNameGo = new JPanel(new BorderLayout());
		pUserNameGo.setBorder(new EmptyBorder(2,2,2,2));
		
		JLabel lUserNameGo = new JLabel("User Name: ", JLabel.LEFT);
		pUserNameGo.add(lUserNameGo, BorderLayout.WEST);
		
		JPanel pTfUserNameGo = new JPanel(new BorderLayout());
		tfUserNameGo = new CuteTextField(16);
		lUserNameGo.setDisplayedMnemonic(KeyEvent.VK_N);
		lUserNameGo.setLabelFor(tfUserNameGo);
		pTfUserNameGo.add(tfUserNameGo, BorderLayout.WEST);
		pUserNameGo.add(pTfUserNameGo, BorderLayout.CENTER);
	
		pGoXMLDB1.add(pUserNameGo);
		
		JPanel pPasswordGo = new JPanel(new BorderLayout());
		pPasswordGo.setBorder(new EmptyBorder(2,2,2,2));
		
		JLabel lPasswordGo = new JLabel("Password: ", JLabel.LEFT);
		pPasswordGo.add(lPasswordGo, BorderLayout.WEST);
		
		JPanel pPfPasswordGo = new JPanel(new BorderLayout());
		pfPasswordGo = new JPasswordField(16);
		lPasswordGo.setDisplayedMnemonic(KeyEvent.VK_P);
		lPasswordGo.setLabelFor(pfPasswordGo);
		pPfPasswordGo.add(pfPasswordGo, BorderLayout.WEST);
		pPasswordGo.add(pPfPasswordGo, BorderLayout.CENTER);
	
		pGoXMLDB1.add(pPasswordGo);
		
		JPanel pXquery = new JPanel(new BorderLayout());
		pXquery.setBorder(new EmptyBorder(2,2,2,2));
		
		JLabel lXquery = new JLabel("Xquery: ", JLabel.LEFT);
		pXquery.add(lXquery, BorderLayout.WEST);
		
		JPanel pTfXquery = new JPanel(new BorderLayout());
		tfXquery = new CuteTextField(24);
		lXquery.setDisplayedMnemonic(KeyEvent.VK_X);
		lXquery.setLabelFor(tfXquery);
		pTfXquery.add(tfXquery, BorderLayout.WEST);
		pXquery.add(pTfXquery, BorderLayout.CENTER);
	
		pGoXMLDB1.add(pXquery);
		
		// Never shown here; they keep changeCenter and okWasPressed off null.
		// SourceFileLoadDialog replaces them with the pair it shows.
		rbFromDocument = new JRadioButton("From Document", fromDocument);
		rbFromRoot = new JRadioButton("From Root's DTD", fromRoot);
		
		
		
		
		
		
		// The Database Name label width becomes the label width for Url and Root. When stars are
		// shown, User Name, Password and Xquery get that width plus a star's width, e.g. 100 plus
		// 15 gives 115, so their fields start where the starred fields do.
		Dimension size = lDatabaseName.getPreferredSize();
		pUrlGo.setLabelSize(size);
		lRoot.setPreferredSize(size);
		if (fromWhere == 1) {
			Dimension size0 = lStar0.getPreferredSize();
			size = new Dimension(size.width+size0.width, size.height);
		}
		lUserNameGo.setPreferredSize(size);
		lPasswordGo.setPreferredSize(size);
		lXquery.setPreferredSize(size);
		
		
		//-----------------------------------
		//-----------------------------------
		// EDI X12
		pEDIX12 = new JPanel(new BorderLayout());
		pEDIX12.setBorder(GUIUtils.getCompoundBorder("EDI X12"));
		
		JPanel pEDIX121 = new JPanel();
		pEDIX121.setLayout(new BoxLayout(pEDIX121, BoxLayout.Y_AXIS));
		pEDIX12.add(pEDIX121, BorderLayout.NORTH);
		
		JPanel pValidateX12 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		chkValidateX12 = new JCheckBox("Validate EDI Input");
		chkValidateX12.setMnemonic(KeyEvent.VK_V);
		pValidateX12.add(chkValidateX12);
		
		pEDIX121.add(pValidateX12);
		
		JPanel pEDIX122 = new JPanel(new BorderLayout());
		pEDIX122.setBorder(new EmptyBorder(2, 2, 2, 2));

		JLabel lDelimiterX12 = new JLabel("Segment Delimiter: ");
		pEDIX122.add(lDelimiterX12, BorderLayout.WEST);
		JPanel pTfDelimiterX12 = new JPanel(new BorderLayout());
		tfDelimiterX12 = new CuteTextField(4);
		lDelimiterX12.setDisplayedMnemonic(KeyEvent.VK_S);
		lDelimiterX12.setLabelFor(tfDelimiterX12);
		pTfDelimiterX12.add(tfDelimiterX12, BorderLayout.WEST);
		pEDIX122.add(pTfDelimiterX12, BorderLayout.CENTER);
		
		pEDIX121.add(pEDIX122);
		
		// Chooser limited to "dic" files; the choice is kept in ediFolderX12 to start the next
		// browse.
		pDictionaryX12 = new FilePanel(fromWhere == 1, "Dictionary: ", KeyEvent.VK_D, KeyEvent.VK_R) {
			public void onBrowse(ActionEvent e) {
				EditorFileChooser ediBrowser = new EditorFileChooser(ediFolderX12);
				ediBrowser.setFilter("dic", false);
				if (ediBrowser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
					ediFolderX12 = ediBrowser.getSelectedFile().toString();
					getFileField().setText(ediFolderX12);
				}
			}
		};
		pEDIX121.add(pDictionaryX12);
		
		// The delimiter label width sets the Dictionary label width. With stars shown, the
		// delimiter label is then widened by a star's width so its field lines up with the starred
		// Dictionary field.
		size = lDelimiterX12.getPreferredSize();
		pDictionaryX12.setLabelSize(size);
		if (fromWhere == 1) {
			Dimension size0 = lStar0.getPreferredSize();
			size = new Dimension(size.width+size0.width, size.height);
		}
		lDelimiterX12.setPreferredSize(size);
	
		// Left alignment and a maximum size equal to the preferred size keep these rows from
		// stretching across the vertical BoxLayout.
		pDictionaryX12.setAlignmentX(Component.LEFT_ALIGNMENT);
		pDictionaryX12.setMaximumSize(pDictionaryX12.getPreferredSize());
		pEDIX122.setAlignmentX(Component.LEFT_ALIGNMENT);
		pEDIX122.setMaximumSize(pEDIX122.getPreferredSize());
		pValidateX12.setAlignmentX(Component.LEFT_ALIGNMENT);
		pValidateX12.setMaximumSize(pValidateX12.getPreferredSize());
		
		//-----------------------------------
		//-----------------------------------
		// EDI HIPAA
		pEDIHIPAA = new JPanel(new BorderLayout());
		pEDIHIPAA.setBorder(GUIUtils.getCompoundBorder("EDI HIPAA"));
		
		JPanel pEDIHIPAA1 = new JPanel();
		pEDIHIPAA1.setLayout(new BoxLayout(pEDIHIPAA1, BoxLayout.Y_AXIS));
		pEDIHIPAA.add(pEDIHIPAA1, BorderLayout.NORTH);
		
		JPanel pValidateHIPAA = new JPanel(new FlowLayout(FlowLayout.LEFT));
		chkValidateHIPAA = new JCheckBox("Validate EDI Input");
		chkValidateHIPAA.setMnemonic(KeyEvent.VK_V);
		pValidateHIPAA.add(chkValidateHIPAA);
		
		pEDIHIPAA1.add(pValidateHIPAA);
		
		JPanel pEDIHIPAA2 = new JPanel(new BorderLayout());
		pEDIHIPAA2.setBorder(new EmptyBorder(2, 2, 2, 2));

		JLabel lDelimiterHIPAA = new JLabel("Segment Delimiter: ");
		pEDIHIPAA2.add(lDelimiterHIPAA, BorderLayout.WEST);
		JPanel pTfDelimiterHIPAA = new JPanel(new BorderLayout());
		tfDelimiterHIPAA = new CuteTextField(4);
		lDelimiterHIPAA.setDisplayedMnemonic(KeyEvent.VK_S);
		lDelimiterHIPAA.setLabelFor(tfDelimiterHIPAA);
		pTfDelimiterHIPAA.add(tfDelimiterHIPAA, BorderLayout.WEST);
		pEDIHIPAA2.add(pTfDelimiterHIPAA, BorderLayout.CENTER);
		
		pEDIHIPAA1.add(pEDIHIPAA2);
		
		// Same pattern as the X12 dictionary, with its own remembered path in ediFolderHIPAA.
		pDictionaryHIPAA = new FilePanel(fromWhere == 1, "Dictionary: ", KeyEvent.VK_D, KeyEvent.VK_R) {
			public void onBrowse(ActionEvent e) {
				EditorFileChooser ediBrowser = new EditorFileChooser(ediFolderHIPAA);
				ediBrowser.setFilter("dic", false);
				if (ediBrowser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
					ediFolderHIPAA = ediBrowser.getSelectedFile().toString();
					getFileField().setText(ediFolderHIPAA);
				}
			}
		};
		pEDIHIPAA1.add(pDictionaryHIPAA);

		// Same sizing as X12: the Dictionary label takes the delimiter width, and the delimiter
		// label grows by a star's width when stars are shown.
		size = lDelimiterHIPAA.getPreferredSize();
		pDictionaryHIPAA.setLabelSize(size);
		if (fromWhere == 1) {
			Dimension size0 = lStar0.getPreferredSize();
			size = new Dimension(size.width+size0.width, size.height);
		}
		lDelimiterHIPAA.setPreferredSize(size);
	
		pDictionaryHIPAA.setAlignmentX(Component.LEFT_ALIGNMENT);
		pDictionaryHIPAA.setMaximumSize(pDictionaryHIPAA.getPreferredSize());
		pEDIHIPAA2.setAlignmentX(Component.LEFT_ALIGNMENT);
		pEDIHIPAA2.setMaximumSize(pEDIHIPAA2.getPreferredSize());
		pValidateHIPAA.setAlignmentX(Component.LEFT_ALIGNMENT);
		pValidateHIPAA.setMaximumSize(pValidateHIPAA.getPreferredSize());

		//-----------------------------------
		//-----------------------------------
		// EDIFACT
		pEDIFACT = new JPanel(new BorderLayout());
		pEDIFACT.setBorder(GUIUtils.getCompoundBorder("EDIFACT"));
		
		JPanel pEDIFACT1 = new JPanel();
		pEDIFACT1.setLayout(new BoxLayout(pEDIFACT1, BoxLayout.Y_AXIS));
		pEDIFACT.add(pEDIFACT1, BorderLayout.NORTH);
		
		JPanel pValidateFACT = new JPanel(new FlowLayout(FlowLayout.LEFT));
		chkValidateFACT = new JCheckBox("Validate EDI Input");
		chkValidateFACT.setMnemonic(KeyEvent.VK_V);
		pValidateFACT.add(chkValidateFACT);
		
		pEDIFACT1.add(pValidateFACT);
		
		pDictionaryFACT = new FilePanel(fromWhere == 1, "Dictionary: ", KeyEvent.VK_D, KeyEvent.VK_R) {
			public void onBrowse(ActionEvent e) {
				EditorFileChooser ediBrowser = new EditorFileChooser(ediFolderFACT);
				ediBrowser.setFilter("dic", false);
				if (ediBrowser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
					ediFolderFACT = ediBrowser.getSelectedFile().toString();
					getFileField().setText(ediFolderFACT);
				}
			}
		};
		pEDIFACT1.add(pDictionaryFACT);
		
		// Reuses the size last computed for the HIPAA delimiter label, including the star width
		// when fromWhere is 1.
		pDictionaryFACT.setLabelSize(size);
	
		pValidateFACT.setAlignmentX(Component.LEFT_ALIGNMENT);
		pValidateFACT.setMaximumSize(pValidateFACT.getPreferredSize());
		pDictionaryFACT.setAlignmentX(Component.LEFT_ALIGNMENT);
		pDictionaryFACT.setMaximumSize(pDictionaryFACT.getPreferredSize());

		//-----------------------------------
		//-----------------------------------
		// JDBC
		pJDBC = new JPanel(new BorderLayout());
		pJDBC.setBorder(GUIUtils.getCompoundBorder("JDBC"));

		JPanel pJDBC1 = new JPanel();
		pJDBC1.setLayout(new BoxLayout(pJDBC1, BoxLayout.Y_AXIS));
		pJDBC.add(pJDBC1, BorderLayout.NORTH);

		JPanel pUrl = new JPanel();
		pUrl.setLayout(new BoxLayout(pUrl, BoxLayout.X_AXIS));
		pUrl.setBorder(new EmptyBorder(2,2,2,2));
		
		JLabel lUrl = new JLabel("Url: ", JLabel.LEFT);
		pUrl.add(lUrl);
		if (fromWhere == 1) {
			JLabel lStar = new JLabel("*  ", JLabel.LEFT);
			lStar.setForeground(Color.red);
			pUrl.add(lStar);
		}
		
		JPanel pTfUrl = new JPanel(new BorderLayout());
		tfUrl = new CuteTextField(32);
		lUrl.setDisplayedMnemonic(KeyEvent.VK_U);
		lUrl.setLabelFor(tfUrl);
		pTfUrl.add(tfUrl, BorderLayout.WEST);
		pUrl.add(pTfUrl);
		
		pJDBC1.add(pUrl);

		JPanel pDriver = new JPanel();
		pDriver.setLayout(new BoxLayout(pDriver, BoxLayout.X_AXIS));
		pDriver.setBorder(new EmptyBorder(2,2,2,2));
		
		JLabel lDriver = new JLabel("Driver: ", JLabel.LEFT);
		pDriver.add(lDriver);
		if (fromWhere == 1) {
			JLabel lStar = new JLabel("*  ", JLabel.LEFT);
			lStar.setForeground(Color.red);
			pDriver.add(lStar);
		}
		
		JPanel pCbDriver = new JPanel(new BorderLayout());
		cbDriver = new JComboBox();
		// Editable so a driver that is not listed can be typed; actionPerformed adds such a value
		// to the model.
		cbDriver.setEditable(true);
		lDriver.setDisplayedMnemonic(KeyEvent.VK_D);
		lDriver.setLabelFor(cbDriver);
		cbDriver.addActionListener(this);
		pCbDriver.add(cbDriver, BorderLayout.WEST);
		pDriver.add(pCbDriver, BorderLayout.CENTER);
		
		pJDBC1.add(pDriver);

		JPanel pUserName = new JPanel(new BorderLayout());
		pUserName.setBorder(new EmptyBorder(2,2,2,2));
		
		JLabel lUserName = new JLabel("User Name: ", JLabel.LEFT);
		pUserName.add(lUserName, BorderLayout.WEST);
		
		JPanel pTfUserName = new JPanel(new BorderLayout());
		tfUserName = new CuteTextField(24);
		lUserName.setDisplayedMnemonic(KeyEvent.VK_N);
		lUserName.setLabelFor(tfUserName);
		pTfUserName.add(tfUserName, BorderLayout.WEST);
		pUserName.add(pTfUserName, BorderLayout.CENTER);
	
		pJDBC1.add(pUserName);

		JPanel pPassword = new JPanel(new BorderLayout());
		pPassword.setBorder(new EmptyBorder(2,2,2,2));
		
		JLabel lPassword = new JLabel("Password: ", JLabel.LEFT);
		pPassword.add(lPassword, BorderLayout.WEST);
		
		JPanel pPfPassword = new JPanel(new BorderLayout());
		pfPassword = new JPasswordField(24);
		lPassword.setDisplayedMnemonic(KeyEvent.VK_P);
		lPassword.setLabelFor(pfPassword);
		pPfPassword.add(pfPassword, BorderLayout.WEST);
		pPassword.add(pPfPassword, BorderLayout.CENTER);
	
		pJDBC1.add(pPassword);

		JPanel pTable = new JPanel(new BorderLayout());

		// Starts hidden (set below). Its browse opens DatabaseLookupDialog with the current Url,
		// the driver combo itself, the user, the password and the table text. On OK it copies the
		// Url, user, password and chosen tables back into the fields.
		fpTable = new RestrictedFilePanel(fromWhere == 1, "Table: ", KeyEvent.VK_B, KeyEvent.VK_A) {
			public void onBrowse(ActionEvent e) {
				DatabaseLookupDialog dialog = new DatabaseLookupDialog(fromWhere, SourceConfigurationDialog.this, ListSelectionModel.SINGLE_SELECTION);
				dialog.show(tfUrl.getText(), cbDriver, tfUserName.getText(), pfPassword.getPassword(), fpTable.getFileField().getText());
				if (dialog.ok()) {
					tfUrl.setText(dialog.getUrl());
					tfUserName.setText(dialog.getUserName());
					pfPassword.setText(new String(dialog.getPassword()));
					fpTable.getFileField().setText(dialog.getTables());
				}
			}
			// Typed text goes through deleteChar for ',' and then for ';'.
			public String filtering(String str) {
				return deleteChar(deleteChar(str, ','), ';');
			}

		};
		fpTable.getBrowseButton().setText("List Tables");
		fpTable.setVisible(false);
		pTable.add(fpTable, BorderLayout.CENTER);
	
		pJDBC1.add(pTable);

		JPanel pSql = new JPanel(new BorderLayout());
		pSql.setBorder(new EmptyBorder(2,2,2,2));
		
		JLabel lSql = new JLabel("SQL: ", JLabel.LEFT);
		pSql.add(lSql, BorderLayout.WEST);
		
		JPanel pTfSql = new JPanel(new BorderLayout());
		tfSql = new CuteTextField(32);
		lSql.setDisplayedMnemonic(KeyEvent.VK_Q);
		lSql.setLabelFor(tfSql);
		pTfSql.add(tfSql, BorderLayout.WEST);
		pSql.add(pTfSql, BorderLayout.CENTER);
	
		pJDBC1.add(pSql);
	
		// The User Name label width is the base. Url, Driver and Table get it as is, since Url and
		// Driver carry a star label when fromWhere is 1. User Name, Password and SQL get it plus a
		// star's width.
		size = lUserName.getPreferredSize();
		lUrl.setPreferredSize(size);
		lDriver.setPreferredSize(size);
		fpTable.setLabelSize(size);
		if (fromWhere == 1) {
			Dimension size0 = lStar0.getPreferredSize();
			size = new Dimension(size.width+size0.width, size.height);
		}

		lUserName.setPreferredSize(size);
		lPassword.setPreferredSize(size);
		lSql.setPreferredSize(size);

		// The driver combo takes the Url field's preferred size, so both inputs are the same
		// width.
		cbDriver.setPreferredSize(tfUrl.getPreferredSize());
		
		//-----------------------------------
		//-----------------------------------
		// CDF
		pCDF = new JPanel(new BorderLayout());
		pCDF.setBorder(GUIUtils.getCompoundBorder("CDF"));
		
		JPanel pCDF1 = new JPanel();
		pCDF1.setLayout(new BoxLayout(pCDF1, BoxLayout.Y_AXIS));
		pCDF.add(pCDF1, BorderLayout.NORTH);
		
		// Chooser limited to the CDF structure extension; the choice is kept in cdfFolder for the
		// next browse.
		pStructureCDF = new FilePanel(fromWhere == 1, "Structure: ", KeyEvent.VK_S, KeyEvent.VK_R) {
			public void onBrowse(ActionEvent e) {
				EditorFileChooser cdfBrowser = new EditorFileChooser(cdfFolder);
				cdfBrowser.setFilter(EditorFileChooser.EXT_CDF_STRUCTURE, false);
				if (cdfBrowser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
					cdfFolder = cdfBrowser.getSelectedFile().toString();
					getFileField().setText(cdfFolder);
				}
			}
		};
		pCDF1.add(pStructureCDF);
		
		//-----------------------------------
		//-----------------------------------
		// IDOC
		pIDOC = new JPanel(new BorderLayout());
		pIDOC.setBorder(GUIUtils.getCompoundBorder("IDOC"));
		
		JPanel pIDOC1 = new JPanel();
		pIDOC1.setLayout(new BoxLayout(pIDOC1, BoxLayout.Y_AXIS));
		pIDOC.add(pIDOC1, BorderLayout.NORTH);
		
		// Accepts any file; the choice is kept in idocFolder for the next browse.
		pStructureIDOC = new FilePanel(fromWhere == 1, "Structure: ", KeyEvent.VK_S, KeyEvent.VK_R) {
			public void onBrowse(ActionEvent e) {
				EditorFileChooser idocBrowser = new EditorFileChooser(idocFolder);
				idocBrowser.setFilter("*.*", false);
				if (idocBrowser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
					idocFolder = idocBrowser.getSelectedFile().toString();
					getFileField().setText(idocFolder);
				}
			}
		};
		
		pIDOC1.add(pStructureIDOC);
		
		//-----------------------------------
		//-----------------------------------
		// no setting
		pDummy = new JPanel();
		JLabel lDummy = new JLabel("No configuration data is necessary.");
		pDummy.add(lDummy);
		
		// Placeholder until changeCenter runs, which removes whatever pCenter holds.
		pCenter = pDummy;
		
		pCenter0.add(pCenter, BorderLayout.CENTER);

		addOKCancelPaneSeparator();

		// Shows the name stored for the current static type, or an empty string if there is none.
		pFileConfig.getFileField().setText(getTransFileName());
	}

	/**
	 * Opens a chooser for the input data file, filtered by the current type. Returns the chosen
	 * path, or null if the chooser is cancelled or the file does not exist. The first call starts
	 * in "."; later calls start in the directory the previous chooser was left in. On success the
	 * calling dialog, or this one when there is none, is invalidated and repacked, and a
	 * TransformationDialog also refreshes its title pane.
	 */
	private String onBrowseFile() {
		String retFile = null;
		if (inputDataFileChooser == null)
			inputDataFileChooserDir = ".";
		else
			inputDataFileChooserDir = inputDataFileChooser.getCurrentDirectory().toString();
		inputDataFileChooser = new EditorFileChooser(inputDataFileChooserDir);
		String inputType = type;
		// XML sets two filters in turn. CSV uses its type filter, CDF its own filter, and IDOC and
		// the three EDI types accept any file. Any other type passes its name with false.
		if (inputType.equals("XML")) {
			inputDataFileChooser.setFilter("*.*", false);
			inputDataFileChooser.setFilter(inputType, true);
		} else if (inputType.equals("CSV")) {
			inputDataFileChooser.setFilter(inputType, true);
		} else if (inputType.equals("CDF")) {
			inputDataFileChooser.setCDFFilter();
		} else if (inputType.equals("IDOC")){
			inputDataFileChooser.setFilter("*.*", false);
		} else if (inputType.equals("EDI X12") || inputType.equals("EDIFACT") || inputType.equals("EDI HIPAA")){
			inputDataFileChooser.setFilter("*.*", false);
		} else {
			inputDataFileChooser.setFilter(inputType, false);                                                           
		}                                                                                                              
		// A file that does not exist leaves retFile null and skips the repack.
		if (inputDataFileChooser.showOpenDialog(GUIUtils.getFrame()) == JFileChooser.APPROVE_OPTION) {
			File file = inputDataFileChooser.getSelectedFile();
			if (EditorUtils.fileExists(file)) {
				retFile = file.toString();
				if (dialogCalling == null) {
					invalidate();
					pack();
				} else {
					dialogCalling.invalidate();
					if (dialogCalling instanceof TransformationDialog) {
						((TransformationDialog)dialogCalling).changeTitlePane();
					}
					dialogCalling.pack();
				}
			}
		}

		return retFile;

	}

	/**
	 * changeCenter runs first, so the panel for the given type is in place before the dialog is
	 * shown.
	 */
	public void show(String type) {
		changeCenter(type);
		super.show();
	}
	
	/**
	 * Lets another dialog embed this content. It remembers the caller for onBrowseFile and
	 * okWasPressed, builds the panel for the current static type and returns the outer panel.
	 */
	public JPanel getCenter(CuteDialog dialogCalling) {
		this.dialogCalling = dialogCalling;
		changeCenter(type);
	
		return pCenter0;
	}
	
	/**
	 * Sets the static type, copies the stored values for it into that type's widgets and swaps a
	 * new center panel in. null gets the placeholder with an empty title. A type with no panel
	 * here, such as CSV, gets the placeholder titled with the type. The title pane shows the type,
	 * or XML for both GOXMLDB and null.
	 */
	public void changeCenter(String type) {
		setType(type);
		
		pCenter0.remove(pCenter);
		JPanel pCenter1 = null;
		if (type == null) {
			pDummy.setBorder(GUIUtils.getCompoundBorder(""));
			pCenter1 = pDummy;
		} else if (type.equals("XML") || type.equals("DTD")) {
			if (! multiInput) {
				// Setting the opposite state and then clicking returns the box to the stored value
				// through a real click, so actionPerformed enables or disables the schema row to
				// match. E.g. validate true: the box is set false, the click makes it true, and
				// pSchema is enabled.
				if (chkValidate.isEnabled()) {
					chkValidate.setSelected( ! validate);
					chkValidate.doClick();
				}
				else
					chkValidate.setSelected(validate);
				
				pSchema.getFileField().setText(schema);
				pCenter1 = pXML;
			} else {
				pCenter1 = new JPanel();
			}
		} else if (type.equals("GOXMLDB")){
			pUrlGo.getFileField().setText(urlGo);
			tfDatabaseName.setText(databaseName);
			tfRoot.setText(root);
			tfUserNameGo.setText(userNameGo);
			pfPasswordGo.setText(passwordGo);
			tfXquery.setText(xquery);
			pCenter1 = pGoXMLDB;
		} else if (type.equals("EDI X12")) {
			chkValidateX12.setSelected(validateX12);
			tfDelimiterX12.setText(delimiterX12);
			pDictionaryX12.getFileField().setText(dictionaryX12);
			pCenter1 = pEDIX12;
		} else if (type.equals("EDI HIPAA")) {
			chkValidateHIPAA.setSelected(validateHIPAA);
			tfDelimiterHIPAA.setText(delimiterHIPAA);
			pDictionaryHIPAA.getFileField().setText(dictionaryHIPAA);
			pCenter1 = pEDIHIPAA;
		} else if (type.equals("EDIFACT")) {
			chkValidateFACT.setSelected(validateFACT);
			pDictionaryFACT.getFileField().setText(dictionaryFACT);
			pCenter1 = pEDIFACT;
		} else if (type.equals("JDBC")) {
			tfUrl.setText(url);
			// The model is rebuilt from drivers every time, so drivers added on an earlier OK or
			// by updateDriverIndex appear; driver is expected to be a valid index into it.
			cbDriver.setModel(new DefaultComboBoxModel(SourceConfigurationDialog.drivers));
			cbDriver.setSelectedIndex(driver);
			tfUserName.setText(userName);
			pfPassword.setText(password);
			fpTable.getFileField().setText(table);
			tfSql.setText(sql);
			pCenter1 = pJDBC;
		} else if (type.equals("CDF")) {
			pStructureCDF.getFileField().setText(structureCDF);
			pCenter1 = pCDF;
		} else if (type.equals("IDOC")) {
			pStructureIDOC.getFileField().setText(structureIDOC);
			pCenter1 = pIDOC;
		} else {
			pCenter1 = pDummy;
			pDummy.setBorder(GUIUtils.getCompoundBorder(type));
		}
		
		// A fresh wrapper each time; the "Configure your input" row is left out when several input
		// files are used.
		pCenter = new JPanel(new BorderLayout());
		
		JPanel pConfigure = new JPanel();
		pConfigure.setLayout(new BoxLayout(pConfigure, BoxLayout.X_AXIS));
		pConfigure.setBorder(new EmptyBorder(6,2,0,2));
		pConfigure.add(lConfigure);
		pConfigure.add(Box.createHorizontalGlue());
		
		if (! multiInput)
			pCenter.add(pConfigure, BorderLayout.NORTH);
		
		pCenter.add(pCenter1, BorderLayout.CENTER);
		
		pCenter0.add(pCenter, BorderLayout.CENTER);

		// The radio pair is visible only for GOXMLDB.
		boolean showRadio = type != null && type.equals("GOXMLDB");
		rbFromDocument.setVisible(showRadio);
		rbFromRoot.setVisible(showRadio);
		
		addTitlePane(new String[] {type != null && ! type.equals("GOXMLDB") ? type : "XML"});
	}



	/**
	 * True when the last okWasPressed recorded at least one message, including the missing
	 * transformation file case, which returns early.
	 */
	public boolean hasError() {
		return err.length() > 0;
	}
	
	/**
	 * Checks the widgets of the current type, copies them to the static fields when they pass and
	 * records the transformation file name. Otherwise it shows the messages and returns false. The
	 * checks run only when validateFields or SourceFileLoadDialog.loadData is set, except that a
	 * checked XML Validate box always requires an existing schema.
	 */
	public boolean okWasPressed() {
		if (type == null) {
			GUIUtils.showErrorMessage(this, "No file was selected.");
			return false;
		}
		
		debug("validate fields:"+validateFields);
		debug("loadData:"+SourceFileLoadDialog.loadData);
		
		// A fresh buffer, so messages from an earlier OK are not shown again.
		err = new StringBuffer();
		
		// The radio states are stored before any check, so they change even when OK fails.
		fromDocument = rbFromDocument.isSelected();
		fromRoot = rbFromRoot.isSelected();

		// JDBC needs Url, then driver, then Table or SQL, and reports only the first missing item.
		// E.g. Url set, driver blank, Table and SQL blank: only the driver message is added.
		if (type.equals("JDBC")) {
			// get values from GUI
			String tempUrl = tfUrl.getText();
			String tempDriver = cbDriver.getSelectedItem().toString();
			String tempTable = fpTable.getFileField().getText();
			String tempSql = tfSql.getText();
			
			if (validateFields || SourceFileLoadDialog.loadData) {
				if (tempUrl == null || tempUrl.trim().length() == 0) {
					GUIUtils.appendFieldError(err, JDBC_URL_REQUIRED);
				} else if (tempDriver == null || tempDriver.trim().length() == 0) {
					GUIUtils.appendFieldError(err, JDBC_DRIVER_REQUIRED);
				} else {
					boolean sqlEmpty = false;
					if (tempSql == null || tempSql.trim().length() == 0)
						sqlEmpty = true;
					if (sqlEmpty) {
						if (tempTable == null || tempTable.trim().length() == 0)
							GUIUtils.appendFieldError(err, JDBC_TABLE_SQL_REQUIRED);
					}
				}
			}
			
			// set values into memory
			if (err.length() == 0) {
				url = tempUrl;
	
				// update driver list
				DefaultComboBoxModel model = (DefaultComboBoxModel)cbDriver.getModel();
				int count = model.getSize();
				drivers = new String[count];
				for (int n = 0; n < count; n++) {
					if (model.getElementAt(n) != null)
						drivers[n] = model.getElementAt(n).toString();
				}
				driver = cbDriver.getSelectedIndex();
				userName = tfUserName.getText();
				password = new String(pfPassword.getPassword());
				table = tempTable;
				sql = tempSql;
			}
		} else { //not JDBC
			// Picks the file to check: with several inputs, the last entry of
			// SourceFileLoadDialog's list; from a TransformationDialog, the text of the
			// transformation field; otherwise SourceFileLoadDialog's file name.
			File selectedFile = null;
			String transFile = null;
			if (pFileConfig != null)
				transFile = pFileConfig.getFileField().getText();
			if (multiInput) {
				ArrayList multiFiles = SourceFileLoadDialog.getListFileNames();
				if (multiFiles.size() > 0)
					selectedFile = new File(multiFiles.get(multiFiles.size() - 1).toString());
			} else {
				if (dialogCalling instanceof TransformationDialog) {
					selectedFile = new File(transFile);
				} else {
					selectedFile = new File(SourceFileLoadDialog.getFileName());
				}
			}
			// inputFileValid turns false for a blank or absent name, and inputFileFound turns
			// false for a named file that does not exist; at most one of them is false.
			boolean inputFileValid = true;
			boolean inputFileFound = true;
			
			if (selectedFile == null || selectedFile.toString().trim().length() == 0) {
				inputFileValid = false;
			} else if (! EditorUtils.fileExists(selectedFile)) {
				inputFileFound = false;
			}
			
			// When loading data, a transformation file that is named but missing stops here with
			// its own message, before any per-type check.
			if (SourceFileLoadDialog.loadData && transFile != null && transFile.trim().length() > 0 && ! EditorUtils.fileExists(new File(transFile))) {
				GUIUtils.appendFieldError(err, transFile+" file cannot be found.");
				GUIUtils.showErrorMessage(GUIUtils.getFrame(), err);
				return false;
			}
				
			// Only XML itself is checked here. A DTD type matches none of these branches, so only
			// the transformation file check above applies to it.
			if (type.equals("XML")) {
				boolean tempValidate = chkValidate.isSelected();
				
				String tempSchema = pSchema.getFileField().getText();
	
				// With Validate checked, only the schema is checked, not the input file; the
				// schema must be non-blank and must exist.
				if (tempValidate) {
					File schemaF = new File(tempSchema);
					EditorUtils.getFileExtention(schemaF);
					
					if (tempSchema == null || tempSchema.trim().length() == 0) 
						GUIUtils.appendFieldError(err, XML_SCHEMA_REQUIRED);
					else if (! EditorUtils.fileExists(schemaF)) 
						GUIUtils.appendFieldError(err, tempSchema+" file cannot be found.");
				} else if (validateFields || SourceFileLoadDialog.loadData) {
					if (! inputFileFound) 
						GUIUtils.appendFieldError(err, selectedFile+" file cannot be found.");
					else if (! inputFileValid) {
						if (dialogCalling instanceof TransformationDialog)
							GUIUtils.appendFieldError(err, XML_FILE_REQUIRED);
						else
							GUIUtils.appendFieldError(err, XML_STRUCTURE_REQUIRED);
					}
				}
				
				// set values into memory
				if (err.length() == 0) {
					// The schema is overwritten only when Validate is on, so turning it off keeps
					// the old path for later use.
					if (tempValidate) {
						schema = tempSchema;
					}
					validate = tempValidate;				
				}
			} else if (type.equals("EDI X12")) {
				// The validate flag is stored before the checks, so it is kept even when OK fails;
				// the same holds for HIPAA and EDIFACT below.
				validateX12 = chkValidateX12.isSelected();
				
				String tempDic = pDictionaryX12.getFileField().getText();

				// With validateFields, the input file is checked first and then the dictionary. In
				// load-only mode just the dictionary is checked. The delimiter is never checked.
				if (validateFields) {
					if (! inputFileFound) 
						GUIUtils.appendFieldError(err, selectedFile+" file cannot be found.");
					else if (! inputFileValid) 
						GUIUtils.appendFieldError(err, EDI_X12_FILE_REQUIRED);
					else if (tempDic.trim().length() == 0) 
						GUIUtils.appendFieldError(err, EDI_X12_DICTIONARY_REQUIRED);
					else if (! EditorUtils.fileExists(new File(tempDic))) 
						GUIUtils.appendFieldError(err, tempDic+" file cannot be found.");
				} else if (SourceFileLoadDialog.loadData) {
					if (tempDic.trim().length() == 0) 
						GUIUtils.appendFieldError(err, EDI_X12_DICTIONARY_REQUIRED);
					else if (! EditorUtils.fileExists(new File(tempDic))) 
						GUIUtils.appendFieldError(err, tempDic+" file cannot be found.");
				} 
				
				// set values into memory
				if (err.length() == 0) {
					delimiterX12 = tfDelimiterX12.getText();
					dictionaryX12 = tempDic;
				}
			} else if (type.equals("EDI HIPAA")) {
				validateHIPAA = chkValidateHIPAA.isSelected();
				
				String tempDic = pDictionaryHIPAA.getFileField().getText();

				if (validateFields) {
					if (! inputFileFound) 
						GUIUtils.appendFieldError(err, selectedFile+" file cannot be found.");
					else if (! inputFileValid) 
						GUIUtils.appendFieldError(err, EDI_HIPAA_FILE_REQUIRED);
					else if (tempDic.trim().length() == 0) {
						GUIUtils.appendFieldError(err, EDI_HIPAA_DICTIONARY_REQUIRED);
					} else if (! EditorUtils.fileExists(new File(tempDic))) 
						GUIUtils.appendFieldError(err, tempDic+" file cannot be found.");
				} else if (SourceFileLoadDialog.loadData) {
					if (tempDic.trim().length() == 0) 
						GUIUtils.appendFieldError(err, EDI_HIPAA_DICTIONARY_REQUIRED);
					else if (! EditorUtils.fileExists(new File(tempDic))) 
						GUIUtils.appendFieldError(err, tempDic+" file cannot be found.");
				} 

				// set values into memory
				if (err.length() == 0) {
					delimiterHIPAA = tfDelimiterHIPAA.getText();
					dictionaryHIPAA = tempDic;
				}
			} else if (type.equals("EDIFACT")) {
				validateFACT = chkValidateFACT.isSelected();
				
				String tempDic = pDictionaryFACT.getFileField().getText();

				// Same two check modes as X12 and HIPAA; EDIFACT stores no delimiter.
				if (validateFields) {
					if (! inputFileFound) 
						GUIUtils.appendFieldError(err, selectedFile+" file cannot be found.");
					else if (! inputFileValid) 
						GUIUtils.appendFieldError(err, EDI_FACT_FILE_REQUIRED);
					else if (tempDic.trim().length() == 0) 
						GUIUtils.appendFieldError(err, EDI_FACT_DICTIONARY_REQUIRED);
					else if (! EditorUtils.fileExists(new File(tempDic))) 
						GUIUtils.appendFieldError(err, tempDic+" file cannot be found.");
				} else if (SourceFileLoadDialog.loadData) {
					if (tempDic.trim().length() == 0) 
						GUIUtils.appendFieldError(err, EDI_FACT_DICTIONARY_REQUIRED);
					else if (! EditorUtils.fileExists(new File(tempDic))) 
						GUIUtils.appendFieldError(err, tempDic+" file cannot be found.");
				}
				
				// set values into memory
				if (err.length() == 0) {
					dictionaryFACT = tempDic;
				}
	
			} else if (type.equals("CSV")) {
				// CSV checks only the input file and stores nothing; getConfigurationValues writes
				// no parameter for it.
				if (validateFields || SourceFileLoadDialog.loadData) {
					if (! inputFileFound) 
						GUIUtils.appendFieldError(err, selectedFile+" file cannot be found.");
					else if (! inputFileValid) {
						if (dialogCalling instanceof TransformationDialog)
							GUIUtils.appendFieldError(err, CSV_FILE_REQUIRED);
						else
							GUIUtils.appendFieldError(err, CSV_STRUCTURE_REQUIRED);
					}
				}
				
				// no parameter
			} else if (type.equals("CDF")) {
				String tempStructure = pStructureCDF.getFileField().getText();

				// Same two check modes as the EDI types, with the structure file in place of the
				// dictionary.
				if (validateFields) {
					if (! inputFileFound) 
						GUIUtils.appendFieldError(err, selectedFile+" file cannot be found.");
					else if (! inputFileValid) 
						GUIUtils.appendFieldError(err, CDF_FILE_REQUIRED);
					else if (tempStructure.trim().length() == 0) 
						GUIUtils.appendFieldError(err, CDF_STRUCTURE_REQUIRED);
					else if (! EditorUtils.fileExists(new File(tempStructure))) 
						GUIUtils.appendFieldError(err, tempStructure+" file cannot be found.");
				} else if (SourceFileLoadDialog.loadData) {
					if (tempStructure.trim().length() == 0) 
						GUIUtils.appendFieldError(err, CDF_STRUCTURE_REQUIRED);
					else if (! EditorUtils.fileExists(new File(tempStructure))) 
						GUIUtils.appendFieldError(err, tempStructure+" file cannot be found.");
				}

				// set values into memory
				if (err.length() == 0) {
					structureCDF = tempStructure;
				}
			} else if (type.equals("IDOC")) {
				String tempStructure = pStructureIDOC.getFileField().getText();

				// Same as CDF, for the IDOC structure file.
				if (validateFields) {
					if (! inputFileFound) 
						GUIUtils.appendFieldError(err, selectedFile+" file cannot be found.");
					else if (! inputFileValid) 
						GUIUtils.appendFieldError(err, IDOC_FILE_REQUIRED);
					else if (tempStructure.trim().length() == 0) 
						GUIUtils.appendFieldError(err, IDOC_STRUCTURE_REQUIRED);
					else if (! EditorUtils.fileExists(new File(tempStructure))) 
						GUIUtils.appendFieldError(err, tempStructure+" file cannot be found.");
				} else  if (SourceFileLoadDialog.loadData) {
					if (tempStructure.trim().length() == 0) 
						GUIUtils.appendFieldError(err, IDOC_STRUCTURE_REQUIRED);
					else if (! EditorUtils.fileExists(new File(tempStructure))) 
						GUIUtils.appendFieldError(err, tempStructure+" file cannot be found.");
				}
				
				// set values into memory
				if (err.length() == 0) {
					structureIDOC = tempStructure;
				}
			} else if (type.equals("GOXMLDB")) {
				debug("goxmldb ");
				
				String tempUrl = pUrlGo.getFileField().getText();
				String tempDatabaseName = tfDatabaseName.getText();
				String tempRoot = tfRoot.getText();
				String tempXQuery = tfXquery.getText();
				
				// Url comes first. When loading data from the root's DTD (fromRoot was just read
				// from the radio button), Database Name and then Root are required. Otherwise an
				// Xquery, or both Root and Database Name, must be given. E.g. Xquery blank, Root
				// "r", Database Name blank: one message asking for Xquery or both.
				if (validateFields || SourceFileLoadDialog.loadData) {
					if (tempUrl == null || tempUrl.trim().length() == 0) {
						GUIUtils.appendFieldError(err, GOXMLDB_URL_REQUIRED);
					} else {
						if ((SourceFileLoadDialog.loadData) && fromRootsDTD()) {
							if (tempDatabaseName == null || tempDatabaseName.trim().length() == 0) {
								GUIUtils.appendFieldError(err, GOXMLDB_DB_REQUIRED);
							} else {
								if (tempRoot == null || tempRoot.trim().length() == 0) {
									GUIUtils.appendFieldError(err, GOXMLDB_ROOT_REQUIRED);
								}
							}
						} else {
							boolean xqueryEmpty = false;
							if (tempXQuery == null || tempXQuery.trim().length() == 0) {
								xqueryEmpty = true;
							}
							if (xqueryEmpty) {
								if ((tempRoot == null || tempRoot.trim().length() == 0) || (tempDatabaseName == null || tempDatabaseName.trim().length() == 0)) {
									GUIUtils.appendFieldError(err, GOXMLDB_DB_TABLE_XQUERY_REQUIRED);
								}
							}
						}
					}
				}
				
				// set values into memory
				if (err.length() == 0) {
					urlGo = tempUrl;
					databaseName = tempDatabaseName;
					root = tempRoot;
					// User name and password are never checked and are stored as typed.
					userNameGo = tfUserNameGo.getText();
					passwordGo = new String(pfPasswordGo.getPassword());
					xquery = tempXQuery;
				}
			}
		}
		
			
		// This point is reached for every type except on the early transformation file return, so
		// all collected messages are shown together in one dialog.
		if (err.length() > 0) {
			GUIUtils.showErrorMessage(GUIUtils.getFrame(), err);
			return false;
		}
		
		// Stores the transformation file for the current type only when its row was placed on the
		// dialog.
		if (pFileConfig.getParent() != null) {
			setTransFileName(pFileConfig.getFileField().getText());
		}
			
		// Reached only with no messages; CuteDialog supplies the final result.
		return super.okWasPressed();
	}


	/**
	 * Keeps the schema row enabled only while Validate is checked. Appends a typed driver to the
	 * combo model when it is non-blank and not already listed, so it becomes a choice and
	 * okWasPressed saves it.
	 */
	public void actionPerformed( ActionEvent e) {
		Object source = e.getSource();
		if (source.equals(chkValidate)) {
			boolean selected = chkValidate.isSelected();
			pSchema.setEnabled(selected);
		} else if (source.equals(cbDriver)) {
			DefaultComboBoxModel model = (DefaultComboBoxModel)cbDriver.getModel();
			Object item = model.getSelectedItem();
			if (item != null && item.toString().trim().length() > 0)
				if (model.getIndexOf(item) == -1)
					model.addElement(item);
		}
	}

	public static boolean getValidate() {
		return validate;
	}
	
	/**
	 * Returns an empty string while validation is off, whatever path is stored.
	 */
	public static String getSchema() {
		if (validate)
			return schema;
		else
			return "";
	}
	
	public static boolean fromDocument() {
		return fromDocument;
	}
	
	public static boolean fromRootsDTD() {
		return fromRoot;
	}
	
	public static String getUrlGoXMLDB() {
		return urlGo;
	}

	public static String getDatabaseName() {
		return databaseName;
	}

	public static String getRoot() {
		return root;
	}

	public static String getUserNameGoXMLDB() {
		return userNameGo;
	}

	public static String getPasswordGoXMLDB() {
		return passwordGo;
	}

	public static String getXquery() {
		return xquery;
	}
	
	public static boolean getValidateX12() {
		return validateX12;
	}
	
	public static String getDictionaryX12() {
		return dictionaryX12;
	}
	
	public static String getDelimiterX12() {
		return delimiterX12;
	}
	
	public static boolean getValidateHIPAA() {
		return validateHIPAA;
	}
	
	public static String getDictionaryHIPAA() {
		return dictionaryHIPAA;
	}
	
	public static String getDelimiterHIPAA() {
		return delimiterHIPAA;
	}
	
	public static String getDictionaryFACT() {
		return dictionaryFACT;
	}
	
	public static boolean getValidateFACT() {
		return validateFACT;
	}
	
	public static String getUrl() {
		return url;
	}
	
	/**
	 * Returns the selected driver name, or null when driver is not a valid index into drivers,
	 * e.g. an empty list with the default index 0.
	 */
	public static String getDriver() {
		try {
			return drivers[driver];
		} catch (Exception ex) {
			return null;
		}
	}
	
	public static String getUserName() {
		return userName;
	}

	public static String getPassword() {
		return password;
	}
	
	public static String getTable() {
		return table;
	}
	
	public static String getSQL() {
		return sql;
	}
	
	public static String getStructureCDF() {
		return structureCDF;
	}

	public static String getStructureIDOC() {
		return structureIDOC;
	}

	public static String getDataType () {
		return type;
	}

	/**
	 * Static, so a change affects every dialog and getter, and also the key used for the
	 * transformation file map.
	 */
	public static void setType (String aType) {
		
		type = aType;
	}

	/**
	 * Looks up the name stored for the current type; HashMap accepts a null type as a key.
	 */
	public static String getTransFileName() {
		String fileName = (String)mapTransFileName.get(type);

		return fileName == null ? "" : fileName;
	}

	public static void setTransFileName(String fileName) {
		mapTransFileName.put(type, fileName);
	}
	
	public FilePanel getFilePanel() {
		return pFileConfig;
	}
	

	//convert to parameters as {name, value}
	public static void getConfigurationValues(StringBuffer aSb, String aType) {
		// Appends one Parameter line per stored setting of aType; a type with no settings, such as
		// CSV, appends nothing. With several XML inputs, only the multiple flag is written.
		// GOXMLDB writes the goxmldb flag first, then its settings under names it shares with JDBC
		// (Url, Username, Password).
		if (aType.equals("XML")) {
			if (Editor.multiInput)
				appendParameterElement(aSb, MULTI_XML_INPUT, "true");
			else {
				appendParameterElement(aSb, XML_STRUCTURE, getSchema());
				appendParameterElement(aSb, XML_VALIDATE, getValidate()+"");
			}
		} else if (aType.equals("GOXMLDB")) {
			appendParameterElement(aSb, GOXMLDB_FLAG, GOXMLDB_FLAG_VALUE);
			appendParameterElement(aSb, GOXMLDB_URL, getUrlGoXMLDB());
			appendParameterElement(aSb, GOXMLDB_USERNAME, getUserNameGoXMLDB());
			appendParameterElement(aSb, GOXMLDB_PASSWORD, getPasswordGoXMLDB());
			appendParameterElement(aSb, GOXMLDB_DATABASE, getDatabaseName());
			appendParameterElement(aSb, GOXMLDB_ROOT, getRoot());
			appendParameterElement(aSb, GOXMLDB_XQUERY, getXquery());
		} else if (aType.equals("CDF")) {
			appendParameterElement(aSb, CDF_STRUCTURE, getStructureCDF());
		} else if (aType.equals("JDBC")) {
			appendParameterElement(aSb, JDBC_URL, getUrl());
			appendParameterElement(aSb, JDBC_DRIVER, getDriver());
			appendParameterElement(aSb, JDBC_USERNAME, getUserName());
			appendParameterElement(aSb, JDBC_PASSWORD, getPassword());
			appendParameterElement(aSb, JDBC_TABLE, getTable());
			appendParameterElement(aSb, JDBC_SQL, getSQL());
		} else if (aType.equals("EDI X12")) {
			appendParameterElement(aSb, EDI_VALIDATE, getValidateX12()+"");
			appendParameterElement(aSb, EDI_DELIMITER, getDelimiterX12());
			appendParameterElement(aSb, EDI_DICTIONARY, getDictionaryX12());
		} else if (aType.equals("EDIFACT")) {
			appendParameterElement(aSb, EDI_VALIDATE, getValidateFACT()+"");
			appendParameterElement(aSb, EDI_DICTIONARY, getDictionaryFACT());
		} else if (aType.equals("EDI HIPAA")) {
			appendParameterElement(aSb, EDI_VALIDATE, getValidateHIPAA()+"");
			appendParameterElement(aSb, EDI_DELIMITER, getDelimiterHIPAA());
			appendParameterElement(aSb, EDI_DICTIONARY, getDictionaryHIPAA());
		} else if (aType.equals("IDOC")) {
			appendParameterElement(aSb, IDOC_STRUCTURE, getStructureIDOC());
		}
	}
	
	/**
	 * Writes six spaces of indent and one self-closing element followed by a newline, e.g.
	 * <Parameter name="Root" value="orders"/>; the value goes through
	 * EditorUtils.encodeXMLSafeString, which setConfigurationValues reverses with
	 * decodeXMLSafeString.
	 */
	private static void appendParameterElement(StringBuffer aSb, String aName, String aValue) {
		aSb.append("  ").append("  ").append("  ").append("<")
				.append("Parameter").append(" ")
				.append("name").append("=\"")
				.append(aName).append("\" ")
				.append("value").append("=\"")
				.append(EditorUtils.encodeXMLSafeString(aValue)).append("\"/>\n");
	}

	/**
	 * Sets the type, then for each child named Parameter in any case reads its name and value
	 * attributes, decoded and empty when absent. The value goes into the static field that the
	 * current type maps the name to. Unknown names and other children are ignored, and fields not
	 * named keep their earlier values.
	 */
	public static void setConfigurationValues(List aChildren, String aType) {
		setType(aType);
		for (int c = 0; c < aChildren.size(); c++) {
			Element child = (Element)aChildren.get(c);
			if (child.getName().equalsIgnoreCase("Parameter")) {
				debug (" -<Parameter>");
				List attributes = child.getAttributes();
				String name = "";
				String value = "";
				for (int i = 0; i < attributes.size(); i++) {
					Attribute attribute = (Attribute)attributes.get(i);
					String attValue = EditorUtils.decodeXMLSafeString(attribute.getValue());
					if (attribute.getName().equalsIgnoreCase("name")) {
						name = attValue;
						debug ("  *name="+name);
					} else if (attribute.getName().equalsIgnoreCase("value")) {
						value = attValue;
						debug ("  *value="+value);
					}
				}
				debug("type:"+type+",name:"+name+",v:"+value);
				// XML and GOXMLDB share one branch because a GoXML DB configuration carries the
				// goxmldb flag. Meeting that flag switches the type to GOXMLDB, and later names
				// still land in this branch.
				if (type.equals("XML") || type.equals("GOXMLDB")) {
					if (name.equalsIgnoreCase(SourceConfigurationDialog.MULTI_XML_INPUT)) {
						// Changes the editor-wide flag, not only this class's state.
						Editor.multiInput = value.equalsIgnoreCase("true");
					} 
					else if (name.equalsIgnoreCase(SourceConfigurationDialog.XML_STRUCTURE))
						schema = value;
					else if (name.equalsIgnoreCase(SourceConfigurationDialog.XML_VALIDATE))
						validate = value.equalsIgnoreCase("true");
					else if (name.equalsIgnoreCase(SourceConfigurationDialog.GOXMLDB_URL))
						urlGo = value;
					else if (name.equalsIgnoreCase(SourceConfigurationDialog.GOXMLDB_DATABASE))
						databaseName = value;
					else if (name.equalsIgnoreCase(SourceConfigurationDialog.GOXMLDB_PASSWORD))
						passwordGo = value;
					else if (name.equalsIgnoreCase(SourceConfigurationDialog.GOXMLDB_USERNAME))
						userNameGo = value;
					else if (name.equalsIgnoreCase(SourceConfigurationDialog.GOXMLDB_ROOT))
						root = value;
					else if (name.equalsIgnoreCase(SourceConfigurationDialog.GOXMLDB_XQUERY))
						xquery = value;
					else if (name.equalsIgnoreCase(SourceConfigurationDialog.GOXMLDB_FLAG))
						setType("GOXMLDB");
				} else if (type.equals("CDF")) {
					if (name.equalsIgnoreCase(SourceConfigurationDialog.CDF_STRUCTURE))
						structureCDF = value;
				} else if (type.equals("JDBC")) {
					if (name.equalsIgnoreCase(SourceConfigurationDialog.JDBC_URL))
						url = value;
					else if (name.equalsIgnoreCase(SourceConfigurationDialog.JDBC_DRIVER)) {
						// A driver not yet listed is appended to drivers, and its new index is
						// stored.
						driver = updateDriverIndex(value);
					} else if (name.equalsIgnoreCase(SourceConfigurationDialog.JDBC_USERNAME))
						userName = value;
					else if (name.equalsIgnoreCase(SourceConfigurationDialog.JDBC_PASSWORD))
						password = value;
					else if (name.equalsIgnoreCase(SourceConfigurationDialog.JDBC_TABLE))
						table = value;
					else if (name.equalsIgnoreCase(SourceConfigurationDialog.JDBC_SQL))
						sql = value;
				} else if (type.equals("EDI X12")) {
					if (name.equalsIgnoreCase(SourceConfigurationDialog.EDI_DELIMITER))
						delimiterX12 = value;
					else if (name.equalsIgnoreCase(SourceConfigurationDialog.EDI_DICTIONARY))
						dictionaryX12 = value;
					else if (name.equalsIgnoreCase(SourceConfigurationDialog.EDI_VALIDATE))
						validateX12 = EditorUtils.stringToBoolean(value);
				} else if (type.equals("EDIFACT")) {
					if (name.equalsIgnoreCase(SourceConfigurationDialog.EDI_DICTIONARY))
						dictionaryFACT = value;
					else if (name.equalsIgnoreCase(SourceConfigurationDialog.EDI_VALIDATE))
						validateFACT = EditorUtils.stringToBoolean(value);
				} else if (type.equals("EDI HIPAA")) {
					if (name.equalsIgnoreCase(SourceConfigurationDialog.EDI_DELIMITER))
						delimiterHIPAA = value;
					else if (name.equalsIgnoreCase(SourceConfigurationDialog.EDI_DICTIONARY))
						dictionaryHIPAA = value;
					else if (name.equalsIgnoreCase(SourceConfigurationDialog.EDI_VALIDATE))
						validateHIPAA = EditorUtils.stringToBoolean(value);
				} else if (type.equals("IDOC")) {
					if (name.equalsIgnoreCase(SourceConfigurationDialog.IDOC_STRUCTURE))
						structureIDOC = value;
				}
			}
		}
	}
	
	/**
	 * Resets the type to null and every stored setting to its default, and drops all remembered
	 * transformation names. fromDocument, fromRoot, the drivers array and Editor.multiInput are
	 * left as they are.
	 */
	public static void initConfigurationValues() {
		setType((String)null);
		schema = "";
		validate = DEFAULT_XML_VALIDATE;
		urlGo = "";
		databaseName = "";
		userNameGo = "";
		passwordGo = "";
		xquery = "";
		root = "";
		structureCDF = "";
		url = "";
		driver = DEFAULT_JDBC_DRIVER;
		userName = "";
		password = "";
		table = "";
		sql = "";
		delimiterX12 = "";
		delimiterHIPAA = "";
		dictionaryX12 = "";
		dictionaryHIPAA = "";
		dictionaryFACT = "";
		validateX12 = false;
		validateHIPAA = false;
		validateFACT = false;
		structureIDOC = "";
		mapTransFileName = new HashMap();
	}


	protected void setValidateFields(boolean aValue) {
		validateFields = aValue;
	}
	
	/**
	 * Returns the index of the first entry equal to the value, with case counted. Otherwise it
	 * replaces drivers with a copy one longer that holds the value at the end, and returns that
	 * position. E.g. {"a","b"} with "c" gives {"a","b","c"} and 2.
	 */
	public static int updateDriverIndex(String aDriverValue) {
		String[] drivers = SourceConfigurationDialog.drivers;
		int i = 0;
		
		for (i = 0; i < drivers.length; i++)
			if (drivers[i].equals(aDriverValue))
				return i;
		
		SourceConfigurationDialog.drivers = new String[drivers.length+1];
		for (i = 0; i < drivers.length; i++) {
			SourceConfigurationDialog.drivers[i] = drivers[i];
		}
		SourceConfigurationDialog.drivers[drivers.length] = aDriverValue;
		
		return drivers.length;
	}
	
	/**
	 * "DTD" in any case sets fromRoot, and anything else, null included, sets fromDocument;
	 * neither branch clears the other flag.
	 */
	public static void setLoadGoXMLDBFrom(String aValue) {
		if (aValue != null && aValue.equalsIgnoreCase("DTD")) {
			fromRoot = true;
		} else {
			fromDocument = true;
		}
	}
}
