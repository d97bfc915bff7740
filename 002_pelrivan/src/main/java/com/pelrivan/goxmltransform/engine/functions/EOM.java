/*
 * Parses a MM/dd/yy date string and returns the last day of that month in the same MM/dd/yy form,
 * logging and rethrowing ParseException on unparsable input.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class EOM
        extends
            AbstractFunction
{
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
    /**
     * Constructor
     *
     */
    public EOM()
    {
        setName("EOM");
        setDescription("Returns the last day of the month represented by the String arg");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String dateString = (String) getFunctionContext().getArgument(0).getValueInstance();
        // The quoted slashes are literals. A two-digit year is placed within the window from 80
        // years before to 20 years after the formatter's creation, and the output year is again
        // two digits.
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
        // getActualMaximum follows the parsed month and year, so a February yields 28 or 29 and an
        // April yields 30.
        int myDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DATE, myDay);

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
