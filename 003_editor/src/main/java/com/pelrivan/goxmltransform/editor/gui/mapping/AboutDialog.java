/*
 * Shows a modal About dialog whose body is the content pane of a new SplashWindow with a separator
 * below it. Only the OK button is shown.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * About Go/XML Transform
 *  
 */
public class AboutDialog extends CuteDialog {

	public AboutDialog() {
		super(GUIUtils.getFrame(), "About ...", true);
		Container contentPane = getContentPane();
		JPanel pCenter = new JPanel(new BorderLayout());
		SplashWindow splash = new SplashWindow();
		pCenter.add(splash.getContentPane(), BorderLayout.CENTER);
		pCenter.add(new JSeparator(), BorderLayout.SOUTH);

		contentPane.add(pCenter, BorderLayout.CENTER);
		addOKCancelPane();
		// The shared OK/Cancel pane adds both buttons, so Cancel is hidden here and OK is left as
		// the only way to close the dialog.
		btnCancel.setVisible(false);
	}

}
