package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.EditorFileChooser;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;

import java.awt.event.ActionEvent;

class TargetConfigurationDialog$8 extends FilePanel {
    private final TargetConfigurationDialog outer;

    TargetConfigurationDialog$8(TargetConfigurationDialog outer, boolean required, String label, int labelWidth, int fieldWidth) {
        super(required, label, labelWidth, fieldWidth);
        this.outer = outer;
    }

    /**
     * Opens the chooser at the last picked path, kept statically in idocFolder so every dialog
     * instance shares and reuses it.
     */
    public void onBrowse(ActionEvent aEvent) {
        EditorFileChooser idocBrowser = new EditorFileChooser(TargetConfigurationDialog.idocFolder);
        idocBrowser.setFilter("*.*", false);
        // Zero is the approve result; cancelling leaves both the stored path and the field
        // unchanged.
        if (idocBrowser.showOpenDialog(this) == 0) {
            TargetConfigurationDialog.idocFolder = idocBrowser.getSelectedFile().toString();
            getFileField().setText(TargetConfigurationDialog.idocFolder);
        }
    }
}
