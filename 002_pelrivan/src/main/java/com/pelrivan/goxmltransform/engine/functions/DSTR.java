/*
 * Reformats a MM/dd/yyyy date string with a caller-supplied pattern in US locale, and adds an
 * English ordinal suffix to the day when the pattern opens with a full month name. The pattern is
 * first translated from an uppercase style into SimpleDateFormat letters. The date is then parsed,
 * formatted, and edited just before the first comma of the output.
 */
package com.pelrivan.goxmltransform.engine.functions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DSTR
        extends
            AbstractFunction
{

    private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
    /**
     * Constructor
     *
     */
    public DSTR()
    {
        setName("DSTR");
        setDescription("Return the given date String formatted according to the format String argument");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String dateString = (String) getFunctionContext().getArgument(0).getValueInstance();
      
        String fmtString = (String) getFunctionContext().getArgument(1).getValueInstance();
        // D, Y and W become d, y and E, so "MM/DD/YY" turns into "MM/dd/yy" and W prints the
        // weekday name.
        fmtString = fmtString.replace('D', 'd');
        fmtString = fmtString.replace('Y', 'y');
        fmtString = fmtString.replace('W', 'E');

        // The all-hash placeholder pattern is replaced whole by two-digit month, day and year.
        if (fmtString.equals("##/##/##"))
            fmtString = new StringBuffer(fmtString).replace(0,fmtString.length(),"MM/dd/yy").toString();
        SimpleDateFormat formatter = new SimpleDateFormat(fmtString, Locale.US);
        Date myDate;
        try
        {
            myDate = new SimpleDateFormat("MM/dd/yyyy").parse(dateString);
        }
        catch (java.text.ParseException pe)
        {
            // there was a problem. default to today's date
            myDate = new Date();
        }
        String myStr = formatter.format(myDate);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(myDate);
        int dateDay = calendar.get(calendar.DAY_OF_MONTH);
        // Nine M's print the full month name. The suffix goes just before the first comma, so
        // "MMMMMMMMM d, yyyy" with day 22 reads "...22nd, ...", and days 11 to 13 fall to "th". If
        // the output has no comma, indexOf is -1 and insert throws
        // StringIndexOutOfBoundsException.
        if (fmtString.startsWith("MMMMMMMMM"))
        {
            if ((dateDay == 1) || (dateDay == 21) || (dateDay == 31))
            {
                int index1 = myStr.indexOf(",");
                myStr = new StringBuffer(myStr).insert(index1, "st").toString();

            }
            else if ((dateDay == 2) || (dateDay == 22))
            {
                int index2 = myStr.indexOf(",");
                myStr = new StringBuffer(myStr).insert(index2, "nd").toString();
            }
            else if ((dateDay == 3) || (dateDay == 23))
            {
                int index3 = myStr.indexOf(",");
                myStr = new StringBuffer(myStr).insert(index3, "rd").toString();
            }
            else
            {
                int index4 = myStr.indexOf(",");
                myStr = new StringBuffer(myStr).insert(index4, "th").toString();
            }

        }

        return myStr;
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
