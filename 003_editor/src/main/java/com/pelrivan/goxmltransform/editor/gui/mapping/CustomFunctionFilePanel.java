/*
 * File panel that lets the user pick a compiled custom function class. Browsing starts at the path
 * already typed in, or at the editor's custom function directory when that field is blank.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.EditorFileChooser;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;
import com.pelrivan.goxmltransform.editor.util.EditorException;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;

import java.awt.event.ActionEvent;
import java.io.File;

class CustomFunctionFilePanel extends FilePanel {
	CustomFunctionFilePanel(CustomPane owner, String name, int columns) {
		super(name, columns);
		this.owner = owner;
	}

	public void onBrowse(ActionEvent e) {
		String savedPath = owner.pJar.getFileField().getText();
		EditorFileChooser browser = new EditorFileChooser(savedPath);
		browser.setFilter("class", false);
		// The saved path is trimmed before checking, so a field holding only spaces also starts at
		// the default directory.
		if (savedPath.trim().length() == 0) browser.setCurrentDirectory(new File(Editor.getCustomFunctionDir()));
		if (browser.showOpenDialog(owner) == EditorFileChooser.APPROVE_OPTION) {
			File selFile = browser.getSelectedFile();
			String custName = EditorUtils.getCustomFunctionJavaPackage(selFile);
			// A null package means the selected class is not in a recognised location; an error is
			// shown and both fields are left unchanged.
			if (custName == null) {
				GUIUtils.showErrorMessage(GUIUtils.getFrame(), EditorException.INVALID_CUSTOM_FUNCTION_LOCATION);
				return;
			}
			// The owner's path field and name field are updated together, and only after the
			// package check passes.
			owner.pJar.getFileField().setText(selFile.toString());
			owner.tfName.setText(EditorUtils.parseCustomFunctionName(custName, false));
		}
	}

	private final CustomPane owner;
}
