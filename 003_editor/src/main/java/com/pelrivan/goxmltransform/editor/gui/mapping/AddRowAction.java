/*
 * Swing action that appends an empty row to the owner pane's table by asking its data model to add
 * a row at the index equal to the current row count.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class AddRowAction extends AbstractAction {
	AddRowAction(CustomPane owner, String name, Icon icon) {
		super(name, icon);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		((CustomPane.CustomTable.DataModel) owner.table.getModel()).addRow(owner.table.getRowCount());
	}

	private final CustomPane owner;
}
