/*
 * Maps a date string in MM/dd/yy form to the first day of its month, in the same form. The
 * argument is parsed and placed in a calendar, the day-of-month field is set to its smallest
 * value, and the same formatter turns the result back into text.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SOM extends AbstractFunction {

  private static SimpleDateFormat dateFormatter = new SimpleDateFormat();

  public SOM() {
    setName("SOM");
    setDescription("Return a String representation of the first day of the month represented by the date String argument");
  }

  //The SOM returns the string display of the first
  // day of the month in reference to the day given, default format is "MM/dd/yy"
  public Object execute() throws Exception {
    String dateString = (String)getFunctionContext().getArgument(0).getValueInstance();
    SimpleDateFormat formatter = new SimpleDateFormat("MM'/'dd'/'yy");
    Date myDate = null;
    try
    {
      myDate = formatter.parse(dateString);
    } catch (ParseException e)
    {
      // The rejected string and the expected pattern are logged before rethrowing, so the caller
      // still receives the ParseException.
      Xchg.log.log(2, new String[]{dateString, "MM'/'dd'/'yy"}, "transform.msg.invalidDate");
      throw e;
    }

    Calendar calendar = new GregorianCalendar();
    calendar.setTime(myDate);

    // The smallest day of month in a Gregorian calendar is 1, so "03/17/24" becomes "03/01/24".
    int myDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);

    calendar.set(Calendar.DAY_OF_MONTH, myDay);

    Date date = calendar.getTime();

    return formatter.format(date);
  }

  public Class getReturnType() {
    return String.class;
  }
}
