/*
 * Modal dialog that gathers the input and output files for a transformation. Each show rebuilds
 * the center panel with new source and target file-load panels, prefilled from the configuration
 * dialogs' transformation file names. okWasPressed checks both panels through WizardDialog. When
 * both pass, it restores the source load file name saved at construction, unless the input type is
 * JDBC or GOXMLDB. Callers then read the accepted input list and the configured file names.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class TransformationDialog extends CuteDialog implements GUIConsts {

	private static final boolean DEBUG = false;

	private void debug(String aValue) {
	}

	private static String TITLE = "Transformation";

	private ArrayList listFileNames = null;
	private String outputValue = null;
	private JPanel pCenter = null;
	private SourceFileLoadDialog inputLoadDialog = null;
	private TargetFileLoadDialog outputLoadDialog = null;
	private String savedLoadInputFile;
	private MappingPane pane = null;

	// *************************************** CONSTRUCTORS **************************************
	
	public TransformationDialog(MappingPane pane) {
		super(GUIUtils.getFrame(), TITLE, true);
		this.pane = pane;
		/**
		 * Save the source load file name so it can be restored
		 * once the transformation input has been accepted.
		 */
		savedLoadInputFile = SourceFileLoadDialog.getFileName();
		JPanel pCenter0 = new JPanel(new BorderLayout());
	   	pCenter0.setBorder(new EmptyBorder(3, 3, 3, 3));
		pCenter = new JPanel();
		pCenter.setLayout(new BoxLayout(pCenter, BoxLayout.Y_AXIS));
		pCenter0.add(pCenter, BorderLayout.NORTH);
		getContentPane().add(pCenter0, BorderLayout.CENTER);
		/**
		 * SETUP TITLES
		 */
		addOKCancelPane();
		changeTitlePane();
	}
	
	public void show() {
		JPanel pInput = null;
		JPanel pOutput = null;
        // Clears the old panels first so that repeated show calls do not stack them; new load
        // dialogs are created each time, so field contents from an earlier show are lost.
        pCenter.removeAll();
		inputLoadDialog = new SourceFileLoadDialog(true, false, 2);
		inputLoadDialog.noTypeSelection();
		inputLoadDialog.setValidateFields(true);
		pInput = inputLoadDialog.getCenter(this);
		inputLoadDialog.getFilePanel().getFileField().setText(SourceConfigurationDialog.getTransFileName());
		pInput.setBorder(GUIUtils.getLoweredCompoundBorder("Input"));
		pCenter.add(pInput);
		outputLoadDialog = new TargetFileLoadDialog(true, false, 2);
		
		if(TargetConfigurationDialog.getDataType().equals("XML")){
			String fileExt = EditorUtils.getFileExtention(new File(TargetFileLoadDialog.getFileName()));
			if(fileExt != null && fileExt.equalsIgnoreCase("DTD")){
				outputLoadDialog.getFileNameField().setText("");
			}
		}
		// The output field ends up holding the target configuration's transformation file name.
		outputLoadDialog.getFileNameField().setText(TargetConfigurationDialog.getTransFileName());
		outputLoadDialog.setValidateFields(true);
		outputLoadDialog.noTypeSelection();
		// The output panel hides its JDBC connect control.
		outputLoadDialog.setJDBCConnectVisible(false);
		pOutput = outputLoadDialog.getCenter(this);
		pOutput.setBorder(GUIUtils.getLoweredCompoundBorder("Output"));
		pCenter.add(pOutput);
		super.show();
	}
	
	public void changeTitlePane() {
		String inputType = SourceConfigurationDialog.getDataType();
		// A null input type is shown as XML in the title.
		if(inputType == null) inputType = "XML";
		String outputType = TargetConfigurationDialog.getDataType();
		// For example, input "GOXMLDB" and output "CSV" produce the window title "Transformation
		// [XML - GoXML DB >>> CSV]".
		String t2t = ((inputType.equals("GOXMLDB")) ? "XML - GoXML DB" : inputType) + " >>> " + ((outputType.equals("GOXMLDB")) ? "XML - GoXML DB" : outputType);
		addTitlePane(TITLE, new String[] { "This screen allows you to perform transformations.",
											"Note - JDBC and GoXMLDB output are not viewable",
											"with the Transform Editor."});
		setTitle(TITLE + " [" + t2t + "]");
	}

	protected boolean okWasPressed() {

		// Both checks run before the test, and a null from either returns false without reaching
		// super.okWasPressed.
		listFileNames = WizardDialog.checkInput(inputLoadDialog);
		outputValue = WizardDialog.checkOutput(outputLoadDialog);
		if (listFileNames == null || outputValue == null) return false;
		String inputType = SourceConfigurationDialog.getDataType();
		/**
		 * Restore the saved file name unless the input is JDBC or GoXML DB.
		 */
        if (!(inputType.equals("JDBC") || inputType.equals("GOXMLDB"))) {
            SourceFileLoadDialog.setFileName(savedLoadInputFile);
        }
		return super.okWasPressed();
	}

	/**
	 * Returns the configured transformation file name, not the validated list; use getInputArray
	 * for that.
	 */
	public String getInput() {
		return SourceConfigurationDialog.getTransFileName();
	}

	/**
	 * Null until okWasPressed has succeeded once, after which it holds the list from the last
	 * check.
	 */
	public ArrayList getInputArray() {
		return listFileNames;
	}

	public String getOutput() {
		return TargetConfigurationDialog.getTransFileName();
	}
	
	public SourceFileLoadDialog getInputLoadDialog() {
		return inputLoadDialog;
	}
}
