package com.pelrivan.goxmltransform.engine.functions;

/**
 * TSTR
 * <P>Description : Formats timeString with the time pattern fmtString.</P>
 * @see CommonFuncs#tstr
 */
public class TSTR
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public TSTR()
    {
        setName("TSTR");
        setDescription("Formats timeString with the time pattern fmtString.");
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
