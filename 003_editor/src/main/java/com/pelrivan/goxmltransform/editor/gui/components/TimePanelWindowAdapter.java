/*
 * Ties the owning TimePanel's timer to a window's life: it starts when the window opens and stops
 * when the window is closing.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TimePanelWindowAdapter extends WindowAdapter
{
	private final TimePanel outer;

	TimePanelWindowAdapter(TimePanel outer)
	{
		this.outer = outer;
	}

	public void windowOpened(WindowEvent e)
	{
		outer.startTimer();
	}

	public void windowClosing(WindowEvent e)
	{
		outer.stopTimer();
	}
}
