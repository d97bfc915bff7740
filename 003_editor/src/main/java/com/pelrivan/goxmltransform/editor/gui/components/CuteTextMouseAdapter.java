/*
 * Builds and shows a Cut, Copy and Paste context menu for one text component whenever a mouse
 * event is a popup trigger. Each item calls the component's own cut, copy or paste. The menu is
 * rebuilt on every trigger. Its items are enabled from the selection, editability and system
 * clipboard at that moment. Nothing is shown while the component is disabled.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * This is a customized right-click (context) menu we attach to a
 * <code>javax.swing.text.JTextComponent</code> component.
 * 
 */

public class CuteTextMouseAdapter extends MouseAdapter {
	private JTextComponent component = null;

	public CuteTextMouseAdapter(JTextComponent component) {
		this.component = component;
	}

	public void mousePressed(MouseEvent e) {
		// Popup triggers come on press on some platforms and on release on others, so both events
		// go through the same check.
		mouseReleased(e);
	}

	public void mouseReleased(MouseEvent e) {
		if (!component.isEnabled()) {
			return;
		}

		if (e.isPopupTrigger()) {
			CutePopupMenu popup = new CutePopupMenu();
			JMenuItem cut = new JMenuItem("Cut", GUIConsts.ICON_CUT);
			cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK, false));
			cut.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					component.cut();
				}
			});
			popup.add(cut);
			JMenuItem copy = new JMenuItem("Copy", GUIConsts.ICON_COPY);
			copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false));
			copy.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					component.copy();
				}
			});
			popup.add(copy);
			JMenuItem paste = new JMenuItem("Paste", GUIConsts.ICON_PASTE);
			paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false));
			paste.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					component.paste();
				}
			});
			popup.add(paste);

			// enable cut & copy depending on whether anything is selected
			if (component.getSelectionStart() == component.getSelectionEnd()) {
				cut.setEnabled(false);
				copy.setEnabled(false);
			}

			// disable cut & paste if the field is non-editable
			if (!component.isEditable()) {
				cut.setEnabled(false);
				paste.setEnabled(false);
			}

			// disable paste if there is no text in the clipboard
			String strClipped = null;
			Clipboard system = Toolkit.getDefaultToolkit().getSystemClipboard();
			try {
				// Any failure, such as non-text clipboard contents or an unavailable clipboard, is
				// swallowed and leaves strClipped null, which disables Paste.
				strClipped = (String) system.getContents(this).getTransferData(DataFlavor.stringFlavor);
			} catch (Exception ex) {
			}

			if (strClipped == null) {
				paste.setEnabled(false);
			}

			// The menu opens at the click point, relative to the component that received the
			// event.
			popup.show(e.getComponent(), e.getX(), e.getY());
		}
	}

}
