package com.pelrivan.goxmltransform.engine.functions;

/**
 * LESS_THAN_OR_EQUAL_TO
 * <P>Description : This UDF returns true if the string value first is numerically 
 * less than or equal to the string value second, else false is returned.
 * Non-numeric values are compared as strings.</P>
 * @see AbstractFunction
 */
 public class LESS_THAN_OR_EQUAL_TO extends AbstractFunction {
  
     public LESS_THAN_OR_EQUAL_TO() {
         super();
         this.setName("LESS_THAN_OR_EQUAL_TO");
         this.setDescription("Return one <= two.");
     }

     /**
      * <P>Function method override</P>
      * @return String
      */
     public Object execute() throws Exception {
         //get first param
         String one = (String)this.getFunctionContext().getArgument(0).getValueInstance();
         String two = (String)this.getFunctionContext().getArgument(1).getValueInstance();
         // A null argument always yields the string "false", never an exception.
         if (one == null || two == null) return new Boolean (false).toString();
         try {
             // Numeric comparison applies only when both values parse as Float, for example "9" <=
             // "10" gives "true" where the string order would give "false". "NaN" <= "NaN" gives
             // "false", because NaN compares false with everything. Large values lose precision,
             // so "16777217" <= "16777216" gives "true".
             return new Boolean(new Float(one).floatValue() <= new Float(two).floatValue()).toString();
         }
         catch (NumberFormatException nfe) {
             //Should compare as a String
             return new Boolean(one.compareTo(two) <= 0).toString();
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
