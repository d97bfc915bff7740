/*
 * Tree-table model for the target tree, in which every node is a DefaultMutableTreeNode holding a
 * MapRule. Outside the wizard it shows the rule column plus delete and detail button columns.
 * Editing a rule's output goes through valueForPathChanged, which normalises the text for the
 * rule's type. It then renames matching entries in the parent's sort and unique key lists and
 * pushes an undo step when the text really changed. insertNodeInto keeps attribute children
 * grouped ahead of the other children of each parent.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.AbstractTreeTableModel;
import com.pelrivan.goxmltransform.editor.gui.components.CuteButton;
import com.pelrivan.goxmltransform.editor.gui.undoredo.OutputTextChanged;
import com.pelrivan.goxmltransform.editor.gui.undoredo.UndoRedoStack;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;

import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TargetTreeModel extends AbstractTreeTableModel {

	public int mrColumn = 0;
	public int detailColumn = 1;
	public int delColumn = 2;
	/**
	 * In the wizard the count stays 1, so only the rule column is exposed and the detail and
	 * delete indexes 1 and 2 are never reached; without a wizard it is 3.
	 */
	public int columns = 1;					// ONLY FOR WIZARD
	/**
	 * Static, so every model and every row returns the same two button instances from getValueAt.
	 */
	protected static JButton btnDelete = new CuteButton("x");
	protected static JButton btnDetail = new CuteButton("...");

// *************************************** CONSTRUCTORS ****************************
	
	public TargetTreeModel(String root) {
		this(root, null);
	}

	public TargetTreeModel(String root, WizardDialog wizard) {
// Super tells us which node is at the root of the tree it models. If root is
// a TreeNode then we can obtain the tree model. This model is notified of
// changes made to the tree we're mediating via root and will reflect these in
// the JTreeTable.
		super(new DefaultMutableTreeNode(new MapRule(root, new Input(), Data.PARENT, true)));
    	// Only a null wizard turns on the two button columns.
    	if(wizard == null) columns = 3;		
	}
	
	// *************************************** METHODS ****************************
	
	public Object getChild(Object parent, int index) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)parent;
		return node.getChildAt(index);
	}

	public int getChildCount(Object parent) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)parent;
		return node.getChildCount();
	}
	
	public void valueForPathChanged(TreePath path, Object newValue) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		MapRule mr = (MapRule) node.getUserObject();
		String output = EditorUtils.getValidOutputTagValue(mr.getType(), newValue.toString());
		String outputOld = mr.getOutput();
		mr.setOutput(output);
		// Reads the output back from the rule, so the key-list rename and the undo comparison use
		// the value the rule actually holds rather than the value passed in.
		output = mr.getOutput();
		outputValueChanged(node, output, outputOld);

		if (!output.equals(outputOld)) {
			// record the change for undo/redo
			UndoRedoStack stack = ((Editor) GUIUtils.getFrame()).stack;
			// With no stack on the editor frame the change is applied but not recorded.
			if (stack != null)
				stack.addStuff(new OutputTextChanged(this, node, output, outputOld));
		}
	}
	
	/**
	 * Renames are passed upward only when the parent is a PARENT rule with an AtParent, because
	 * its sort and unique lists refer to children by their output name.
	 */
	public void outputValueChanged(DefaultMutableTreeNode node, String output, String outputOld) {
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
		if(parent != null){
			MapRule mrParent = (MapRule) parent.getUserObject();
			AtParent ap = mrParent.getAtParent();
			if(mrParent.getType() == Data.PARENT && ap != null){
				ArrayList list = (ArrayList) ap.getSort();
				setList(list, outputOld, output);
				list = (ArrayList) ap.getUnique();
				setList(list, outputOld, output);
			}
		}
	}
	
	/**
	 * Replaces the first entry equal to oldOutput and then stops, so later duplicates keep the old
	 * name; for example, ["a","b"] with "b" to "c" gives ["a","c"]. A null output removes that
	 * entry, and a null list is ignored.
	 */
	private void setList(ArrayList list, String oldOutput, String output){
		if(list == null) return;
		for(int n = 0; n < list.size(); n++){
			String key = (String) list.get(n);
			if(key.equals(oldOutput)){
				if(output != null) list.set(n, output);
				else list.remove(oldOutput);
				break;
			}
		}
	}
	
	public int getColumnCount() {
		return columns;
	}
	
	/**
	 * The button columns get blank headers; every other column is titled "Values".
	 */
	public String getColumnName(int column) {
		if (column == delColumn) return " ";
		if (column == detailColumn) return " ";
		return "Values";
	}
	
	public Class getColumnClass(int column) {
		if (column == delColumn) return JButton.class;
		if (column == detailColumn) return JButton.class;
		return MapRule.class;
	}
	
	/**
	 * The button columns return the shared buttons; any other column returns the node's MapRule.
	 */
	public Object getValueAt(Object node, int column) {
		if (column == delColumn) return btnDelete;
		if (column == detailColumn) return btnDetail;
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
		return (MapRule) treeNode.getUserObject();
	}
	
	/**
	 * Only the two button columns are editable, so the rule column cannot be edited in place
	 * through this model.
	 */
	public boolean isCellEditable(Object node, int column) {
		return 	(column == detailColumn) ||
				(column == delColumn);
	}
	
	/** Keeps attribute children (type 2) ahead of all other children. */
	public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index) {
		DefaultMutableTreeNode child = (DefaultMutableTreeNode) newChild;
		MapRule mrChild = (MapRule) child.getUserObject();
		/** ATTRIBUTE is index = 0 */
		if (mrChild.getType() == Data.ATTRIBUTE) {
			// For an attribute, the scan runs from the front up to the requested index and stops
			// at the first non-attribute; with children [attrA, attrB, elemC] and index 3 it stops
			// at 2, so the new attribute goes before elemC.
			int n = 0;
			for (; n < index; n++) {
    			TreeNode next = parent.getChildAt(n);
    			MapRule mr = (MapRule) ((DefaultMutableTreeNode) next).getUserObject();
    			if(mr.getType() != Data.ATTRIBUTE) break;
			}
			index = n;
		} else { // if not ATTRIBUTE add to the end of attributes
			// For any other type, the index is moved forward past any attributes at or after it;
			// with [attrA, elemC] and index 0 the node goes in at 1.
			int count = parent.getChildCount();
			for (; index < count; index++) {
    			TreeNode next = parent.getChildAt(index);
    			MapRule mr = (MapRule) ((DefaultMutableTreeNode) next).getUserObject();
    			if(mr.getType() != Data.ATTRIBUTE) break;
			}
		}
		super.insertNodeInto(newChild, parent, index);
	}
}
