/*
 * Template function DAY takes the date string from argument 0, gets the day of month as an int
 * from XchgFuncs.DAY and boxes it to match its Integer return type.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * DAY
 * <P>Description : Returns the day of month from dateString.</P>
 * @see XchgFuncs#DAY
 */
public class DAY
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public DAY()
    {
        setName("DAY");
        setDescription("Returns the day of month from dateString.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String dateString = (String) getFunctionContext().getArgument(0).getValueInstance();
        // Boxing is needed because execute returns Object; getReturnType must stay Integer to
        // match the boxed value.
        return new Integer(new XchgFuncs().DAY(dateString));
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
