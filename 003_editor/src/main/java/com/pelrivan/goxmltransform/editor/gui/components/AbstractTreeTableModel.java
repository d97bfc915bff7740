/*
 * A tree table model whose tree part is a DefaultTreeModel and whose table part gives read-only
 * defaults that subclasses replace column by column.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Base of a TreeTableModel kept in a DefaultTreeModel: the tree part (nodes, inserts, removals
 * and their events) comes from DefaultTreeModel, the column part has plain defaults that
 * subclasses override.
 */
public abstract class AbstractTreeTableModel extends DefaultTreeModel implements TreeTableModel
{
	public AbstractTreeTableModel(TreeNode root)
	{
		super(root);
	}

	/**
	 * Object for every column, so a table uses its general renderer and editor unless a subclass
	 * names a narrower class.
	 */
	public Class getColumnClass(int column)
	{
		return Object.class;
	}

	/**
	 * No cell is editable unless a subclass says so.
	 */
	public boolean isCellEditable(Object node, int column)
	{
		return false;
	}

	/**
	 * Cells are read only by default, so a value set here is dropped.
	 */
	public void setValueAt(Object aValue, Object node, int column)
	{
	}
}
