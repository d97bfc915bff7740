package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

/**
 * NUM_CHR
 * <P>Description : This UDF gets the ASCII char at ASCII(number)
 *                 The valid ASCII should be 0x20-0x7E
 *</P>
 * @see AbstractFunction
 */
public class NUM_CHR extends AbstractFunction {
    public NUM_CHR() {
        super();
        this.setName("NUM_CHR");
        this.setDescription("Gets the ASCII char at ASCII(number)");
    }

    /**
     * <P>Function method override</P>
     * @return Character If character is invalid, a ' ' (space character) will be returned.
     */
    public Object execute() throws Exception {
        //get first param
        String numberStr = (String)this.getFunctionContext().getArgument(0).getValueInstance();
        // A space is the fallback result for bad or out-of-range input.
        char ch = ' ';
        int number;
        try {
            number = Integer.parseInt(numberStr);
        }
        catch (NumberFormatException nfe) {
            Xchg.log.log(2, new String[] {"Number Format Error"}, "transform.msg.loadFunctionError"); //$NON-NLS-1$ //$NON-NLS-2$
            // A non-integer argument is logged and gives a space, without the range check.
            return new Character(ch);
        }
        // Only codes 0x20 to 0x7E inclusive (32 to 126) are converted, for example "65" gives 'A'.
        // Anything else is logged and gives a space.
        if (number < 0x20 || number > 0x7e) {
            // The code is logged in Double form, so 200 appears as "200.0".
            Xchg.log.log(2, new String[] {"@NUM_CHR", new Double(number).toString()}, "transform.msg.invalidChar"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else {
            ch = (char)number;
        }
        // The result is a Character, which matches getReturnType.
        return new Character(ch);
    }

    /**
     * Returns the functions return datatype.
     * @return Class
     */
    public Class getReturnType() {
        return Character.class;
    }
}
