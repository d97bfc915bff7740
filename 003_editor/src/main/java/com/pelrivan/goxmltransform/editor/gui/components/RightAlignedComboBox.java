/*
 * Combo box whose renderer aligns each value to the right and, when the text is too wide, cuts
 * characters from its start with RightAlignedCellRenderer.getRightAlignedText, so the end of long
 * values stays visible. Both constructors install the renderer. The renderer reads the box's
 * current size to decide how wide it may draw.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComboBox;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Комбинированный список, выводящий свое содержимое с выравниванием по правому краю. Не умещающийся текст
 * обрезается в начале.
 *
 */
public class RightAlignedComboBox extends JComboBox
{
  /**
   * Конструктор по умолчанию.
   */
  public RightAlignedComboBox()
  {
    setRenderer(new RightAlignedComboBoxRenderer(this));
  }

  /**
   * Конструктор для случая получения исходных данных в качестве массива <code>Object[]</code>.
   */
  public RightAlignedComboBox(Object[] values)
  {
    super(values);
    setRenderer(new RightAlignedComboBoxRenderer(this));
  }

  /**
   * Рендерер комбинированного списка.
   */
  static class RightAlignedComboBoxRenderer extends BasicComboBoxRenderer
  {
    private final RightAlignedComboBox comboBox;

    public RightAlignedComboBoxRenderer(RightAlignedComboBox comboBox)
    {
      this.comboBox = comboBox;
      setHorizontalAlignment(SwingConstants.TRAILING);
    }

    //==========================================================================================
    public Dimension getPreferredSize()
    {
      // Before the box has a size, the renderer's own preferred size is used. Afterwards the width
      // follows the box minus 20 pixels, e.g. a 200-pixel box gives 180, and the height stays
      // unchanged.
      Dimension s = super.getPreferredSize();
      Dimension d = comboBox.getSize();
      if ((d == null) || (d.width == 0) || (d.height == 0))
        return s;
      return new Dimension(d.width - 20, s.height);
    }

    //==========================================================================================
    protected void paintComponent(Graphics g)
    {
      // The shortened text is swapped in only for painting and the full text is restored
      // afterwards, so getText still returns the whole value. With too little room, "/a/b/c.txt"
      // may be painted as ".../c.txt".
      String text = getText();
      Dimension d = getSize();
      FontMetrics fm = g.getFontMetrics();
      setText(RightAlignedCellRenderer.getRightAlignedText(text, d.width - 2, fm));
      super.paintComponent(g);
      setText(text);
    }

    //==========================================================================================
  }
}
