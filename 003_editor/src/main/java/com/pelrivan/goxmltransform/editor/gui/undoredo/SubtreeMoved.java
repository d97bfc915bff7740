/*
 * Records moving a subtree from one parent and index to another. Each direction first removes the
 * subtree from where it now sits and then reinserts it at the stored position, so undo and redo
 * can alternate any number of times.
 */
package com.pelrivan.goxmltransform.editor.gui.undoredo;

import com.pelrivan.goxmltransform.editor.gui.mapping.TargetTree;

import javax.swing.tree.DefaultMutableTreeNode;

public class SubtreeMoved implements UndoRedoStuff {

	private TargetTree tree = null;
	
	private DefaultMutableTreeNode subtree = null;
	
	private DefaultMutableTreeNode parentFormer = null;
	private int indexFormer = -1;
	
	private DefaultMutableTreeNode parentCurrent = null;
	private int indexCurrent = -1;
	
	public SubtreeMoved(TargetTree tree, DefaultMutableTreeNode subtree, DefaultMutableTreeNode parentFormer, int indexFormer, DefaultMutableTreeNode parentCurrent, int indexCurrent) {
		super();
		this.tree = tree;
		this.subtree = subtree;
		this.parentFormer = parentFormer;
		this.indexFormer = indexFormer;
		this.parentCurrent = parentCurrent;
		this.indexCurrent = indexCurrent;
	}

	public void undo() {
		// Removing before inserting matters when both parents are the same: after removal,
		// siblings that followed the subtree shift down by one before the stored index is applied.
		tree.removeNode(subtree);
		tree.insertNode(parentFormer, subtree, indexFormer);
	}

	public void redo() {
		tree.removeNode(subtree);
		tree.insertNode(parentCurrent, subtree, indexCurrent);
	}
	
	public String toString() {
		return subtree + " moved from " + parentFormer + " at index " + indexFormer + " to " + parentCurrent + " at index " + indexCurrent;
	}

}
