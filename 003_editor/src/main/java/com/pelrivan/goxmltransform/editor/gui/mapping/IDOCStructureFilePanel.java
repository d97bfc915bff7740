/*
 * A file field of TargetConfigurationDialog for a structure file, browsed with no restriction on
 * file type. An approved choice goes into the field and into the static idocFolder, which every
 * instance of the dialog shares, so the next browse opens at the last pick.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.EditorFileChooser;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;

import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;

class IDOCStructureFilePanel extends FilePanel {
    private final TargetConfigurationDialog outer;

    /**
     * The required flag, label and mnemonics go unchanged to FilePanel.
     */
    IDOCStructureFilePanel(TargetConfigurationDialog outer, boolean required, String label, int mnemonic, int buttonMnemonic) {
        super(required, label, mnemonic, buttonMnemonic);
        this.outer = outer;
    }

    /**
     * Opens the chooser at the last picked path, kept statically in idocFolder so every dialog
     * instance shares and reuses it.
     */
    public void onBrowse(ActionEvent aEvent) {
        EditorFileChooser idocBrowser = new EditorFileChooser(TargetConfigurationDialog.idocFolder);
        idocBrowser.setFilter("*.*", false);
        // Only an approved choice is taken; cancelling leaves both the stored path and the
        // field unchanged.
        if (idocBrowser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            TargetConfigurationDialog.idocFolder = idocBrowser.getSelectedFile().toString();
            getFileField().setText(TargetConfigurationDialog.idocFolder);
        }
    }
}
