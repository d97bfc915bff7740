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
        return str.substring(str.length()-len,str.length());
    }

    /**
     * Returns the functions return datatype.
     * @return String
     */
    public Class getReturnType() {
        return String.class;
    }

}
