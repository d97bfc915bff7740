package com.pelrivan.goxmltransform.engine.functions;

/**
 * VAL
 * <P>Description : Returns the numeric value of str_number formatted with fmtString.</P>
 * @see CommonFuncs#val
 */
public class VAL
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public VAL()
    {
        setName("VAL");
        setDescription("Returns the numeric value of str_number formatted with fmtString.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String str_number = (String) getFunctionContext().getArgument(0).getValueInstance();
        String fmtString = (String) getFunctionContext().getArgument(1).getValueInstance();
        return CommonFuncs.val(str_number, fmtString);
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
