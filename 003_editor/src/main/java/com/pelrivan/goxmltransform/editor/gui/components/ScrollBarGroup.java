/*
 * Holds a set of TwinScrollBar instances so that any member can fetch the others; adding the same
 * bar twice stores it once.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import java.util.HashSet;

/**
 * Группа связанных полос прокрутки.
 *
 */
public class ScrollBarGroup
{
  private HashSet group = null;

  //==========================================================================================
  public ScrollBarGroup()
  {
    group = new HashSet();
  }

  //==========================================================================================
  public void add(TwinScrollBar sb)
  {
    group.add(sb);
  }

  //==========================================================================================
  public TwinScrollBar[] getOthers(TwinScrollBar sb)
  {
    // Works on a copy, so the group itself is left untouched; a bar outside the group gets every
    // member back.
    HashSet others = (HashSet) group.clone();
    others.remove(sb);
    return (TwinScrollBar[]) others.toArray(new TwinScrollBar[0]);
  }
}
