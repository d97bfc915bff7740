/*
 * Formats the current time using a pattern quoted inside the argument. The text between the first
 * pair of single quotes is taken, and M and S are rewritten to m and s. The result is applied to
 * the class-wide formatter, which every call reconfigures.
 */
package com.pelrivan.goxmltransform.engine.functions;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TIME extends AbstractFunction {
  private static SimpleDateFormat dateFormatter = new SimpleDateFormat();

  public TIME() {
    setName("TIME");
	  setDescription("Returning the current time using the format in the strMap function");
  }

  public Object execute() throws Exception {
    String strMap = (String)getFunctionContext().getArgument(0).getValueInstance();

    // A null or empty argument yields a message string instead of a time.
    if ( (strMap == null) || (strMap.length() == 0) )
    	return "Received empty TIME string";

    StringBuffer strTime = new StringBuffer();
    Date today = new Date();

    //take the pattern between the first pair of single quotes
    int start = strMap.indexOf("'");
    // Without any quote both searches give -1, so start + 1 is 0 and the whole argument becomes
    // the pattern. With one quote, the rest of the string after it is used.
    int end = strMap.indexOf("'", start + 1);

    StringBuffer strFormat=null;

    if (end == -1)
    	strFormat = new StringBuffer (strMap.substring(start+1) );
    else
    	strFormat = new StringBuffer (strMap.substring(start+1, end) );

    // map 'M' to minutes and 'S' to seconds
    for (int i =0; i<strFormat.length(); i++)
    {
    	// SimpleDateFormat reads M as month and S as milliseconds, so "'HH:MM:SS'" becomes
    	// HH:mm:ss and prints like 14:05:09.
    	if ( strFormat.charAt(i) == 'M' )
    		strFormat.setCharAt(i, 'm');
    	else if ( strFormat.charAt(i) == 'S' )
    		strFormat.setCharAt(i, 's');
    }

    dateFormatter.applyPattern(strFormat.toString());
    strTime.append(dateFormatter.format(today));

    return strTime.toString();
  }

  public Class getReturnType() {
    return String.class;
  }
}
