/*
 * Template function INSTR looks for search in str with XchgFuncs.INSTR and boxes the 1-based
 * position. For example, str "hello" with search "ll" gives 3, and a search that is absent gives
 * 0.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * INSTR
 * <P>Description : Returns the 1-based position of search in str, 0 if absent.</P>
 * @see XchgFuncs#INSTR
 */
public class INSTR
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public INSTR()
    {
        setName("INSTR");
        setDescription("Returns the 1-based position of search in str, 0 if absent.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String str = (String) getFunctionContext().getArgument(0).getValueInstance();
        // The order matters: the text to search is argument 0 and the text to find is argument 1,
        // so swapping them in a template changes the result.
        String search = (String) getFunctionContext().getArgument(1).getValueInstance();
        return new Integer(new XchgFuncs().INSTR(str, search));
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
