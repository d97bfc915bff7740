/*
 * Builds a row of monospaced text fields, one per entry in the digits array, with a label showing
 * the separator between neighbouring fields, so a code such as 12345-67890 is typed one group at a
 * time. Each field's LimitDocument refuses input that would make its group longer than allowed.
 * Each field's KeyCodeDocumentListener moves focus to the next field once the group is full.
 * setKeyCode spreads a code over the fields, and getKeyCode joins them back only when every group
 * is complete.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Виджет, позволяющий ввести код. Например, код может состоять из 5 на бора цифр, разделенных каким либо
 * разделителем подобно показанному на <code>+++++-+++++-+++++</code>.
 *
 */
public class KeyCodePanel extends JPanel
{
  /**
   * Built from a default JLabel's style and size but monospaced, and shared by the fields and the
   * separator labels so that groups of equal length take equal width.
   */
  private Font font = null;
  private String hyphen = null;
  /**
   * Required length of each group, where index n matches tfCodes[n]; LimitDocument and the
   * listener both read it through the panel.
   */
  private int[] digits = null;
  private JTextField[] tfCodes = null;
  /**
   * Used by the nested document and listener for the beep that refuses input.
   */
  private Toolkit toolkit = null;

  //==========================================================================================
  public KeyCodePanel(int[] aDigits)
  {
    this(aDigits, "-");
  }
  //==========================================================================================
  public KeyCodePanel(int[] aDigits, String aHyphen)
  {
    digits = aDigits;
    hyphen = aHyphen;
    setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    toolkit = Toolkit.getDefaultToolkit();
    JLabel lDummy = new JLabel();
    Font f = lDummy.getFont();
    font = new Font("Monospaced", f.getStyle(), f.getSize());
    tfCodes = new JTextField[aDigits.length];
    for(int n = 0; n < aDigits.length; n++)
    {
      if (n > 0)
      {
        JLabel lHyphen = new JLabel(aHyphen);
        lHyphen.setFont(font);
        add(lHyphen);
      }
      // Sized one column wider than its group, e.g. 6 columns for a 5-digit group.
      tfCodes[n] = new CuteTextField(aDigits[n] + 1);
      tfCodes[n].setFont(font);
      // The document is installed before the listener is added, because the listener attaches to
      // whatever getDocument returns at that moment; adding it first would leave it on the
      // replaced document.
      tfCodes[n].setDocument(new LimitDocument(this, n));
      tfCodes[n].getDocument().addDocumentListener(new KeyCodeDocumentListener(n));
      add(tfCodes[n]);
    }
  }
  //==========================================================================================
  public void setKeyCode(String code)
  {
    // The separator is read as a set of delimiter characters, so "12345-67890" with "-" yields
    // 12345 and 67890. When tokens run out, nextToken throws and the empty catch ends the loop,
    // leaving later fields unchanged. A token longer than its group is refused by that field's
    // document with a beep.
    StringTokenizer st = new StringTokenizer(code, hyphen);
    try
    {
      for(int n = 0; n < tfCodes.length; n++)
        tfCodes[n].setText(st.nextToken());
    }
    catch(Exception ex)
    {
    }
  }
  //==========================================================================================
  public String getKeyCode()
  {
    // Returns null unless every field holds exactly its group length, e.g. digits {5,5} with
    // "12345" and "678" gives null. Assumes at least one group, because tfCodes[0] is read.
    for(int n = 0; n < tfCodes.length; n++)
      if (tfCodes[n].getText().length() != digits[n])
        return null;

    StringBuffer sb = new StringBuffer(tfCodes[0].getText());
    for(int n = 1; n < tfCodes.length; n++)
      sb.append(hyphen).append(tfCodes[n].getText());

    return sb.toString();
  }
  //==========================================================================================
  public JTextField getFirstCodeField()
  {
    // Requires at least one group.
    return tfCodes[0];

  }
  //******************************************************************************************
  protected static class LimitDocument extends PlainDocument
  {
    private int index = 0;
    private final KeyCodePanel panel;

    public LimitDocument(KeyCodePanel panel, int anIndex)
    {
      this.panel = panel;
      index = anIndex;
    }

    public void insertString(int offs, String str, AttributeSet a)
      throws BadLocationException
    {
      // Refuses the whole insertion with a beep when the result would pass the group length, and
      // does not truncate it: with a limit of 5 and 3 characters present, pasting "ab" is accepted
      // but "abc" is refused entirely. A null string also just beeps.
      if ((str == null) ||
          (str.length() + getLength() > panel.digits[index]))
        panel.toolkit.beep();
      else
        super.insertString(offs, str, a);
    }
  }
  //******************************************************************************************
  protected class KeyCodeDocumentListener implements DocumentListener
  {
    private int index = 0;

    public KeyCodeDocumentListener(int n)
    {
      index = n;
    }

    public void insertUpdate(DocumentEvent e)
    {
      doSomething();
    }

    public void removeUpdate(DocumentEvent e)
    {
      doSomething();
    }

    public void changedUpdate(DocumentEvent e)
    {
      doSomething();
    }

    private void doSomething()
    {
      // Runs after every change to this field. Once the text reaches its group length, focus jumps
      // to the next field, while the last field keeps focus. A length over the limit also beeps.
      String text = tfCodes[index].getText();
      if (text.length() >= digits[index])
      {
        if (text.length() > digits[index])
          toolkit.beep();
        if (index < tfCodes.length - 1)
          tfCodes[index + 1].requestFocus();
      }
    }
  }
}
