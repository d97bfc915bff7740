/*
 * A target configuration dialog that adds a "Load Output Structure" checkbox, two radio buttons
 * shown only for GOXMLDB, and an output file panel. File names are kept per output type in a
 * static map keyed by the static type: the constructor and show fill the field from that map, and
 * okWasPressed and a browse write back to it. The fromWhere argument picks the layout: 2 hides the
 * checkbox and radio buttons and keeps the file panel enabled, while 1 makes the file required.
 * Browsing opens an open dialog when loadData is set and a save dialog otherwise.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.EditorFileChooser;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class TargetFileLoadDialog extends TargetConfigurationDialog {

    protected JTextField getFileNameField() {
        return pFile.getFileField();
    }

    private static final boolean DEBUG = false;

    // Error messages
    public static final String ERROR_INVALID_OUTPUT_FILE = "Please select output file.";

    /**
     * Keyed by the static type, so each output type keeps its own file name, shared by every
     * dialog instance.
     */
    private static HashMap mapFileName = new HashMap();

    /**
     * A new chooser is built on each browse; only the directory of the previous one is carried
     * over, through outputDataFileChooserDir.
     */
    static EditorFileChooser outputDataFileChooser = null;
    static String outputDataFileChooserDir;

    //----------------------------------------------------------
    static void debug(String aValue) {
    }

    //----------------------------------------------------------------------------------------
    public TargetFileLoadDialog(boolean noType, boolean aLoadData, int fromWhere) {
        super(fromWhere, "Load and Configure Output Items", true);

        loadData = aLoadData;

        if (noType) {
            noTypeSelection();
        }
        pFileCheck = new JPanel();
        pFileCheck.setLayout(new BoxLayout(pFileCheck, BoxLayout.Y_AXIS));
        
        // A value of 2 marks the dialog as opened from a transformation.
        callingFromTransform = (fromWhere == 2);
        
        // "Load Output Structure" checkbox
        cbFileCheck = new JCheckBox("Load Output Structure", fileChecked);
        cbFileCheck.setMnemonic(KeyEvent.VK_L);
        cbFileCheck.setAlignmentX(Component.LEFT_ALIGNMENT);
        cbFileCheck.addActionListener(this);
        //radio buttons
        JPanel pRadio = new JPanel();
        pRadio.setLayout(new BoxLayout(pRadio, BoxLayout.X_AXIS));
        pRadio.setAlignmentX(Component.LEFT_ALIGNMENT);
        ButtonGroup bg = new ButtonGroup();
        rbFromDocument = new JRadioButton("From Document", fromDocument);
        rbFromDocument.setMnemonic(KeyEvent.VK_D);
        bg.add(rbFromDocument);
        pRadio.add(rbFromDocument);
        rbFromRoot = new JRadioButton("From Root\'s DTD", fromRoot);
        rbFromRoot.setMnemonic(KeyEvent.VK_R);
        bg.add(rbFromRoot);
        pRadio.add(rbFromRoot);
        //add to panel
        if (fromWhere != 2) {
	        pFileCheck.add(cbFileCheck);
	        pFileCheck.add(pRadio);
        }
        
        // Structure file
        pFile = new OutputFilePanel(this, fromWhere == 1, (fromWhere == 2 ? "Select Output File" : "Choose Output Structure File") + ": ", KeyEvent.VK_C, KeyEvent.VK_O);

        pFileCheck.add(pFile);
        // Outside mode 2 the file panel follows the checkbox state; in mode 2 its enabled state is
        // left untouched.
        if (fromWhere != 2)
          pFile.setEnabled(fileChecked);
        
        pNorth = new JPanel();
        pNorth.setLayout(new BoxLayout(pNorth, BoxLayout.Y_AXIS));
        pSouth = new JPanel();
        pSouth.setLayout(new BoxLayout(pSouth, BoxLayout.Y_AXIS));

        if (!noType) {
            pNorth.add(pTypePane);
        }

        // For JDBC and GOXMLDB the file section is not added, so pFile has no parent and
        // okWasPressed stores an empty name.
        if (!"JDBC".equals(getDataType()) && !"GOXMLDB".equals(getDataType())) {
            pSouth.add(pFileCheck);
        }

        // Gives the type label the file label's width so both rows line up.
        lType.setPreferredSize(pFile.getLabelSize());

        // Left-justify the elements
        pTypePane.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Capping the maximum size at the preferred size keeps BoxLayout from stretching the panel
        // across the dialog.
        pTypePane.setMaximumSize(pTypePane.getPreferredSize());
        
        pFile.setAlignmentX(Component.LEFT_ALIGNMENT);
        pFile.setMaximumSize(pFile.getPreferredSize());
        pCenter0.add(pNorth, "North");
        pCenter0.add(pSouth, "South");
        // Fills the field with the name stored for the type current at construction, or "" if
        // none.
        pFile.getFileField().setText(TargetFileLoadDialog.getFileName());
        if (fromWhere != 2)
          fpTable.setVisible(true);
        // The radio buttons are shown only for GOXMLDB and are enabled only while the structure is
        // to be loaded.
        rbFromDocument.setVisible(type.equals("GOXMLDB"));
        rbFromRoot.setVisible(type.equals("GOXMLDB"));
        rbFromDocument.setEnabled(fileChecked);
        rbFromRoot.setEnabled(fileChecked);
    } // end of TargetFileLoadDialog(boolean noType, boolean aLoadData, int fromWhere)

    //----------------------------------------------------------
    public void show(String type) {
        // The field is refilled from the map under the static type as it stands before super.show
        // runs.
        pFile.getFileField().setText(TargetFileLoadDialog.getFileName());

        super.show(type);
    } // end of show(String type)

    //----------------------------------------------------------
    public boolean okWasPressed() {
        // Unchecking stores an empty name for the current type and clears loadData, which turns
        // the next browse into a save dialog. A type whose file field is out of the dialog (EDI,
        // IDOC, CDF, JDBC) stores an empty name too, not the field's old text.
        if (cbFileCheck != null) {
            fileChecked = cbFileCheck.isSelected();
            TargetFileLoadDialog.setFileName(fileChecked && pFile.getParent() != null ? pFile.getFileField().getText() : "");
            loadData = fileChecked;
        }

        return super.okWasPressed();
    } // end of okWasPressed()

    /**
     * A type with no entry gives "" rather than null; e.g. after initAll for "XML", switching to a
     * type never set also gives "".
     */
    public static String getFileName() {
        String fileName = (String) mapFileName.get(type);

        return fileName == null ? "" : fileName;
    }

    public FilePanel getFilePanel(){
        return pFile;
    }

    /**
     * Overwrites the entry for the current static type only.
     */
    public static void setFileName(String fileName) {
        mapFileName.put(type, fileName);
    }

    /**
     * Resets just the current type's entry; names stored under other types stay in the map.
     */
    public static void initAll() {
        setFileName("");
    }

    /**
     * A static nested class, so it reaches the dialog through the explicit outer reference.
     */
    private static class OutputFilePanel extends FilePanel {
        private final TargetFileLoadDialog outer;

        OutputFilePanel(TargetFileLoadDialog outer, boolean required, String label, int mnemonic, int buttonMnemonic) {
            super(required, label, mnemonic, buttonMnemonic);
            this.outer = outer;
        }

        public void onBrowse(ActionEvent aEvent) {

            // The first browse starts in "."; later ones reuse the previous chooser's current
            // directory.
            if (TargetFileLoadDialog.outputDataFileChooser == null) {
                TargetFileLoadDialog.outputDataFileChooserDir = ".";
            } else {
                TargetFileLoadDialog.outputDataFileChooserDir = TargetFileLoadDialog.outputDataFileChooser.getCurrentDirectory().toString();
            }
            TargetFileLoadDialog.outputDataFileChooser = new EditorFileChooser(TargetFileLoadDialog.outputDataFileChooserDir);
            int result = 0;
            boolean saveDialog = false;
            // The loadData flag, which okWasPressed sets from the checkbox, decides between
            // opening an existing file and naming one to save.
            if (TargetConfigurationDialog.loadData) {
                TargetFileLoadDialog.outputDataFileChooser.setDialogTitle("Open");
                // XML adds a DTD filter before the XML one; other types add only a filter on their
                // own type. The save branch filters on getDataType() instead of type.
                if( TargetConfigurationDialog.type.equals("XML") ){
                    TargetFileLoadDialog.outputDataFileChooser.setFilter("*.*", false);
                    TargetFileLoadDialog.outputDataFileChooser.setFilter(EditorFileChooser.EXT_DTD, true); 
                    TargetFileLoadDialog.outputDataFileChooser.setFilter(TargetConfigurationDialog.type, true);
                }else{
                    TargetFileLoadDialog.outputDataFileChooser.setFilter("*.*", false);
                    TargetFileLoadDialog.outputDataFileChooser.setFilter(TargetConfigurationDialog.type, true);
                }
                result = TargetFileLoadDialog.outputDataFileChooser.showOpenDialog(GUIUtils.getFrame());
            } else {
                TargetFileLoadDialog.outputDataFileChooser.setDialogTitle("SaveAs");
                TargetFileLoadDialog.outputDataFileChooser.setFilter(TargetConfigurationDialog.getDataType(), true);
                saveDialog = true;
                result = TargetFileLoadDialog.outputDataFileChooser.showSaveDialog(GUIUtils.getFrame());
            }

            if (result == JFileChooser.APPROVE_OPTION) {
                File file = TargetFileLoadDialog.outputDataFileChooser.getSelectedFile();
                // Existence is checked only for the open dialog, since a save may name a file that
                // does not exist yet.
                if ((!saveDialog) && !EditorUtils.fileExists(file)) {
                    GUIUtils.showErrorMessage(GUIUtils.getFrame(), "The file you have chosen is either invalid or does not exist. Please enter a valid file.");
                    return;
                }
                // A name without an extension gets the lower-cased type added, e.g. "out" with
                // getDataType() returning "XML" becomes "out.xml".
                if( EditorUtils.getFileExtention(file) == null) {
                    String  fileName = file.toString() + "." + TargetConfigurationDialog.getDataType().toLowerCase();
                    file = new File(fileName);
                }
                TargetFileLoadDialog.debug("file:" + file);
                // Updates the field and the per-type map together, so show and okWasPressed see
                // the same name.
                outer.pFile.getFileField().setText(file.toString());
                TargetFileLoadDialog.setFileName(file.toString());
                // Without a calling dialog this dialog is repacked; otherwise the calling dialog
                // is, and a TransformationDialog also has its title pane refreshed to show the new
                // file.
                if (outer.dialogCalling == null) {
                    invalidate();
                    repaint();
                    outer.pack();
                } else {
                    outer.dialogCalling.invalidate();
                    if (outer.dialogCalling instanceof TransformationDialog)
                        ((TransformationDialog) outer.dialogCalling).changeTitlePane();
                    outer.dialogCalling.repaint();
                    outer.dialogCalling.pack();
                }
            }
        }
    }

} // end of class
