/*
 * Tree path that can sit in a sorted collection. Against another SortedTreePath it compares
 * components from the last one backwards, ignoring case. Against a String it compares its last
 * component alone, so a set of paths can be searched by name.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import javax.swing.tree.TreePath;

/**
 * Путь, с помощью которого можно организовать сортировку в множестве.
 *
 */
public class SortedTreePath extends TreePath implements Comparable
{
  public SortedTreePath(Object[] path)
  {
    super(path);
  }

  public int compareTo(Object other)
  {
    // Null or any type besides these two throws ClassCastException.
    if (other == null || !(other instanceof SortedTreePath || other instanceof String))
      throw new ClassCastException();

    if (other instanceof SortedTreePath)
    {
      SortedTreePath another = (SortedTreePath) other;
      Object[] pathThis = getPath();
      Object[] pathAnother = another.getPath();
      int indexThis = pathThis.length - 1;
      int indexAnother = pathAnother.length - 1;
      // Paths [root, a, x] and [root, b, x] tie on x and are then ordered by a against b. If one
      // path runs out first, the difference of the indexes decides, so [b, x] sorts before [root,
      // b, x] with -1.
      while(indexThis >= 0 && indexAnother >= 0)
      {
        int result = pathThis[indexThis].toString().compareToIgnoreCase(pathAnother[indexAnother].toString());
        if (result != 0)
          return result;
        indexThis--;
        indexAnother--;
      }
      return indexThis - indexAnother;
    }
    String text = (String) other;
    Object path = getLastPathComponent();
    return path.toString().compareToIgnoreCase(text);
  }
}
