/*
 * Keeps the history of reversible edits as a list with a pointer: entries before the pointer can
 * be undone, entries from it onward redone. Adding an entry discards everything redoable, and undo
 * and redo each move the pointer by one. Every change updates two Swing actions whose enabled
 * state and name mirror the entry they would act on, and the target pane is repainted after each
 * undo or redo.
 */
package com.pelrivan.goxmltransform.editor.gui.undoredo;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.AbstractAction;

public class UndoRedoStack {
	
	private ArrayList list = null;
	/**
	 * Number of entries currently applied, from 0 to list.size().
	 */
	private int pointer = 0;
	private Action undoAction = null;
	private Action redoAction = null;
	
	private boolean undoEnabled = false;
	private boolean redoEnabled = false;

	public UndoRedoStack() {
		list = new ArrayList();
		undoAction = new AbstractAction("Undo", GUIConsts.ICON_UNDO) {
			public void actionPerformed(ActionEvent e) {
	 			undo();
			}
		};
		redoAction = new AbstractAction("Redo", GUIConsts.ICON_REDO) {
			public void actionPerformed(ActionEvent e) {
				redo();
			}
		};
		/*
		 * Initializes undo and redo action (sets undo and redo property)
		 */
		clear();
	}
	
	public void addStuff(UndoRedoStuff stuff) {
		/*
		 * Remove all 'redoable' stuff from the stack
		 */
		int size = list.size();
		// Example: with five entries and pointer 3, indexes 4 and 3 are removed from the end down,
		// leaving three; the new entry then makes pointer 4.
		for (int n=size-1; n>=pointer; n--) {
			list.remove(n);
		}
		list.add(stuff);
		pointer++;
		setUndoEnabled(true);
		setRedoEnabled(false);
	}
	
	public void clear() {
		list.clear();
		pointer = 0;
		setUndoEnabled(false);
		setRedoEnabled(false);
	}
	
	public void undo() {
		if (pointer == 0) {
			return;
		}
		pointer--;
		UndoRedoStuff stuff = (UndoRedoStuff)list.get(pointer);
		stuff.undo();
		// Undo stays enabled only while at least one applied entry remains.
		setUndoEnabled(pointer > 0);
		setRedoEnabled(true);
		((Editor)GUIUtils.getFrame()).getEditorTabbedPane().getMappingPane().getTargetPane().repaint();
	}
	
	public void redo() {
		if (pointer == list.size()) {
			return;
		}
		UndoRedoStuff stuff = (UndoRedoStuff)list.get(pointer);
		stuff.redo();
		pointer++;
		setUndoEnabled(true);
		// Redo stays enabled only while entries remain past the pointer.
		setRedoEnabled(pointer < list.size());
		((Editor)GUIUtils.getFrame()).getEditorTabbedPane().getMappingPane().getTargetPane().repaint();
	}
	
	private void setUndoEnabled(boolean enabled) {
		undoEnabled = enabled;
		undoAction.setEnabled(enabled);
		// The entry is read only when enabled, and every caller enables undo only with pointer
		// above zero, so pointer-1 is a valid index.
		undoAction.putValue(Action.NAME, "Undo" + (enabled ? " " + ((UndoRedoStuff)list.get(pointer-1)).toString() : ""));
	}
	
	private void setRedoEnabled(boolean enabled) {
		redoEnabled = enabled;
		redoAction.setEnabled(enabled);
		// Likewise read only when enabled, which callers allow only while pointer is below the
		// list size.
		redoAction.putValue(Action.NAME, "Redo" + (enabled ? " " + ((UndoRedoStuff)list.get(pointer)).toString() : ""));
	}
	
	public boolean isUndoEnabled() {
		return undoEnabled;
	}
	
	public boolean isRedoEnabled() {
		return redoEnabled;
	}
	
	public Action getUndoAction() {
		return undoAction;
	}
	
	public Action getRedoAction() {
		return redoAction;
	}

}
