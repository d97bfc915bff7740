/*
 * An undecorated window with the splash icon in the center and a right-aligned version label below
 * it. When shown, it packs to its content and places itself in the middle of the screen.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Splash window.
 */
public class SplashWindow extends JWindow implements GUIConsts {

    JLabel icon = null;

    public SplashWindow() {

        Container contentPane = getContentPane();
        icon = new JLabel(ICON_SPLASH);
        contentPane.add(icon, BorderLayout.CENTER);

        JLabel version = new JLabel("Version 2.0 ", SwingConstants.RIGHT);
        contentPane.add(version, BorderLayout.SOUTH);
    }

    public void show() {
        Dimension sizeScreen = Toolkit.getDefaultToolkit().getScreenSize();
        // The window is packed before its size is read, so the centering uses the laid-out size.
        pack();
        Dimension size = getSize();
        // Half of the leftover space on each axis; for example, a 1920 by 1080 screen and a 400 by
        // 300 window give a position of (760, 390).
        int x = (sizeScreen.width-size.width)/2;
        int y = (sizeScreen.height-size.height)/2;
        setLocation(x, y);
        super.show();
    }
}
