package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.mapping.DetailDialog;

/**
 * DeleteDialog composes GUI interfaces for DeletePanel.
 */
public class DeleteDialog extends SqlDialog {
    public static final String TITLE = "Delete Statement";

    /**
     * Constructs the dialog with no parent.
     */
    public DeleteDialog() {
        super(TITLE);
        initialize();
    }

    /**
     * Constructs the dialog with the specified parent.
     *
     * @param parent the parent dialog
     */
    public DeleteDialog(final DetailDialog parent) {
        super(parent, TITLE);
        initialize();
    }

    /**
     * Both constructors call this after super, so splitPane already exists when the panel goes in
     * on the right.
     */
    private void initialize() {
        sqlPanel = new DeletePanel();
        splitPane.setRightComponent(sqlPanel);
    }
}
