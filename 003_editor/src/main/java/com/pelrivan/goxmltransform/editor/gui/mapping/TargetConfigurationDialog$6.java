package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.EditorFileChooser;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;

import java.awt.event.ActionEvent;

class TargetConfigurationDialog$6 extends FilePanel {
    private final TargetConfigurationDialog outer;

    TargetConfigurationDialog$6(TargetConfigurationDialog outer, boolean required, String label, int labelWidth, int fieldWidth) {
        super(required, label, labelWidth, fieldWidth);
        this.outer = outer;
    }

    /**
     * Opens at the last picked path, kept statically in goFolder so every dialog instance shares
     * and reuses it.
     */
    public void onBrowse(ActionEvent aEvent) {
        EditorFileChooser goBrowser = new EditorFileChooser(TargetConfigurationDialog.goFolder);
        goBrowser.setFilter("*.*", false);
        // Zero is the approve result; cancelling leaves the stored path and the field unchanged.
        if (goBrowser.showOpenDialog(this) == 0) {
            TargetConfigurationDialog.goFolder = goBrowser.getSelectedFile().toString();
            getFileField().setText(TargetConfigurationDialog.goFolder);
        }
    }
}
