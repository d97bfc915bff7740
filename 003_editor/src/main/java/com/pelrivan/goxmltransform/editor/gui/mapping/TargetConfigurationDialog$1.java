package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.EditorFileChooser;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;

import java.awt.event.ActionEvent;

class TargetConfigurationDialog$1 extends FilePanel {
    private final TargetConfigurationDialog outer;

    TargetConfigurationDialog$1(TargetConfigurationDialog outer, boolean required, String label, int labelWidth, int fieldWidth) {
        super(required, label, labelWidth, fieldWidth);
        this.outer = outer;
    }

    /**
     * Opens the chooser at the last picked path, kept statically in ediFolderX12 so every dialog
     * instance shares and reuses it.
     */
    public void onBrowse(ActionEvent aEvent) {
        EditorFileChooser ediBrowser = new EditorFileChooser(TargetConfigurationDialog.ediFolderX12);
        ediBrowser.setFilter("dic", false);
        // Zero is the approve result; cancelling leaves both the stored path and the field
        // unchanged.
        if (ediBrowser.showOpenDialog(this) == 0) {
            TargetConfigurationDialog.ediFolderX12 = ediBrowser.getSelectedFile().toString();
            getFileField().setText(TargetConfigurationDialog.ediFolderX12);
        }
    }
}
