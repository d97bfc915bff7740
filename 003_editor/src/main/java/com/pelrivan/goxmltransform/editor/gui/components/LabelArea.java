package com.pelrivan.goxmltransform.editor.gui.components;

import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Текстовая область, неотличимая от обыкновенной метки. Ее можно использовать для организации гибкого интерфейса.
 * Например, для размещения объяснения над ячейкой таблицы.
 *
 */
public class LabelArea extends JTextArea
{
  public LabelArea(String label, int row, int col)
  {
    super(label, row, col);
    // Borrows a label's font and colour, and the disabled text colour matches, so the
    // always-disabled text reads like a label.
    JLabel lDummy = new JLabel();
    setFont(lDummy.getFont());
    setDisabledTextColor(lDummy.getForeground());
    setBorder(null);
    setLineWrap(true);
    setWrapStyleWord(true);
    setOpaque(false);
    setEnabled(false);
  }
  /**
   * The argument is ignored, so the area stays disabled and never editable.
   */
  public void setEnabled(boolean enable)
  {
    super.setEnabled(false);
  }
}
