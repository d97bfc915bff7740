/*
 * Holds the dragged rule subtree and shows it as a small tree; changeRootType is called as the
 * pointer moves over drop targets and sets the type of the dragged rule and whether its children
 * come along. The type is always worked out from rootType, the type the rule had when setRoot was
 * called, so earlier targets leave no trace. showChildren swaps the model root between the full
 * subtree and a childless node sharing the same MapRule, and getRoot hands out whichever is shown.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.mapping.MapRule;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetConfigurationDialog;

import java.awt.Color;

import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The picture of what is being dragged onto the target tree: a small tree of MapRule nodes shown
 * beside the pointer (callers place it in a layered pane and hide it with zero bounds). What
 * getRoot returns is what a drop appends to the target.
 */
public class DraggedTree extends CuteTree
{
	/** The dragged node with all its children. */
	private DefaultMutableTreeNode root = null;
	/** Type of the root rule as it was made, before any drop target changed it. */
	private int rootType = 0;
	/** Type of the dragged source node: 1 element, 2 attribute. */
	private int sourceType = 1;

	public DraggedTree()
	{
		super(-1);
		// Empty until setRoot; showChildren does nothing while root is null.
		setModel(new DefaultTreeModel(null));
		setEditable(false);
		setOpaque(true);
		setBorder(new LineBorder(Color.gray));
	}

	public void setRoot(DefaultMutableTreeNode root)
	{
		this.root = root;
		// Saved once here so each changeRootType starts from the rule's own type, not from one a
		// previous target set.
		rootType = ((MapRule)root.getUserObject()).getType();
		showChildren(true);
	}

	/**
	 * The node that a drop appends: the dragged node with its children, or on its own.
	 */
	public DefaultMutableTreeNode getRoot()
	{
		return (DefaultMutableTreeNode)getModel().getRoot();
	}

	public void setSourceType(int sourceType)
	{
		this.sourceType = sourceType;
	}

	/**
	 * With false the children are left out: the node shown and returned by getRoot is a new node
	 * holding the same rule.
	 */
	public void showChildren(boolean show)
	{
		if (root == null)
		{
			return;
		}
		// The childless node shares the MapRule object with root, so a type set through either is
		// seen by both.
		DefaultMutableTreeNode shown = show ? root : new DefaultMutableTreeNode(root.getUserObject());
		// A full subtree already shown is not reset; a childless node is new on every call, so it
		// always replaces the root.
		if (shown != getModel().getRoot())
		{
			((DefaultTreeModel)getModel()).setRoot(shown);
			// Expanded so the whole dragged subtree is visible beside the pointer.
			GUIUtils.expandAll(this, new TreePath(shown));
		}
	}

	/**
	 * Fits the dragged rule to where it would be dropped. A value dropped on the table is a single
	 * input; dropped on an element it becomes an attribute of it; tabular outputs (JDBC, SQL,
	 * HTML, CDF) take tables at the root and fields below; with shift only the node itself is
	 * taken. Attributes exist only in XML outputs.
	 */
	public void changeRootType(boolean targetIsRoot, int targetType, boolean shift, boolean targetIsTree)
	{
		if (root == null)
		{
			return;
		}
		String outputType = TargetConfigurationDialog.getDataType();
		boolean xml = outputType.equals("XML") || outputType.equals("GOXMLDB");
		int type = rootType;
		boolean children = true;
		// Not over the tree means over the table: the rule keeps its own type and goes alone.
		if (!targetIsTree)
		{
			children = false;
		}
		else if (targetType == 1)
		{
			// Dropped on an element, the rule becomes an attribute (type 2) and goes without its
			// children.
			type = 2;
			children = false;
		}
		else if (outputType.equals("JDBC") || outputType.equals("SQL") || outputType.equals("HTML") || outputType.equals("CDF"))
		{
			// Tabular outputs: at the root the rule becomes a table (type 0) with its children;
			// below the root it becomes a single field.
			if (targetIsRoot)
			{
				type = 0;
			}
			else
			{
				type = 1;
				children = false;
			}
		}
		else if (shift)
		{
			// With shift the rule takes the type of its source node, 1 for an element or 2 for an
			// attribute, and goes alone.
			type = sourceType;
			children = false;
		}
		// Example: output JDBC, dropped on an element: the element branch gives type 2, which is
		// turned back into 1 here because the output is not XML.
		if (type == 2 && !xml)
		{
			type = 1;
		}
		((MapRule)root.getUserObject()).setType(type);
		showChildren(children);
		repaint();
	}
}
