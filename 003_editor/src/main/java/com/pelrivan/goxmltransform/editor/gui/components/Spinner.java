/*
 * Draws a two-half up/down arrow control. While the mouse is held on one half, it repeatedly fires
 * SPINNING property changes with new value 1 for the upper half or -1 for the lower, then fires
 * STOPPED once on release. mousePressed picks the half and starts a Swing Timer whose ticks arrive
 * in actionPerformed. Dragging off that half pauses the ticks without stopping the timer.
 * paintComponent recomputes the two hit rectangles that the mouse handlers read, so the control
 * must have been painted before it is pressed.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * This general purpose spinning control can both increment (up) or decrement (down)
 * values by a given amount at regular intervals.
 */
public class Spinner extends JLabel implements MouseListener, MouseMotionListener, ActionListener
{

	/**
	 * Fired when the mouse button is pressed and repeatedly while the mouse button is held.
	 */
	public static final String SPINNING = "Spinner_Spinning";
	/**
	 * Fired only once, when the spinning stops, i.e. on mouse release.
	 */
	public static final String STOPPED = "Spinner_Stopped";
	protected static final int WIDTH = 13;
	protected static final int HEIGHT = 20;

	private Timer timer = null;
	private int count = 0;
	private int delay = 500;
	/**
	 * False while a drag has left the half where the press began; ticks then fire nothing and that
	 * half is drawn raised.
	 */
	private boolean withinScope = true;
	private Rectangle rectUp = null;
	private Rectangle rectDown = null;
	private boolean up = true;
	private boolean pressed = false;

	/**
	 * Create a spinning control.
	 */
	public Spinner()
	{
		super();
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{

		if (withinScope)
		{
			// Accelerating repeat: the first tick fires at once because the initial delay is 0,
			// the second comes 500 ms later, the next nineteen come 150 ms apart, and after that
			// ticks follow with no delay.
			delay = count < 1 ? 500 : count < 20 ? 150 : 0;
			count++;
			timer.setDelay(delay);
			// The old value 0 always differs from the new +1 or -1, so the change is always
			// delivered to listeners.
			firePropertyChange(SPINNING, 0, up ? 1 : -1);
		}
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		count = 0;
		delay = 500;
		withinScope = true;
		pressed = true;
		up = rectUp.contains(e.getPoint());
		timer = new Timer(delay, this);
		timer.setInitialDelay(0);
		timer.start();
		repaint();
	}

	public void mouseReleased(MouseEvent e)
	{
		timer.stop();
		timer = null;
		pressed = false;
		firePropertyChange(STOPPED, 0, 1);
		repaint();
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseDragged(MouseEvent e)
	{

		boolean oldWithinScope = withinScope;
		if (up)
			withinScope = rectUp.contains(e.getPoint());
		else
			withinScope = rectDown.contains(e.getPoint());
		if (oldWithinScope != withinScope)
			repaint();
	}

	public void mouseMoved(MouseEvent e)
	{
	}

	public Dimension getMinimumSize()
	{

		Insets insets = getInsets();
		return new Dimension((insets.left + WIDTH + insets.right), (insets.top + HEIGHT + insets.bottom));
	}

	public void repaint()
	{
		try
		{
			// Repaints only the active half; before the first paint the rectangles are null and
			// repaint(Rectangle) throws, so the whole label is repainted instead.
			repaint(up ? rectUp : rectDown);
		}
		catch (Exception e)
		{
			super.repaint();
		}
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		Insets insets = getInsets();
		Dimension size = getSize();

		int x = insets.left;
		int y = insets.top;
		int width = size.width - insets.left - insets.right - 1;
		// Each half gets half the inner height; for example, a 13 by 20 area without insets gives
		// width 12 and height 9, so rectUp spans rows 0 to 9 and rectDown rows 10 to 19.
		int height = (size.height - insets.top - insets.bottom) / 2 - 1;
		boolean raised;

		rectUp = new Rectangle(x, y, width + 1, height + 1);
		raised = !up || !pressed || !withinScope;
		drawButton(g, x, y, width, height, raised);
		drawTriangle(g, x, y, width, height, raised, true);

		y += height + 1;
		rectDown = new Rectangle(x, y, width + 1, height + 1);
		raised = up || !pressed || !withinScope;
		drawButton(g, x, y, width, height, raised);
		drawTriangle(g, x, y, width, height, raised, false);
	}

	protected void drawButton(Graphics g, int x, int y, int width, int height, boolean raised)
	{

		g.setColor(raised ? Color.gray : Color.white);
		g.drawLine(x + width, y, x + width, y + height);
		g.drawLine(x + width, y + height, x, y + height);

		g.setColor(raised ? Color.white : Color.gray);
		g.drawLine(x, y + height, x, y);
		g.drawLine(x, y, x + width, y);
	}

	protected void drawTriangle(Graphics g, int x, int y, int width, int height, boolean raised, boolean up)
	{

		g.setColor(isEnabled() ? Color.black : Color.gray);
		final int yDelta = up ? -1 : 1;
		final int delta = raised ? 0 : 1;
		x += width / 2 + delta;
		y += height / 2 + delta;
		g.drawLine(x, y + yDelta, x, y + yDelta);
		g.drawLine(x - 1, y, x + 1, y);
		g.drawLine(x - 2, y - yDelta, x + 2, y - yDelta);
	}

}
