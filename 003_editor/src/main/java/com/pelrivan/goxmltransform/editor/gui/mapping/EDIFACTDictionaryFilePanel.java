/*
 * A file field for picking an EDIFACT dictionary: its browse button opens a chooser built from the
 * path kept in the static TargetConfigurationDialog.ediFolderFACT and filtered on "dic". An
 * approved choice is written back both to that static and to the field.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.EditorFileChooser;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;

import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;

class EDIFACTDictionaryFilePanel extends FilePanel {
    private final TargetConfigurationDialog outer;

    EDIFACTDictionaryFilePanel(TargetConfigurationDialog outer, boolean required, String label, int mnemonic, int buttonMnemonic) {
        super(required, label, mnemonic, buttonMnemonic);
        this.outer = outer;
    }

    public void onBrowse(ActionEvent aEvent) {
        EditorFileChooser ediBrowser = new EditorFileChooser(TargetConfigurationDialog.ediFolderFACT);
        ediBrowser.setFilter("dic", false);
        // Only an approved choice is taken; cancelling leaves both the stored path and the
        // field unchanged.
        if (ediBrowser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // The chooser's full file path is stored, not its folder, and being static it is what
            // the next chooser built by any instance receives.
            TargetConfigurationDialog.ediFolderFACT = ediBrowser.getSelectedFile().toString();
            getFileField().setText(TargetConfigurationDialog.ediFolderFACT);
        }
    }
}
