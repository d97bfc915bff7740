/*
 * Records a change to a rule's input; undo and redo run the same swap, exchanging the rule's
 * current input with the stored copy and repainting the table.
 */
package com.pelrivan.goxmltransform.editor.gui.undoredo;

import com.pelrivan.goxmltransform.editor.gui.mapping.Input;
import com.pelrivan.goxmltransform.editor.gui.mapping.MapRule;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetTable;

public class InputChanged implements UndoRedoStuff {
	
	private TargetTable table = null;
	private MapRule mr = null;
	private Input inputCloned = null;
	
	public InputChanged(TargetTable table, MapRule mr, Input inputCloned) {
		super();
		this.table = table;
		this.mr = mr;
		this.inputCloned = inputCloned;
	}

	public void undo() {
		// Clone before replacing, so the stored copy always holds the value the next call swaps
		// back in.
		Input i = (Input)mr.getInput().clone();
		mr.setInput(inputCloned);
		this.inputCloned = i;
		table.resizeAndRepaint();
	}

	public void redo() {
		Input i = (Input)mr.getInput().clone();
		mr.setInput(inputCloned);
		this.inputCloned = i;
		table.resizeAndRepaint();
	}
	
	public String toString() {
		return mr + " changed input";
	}

}
