/*
 * Shows the time as HH:mm:ss in a centered label. The one-second timer refreshes the label and
 * runs only between startTimer and stopTimer, which a window listener added on first addNotify
 * calls as the window opens and closes.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
* This class shows the current time, updated every second while its timer runs.
* 
*/

public class TimePanel extends JPanel implements ActionListener
{
	/**
	 * One format shared by every panel.
	 */
	private static DateFormat format = new SimpleDateFormat("HH:mm:ss");

	private JLabel lTime = null;
	private Timer timer = null;
	private boolean listening = false;

	public TimePanel()
	{
		super( new BorderLayout() );
		lTime = new JLabel( format.format( new Date() ), SwingConstants.CENTER );
		this.add( lTime, BorderLayout.CENTER );
		// Ticks every 1000 ms on the event thread once started; the constructor does not start it.
		timer = new Timer( 1000, this );
	}

	/**
	 * once in a window, the timer runs from the window's opening to its closing
	 */
	public void addNotify()
	{
		super.addNotify();
		Window window = SwingUtilities.getWindowAncestor( this );
		// listening stops a second listener being added when the panel is removed and added again.
		if( window != null && !listening )
		{
			window.addWindowListener( new TimePanelWindowAdapter(this) );
			listening = true;
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		lTime.setText( format.format( new Date() ) );
	}

	public void startTimer()
	{
		// Shows the current time at once instead of a second later; actionPerformed never reads
		// its event, so null is accepted.
		actionPerformed( null );
		timer.start();
	}

	public void stopTimer()
	{
		timer.stop();
	}
}
