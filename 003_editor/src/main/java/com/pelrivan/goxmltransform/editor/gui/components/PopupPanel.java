/*
 * Panel that hides itself by shrinking its bounds to zero when a mouse event of the selected kind
 * comes from a component outside it. setBounds drives the whole cycle. A non-zero size registers a
 * toolkit-wide AWTEventListener, and a zero width or height removes it, so the listener exists
 * only while the panel has a size.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;

import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Панель, которая закрывается, как только посетитель захочет выполнить какое-то действие вне этой панели.
 *
 */
public class PopupPanel extends JPanel
{
  private Toolkit toolKit = null;
  private AWTEventListener awtEventListener = null;

  public PopupPanel()
  {
    super();
  }

  public PopupPanel(LayoutManager layout)
  {
    super(layout);
  }

  public void setBounds(int x, int y, int width, int height)
  {
    super.setBounds(x, y, width, height);
    if (width != 0 && height != 0)
      addAWTEventListener();
    else
      removeAWTEventListener();
  }

  private void addAWTEventListener()
  {
    // The toolkit field doubles as the registered flag, so repeated non-empty setBounds calls add
    // just one listener.
    if (toolKit == null)
    {
      toolKit = getToolkit();
      awtEventListener = new AWTEventListener()
      {
        public void eventDispatched(AWTEvent e)
        {
          // Shrinking through setBounds here also removes this very listener.
          if (!fromInner(PopupPanel.this, e.getSource()) && ((e.getID() & 0x1F5) == 501))
            setBounds(0, 0, 0, 0);
        }
      };
      toolKit.addAWTEventListener(awtEventListener, 16);
    }
  }

  private boolean fromInner(Component c, Object source)
  {
    // Any JMenuItem source counts as inside, wherever it sits, so menu clicks never close the
    // panel.
    if (source instanceof JMenuItem)
      return true;
    // Walks the component tree depth-first, matching the source against the panel and every
    // descendant.
    if (c.equals(source))
      return true;
    if (c instanceof Container)
    {
      Container con = (Container) c;
      int count = con.getComponentCount();
      for(int n = 0; n < count; n++)
      {
        if (fromInner(con.getComponent(n), source))
          return true;
      }
      return false;
    }
    return false;
  }

  private void removeAWTEventListener()
  {
    if (toolKit != null)
    {
      toolKit.removeAWTEventListener(awtEventListener);
      // Clearing both fields lets a later non-empty setBounds register a fresh listener.
      toolKit = null;
      awtEventListener = null;

    }
  }
}
