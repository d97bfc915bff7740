package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.event.KeyEvent;

/**
 * Некоторые компоненты, предупреждающие некорректные символы, могут быть не только запрещены, но и сразу
 * удалены из строки текстового поля. Они не позволят даже скопировать в себя некорректную строку.
 *
 */
public abstract class RestrictedFilePanel extends FilePanel
{
  public RestrictedFilePanel(String label, int mnemonic)
  {
    // The button mnemonic defaults to VK_B.
    this(false, label, mnemonic, KeyEvent.VK_B);
  }

  public RestrictedFilePanel(String label, int mnemonic, int btn_mnemonic)
  {
    this(false, label, mnemonic, btn_mnemonic);
  }

  public RestrictedFilePanel(boolean required, String label, int mnemonic)
  {
    this(required, label, mnemonic, KeyEvent.VK_B);
  }

  public RestrictedFilePanel(boolean required, String label, int mnemonic, int btn_mnemonic)
  {
    super(required, label, mnemonic, btn_mnemonic);

    // Swaps the inherited field for one whose input passes through filtering. The label is
    // repointed, and the new field goes in at child index 2 when required, otherwise 1.
    remove(tfFile);
    tfFile = new RestrictedTextField(32)
    {
      public String filter(String str)
      {
        return RestrictedFilePanel.this.filtering(str);
      }
    };
    lFile.setLabelFor(tfFile);
    add(tfFile, (required ? 2 : 1));
    // Pinned to its preferred size so the layout does not stretch it.
    tfFile.setMaximumSize(tfFile.getPreferredSize());
  }

  /**
   * Returns the text to insert, possibly altered; null refuses the insert with a beep.
   */
  public abstract String filtering(String str);

  /**
   * Удаление заданного символа из строки.
   */
  public static String deleteChar(String str, char c)
  {
    // Removes every occurrence, so deleteChar("a:b:c", ':') gives "abc".
    while(str.indexOf(c) != -1)
    {
      int i = str.indexOf(c);
      str = str.substring(0, i) + str.substring(i + 1);
    }
    return str;
  }
}
