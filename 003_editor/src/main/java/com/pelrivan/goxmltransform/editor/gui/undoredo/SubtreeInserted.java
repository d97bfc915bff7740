/*
 * Records insertion of a subtree under a parent at a given index; undo removes the subtree and
 * redo inserts it again at that same place.
 */
package com.pelrivan.goxmltransform.editor.gui.undoredo;

import com.pelrivan.goxmltransform.editor.gui.mapping.TargetTree;

import javax.swing.tree.DefaultMutableTreeNode;

public class SubtreeInserted implements UndoRedoStuff {

	private TargetTree tree = null;
	
	private DefaultMutableTreeNode subtree = null;

	private DefaultMutableTreeNode parent = null;
	private int index = -1;
	
	public SubtreeInserted(TargetTree tree, DefaultMutableTreeNode subtree, DefaultMutableTreeNode parent, int index) {
		super();
		this.tree = tree;
		this.subtree = subtree;
		this.parent = parent;
		this.index = index;
	}

	public void undo() {
		// Removal needs only the subtree; parent and index are kept for redo and for the
		// description.
		tree.removeNode(subtree);
	}

	public void redo() {
		tree.insertNode(parent, subtree, index);
	}
	
	public String toString() {
		return subtree + " inserted into " + parent + " at index " + index;
	}

}
