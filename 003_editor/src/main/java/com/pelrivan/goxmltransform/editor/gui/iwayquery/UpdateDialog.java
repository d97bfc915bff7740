package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.mapping.DetailDialog;

/**
 * The class <code>UpdateDialog</code> is a dialog window used 
 * to input information needed for generating an update sql statement.
 * 
 */
public class UpdateDialog extends SqlDialog {

	public static final String TITLE = "Update Statement";

	/**
	 * Constructor.
	 */
	public UpdateDialog() {
		// sqlPanel and splitPane belong to SqlDialog. initialize must run after super so that the
		// Update panel replaces the right component.
		super(TITLE);
		initialize();
	}

	/**
	 * Constructor with given parent window.
	 * @param parent  the parent window
	 */
	public UpdateDialog(DetailDialog parent) {
		super(parent, TITLE);
		initialize();
	}

	/**
	 * Initializes this dialog.
	 */
	private void initialize() {
		sqlPanel = new UpdatePanel();
		splitPane.setRightComponent(sqlPanel);
	}

}
