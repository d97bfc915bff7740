/*
 * Shows the editor's JavaHelp content in a modal dialog owned by the application frame, with a
 * Close button below the help viewer. The constructor loads the help set resource through the
 * class's own class loader, wraps it in a JHelp viewer and sizes the dialog to the screen minus
 * 100 pixels each way. show centers the dialog before displaying it. The help set and viewer live
 * in static fields, so each new dialog replaces those of any earlier one.
 */
package com.pelrivan.goxmltransform.editor.gui;

import com.pelrivan.goxmltransform.editor.gui.components.CuteButton;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;

import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.help.JHelp;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class EditorHelp extends CuteDialog {

  /**
   * the debug control.
   */
  private final static boolean DEBUG = false;

  /**
   * Prints only when DEBUG is true, so with the current setting a failed help set load produces no
   * output.
   */
  private void debug(String aValue) {
    if (DEBUG) {
      System.out.println("EditorHlep: " + aValue);
    }
  }

  public static final String CLOSE_BUTTON_LABEL = "Close";
  private static final String HS_RESOURCE_NAME = "Transform_Editor_Help.hs";

  /**
   * exceptions strings
   */
  private final static String EXC_CANNOT_CREATE_HS =
      "Could not create HelpSet for ";

  private final static String TITLE = "Help";

  /**
   * Static and shared by all instances; every constructor call reassigns it.
   */
  private static JHelp jHelp = null;
  private static HelpSet hSet = null;

  public EditorHelp() {

    super(GUIUtils.getFrame());

    //Create the HelpSet and the JHelp components
    try {
      ClassLoader cl = EditorHelp.class.getClassLoader();
      URL url = HelpSet.findHelpSet(cl, HS_RESOURCE_NAME);
      hSet = new HelpSet(cl, url);

    } catch (HelpSetException ex) {
      // On failure, hSet keeps its earlier value (null the first time), and the JHelp below is
      // still built from it.
      debug(EXC_CANNOT_CREATE_HS);
    }

    jHelp = new JHelp(hSet);

    //WindowListeners.
    WindowListener closer = new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        Window w = e.getWindow();
        w.dispose();
      }

    };

    this.setTitle("GoXML Transform" + TITLE);
    this.addWindowListener(closer);

    JPanel pHelp = new JPanel(new BorderLayout());
    pHelp.add(jHelp, BorderLayout.CENTER);
    getContentPane().add(pHelp, BorderLayout.NORTH);

    JPanel pCloseButton = new JPanel(new BorderLayout());
    JButton closeButton = new CuteButton(CLOSE_BUTTON_LABEL, null);
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Firing WINDOW_CLOSING sends the button through the same listener as the title-bar close,
        // so disposal happens in one place.
        EditorHelp.this.dispatchEvent(new WindowEvent(EditorHelp.this, WindowEvent.WINDOW_CLOSING));
      }
    });
    pCloseButton.setBorder(new EmptyBorder(5, 0, 5, 20));
    pCloseButton.add(closeButton, BorderLayout.EAST);

    getContentPane().add(pCloseButton, BorderLayout.SOUTH);

    Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
    setSize(new Dimension(size.width - 100, size.height - 100));
    setModal(true);

  }

  public void show() {
    // Centering runs here, once the constructor has fixed the size, so the dialog's final bounds
    // are used.
    GUIUtils.centerComponentOnScreen(this);
    super.show();
  }

  public static void main(String[] args) {
    // Sets the shared screen size in GUIUtils before the dialog is built, then shows the dialog on
    // its own as a standalone run.
    GUIUtils.screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    EditorHelp help = new EditorHelp();
    help.show();
  }

}
