/*
 * Parses an HH:mm:ss time string and returns its hour of day, from 0 to 23, as an Integer.
 */
package com.pelrivan.goxmltransform.engine.functions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HOUR
        extends
            AbstractFunction
{
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
    /**
     * Constructor
     *
     */
    public HOUR()
    {
        setName("HOUR");
        setDescription("Returns the hour value from timeString.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String timeString = (String) getFunctionContext().getArgument(0).getValueInstance();

        int hourReturn = 0;
        SimpleDateFormat sdfmt = new SimpleDateFormat("HH':'mm':'ss");
        // An unparsable string throws ParseException straight out of execute. Lenient parsing
        // rolls overflow over, so "25:00:00" lands on the next day and gives 1.
        Date date = sdfmt.parse(timeString);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // HOUR_OF_DAY is the 24-hour field, so "14:30:00" gives 14.
        hourReturn = calendar.get(Calendar.HOUR_OF_DAY);

        return new Integer(hourReturn);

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
