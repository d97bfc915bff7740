/*
 * Extracts the seconds field from a time string as an Integer. The first argument is parsed with
 * the pattern hh:mm:ss, loaded into a Gregorian calendar, and the calendar's SECOND field is read.
 */
package com.pelrivan.goxmltransform.engine.functions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SECOND extends AbstractFunction {

  private static SimpleDateFormat dateFormatter = new SimpleDateFormat();

  public SECOND() {
    setName("SECOND");
    setDescription("Returns the seconds value from timeString.");
  }

  //The SECOND returns the seconds field of a time string in the format "hh:mm:ss"
  public Object execute() throws Exception {

    String timeString = (String)getFunctionContext().getArgument(0).getValueInstance();
    int secondReturn = 0;

    SimpleDateFormat sdfmt = new SimpleDateFormat("hh':'mm':'ss");
    // A string that does not match the pattern makes parse throw ParseException, which is not
    // caught here and leaves execute.
    Date date = sdfmt.parse(timeString);

    Calendar calendar = new GregorianCalendar();
    calendar.setTime(date);

      // For "10:15:42" the calendar reads 42, which is returned boxed to match getReturnType.
      secondReturn = calendar.get(Calendar.SECOND);

    return new Integer(secondReturn);

  }

  public Class getReturnType() {
    return Integer.class;
  }
}
