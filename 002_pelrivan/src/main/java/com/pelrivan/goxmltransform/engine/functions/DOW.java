/*
 * Parses a MM/dd/yyyy date string and returns its day of the week as an Integer on the Calendar
 * scale, logging and rethrowing when the string cannot be parsed.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DOW
        extends
            AbstractFunction
{
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat();

    /**
     * Constructor
     *
     */
    public DOW()
    {
        setName("DOW");
        setDescription("Returns day of week from dateString.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String dateString = (String) getFunctionContext().getArgument(0).getValueInstance();
        // A new formatter is built for each call. Parsing is lenient by default, so an
        // out-of-range field such as month 13 rolls into the next year instead of failing.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        Date myDate = null;
        try
        {
            myDate = formatter.parse(dateString);
        }
        catch (ParseException e)
        {
            Xchg.log.log(2, new String[]
            {
                    dateString, "MM/dd/yyyy"
            }, "transform.msg.invalidDate");
            throw e;
        }
        // Each call uses its own calendar.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(myDate);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Saturday yields 7.
        int myDay = calendar.get(Calendar.DAY_OF_WEEK);
        return new Integer(myDay);
    }

    /**
     * getReturnType
     *
     */
    public Class getReturnType()
    {
        return Integer.class;
    }
}
