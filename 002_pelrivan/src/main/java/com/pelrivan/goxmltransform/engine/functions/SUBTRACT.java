/*
 * Subtracts the second string argument from the first and returns the difference as a string.
 * Whole-number arithmetic is tried first, and float arithmetic is used when either value is not an
 * integer.
 */
package com.pelrivan.goxmltransform.engine.functions;

public class SUBTRACT extends AbstractFunction {

  public SUBTRACT() {
    setName("SUBTRACT");
    setDescription("Returns a string resulting from subtracting arg two from arg one");
  }

  public Object execute() throws Exception {
    String one = (String)getFunctionContext().getArgument(0).getValueInstance();
    String two = (String)getFunctionContext().getArgument(1).getValueInstance();

    Integer integerOne, integerTwo, integer_answer;
    Float floatOne, floatTwo, answer;

    try {
    	integerOne = new Integer(one);
    	integerTwo = new Integer(two);

    	// Both values parsed as int, so "10" minus "3" gives "7" with no decimal part.
    	integer_answer = new Integer(integerOne.intValue() - integerTwo.intValue());

    	return integer_answer.toString();
    }
    catch (NumberFormatException nfe1)
    {
        try {
            floatOne = new Float(one);
            floatTwo = new Float(two);

            // Reached when an operand is not a whole number, e.g. "10.5" minus "3" gives "7.5".
            answer = new Float(floatOne.floatValue() - floatTwo.floatValue());

            return answer.toString();
        }
        catch (NumberFormatException nfe2)
        {
        	// When neither parse succeeds, the result is the fixed string "0.0" rather than an
        	// exception.
        	return "0.0";
        }
    }
    }

    public Class getReturnType() {
      return String.class;
    }
}
