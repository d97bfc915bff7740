/*
 * Static string helpers shared by the transform functions: a 1-based substring, a time reformatter
 * and a number formatter. Each one logs a bad numeric or time input and returns that input
 * unchanged instead of throwing.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Common static helper functions for the transform functions.
 */
public class CommonFuncs {
    /**
     * Extract a substring given a 1-based start position and a length.
     * @param item string
     * @param str_start string
     * @param str_length string
     * @return String containing substring.
     */
    public static String substr(String item, String str_start, String str_length) {
        int start;
        int length;
        
        try{
        	start = Integer.parseInt(str_start);
        	length = Integer.parseInt(str_length);
        }
        catch ( NumberFormatException nfe){
        	Xchg.log.log(2, new String[] {"Number Format Error"}, "transform.msg.loadFunctionError");
        	return item;
        }
		// Start is 1-based: substr("abcdef", "2", "3") takes indexes 1 to 4 and gives "bcd".
		return item.substring(start-1, start-1+length);
    }
    
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat();

	public static String tstr(String timeString, String fmtString) {
		// A trailing "PM" in the format adds 12 hours and is appended to the result.
		boolean pm = false;
		if(fmtString.endsWith("PM")) {
			int index = fmtString.length();
			fmtString = fmtString.substring(0, index-2).trim();
			pm = true;
		}		
		
		// Upper-case M and S are lowered, so a pattern written as HH:MM:SS reads as hours, minutes
		// and seconds. An empty pattern falls back to HH:mm:ss.
		fmtString = fmtString.replace('M', 'm');
		fmtString = fmtString.replace('S', 's');
		
		SimpleDateFormat formatter;
		
		if (fmtString.length() == 0) {
			formatter = new SimpleDateFormat("HH':'mm':'ss");
		} else {
			formatter = new SimpleDateFormat(fmtString, Locale.US);
		}
		  
		Date myTime = null;

		try {  
			myTime = formatter.parse(timeString); 
		} catch ( ParseException e ) {
			Xchg.log.log(2, new String[] {"HH':'mm':'ss", timeString}, "transform.msg.InvalidTimeFormat");
			return timeString;
		}

		// With a trailing PM, "03:15:00" in "HH:MM:SS PM" parses as 03:15, gains 12 hours and
		// comes back as "15:15:00 PM".
		if (pm) {
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(myTime);
			calendar.add(Calendar.HOUR, 12 );
			myTime = calendar.getTime();
		}
		
		String myStr = formatter.format(myTime);	
		myStr = (pm) ? myStr + " PM" : myStr; 	
			
		return myStr;				
	}

	public static String val(String str_number, String fmtString) {
		double number;
		DecimalFormat formatter;
		// The number is parsed before the pattern is checked, so a non-numeric input is returned
		// as it is.
		try {
        	number = Double.parseDouble(str_number);
        } catch (NumberFormatException nfe) {
        	Xchg.log.log(2, new String[] {"Number Format Error"}, "transform.msg.loadFunctionError");
        	return str_number;
        }
		try {
			// An invalid pattern is logged and gives "0". Otherwise val("3.14159", "0.00") returns
			// "3.14".
			formatter = new DecimalFormat(fmtString);
		} catch (IllegalArgumentException iae) {
			Xchg.log.log(2, new String[] {"@VAL", new Double(number).toString(), fmtString}, "transform.msg.invalidNumber");
			return "0";
		}
			
		return formatter.format(number);
	}

    
}
