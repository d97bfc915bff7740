/*
 * Tool tip that splits its text with GUIUtils.splitText and both sizes and paints itself one line
 * per element, with a SPACE-pixel margin on every side.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JToolTip;

/**
 * Всплывающее окошко, способное охватить несколько строк.
 *
 */
public class MultilineToolTip extends JToolTip
{
  private static final int SPACE = 3;

  public MultilineToolTip()
  {
    super();
  }

  public Dimension getPreferredSize()
  {
    FontMetrics fm = getFontMetrics(getFont());
    int width = 0;
    int height = fm.getHeight();
    String[] lines = splitTipText();
    for(int n = 0; n < lines.length; n++)
      width = Math.max(width, fm.stringWidth(lines[n]));
    // Widest line plus both margins, by line height times line count plus margins; e.g. three
    // 15-pixel lines give a height of 45 + 6 = 51.
    return new Dimension(width + (2 * SPACE), height * lines.length + (2 * SPACE));
  }

  protected void paintComponent(Graphics g)
  {
    Dimension d = getSize();
    g.setColor(getBackground());
    g.fillRect(0, 0, d.width, d.height);
    g.setColor(getForeground());
    String[] lines = splitTipText();
    FontMetrics fm = g.getFontMetrics();
    // The first baseline sits one ascent below the top margin, and each later line moves down by
    // the full font height.
    int y = SPACE + fm.getAscent();
    int h = fm.getHeight();
    for(int n = 0; n < lines.length; n++)
    {
      g.drawString(lines[n], SPACE, y);
      y +=h;
    }
  }

  private String[] splitTipText()
  {
    return GUIUtils.splitText(getTipText());
  }
}
