/*
 * Prints plain text held in a hidden JTextArea as 10-point text that wraps to the page width.
 * printContent sets the text and opens the print dialog. The printer job then calls print page by
 * page, and the line layout state kept in fields lets a page that fills up resume on the next page
 * at the exact line where it stopped. Tabs become eight spaces, and blank lines in the text become
 * empty printed lines.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import com.pelrivan.goxmltransform.editor.gui.GUIException;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Компонент для печати текста.
 *
 */
public class PrintPane extends JPanel implements Printable
{
  /**
   * Text attributes applied to every printed paragraph; only the font size is set.
   */
  private static final Hashtable map = new Hashtable();

  private PageFormat pageFormat;
  private PrinterJob printerJob;
  /**
   * Remaining lines of the text, delimiters included, carried from one page to the next.
   */
  private StringTokenizer stText = null;
  private AttributedCharacterIterator paragraph = null;
  private int paragraphStart = 0;
  private int paragraphEnd = 0;
  /**
   * Non-null between calls only when a paragraph was cut off at the end of a page; print relies on
   * this to choose between resuming and starting over.
   */
  private LineBreakMeasurer lineMeasurer = null;
  /**
   * Imageable area of the current page; y moves down and h shrinks as lines are drawn, so h is
   * always the height still free.
   */
  private double x = 0.0, y = 0.0, w = 0.0, h = 0.0;
  private int pages = 1;
  private boolean printing = false;
  private JTextArea textArea = new JTextArea();

  //==========================================================================================
  static
  {
    map.put(TextAttribute.SIZE, new Float(10.0));
  }
  //==========================================================================================
  public PrintPane()
  {
    add(textArea);
  }
  //==========================================================================================
  public void setVisible(boolean aValue)
  {
  }
  //==========================================================================================
  public void printContent(String aContent)
    throws GUIException
  {
    // The text is set on every call; the job is made only on the first call and reused.
    textArea.setText(aContent);
    if (printerJob == null)
    {
      printerJob = PrinterJob.getPrinterJob();
      printerJob.setPrintable(this);
    }
    // Prints only if the user confirms the dialog; any failure while printing is rethrown as a
    // GUIException with a fixed message.
    if (printerJob.printDialog())
      try
      {
        printerJob.print();
      }
      catch(Exception exc)
      {
        throw new GUIException("Unable to print.");
      }
  }

  //==========================================================================================
  public int print(Graphics g, PageFormat page, int index)
    throws
    PrinterException
  {
    // pages is one more than the highest index allowed so far. It grows by one for each page drawn
    // and is reset to 1 once the text ends, so the index after the last page gets NO_SUCH_PAGE.
    if (index >= pages)
      return NO_SUCH_PAGE;
    // Calls alternate: the first call for a page returns PAGE_EXISTS without drawing, and only the
    // second draws and advances pages. Drawing consumes the text state, so only every second call
    // uses up text.
    printing = !printing;
    if (printing)
      return Printable.PAGE_EXISTS;
    pages++;
    Graphics2D g2 = (Graphics2D) g;
    x = page.getImageableX();
    y = page.getImageableY();
    w = page.getImageableWidth();
    h = page.getImageableHeight();
    String content = textArea.getText();
    // Resumes the cut paragraph and the remaining tokens, or else starts the whole text over with
    // tabs expanded; a false result means the page filled before the text ended.
    if (lineMeasurer != null)
    {
      if (!printText(g2, null, true))
        return Printable.PAGE_EXISTS;
    }
    else
    { if (!printText(g2, substituteTab(content), true))
        return Printable.PAGE_EXISTS;
    }
    pages = 1;
    return Printable.PAGE_EXISTS;
  }
  //==========================================================================================
  private boolean printParagraph(Graphics2D g2, String str, boolean leftAlign)
  {
    // Draws lines at width w from the measurer's position. When the next line is taller than the
    // free height h, it rewinds the measurer to that line's start and returns false, so the next
    // page begins with that line; e.g. 10 points free and a 12-point line ends the page.
    LineBreakMeasurer savedMeasurer = lineMeasurer;
    if (str != null)
    {
      AttributedString astr = new AttributedString(str == "" ? " " : str, map);
      paragraph = astr.getIterator();
      paragraphStart = paragraph.getBeginIndex();
      paragraphEnd = paragraph.getEndIndex();
      lineMeasurer =
        new LineBreakMeasurer(paragraph, new FontRenderContext(null, false, false));
      lineMeasurer.setPosition(paragraphStart);
    }
    int pos = 0;
    while((pos = lineMeasurer.getPosition()) < paragraphEnd)
    {
      TextLayout layout = lineMeasurer.nextLayout((float) w);
      if (layout.getAscent() + layout.getDescent() > h)
      {
        lineMeasurer.setPosition(pos);
        return false;
      }
      y += layout.getAscent();
      h -= layout.getAscent();
      double drawX = x;
      if (!leftAlign)
        drawX += w - layout.getAdvance();
      layout.draw(g2, (float) drawX, (float) y);
      y += layout.getDescent() + layout.getLeading();
      h -= layout.getDescent() + layout.getLeading();
    }
    // A resumed paragraph clears the measurer, and a fresh one restores the value saved on entry,
    // which keeps the field null unless a page was cut.
    lineMeasurer = (str == null ? null : savedMeasurer);
    return true;
  }
  //==========================================================================================
  private boolean printText(Graphics2D g2, String str, boolean leftAlign)
  {
    // Delimiters are returned as tokens so that newlines can be counted. A null string resumes
    // instead: the cut paragraph is finished first, and if it fills this page as well, the page
    // ends here.
    if (str != null)
      stText = new StringTokenizer(str, "\r\n", true);
    else if (!printParagraph(g2, null, leftAlign))
      return false;
    int blankLine = 0;
    while(stText.hasMoreTokens())
    {
      String next = stText.nextToken();
      // Carriage returns are skipped without resetting blankLine, so "\r\n" is handled like "\n".
      if (next.equals("\r"))
        continue;
      if (next.equals("\n"))
      {
        // The first newline after text only ends that line; each further one prints an empty line.
        // "a\n\nb" prints a, one empty line, then b.
        if (++blankLine != 1)
          next = " ";
        else
          continue;
      }
      else
        blankLine = 0;
      if (!printParagraph(g2, next, leftAlign))
        return false;
    }
    return true;
  }
  //==========================================================================================
  private String substituteTab(String str)
  {
    // Each tab becomes eight spaces regardless of column, e.g. "a\tb" becomes "a" followed by
    // eight spaces and then "b".
    StringTokenizer st = new StringTokenizer(str, "\t", true);
    String result = "";
    while(st.hasMoreTokens())
    {
      String next = st.nextToken();
      if (next.equals("\t"))
      {
        result += "        ";
        continue;
      }
      result += next;
    }
    return result;
  }
  //==========================================================================================
}
