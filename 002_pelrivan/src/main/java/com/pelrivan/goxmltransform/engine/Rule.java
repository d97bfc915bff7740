package com.pelrivan.goxmltransform.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is for internal use. Rule defines a relationship between
 * two fields - the value of the sourceField is copied to the value
 * of the targetField
 *
 */
public class Rule 
{
	private Field sourceField;
	private Field destField;
    private List  changedList = new ArrayList();
    private boolean constantsOnly = false;
    private boolean constantsWritten = false;
    public static final String classname = Rule.class.getName();

    protected BlockInfo blockInfo = null;

    protected boolean withinBlockContext = false;
	/**
	 * Creates a rule which maps the source -> dest
	 * 
	 * @param sourceField The input field
	 * @param destField The output field
	 */
	Rule( Field sourceField, Field destField ) 
	{
        // sourceField must be non-null, because isConstant is called on it below.
        Xchg.log.log(Log.DEBUG,
                     new String[]
                     {
                         classname,"constructor",
                         Xchg.str(sourceField),
                         Xchg.str(destField)
                     },
                     null);
        this.destField   = destField;
        this.sourceField = sourceField;

        // A constant rule reports isWritten only through setConstantWritten. changedList is
        // ignored for it.
        if (sourceField.isConstant())
            constantsOnly = true;

        // The source is recorded as changed, so a new non-constant rule is unwritten until
        // setWritten(source) or setAllWritten is called.
        changedList.add(sourceField);
	}
	
	/**
	 * Return the destination field of the rule
	 * @return Field The destination field
	 */
	Field getDestField() 
	{
		return destField;
	}
	
    /**
     * Returns the source field of the rule
     * @return Field The source field
     */
    Field getSourceField() 
    {
        return sourceField;
    }
	
	/**
	 * Check to see if the destination field has been populated
	 * 
	 * @return boolean true if field has a value
	 */
	public boolean hasValue() 
	{
		return (destField.getValue() != null);
	}
	
	/**
	 * Check to see if the source field matches a context. Does not fail
	 * if the source does not exist in the context.
	 * 
	 * @param context The context to match
	 */
	public boolean matchesContext(List context) 
	{
	    return getSourceField().matchesContext(context, false);
	}

    /**
     * Check to see if the source field matches a context.
     *
     * @param context The context to match
     * @param failIfNone If true and no field, return false
     */
    public boolean matchesContext(List context, boolean failIfNone) 
    {
        return getSourceField().matchesContext(context, failIfNone);
    }
    
    /**
     * Check to see if the input matches a source field in a context
     * and returns the content.
     *
     * @param context The current context
     * @param returnVec The vector to put the matching field contents into
     */
    public boolean matchesContext(List context, List returnVec) 
    {
        return getSourceField().matchesContext(context, returnVec, false);
    }

    /**
     * Check to see if the input matches a source field in a context, and
     * returns the content.
     *
     * @param context The current context
     * @param returnVec The vector to put the matching field contents into
     * @param failIfNone Fail if no match found ?
     */
    public boolean matchesContext(List context, List returnVec, boolean failIfNone) 
    {
        return getSourceField().matchesContext(context, returnVec, failIfNone);
    }

	/**
	 * Process the rule - takes the source field and writes the data into
	 * the target field.
	 * 
	 */
	void process() 
	{
        String result = null;

        try
        {
            result = sourceField.getValue();
        }
        catch ( NullPointerException npe )
        {
            // A failing read is logged at SEVERE, and "" is written so the destination still
            // receives a value.
            Xchg.log.log(Log.SEVERE,
                         new String[]
                         {
                             sourceField.toString(),
                             destField.toString()
                         },
                         "transform.msg.badFieldValue");
            result = "";
        }

        destField.setValue(result);

        Xchg.log.log(Log.DEBUG,
                     new String[]
                     {
                         classname,
                         sourceField.toString(),
                         destField.toString(),
                         result
                     },
                     null);
	}

    /**
     * Process the rule - writes the value of the given element into
     * the target field.
     *
     */
    void process(XchgElement element) 
    {
        Xchg.log.log(Log.DEBUG,
                     new String[]
                     {
                         classname,
                         "process",
                         element.toString(),
                         sourceField.toString(),
                         destField.toString()
                     },
                     null);
        destField.setValue(element.getValue());
    }

    /**
     * Reset all the fields in this rule to their initial state
     */
    public void reset()
    {
        getSourceField().resetFunction();
        getDestField().reset();
    }

    public void setConstantWritten(boolean newValue)
    {
        this.constantsWritten = newValue;
    }


    public void setChanged(Field newFieldWritten)
    {
        if (newFieldWritten==null)
        {
            return;
        }
        // Duplicates are kept. A field added twice needs two setWritten calls, because List.remove
        // takes out one occurrence per call.
        changedList.add(newFieldWritten);
    }

    public void setAllWritten()
    {
        // Clears every pending change and resets the destination field.
        changedList = new ArrayList();
        destField.reset();
    }
    
    public void setWritten(Field newFieldWritten)
    {
        if (newFieldWritten==null) {
            return;
        }
        if (changedList.contains(newFieldWritten))
        {
            changedList.remove(newFieldWritten);
        }
    }


    public void replace(Field replaceWith) 
    {
        // The source is swapped only when both its name and its context match. Otherwise the
        // source field applies the replacement itself.
        if (getSourceField().getName().equals(replaceWith.getName()) &&
            getSourceField().matchesContext(replaceWith.getContext())) {
            this.sourceField = replaceWith;
        }
        else {
            getSourceField().replace(replaceWith);
        }
    }

    public void dumpContents()
    {
        System.err.println("Rule (destination " + destField.getName() + ")-----");
        sourceField.dumpContents();
    }

    public boolean isWritten()
    {
        if (constantsOnly)
        {
            return constantsWritten;
        }
        // A non-constant rule is written once every field passed to setChanged, plus the initial
        // source, has been passed to setWritten.
        return (changedList.size()==0);
    }

    public boolean isConstant()
    {
        return constantsOnly;
    }

    public String dump() {
        return "Rule " + ((withinBlockContext) ? "in" : "out") + " [output "
            + destField.getName() + " -- input " + sourceField.dump() + "]";
    }
    public void setBlockInfo(BlockInfo block) {
        blockInfo = block;
    }

    public BlockInfo getBlockInfo() {
        return blockInfo ;
    }
}
