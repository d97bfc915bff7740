/*
 * Records making a node the tree root and hands both directions to the tree. Undo passes the
 * node's former parent and index, the children array and the root's earlier user object, so the
 * tree can rebuild the previous shape; redo passes only the node, root and children.
 */
package com.pelrivan.goxmltransform.editor.gui.undoredo;

import com.pelrivan.goxmltransform.editor.gui.mapping.TargetTree;

import javax.swing.tree.DefaultMutableTreeNode;

public class SetToRoot implements UndoRedoStuff {

	private TargetTree tree = null;

	private DefaultMutableTreeNode node = null;

	private DefaultMutableTreeNode root = null;
	private Object objRoot = null; // old root user object

	private DefaultMutableTreeNode parentFormer = null;
	private int indexFormer = -1;

	private DefaultMutableTreeNode[] children = null;

	public SetToRoot(TargetTree tree, DefaultMutableTreeNode node, DefaultMutableTreeNode root, DefaultMutableTreeNode parentFormer, int indexFormer, DefaultMutableTreeNode[] children) {
		super();
		this.tree = tree;
		this.node = node;
		this.root = root;
		// Captured once when the record is built, so every undo passes this same object.
		this.objRoot = root.getUserObject();
		this.parentFormer = parentFormer;
		this.indexFormer = indexFormer;
		this.children = children;
	}

	public void undo() {
		tree.unsetToRoot(node, root, objRoot, parentFormer, indexFormer, children);
	}

	public void redo() {
		tree.setToRoot(node, root, children);
	}
	
	public String toString() {
		return node + " set to root";
	}

}
