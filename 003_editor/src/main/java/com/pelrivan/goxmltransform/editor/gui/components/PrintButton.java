/*
 * Button labelled Print with the ICON_PRINT icon from GUIConsts, otherwise a plain CuteButton.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;

/**
 * Кнопка, инициирующая печать.
 *
 */
public class PrintButton extends CuteButton implements GUIConsts
{
  public PrintButton()
  {
    super("Print", ICON_PRINT);
  }
}
