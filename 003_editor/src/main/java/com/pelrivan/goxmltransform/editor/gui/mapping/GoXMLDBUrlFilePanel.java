/*
 * A file field of TargetConfigurationDialog whose browse button opens an EditorFileChooser with no
 * restriction on file type. An approved pick is written both into the field and into the static
 * goFolder of the dialog, so the next browse from any instance of the dialog opens at that path.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.EditorFileChooser;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;

import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;

class GoXMLDBUrlFilePanel extends FilePanel {
    private final TargetConfigurationDialog outer;

    GoXMLDBUrlFilePanel(TargetConfigurationDialog outer, boolean required, String label, int mnemonic, int buttonMnemonic) {
        super(required, label, mnemonic, buttonMnemonic);
        this.outer = outer;
    }

    /**
     * Opens at the last picked path, kept statically in goFolder so every dialog instance shares
     * and reuses it.
     */
    public void onBrowse(ActionEvent aEvent) {
        EditorFileChooser goBrowser = new EditorFileChooser(TargetConfigurationDialog.goFolder);
        // The filter "*.*" offers files of every type.
        goBrowser.setFilter("*.*", false);
        // Only an approved choice is taken; cancelling leaves the stored path and the field
        // unchanged.
        if (goBrowser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            TargetConfigurationDialog.goFolder = goBrowser.getSelectedFile().toString();
            getFileField().setText(TargetConfigurationDialog.goFolder);
        }
    }
}
