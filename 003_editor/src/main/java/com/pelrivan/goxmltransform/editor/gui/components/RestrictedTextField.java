/*
 * Text field whose document passes every inserted string through filter, so typed, pasted and
 * programmatically set text all meet the same check. Subclasses override filter to change the
 * string or to refuse it. Both constructors install the filtering LimitDocument after the
 * superclass constructor has run, and they keep the default toolkit for the beep that refuses
 * input.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Текстовое поле, пропускающее вводимый текст через фильтр. Если фильтр возвращает null, вставка отклоняется.
 *
 */
public class RestrictedTextField extends CuteTextField
{
  private Toolkit toolkit = null;

  public RestrictedTextField()
  {
    super();
    init();
  }

  //==========================================================================================
  public RestrictedTextField(int columns)
  {
    super(columns);
    init();
  }

  //==========================================================================================
  private void init()
  {
    toolkit = Toolkit.getDefaultToolkit();
    setDocument(new LimitDocument(this));
  }

  //==========================================================================================
  public String filter(String str)
  {
    // Override point that returns the text to insert in place of str, e.g. a filter that strips
    // spaces turns "a b" into "ab". The default inserts str unchanged.
    return str;
  }

  //==========================================================================================
  protected static class LimitDocument extends PlainDocument
  {
    private final RestrictedTextField textField;

    public LimitDocument(RestrictedTextField textField)
    {
      this.textField = textField;
    }

    //==========================================================================================
    public void insertString(int offs, String str, AttributeSet a)
      throws
      BadLocationException
    {
      // The document holds a reference to a single field and calls its possibly overridden filter,
      // so one document serves one field.
      String strFiltered = textField.filter(str);
      if (strFiltered == null)
      {
        textField.toolkit.beep();
        return;
      }
      super.insertString(offs, strFiltered, a);
    }

    //==========================================================================================
  }
}
