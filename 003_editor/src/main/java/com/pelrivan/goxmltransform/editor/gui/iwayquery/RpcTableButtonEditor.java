/*
 * Edits RpcTable's button cells and withholds the move-up or move-down button when the row is not
 * selected or cannot move in that direction.
 */
package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.mapping.ButtonEditor;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;

class RpcTableButtonEditor extends ButtonEditor
{
    private final RpcTable rpcTable;
    
    RpcTableButtonEditor(RpcTable rpcTable, JButton button)
    {
        super(button);
        this.rpcTable = rpcTable;
    }
    
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        ((JButton)editorComponent).setText(((JButton)value).getText());
        RpcTable.RpcModel model = (RpcTable.RpcModel)rpcTable.getModel();
        // The view column is converted to the model index so that model column 1 checks canMoveUp
        // and column 2 checks canMoveDown even after columns are reordered; any other column keeps
        // show true.
        int col = rpcTable.convertColumnIndexToModel(column);
        boolean show = true;
        switch(col)
        {
        case 1:
            show = model.canMoveUp(row);
            break;
        case 2:
            show = model.canMoveDown(row);
            break;
        }
        // When this returns null, JTable does not start editing the cell, so no button appears.
        return (show && isSelected) ? editorComponent : null;
    }

}
