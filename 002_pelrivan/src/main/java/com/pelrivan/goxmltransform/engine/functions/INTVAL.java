/*
 * Converts a string of digits to an Integer, returning 0 as soon as any character is not a digit.
 */
package com.pelrivan.goxmltransform.engine.functions;

import java.text.CharacterIterator;
import java.text.NumberFormat;
import java.text.StringCharacterIterator;

public class INTVAL
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public INTVAL()
    {
        setName("INTVAL");
        setDescription("Return int from string.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String numericString = (String) getFunctionContext().getArgument(0).getValueInstance();
        int value = 0;
        StringCharacterIterator iter = new StringCharacterIterator(numericString);

        char c = iter.first();
        while (c != CharacterIterator.DONE)
        {
            char ch = iter.current();
            // This check rejects signs, separators and decimal points, so "-5", "1,000" and "3.2"
            // all give 0. An empty string passes the loop and then NumberFormat.parse throws
            // ParseException.
            if (!Character.isDigit(ch))
            {
                return new Integer(0);
            }
            c = iter.next();
        }
        NumberFormat nf = NumberFormat.getInstance();
        Number num = nf.parse(numericString);
        // intValue narrows without a range check, so digit strings beyond the int range do not
        // keep their value.
        value = num.intValue();
        return new Integer(value);
    }

    /**
     * getReturnType
     *
     */
    public Class getReturnType()
    {
        return Integer.class;
    }

}
