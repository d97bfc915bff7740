/*
 * Tells whether the character at a 0-based position in a string is a digit. It returns FALSE when
 * the position is not an integer or lies at or past the end.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

public class CHKDGT extends AbstractFunction
{
	public CHKDGT()
	{
		super();
		setName( "CHKDGT" );
		setDescription( "Checks to see if the char at pos num in str is a digit." );
	}

	public Object execute() throws Exception {
	
		 	String str = (String)this.getFunctionContext().getArgument(0).getValueInstance();
		 	String num = (String)this.getFunctionContext().getArgument(1).getValueInstance();
		
			int number;
			
			try{
				 number = Integer.parseInt(num);
			}
			catch ( NumberFormatException nfe){
				Xchg.log.log(2, new String[] {"Number Format Error"}, "transform.msg.loadFunctionError");
				return Boolean.FALSE;
			}
			 
	 		// For "A7" with position "1", charAt(1) is '7' and TRUE results, while position "2"
	 		// returns FALSE here.
	 		if (str.length() <= number){
	 			return Boolean.FALSE;
	 		}
	 		
		 	return new Boolean(Character.isDigit(str.charAt(number)));
	}
	 
	 
	public Class getReturnType() {
		return Boolean.class;
	}

}
