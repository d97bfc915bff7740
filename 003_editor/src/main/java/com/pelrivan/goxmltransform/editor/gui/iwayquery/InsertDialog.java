package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.mapping.DetailDialog;

/**
 * InsertDialog composes GUI interfaces for InsertPanel.
 */
public class InsertDialog extends SqlDialog {
    public static final String TITLE = "Insert Statement";

    /**
     * Constructs the dialog with no parent.
     */
    public InsertDialog() {
        super(TITLE);
        initialize();
    }

    /**
     * Constructs the dialog with the specified parent.
     * 
     * @param parent
     *            the parent dialog
     */
    public InsertDialog(final DetailDialog parent) {
        super(parent, TITLE);
        initialize();
    }

    /**
     * Both constructors call this after super, so the inherited splitPane exists before the
     * InsertPanel is set as its right side.
     */
    private void initialize() {
        sqlPanel = new InsertPanel();
        splitPane.setRightComponent(sqlPanel);
    }

}
