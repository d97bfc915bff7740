package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

/**
 * RIGHT
 * <P>Description : This UDF gets the rightmost substring of str (from strlen-len to strlen)
 *                 with length 'len' from str
 *</P>
 * @see AbstractFunction
 */

public class RIGHT extends AbstractFunction{
    public RIGHT() {
        super();
        this.setName("RIGHT");
        this.setDescription("Gets the rightmost substring of str (from strlen-len to strlen)");
    }

    /**
     * <P>Function method override</P>
     * @return String
     */
    public Object execute() throws Exception {

        //get first param
        String str =  (String)this.getFunctionContext().getArgument(0).getValueInstance();
        String lengthStr = (String)this.getFunctionContext().getArgument(1).getValueInstance();
        int len;
        try {
        	// The second argument is the number of trailing characters to keep.
        	len = Integer.parseInt(lengthStr);
        }
        catch (NumberFormatException nfe) {
            Xchg.log.log(2, new String[] {"Number Format Error"}, "transform.msg.loadFunctionError"); //$NON-NLS-1$ //$NON-NLS-2$
            // A non-integer length is logged, and the input is returned unchanged.
            return str;
        }
        
        // len must lie between 0 and str.length(); otherwise StringIndexOutOfBoundsException is
        // thrown. Example: "abcdef" with "2" gives "ef", and with "0" gives "".
        String returnStr = str.substring(str.length()-len,str.length());
        return returnStr;
    }

    /**
     * Returns the functions return datatype.
     * @return String
     */
    public Class getReturnType() {
        // Lazily caches the String class in the static field shared by all instances.
        return  (this.stringClass == null) ? this.stringClass = this.classForName("java.lang.String") : this.stringClass;
    }


    /**
     * Returns the class object associated with the class or interface with the given string name.
     * Invoking this method is equivalent to:
     * <pre> Class.forName (className) </pre>
     *
     * @param	className			Fully qualified name of the desired class.
     * @return	Class object			of the class with the specified name.
    * @see		Class#forName(String)
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    //---------------------------------------------------
    //Static Fields
    //---------------------------------------------------

    static Class stringClass;

}
