/*
 * Maps a date string in MM/dd/yy form to January 1 of the same year, in that form. The argument is
 * parsed and placed in a calendar, the month and day are set to their minimum values, and the
 * parsing formatter turns the result back into text.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SOY extends AbstractFunction {

  private static SimpleDateFormat dateFormatter = new SimpleDateFormat();

  public SOY() {
    setName("SOY");
    setDescription("Return a String representation of the start of year given by the date String argument");
  }

  //The SOY returns the string display of the first day of the year
  // in reference to the day given, default format is "MM/dd/yy"
  public Object execute() throws Exception {

    String dateString = (String)getFunctionContext().getArgument(0).getValueInstance();

    SimpleDateFormat formatter = new SimpleDateFormat("MM'/'dd'/'yy");
    Date myDate = null;

    try
    {
      myDate = formatter.parse(dateString);
    } catch ( ParseException e)
    {
      // On a bad date the string and the expected pattern are logged, then the ParseException is
      // rethrown to the caller.
      Xchg.log.log(2, new String[] {dateString, "MM'/'dd'/'yy"}, "transform.msg.invalidDate");
      throw e;
    }

    Calendar calendar = new GregorianCalendar();
    calendar.setTime(myDate);

    int myDay = calendar.getMinimum(Calendar.DAY_OF_MONTH);
    // The minimum of MONTH is 0, which Calendar uses for January, and the minimum day is 1, so
    // "07/04/23" becomes "01/01/23".
    int myMonth = calendar.getMinimum(Calendar.MONTH);

    calendar.set(Calendar.MONTH, myMonth);
    calendar.set(Calendar.DAY_OF_MONTH, myDay);

    Date date = calendar.getTime();

    return formatter.format(date);

  }
  public Class getReturnType() {
    return String.class;
  }
}
