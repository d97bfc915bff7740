package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Отрисовщик ячейки таблицы, выравнивающий текст по правому краю. Если текст не умещается в ячейку,
 * обрезается его начало, а вместо него выводится многоточие.
 *
 */
public class RightAlignedCellRenderer extends GenericRenderer
{
  private int iconWidth = 24;

  public RightAlignedCellRenderer()
  {
  }

  public RightAlignedCellRenderer(int anIconWidth)
  {
    // Width reserved beside the text, never below 2 pixels.
    iconWidth = Math.max(2, anIconWidth);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    JLabel renderer = (JLabel) super.getTableCellRendererComponent(table,
      value, isSelected, hasFocus, row, column);
    // The text hugs the trailing edge and sits left of any icon.
    renderer.setHorizontalAlignment(SwingConstants.TRAILING);
    renderer.setHorizontalTextPosition(SwingConstants.LEFT);
    return renderer;
  }

  protected void paintComponent(Graphics g)
  {
    String text = getText();
    if (text != null)
    {
      Dimension d = getSize();
      FontMetrics fm = g.getFontMetrics();
      // The shortened text is set only for painting. The full text is put back afterwards so
      // getText still returns the cell value.
      setText(getRightAlignedText(text, d.width - iconWidth, fm));
    }
    super.paintComponent(g);
    setText(text);
  }


  /**
   * Отсечение начала строки, пока она вместе с многоточием не уместится в заданную ширину.
   */
  public static String getRightAlignedText(String str, int width, FontMetrics fm)
  {
    // Leading characters are dropped one at a time until "..." plus the rest fits. Text that
    // already fits is returned unchanged, and if nothing fits the result is "...".
    String newStr = str;
    String text = newStr;
    while(newStr.length() > 0 && fm.stringWidth(text) > width)
    {
      newStr = newStr.substring(1);
      text = "..." + newStr;
    }
    return text;
  }
}
