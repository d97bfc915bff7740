/*
 * Template function that passes its single string argument through XchgFuncs.AVERAGE. A rule using
 * it still yields each row's field value, and the averaging over rows is left to the output
 * builder.
 */
package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * AVERAGE
 * <P>Description : Returns field; OutputTreeBuilder averages it over the aggregated rows.</P>
 * @see XchgFuncs#AVERAGE
 */
public class AVERAGE
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public AVERAGE()
    {
        setName("AVERAGE");
        setDescription("Returns field; OutputTreeBuilder averages it over the aggregated rows.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        // Argument 0 must hold a String; any other type fails the cast with ClassCastException
        // before XchgFuncs is called.
        String field = (String) getFunctionContext().getArgument(0).getValueInstance();
        // The value is returned as it is; OutputTreeBuilder.checkRules does the averaging.
        return new XchgFuncs().AVERAGE(field);
    }

    /**
     * getReturnType
     *
     */
    public Class getReturnType()
    {
        // String because the per-row value is passed on as text, not as a number.
        return String.class;
    }

}
