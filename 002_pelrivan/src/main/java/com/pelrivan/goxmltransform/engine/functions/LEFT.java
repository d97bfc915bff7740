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
        	// The second argument is the number of leading characters to keep.
        	len = Integer.parseInt(lengthStr);
        }
        catch (NumberFormatException nfe) {
            Xchg.log.log(2, new String[] {"Number Format Error"}, "transform.msg.loadFunctionError"); //$NON-NLS-1$ //$NON-NLS-2$
            // A non-integer length is logged, and the input is returned unchanged.
            return str;
        }
        
        // len must lie between 0 and str.length(); a negative or longer value throws
        // StringIndexOutOfBoundsException. Example: "abcdef" with "3" gives "abc", and with "0"
        // gives "".
        String returnStr = str.substring(0,len);
        return returnStr;
	}
	
	public Class getReturnType(){
		// Lazily caches the String class in the static field shared by all instances.
		return (this.stringClass == null) ? this.stringClass = classForName("java.lang.String") : this.stringClass;//$NON-NLS-1$
	}
	
	
	/**
	  * Returns the class object associated with the class or interface with the given string name.
	  * Invoking this method is equivalent to:
	  *<pre> Class.forName (className) </pre>
	  *
	  * @param	className			Fully qualified name of the desired class.
	  * @return	Class object			of the class with the specified name.
	  * @see		Class#forName(String)
	  */

	static Class classForName(String className){
		try {
			// ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError, so callers
			// need not declare it.
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	//---------------------------------------------------
	//Static Fields
	//---------------------------------------------------
    
    static Class stringClass; 
}
