/*
 * Draws a month as a 7x7 grid: a header row of weekday letters over up to six weeks that start on
 * Sunday. A click picks a day. setDay sets the month layout and the selected day. paintComponent
 * stores each day's cell rectangle in rects, which the mouse listener then tests to change day.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
* This class allows for choosing a day from the month of calendar.
* 
*/

public class DayTable extends JLabel
{
	private final static String[] WEEK = new String[] {"S", "M", "T", "W", "T", "F", "S"};
	
	private FontMetrics fm = null;

	private Color selectionForeground = null;
	private Color selectionBackground = null;
	
	/**
	 * days is the month's length, week1 is the column of its first day (0 for Sunday), and day is
	 * the selected day of the month, counting from 1.
	 */
	int     days  = 0;
	private int     week1 = 0;
	int     day   = 0;
	
	Rectangle[] rects = null;
	
	public DayTable()
	{
		super();
		setOpaque( true );
		this.setBackground( Color.white );
		fm = getFontMetrics(getFont());
		// A throwaway JTable supplies the look-and-feel selection colors for the highlighted day.
		JTable dummy = new JTable();
		selectionForeground = dummy.getSelectionForeground();
		selectionBackground = dummy.getSelectionBackground();
		rects = new Rectangle[31];
		
		this.addMouseListener( new MouseAdapter() 
			{
				public void mousePressed(MouseEvent e)
				{
					for( int n = 0; n < days; ++n )
					{
						if( rects[n].contains( e.getPoint() ) )
						{
							day = n+1;
							repaint();
							return;
						}
					}
				}
			});
	}
	
	public void setDay(int year, int month, int day)
	{
		Calendar c = new GregorianCalendar(year, month, 1);
		week1 = c.get( Calendar.DAY_OF_WEEK )-1;
		Calendar c1 = (Calendar) c.clone();
		c1.add( Calendar.MONTH, 1 );
		c1.add( Calendar.DATE, -1 );
		days = c1.get( Calendar.DATE );
		// A day past the month's end is clamped to the last day.
		this.day = day <= days ? day : days;
		repaint();
	}
	
	public int getDay()
	{
		return day;
	}
	
	public Dimension getMinimumSize()
	{
		Insets insets = getInsets();
		
		// Each cell fits the width of two digits and the height of one line of text.
		int cWidth  = fm.charWidth('0') * 2;
		int cHeight = fm.getHeight();
		
		return new Dimension(insets.left + cWidth*7 + insets.right,
			insets.top + cHeight*7 + insets.bottom);
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		Insets insets = getInsets();
		Dimension size = getSize();
		
		int x = insets.left;
		int y = insets.top;
		int width  = size.width  - insets.left - insets.right;
		int height = size.height - insets.top  - insets.bottom;
		
		int cWidth  = width/7;
		int cHeight = height/7;
		
		g.setColor( Color.gray );
		g.fillRect(x, y, width, cHeight);
		g.setColor( Color.lightGray );
		
		// print SMTWTFS
		for( int n = 0; n < 7; ++n )
		{
			drawCell(g, x+cWidth*n, y, cWidth, cHeight, WEEK[n] );
		}
		
		y += cHeight;
		
		// print the days of the month
		g.setColor( Color.black );
		for( int n = 1; n <= days; ++n )
		{
			// If a month starts on a Wednesday, week1 is 3. Day 1 then lands at row 0, column 3,
			// and day 5 at row 1, column 0, both below the header row.
			int row = ((week1+n)-1)/7;
			int col = ((week1+n)-1)%7;
			
			int x1 = x + col*cWidth;
			int y1 = y + row*cHeight;
			
			rects[n-1] = new Rectangle(x1, y1, cWidth, cHeight);
			
			// highlight the cell holding the current day
			if( day == n ) // draw highlighted cell for current day
			{
				g.setColor( selectionBackground );
				g.fillRect(x1, y1, cWidth, cHeight);
				g.setColor( selectionForeground );
			}
			
			drawCell(g, x1, y1, cWidth, cHeight, n+"" );
			
			if( day == n )
			{
				g.setColor( Color.black );
			}
		}
	}
	
	private void drawCell(Graphics g, int x, int y, int cWidth, int cHeight, String str)
	{
		int strWidth = fm.stringWidth(str);
		x += (cWidth-strWidth)/2;
		// Centers the text both ways. drawString takes the baseline, so the line height minus the
		// descent moves from the top of the centered box down to its baseline.
		y += (cHeight-fm.getHeight())/2 + fm.getHeight() - fm.getDescent();

		g.drawString(str, x, y);
	}
}
