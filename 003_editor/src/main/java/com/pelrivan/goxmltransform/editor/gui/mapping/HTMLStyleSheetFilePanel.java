/*
 * A file field of TargetConfigurationDialog for a style sheet, whose browse button offers only css
 * files. An approved pick is stored both in the field and in the shared static htmlFolder, which
 * is where the next browse from any instance of the dialog starts.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.EditorFileChooser;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;

import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;

class HTMLStyleSheetFilePanel extends FilePanel {
    private final TargetConfigurationDialog outer;

    /**
     * Unlike the sibling file panels, this uses the FilePanel constructor that takes no required
     * flag.
     */
    HTMLStyleSheetFilePanel(TargetConfigurationDialog outer, String label, int mnemonic, int buttonMnemonic) {
        super(label, mnemonic, buttonMnemonic);
        this.outer = outer;
    }

    /**
     * Opens at the last picked path, kept statically in htmlFolder so every dialog instance shares
     * it; only css files are offered.
     */
    public void onBrowse(ActionEvent aEvent) {
        EditorFileChooser htmlBrowser = new EditorFileChooser(TargetConfigurationDialog.htmlFolder);
        htmlBrowser.setFilter("css", false);
        // Only an approved choice is taken; cancelling leaves the stored path and the field
        // unchanged.
        if (htmlBrowser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            TargetConfigurationDialog.htmlFolder = htmlBrowser.getSelectedFile().toString();
            getFileField().setText(TargetConfigurationDialog.htmlFolder);
        }
    }
}
