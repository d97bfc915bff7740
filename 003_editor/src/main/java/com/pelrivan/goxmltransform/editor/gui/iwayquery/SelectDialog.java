package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.mapping.DetailDialog;

/**
 * Class to handle Select statement dialog
 * 
 */

public class SelectDialog extends SqlDialog {

    public static final String TITLE = "Select Statement";

    /**
     * Basic constructor
     */

    public SelectDialog() {
        super(TITLE);
        initialize();
    }

    /**
     * Constructor with parent
     */

    public SelectDialog(DetailDialog parent) {
        super(parent, TITLE);
        initialize();
    }

    /**
    * Initialize the dialog
    */

    private void initialize() {
        // This runs after the superclass constructor, which must already have created splitPane.
        sqlPanel = new SelectPanel();
        splitPane.setRightComponent(sqlPanel);
    }
}
