/*
 * Holds the argument array and an optional user object for a function; setArguments stores the
 * given array reference itself.
 */
package com.pelrivan.goxmltransform.engine.functions;

public class FunctionContext
{
    Argument[] argv;
    Object userObject;

    /**
     * An index outside the array throws ArrayIndexOutOfBoundsException. Before setArguments is
     * called, this method and getNumberOfArguments throw NullPointerException.
     */
    public Argument getArgument(int idx)
            throws ArrayIndexOutOfBoundsException
    {
        return argv[idx];
    }

    public Argument[] getArguments()
    {
        return argv;
    }

    public int getNumberOfArguments()
    {
        return argv.length;
    }

    public void setArguments(Argument[] argv)
    {
        this.argv = argv;
    }

    public void setUserObject(Object userObject)
    {
        this.userObject = userObject;
    }

    public Object getUserObject()
    {
        return userObject;
    }

}
