/*
 * Adds hour, minute and second offsets to a time given as HH:mm:ss and returns the new time in the
 * same format. An unparsable time is logged and its ParseException is rethrown.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ADD_TIME extends AbstractFunction
{
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat();

	public ADD_TIME()
	{
		super();
		setName("ADD_TIME");
		setDescription("Return time with hr,min, sec added (numerically) to timestring.");  
	}

	public Object execute() throws Exception
	{
		String timeString = (String) this.getFunctionContext().getArgument(0).getValueInstance();
		String hr = (String) this.getFunctionContext().getArgument(1).getValueInstance();
		String min = (String) this.getFunctionContext().getArgument(2).getValueInstance();
		String sec = (String) this.getFunctionContext().getArgument(3).getValueInstance();

		SimpleDateFormat formatter = new SimpleDateFormat("HH':'mm':'ss"); 
		Date myTime = null;

		try {  
			myTime = formatter.parse(timeString); 
		} catch ( ParseException e ) {
			Xchg.log.log(2, new String[] {"HH:MM:SS"}, "transform.msg.InvalidTimeFormat");
			throw e;
		}

		Calendar calendar = new GregorianCalendar();
		calendar.setTime(myTime);

		try {

			// Seconds are added first, then minutes, then hours, and a bad offset is logged while
			// the additions made before it stay. Only the time of day is printed, so passing
			// midnight wraps around: 23:30:00 plus 1 hour gives 00:30:00.
			calendar.add(Calendar.SECOND, Integer.parseInt(sec) );
			calendar.add(Calendar.MINUTE, Integer.parseInt(min) );
			calendar.add(Calendar.HOUR, Integer.parseInt(hr) );

		} catch ( NumberFormatException nfe) {
			Xchg.log.log(2, new String[] {"Number Format Error"}, "transform.msg.loadFunctionError");
		}

		Date time = calendar.getTime();
		return formatter.format(time);
	}
	public Class getReturnType() {
		return String.class;
	}

}
