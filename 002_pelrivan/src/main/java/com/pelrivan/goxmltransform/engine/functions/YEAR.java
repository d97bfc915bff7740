package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * YEAR
 * <P>Description : Returns the year from dateString.</P>
 * @see XchgFuncs#YEAR
 */
public class YEAR
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public YEAR()
    {
        setName("YEAR");
        setDescription("Returns the year from dateString.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String dateString = (String) getFunctionContext().getArgument(0).getValueInstance();
        return new Integer(XchgFuncs.YEAR(dateString));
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
