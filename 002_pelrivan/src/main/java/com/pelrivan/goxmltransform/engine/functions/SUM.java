package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.XchgFuncs;

/**
 * SUM
 * <P>Description : Returns field; OutputTreeBuilder sums it over the aggregated rows.</P>
 * @see XchgFuncs#SUM
 */
public class SUM
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public SUM()
    {
        setName("SUM");
        setDescription("Returns field; OutputTreeBuilder sums it over the aggregated rows.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String field = (String) getFunctionContext().getArgument(0).getValueInstance();
        // The value is returned as it is; OutputTreeBuilder.checkRules does the summing.
        return new XchgFuncs().SUM(field);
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
