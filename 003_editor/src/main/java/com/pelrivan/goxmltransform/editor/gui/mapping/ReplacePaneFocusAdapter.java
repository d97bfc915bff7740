package com.pelrivan.goxmltransform.editor.gui.mapping;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * The focus listener for the ReplacePane class.
 * It keeps track of a lost focus event.
 */

class ReplacePaneFocusAdapter extends FocusAdapter {
	/**
	 * Every focus loss calls owner.setTab(), even when the text did not change.
	 */
	private final ReplacePane owner;

	/**
	 * Constructor gets its owner.
	 */
	ReplacePaneFocusAdapter(ReplacePane owner) {
		this.owner = owner;
	}
	
	/**
	 * Handle focus lost event.
	 */
	public void focusLost(FocusEvent e) { owner.setTab(); }
}
