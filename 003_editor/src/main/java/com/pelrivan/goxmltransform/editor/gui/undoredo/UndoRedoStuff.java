/*
 * Contract for one reversible edit: undo, redo and a short text the stack appends to its action
 * names.
 */
package com.pelrivan.goxmltransform.editor.gui.undoredo;

public interface UndoRedoStuff {

	public void undo();

	public void redo();
	
	public String toString();

}
