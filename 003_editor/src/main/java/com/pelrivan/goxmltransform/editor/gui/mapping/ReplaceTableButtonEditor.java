/*
 * Supplies the editor for the move-up and move-down button cells of the replace table, which is
 * driven by that table's DataModel.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;

/**
 *  Class wrapper for an editor to move up and down operations on table cell
 */

class ReplaceTableButtonEditor extends ButtonEditor {
	
	private final ReplacePane.ReplaceTable replaceTable;
	
	ReplaceTableButtonEditor(ReplacePane.ReplaceTable replaceTable, JButton button) {
		super(button);
		this.replaceTable = replaceTable;
	}
	
	/**
	 * Copies the button text from the cell value. Model columns 2 (up) and 3 (down) give an editor
	 * component only if the row is selected and the model allows the move; otherwise the method
	 * returns null. The view column is converted to a model index first, so reordering columns
	 * does not change which check applies.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		((JButton)editorComponent).setText(((JButton)value).getText());
		
		ReplacePane.ReplaceTable.DataModel model = (ReplacePane.ReplaceTable.DataModel) replaceTable.getModel();
		boolean show = true;
		int col = replaceTable.convertColumnIndexToModel(column);
		switch(col) {
			case 2 : show = model.canMoveUp(row); break;
			case 3 : show = model.canMoveDown(row); break;
		}
		return (show && isSelected) ? editorComponent : null;
	}

}
