/*
 * Builds the dialog for choosing an input type and the file or files that give the input
 * structure, on top of the shared source configuration dialog. The chosen type lives in the shared
 * static SourceConfigurationDialog.type. File names live in static fields: a map from type to
 * single file name, a list for multi-input XML files and a list of appended single XML files.
 * Because these are static, a later dialog refills its fields from what an earlier one stored.
 * actionPerformed swaps the single-file panel, the multi-file panels or the wizard table as the
 * type changes and lays the dialog out again. okWasPressed copies the field values back into the
 * static state before delegating to the base class, and initAll clears that state.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.EditorFileChooser;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class SourceFileLoadDialog extends SourceConfigurationDialog {
  public static final String ERROR_INVALID_INPUT_FILE = "Input file is invalid.";

  protected JLabel lType = null;

  private JComboBox cbType = null;
  private JCheckBox ckGoXMLDB = null;
  protected JPanel pXMLPane = null;
  protected JPanel pTypePane = null;
  protected JPanel pNorth = null;
  protected JPanel pSouth = null;
  /**
   * Keyed by the type string current at the time of the call, so each type remembers its own
   * single file name; getFileName turns a missing entry into "".
   */
  private static HashMap mapFileName = new HashMap();
  
  /**
   * Slot n holds the text of pFiles[n] in multi-input XML mode; its size sets how many file panels
   * the next dialog builds.
   */
  private static ArrayList listFileNames = new ArrayList();
  /**
   * Grows by one on each OK in single-file XML mode with structure loading ticked, unless the
   * caller is a TransformationDialog.
   */
  private static ArrayList listAppendedFileNames = new ArrayList();
  
  private boolean fileChecked = false;
  protected JCheckBox cbFileCheck = null;
  FilePanel pFile = null;
  FilePanel pFiles[] = null;
  private JPanel pMulti = null;
  private boolean showMultiFiles = false;
  private InputsTable inputsTable = null;

  private JPanel pMultiWizard = null;
  private JCheckBox ckMultiInput = null;
  private JPanel pCkMultiInput = null;

  /**
   * Static, so the value from the last dialog also steers the filters in onBrowseFile.
   */
  protected static boolean loadData = false;
  private static EditorFileChooser inputDataFileChooser;
  private static String inputDataFileChooserDir;
  /**
   * okWasPressed compares this with the type at OK time to decide whether the remembered file
   * lists belong to another type; the constructor defaults it to "XML" when it is null.
   */
  private String savedType = SourceConfigurationDialog.type;

  public SourceFileLoadDialog(boolean showMultiFiles, boolean aLoadData, int fromWhere) {
    super(fromWhere, "Load and Configure Input Items");
    if(savedType==null)savedType="XML";
    // The base class's file panel is dropped; pFile or the multi-file panels take its place
    // through showFilePanel.
    pCenter0.remove(super.getFilePanel());

    if (fromWhere == 0) {
      chkValidateX12.setVisible(false);
      chkValidateHIPAA.setVisible(false);
      chkValidateFACT.setVisible(false);
    }

    loadData = aLoadData;

    this.showMultiFiles = showMultiFiles;

    pTypePane = new JPanel();
    pTypePane.setLayout(new BoxLayout(pTypePane, BoxLayout.X_AXIS));
    pTypePane.setBorder(new EmptyBorder(2, 2, 2, 2));
    JPanel pTypePane1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

    // XML, EDI X12, EDI HIPAA, EDIFACT, JDBC, CDF, CSV, IDOC
    lType = new JLabel("Select input type: ");
    pTypePane1.add(lType, BorderLayout.WEST);
    cbType = new JComboBox(new String[] { "XML", "EDI X12", "EDI HIPAA", "EDIFACT", "JDBC", "CDF", "CSV", "IDOC" });
    lType.setDisplayedMnemonic('S');
    lType.setLabelFor(cbType);
    cbType.addActionListener(this);

    pTypePane1.add(cbType, BorderLayout.CENTER);
    pTypePane.add(pTypePane1);

    pXMLPane = new JPanel(new BorderLayout());
    pXMLPane.setBorder(new EmptyBorder(0, 8, 0, 0));
    ckGoXMLDB = new JCheckBox("GoXML DB");
    ckGoXMLDB.addActionListener(this);
    pXMLPane.add(ckGoXMLDB, BorderLayout.WEST);

    pTypePane.add(pXMLPane);
    pTypePane.setAlignmentX(Component.LEFT_ALIGNMENT);
    pNorth = new JPanel();
    pNorth.setLayout(new BoxLayout(pNorth, BoxLayout.Y_AXIS));
    // In multi-input mode the type row is never added, so the type cannot be changed there.
    if (!multiInput)
      pNorth.add(pTypePane);
    pCenter0.add(pNorth, BorderLayout.NORTH);

    pSouth = new JPanel();
    pSouth.setLayout(new BoxLayout(pSouth, BoxLayout.Y_AXIS));
    cbFileCheck = new JCheckBox("Load Input Structure", fileChecked);
    cbFileCheck.setMnemonic('L');
    cbFileCheck.addActionListener(this);
    cbFileCheck.setAlignmentX(Component.LEFT_ALIGNMENT);
    pSouth.add(cbFileCheck);

    JPanel pRadio = new JPanel();
    pRadio.setLayout(new BoxLayout(pRadio, BoxLayout.X_AXIS));
    pRadio.setAlignmentX(Component.LEFT_ALIGNMENT);
    ButtonGroup bg = new ButtonGroup();
    rbFromDocument = new JRadioButton("From Document", SourceConfigurationDialog.fromDocument);
    rbFromDocument.setMnemonic('D');
    bg.add(rbFromDocument);
    pRadio.add(rbFromDocument);
    rbFromRoot = new JRadioButton("From Root's DTD", SourceConfigurationDialog.fromRoot);
    rbFromRoot.setMnemonic('R');
    bg.add(rbFromRoot);
    pRadio.add(rbFromRoot);
    pSouth.add(pRadio);

    // fromWhere 1 forces structure loading and hides its checkbox; other values except 2 force and
    // disable it only in multi-input mode; fromWhere 2 hides it and shows the south panel only for
    // multi-input.
    if (fromWhere != 2) {
      pCenter0.add(pSouth, BorderLayout.SOUTH);

      if (fromWhere == 1) {
        cbFileCheck.setSelected(true);
        fileChecked = true;
        cbFileCheck.setVisible(false);
      }
      else {
        if (multiInput) {
          cbFileCheck.setSelected(true);
          fileChecked = true;
          cbFileCheck.setEnabled(false);
        }
      }
    }
    else {
      if (multiInput) {
        pCenter0.add(pSouth, BorderLayout.SOUTH);
      }
      cbFileCheck.setVisible(false);
    }

    // Later code calls type.equals directly, so a null type is replaced before any of it runs.
    if (SourceConfigurationDialog.type == null)
      SourceConfigurationDialog.type = "XML";

    pMulti = new JPanel();
    pMulti.setLayout(new BoxLayout(pMulti, BoxLayout.Y_AXIS));
    String f = "Choose Input Structure File";
    
    if(fromWhere == 2) {
    	f = "Input Transformation File";
        // fromWhere 2 builds one panel per remembered file; other callers get one extra panel for
        // the next file. Example: two remembered names and fromWhere 0 give three panels with
        // lastCnt 2, so panels 0 and 1 are disabled and panel 2 is editable; fromWhere 2 gives two
        // panels, both disabled.
        pFiles = new FilePanel[listFileNames.size()];
    } else {
        pFiles = new FilePanel[listFileNames.size() + (showMultiFiles ? 1 : 1)];
    }

    int files = pFiles.length;
    int lastCnt = fromWhere == 2 ? files : files - 1;
    // Without showMultiFiles only the last slot is built and earlier slots stay null; okWasPressed
    // and actionPerformed loop from the same start index, so they never touch those slots.
    for (int n = showMultiFiles ? 0 : Math.max(0, files - 1); n < files; n++) {
      final int m = n;

      // Panel n gets the digit key n + 1 as mnemonic, matching its label number.
      pFiles[n] = new FilePanel(f + " " + (n + 1) + ": ", KeyEvent.VK_1 + n) {
        public void onBrowse(java.awt.event.ActionEvent e) {
          String retFile = onBrowseFile();
          if (retFile != null)
            pFiles[m].getFileField().setText(retFile);
        }

      };
      // files prior to last must be disabled
      if (files > 1) {
        if (n < lastCnt) {
          pFiles[n].setEnabled(false);
        }
      }
      pMulti.add(pFiles[n]);
    }
    pMulti.setAlignmentX(Component.LEFT_ALIGNMENT);
    pMulti.setMaximumSize(pMulti.getPreferredSize());

    pFile = new FilePanel((fromWhere == 1), 
    		(fromWhere != 2 ? 
    				"Choose Input Structure File" :
    					"Input Transformation File")
    		+ ": ", KeyEvent.VK_I) {
      public void onBrowse(java.awt.event.ActionEvent e) {
        String retFile = onBrowseFile();
        if (retFile != null)
          pFile.getFileField().setText(retFile);
      }
    };
    pFile.setEnabled(fileChecked);
    // pFile's label width is copied to the type label and the configuration row so their fields
    // line up.
    Dimension size = pFile.getLabelSize();
    lType.setPreferredSize(size);

    pFile.setAlignmentX(Component.LEFT_ALIGNMENT);
    pFile.setMaximumSize(pFile.getPreferredSize());

    pFileConfig.setLabelSize(size);

    ckMultiInput = new JCheckBox("Multi Input Files", multiInput);
    ckMultiInput.setMnemonic('M');
    ckMultiInput.addActionListener(this);
    pCkMultiInput = new JPanel();
    pCkMultiInput.setLayout(new BoxLayout(pCkMultiInput, BoxLayout.X_AXIS));
    pCkMultiInput.setBorder(new EmptyBorder(5, 2, 0, 0));
    pCkMultiInput.add(ckMultiInput);
    pCkMultiInput.setAlignmentX(Component.LEFT_ALIGNMENT);
    pCkMultiInput.setMaximumSize(pCkMultiInput.getPreferredSize());

    pMultiWizard = new JPanel();

    // Used only when the caller is a WizardDialog; its browse button goes through this dialog's
    // onBrowseFile, so the same filters apply.
    inputsTable = new InputsTable(true) {
      public String onBrowseFile() {
        return SourceFileLoadDialog.this.onBrowseFile();
      }
    };
    JScrollPane spInputs = new JScrollPane(inputsTable);
    spInputs.setPreferredSize(new Dimension(500, 200));
    spInputs.getViewport().setBackground(inputsTable.getBackground());
    pMultiWizard.add(spInputs);
    pMultiWizard.setAlignmentX(Component.LEFT_ALIGNMENT);
    pMultiWizard.setMaximumSize(pMultiWizard.getPreferredSize());

    // The checkbox is set before the combo box because selecting an item can fire cbType's
    // listener, whose retainType turns "XML" into "GOXMLDB" only when the checkbox is ticked.
    ckGoXMLDB.setSelected(SourceConfigurationDialog.type.equals("GOXMLDB"));
    cbType.setSelectedItem(SourceConfigurationDialog.type);
    if (fromWhere != 2)
      fpTable.setVisible(true);
    // The document/DTD choice is shown only for the GOXMLDB type and usable only while structure
    // loading is on.
    rbFromDocument.setVisible(SourceConfigurationDialog.type.equals("GOXMLDB"));
    rbFromRoot.setVisible(SourceConfigurationDialog.type.equals("GOXMLDB"));
    rbFromDocument.setEnabled(fileChecked);
    rbFromRoot.setEnabled(fileChecked);
  }

  /**
   * Opens a fresh chooser in the directory of the previous one, or in "." the first time, sets
   * filters by input type and returns the path of an existing file, or null on cancel or a missing
   * file. The filter calls and their order differ by type; for XML they also depend on loadData
   * and Editor.multiInput.
   */
  final String onBrowseFile() {
    String retFile = null;
    if (inputDataFileChooser == null)
      inputDataFileChooserDir = ".";
    else
      inputDataFileChooserDir = inputDataFileChooser.getCurrentDirectory().toString();

    inputDataFileChooser = new EditorFileChooser(inputDataFileChooserDir);
    String inputType = SourceConfigurationDialog.type;
    if (inputType.equals("XML")) {
      if (loadData) {
        if (Editor.multiInput) {
          inputDataFileChooser.setFilter(inputType, false);
        }
        else {
          inputDataFileChooser.setFilter("*.*", false);
          inputDataFileChooser.setFilter(EditorFileChooser.EXT_DTD, true);
          inputDataFileChooser.setFilter(inputType, true);
        }
      }
      else {
        inputDataFileChooser.setFilter("*.*", false);
        inputDataFileChooser.setFilter(inputType, true);
      }
    }
    else {
      if (inputType.equals("CSV")) {
        inputDataFileChooser.setFilter("*.*", false);
        inputDataFileChooser.setFilter(inputType, true);
      }
      else {
        if (inputType.equals("CDF"))
          inputDataFileChooser.setCDFFilter();
        else {
          if (inputType.equals("IDOC")) {
            inputDataFileChooser.setFilter("*.*", false);
          }
          else {
            if (inputType.equals("EDI X12") || inputType.equals("EDIFACT") || inputType.equals("EDI HIPAA")) {
              inputDataFileChooser.setFilter("*.*", false);

            }
            else
              inputDataFileChooser.setFilter(inputType, false);
          }
        }
      }
    }
    if (inputDataFileChooser.showOpenDialog(GUIUtils.getFrame()) == JFileChooser.APPROVE_OPTION) {
      File file = inputDataFileChooser.getSelectedFile();
      if (EditorUtils.fileExists(file)) {
        retFile = file.toString();
        // With no calling dialog this dialog is re-laid out itself; otherwise it is embedded, so
        // the host is re-packed, and a TransformationDialog host also gets its title pane
        // refreshed.
        if (dialogCalling == null) {
          invalidate();
          repaint();
          pack();
        }
        else {
          dialogCalling.invalidate();
          if (dialogCalling instanceof TransformationDialog)
            ((TransformationDialog)dialogCalling).changeTitlePane();
          dialogCalling.repaint();
          dialogCalling.pack();
        }
      }
      else
        GUIUtils.showErrorMessage(GUIUtils.getFrame(), ERROR_INVALID_INPUT_FILE);
    }
    return retFile;
  }

  public void noTypeSelection() {
    pNorth.remove(pTypePane);
  }

  /**
   * Copies the combo choice into the shared type; XML with the GoXML DB box ticked becomes
   * "GOXMLDB".
   */
  private void retainType() {
    SourceConfigurationDialog.type = (String)cbType.getSelectedItem();
    if (SourceConfigurationDialog.type.equals("XML") && ckGoXMLDB.isSelected())
      SourceConfigurationDialog.type = "GOXMLDB";
  }

  public boolean okWasPressed() {

    // A type change since construction clears both lists, so file names kept for one type are not
    // offered for another.
    if (!savedType.equals(SourceConfigurationDialog.type)) {

      listFileNames.clear();
      listAppendedFileNames.clear();
    }

    // A hidden checkbox (fromWhere 1 or 2) leaves loadData at the value given to the constructor.
    if (cbFileCheck.isVisible())
      loadData = cbFileCheck.isSelected();
    if (loadData) {
      if (multiInput && SourceConfigurationDialog.type.equals("XML")) {
        if (dialogCalling == null || !(dialogCalling instanceof WizardDialog)) {
          int files = pFiles.length;
          // set replaces an existing slot; at the list's end it throws and the catch appends
          // instead. Example: with two stored names, panel 2 fails set(2) and add stores its text
          // at index 2.
          for (int n = showMultiFiles ? 0 : Math.max(0, files - 1); n < files; n++) {
            String fileName = pFiles[n].getFileField().getText();
            try {
              listFileNames.set(n, fileName);
            }
            catch (Exception ex) {
              listFileNames.add(fileName);
            }
          }
        }
        else {
          // In the wizard the table's inputs replace the whole list.
          listFileNames = inputsTable.getInputs();
        }
      }
      else {
        setFileName(pFile.getFileField().getText());
        if (!(dialogCalling instanceof TransformationDialog))
          if (SourceConfigurationDialog.type.equals("XML"))
            if (cbFileCheck.isSelected())
              listAppendedFileNames.add(pFile.getFileField().getText());
      }
    }
    // Stored on Editor so onBrowseFile chooses XML filters for the right mode next time.
    Editor.multiInput = multiInput;

    fileChecked = cbFileCheck.isSelected();

    return super.okWasPressed();
  }

  /**
   * The type is reapplied after the base class has built the centre panel, which can fire the
   * combo listener and lay out the matching file panel.
   */
  public JPanel getCenter(CuteDialog dialogCalling) {
    JPanel pCenterReturn = super.getCenter(dialogCalling);
    cbType.setSelectedItem(SourceConfigurationDialog.type);
    return pCenterReturn;
  }

  /**
   * Removes every file-panel variant, then adds exactly one: the multi-file panels or the wizard
   * table for multi-input XML, else pFile; the getParent checks keep a panel from being added
   * twice.
   */
  private void showFilePanel() {
    removeFilePanel();
    if (multiInput && SourceConfigurationDialog.type.equals("XML")) {
      if (!(dialogCalling instanceof WizardDialog))
        pSouth.add(pMulti);
      else if (dialogCalling instanceof WizardDialog && pMultiWizard.getParent() == null)
        pSouth.add(pMultiWizard);
    }
    else {
      if (pFile.getParent() == null)
        pSouth.add(pFile);
    }
  }

  private void removeFilePanel() {
    pSouth.remove(pFile);
    pSouth.remove(pMulti);
    pSouth.remove(pCkMultiInput);
    pSouth.remove(pMultiWizard);
  }

  /**
   * Type and GoXML DB changes rebuild panels and refill fields, a multi-input change swaps the
   * file panel, the structure checkbox only toggles controls and returns without relayout, and
   * anything else goes to the base class.
   */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source.equals(cbType) || source.equals(ckGoXMLDB)) {
      if (source.equals(cbType)) {
        retainType();
        if (SourceConfigurationDialog.type.equals("XML") || SourceConfigurationDialog.type.equals("GOXMLDB")) {
          if (pXMLPane.getParent() == null) {
            pTypePane.add(pXMLPane);
          }
        }
        else
          pTypePane.remove(pXMLPane);

        // Since && binds tighter than ||, CDF and IDOC hide the file panel only outside a
        // TransformationDialog, while GOXMLDB, JDBC and the three EDI types always hide it.
        // Example: CDF inside a TransformationDialog shows the file panel.
        if ((dialogCalling instanceof TransformationDialog) == false
            && (SourceConfigurationDialog.type.equals("CDF") || SourceConfigurationDialog.type.equals("IDOC"))
            || SourceConfigurationDialog.type.equals("GOXMLDB") || SourceConfigurationDialog.type.equals("JDBC") ||
            SourceConfigurationDialog.type.equals("EDI X12") || SourceConfigurationDialog.type.equals("EDI HIPAA")
            || SourceConfigurationDialog.type.equals("EDIFACT"))
          removeFilePanel();
        else
          showFilePanel();
      }
      else {
        if (ckGoXMLDB.isSelected() == false) {
          SourceConfigurationDialog.type = "XML";
          showFilePanel();
        }
        else {
          SourceConfigurationDialog.type = "GOXMLDB";
          removeFilePanel();
        }
      }
      // The configuration file row appears only outside the wizard, in single-input mode and for
      // types other than JDBC and GOXMLDB.
      if (SourceConfigurationDialog.type != null && (dialogCalling instanceof WizardDialog) == false && multiInput == false
          && SourceConfigurationDialog.type.equals("JDBC") == false
          && SourceConfigurationDialog.type.equals("GOXMLDB") == false) {
        pNorth.add(pFileConfig);
      }
      else
        pNorth.remove(pFileConfig);

      // Fields are refilled from stored values for the new type, so switching back to a type
      // restores its file name.
      pFile.getFileField().setText(getFileName());
      pFileConfig.getFileField().setText(SourceConfigurationDialog.getTransFileName());
      int files = pFiles.length;
      for (int n = showMultiFiles ? 0 : Math.max(0, files - 1); n < files; n++) {
        try {
          // Slots past the list's end throw and are skipped, keeping their current text.
          pFiles[n].getFileField().setText(listFileNames.get(n).toString());
        }
        catch (Exception ex) {
        }
      }
    }
    else {
      if (source.equals(ckMultiInput)) {
        multiInput = ckMultiInput.isSelected();
        showFilePanel();
      }
      else if (source.equals(cbFileCheck)) {
        pFile.setEnabled(cbFileCheck.isSelected());
        rbFromDocument.setEnabled(cbFileCheck.isSelected());
        rbFromRoot.setEnabled(cbFileCheck.isSelected());
        return;
      }
      else {
        super.actionPerformed(e);
        return;
      }
    }
    // Runs for type, GoXML DB and multi-input changes; the host or this dialog is re-laid out as
    // in onBrowseFile.
    changeCenter(SourceConfigurationDialog.type);
    if (dialogCalling == null) {
      invalidate();
      repaint();
      pack();
    }
    else {
      dialogCalling.invalidate();
      if (dialogCalling instanceof TransformationDialog)
        ((TransformationDialog)dialogCalling).changeTitlePane();
      dialogCalling.repaint();
      dialogCalling.pack();
    }
  }

  public static String getFileName() {
    String fileName = (String)(mapFileName.get(SourceConfigurationDialog.type));
    return (fileName == null) ? "" : fileName;
  }

  public static void setFileName(String fileName) {
    mapFileName.put(SourceConfigurationDialog.type, fileName);
  }

  public FilePanel getFilePanel() {
    return pFile;
  }

  /**
   * Returns the static list itself, so changes made by callers also change what the next dialog
   * builds.
   */
  public static ArrayList getListFileNames() {

    return listFileNames;
  }

  public static ArrayList getListAppendedFileNames() {

    return listAppendedFileNames;
  }

  public static void setListAppendedFileNames(ArrayList alist) {
    listAppendedFileNames = alist;
  }

  public static void setListFileNames(ArrayList alist) {
    listFileNames = alist;
  }

  /**
   * Only the current type's single file name is blanked; names stored under other types stay in
   * the map.
   */
  public static void initAll() {
    getListFileNames().clear();
    setFileName("");
    getListAppendedFileNames().clear();
  }

}
