/*
 * Registers the name COMMENT and its description for FunctionFactory but does not run on its own:
 * execute always throws UnsupportedOperationException. Any caller that invokes execute on a
 * COMMENT instance must expect that exception.
 */
package com.pelrivan.goxmltransform.engine.functions;

/**
 * COMMENT
 * <P>Description : Returns the text of a comment function defined in the template.</P>
 * The text lives in the engine's comment functions (see XchgFuncs#COMMENT), so
 * engine.Function.getValue evaluates COMMENT itself and never calls execute; the class is
 * registered so that the name is known to FunctionFactory.
 */
public class COMMENT
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public COMMENT()
    {
        // The name is set without the leading '@', as the base class requires for lookup by name.
        setName("COMMENT");
        setDescription("Returns the text of the comment function name.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        // Without an engine there are no comment functions to read.
        throw new UnsupportedOperationException("COMMENT is evaluated by the engine");
    }

    /**
     * getReturnType
     *
     */
    public Class getReturnType()
    {
        // String because the comment text is a string, even though this class never produces it.
        return String.class;
    }

}
