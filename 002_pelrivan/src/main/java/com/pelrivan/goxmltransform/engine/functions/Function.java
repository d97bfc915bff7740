/*
 * Contract for a named transform function. Implementations set their own name and description,
 * read their arguments through a FunctionContext set before execute runs, and report the Class of
 * the value execute produces.
 */
package com.pelrivan.goxmltransform.engine.functions;

public interface Function
{
    /**
     * setName.
     */
    public void setName(String name);

    /**
     * getName.
     */
    public String getName();

    /**
     * setDescription.
     */
    public void setDescription(String desc);

    /**
     * getDescription.
     */
    public String getDescription();

    /**
     * setFunctionContext.
     */
    public void setFunctionContext(FunctionContext ctx);

    /**
     * getFunctionContext.
     */
    public FunctionContext getFunctionContext();

    /**
     * execute.
     */
    public Object execute()
            throws Exception;

    /**
     * getReturnType.
     */
    public Class getReturnType();

}
