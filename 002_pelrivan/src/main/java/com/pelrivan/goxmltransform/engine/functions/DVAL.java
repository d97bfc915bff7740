/*
 * Converts a date string in a caller-given pattern to a day count in which day 1 is the first day
 * of year 1. The count is built by hand from Gregorian leap-year rules, not from epoch
 * milliseconds. The string is parsed with the default locale, then reformatted and reparsed in US
 * locale, and split into day, month and year fields. Those fields feed three sums: leap years
 * before the year, days in the completed months, and the day of the month.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DVAL
        extends
            AbstractFunction
{

    /**
     * Constructor
     *
     */
    public DVAL()
    {
        setName("DVAL");
        setDescription("Parse the first argument according to the given format, " +
                "and return it as the number of days since 0 AD.");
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
        SimpleDateFormat formatter = new SimpleDateFormat(fmtString, Locale.US);
        SimpleDateFormat sfmt = new SimpleDateFormat(fmtString);
        // A parse failure throws ParseException to the caller; there is no fallback value.
        Date myDate = sfmt.parse(dateString);
        String myStr = formatter.format(myDate);
        Date date = formatter.parse(myStr);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int dateDay = calendar.get(calendar.DAY_OF_MONTH);
        int dateMonth = calendar.get(calendar.MONTH); //here 0-11 is January to December.
        int dateYear = calendar.get(calendar.YEAR);

        // count the leap years before the year of the date
        int numOfLeapYear = 0;
        for (int i = 1; i < dateYear; i++)
        {

            // Counts years divisible by 400, or by 4 but not by 100. For year 101, the years 4
            // through 100 give 24 leap years, because 100 is skipped.
            if (((i % 4 == 0) && (i % 400 == 0)) || ((i % 4 == 0) && (i % 400 != 0) && (i % 100 != 0)))
            {

                numOfLeapYear += 1;
            }

        }

        // The same rule, applied to the date's own year, sets February to 28 or 29 days.
        int daysInFebruary;
        if (dateYear % 4 != 0)
        {
            daysInFebruary = 28;
        }
        else if (dateYear % 400 == 0)
        {
            daysInFebruary = 29;
        }
        else if (dateYear % 100 == 0)
        {
            daysInFebruary = 28;
        }
        else
        {
            daysInFebruary = 29;
        }

        int daysInMonth = 0;
        int daysInYearOfConvertedDate = 0;

        // Adds the full lengths of the months before the date's month only. In a leap year, month
        // index 2 sums 31 + 29 = 60 before the day is added.
        for (int j = 0; j < dateMonth; j++)
        {

            switch (j)
            {
                case 0 : // january
                case 2 : // march
                case 4 : // may
                case 6 : // july
                case 7 : // august
                case 9 : // october
                case 11 : // december
                    daysInMonth = 31;
                    daysInYearOfConvertedDate += daysInMonth;
                    break;
                case 1 : // february
                    daysInMonth = daysInFebruary;
                    daysInYearOfConvertedDate += daysInMonth;
                    break;
                case 3 : // april
                case 5 : // june
                case 8 : // september
                case 10 : // november
                    daysInMonth = 30;
                    daysInYearOfConvertedDate += daysInMonth;
                    break;
                default :
                    Xchg.log.log(2, new String[]
                    {
                            new Integer(j).toString(), "0->11"
                    }, "transform.msg.invalidDate");
                    return new Integer(1);

            }
        }

        int daysInCurrentMonthOfConvertedDate = dateDay;
        int totalDaysInYearOfConvertedDate = daysInYearOfConvertedDate + daysInCurrentMonthOfConvertedDate;
        // Year 1, month index 0, day 1 gives 0 * 365 + 0 + 1 = 1.
        int DVALNumber = (dateYear - 1) * 365 + numOfLeapYear * 1 + totalDaysInYearOfConvertedDate;
        return new Integer(DVALNumber);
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
