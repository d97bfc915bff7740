/*
 * Returns the leading characters of the first argument, taking how many from the second argument
 * parsed as a decimal integer.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

public class LEFT extends AbstractFunction{
	public LEFT(){
		super();
		
		setName("LEFT");
		setDescription("Get left part of str up to pos 'len'");
	}
	
	//Function method override
	public Object execute() throws Exception{
		
		//get first param
		String str = (String)this.getFunctionContext().getArgument(0).getValueInstance();
		
		String lengthStr = (String)this.getFunctionContext().getArgument(1).getValueInstance();
        
        int len;
        try {
        	len = Integer.parseInt(lengthStr);
        }
        catch (NumberFormatException nfe) {
            Xchg.log.log(2, new String[] {"Number Format Error"}, "transform.msg.loadFunctionError"); //$NON-NLS-1$ //$NON-NLS-2$
            // A non-integer count is logged and the text comes back unchanged.
            return str;
        }
        
        // For "abcdef" and "3" this yields "abc". The count must lie between 0 and the text
        // length.
        return str.substring(0,len);
	}
	
	public Class getReturnType(){
		return String.class;
	}
	
}
