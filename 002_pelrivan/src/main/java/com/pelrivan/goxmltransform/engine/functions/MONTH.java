package com.pelrivan.goxmltransform.engine.functions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * MONTH
 * <P>Description : This UDF get the Month (1-12) from the dateString
 * The format of the date should be mm/dd/yyyy
 *</P>
 * @see AbstractFunction
 */

public class MONTH extends AbstractFunction{

    private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
    
    public MONTH() {
        super();
        this.setName("MONTH");
        this.setDescription("Gets the Month value from the dateString");
    }
    
    /**
     * <P>Function method override</P>
     * @return Integer
     */
    public Object execute() throws Exception {
        //get first param
        String dateString = (String)this.getFunctionContext().getArgument(0).getValueInstance();
        int monthReturn = 0;
        // Only a 10-character value in mm/dd/yyyy form is parsed; any other length returns 0.
        if (dateString.length()==10) {
            // The US SHORT format reads month, then day, then year. Text that does not parse
            // throws ParseException out of execute.
            DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
            Date date = fmt.parse(dateString);
            // Each call uses its own calendar.
            Calendar localCalendar = new GregorianCalendar();
            localCalendar.setTime(date);
            // Calendar.MONTH counts from 0, so adding 1 returns January as 1 and December as 12.
            monthReturn = localCalendar.get(Calendar.MONTH) +1;
        }
        return new Integer(monthReturn);
    }
    
    /**
     * Returns the functions return datatype.
     * @return Class
     */
    public Class getReturnType() {

        return Integer.class;
    }
}
