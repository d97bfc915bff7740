/*
 * A table field of TargetConfigurationDialog whose browse button opens a DatabaseLookupDialog in
 * which several tables can be selected. The lookup receives the dialog's URL, driver box, user
 * name, password and current table text. On OK it writes the URL, user, password and tables back
 * to those fields. filtering removes commas from the field's value.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.components.RestrictedFilePanel;

import java.awt.event.ActionEvent;

import javax.swing.ListSelectionModel;

class JDBCTableFilePanel extends RestrictedFilePanel {
    /**
     * Passed unchanged to DatabaseLookupDialog as its first argument.
     */
    private final int fromWhere;
    private final TargetConfigurationDialog outer;

    JDBCTableFilePanel(TargetConfigurationDialog outer, int fromWhere, boolean required, String label, int mnemonic, int buttonMnemonic) {
        super(required, label, mnemonic, buttonMnemonic);
        this.outer = outer;
        this.fromWhere = fromWhere;
    }

    /**
     * Edits four connection settings of the outer dialog together: URL, user, password and table
     * go in as they are, and only an accepted lookup writes the returned values back.
     */
    public void onBrowse(ActionEvent aEvent) {
        // Multiple interval selection lets the lookup return several tables at once.
        DatabaseLookupDialog dialog = new DatabaseLookupDialog(this.fromWhere, this.outer, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        dialog.show(this.outer.tfUrl.getText(), this.outer.cbDriver, this.outer.tfUserName.getText(), this.outer.pfPassword.getPassword(), this.outer.fpTable.getFileField().getText());
        if (dialog.ok()) {
            this.outer.tfUrl.setText(dialog.getUrl());
            this.outer.tfUserName.setText(dialog.getUserName());
            // The returned char array is turned into a String to fill the password field.
            this.outer.pfPassword.setText(new String(dialog.getPassword()));
            this.outer.fpTable.getFileField().setText(dialog.getTables());
        }
    }

    /**
     * Commas typed into this field are dropped from its value.
     */
    public String filtering(String aValue) {
        return RestrictedFilePanel.deleteChar(aValue, ',');
    }
}
