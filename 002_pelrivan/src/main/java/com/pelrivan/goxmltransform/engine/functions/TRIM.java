package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * TRIM
 * <P>Description : Removes leading and trailing white space from str.</P>
 * @see XchgFuncs#TRIM
 */
public class TRIM
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public TRIM()
    {
        setName("TRIM");
        setDescription("Removes leading and trailing white space from str.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String str = (String) getFunctionContext().getArgument(0).getValueInstance();
        return new XchgFuncs().TRIM(str);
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
