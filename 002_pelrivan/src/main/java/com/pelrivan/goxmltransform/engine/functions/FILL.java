/*
 * Repeats the first string argument the number of times given by the second and returns the joined
 * result. It falls back to the input string unchanged when the count is not an integer, is below
 * 2, or would make a result longer than Integer.MAX_VALUE characters.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

public class FILL
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public FILL()
    {
        setName("FILL");
        setDescription("Return a string repeated repeatTimes");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String str = (String) getFunctionContext().getArgument(0).getValueInstance();
        String repeatTime = (String) getFunctionContext().getArgument(1).getValueInstance();
        int repeatTime_num;
        try
        {
            repeatTime_num = Integer.parseInt(repeatTime);
        }
        catch (NumberFormatException nfe)
        {
            Xchg.log.log(2, new String[]
                    {
                            "Number Format Error"
                    }, "transform.msg.loadFunctionError");
            return str;
        }

        if (repeatTime_num == 1)
            return str;
        else
        {
            if (repeatTime_num < 1)
                return str;
            // The product is taken in long so it cannot wrap. A 10-character string repeated
            // 300,000,000 times is 3,000,000,000 characters, above the int limit, and is rejected.
            long totalLength = (long) str.length() * repeatTime_num;
            if (totalLength > Integer.MAX_VALUE)
            {
                Xchg.log.log(2, new String[]
                        {
                                "Number Format Error"
                        }, "transform.msg.loadFunctionError");
                return str;
            }
            // The buffer is presized so appending never grows it; "ab" repeated 3 times gives
            // "ababab" with capacity 6.
            StringBuffer fill = new StringBuffer((int) totalLength);
            for (int i = 0; i < repeatTime_num; i++)
            {
                fill.append(str);
            }
            return fill.toString();
        }
    }

    /**
     * getReturnType
     *
     */
    public Class getReturnType()
    {
        return String.class;
    }

}
