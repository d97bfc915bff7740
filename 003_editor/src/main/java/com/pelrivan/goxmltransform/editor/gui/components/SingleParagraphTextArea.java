/*
 * Text area that refuses, with a beep, any insertion containing a newline, so its content stays a
 * single paragraph. createDefaultModel supplies the LimitDocument, so the same check covers
 * typing, pasting and setText. The toolkit used for the beep is fetched in init, which every
 * constructor calls.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Текстовая область, способная хранить лишь один абзац текста. Нажатие на клавишу ввода при этом не приводит
 * к появлению нового абзаца.
 *
 */
public class SingleParagraphTextArea extends CuteTextArea
{
  private Toolkit toolkit = null;

  //==========================================================================================
  public SingleParagraphTextArea()
  {
    super();
    init();
  }

  //==========================================================================================
  public SingleParagraphTextArea(int rows, int columns)
  {
    super(rows, columns);
    init();
  }

  //==========================================================================================
  private void init()
  {
    toolkit = Toolkit.getDefaultToolkit();
  }

  //==========================================================================================
  protected Document createDefaultModel()
  {
    // JTextArea calls this during its own construction, so the model is in place before init runs.
    // The document keeps a reference to the area only to reach its toolkit.
    return new LimitDocument(this);
  }


  //******************************************************************************************
  protected static class LimitDocument extends PlainDocument
  {
    private final SingleParagraphTextArea textArea;

    protected LimitDocument(SingleParagraphTextArea textArea)
    {
      this.textArea = textArea;
    }

    //==========================================================================================

    /**
     * Вставка текста; текст с переводом строки отклоняется звуковым сигналом.
     */
    public void insertString(int offs, String str, AttributeSet a)
      throws
      BadLocationException
    {
      // A string with a newline anywhere is refused whole: pasting "one\ntwo" inserts nothing, not
      // even "one".
      if (str.indexOf('\n') != -1)
        textArea.toolkit.beep();
      else
        super.insertString(offs, str, a);
    }

    //==========================================================================================
  }
}
