/*
 * Builds a panel that shows a detail tree in a scroll pane and also creates a tree-path text field
 * and a list, then hands each of the three components references to the other two. The tree must
 * be expanded and given its starting selection through init, which reads the source tree path of a
 * mapping Input. When that Input has no path, the first row of both the tree and the list is
 * selected instead. ensureIndexIsVisible scrolls the tree to a given path and scrolls the list to
 * whatever it currently has selected.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

public class DetailTreePane extends JPanel 
{
	 private DetailTree detailTree = null;
	 private TreePathTextField tfTreePath = null;
	 private TreeList treeList = null;
	
	 public DetailTreePane(int width)
	 {
		 setLayout(new BorderLayout());
		 // The width comes from the caller and the height is fixed at 240 pixels.
		 setPreferredSize(new Dimension(width, 240));
		 detailTree = new DetailTree();
		 JScrollPane treePane = new JScrollPane(detailTree);
		 add(treePane, BorderLayout.CENTER);
		 JPanel pDetailTree1 = new JPanel(new BorderLayout());
		 JPanel pTreePath = new JPanel(new BorderLayout());
		 JLabel lTreePath = new JLabel("Tree Path: ");
		 pTreePath.add(lTreePath, BorderLayout.WEST);
		 tfTreePath = new TreePathTextField();
		 lTreePath.setDisplayedMnemonic(KeyEvent.VK_T);
		 lTreePath.setLabelFor(tfTreePath);
		 pTreePath.add(tfTreePath, BorderLayout.CENTER);
		 pDetailTree1.add(pTreePath, BorderLayout.NORTH);
		 treeList = new TreeList();
		 JScrollPane pTreeList = new JScrollPane(treeList);
		 // The list's scroll pane asks for 100 pixels of height at the same width as the panel.
		 pTreeList.setPreferredSize(new Dimension(width, 100));
		 pDetailTree1.add(pTreeList, BorderLayout.CENTER);
		 // These three calls run only after all three components exist, so none of them is handed
		 // a null partner.
		 tfTreePath.setTreeAndList(detailTree, treeList);
		 detailTree.setListAndTextField(treeList, tfTreePath);
		 treeList.setTreeAndTextField(detailTree, tfTreePath);
	 }
	 
	 public void ensureIndexIsVisible(TreePath tp)
	 {
		 if (tp != null)
		 {
			 detailTree.scrollPathToVisible(tp);
			 // The list is scrolled to its own current selection, not to tp, which relies on tree
			 // and list selections having been kept in step.
			 treeList.ensureIndexIsVisible(treeList.getSelectedIndex());
		 }
	 }
	 
	 public void init(Input input)
	 {
		 //show the root while expanding and selecting from row 0
		 detailTree.setRootVisible(true);
		 // Row 0 is the root only while the root is visible, so the expansion must run between the
		 // two setRootVisible calls.
		 GUIUtils.expandAll(detailTree, detailTree.getPathForRow(0));
		 TreePath tp = input.getSourceTreePath();
		 if (tp != null)
		 {
			 detailTree.setSelectionPath(tp);
			 // The list is matched by the path's string form, and passing true to setSelectedValue
			 // also scrolls the list to the match.
			 String strPath = CuteTree.getPath(tp, false);
			 treeList.setSelectedValue(strPath, true);
		 } 
		 else 
		 {
			 detailTree.setSelectionRow(0);
			 treeList.setSelectedIndex(0);
		 }
		 // The root is hidden again once the expansion and selection that needed it are done.
		 detailTree.setRootVisible(false);
	 }
	 
	 public DetailTree getDetailTree() 
	 {
		 return detailTree;
	 } 
	 
	 public TreePathTextField getTreePathTextField()
	 {
		 return tfTreePath;
	 }
	 
	 public TreeList getTreeList() 
	 {
		 return treeList;
	 }
}
