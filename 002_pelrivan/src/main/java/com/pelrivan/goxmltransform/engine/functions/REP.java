package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

public class REP extends AbstractFunction{
	public REP(){
		super();
		
		setName("REP");
		setDescription("");
	}
	
	//Function method override
	public Object execute() throws Exception{
		
		//get first param
		String targetText = (String)this.getFunctionContext().getArgument(0).getValueInstance();
		
		//get second String param, the text to copy from
		String originStr = (String)this.getFunctionContext().getArgument(1).getValueInstance();
		
		//get third String param, the 1-based target position
		String targetPosStr = (String)this.getFunctionContext().getArgument(2).getValueInstance();
		
		//get fourth String param, the number of characters to replace
		String originLenStr = (String)this.getFunctionContext().getArgument(3).getValueInstance();
		
        // Positions are 1-based; the first originLen characters of originStr overwrite targetText
        // starting at targetPos.
        StringBuffer targetStr = new StringBuffer(targetText);
        
        int targetPos;
        int originLen;
        try {
            targetPos = Integer.parseInt(targetPosStr);
            originLen = Integer.parseInt(originLenStr);
        }
        catch (NumberFormatException nfe) {
            Xchg.log.log(2, new String[] {"Number Format Error"}, "transform.msg.loadFunctionError"); //$NON-NLS-1$ //$NON-NLS-2$
            // A non-integer position or length is logged, and originStr is returned rather than
            // targetText.
            return originStr;
        }
       
        // originLen must not exceed originStr's length, or StringIndexOutOfBoundsException is
        // thrown.
        String str = originStr.substring(0,originLen);
        // Deletes the slot first, then inserts at the same index. Example: "abcdef", "XYZ", "2",
        // "2" deletes "bc" and gives "aXYdef". A delete end past the buffer stops at its end.
        StringBuffer targetStr_ = targetStr.delete(targetPos-1,targetPos-1+originLen);
        
        targetStr = targetStr_.insert(targetPos-1,str);
        
        return targetStr.toString();
	}
	
	public Class getReturnType(){
		return String.class;
	}
	
}
