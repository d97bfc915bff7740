/*
 * Adapts a TreeTableModel to a table model for a table shown beside a JTree: table row n is
 * whatever node the tree shows on its row n, so row count and values come from the tree's current
 * rows. Expansion and collapse redo the whole table at once, while model changes redo it later on
 * the event queue, after the tree has updated its own rows.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Shows a TreeTableModel as a table whose rows are the rows the tree shows now, so a table beside
 * the tree stays row for row in step with it while nodes are expanded, collapsed, added or
 * removed.
 */
public class TreeTableModelAdapter extends AbstractTableModel
{
	/**
	 * The tree whose visible rows decide the table rows; both must show the same model for the
	 * rows to line up.
	 */
	private JTree tree;
	private TreeTableModel treeTableModel;

	public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree)
	{
		this.tree = tree;
		this.treeTableModel = treeTableModel;

		tree.addTreeExpansionListener(new TreeExpansionListener()
		{
			// Expanding or collapsing changes which rows exist, so the whole table is redone.
			public void treeExpanded(TreeExpansionEvent event)
			{
				fireTableDataChanged();
			}
			public void treeCollapsed(TreeExpansionEvent event)
			{
				fireTableDataChanged();
			}
		});

		// The tree may hear of a model change after this listener, so the table is redone later,
		// once the tree has updated its rows.
		treeTableModel.addTreeModelListener(new TreeModelListener()
		{
			public void treeNodesChanged(TreeModelEvent e)
			{
				delayedFireTableDataChanged();
			}
			public void treeNodesInserted(TreeModelEvent e)
			{
				delayedFireTableDataChanged();
			}
			public void treeNodesRemoved(TreeModelEvent e)
			{
				delayedFireTableDataChanged();
			}
			public void treeStructureChanged(TreeModelEvent e)
			{
				delayedFireTableDataChanged();
			}
		});
	}

	public int getColumnCount()
	{
		return treeTableModel.getColumnCount();
	}

	public String getColumnName(int column)
	{
		return treeTableModel.getColumnName(column);
	}

	public Class getColumnClass(int column)
	{
		return treeTableModel.getColumnClass(column);
	}

	public int getRowCount()
	{
		// Only visible rows count: collapsed children have no table row.
		return tree.getRowCount();
	}

	protected Object nodeForRow(int row)
	{
		// The path the tree shows at that row; its last component is the node for every column of
		// the row.
		TreePath treePath = tree.getPathForRow(row);
		return treePath.getLastPathComponent();
	}

	public Object getValueAt(int row, int column)
	{
		return treeTableModel.getValueAt(nodeForRow(row), column);
	}

	public boolean isCellEditable(int row, int column)
	{
		return treeTableModel.isCellEditable(nodeForRow(row), column);
	}

	public void setValueAt(Object value, int row, int column)
	{
		// Writes through to the node; whether anything is stored is up to the model, and
		// AbstractTreeTableModel drops it by default.
		treeTableModel.setValueAt(value, nodeForRow(row), column);
	}

	protected void delayedFireTableDataChanged()
	{
		// Queued behind pending events so the tree's row layout is current when the table asks for
		// rows again.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				fireTableDataChanged();
			}
		});
	}
}
