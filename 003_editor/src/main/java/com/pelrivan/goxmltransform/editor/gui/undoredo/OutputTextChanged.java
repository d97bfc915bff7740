/*
 * Records an edit of a rule's output text, keeping both the new and the old string. Undo writes
 * the old text into the node's rule and redo writes the new one, then each tells the tree model
 * which value replaced which.
 */
package com.pelrivan.goxmltransform.editor.gui.undoredo;

import com.pelrivan.goxmltransform.editor.gui.mapping.MapRule;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetTreeModel;

import javax.swing.tree.DefaultMutableTreeNode;

public class OutputTextChanged implements UndoRedoStuff {

	private TargetTreeModel treeModel = null;
	private DefaultMutableTreeNode node = null;
	private String output = null;
	private String outputOld = null;

	public OutputTextChanged(TargetTreeModel treeModel, DefaultMutableTreeNode node, String output, String outputOld) {
		super();
		this.treeModel = treeModel;
		this.node = node;
		this.output = output;
		this.outputOld = outputOld;
	}

	public void undo() {
		// The node's user object must be a MapRule, or this cast throws.
		MapRule mr = (MapRule)node.getUserObject();
		mr.setOutput(outputOld);

		// Arguments are the node, the value now set and the value it replaced; redo passes the two
		// strings in the opposite order.
		treeModel.outputValueChanged(node, outputOld, output);
	}

	public void redo() {
		MapRule mr = (MapRule)node.getUserObject();
		mr.setOutput(output);

		treeModel.outputValueChanged(node, output, outputOld);
	}
	
	public String toString() {
		return node + " changed from " + outputOld + " to " + output;
	}

}
