/*
 * Records a change to a rule's properties that may also have moved its node and removed some of
 * its children. Undo and redo both swap the node's rule with a stored clone, then restore or
 * remove the deleted children, then reinsert the node under its same parent at the index kept for
 * that direction.
 */
package com.pelrivan.goxmltransform.editor.gui.undoredo;

import com.pelrivan.goxmltransform.editor.gui.mapping.MapRule;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetTree;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

public class PropertiesChanged implements UndoRedoStuff {

	private TargetTree tree = null;
	private MapRule mrClone = null;
	private int indexClone = -1;
	private DefaultMutableTreeNode node = null;
	private int index = -1;
	private ArrayList deletedChildren = null;
	
	public PropertiesChanged(TargetTree tree, MapRule mrClone, DefaultMutableTreeNode node, int indexClone, int index, ArrayList deletedChildren) {
		super();
		this.tree = tree;
		this.mrClone = mrClone;
		this.node = node;
		this.indexClone = indexClone;
		this.index = index;
		this.deletedChildren = deletedChildren;
	}

	public void undo() {
		// Clone before replacing, so the stored rule always holds the state the next call will
		// restore.
		MapRule mrCloneCurrent = (MapRule)((MapRule)node.getUserObject()).clone();
		node.setUserObject(mrClone);
		mrClone = mrCloneCurrent;

		/*
		 * Deleted children must be re-added
		 */
		for (int n=0; n<deletedChildren.size(); n++) {
			// Each restored child is appended after the node's current children, in list order.
			tree.insertNode(node, (DefaultMutableTreeNode)deletedChildren.get(n), node.getChildCount());
		}

		/*
		 * This undoes and redoes moving of node
		 */
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
		// The node is removed and reinserted under the parent read before removal, so only its
		// position changes; indexClone is its position before the change and index its position
		// after.
		tree.removeNode(node);
		tree.insertNode(parent, node, indexClone);
	}

	public void redo() {
		MapRule mrCloneCurrent = (MapRule)((MapRule)node.getUserObject()).clone();
		node.setUserObject(mrClone);
		mrClone = mrCloneCurrent;

		/*
		 * Deleted children must be removed again
		 */
		for (int n=0; n<deletedChildren.size(); n++) {
			tree.removeNode((DefaultMutableTreeNode)deletedChildren.get(n));
		}

		/*
		 * This undoes and redoes moving of node
		 */
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
		tree.removeNode(node);
		tree.insertNode(parent, node, index);
	}
	
	public String toString() {
		return node + " changed properties";
	}

}
