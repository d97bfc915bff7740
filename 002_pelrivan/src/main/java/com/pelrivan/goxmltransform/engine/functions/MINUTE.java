package com.pelrivan.goxmltransform.engine.functions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * MINUTE
 * <P>Description : This UDF returns minute (0..59) of a given time argument 'timeString'
 * The time must be in the format hh:mm:ss, with a beginning hour of 00
 *</P>
 * @see AbstractFunction
 */

public class MINUTE extends AbstractFunction{

    private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
    
    public MINUTE() {
        super();
        this.setName("MINUTE");
        this.setDescription("Gets the Minutes from the timeString.");
    }
    
    /**
     * <P>Function method override</P>
     * @return Integer
     */
    public Object execute() throws Exception {
        //get first param
        String timeString = (String)this.getFunctionContext().getArgument(0).getValueInstance();
        int minuteReturn = 0;
        // Only an 8-character value is parsed; any other length returns 0, which looks the same as
        // minute zero.
        if (timeString.length()==8) {
            // The quoted colons are literal separators and "hh" is the 1-12 hour field, so
            // "14:35:09" gives 35. A non-time 8-character value throws ParseException out of
            // execute.
            SimpleDateFormat sdfmt = new SimpleDateFormat("hh':'mm':'ss");
            Date date = sdfmt.parse(timeString);
            // Each call uses its own calendar.
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            minuteReturn = calendar.get(Calendar.MINUTE);
        }
        // The result is an Integer, which matches getReturnType.
        return new Integer(minuteReturn);
    }
    
    /**
     * Returns the functions return datatype.
     * @return Class
     */
    public Class getReturnType() {

        return Integer.class;
    }
}
