/*
 * Handles clicks on the table's move buttons by moving the selected row in the DataModel.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  Moves the selected row up or down when a move button of the table is pressed.
 */

class ReplaceTableMoveListener implements ActionListener {
	
	private final ReplacePane.ReplaceTable replaceTable;
	
	ReplaceTableMoveListener(ReplacePane.ReplaceTable replaceTable) {
		this.replaceTable = replaceTable;
	}
	
	public void actionPerformed(ActionEvent e) {
		
		int row = replaceTable.getSelectedRow();
		// The view column is converted to a model index, so the switch still tells up from down if
		// the user reorders the columns.
		int col = replaceTable.convertColumnIndexToModel(replaceTable.getSelectedColumn());
		ReplacePane.ReplaceTable.DataModel model = (ReplacePane.ReplaceTable.DataModel) replaceTable.getModel();
		
		switch(col) {
			// When the model reports a successful move, the selection follows the row; for
			// example, moving row 3 up selects row 2, and moving row 3 down selects row 4.
			case 2 : if(model.moveUp(row)) replaceTable.setRowSelectionInterval(row-1, row-1); break;
			case 3 : if(model.moveDown(row)) replaceTable.setRowSelectionInterval(row+1, row+1); break;
		}
	}		
}
