/*
 * Template function QUOTEGEN passes argument 0 to XchgFuncs.QUOTEGEN. According to the
 * description, "12" stays 12 and abc becomes 'abc'.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * QUOTEGEN
 * <P>Description : Returns input unchanged if it is a number, else in single quotes.</P>
 * @see XchgFuncs#QUOTEGEN
 */
public class QUOTEGEN
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public QUOTEGEN()
    {
        setName("QUOTEGEN");
        setDescription("Returns input unchanged if it is a number, else in single quotes.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String input = (String) getFunctionContext().getArgument(0).getValueInstance();
        // The number check happens inside XchgFuncs, so the argument is passed unchanged.
        return new XchgFuncs().QUOTEGEN(input);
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
