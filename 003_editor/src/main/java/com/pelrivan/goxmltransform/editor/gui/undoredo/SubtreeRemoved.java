/*
 * Records removal of a subtree from a parent at an index, the mirror of an insertion record: undo
 * inserts the subtree back at that index and redo removes it again.
 */
package com.pelrivan.goxmltransform.editor.gui.undoredo;

import com.pelrivan.goxmltransform.editor.gui.mapping.TargetTree;

import javax.swing.tree.DefaultMutableTreeNode;

public class SubtreeRemoved implements UndoRedoStuff {

	private TargetTree tree = null;
	
	private DefaultMutableTreeNode subtree = null;

	private DefaultMutableTreeNode parent = null;
	private int index = -1;
	
	public SubtreeRemoved(TargetTree tree, DefaultMutableTreeNode subtree, DefaultMutableTreeNode parent, int index) {
		super();
		this.tree = tree;
		this.subtree = subtree;
		this.parent = parent;
		this.index = index;
	}

	public void undo() {
		// The stored subtree object itself is reinserted, so the same nodes return with their
		// descendants.
		tree.insertNode(parent, subtree, index);
	}

	public void redo() {
		tree.removeNode(subtree);
	}
	
	public String toString() {
		return subtree + " removed from " + parent + " at index " + index;
	}
}
