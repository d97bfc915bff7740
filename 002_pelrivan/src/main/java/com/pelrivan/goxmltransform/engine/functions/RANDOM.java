package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;

import java.util.Random;

/**
 * RANDOM
 * <P>Description : This UDF generates new random numbers every time the parameter
 * startNumber changes.
 *
 * Parameter : startNumber is an Integer<br>
 * if startNumber = 0 , random number starts at seed 0;<br>
 * if startNumber =-1 , random number depends on the current Time (Clock);<br>
 * else  random number starts at startNumber;<br>
 * See Java API doc for java.util.Random for more information.</P>
 * @see AbstractFunction
 */

public class RANDOM extends AbstractFunction{

    public RANDOM() {
        super();
        this.setName("RANDOM");
        this.setDescription("Returns an random int with seed at startNumber.");
    }

    /**
     * <P>Function method override</P>
     * @return Integer
     */
    public Object execute() throws Exception {
        //get first param
        String startNumberStr = (String)this.getFunctionContext().getArgument(0).getValueInstance();
        int startNumber;
        try {
            // A non-integer seed is logged and returns 0.
            startNumber = Integer.parseInt(startNumberStr);
        }
        catch (NumberFormatException nfe) {
            Xchg.log.log(2, new String[] {"Number Format Error"}, "transform.msg.loadFunctionError"); //$NON-NLS-1$ //$NON-NLS-2$
            return new Integer(0);
        }
        int myRandomNum = 0;
        Random myRandom;

        // -1 uses a time-based seed, so the result differs from call to call.
        if (startNumber == -1 ) {
            myRandom = new Random();
            myRandomNum = myRandom.nextInt();
        }
        else if (startNumber == 0) {
            // Seed 0 gives the same value as the general branch would for 0.
            myRandom = new Random(0);
            myRandomNum = myRandom.nextInt();
        }
        else {
            // A new Random is built on every call, so the same startNumber always returns the same
            // int; the sequence never advances across calls.
            myRandom = new Random(startNumber);
            myRandomNum = myRandom.nextInt();
        }
        // nextInt covers the full int range, negative values included.
        return new Integer(myRandomNum);
    }

    /**
     * Returns the functions return datatype.
     * @return Class
     */
    public Class getReturnType() {
        return Integer.class;
    }
}
