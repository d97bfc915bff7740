/*
 * Modal notice shown once a transformation is complete, with a single "Load Project" checkbox and
 * only OK visible. The checkbox state lives in a static field shared by all instances. show seeds
 * the box from that field and okWasPressed writes the box back, so the choice carries over to the
 * next dialog and can be read through loadProject().
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

public class TransformConfirmDialog extends CuteDialog {
	
	/**
	 * Starts true, so the first dialog shows the box ticked.
	 */
	private static boolean loadProject = true;
	private JCheckBox ckLoadProject = null;
	
	public TransformConfirmDialog() {
		super(GUIUtils.getFrame(), "Transform", true);
		JPanel pCenter = new JPanel();
		pCenter.setLayout(new BoxLayout(pCenter, BoxLayout.Y_AXIS));
		pCenter.setBorder(new EmptyBorder(3, 3, 3, 3));
		ckLoadProject = new JCheckBox("Load Project");
		ckLoadProject.setMnemonic('T');
		pCenter.add(ckLoadProject);
		pCenter.add(new JSeparator());
		getContentPane().add(pCenter, BorderLayout.CENTER);
		// SETUP TITLES
		addOKCancelPane();
		// Cancel is hidden, leaving OK as the only way to close with a stored choice.
		btnCancel.setVisible(false);
		addTitlePane(new String[] {"Transformation is completed."});
	}
	
	public void show() {
		ckLoadProject.setSelected(loadProject);
		super.show();
	}

	public boolean okWasPressed() {
		// The choice is stored only on the OK path, so closing the dialog another way keeps the
		// previous value.
		loadProject = ckLoadProject.isSelected();
		return super.okWasPressed();
	}
	
	public static boolean loadProject() {
		return loadProject;
	}
}
