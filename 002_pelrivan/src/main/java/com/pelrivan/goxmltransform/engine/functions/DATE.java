/*
 * Formats the current date with a pattern taken from the argument. It returns a fixed message
 * instead when the argument is null or empty.
 */
package com.pelrivan.goxmltransform.engine.functions;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DATE extends AbstractFunction
{
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat();
	
	public DATE()
	{
		super();
		setName("DATE");
		setDescription("Returning a date representing now using the format specified");
	}

	public Object execute() throws Exception
	{
		String strMap = (String) this.getFunctionContext().getArgument(0).getValueInstance(); 
		
		if (strMap == null || strMap.length() == 0)
		    return "Received empty DATE string";

		StringBuffer strDate = new StringBuffer();
		Date today = new Date(); 
		
		//The pattern is the text between single quotes, if any.
		int start = strMap.indexOf("'");   
		// The pattern is the text after the first single quote, up to the next one. With no quote,
		// start is -1 and the whole argument is used.
		int end = strMap.indexOf("'", start+1);

		StringBuffer strFormat = null;
		if(end == -1){
			strFormat = new StringBuffer(strMap.substring(start+1));
		}
		else{
			strFormat = new StringBuffer(strMap.substring(start+1,end));
		}
		
		// Y, m and D become y, M and d, so 'YYYY-mm-DD' turns into yyyy-MM-dd.
		for (int i = 0; i < strFormat.length(); i++) {
				if (strFormat.charAt(i) == 'Y')
					strFormat.setCharAt(i,'y');
				else if (strFormat.charAt(i) == 'm')
					strFormat.setCharAt(i,'M');
				else if (strFormat.charAt(i) == 'D')
					strFormat.setCharAt(i,'d');
		}

		// The static formatter is shared by every DATE instance and is given the new pattern on
		// each call.
		dateFormatter.applyPattern(strFormat.toString());
		strDate.append(dateFormatter.format(today));

		return strDate.toString();
	}
	 
	public Class getReturnType() {
		return String.class;
	}

}
