/*
 * Adds a month, day and year offset to a date given as MM/dd/yyyy and returns the new date in the
 * same format. An unparsable date is logged and its ParseException is rethrown.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ADD_DATE extends AbstractFunction
{
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
	
	public ADD_DATE()
	{
		super();
		setName("ADD_DATE");
		setDescription("Returns a string resulting from adding m,d,y (numerically) to dateString");
	}

	public Object execute() throws Exception
	{
		String dateString = (String) this.getFunctionContext().getArgument(0).getValueInstance(); 
		String m = (String) this.getFunctionContext().getArgument(1).getValueInstance(); 
		String d =  (String) this.getFunctionContext().getArgument(2).getValueInstance();
		String y = (String) this.getFunctionContext().getArgument(3).getValueInstance();

		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy"); 
		Date myDate = null;
		
		try {  
			myDate = formatter.parse(dateString); 
		} catch ( ParseException e ) {
			Xchg.log.log(2, new String[] {"MM/DD/YYYY"}, "transform.msg.InvalidDateFormat");
			throw e;
		}
		
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(myDate);

		try {

			// Days are added before months and years, so the month step can clamp the day:
			// 01/30/2020 plus 1 day and 1 month becomes 01/31 and then 02/29/2020. If an offset is
			// not an integer, the error is logged, the additions already made are kept and the
			// rest are skipped.
			calendar.add(Calendar.DATE, Integer.parseInt(d) );
			calendar.add(Calendar.MONTH, Integer.parseInt(m) );
			calendar.add(Calendar.YEAR, Integer.parseInt(y) );

		} catch ( NumberFormatException nfe) {
			Xchg.log.log(2, new String[] {"Number Format Error"}, "transform.msg.loadFunctionError");
		}

		Date date = calendar.getTime();
		return formatter.format(date);
	}
	 
	public Class getReturnType() {
		return String.class;
	}

}
