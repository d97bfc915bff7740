package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.EditorFileChooser;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;

import java.awt.event.ActionEvent;

class TargetConfigurationDialog$7 extends FilePanel {
    private final TargetConfigurationDialog outer;

    TargetConfigurationDialog$7(TargetConfigurationDialog outer, boolean required, String label, int labelWidth, int fieldWidth) {
        super(required, label, labelWidth, fieldWidth);
        this.outer = outer;
    }

    /**
     * Opens the chooser at the last picked path, kept statically in cdfFolder so every dialog
     * instance shares and reuses it.
     */
    public void onBrowse(ActionEvent aEvent) {
        EditorFileChooser cdfBrowser = new EditorFileChooser(TargetConfigurationDialog.cdfFolder);
        cdfBrowser.setFilter(EditorFileChooser.EXT_CDF_STRUCTURE, false);
        // Zero is the approve result; cancelling leaves both the stored path and the field
        // unchanged.
        if (cdfBrowser.showOpenDialog(this) == 0) {
            TargetConfigurationDialog.cdfFolder = cdfBrowser.getSelectedFile().toString();
            getFileField().setText(TargetConfigurationDialog.cdfFolder);
        }
    }
}
