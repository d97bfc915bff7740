/*
 * Parses a MM/dd/yy date string and returns the last day of December of the same year as MM/dd/yy,
 * logging and rethrowing ParseException on unparsable input.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class EOY
        extends
            AbstractFunction
{
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
    /**
     * Constructor
     *
     */
    public EOY()
    {
        setName("EOY");
        setDescription("Returns last day of the year");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String dateString = (String) getFunctionContext().getArgument(0).getValueInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("MM'/'dd'/'yy");
        Date myDate = null;
        try
        {
            myDate = formatter.parse(dateString);
        }
        catch (ParseException e)
        {
            Xchg.log.log(2, new String[]
            {
                    dateString, "MM'/'dd'/'yy"
            }, "transform.msg.invalidDate");
            throw e;
        }
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(myDate);
        // getMaximum gives the calendar-wide limits, 31 days and month index 11, not values tied
        // to the parsed month. The result is therefore "12/31/" plus the two-digit year.
        int myDay = calendar.getMaximum(Calendar.DAY_OF_MONTH);
        int myMonth = calendar.getMaximum(Calendar.MONTH);
        // Both fields are set before getTime recomputes, so the parsed day cannot roll the month
        // over first; only the final pair of day 31 and month 11 counts.
        calendar.set(Calendar.DATE, myDay);
        calendar.set(Calendar.MONTH, myMonth);
        Date date = calendar.getTime();
        return formatter.format(date);
    }

    /**
     * getReturnType
     *
     */
    public Class getReturnType()
    {
        return String.class;
    }
}
