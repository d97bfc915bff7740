/*
 * Shows every node of a source tree as one row holding its path string, sorted, and keeps that
 * list, a detail tree and a path text field in step. setTree walks the tree breadth-first into the
 * model and sorts it. search maps typed text to the nearest row. Selecting a row copies its path
 * into the text field, unless the field caused the selection, and selects the node with the same
 * path in the detail tree. setTreeAndTextField must be called before any selection, because the
 * selection listener uses both references.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTree;
import com.pelrivan.goxmltransform.editor.gui.components.MultilineToolTip;
import com.pelrivan.goxmltransform.editor.gui.components.RightAlignedCellRenderer;
import com.pelrivan.goxmltransform.editor.gui.components.SortedTreePath;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A sorted list of the paths of a source tree.
 */
public class TreeList extends JList implements GUIConsts {

  /**
   * Stores the paths as TreePath objects and turns each into display text only when asked. Sorting
   * and searching therefore work on the stored paths, while the list shows strings.
   */
  static class TreeListModel extends AbstractListModel {

    private ArrayList data = null;
    private final TreeList treeList;

    public TreeListModel(TreeList treeList) {
      this.treeList = treeList;
      data = new ArrayList();
    }

    public int getSize() {
      return data.size();
    }

    public Object getElementAt(int index) {
      return CuteTree.getPath((TreePath) data.get(index), false);
    }

    /**
     * Renders the same path as getElementAt but with the flag set to true; the renderer uses the
     * result as the cell's tooltip.
     */
    String getToolTipText(int index) {
      return CuteTree.getPath((TreePath) data.get(index), true);
    }

    void add(TreePath path) {
      data.add(path);
    }

    void clear() {
      data.clear();
    }

    /**
     * Uses the natural order of the stored SortedTreePath entries. search depends on this order,
     * so sort must run after the last add.
     */
    void sort() {
      Collections.sort(data);
    }

    /**
     * Collections.binarySearch compares each stored entry with the String key through the entry's
     * compareTo. It returns the index on a match, otherwise minus the insertion point minus one.
     */
    int search(String text) {
      return Collections.binarySearch(data, text);
    }
  }

  // Fields.
  private static final int ICON_WIDTH = 24;
  /**
   * Static, so a TreeList created after setTree has run fills itself from the last tree given to
   * any instance.
   */
  private static SourceTree tree = null;
  private DetailTree detailTree = null;
  private TreePathTextField tfTreePath = null;

  /**
   * Create the list with its model, selection listener and cell renderer.
   */
  public TreeList() {
    // Create model.
    TreeListModel model = new TreeListModel(this);
    setModel(model);

    // Populate model.
    if (tree != null) {
      setTree(tree);
    }

    addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (getSelectedValue() == null) return;
        String strPath = getSelectedValue().toString();
        // If typing in the field caused this selection, the field's text is left alone. Otherwise
        // the path is copied in with beenSet raised, so the field's document listener does not
        // start a search back into this list.
        if (!tfTreePath.isTyping) {
          tfTreePath.beenSet = true;
          tfTreePath.setText(strPath);
          tfTreePath.beenSet = false;
        }

        // Now select in the tree.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) detailTree.getModel().getRoot();
        // The walk is breadth-first, so if several nodes render to the same path string, the
        // shallowest one is selected and the walk stops.
        Enumeration enumeration = root.breadthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
          TreePath tp = new TreePath(node.getPath());
          String pathStr = CuteTree.getPath(tp, false);
          if (strPath.equals(pathStr)) {
            detailTree.setSelectionPath(tp);
            detailTree.scrollPathToVisible(tp);
            break;
          }
        }
      }
    });

    setCellRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
              boolean cellHasFocus) {
        JLabel renderer = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        renderer.setHorizontalAlignment(SwingConstants.TRAILING);

        renderer.setOpaque(true);
        // Selected rows use the list's selection color; other rows alternate by index, e.g. row 0
        // gets EVEN_COLOR and row 1 gets ODD_COLOR.
        renderer.setBackground(isSelected ? list.getSelectionBackground() : (index % 2 == 0) ? GUIUtils.EVEN_COLOR
                : GUIUtils.ODD_COLOR);
        renderer.setHorizontalTextPosition(SwingConstants.LEFT);

        renderer.setToolTipText(model.getToolTipText(index));
        String valueText = (String) value;
        if (valueText != null) {
          // Paths containing '@' are attributes.
          renderer.setIcon((valueText.indexOf('@') != -1) ? GUIConsts.ICON_ADD_ATTRIBUTE : GUIConsts.ICON_ELEMENT_COLLAPSED);
        }
        return renderer;
      }

      // Swaps in the text from getRightAlignedText, fitted to the cell width less ICON_WIDTH, only
      // while painting. The full path is then put back, so getText still returns it.
      protected void paintComponent(Graphics g) {
        String text = getText();
        Dimension d = getSize();
        FontMetrics fm = g.getFontMetrics();
        setText(RightAlignedCellRenderer.getRightAlignedText(text, (d.width - ICON_WIDTH), fm)); // Leave room for the icon.
        super.paintComponent(g);
        setText(text);
      }

      // A preferred width of 1 stops long paths from widening the list; the list sets the cell's
      // width.
      public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        return new Dimension(1, d.height);
      }
    });

  }

  /**
   * Set the tree for this list.
   */
  public void setTree(SourceTree tree) {
    this.tree = tree;
    TreeListModel model = (TreeListModel) getModel();
    model.clear();

    // Now add paths.
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
    // Every node, root included, adds one entry. The model is cleared first, so repeated calls do
    // not pile up entries.
    Enumeration enumeration = root.breadthFirstEnumeration();
    while (enumeration.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
      model.add(new SortedTreePath(node.getPath()));
    }
    model.sort();
  }

  public int search(String text) {
    TreeListModel model = (TreeListModel) getModel();
    int res = model.search(text);
    // A miss becomes the insertion point, which is the row that would follow the text, clamped to
    // the last row. With 5 rows and text that sorts after all of them, binarySearch gives -6,
    // which becomes 5 and then 4. An empty model gives -1.
    if (res < 0) {
      res = -(res + 1);
      if (res == model.getSize()) res--;
    }
    return res;
  }

  void setTreeAndTextField(DetailTree detailTree, TreePathTextField tfTreePath) {
    this.detailTree = detailTree;
    this.tfTreePath = tfTreePath;
  }

  public JToolTip createToolTip() {
    return new MultilineToolTip();
  }
}
