/*
 * A modal dialog that collects the settings for one transformation output type, with one settings
 * panel per type swapped into the center. All settings are kept in static fields, so they outlive
 * any dialog instance and are read through the static getters. The constructor builds every panel
 * up front. changeCenter(type) then fills the chosen panel from the statics and installs it.
 * okWasPressed validates that type's controls and copies them back into the statics only when no
 * error was found. getConfigurationValues writes the statics out as Parameter lines,
 * setConfigurationValues reads JDOM Parameter elements back into them, and initConfigurationValues
 * resets them, so call one of the last two before showing the dialog.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.EditorFileChooser;
import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;
import com.pelrivan.goxmltransform.editor.gui.components.CutePasswordField;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTextField;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;
import com.pelrivan.goxmltransform.editor.gui.components.LimitTextField;
import com.pelrivan.goxmltransform.editor.gui.components.SingleParagraphTextArea;
import com.pelrivan.goxmltransform.editor.gui.components.WholeNumberField;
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
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Listens to its own type combo, GoXML DB checkbox and driver combo, and to cbFileCheck when a
 * subclass supplies it. It can run as a standalone modal dialog through show(), or inside a host
 * dialog through getCenter(), which decides what gets repacked after a change.
 */
public class TargetConfigurationDialog extends CuteDialog implements ActionListener, GUIConsts 
{
   private static final boolean DEBUG=false;
   /**
    * The message string is still concatenated on every call, but it is printed only when DEBUG is
    * true, so with DEBUG false these calls produce no output.
    */
   private static void debug(String value) { if (DEBUG) System.out.println("[TargetConfigurationDialog]"+value); }

   /**
    * Starting indent for both XML and GoXML DB output, and the value initConfigurationValues
    * restores for indent and indentGo.
    */
   public final static int DEFAULT_XML_INDENT = 4;
      
   /**
    * An index into SourceConfigurationDialog.drivers, not a driver name; changeCenter selects this
    * index in cbDriver.
    */
   public final static int DEFAULT_JDBC_DRIVER = 0;

   /**
    * 0 means Left and 1 means Right, matching how getAlign and okWasPressed encode the CDF
    * alignment.
    */
   public final static int DEFAULT_CDF_ALIGN = 0;

   /**
    * 0 means Form and 1 means Table, matching getMode and the HTML radio buttons.
    */
   public final static int DEFAULT_HTML_MODE = 0;

  public final static String CHOOSE_STRUCTURE = "Choose Output Structure File";
  public final static String SELECT_FILE = "Select Output File";

   /**
    * Constants without a _LABEL suffix are the name attribute values written to and read from
    * Parameter elements. Several types reuse "Structure", and the current type decides which
    * static field a parameter fills.
    */
   public final static String XML_STRUCTURE = "Structure";
   public final static String XML_VALIDATE = "Validate";
   
   public final static String XML_INDENT = "Indent";
   public final static String XML_STYLE = "Style";
   public final static String XML_HEADER = "Header";
   public final static String XML_FOOTER = "Footer";

   public final static String CDF_STRUCTURE = "Structure";
   public final static String CDF_STRUCTURE_LABEL = "Structure";
   public final static String CDF_ALIGN = "Align";
   public final static String CDF_PADDING = "Padding";

   public final static String IDOC_STRUCTURE = "Structure";
   public final static String IDOC_STRUCTURE_LABEL = "Structure";

   public final static String JDBC_URL = "Url";
   public final static String JDBC_URL_LABEL = "Url";
   public final static String JDBC_DRIVER = "Driver";
   public final static String JDBC_DRIVER_LABEL = "Driver";
   public final static String JDBC_TABLE = "Table";
   public final static String JDBC_TABLE_LABEL = "Table";
   public final static String JDBC_USERNAME = "Username";
   public final static String JDBC_PASSWORD = "Password";

   /**
    * The EDI dictionary path is written under the parameter name "Structure", while the panel
    * shows it as "Dictionary"; the delimiter is stored under "SegmentDelimiter".
    */
   public final static String EDI_DELIMITER = "SegmentDelimiter";
   public final static String EDI_DELIMITER_LABEL = "Segment Delimiter";
   public final static String EDI_DICTIONARY = "Structure";
   public final static String EDI_DICTIONARY_LABEL = "Dictionary";

   public final static String HTML_MODE = "Mode";
   public final static String HTML_STYLE = "Style";
   public final static String HTML_HEADER = "Header";
   public final static String HTML_FOOTER = "Footer";

   /**
    * Reading matches names with equalsIgnoreCase, so GOXMLDB_INDENT ("indent") and XML_INDENT
    * ("Indent") match the same parameter. Url, Username and Password likewise coincide with the
    * JDBC names, but those are only read while the type is JDBC.
    */
   public final static String GOXMLDB_LABEL = "GoXML DB";
   public final static String GOXMLDB_URL = "Url";
   public final static String GOXMLDB_URL_LABEL = "Url";
   public final static String GOXMLDB_DATABASE = "dbname";
   public final static String GOXMLDB_DATABASE_LABEL = "Database Name";
   public final static String GOXMLDB_USERNAME = "Username";
   public final static String GOXMLDB_PASSWORD = "Password";
   public final static String GOXMLDB_ROOT = "Root";
   public final static String GOXMLDB_ROOT_LABEL = "Root";
   public final static String GOXMLDB_INDENT = "indent";
   
   /**
    * Written as the Align parameter value; reading compares it with exact equals against "Left",
    * so any other non-empty value becomes Right.
    */
   public final static String CDF_ALIGN_LEFT = "Left";
   public final static String CDF_ALIGN_RIGHT = "Right";

   /**
    * Written as the Mode parameter value; reading treats exactly "Form" as form mode and every
    * other value as table mode.
    */
   public final static String HTML_MODE_FORM = "Form";
   public final static String HTML_MODE_TABLE = "Table";

   /**
    * Many of the per-type file messages below build the same text from SELECT_FILE, "Please select
    * output file.", so the type shows up only in the dictionary and structure messages.
    */
   public final static String OUTPUT_FILE_REQUIRED=
      "Please "+SELECT_FILE.toLowerCase()+".";

   private static final String XML_STRUCTURE_REQUIRED=
      "Please "+CHOOSE_STRUCTURE.toLowerCase()+".";

   private static final String XML_FILE_REQUIRED=
      "Please "+SELECT_FILE.toLowerCase()+".";

   private static final String EDI_FACT_FILE_REQUIRED=
      "Please "+SELECT_FILE.toLowerCase()+".";

   private static final String EDI_FACT_DICTIONARY_REQUIRED=
      "Please choose Dictionary file for EDI FACT output.";

   private static final String EDI_X12_FILE_REQUIRED=
      "Please "+SELECT_FILE.toLowerCase()+".";

   private static final String EDI_X12_DICTIONARY_REQUIRED=
      "Please choose Dictionary file for EDI X12 output.";

   private static final String EDI_HIPAA_FILE_REQUIRED=
      "Please "+SELECT_FILE.toLowerCase()+".";

   private static final String EDI_HIPAA_DICTIONARY_REQUIRED=
      "Please choose Dictionary file for EDI HIPAA output.";

   private static final String JDBC_URL_REQUIRED=
      "Please enter the Url for the output JDBC database.";

   private static final String JDBC_DRIVER_REQUIRED=
      "Please enter Driver for the output JDBC database.";

   private static final String JDBC_TABLE_REQUIRED=
      "Please enter Table for the output JDBC database.";

   private static final String GOXMLDB_URL_REQUIRED=
      "Please enter Url for the GoXML database.";

   private static final String GOXMLDB_DATABASE_REQUIRED=
      "Please enter Database Name forf the GoXML database.";

   private static final String GOXMLDB_ROOT_REQUIRED=
      "Please enter Root for the GoXML database.";

   private static final String CDF_FILE_REQUIRED=
      "Please "+SELECT_FILE.toLowerCase()+".";

   private static final String CDF_STRUCTURE_REQUIRED=
      "Please choose Structure file for CDF output.";

   private static final String IDOC_FILE_REQUIRED=
      "Please "+SELECT_FILE.toLowerCase()+".";

   private static final String IDOC_STRUCTURE_REQUIRED=
      "Please choose Structure file for IDOC output.";

   private static final String CSV_STRUCTURE_REQUIRED=
      "Please "+CHOOSE_STRUCTURE.toLowerCase()+".";

   private static final String CSV_FILE_REQUIRED=
      "Please "+SELECT_FILE.toLowerCase()+".";

   private static final String HTML_FILE_REQUIRED=
      "Please "+SELECT_FILE.toLowerCase()+".";

  /**
   * The current output type shared by every instance: one of the cbType items, "GOXMLDB" for XML
   * into the GoXML DB, or "DTD", which is shown with the XML panel. Every branch in changeCenter,
   * okWasPressed and setConfigurationValues keys off this string.
   */
  protected static String type = "XML";

  protected boolean fileChecked = false;
  protected JLabel lConfigure = null;
  protected JLabel lType = null;
  protected JComboBox cbType = null;
  /**
   * Only meaningful when XML is chosen: retainType turns XML into GOXMLDB while it is checked.
   */
  private JCheckBox ckGoXMLDB = null;
  /**
   * Holds the GoXML DB checkbox; actionPerformed adds it to the type row for XML and GOXMLDB and
   * removes it for other types.
   */
  protected JPanel pXMLPane = null;
  protected JPanel pTypePane = null;
  /**
   * This class's code never assigns pFile, pFileCheck, cbFileCheck or pSouth. changeCenter touches
   * the file row only when pSouth is non-null, and that branch then also needs pFile, pFileCheck
   * and cbFileCheck to be set.
   */
  protected FilePanel pFile = null;
  protected JPanel pFileCheck = null;
  protected JCheckBox cbFileCheck = null;
  protected JPanel pNorth = null;
  protected JPanel pSouth = null;

  private static String ssFolder = EditorFileChooser.DEFAULT_FILECHOOSER_DIR;

  /**
   * Committed XML settings. changeCenter loads them into wnfIndent, taHeader and taFooter, and
   * okWasPressed writes them back only when validation passes.
   */
  private static int indent = DEFAULT_XML_INDENT;
  private static String header = "";
  private static String footer = "";
  protected WholeNumberField wnfIndent = null;
  protected JTextArea taHeader = null;
  protected JTextArea taFooter = null;
  private JPanel pXML = null;

  /**
   * Supplies the output options pane embedded at the bottom of the XML panel. Its own okWasPressed
   * must succeed before an XML configuration is accepted.
   */
  private OptionsDialog optionsDialog = null;

  /**
   * Committed EDI settings. The folder fields are package-visible starting directories for file
   * choosers and are not read in this class.
   */
  private static String delimiterX12 = "";
  private static String dictionaryX12 = "";
  static String ediFolderX12 = EditorFileChooser.DEFAULT_FILECHOOSER_DIR;

  private static String delimiterHIPAA = "";
  private static String dictionaryHIPAA = "";
  static String ediFolderHIPAA = EditorFileChooser.DEFAULT_FILECHOOSER_DIR;

  private static String dictionaryFACT = "";
  static String ediFolderFACT = EditorFileChooser.DEFAULT_FILECHOOSER_DIR;

  private JTextField tfDelimiterX12 = null;
  private FilePanel pDictionaryX12 = null;
  private JPanel pEDIX12 = null;

  private JTextField tfDelimiterHIPAA = null;
  private FilePanel pDictionaryHIPAA = null;
  private JPanel pEDIHIPAA = null;

  private FilePanel pDictionaryFACT = null;
  private JPanel pEDIFACT = null;

  /**
   * Committed JDBC settings. driver stores the combo position, not the name, so it depends on
   * SourceConfigurationDialog.drivers keeping the same order.
   */
  private static String url = "";
  private static int driver = DEFAULT_JDBC_DRIVER;
  private static String userName = "";
  private static String password = "";
  private static String table = "";
  JTextField tfUrl = null;
  JComboBox cbDriver = null;
  JTextField tfUserName = null;
  JPasswordField pfPassword = null;
  protected FilePanel fpTable = null;
  private JPanel pJDBCConnect = null;
  private JPanel pJDBC = null;

  /**
   * Committed HTML settings; mode uses 0 for Form and 1 for Table.
   */
  private static int mode = DEFAULT_HTML_MODE;
  private static String styleSheetHTML = "";
  static String htmlFolder = EditorFileChooser.DEFAULT_FILECHOOSER_DIR;
  private static String headerHTML = "";
  private static String footerHTML = "";
  private JRadioButton rbForm = null;
  private JRadioButton rbTable = null;
  private FilePanel pStyleSheetHTML = null;
  private JTextArea taHeaderHTML = null;
  private JTextArea taFooterHTML = null;
  private JPanel pHTML = null;

  /**
   * Committed GoXML DB settings; indentGo is kept separate from the XML indent but shares its
   * default.
   */
  private static String urlGo = "";
  static String goFolder = EditorFileChooser.DEFAULT_FILECHOOSER_DIR;
  private static String databaseName = "";
  private static String root = "";
  private static String userNameGo = "";
  private static String passwordGo = "";
  private static int indentGo = DEFAULT_XML_INDENT;

  /**
   * Whether a GoXML DB load starts from the document or from the root's DTD. okWasPressed copies
   * the radio states here on every call, and setLoadGoXMLDBFrom can set them directly.
   */
  protected static boolean fromDocument = true;
  protected static boolean fromRoot = false;
  protected JRadioButton rbFromDocument = null;
  protected JRadioButton rbFromRoot = null;

  private FilePanel pUrlGo = null;
  private JTextField  tfDatabaseName = null;
  private JTextField  tfRoot = null;
  private JTextField  tfUserNameGo = null;
  private JPasswordField  pfPasswordGo = null;
  private WholeNumberField wnfIndentGo = null;
  private JPanel pGoXMLDB = null;

  /**
   * Committed CDF settings; align uses 0 for Left and 1 for Right.
   */
  private static String structureCDF = "";
  static String cdfFolder = EditorFileChooser.DEFAULT_FILECHOOSER_DIR;
  private static int align = DEFAULT_CDF_ALIGN;
  private static String padding = "";
  private FilePanel pStructureCDF = null;
  private JRadioButton rbLeft = null;
  private JRadioButton rbRight = null;
  private JTextField tfPadding = null;
  private JPanel pCDF = null;

  private static String structureIDOC = "";
  static String idocFolder = EditorFileChooser.DEFAULT_FILECHOOSER_DIR;
  private FilePanel pStructureIDOC = null;
  private JPanel pIDOC = null;

  /**
   * Placeholder panel for types with no settings, such as CSV and SQL. changeCenter retitles its
   * border with the type name.
   */
  private JPanel pDummy = null;

  /**
   * The wrapper currently installed in pCenter0. changeCenter removes it and builds a new one on
   * each call, so it must always hold the installed wrapper.
   */
  private JPanel pCenter = null;

  /**
   * Root of everything this dialog shows: the type row sits on top and pCenter in the center.
   * getCenter returns it so a host dialog can embed it.
   */
  protected JPanel pCenter0 = null;

  /**
   * Non-null when a host dialog embeds this one. Its class decides which output file okWasPressed
   * checks, whether the input-load error check runs, and which window is repacked.
   */
  protected CuteDialog dialogCalling = null;

  /**
   * When true, okWasPressed runs the full checks, including the output file checks and the
   * overwrite prompt.
   */
  protected boolean validateFields;

  /**
   * calling from GoViewer Target Configuration Pane
   * default is calling from wizard
   */
  protected boolean callingFromTransform = false;

  /**
   * by default disable the Table selection
   */
  protected static boolean loadData;

  /**
   * Creates the dialog with fromWhere 0, so no required-field stars are added.
   */
  public TargetConfigurationDialog (String title,boolean loadJDBC) {
    this(0,title,loadJDBC);
  }

  /**
   * When fromWhere is 1, red stars mark the required JDBC and GoXML DB fields, and labels without
   * a star are widened by a star's width. The file panels also receive fromWhere==1. loadJDBC
   * controls whether the JDBC table row is shown and whether file and table checks apply.
   */
  public TargetConfigurationDialog(int fromWhere,
                                   String title,
                                   boolean loadJDBC) {
    // Modal, owned by the editor frame, so show() blocks until the dialog closes.
    super(GUIUtils.getFrame(), title, true);
    // loadData is static, so the flag from the most recently constructed dialog applies to every
    // instance.
    loadData = loadJDBC;

    lConfigure = new JLabel("Configure your output   ");
    pCenter0 = new JPanel(new BorderLayout());
    pCenter0.setBorder(new EmptyBorder(3,3,3,3));
    getContentPane().add(pCenter0, BorderLayout.CENTER);

    pTypePane = new JPanel ();
    pTypePane.setLayout (new BoxLayout (pTypePane, BoxLayout.X_AXIS));
    pTypePane.setBorder(new EmptyBorder(2,2,2,2));

    JPanel pTypePane1 = new JPanel (new FlowLayout (FlowLayout.LEFT, 0, 0));
    lType = new JLabel ("Select output type: ");

    // The type label gets the width of "Choose Output Structure File: ", so the type row lines up
    // with file rows that carry that label.
    Dimension size = new JLabel(CHOOSE_STRUCTURE+": ").getPreferredSize();
    lType.setPreferredSize(size);
    pTypePane1.add (lType, BorderLayout.WEST);

    String[] types = null;
    // These strings must match the literals compared in changeCenter, okWasPressed and the
    // configuration methods. GOXMLDB is not an item; it is reached through the XML item plus the
    // checkbox.
    types = new String[]{"XML", "EDI X12", "EDI HIPAA",
                         "EDIFACT", "JDBC", "HTML", "CDF",
                         "CSV", "SQL", "IDOC"};
    cbType = new JComboBox(types);
    lType.setDisplayedMnemonic(KeyEvent.VK_S);
    lType.setLabelFor(cbType);
    cbType.setSelectedItem(type);
    // The listener is registered after the initial selection, so that selection does not reach
    // actionPerformed.
    cbType.addActionListener (this);

    pTypePane1.add (cbType, BorderLayout.CENTER);
    
    pTypePane.add(pTypePane1);

    pXMLPane = new JPanel (new BorderLayout());
    pXMLPane.setBorder(new EmptyBorder(0,8,0,0));

    // Never shown here; they keep changeCenter and okWasPressed off null.
    // TargetFileLoadDialog replaces them with the pair it shows.
    rbFromDocument = new JRadioButton("From Document", fromDocument);
    rbFromRoot = new JRadioButton("From Root's DTD", fromRoot);

    ckGoXMLDB = new JCheckBox(GOXMLDB_LABEL);
    // Toggling the checkbox switches type between XML and GOXMLDB in actionPerformed.
    ckGoXMLDB.addActionListener (this);
    pXMLPane.add (ckGoXMLDB, BorderLayout.WEST);

    pTypePane.add(pXMLPane);

    pCenter0.add(pTypePane, BorderLayout.NORTH);

    pXML = new JPanel(new BorderLayout());
    pXML.setBorder(GUIUtils.getCompoundBorder("XML"));

    JPanel pXML1 = new JPanel();
    pXML1.setLayout (new BoxLayout (pXML1, BoxLayout.Y_AXIS));
    pXML.add(pXML1, BorderLayout.NORTH);

    JPanel pIndent = new JPanel(new BorderLayout());
    pIndent.setBorder(new EmptyBorder(2,2,2,2));
    JLabel lIndent = new JLabel("Node Indent: ",JLabel.LEFT);
    pIndent.add(lIndent,BorderLayout.WEST);
    JPanel pWnfIndent = new JPanel (new FlowLayout (FlowLayout.LEFT, 0, 0));
    // Starts from the static indent; changeCenter sets the field again every time the XML panel is
    // shown.
    wnfIndent = new WholeNumberField(indent,4);
    lIndent.setDisplayedMnemonic(KeyEvent.VK_I);
    lIndent.setLabelFor(wnfIndent);
    pWnfIndent.add(wnfIndent);
    pIndent.add(pWnfIndent,BorderLayout.CENTER);
    pXML1.add(pIndent);

    JPanel pHeader = new JPanel(new BorderLayout());
    pHeader.setBorder(new EmptyBorder(2,2,2,2));
    JLabel lHeader = new JLabel("Header: ",JLabel.LEFT);
    pHeader.add(lHeader,BorderLayout.WEST);
    JPanel pTaHeader = new JPanel (new FlowLayout (FlowLayout.LEFT, 0, 0));
    taHeader = new SingleParagraphTextArea(3, 32);
    lHeader.setDisplayedMnemonic(KeyEvent.VK_H);
    lHeader.setLabelFor(taHeader);
    pTaHeader.add(new JScrollPane(taHeader));
    pHeader.add(pTaHeader,BorderLayout.CENTER);
    pXML1.add(pHeader);

    JPanel pFooter = new JPanel(new BorderLayout());
    pFooter.setBorder(new EmptyBorder(2,2,2,2));
    JLabel lFooter = new JLabel("Footer: ",JLabel.LEFT);
    pFooter.add(lFooter,BorderLayout.WEST);
    JPanel pTaFooter = new JPanel (new FlowLayout (FlowLayout.LEFT, 0, 0));
    taFooter = new SingleParagraphTextArea(3, 32);
    lFooter.setDisplayedMnemonic(KeyEvent.VK_F);
    lFooter.setLabelFor(taFooter);
    pTaFooter.add(new JScrollPane(taFooter));
    pFooter.add(pTaFooter,BorderLayout.CENTER);
    pXML1.add(pFooter);

    optionsDialog = new OptionsDialog();
    // The options pane stays hidden until showOutputPane makes it visible.
    JPanel pOutput = optionsDialog.getOutputPane(null);
    pOutput.setBorder(new EmptyBorder(16,0,0,0));
    pOutput.setVisible(false);
    pXML1.add(pOutput);

    // Header and Footer labels take the Node Indent label's width so the three fields start in the
    // same column.
    size = lIndent.getPreferredSize();
    lHeader.setPreferredSize(size);
    lFooter.setPreferredSize(size);

    // In the vertical BoxLayout, left alignment with maximum size set to preferred size keeps each
    // row from stretching across the panel.
    pIndent.setAlignmentX(LEFT_ALIGNMENT);
    pIndent.setMaximumSize(pIndent.getPreferredSize());
    pHeader.setAlignmentX(LEFT_ALIGNMENT);
    pHeader.setMaximumSize(pHeader.getPreferredSize());
    pFooter.setAlignmentX(LEFT_ALIGNMENT);
    pFooter.setMaximumSize(pFooter.getPreferredSize());
    pOutput.setAlignmentX(LEFT_ALIGNMENT);
    pOutput.setMaximumSize(pOutput.getPreferredSize());

    // lStar0 is never added to a panel. Its preferred width is used only to widen labels when
    // fromWhere is 1, so rows without a star line up with rows that have one.
    JLabel lStar0 = new JLabel("*  ",JLabel.LEFT);

    pEDIX12 = new JPanel(new BorderLayout());
    pEDIX12.setBorder(GUIUtils.getCompoundBorder("EDI X12"));

    JPanel pEDIX121 = new JPanel();
    pEDIX121.setLayout (new BoxLayout (pEDIX121, BoxLayout.Y_AXIS));
    pEDIX12.add(pEDIX121, BorderLayout.NORTH);

    JPanel pEDIX122 = new JPanel(new BorderLayout());
    pEDIX122.setBorder(new EmptyBorder(2,2,2,2));
    JLabel lDelimiterX12 = new JLabel(EDI_DELIMITER_LABEL+": ");
    pEDIX122.add(lDelimiterX12, BorderLayout.WEST);
    JPanel pTfDelimiterX12 = new JPanel(new BorderLayout());
    tfDelimiterX12 = new LimitTextField(2,1);
    lDelimiterX12.setDisplayedMnemonic(KeyEvent.VK_S);
    lDelimiterX12.setLabelFor(tfDelimiterX12);
    pTfDelimiterX12.add(tfDelimiterX12, BorderLayout.WEST);
    pEDIX122.add(pTfDelimiterX12, BorderLayout.CENTER);
    pEDIX121.add(pEDIX122);

    // Gets this dialog and the fromWhere==1 flag; its text field holds the dictionary path that
    // okWasPressed checks.
    pDictionaryX12 =
      new X12DictionaryFilePanel(this, fromWhere==1,
                    EDI_DICTIONARY_LABEL+": ",
                    KeyEvent.VK_D,KeyEvent.VK_R);
    pEDIX121.add(pDictionaryX12);

    // The dictionary panel label keeps the plain delimiter-label width, and the delimiter label
    // grows by the star width when fromWhere is 1: for example a 110px label plus a 12px star
    // gives 122px.
    size = lDelimiterX12.getPreferredSize();

    pDictionaryX12.setLabelSize(size);
    if (fromWhere == 1) {
       Dimension size0 = lStar0.getPreferredSize();
       size = new Dimension(size.width+size0.width,size.height);
    }
    lDelimiterX12.setPreferredSize(size);

    pDictionaryX12.setAlignmentX(LEFT_ALIGNMENT);
    pDictionaryX12.setMaximumSize(pDictionaryX12.getPreferredSize());
    pEDIX122.setAlignmentX(LEFT_ALIGNMENT);
    pEDIX122.setMaximumSize(pEDIX122.getPreferredSize());

    pEDIHIPAA = new JPanel(new BorderLayout());
    pEDIHIPAA.setBorder(GUIUtils.getCompoundBorder("EDI HIPAA"));

    JPanel pEDIHIPAA1 = new JPanel();
    pEDIHIPAA1.setLayout (new BoxLayout (pEDIHIPAA1, BoxLayout.Y_AXIS));
    pEDIHIPAA.add(pEDIHIPAA1, BorderLayout.NORTH);

    JPanel pEDIHIPAA2 = new JPanel(new BorderLayout());
    pEDIHIPAA2.setBorder(new EmptyBorder(2,2,2,2));
    JLabel lDelimiterHIPAA = new JLabel(EDI_DELIMITER_LABEL+": ");
    pEDIHIPAA2.add(lDelimiterHIPAA, BorderLayout.WEST);
    JPanel pTfDelimiterHIPAA = new JPanel(new BorderLayout());
    tfDelimiterHIPAA = new LimitTextField(2,1);
    lDelimiterHIPAA.setDisplayedMnemonic(KeyEvent.VK_S);
    lDelimiterHIPAA.setLabelFor(tfDelimiterHIPAA);
    pTfDelimiterHIPAA.add(tfDelimiterHIPAA, BorderLayout.WEST);
    pEDIHIPAA2.add(pTfDelimiterHIPAA, BorderLayout.CENTER);
    pEDIHIPAA1.add(pEDIHIPAA2);

    pDictionaryHIPAA =
      new HIPAADictionaryFilePanel(this, fromWhere==1,
                    EDI_DICTIONARY_LABEL+": ",
                    KeyEvent.VK_D,KeyEvent.VK_R);
    pEDIHIPAA1.add(pDictionaryHIPAA);

    size = lDelimiterHIPAA.getPreferredSize();
    pDictionaryHIPAA.setLabelSize(size);
    if (fromWhere == 1) {
       Dimension size0 = lStar0.getPreferredSize();
       size = new Dimension(size.width+size0.width,size.height);
    }
    lDelimiterHIPAA.setPreferredSize(size);

    pDictionaryHIPAA.setAlignmentX(LEFT_ALIGNMENT);
    pDictionaryHIPAA.setMaximumSize(pDictionaryHIPAA.getPreferredSize());
    pEDIHIPAA2.setAlignmentX(LEFT_ALIGNMENT);
    pEDIHIPAA2.setMaximumSize(pEDIHIPAA2.getPreferredSize());

    pEDIFACT = new JPanel(new BorderLayout());
    pEDIFACT.setBorder(GUIUtils.getCompoundBorder("EDIFACT"));

    JPanel pEDIFACT1 = new JPanel();
    pEDIFACT1.setLayout (new BoxLayout (pEDIFACT1, BoxLayout.Y_AXIS));
    pEDIFACT.add(pEDIFACT1, BorderLayout.NORTH);

    pDictionaryFACT =
      new EDIFACTDictionaryFilePanel(this, fromWhere==1,
                    EDI_DICTIONARY_LABEL+": ",
                    KeyEvent.VK_D,KeyEvent.VK_R);
    pEDIFACT1.add(pDictionaryFACT);

    // Reuses size as left by the HIPAA block, which already includes the star width when fromWhere
    // is 1. Moving the blocks would change this width.
    pDictionaryFACT.setLabelSize(size);

    pDictionaryFACT.setAlignmentX(LEFT_ALIGNMENT);
    pDictionaryFACT.setMaximumSize(pDictionaryFACT.getPreferredSize());

    pJDBC = new JPanel(new BorderLayout());
    pJDBC.setBorder(GUIUtils.getCompoundBorder("JDBC"));

    JPanel pJDBC2 = new JPanel();
    pJDBC2.setLayout (new BoxLayout (pJDBC2, BoxLayout.Y_AXIS));

    JPanel pUrl = new JPanel();
    pUrl.setLayout (new BoxLayout (pUrl, BoxLayout.X_AXIS));
    pUrl.setBorder(new EmptyBorder(2,2,2,2));
    JLabel lUrl = new JLabel (JDBC_URL_LABEL+": ",JLabel.LEFT);
    pUrl.add(lUrl);
    if (fromWhere == 1) {
      JLabel lStar = new JLabel("*  ",JLabel.LEFT);
      lStar.setForeground(Color.red);
      pUrl.add(lStar);
    }
    JPanel pTfUrl = new JPanel(new BorderLayout());
    tfUrl = new CuteTextField (32);
    lUrl.setDisplayedMnemonic(KeyEvent.VK_L);
    lUrl.setLabelFor(tfUrl);
    pTfUrl.add(tfUrl,BorderLayout.WEST);
    pUrl.add(pTfUrl);
    pJDBC2.add(pUrl);

    JPanel pDriver = new JPanel();
    pDriver.setLayout (new BoxLayout (pDriver, BoxLayout.X_AXIS));
    pDriver.setBorder(new EmptyBorder(2,2,2,2));
    JLabel lDriver = new JLabel (JDBC_DRIVER_LABEL+": ",JLabel.LEFT);
    pDriver.add(lDriver);
    if (fromWhere == 1) {
      JLabel lStar = new JLabel("*  ",JLabel.LEFT);
      lStar.setForeground(Color.red);
      pDriver.add(lStar);
    }
    JPanel pCbDriver = new JPanel(new BorderLayout());
    cbDriver = new JComboBox ();
    cbDriver.setEditable (true);
    lDriver.setDisplayedMnemonic(KeyEvent.VK_I);
    lDriver.setLabelFor(cbDriver);
    cbDriver.addActionListener (this);
    pCbDriver.add (cbDriver, BorderLayout.WEST);
    pDriver.add(pCbDriver);
    pJDBC2.add(pDriver);

    JPanel pUserName = new JPanel(new BorderLayout());
    pUserName.setBorder(new EmptyBorder(2,2,2,2));
    JLabel lUserName = new JLabel ("User Name: ",JLabel.LEFT);
    pUserName.add (lUserName,BorderLayout.WEST);
    JPanel pTfUserName = new JPanel(new BorderLayout());
    tfUserName = new CuteTextField (24);
    lUserName.setDisplayedMnemonic(KeyEvent.VK_M);
    lUserName.setLabelFor(tfUserName);
    pTfUserName.add(tfUserName, BorderLayout.WEST);
    pUserName.add(pTfUserName, BorderLayout.CENTER);
    pJDBC2.add(pUserName);

    JPanel pPassword = new JPanel(new BorderLayout());
    pPassword.setBorder(new EmptyBorder(2,2,2,2));
    JLabel lPassword = new JLabel (JDBC_PASSWORD+": ",JLabel.LEFT);
    pPassword.add (lPassword,BorderLayout.WEST);
    JPanel pPfPassword = new JPanel(new BorderLayout());
    pfPassword = new CutePasswordField (24);
    lPassword.setDisplayedMnemonic(KeyEvent.VK_W);
    lPassword.setLabelFor(pfPassword);
    pPfPassword.add(pfPassword, BorderLayout.WEST);
    pPassword.add(pPfPassword, BorderLayout.CENTER);
    pJDBC2.add(pPassword);

    pJDBCConnect = new JPanel(new BorderLayout());

    // The table panel also receives fromWhere itself. Its browse button becomes "List Tables", and
    // it starts hidden.
    fpTable =
      new JDBCTableFilePanel(this, fromWhere, fromWhere==1,
                    JDBC_TABLE_LABEL+": ",KeyEvent.VK_T,KeyEvent.VK_A);
    fpTable.getBrowseButton().setText ("List Tables");
    fpTable.setVisible(false);
    pJDBCConnect.add (fpTable, BorderLayout.CENTER);
    pJDBC2.add(pJDBCConnect);

    pJDBC.add(pJDBC2, BorderLayout.NORTH);

    // The table row is shown only when the dialog was built with loadJDBC true;
    // setJDBCConnectVisible and the file checkbox can change this later.
    pJDBCConnect.setVisible (loadData);

    // Url, Driver and the table label share the User Name label's width. User Name and Password,
    // which get no star, are widened by the star width when fromWhere is 1.
    size = lUserName.getPreferredSize();
    lDriver.setPreferredSize(size);
    lUrl.setPreferredSize(size);
    fpTable.setLabelSize(size);
    if (fromWhere == 1) {
      Dimension size0 = lStar0.getPreferredSize();
      size = new Dimension(size.width+size0.width,size.height);
    }
    lUserName.setPreferredSize(size);
    lPassword.setPreferredSize(size);

    // Gives the driver combo the same width as the URL field so the two inputs align.
    cbDriver.setPreferredSize(tfUrl.getPreferredSize());

    pHTML = new JPanel(new BorderLayout());
    pHTML.setBorder(GUIUtils.getCompoundBorder("HTML"));

    JPanel pHTML1 = new JPanel();
    pHTML1.setLayout (new BoxLayout (pHTML1, BoxLayout.Y_AXIS));
    pHTML.add(pHTML1,BorderLayout.NORTH);

    JPanel pMode = new JPanel(new BorderLayout());
    pMode.setBorder(new EmptyBorder(2,2,2,2));
    JLabel lMode = new JLabel("Mode: ",JLabel.LEFT);
    pMode.add(lMode,BorderLayout.WEST);
    JPanel pRadio = new JPanel ();
    pRadio.setLayout (new BoxLayout (pRadio, BoxLayout.X_AXIS));
    // The group makes Form and Table mutually exclusive.
    ButtonGroup bg01 = new ButtonGroup();
    rbForm = new JRadioButton(HTML_MODE_FORM);
    rbForm.setMnemonic(KeyEvent.VK_M);
    bg01.add(rbForm);
    pRadio.add(rbForm);
    rbTable = new JRadioButton(HTML_MODE_TABLE);
    rbTable.setMnemonic(KeyEvent.VK_L);
    bg01.add(rbTable);
    pRadio.add(rbTable);
    pMode.add (pRadio, BorderLayout.CENTER);
    pHTML1.add(pMode);

    pStyleSheetHTML =
      new HTMLStyleSheetFilePanel(this, "Style Sheet: ",KeyEvent.VK_Y,KeyEvent.VK_W);
    pHTML1.add(pStyleSheetHTML);

    JPanel pHeaderHTML = new JPanel(new BorderLayout());
    pHeaderHTML.setBorder(new EmptyBorder(2,2,2,2));
    JLabel lHeaderHTML = new JLabel("Header: ",JLabel.LEFT);
    pHeaderHTML.add(lHeaderHTML, BorderLayout.WEST);
    JPanel pTaHeaderHTML = new JPanel (new FlowLayout (FlowLayout.LEFT, 0, 0));
    taHeaderHTML = new SingleParagraphTextArea(3, 32);
    lHeaderHTML.setDisplayedMnemonic(KeyEvent.VK_H);
    lHeaderHTML.setLabelFor(taHeaderHTML);
    pTaHeaderHTML.add(new JScrollPane(taHeaderHTML));
    pHeaderHTML.add(pTaHeaderHTML,BorderLayout.CENTER);
    pHTML1.add(pHeaderHTML);

    JPanel pFooterHTML = new JPanel(new BorderLayout());
    pFooterHTML.setBorder(new EmptyBorder(2,2,2,2));
    JLabel lFooterHTML = new JLabel("Footer: ",JLabel.LEFT);
    pFooterHTML.add(lFooterHTML,BorderLayout.WEST);
    JPanel pTaFooterHTML = new JPanel (new FlowLayout (FlowLayout.LEFT, 0, 0));
    taFooterHTML = new SingleParagraphTextArea(3, 32);
    lFooterHTML.setDisplayedMnemonic(KeyEvent.VK_F);
    lFooterHTML.setLabelFor(taFooterHTML);
    pTaFooterHTML.add(new JScrollPane(taFooterHTML));
    pFooterHTML.add(pTaFooterHTML,BorderLayout.CENTER);
    pHTML1.add(pFooterHTML);

    // HTML labels take the style sheet panel's label width so all four rows share one column.
    size = pStyleSheetHTML.getLabelSize();
    lMode.setPreferredSize(size);
    lHeaderHTML.setPreferredSize(size);
    lFooterHTML.setPreferredSize(size);

    pMode.setAlignmentX(LEFT_ALIGNMENT);
    pMode.setMaximumSize(pMode.getPreferredSize());
    pStyleSheetHTML.setAlignmentX(LEFT_ALIGNMENT);
    pStyleSheetHTML.setMaximumSize(pStyleSheetHTML.getPreferredSize());
    pHeaderHTML.setAlignmentX(LEFT_ALIGNMENT);
    pHeaderHTML.setMaximumSize(pHeaderHTML.getPreferredSize());
    pFooterHTML.setAlignmentX(LEFT_ALIGNMENT);
    pFooterHTML.setMaximumSize(pFooterHTML.getPreferredSize());

    pGoXMLDB = new JPanel(new BorderLayout());
    // Titled "XML" because GoXML DB output is XML; changeCenter also uses "XML" in the title pane
    // for GOXMLDB.
    pGoXMLDB.setBorder(GUIUtils.getCompoundBorder("XML"));

    JPanel pGoXMLDB1 = new JPanel();
    pGoXMLDB1.setLayout (new BoxLayout (pGoXMLDB1, BoxLayout.Y_AXIS));
    pGoXMLDB.add(pGoXMLDB1, BorderLayout.NORTH);

    pUrlGo =
      new GoXMLDBUrlFilePanel(this, fromWhere==1,
                    GOXMLDB_URL_LABEL+": ",KeyEvent.VK_L,KeyEvent.VK_W);
    // The URL is typed, not browsed, so the panel's browse button is hidden.
    pUrlGo.getBrowseButton().setVisible(false);
    pGoXMLDB1.add(pUrlGo);

    JPanel pDatabaseName = new JPanel();
    pDatabaseName.setLayout (new BoxLayout (pDatabaseName, BoxLayout.X_AXIS));
    pDatabaseName.setBorder(new EmptyBorder(2,2,2,2));
    JLabel lDatabaseName = new JLabel (GOXMLDB_DATABASE_LABEL+": ",JLabel.LEFT);
    pDatabaseName.add(lDatabaseName);
    if (fromWhere == 1) {
      JLabel lStar = new JLabel("*  ",JLabel.LEFT);
      lStar.setForeground(Color.red);
      pDatabaseName.add(lStar);
    }
    JPanel pTfDatabaseName = new JPanel(new BorderLayout());
    tfDatabaseName = new CuteTextField(24);
    lDatabaseName.setDisplayedMnemonic(KeyEvent.VK_B);
    lDatabaseName.setLabelFor(tfDatabaseName);
    pTfDatabaseName.add(tfDatabaseName,BorderLayout.WEST);
    pDatabaseName.add(pTfDatabaseName);
    pGoXMLDB1.add(pDatabaseName);

    JPanel pRoot = new JPanel();
    pRoot.setLayout (new BoxLayout (pRoot, BoxLayout.X_AXIS));
    pRoot.setBorder(new EmptyBorder(2,2,2,2));
    JLabel lRoot = new JLabel (GOXMLDB_ROOT_LABEL+": ",JLabel.LEFT);
    pRoot.add(lRoot);
    if (fromWhere == 1) {
      JLabel lStar = new JLabel("*  ",JLabel.LEFT);
      lStar.setForeground(Color.red);
      pRoot.add(lStar);
    }
    JPanel pTfRoot = new JPanel(new BorderLayout());
    tfRoot = new CuteTextField(24);
    lRoot.setDisplayedMnemonic(KeyEvent.VK_T);
    lRoot.setLabelFor(tfRoot);
    pTfRoot.add(tfRoot,BorderLayout.WEST);
    pRoot.add(pTfRoot);
    pGoXMLDB1.add(pRoot);

    JPanel pUserNameGo = new JPanel(new BorderLayout());
    pUserNameGo.setBorder(new EmptyBorder(2,2,2,2));
    JLabel lUserNameGo = new JLabel ("User Name: ",JLabel.LEFT);
    pUserNameGo.add (lUserNameGo,BorderLayout.WEST);
    JPanel pTfUserNameGo = new JPanel(new BorderLayout());
    tfUserNameGo = new CuteTextField (16);
    lUserNameGo.setDisplayedMnemonic(KeyEvent.VK_M);
    lUserNameGo.setLabelFor(tfUserNameGo);
    pTfUserNameGo.add(tfUserNameGo, BorderLayout.WEST);
    pUserNameGo.add(pTfUserNameGo, BorderLayout.CENTER);
    pGoXMLDB1.add(pUserNameGo);

    JPanel pPasswordGo = new JPanel(new BorderLayout());
    pPasswordGo.setBorder(new EmptyBorder(2,2,2,2));
    JLabel lPasswordGo = new JLabel (GOXMLDB_PASSWORD+": ",JLabel.LEFT);
    pPasswordGo.add (lPasswordGo,BorderLayout.WEST);
    JPanel pPfPasswordGo = new JPanel(new BorderLayout());
    pfPasswordGo = new CutePasswordField (16);
    lPasswordGo.setDisplayedMnemonic(KeyEvent.VK_A);
    lPasswordGo.setLabelFor(pfPasswordGo);
    pPfPasswordGo.add(pfPasswordGo, BorderLayout.WEST);
    pPasswordGo.add(pPfPasswordGo, BorderLayout.CENTER);
    pGoXMLDB1.add(pPasswordGo);

    JPanel pIndentGo = new JPanel(new BorderLayout());
    pIndentGo.setBorder(new EmptyBorder(2,2,2,2));
    JLabel lIndentGo = new JLabel("Node Indent: ",JLabel.LEFT);
    pIndentGo.add(lIndentGo,BorderLayout.WEST);
    JPanel pWnfIndentGo = new JPanel (new FlowLayout (FlowLayout.LEFT, 0, 0));
    wnfIndentGo = new WholeNumberField(indentGo,4);
    lIndentGo.setDisplayedMnemonic(KeyEvent.VK_I);
    lIndentGo.setLabelFor(wnfIndentGo);
    pWnfIndentGo.add(wnfIndentGo);
    pIndentGo.add(pWnfIndentGo,BorderLayout.CENTER);
    pGoXMLDB1.add(pIndentGo);

    // Database Name sets the width for the URL panel and Root. The unstarred User Name, Password
    // and Indent labels add the star width when fromWhere is 1.
    size = lDatabaseName.getPreferredSize();
    pUrlGo.setLabelSize(size);
    lRoot.setPreferredSize(size);
    if (fromWhere == 1) {
      Dimension size0 = lStar0.getPreferredSize();
      size = new Dimension(size.width+size0.width,size.height);
    }
    lUserNameGo.setPreferredSize(size);
    lPasswordGo.setPreferredSize(size);
    lIndentGo.setPreferredSize(size);

    pCDF = new JPanel(new BorderLayout());
    pCDF.setBorder(GUIUtils.getCompoundBorder("CDF"));

    JPanel pCDF1 = new JPanel();
    pCDF1.setLayout (new BoxLayout (pCDF1, BoxLayout.Y_AXIS));
    pCDF.add(pCDF1, BorderLayout.NORTH);

    pStructureCDF =
      new CDFStructureFilePanel(this, fromWhere==1,
                    CDF_STRUCTURE_LABEL+": ",KeyEvent.VK_T,KeyEvent.VK_W);
    pCDF1.add(pStructureCDF);

    JPanel pAlign = new JPanel(new BorderLayout());
    pAlign.setBorder(new EmptyBorder(2,2,2,2));
    JLabel lAlign = new JLabel("Align: ",JLabel.LEFT);
    pAlign.add(lAlign, BorderLayout.WEST);
    JPanel pRadio2 = new JPanel ();
    pRadio2.setLayout (new BoxLayout (pRadio2, BoxLayout.X_AXIS));
    // The group makes Left and Right mutually exclusive.
    ButtonGroup bg1 = new ButtonGroup();
    rbLeft = new JRadioButton(CDF_ALIGN_LEFT);
    rbLeft.setMnemonic(KeyEvent.VK_L);
    bg1.add(rbLeft);
    pRadio2.add(rbLeft);
    rbRight = new JRadioButton(CDF_ALIGN_RIGHT);
    rbRight.setMnemonic(KeyEvent.VK_H);
    bg1.add(rbRight);
    pRadio2.add(rbRight);
    pAlign.add (pRadio2, BorderLayout.CENTER);
    pCDF1.add(pAlign);

    JPanel pPadding = new JPanel(new BorderLayout());
    pPadding.setBorder(new EmptyBorder(2,2,2,2));
    JLabel lPadding = new JLabel (CDF_PADDING+": ",JLabel.LEFT);
    pPadding.add (lPadding,BorderLayout.WEST);
    JPanel pTfPadding = new JPanel(new BorderLayout());
    tfPadding = new CuteTextField (16);
    lPadding.setDisplayedMnemonic(KeyEvent.VK_G);
    lPadding.setLabelFor(tfPadding);
    pTfPadding.add(tfPadding, BorderLayout.WEST);
    pPadding.add(pTfPadding, BorderLayout.CENTER);
    pCDF1.add(pPadding);

    // Align and Padding follow the structure panel's label width, plus the star width when
    // fromWhere is 1, since neither carries a star.
    size = pStructureCDF.getLabelSize();
    if (fromWhere == 1) {
      Dimension size0 = lStar0.getPreferredSize();
      size = new Dimension(size.width+size0.width,size.height);
    }
    lAlign.setPreferredSize(size);
    lPadding.setPreferredSize(size);

    pIDOC = new JPanel(new BorderLayout());
    pIDOC.setBorder(GUIUtils.getCompoundBorder("IDOC"));

    JPanel pIDOC1 = new JPanel();
    pIDOC1.setLayout (new BoxLayout (pIDOC1, BoxLayout.Y_AXIS));
    pIDOC.add(pIDOC1, BorderLayout.NORTH);

    pStructureIDOC =
      new IDOCStructureFilePanel(this, fromWhere==1,
                    IDOC_STRUCTURE_LABEL+": ",KeyEvent.VK_S,KeyEvent.VK_R);
    pIDOC1.add(pStructureIDOC);

    pDummy = new JPanel();
    JLabel lDummy = new JLabel("No configuration data is necessary.");
    pDummy.add(lDummy);

    // pCenter starts as the dummy so the first changeCenter has a component to remove.
    pCenter = pDummy;

    pCenter0.add(pCenter,BorderLayout.CENTER);

    addOKCancelPaneSeparator();

    // Restores the checkbox from a stored GOXMLDB type. setSelected does not fire an ActionEvent,
    // so changeCenter is not run here.
    ckGoXMLDB.setSelected(type.equals("GOXMLDB"));
  }

  /**
   * Used when the caller fixes the output type; with the row gone, the combo and checkbox can no
   * longer change type.
   */
  public void noTypeSelection() {
    // remove the output type selection
    pCenter0.remove(pTypePane);
  }

  /**
   * Shows or hides the JDBC table row without changing loadData.
   */
  public void setJDBCConnectVisible (boolean visible) {
    pJDBCConnect.setVisible (visible);
  }

  /**
   * Example: with "XML" in the combo and the GoXML DB box checked, type becomes "GOXMLDB"; with
   * "CSV" and the box checked, type stays "CSV".
   */
  private void retainType () {
    // retain the type of label from combo box
    type = (String)cbType.getSelectedItem();
    if (type.equals("XML") && ckGoXMLDB.isSelected()) {
      type = "GOXMLDB";
    }
  }

  /**
   * @param type the output type to show the configuration for
   */
  public void show (String type) {
    // Assigns the shared static type. DTD has no combo entry, so the combo shows XML, and
    // changeCenter then picks the XML panel for DTD.
    this.type = type;
    if (type.equals("XML") || type.equals("DTD")) {
      // display XML for both XML and DTD
      cbType.setSelectedItem("XML");
    } else {
      cbType.setSelectedItem(type);
    }
    show ();
  }

  /**
   * Loads the panel for the current static type before the blocking modal show, so the controls
   * reflect the committed values.
   */
  public void show () {
    changeCenter(type);
    super.show();
  }

  /**
   * Embedding entry point: it records the host used by okWasPressed and actionPerformed, then
   * builds the center for the stored type.
   */
  public JPanel getCenter(CuteDialog dialogCalling) {
    this.dialogCalling = dialogCalling;
    // use default type
    changeCenter(type);
    return pCenter0;
  }

  /**
   * Rebuilds the file row when a subclass supplies one, loads the chosen panel from the statics,
   * wraps it under the "Configure your output" label, and updates the radio visibility, title pane
   * and combo. Unsaved edits in the old panel are lost, because controls are reloaded from the
   * statics.
   */
  public void changeCenter(String type) {
    // remove current center pane
    setType(type);
    pCenter0.remove(pCenter);

    JPanel pCenter1 = null;

    // The file-row logic runs only when pSouth is set; otherwise only the center panel changes.
    if (pSouth != null) {
      debug("callingFromTransform:"+callingFromTransform);
      debug("loadData:"+loadData);
      debug("type:"+type);
      // For these types, a wizard keeps the file-check row but takes the file field out of it, and
      // the table row follows the checkbox. Hosted from a transform, the whole file-check row is
      // removed.
      if (type.equals("GOXMLDB") ||
          type.equals("JDBC") ||
          type.equals("EDIFACT") ||
          type.equals("EDI HIPAA") ||
          type.equals("EDI X12") ||
          type.equals("IDOC") ||
          type.equals("CDF")) {
        if (!callingFromTransform) {
          debug("remove input file for wizard");
          pJDBCConnect.setVisible (cbFileCheck.isSelected());
          pSouth.add(pFileCheck);
          pFileCheck.remove(pFile);
        } else {
          debug("remove load output structure for target pane");
          pSouth.remove(pFileCheck);
        }
      } else {
        // The wizard cannot load HTML or SQL, so the box is unchecked, the file field disabled and
        // the row removed.
        if (!callingFromTransform &&
            (type.equals("HTML") ||
             type.equals("SQL"))) {
          debug("wizard, no support for loading html or sql");
          cbFileCheck.setSelected(false);
          pFile.setEnabled(false);
          pSouth.remove(pFileCheck);
        } else if (pFileCheck.getParent() != null && 
                   pFile.getParent() != null) {
          debug("show output file for target pane or transform dialog");
          if (!(dialogCalling instanceof TransformationDialog)) {
            // don't override the input file for dialogCalling is 
            // TransformationDialog
            pFile.getFileField().setText (TargetFileLoadDialog.getFileName());
          }
          pFileCheck.add(pFile);
        } else {
          debug("pFileCheck.getParent():"+pFileCheck.getParent());
          debug(" pFile.getParent():"+pFile.getParent());
          if (!callingFromTransform) {
            pJDBCConnect.setVisible (cbFileCheck.isSelected());
          }
          if (pFile.getParent() == null) {
            pFileCheck.add(pFile);
          }
          if (pFileCheck.getParent() == null) {
            pSouth.add(pFileCheck);
          }
        }
      }
    }

    // Each branch copies the committed statics into that type's controls and picks the panel, so
    // reopening the dialog shows the last accepted values.
    if (type.equals("XML") || type.equals("DTD")) {
      // display XML for both XML and DTD
      wnfIndent.setValue(indent);
      taHeader.setText(header);
      taFooter.setText(footer);
      // Lets the options dialog load its own controls for the embedded output pane.
      optionsDialog.setControls();
      pCenter1 = pXML;
    } else if (type.equals("EDI X12")) {
      tfDelimiterX12.setText(delimiterX12);
      pDictionaryX12.getFileField().setText(dictionaryX12);
      pCenter1 = pEDIX12;
    } else if (type.equals("EDI HIPAA")) {
      tfDelimiterHIPAA.setText(delimiterHIPAA);
      pDictionaryHIPAA.getFileField().setText(dictionaryHIPAA);
      pCenter1 = pEDIHIPAA;
    } else if (type.equals("EDIFACT")) {
      pDictionaryFACT.getFileField().setText(dictionaryFACT);
      pCenter1 = pEDIFACT;
    } else if (type.equals("JDBC")) {
      tfUrl.setText(url);
      // The model is rebuilt from the shared driver list on every visit. driver must be -1 or a
      // valid position in that list, or setSelectedIndex throws IllegalArgumentException.
      cbDriver.setModel(
        new DefaultComboBoxModel(SourceConfigurationDialog.drivers));
      cbDriver.setSelectedIndex(driver);
      tfUserName.setText(userName);
      pfPassword.setText(password);
      fpTable.getFileField().setText(table);
      pCenter1 = pJDBC;
    } else if (type.equals("HTML")) {
      // default mode form
      rbForm.setSelected(mode == 0);
      // mode 0 selects Form and 1 selects Table; any other value leaves both off, and okWasPressed
      // would then store 1.
      rbTable.setSelected(mode == 1);
      pStyleSheetHTML.getFileField().setText(styleSheetHTML);
      taHeaderHTML.setText(headerHTML);
      taFooterHTML.setText(footerHTML);
      pCenter1 = pHTML;
    } else if (type.equals("GOXMLDB")) {
      pUrlGo.getFileField().setText(urlGo);
      tfDatabaseName.setText(databaseName);
      tfRoot.setText(root);
      tfUserNameGo.setText(userNameGo);
      pfPasswordGo.setText(passwordGo);
      wnfIndentGo.setValue(indentGo);
      pCenter1 = pGoXMLDB;
    } else if (type.equals("CDF")) {
      pStructureCDF.getFileField().setText(structureCDF);
      // default set align to Left
      rbLeft.setSelected(align == 0);
      rbRight.setSelected(align == 1);
      tfPadding.setText(padding);
      pCenter1 = pCDF;
    } else if (type.equals("IDOC")) {
      pStructureIDOC.getFileField().setText(structureIDOC);
      pCenter1 = pIDOC;
    } else {
      pCenter1 = pDummy;
      pDummy.setBorder(GUIUtils.getCompoundBorder(type));
    }

    // create center panel
    pCenter = new JPanel(new BorderLayout());

    JPanel pConfigure = new JPanel();
    pConfigure.setLayout (new BoxLayout (pConfigure, BoxLayout.X_AXIS));
    pConfigure.setBorder(new EmptyBorder(6,2,0,2));
    pConfigure.add(lConfigure);
    pConfigure.add(Box.createHorizontalGlue());
    pCenter.add(pConfigure, BorderLayout.NORTH);
    // end of create center panel

    pCenter.add(pCenter1, BorderLayout.CENTER);
    // put center panel into pCenter0
    pCenter0.add(pCenter,BorderLayout.CENTER);

    // The From Document and From Root's DTD choices apply only to GoXML DB output.
    boolean showRadio = type.equals("GOXMLDB");
    // rbFromDocument and rbFromRoot are used here, in okWasPressed and in actionPerformed. The
    // constructor creates an unshown pair; TargetFileLoadDialog replaces it with the pair it shows.
    rbFromDocument.setVisible(showRadio);
    rbFromRoot.setVisible(showRadio);

    // replace title pane
    addTitlePane(new String[]{type.equals("GOXMLDB")?"XML":type});
    cbType.setSelectedItem(type);
  }

  /**
   * Returns false and keeps the dialog open when the host's input dialog reports an error or
   * validation fails. Otherwise the accepted controls have been copied into the statics and the
   * result of CuteDialog's okWasPressed is returned. For each type, errors are chained with
   * else-if, so only the first problem is reported.
   */
  public boolean okWasPressed() {
    boolean fromWizard = false;
    // A TransformationDialog or WizardDialog host with an input-load error aborts before anything
    // else runs; no message is shown from this method.
    if (dialogCalling instanceof TransformationDialog) {
      if (((TransformationDialog)dialogCalling).getInputLoadDialog().hasError()) {
        return false;
      }
    } else if (dialogCalling instanceof WizardDialog) {
      fromWizard = true;
      if (((WizardDialog)dialogCalling).getInputLoadDialog().hasError()) {
        return false;
      }
    }

    // Copied before validation, so these two flags change even when this OK is rejected.
    fromDocument = rbFromDocument.isSelected();
    fromRoot = rbFromRoot.isSelected();

    debug("validate fields:"+validateFields);
    debug("loadData:"+loadData+","+type);
    StringBuffer err = new StringBuffer();
    File selectedFile = null;
    // JDBC output has no output file, so this branch checks only the connection fields.
    if (type.equals("JDBC")) {
      String tempUrl = tfUrl.getText();
      String tempDriver = cbDriver.getSelectedItem().toString();
      String tempTable = fpTable.getFileField().getText();
      // retrieve input data from controls and validate
      if (validateFields || loadData || fromWizard) {
        if (tempUrl == null || tempUrl.length() == 0) {
          GUIUtils.appendFieldError(err,JDBC_URL_REQUIRED);
        } else if (tempDriver == null || tempDriver.length() == 0) {
          GUIUtils.appendFieldError(err,JDBC_DRIVER_REQUIRED);
        } else if (loadData && (tempTable == null || tempTable.length() == 0)) {
          GUIUtils.appendFieldError(err,JDBC_TABLE_REQUIRED);
        } 
      }
      // update variables if no errors detected
      if (err.length() == 0) {
        url = tempUrl;
        // Copies the combo model back into the shared driver array, including drivers the user
        // typed that actionPerformed appended, so the stored index resolves in getDriver. Null
        // entries stay null.
        DefaultComboBoxModel model = 
          (DefaultComboBoxModel)cbDriver.getModel();
        int count = model.getSize();
        SourceConfigurationDialog.drivers = new String [count];
        for (int n=0;n<count;n++) {
           debug(" model.getElementAt(n):"+model.getElementAt(n));
           if (model.getElementAt(n) != null) {
             SourceConfigurationDialog.drivers[n] = 
               model.getElementAt(n).toString();
           }
        }
        driver = cbDriver.getSelectedIndex();
        userName = tfUserName.getText();
        password = new String (pfPassword.getPassword());
        table = tempTable;
      }
    } else {
      // if it is called from TransformationDialog, use
      // output file field to override the default output file
      if (dialogCalling instanceof TransformationDialog) {
        selectedFile = new File(pFile.getFileField().getText());
      } else {
        selectedFile = new File(TargetFileLoadDialog.getFileName());
      }

      boolean inputFileValid = true;
      boolean inputFileFound = true;

      // A null result from appendDefaultDataTypeExtension marks the file as invalid before any
      // prompt or existence check.
      if (EditorUtils.appendDefaultDataTypeExtension(selectedFile.toString(),
                                                     type) == null) {
        inputFileValid = false;
      // when validating, prompt to overwrite the file if it exists
      } else if (!validateFields || EditorUtils.promptToOverwrite(selectedFile)) {
        // only check if the file exists when data is to be loaded
        if (loadData) {
          // Example: with loadData true, a blank path is invalid, and a path that does not exist
          // on disk gives "<path> file cannot be found.".
          if (selectedFile == null || selectedFile.toString().trim().length() == 0) {
            inputFileValid = false;
          } else if (!EditorUtils.fileExists(selectedFile)) {
            inputFileFound = false;
          }
        }
      } else {
        inputFileValid = false;
      }

      // A missing file is reported before an invalid one. The invalid-file message asks for the
      // output file under a TransformationDialog host and for the structure file otherwise.
      if (type.equals("XML")) {
        if (validateFields || loadData) {
          if (!inputFileFound) {
            GUIUtils.appendFieldError(err,selectedFile+" file cannot be found.");
          } else if (!inputFileValid) {
            if (dialogCalling instanceof TransformationDialog) { // goviewer
              GUIUtils.appendFieldError(err,XML_FILE_REQUIRED);
            } else { // goviewer wizard
               GUIUtils.appendFieldError(err,XML_STRUCTURE_REQUIRED);
            }
          }
        }
        if (err.length() == 0) {
          // update variables if no errors detected
          indent = wnfIndent.getValue();
          header = taHeader.getText();
          footer = taFooter.getText();
          // Runs only after indent, header and footer were stored; a rejection from the options
          // dialog returns false without a message from here.
          if (!optionsDialog.okWasPressed()) return false;
        }
      } else if (type.equals("CSV")) {
        if (validateFields || loadData) {
          if (!inputFileFound) {
            GUIUtils.appendFieldError(err,selectedFile+" file cannot be found.");
          } else if (!inputFileValid) {
            if (dialogCalling instanceof TransformationDialog) { // goviewer
              GUIUtils.appendFieldError(err,CSV_FILE_REQUIRED);
            } else { // goviewer wizard
               GUIUtils.appendFieldError(err,CSV_STRUCTURE_REQUIRED);
            }
          }
        }
        // nothing in optionsDialog
      } else if (type.equals("EDI X12")) {
        // With validateFields, the output file is checked before the dictionary. Without it, a
        // load or a wizard checks only the dictionary: a blank path asks for one, and a path that
        // does not exist names the missing file.
        String tempDic = pDictionaryX12.getFileField().getText();
        if (validateFields) {
          if (!inputFileFound) {
            GUIUtils.appendFieldError(err,selectedFile+" file cannot be found.");
          } else if (!inputFileValid) {
            GUIUtils.appendFieldError(err,EDI_X12_FILE_REQUIRED);
          } else if (tempDic.trim().length() == 0) {
            GUIUtils.appendFieldError(err,EDI_X12_DICTIONARY_REQUIRED);
          } else if (!EditorUtils.fileExists(new File(tempDic))) {
            GUIUtils.appendFieldError(err,tempDic+" file cannot be found.");
          }
        } else if (loadData || fromWizard) {
          // a non transaction driven dictionary will always be required
          if (tempDic.trim().length() == 0) {
            GUIUtils.appendFieldError(err,EDI_X12_DICTIONARY_REQUIRED);
          } else if (!EditorUtils.fileExists(new File(tempDic))) {
            GUIUtils.appendFieldError(err,tempDic+" file cannot be found.");
          }
        }
        // update variables if no errors detected
        if (err.length() == 0) {
          // The delimiter is saved as typed; it is never validated.
          delimiterX12 = tfDelimiterX12.getText();
          dictionaryX12 = tempDic;
        }
      } else if (type.equals("EDI HIPAA")) {
        // Same checks as EDI X12, using the HIPAA dictionary.
        String tempDic = pDictionaryHIPAA.getFileField().getText();
        if (validateFields) {
          if (!inputFileFound) {
            GUIUtils.appendFieldError(err,selectedFile+" file cannot be found.");
          } else if (!inputFileValid) {
            GUIUtils.appendFieldError(err,EDI_HIPAA_FILE_REQUIRED);
          } else if (tempDic.trim().length() == 0) {
            GUIUtils.appendFieldError(err,EDI_HIPAA_DICTIONARY_REQUIRED);
          } else if (!EditorUtils.fileExists(new File(tempDic))) {
            GUIUtils.appendFieldError(err,tempDic+" file cannot be found.");
          }
        } else if (loadData || fromWizard) {
          // a non transaction driven dictionary will always be required
          if (tempDic.trim().length() == 0) {
            GUIUtils.appendFieldError(err,EDI_HIPAA_DICTIONARY_REQUIRED);
          } else if (!EditorUtils.fileExists(new File(tempDic))) {
            GUIUtils.appendFieldError(err,tempDic+" file cannot be found.");
          }
        }
        // update variables if no errors detected
        if (err.length() == 0) {
          delimiterHIPAA = tfDelimiterHIPAA.getText();
          dictionaryHIPAA = tempDic;
        }
      } else if (type.equals("EDIFACT")) {
        // Same checks as EDI X12; EDIFACT has no delimiter field.
        String tempDic = pDictionaryFACT.getFileField().getText();
        if (validateFields) {
          if (!inputFileFound) {
            GUIUtils.appendFieldError(err,selectedFile+" file cannot be found.");
          } else if (!inputFileValid) {
            GUIUtils.appendFieldError(err,EDI_FACT_FILE_REQUIRED);
          } else if (tempDic.trim().length() == 0) {
            GUIUtils.appendFieldError(err,EDI_FACT_DICTIONARY_REQUIRED);
          } else if (!EditorUtils.fileExists(new File(tempDic))) {
            GUIUtils.appendFieldError(err,tempDic+" file cannot be found.");
          }
        } else if (loadData || fromWizard) {
          // a non transaction driven dictionary will always be required
          if (tempDic.trim().length() == 0) {
            GUIUtils.appendFieldError(err,EDI_FACT_DICTIONARY_REQUIRED);
          } else if (!EditorUtils.fileExists(new File(tempDic))) {
            GUIUtils.appendFieldError(err,tempDic+" file cannot be found.");
          }
        }
        // update variables if no errors detected
        if (err.length() == 0) {
          dictionaryFACT = tempDic;
        }
      } else if (type.equals("HTML")) {
        // HTML checks only the output file, and only with validateFields; the style sheet path is
        // saved as typed.
        if (validateFields) {
          if (!inputFileFound) {
            GUIUtils.appendFieldError(err,selectedFile+" file cannot be found.");
          } else if (!inputFileValid) {
            GUIUtils.appendFieldError(err,HTML_FILE_REQUIRED);
          }
        }
        // update variables if no errors detected
        if (err.length() == 0) {
          // Form maps to 0 and anything else to 1.
          mode = rbForm.isSelected() ? 0 : 1;
          styleSheetHTML = pStyleSheetHTML.getFileField().getText();
          headerHTML = taHeaderHTML.getText();
          footerHTML = taFooterHTML.getText();
        }
      } else if (type.equals("GOXMLDB")) {
        String tempUrl = pUrlGo.getFileField().getText();
        String tempDatabaseName = tfDatabaseName.getText();
        String tempRoot = tfRoot.getText();
        // retrieve input data from controls and validate
        if (validateFields || loadData || fromWizard) {
          if (tempUrl == null || tempUrl.trim().length() == 0) {
            GUIUtils.appendFieldError(err,GOXMLDB_URL_REQUIRED);
          } else if (tempDatabaseName == null ||
                     tempDatabaseName.trim().length() == 0) {
            GUIUtils.appendFieldError(err,GOXMLDB_DATABASE_REQUIRED);
          } else if (tempRoot == null || tempRoot.trim().length() == 0) {
            GUIUtils.appendFieldError(err,GOXMLDB_ROOT_REQUIRED);
          } 
        }
        // update variables if no errors detected
        if (err.length() == 0) {
          urlGo = tempUrl;
          databaseName = tempDatabaseName;
          root = tempRoot;
          userNameGo = tfUserNameGo.getText();
          passwordGo = new String (pfPasswordGo.getPassword());
          indentGo = wnfIndentGo.getValue();
        }
      } else if (type.equals("CDF")) {
        String tempStr = pStructureCDF.getFileField().getText();
        if (validateFields) {
          if (!inputFileFound) {
            GUIUtils.appendFieldError(err,selectedFile+" file cannot be found.");
          } else if (!inputFileValid) {
            GUIUtils.appendFieldError(err,CDF_FILE_REQUIRED);
          } else if (tempStr.trim().length() == 0) {
            GUIUtils.appendFieldError(err,CDF_STRUCTURE_REQUIRED);
          } else if (!EditorUtils.fileExists(new File(tempStr))) {
            GUIUtils.appendFieldError(err,tempStr+" file cannot be found.");
          }
        } else if (loadData  || fromWizard) {
          // a structure file will always be required
          if (tempStr.trim().length() == 0) {
            GUIUtils.appendFieldError(err,CDF_STRUCTURE_REQUIRED);
          } else if (!EditorUtils.fileExists(new File(tempStr))) {
            GUIUtils.appendFieldError(err,tempStr+" file cannot be found.");
          }
        }
        // update variables if no errors detected
        if (err.length() == 0) {
          structureCDF = tempStr;
          // Left maps to 0 and anything else to 1.
          align = rbLeft.isSelected() ? 0 : 1;
          padding = tfPadding.getText();
        }
      } else if (type.equals("IDOC")) {
        String tempStructure = pStructureIDOC.getFileField().getText();
        if (validateFields) {
          if (!inputFileFound) {
            GUIUtils.appendFieldError(err,selectedFile+" file cannot be found.");
          } else if (!inputFileValid) {
            GUIUtils.appendFieldError(err,IDOC_FILE_REQUIRED);
          } else if (tempStructure.trim().length() == 0) {
            GUIUtils.appendFieldError(err,IDOC_STRUCTURE_REQUIRED);
          } else if (!EditorUtils.fileExists(new File(tempStructure))) {
            GUIUtils.appendFieldError(err,tempStructure+" file cannot be found.");
          }
        } else if (loadData || fromWizard) {
          // a structure file will always be required
          if (tempStructure.trim().length() == 0) {
            GUIUtils.appendFieldError(err,IDOC_STRUCTURE_REQUIRED);
          } else if (!EditorUtils.fileExists(new File(tempStructure))) {
            GUIUtils.appendFieldError(err,tempStructure+" file cannot be found.");
          }
        }
        // update variables if no errors detected
        if (err.length() == 0) {
          structureIDOC = tempStructure;
        }
      }
    }
    // Types that match no branch, such as SQL and DTD, never add errors here and are accepted.
    if (err.length() > 0) {
      GUIUtils.showErrorMessage(GUIUtils.getFrame(), err);
      return false;
    }

    // Keeps the path typed in a TransformationDialog host as transFileName, which getTransFileName
    // then prefers over the default name.
    if (dialogCalling instanceof TransformationDialog) {
      setTransFileName(pFile.getFileField().getText());
    }

    return super.okWasPressed();
  }

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    // The driver combo is editable: a typed driver that is not yet in the model is appended, so
    // okWasPressed keeps it. For example, typing a new class name and pressing Enter adds it as
    // the last item.
    if (source.equals (cbDriver)) {
      DefaultComboBoxModel model = (DefaultComboBoxModel)cbDriver.getModel();
      Object item = model.getSelectedItem();
      if (item != null && model.getIndexOf(item) == -1) {
        model.addElement (item);
      }
    } else if (source.equals (cbType) || source.equals(ckGoXMLDB)) {
      // A combo change reads the type through retainType, then shows the GoXML DB checkbox only
      // for XML and GOXMLDB.
      if (source.equals (cbType)) {
        retainType ();
        // show the GoXML DB option for XML only
        if (type.equals("XML") || type.equals("GOXMLDB")) {
          if (pXMLPane.getParent() == null) {
            pTypePane.add(pXMLPane);
          }
        } else {
          pTypePane.remove(pXMLPane);
        }
      } else {
        // The checkbox switches between GOXMLDB and XML without consulting the combo.
        type = ckGoXMLDB.isSelected() ? "GOXMLDB" : "XML";
      }
      // change center with actual interface change
      changeCenter(type);  // Changes the panel to correct one.
      // repaint main dialog
      if (dialogCalling == null) {
        invalidate ();
        repaint ();
        pack ();
      } else {
        dialogCalling.invalidate ();
        if (dialogCalling instanceof TransformationDialog) {
          ((TransformationDialog)dialogCalling).changeTitlePane();
        }
        dialogCalling.repaint ();
        dialogCalling.pack ();
      }
    } else if (source.equals(cbFileCheck)) {
      // One checkbox enables the file field, the table row and both GoXML DB load-source radios
      // together.
      pFile.setEnabled (cbFileCheck.isSelected());
      pJDBCConnect.setVisible (cbFileCheck.isSelected());
      rbFromDocument.setEnabled(cbFileCheck.isSelected());
      rbFromRoot.setEnabled(cbFileCheck.isSelected());
    
      if (dialogCalling == null) {
        invalidate();
        repaint();
        pack();
      } else {
        dialogCalling.invalidate();
        dialogCalling.repaint();
        dialogCalling.pack();
      }
    }
  }

  /**
   * Makes the XML panel's output options pane visible, passing the host to the options dialog.
   */
  public void showOutputPane(CuteDialog dialogCalling) {
    optionsDialog.getOutputPane(dialogCalling).setVisible(true);
  }

  public OptionsDialog getOptionsDialog() {
    return optionsDialog;
  }

  /**
   * These static getters return the committed values from the last accepted OK,
   * setConfigurationValues or initConfigurationValues, not what is currently typed in the
   * controls.
   */
  public static int getIndent() {
    return indent;
  }

  public static String getHeader() {
    return header;
  }

  public static String getFooter() {
    return footer;
  }

  public static String getDictionaryX12() {
    return dictionaryX12;
  }

  public static String getDelimiterX12() {
    return delimiterX12;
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

  public static String getUrlJDBC() {
    return url;
  }

  /**
   * Resolves the stored index against the shared driver array; any exception, such as a null array
   * or an index past its end, yields null.
   */
  public static String getDriver() {
    try {
      return SourceConfigurationDialog.drivers[driver];
    } catch (Exception ex) {
    }
    return null;
  }

  public static String getUserNameJDBC() {
    return userName;
  }

  public static String getPasswordJDBC() {
    return password;
  }

  public static String getTable() {
    return table;
  }

  /**
   * 0 returns "Form"; any other stored value returns "Table".
   */
  public static String getMode() {
    return mode == 0 ? HTML_MODE_FORM : HTML_MODE_TABLE;
  }

 public static String getStyleSheetHTML() {
    return styleSheetHTML;
  }

  public static String getHeaderHTML() {
    return headerHTML;
  }

  public static String getFooterHTML() {
    return footerHTML;
  }

  /**
   * Stored by okWasPressed from the From Document radio, or forced true by setLoadGoXMLDBFrom.
   */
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

  public static int getIndentGoXMLDB() {
    return indentGo;
  }

  public static String getStructureCDF() {
    return structureCDF;
  }

  /**
   * 0 returns "Left"; any other stored value returns "Right".
   */
  public static String getAlign() {
    return align == 0 ? CDF_ALIGN_LEFT : CDF_ALIGN_RIGHT;
  }

  public static String getPadding() {
    return padding;
  }

  public static String getStructureIDOC() {
    return structureIDOC;
  }

  /**
   * Can return "GOXMLDB" or "DTD" as well as the combo items.
   */
  public static String getDataType() {
    return type;
  }

  /**
   * sets the default target engine type
   */
  public static void setType(String aType) {
    type = aType;
  }

  /**
   * Appends one Parameter line per setting of aType; types without settings, such as CSV and SQL,
   * append nothing. The JDBC table is written only when Editor.writeProjectTemplateData() is true.
   * GOXMLDB starts with a goxmldb=true marker, which setConfigurationValues turns back into the
   * GOXMLDB type.
   */
  public static void getConfigurationValues(StringBuffer aSb, String aType) {
    if (aType.equals("XML")) {
       // add a parameter tag for indent and header and footer
      appendParameterElement(aSb,XML_INDENT,getIndent()+"");
      appendParameterElement(aSb,XML_HEADER,getHeader());
      appendParameterElement(aSb,XML_FOOTER,getFooter());
    } else if (aType.equals("CDF")) {
      appendParameterElement(aSb,CDF_STRUCTURE,getStructureCDF());
      appendParameterElement(aSb,CDF_ALIGN,getAlign());
      appendParameterElement(aSb,CDF_PADDING,getPadding());
    } else if (aType.equals("IDOC")) {
      appendParameterElement(aSb,IDOC_STRUCTURE,getStructureIDOC());
    } else if (aType.equals("JDBC")) {
      appendParameterElement(aSb,JDBC_URL,getUrlJDBC());
      appendParameterElement(aSb,JDBC_DRIVER,getDriver());
      appendParameterElement(aSb,JDBC_USERNAME,getUserNameJDBC());
      appendParameterElement(aSb,JDBC_PASSWORD,getPasswordJDBC());
      if (Editor.writeProjectTemplateData()) {
        appendParameterElement(aSb,JDBC_TABLE,getTable());
      }
    } else if (aType.equals("EDI X12")) {
      appendParameterElement(aSb,EDI_DELIMITER,getDelimiterX12());
      appendParameterElement(aSb,EDI_DICTIONARY,getDictionaryX12());
    } else if (aType.equals("EDIFACT")) {
      appendParameterElement(aSb,EDI_DICTIONARY,getDictionaryFACT());
    } else if (aType.equals("EDI HIPAA")) {
      appendParameterElement(aSb,EDI_DELIMITER,getDelimiterHIPAA());
      appendParameterElement(aSb,EDI_DICTIONARY,getDictionaryHIPAA());
    } else if (aType.equals("HTML")) {
      appendParameterElement(aSb,HTML_MODE,getMode());
      appendParameterElement(aSb,HTML_STYLE,getStyleSheetHTML());
      appendParameterElement(aSb,HTML_HEADER,getHeaderHTML());
      appendParameterElement(aSb,HTML_FOOTER,getFooterHTML());
    } else if (aType.equals("GOXMLDB")) {
      appendParameterElement(aSb,"goxmldb","true");
      appendParameterElement(aSb,GOXMLDB_URL,getUrlGoXMLDB());
      appendParameterElement(aSb,GOXMLDB_USERNAME,getUserNameGoXMLDB());
      appendParameterElement(aSb,GOXMLDB_PASSWORD,getPasswordGoXMLDB());
      appendParameterElement(aSb,GOXMLDB_DATABASE,getDatabaseName());
      appendParameterElement(aSb,GOXMLDB_ROOT,getRoot());
      appendParameterElement(aSb,GOXMLDB_INDENT,getIndentGoXMLDB()+"");
    }
  }

  /**
   * Example: name "Indent" and value "4" append six spaces then <Parameter name="Indent"
   * value="4"/> and a newline. Only the value goes through encodeXMLSafeString; the name is
   * appended unchanged.
   */
  private static void appendParameterElement (StringBuffer aSb,
                                              String aName,
                                              String aValue) {
    aSb.append ("  ").
        append ("  ").
        append ("  ").
        append ("<").
        append ("Parameter").
        append (" ").
        append ("name").
        append ("=\"").
        append (aName).append ("\" ").
        append ("value").
        append ("=\"").
        append (EditorUtils.encodeXMLSafeString(aValue)).
        append ("\"/>\n");
  }

  /**
   * Sets the type first, then reads every child named Parameter (any case), decoding its name and
   * value attributes. A missing attribute stays "", and a repeated one keeps its last value. The
   * stored settings for the current type are overwritten parameter by parameter, and unknown names
   * are ignored.
   */
  public static void setConfigurationValues(List aChildren, String aType) {
     setType(aType);
    for (int c=0; c <aChildren.size(); c++) {
      Element child = (Element)aChildren.get(c);
      if (child.getName().equalsIgnoreCase("Parameter")) {
        debug(" -<Parameter>");
        List attributes = child.getAttributes();
        String name = "", value = "";
        for (int i = 0; i < attributes.size(); i++) {
          Attribute attribute = (Attribute)attributes.get(i);
          String attrValue = EditorUtils.decodeXMLSafeString(attribute.getValue());
          if (attribute.getName().equalsIgnoreCase ("name")) {
            debug("  *name="+(name=attrValue));
          } else if (attribute.getName().equalsIgnoreCase ("value")) {
            debug("  *value="+(value=attrValue));
          } 
        }
        // XML and GOXMLDB share one branch. A goxmldb parameter switches the shared type to
        // GOXMLDB mid-loop, and later parameters still land in this branch.
        if (type.equals("XML") ||
            type.equals("GOXMLDB")) {
          if (name.equalsIgnoreCase(XML_HEADER)) {
            header = value;
          } else if (name.equalsIgnoreCase(XML_FOOTER)) {
            footer = value;
          // set url, dbname, password, username and root to goxml for GoXMLDB
          } else if (name.equalsIgnoreCase(GOXMLDB_URL)) {
            urlGo = value;
          } else if (name.equalsIgnoreCase(GOXMLDB_DATABASE)) {
            databaseName = value;
          } else if (name.equalsIgnoreCase(GOXMLDB_PASSWORD)) {
            passwordGo = value;
          } else if (name.equalsIgnoreCase(GOXMLDB_USERNAME)) {
            userNameGo = value;
          } else if (name.equalsIgnoreCase(GOXMLDB_ROOT)) {
            root = value;
          } else if (name.equalsIgnoreCase("goxmldb")) {
            TargetConfigurationDialog.setType("GOXMLDB");
          } 
          // Separate ifs, not else-if: since the match ignores case, a parameter named "Indent" or
          // "indent" sets both indentGo and indent. For example, value "2" sets both to 2, and
          // value "abc" sets both to 0.
          if (name.equalsIgnoreCase(GOXMLDB_INDENT)) {
            try {
              // A value that is not a whole number falls back to 0; the debug line prints the
              // previous value.
              indentGo = new Integer (value).intValue();
            } catch (Exception e) {
              debug("indentGo is not number:"+indentGo);
              indentGo = 0;
            }
          }
          if (name.equalsIgnoreCase(XML_INDENT)) {
            try {
              indent = new Integer (value).intValue();
            } catch (Exception e) {
              debug("indent is not number:"+indent);
              indent = 0;
            }
          }
        } else if (type.equals("CDF")) {
          if (name.equalsIgnoreCase(CDF_STRUCTURE)) {
            structureCDF = value;
          } else if (name.equalsIgnoreCase(CDF_ALIGN)) {
              // An empty Align value keeps the previous alignment; exactly "Left" gives 0, and
              // anything else, including "left", gives 1.
              if (value.length() != 0) {
                align = value.equals(CDF_ALIGN_LEFT) ? 0 : 1;
              } 
              // don't set align if it is empty
          } else if (name.equalsIgnoreCase(CDF_PADDING)) {
            padding = value;
          }
        } else if (type.equals("IDOC")) {
          if (name.equalsIgnoreCase(IDOC_STRUCTURE)) {
            structureIDOC = value;
          }
        } else if (type.equals("JDBC")) {
          if (name.equalsIgnoreCase(JDBC_URL)) {
            url = value;
          } else if (name.equalsIgnoreCase(JDBC_DRIVER)) {
            // The driver name from the file is passed to
            // SourceConfigurationDialog.updateDriverIndex, and its result is kept as the index.
            driver = SourceConfigurationDialog.updateDriverIndex(value);
          } else if (name.equalsIgnoreCase(JDBC_USERNAME)) {
            userName = value;
          } else if (name.equalsIgnoreCase(JDBC_PASSWORD)) {
            password = value;
          } else if (name.equalsIgnoreCase(JDBC_TABLE)) {
            table = value;
          }
        } else if (type.equals("EDI X12")) {
          if (name.equalsIgnoreCase(EDI_DELIMITER)) {
            delimiterX12 = value;
          } else if (name.equalsIgnoreCase(EDI_DICTIONARY)) {
            dictionaryX12 = value;
          }
        } else if (type.equals("EDIFACT")) {
          if (name.equalsIgnoreCase(EDI_DICTIONARY)) {
            dictionaryFACT = value;
          }
        } else if (type.equals("EDI HIPAA")) {
          if (name.equalsIgnoreCase(EDI_DELIMITER)) {
            delimiterHIPAA = value;
          } else if (name.equalsIgnoreCase(EDI_DICTIONARY)) {
            dictionaryHIPAA = value;
          }
        } else if (type.equals("HTML")) {
          if (name.equalsIgnoreCase(HTML_MODE)) {
            // Exactly "Form" gives 0; any other value, including an empty one, gives 1.
            mode = value.equals(HTML_MODE_FORM) ? 0 : 1;
          } else if (name.equalsIgnoreCase(HTML_STYLE)) {
            styleSheetHTML = value;
          } else if (name.equalsIgnoreCase(HTML_HEADER)) {
            headerHTML = value;
          } else if (name.equalsIgnoreCase(HTML_FOOTER)) {
            footerHTML = value;
          }
        }
      }
    }
  }

  /**
   * Resets every stored setting to its default and the type to XML, and clears transFileName.
   * fromDocument, fromRoot and loadData keep their current values.
   */
  public static void initConfigurationValues() {
    setType("XML");
    indent = DEFAULT_XML_INDENT;
    structureCDF = "";
    align = DEFAULT_CDF_ALIGN;
    padding = "";
    url = "";
    driver = DEFAULT_JDBC_DRIVER;
    userName = "";
    password = "";
    table = "";
    delimiterX12 = "";
    delimiterHIPAA = "";
    dictionaryX12 = "";
    dictionaryHIPAA = "";
    dictionaryFACT = "";
    mode = DEFAULT_HTML_MODE;
    styleSheetHTML = "";
    urlGo = "";
    databaseName = "";
    userNameGo = "";
    passwordGo = "";
    indentGo = DEFAULT_XML_INDENT;
    root = "";
    header = "";
    footer = "";
    headerHTML = "";
    footerHTML = "";
    structureIDOC = "";
    transFileName = null;
  }

  /**
   * Turns on the stricter checks in okWasPressed, which include the output-file checks and the
   * overwrite prompt.
   */
  protected void setValidateFields (boolean aValue) {
    this.validateFields = aValue;
  }

  /**
   * Null means no path was taken from a TransformationDialog host; getTransFileName then falls
   * back to the editor's default.
   */
  private static String transFileName = null;

  public static String getTransFileName() {
    debug("fileName:"+transFileName);
    if (transFileName == null) {
      // The fallback depends on the current shared type, so the default name follows whichever
      // type was set last.
      return Editor.getDefaultOutputFileName(type);
    }
    return transFileName;
  }

  public static void setTransFileName(String aFileName) {
    transFileName = aFileName;
  }

  /**
   * "DTD" in any case sets fromRoot; any other value, including null, sets fromDocument. Neither
   * branch clears the other flag, so after "dtd" both flags can be true.
   */
  public static void setLoadGoXMLDBFrom(String aValue) {
    if (aValue != null && aValue.equalsIgnoreCase("DTD")) {
      fromRoot = true;
    } else {
      // always default to fromDocument
      fromDocument = true;
    }
  }
}
