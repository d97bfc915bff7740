/*
 * Registers the name INPUT_CONTENT and its description for FunctionFactory. execute always throws
 * UnsupportedOperationException because this class holds no mapping to read the input from. A
 * caller that reaches execute directly gets that exception instead of the input text.
 */
package com.pelrivan.goxmltransform.engine.functions;

/**
 * INPUT_CONTENT
 * <P>Description : Returns the input document of the active mapping.</P>
 * The input is kept by the engine's active mapping (see XchgFuncs#INPUT_CONTENT), so
 * engine.Function.getValue evaluates INPUT_CONTENT itself and never calls execute; the class is
 * registered so that the name is known to FunctionFactory.
 */
public class INPUT_CONTENT
        extends
            AbstractFunction
{
    /**
     * Constructor
     *
     */
    public INPUT_CONTENT()
    {
        // The name is set without the leading '@', so FunctionFactory can find it by the bare
        // name.
        setName("INPUT_CONTENT");
        setDescription("Returns the input content of the active mapping.");
    }

    /**
     * Execute
     *
     */
    public Object execute()
            throws Exception
    {
        // Without an engine there is no active mapping to read.
        throw new UnsupportedOperationException("INPUT_CONTENT is evaluated by the engine");
    }

    /**
     * getReturnType
     *
     */
    public Class getReturnType()
    {
        // String because the input document is returned as text.
        return String.class;
    }

}
