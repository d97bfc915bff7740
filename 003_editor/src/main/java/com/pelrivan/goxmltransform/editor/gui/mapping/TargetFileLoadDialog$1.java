package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.EditorFileChooser;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

class TargetFileLoadDialog$1 extends FilePanel {
    private final TargetFileLoadDialog outer;

    TargetFileLoadDialog$1(TargetFileLoadDialog outer, boolean required, String label, int labelWidth, int fieldWidth) {
        super(required, label, labelWidth, fieldWidth);
        this.outer = outer;
    }

    /**
     * Opens a load chooser when loadData is set, otherwise a save chooser; the picked path is
     * written to the field and to the per-type map.
     */
    public void onBrowse(ActionEvent aEvent) {

        // A fresh chooser is built each time, starting where the previous one was left, or at "."
        // the first time.
        if (TargetFileLoadDialog.outputDataFileChooser == null) {
            TargetFileLoadDialog.outputDataFileChooserDir = ".";
        } else {
            TargetFileLoadDialog.outputDataFileChooserDir = TargetFileLoadDialog.outputDataFileChooser.getCurrentDirectory().toString();
        }
        TargetFileLoadDialog.outputDataFileChooser = new EditorFileChooser(TargetFileLoadDialog.outputDataFileChooserDir);
        int result = 0;
        boolean saveDialog = false;
        if (TargetConfigurationDialog.loadData) {
            TargetFileLoadDialog.outputDataFileChooser.setDialogTitle("Open");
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
            // Only the open dialog requires the file to exist; a save target may be new.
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
            outer.pFile.getFileField().setText(file.toString());
            TargetFileLoadDialog.setFileName(file.toString());
            // Lays out again whichever window holds the panel: this dialog, or the calling dialog,
            // whose title pane is also refreshed when it is a TransformationDialog.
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
