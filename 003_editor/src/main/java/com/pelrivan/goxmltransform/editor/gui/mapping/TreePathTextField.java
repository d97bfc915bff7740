/*
 * Text field that searches the path list as the user types and selects the closest row; on Enter
 * it replaces its text with the selected row's path. Two flags break the loop with TreeList:
 * isTyping tells the list not to write back into the field, and beenSet tells this field's
 * listener to skip searching while the text is set in code. setTreeAndList must be called before
 * any edit.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.components.CuteTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TreePathTextField extends CuteTextField {

  private DetailTree detailTree = null;
  private TreeList treeList = null;
  boolean isTyping = false;
  boolean beenSet = false;

  public TreePathTextField() {
    getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        search();
      }

      public void removeUpdate(DocumentEvent e) {
        search();
      }

      public void changedUpdate(DocumentEvent e) {
        search();
      }

      private void search() {
        if (!beenSet) {
          isTyping = true;
          String text = getText();
          int index = treeList.search(text);
          treeList.setSelectedIndex(index);
          treeList.ensureIndexIsVisible(index);
          isTyping = false;
        }
      }
    });

    addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (treeList.getSelectedValue() == null) return;
        String strPath = treeList.getSelectedValue().toString();
        beenSet = true;
        setText(strPath);
        beenSet = false;
      }
    });
  }

  public void setTreeAndList(DetailTree detailTree, TreeList treeList) {
    this.detailTree = detailTree;
    this.treeList = treeList;
  }
}
