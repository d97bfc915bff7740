/*
 * Tree showing the current source tree's model, which all instances share through a static
 * SourceTree. Each selection is turned into a path string and mirrored into a companion text field
 * and list. setListAndTextField must be called before the first selection change, because the
 * listener uses both without a check.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTree;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class DetailTree extends CuteTree {
	/**
	 * Static, so the last tree passed to setTree also becomes the model for every DetailTree
	 * created afterwards.
	 */
	private static SourceTree tree = null;

	private TreeList treeList = null;
	private TreePathTextField tfTreePath = null;

	public DetailTree() {
		super(-1);

		if (tree != null)
			setModel(tree.getModel());

		addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				String strPath = CuteTree.getPath(e.getNewLeadSelectionPath(), false);

				// Skips the update while the user is typing, and raises beenSet only around the
				// programmatic setText.
				if (!tfTreePath.isTyping) {
					tfTreePath.beenSet = true;
					tfTreePath.setText(strPath);
					tfTreePath.beenSet = false;
				}
				
				treeList.setSelectedValue(strPath, true);
			}
		});
		
		setRowHeight(GUIUtils.rowHeight);
		setRootVisible(false);
	}
	
	public void setTree(SourceTree tree) {
		DetailTree.tree = tree;
		setModel(tree.getModel());
	}

	void setListAndTextField(TreeList treeList, TreePathTextField tfTreePath) {
		this.treeList = treeList;
		this.tfTreePath = tfTreePath;
	}
	
	SourceTree getTree() {
		return tree;
	}
}
