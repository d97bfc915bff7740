/*
 * Holds the name, description and FunctionContext shared by every template function. Subclasses
 * fill in the first two and read their arguments through the context. The context must be set with
 * setFunctionContext before execute runs, because the subclasses read getFunctionContext without a
 * null check.
 */
package com.pelrivan.goxmltransform.engine.functions;

/**
 * Base of the transform functions. A subclass sets its name (without the leading '@') and a
 * description in its no-argument constructor, which FunctionFactory calls through newInstance, and
 * implements execute and getReturnType.
 */
public abstract class AbstractFunction
        implements
            Function
{
    private String name;
    private String description;
    /**
     * Stays null until setFunctionContext is called; execute in the subclasses depends on it.
     */
    private FunctionContext functionContext;

    /**
     * Kept explicit so that reflective no-argument instantiation works for every subclass.
     */
    public AbstractFunction()
    {
    }

    /**
     * setName.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * getName.
     */
    public String getName()
    {
        return name;
    }

    /**
     * setDescription.
     */
    public void setDescription(String desc)
    {
        this.description = desc;
    }

    /**
     * getDescription.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * setFunctionContext.
     */
    public void setFunctionContext(FunctionContext ctx)
    {
        this.functionContext = ctx;
    }

    /**
     * getFunctionContext.
     */
    public FunctionContext getFunctionContext()
    {
        return functionContext;
    }

    /**
     * execute.
     */
    public abstract Object execute()
            throws Exception;

    /**
     * getReturnType.
     */
    public abstract Class getReturnType();

}
