/*
 * Draws the move-up and move-down button cells of the replace table, showing each button only on
 * the selected row.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 *  Class wrapper for a renderer to move up and down operations on table cell
 */

class ReplaceTableButtonRenderer implements TableCellRenderer {
	
	/**
	 * Shared blank label used for cells of unselected rows. It is painted in the alternating row
	 * colours: row 4 gets EVEN_COLOR and row 5 gets ODD_COLOR.
	 */
	JLabel renderer;
	private final ReplacePane.ReplaceTable replaceTable;
	
	ReplaceTableButtonRenderer(ReplacePane.ReplaceTable replaceTable) {
		this.replaceTable = replaceTable;
		renderer = new JLabel();
	}

	/**
	 * A selected row shows the cell's own button, enabled only when the model allows the move in
	 * that column (model column 2 is up, 3 is down). Other rows show the blank label.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		renderer.setOpaque(true);
		renderer.setBackground(isSelected ? table.getSelectionBackground() : 
			(row%2 == 0) ? GUIUtils.EVEN_COLOR : GUIUtils.ODD_COLOR);
		
		JButton btn = (JButton) value;
		ReplacePane.ReplaceTable.DataModel model = (ReplacePane.ReplaceTable.DataModel) replaceTable.getModel();
			
		int col = replaceTable.convertColumnIndexToModel(column);
		switch(col) {
			case 2 : btn.setEnabled(model.canMoveUp(row)); break;
			case 3 : btn.setEnabled(model.canMoveDown(row)); break;
		}
		return isSelected ? btn : renderer;
	}
}
