package com.pelrivan.goxmltransform.engine.functions;

public class LESS_THAN extends AbstractFunction {
  
    public LESS_THAN() {
        super();
        this.setName("LESS_THAN");
        this.setDescription("Return one < two.");
    }

    /**
     * <P>Function method override</P>
     * @return String
     */
    public Object execute() throws Exception {
        //get first param
        String one = (String)this.getFunctionContext().getArgument(0).getValueInstance();
        String two = (String)this.getFunctionContext().getArgument(1).getValueInstance();
        // A missing argument always yields "false"; the result is the string "true" or "false",
        // not a Boolean.
        if (one == null || two == null) return new Boolean (false).toString();
        try {
            // Both values must parse as Float for a numeric comparison, so "9" < "10" is "true".
            // Float keeps about seven significant digits, so "16777216" < "16777217" is "false",
            // because both round to 16777216.
            return new Boolean(new Float(one).floatValue() < new Float(two).floatValue()).toString();
        }
        catch (NumberFormatException nfe) {
            //Should compare as a String
            return new Boolean(one.compareTo(two) < 0).toString();
        }
    }
    
    /**
     * Returns the functions return datatype.
     * @return String
     */
    public Class getReturnType() {

        return String.class;
    }
}
