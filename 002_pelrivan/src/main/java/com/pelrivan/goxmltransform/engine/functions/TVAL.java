package com.pelrivan.goxmltransform.engine.functions;

/**
 * TVAL
 * <P>Description : Parses timeString with the time pattern fmtString.</P>
 * @see CommonFuncs#tstr
 */
public class TVAL
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public TVAL()
    {
        setName("TVAL");
        setDescription("Parses timeString with the time pattern fmtString.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        String timeString = (String) getFunctionContext().getArgument(0).getValueInstance();
        String fmtString = (String) getFunctionContext().getArgument(1).getValueInstance();
        return CommonFuncs.tstr(timeString, fmtString);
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
