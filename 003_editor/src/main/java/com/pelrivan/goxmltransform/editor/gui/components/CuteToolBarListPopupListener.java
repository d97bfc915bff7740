/*
 * Keeps a CuteToolBar.List in step with its popup by setting the list's popupShown flag. It also
 * asks the parent toolbar to stop or restore mouse event dispatching for the list, then repaints.
 * The list's parent must be a CuteToolBar, or the cast throws.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class CuteToolBarListPopupListener implements PopupMenuListener {
	private final CuteToolBar.List list;
	
	CuteToolBarListPopupListener(CuteToolBar.List list) {
		this.list = list;
	}
	
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		list.popupShown = true;
		CuteToolBar bar = (CuteToolBar)(list.getParent());
		bar.preventMouseEventDispatching(list);
		list.repaint();
	}
	
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		list.popupShown = false;
		CuteToolBar bar = (CuteToolBar)(list.getParent());
		bar.restoreMouseEventDispatching(list);
		list.repaint();
	}
	
	public void popupMenuCanceled(PopupMenuEvent e) {
		list.popupShown = false;
		CuteToolBar bar = (CuteToolBar)(list.getParent());
		bar.restoreMouseEventDispatching(list);
		list.repaint();
	}
}
