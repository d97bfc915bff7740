/*
 * Removes len characters from a string, starting at the 1-based position where. The string comes
 * back unchanged when either number fails to parse or the span runs past the end.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

public class DELSTR extends AbstractFunction
{
	public DELSTR()
	{
		super();
		setName( "DELSTR" );
		setDescription( "Deletes the segment from where to where+len within str." );
	}

	public Object execute() throws Exception {
		 
		 	String str_input = (String)this.getFunctionContext().getArgument(0).getValueInstance();
		 	String str_where = (String)this.getFunctionContext().getArgument(1).getValueInstance();
		 	String str_len = (String)this.getFunctionContext().getArgument(2).getValueInstance();
		 	
		 	StringBuffer str = new StringBuffer(str_input);
			StringBuffer returnStr;
			int len;
			int where;
			
			// For "abcdef" with where 2 and len 3, where+len-1 is 4, which is within the length 6,
			// so indexes 1 to 4 are removed and "aef" remains. With len 6 the span ends at 7 and
			// nothing is removed.
			try{
				len = Integer.parseInt(str_len);
				where = Integer.parseInt(str_where);
			}
			catch ( NumberFormatException nfe){
				Xchg.log.log(2, new String[] {"Number Format Error"}, "transform.msg.loadFunctionError");
				return str.toString();
			}
			
			// only delete when where+len-1 isn't greater than 
			// the length of the entire string.
			if ( (where + len - 1 < str.toString().length()) || (( where + len - 1 == str.toString().length())))
				returnStr = str.delete(where-1,len+where-1);
			else
				returnStr = str;					
				
			return returnStr.toString();
	}
	 
	public Class getReturnType() {
		return String.class;
	}

}
