package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.components.RestrictedFilePanel;

import java.awt.event.ActionEvent;

class TargetConfigurationDialog$4 extends RestrictedFilePanel {
    private final int fromWhere;
    private final TargetConfigurationDialog outer;

    TargetConfigurationDialog$4(TargetConfigurationDialog outer, int fromWhere, boolean required, String label, int labelWidth, int fieldWidth) {
        super(required, label, labelWidth, fieldWidth);
        this.outer = outer;
        this.fromWhere = fromWhere;
    }

    /**
     * Edits four connection settings of the outer dialog together: URL, user, password and table
     * go in as they are, and only an accepted lookup writes the returned values back.
     */
    public void onBrowse(ActionEvent aEvent) {
        DatabaseLookupDialog dialog = new DatabaseLookupDialog(this.fromWhere, this.outer, 2);
        dialog.show(this.outer.tfUrl.getText(), this.outer.cbDriver, this.outer.tfUserName.getText(), this.outer.pfPassword.getPassword(), this.outer.fpTable.getFileField().getText());
        if (dialog.ok()) {
            this.outer.tfUrl.setText(dialog.getUrl());
            this.outer.tfUserName.setText(dialog.getUserName());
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
