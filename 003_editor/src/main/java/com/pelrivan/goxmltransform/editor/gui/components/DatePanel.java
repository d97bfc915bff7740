/*
 * Lets the user pick a date with a month combo box and a year SpinNumberField, above a DayTable
 * grid. Changing month or year redraws the grid for that month while keeping the day from the
 * stored date. getDate reads the three controls back into a new Calendar. Text conversion uses one
 * static DateFormat shared by all instances.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
* This class is for choosing a date in the GUI.
* 
*/

public class DatePanel extends JPanel implements ActionListener
{
	/**
	 * Because this is static, setDateFormat changes parsing and formatting for every DatePanel at
	 * once.
	 */
	private static DateFormat format = new SimpleDateFormat("MMM d, yyyy");

	private Calendar     date   = null;
	private JComboBox  month  = null;
	private SpinNumberField year   = null;
	private DayTable     dayTable = null;
	
	public DatePanel()
	{
		super();
		setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
		setBorder( GUIUtils.getCompoundBorder("Date") );

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout( new BoxLayout( fieldsPanel, BoxLayout.X_AXIS ) );

		month = new JComboBox();
		fieldsPanel.add( month );
		fieldsPanel.add( Box.createHorizontalStrut(8) );

		year  = new SpinNumberField(4, 2001, 1980, 2100, 1, true, false);
		fieldsPanel.add( year );

		this.add( fieldsPanel );
		this.add( Box.createVerticalStrut(8) );

		dayTable = new DayTable();
		dayTable.setBorder( new EtchedBorder() );
		this.add( dayTable );

		// make sure they are of same width
		fieldsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		dayTable.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		// The grid is widened to match the row of fields when that row is wider, and it is never
		// narrower than its own minimum.
		if( fieldsPanel.getMinimumSize().width < dayTable.getMinimumSize().width )
		{
			dayTable.setPreferredSize(dayTable.getMinimumSize());
		}
		else
		{
			dayTable.setPreferredSize(new Dimension(
				fieldsPanel.getMinimumSize().width, dayTable.getMinimumSize().height));
		}

		dayTable.setMaximumSize(new Dimension(
			fieldsPanel.getMaximumSize().width, dayTable.getMinimumSize().height));

		Calendar c = new GregorianCalendar();
		// A pattern of four or more M letters gives full month names in the default locale. Each
		// list index then equals its month minus Calendar.JANUARY.
		DateFormat formatter = new SimpleDateFormat("MMMMMMMMMM");
		for( int n = 0; n < 12; ++n )
		{
			c.set(Calendar.MONTH, Calendar.JANUARY+n );
			month.addItem( formatter.format( c.getTime() ) );
		}
		month.addActionListener( this );
		year.addActionListener( this );
	}
	
	public void actionPerformed(ActionEvent e)
	{
		int y = year.getValue();
		int m = Calendar.JANUARY + month.getSelectedIndex();
		
		Calendar c = new GregorianCalendar(y, m, 1);
		Calendar monthEnd = (Calendar) c.clone();
		monthEnd.add( Calendar.MONTH, 1 );
		monthEnd.add( Calendar.DATE, -1 );
		
		int maxDay = monthEnd.get( Calendar.DATE );
		// DayTable clamps the kept day to the month's length, so day 31 becomes 28 when February
		// of a non-leap year is chosen.
		dayTable.setDay(y, m, date.get( Calendar.DATE ) );
	}

	public static void setDateFormat(DateFormat format)
	{
		DatePanel.format = format;
	}

	public void setDate(Calendar date)
	{
		if( date == null )
		{
			date = new GregorianCalendar();
		}

		// The date is stored before the controls change, because their listeners run
		// actionPerformed, which reads it.
		this.date = date;
		year.setValue( date.get(Calendar.YEAR) );
		month.setSelectedIndex( date.get( Calendar.MONTH )-Calendar.JANUARY );
	}

	public void setDateString(String dateString)
	{
		Calendar date = null;
		
		if( dateString != null )
		{
			// An unparseable string leaves this at the current time rather than null.
			date = new GregorianCalendar();

			try
			{
				date.setTime( format.parse(dateString) );
			}
			catch(Exception ex){}
		}
		
		setDate( date );
	}

	public Calendar getDate()
	{
		// This also overwrites the stored date, so later month or year changes keep this day.
		date = new GregorianCalendar( year.getValue(), Calendar.JANUARY+month.getSelectedIndex(), dayTable.getDay() );
		return date;
	}

	public String getDateString()
	{
		getDate();
		return format.format( date.getTime() );
	}

	/**
	 * @return Returns the format.
	 */
	public static DateFormat getDateFormat() {
		return format;
	}
}
