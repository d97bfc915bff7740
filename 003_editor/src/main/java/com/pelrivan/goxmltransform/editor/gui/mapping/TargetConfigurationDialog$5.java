package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.EditorFileChooser;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;

import java.awt.event.ActionEvent;

class TargetConfigurationDialog$5 extends FilePanel {
    private final TargetConfigurationDialog outer;

    TargetConfigurationDialog$5(TargetConfigurationDialog outer, String label, int labelWidth, int fieldWidth) {
        super(label, labelWidth, fieldWidth);
        this.outer = outer;
    }

    /**
     * Opens at the last picked path, kept statically in htmlFolder so every dialog instance shares
     * it; only css files are offered.
     */
    public void onBrowse(ActionEvent aEvent) {
        EditorFileChooser htmlBrowser = new EditorFileChooser(TargetConfigurationDialog.htmlFolder);
        htmlBrowser.setFilter("css", false);
        // Zero is the approve result; cancelling leaves the stored path and the field unchanged.
        if (htmlBrowser.showOpenDialog(this) == 0) {
            TargetConfigurationDialog.htmlFolder = htmlBrowser.getSelectedFile().toString();
            getFileField().setText(TargetConfigurationDialog.htmlFolder);
        }
    }
}
