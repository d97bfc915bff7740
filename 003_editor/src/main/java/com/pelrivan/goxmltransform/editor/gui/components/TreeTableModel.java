package com.pelrivan.goxmltransform.editor.gui.components;

import javax.swing.tree.TreeModel;

/**
 * This is an interface an object has to implement to be displayed as a TreeTable. It defines, in addition to the
 * TreeModel interface, that any implementation must support if it is to display itself in the TreeTable component.
 *
 * @see javax.swing.table.TableModel
 * @see javax.swing.tree.TreeModel
 */
public interface TreeTableModel extends TreeModel
{

	/**
	 * Returns the number of columns in the TreeTable.
	 */
	public int getColumnCount();

	/**
	 * Returns the name to use in the column header for column <code>column</code>.
	 */
	public String getColumnName(int column);

	/**
	 * Returns the data type of the data in column <code>column</code>.
	 */
	public Class getColumnClass(int column);

	/**
	 * Returns the value for <code>node</code> in column <code>column</code>.
	 */
	public Object getValueAt(Object node, int column);

	/**
	 * Returns <code>true</code> if and only if the data in the identified cell is editable. <code>node</code> is an
	 * object returned by <code>getChild</code>.
	 */
	public boolean isCellEditable(Object node, int column);

	/**
	 * Sets the value for a particular cell.
	 * 
	 * @param value New value to be attributed.
	 * @param node Node identifying the row (as returned by <code>getChild</code> ).
	 * @param column Column number.
	 */
	public void setValueAt(Object value, Object node, int column);
}
