/*
 * Picks a CDF structure file for a TargetConfigurationDialog. onBrowse opens a chooser filtered to
 * that extension at the dialog's last stored path. On approval, it writes the chosen file both to
 * that static path and into the panel's text field.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.EditorFileChooser;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;

import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;

class CDFStructureFilePanel extends FilePanel {
    private final TargetConfigurationDialog outer;

    CDFStructureFilePanel(TargetConfigurationDialog outer, boolean required, String label, int mnemonic, int buttonMnemonic) {
        super(required, label, mnemonic, buttonMnemonic);
        this.outer = outer;
    }

    /**
     * Opens the chooser at the last picked path, kept statically in cdfFolder so every dialog
     * instance shares and reuses it.
     */
    public void onBrowse(ActionEvent aEvent) {
        EditorFileChooser cdfBrowser = new EditorFileChooser(TargetConfigurationDialog.cdfFolder);
        cdfBrowser.setFilter(EditorFileChooser.EXT_CDF_STRUCTURE, false);
        // Only an approved choice is taken; cancelling leaves both the stored path and the
        // field unchanged.
        if (cdfBrowser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // The full path of the chosen file is stored, not only its folder, and that path is
            // what the next chooser is given.
            TargetConfigurationDialog.cdfFolder = cdfBrowser.getSelectedFile().toString();
            getFileField().setText(TargetConfigurationDialog.cdfFolder);
        }
    }
}
