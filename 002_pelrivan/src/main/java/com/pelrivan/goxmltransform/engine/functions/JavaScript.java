package com.pelrivan.goxmltransform.engine.functions;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
* JavaScript
* <p>
* Description : This UDF executes javascript code.
* <p>
* Notes : All arguments are joined, separated by spaces, into the script.
*
* @see AbstractFunction
**/
public class JavaScript extends AbstractFunction {

    /**
     * Registers the function as "JavaScript"; getReturnType declares String, which matches the
     * string that execute returns.
     */
    public JavaScript() {
        super();
        this.setName("JavaScript");
        this.setDescription("Function which executes javascript code.");
    }

    /**
     * Returns the functions return datatype.
     *
     * @return the functions return datatype as a java.lang.Class object
     */
    public Class getReturnType() {

        return String.class;
    }

    /**
     * Evaluates the arguments as a javascript and returns the result.
     *
     * @return the result of the script as a String
     * @throws Exception
     */
    public Object execute() throws Exception {

        //open javascript environment
		Context cx = Context.enter();
		//scripts work with the standard JavaScript objects only, Java classes are not visible
		cx.setClassShutter(new ClassShutter() {
			// Returning false for every class name hides all Java classes, so scripts see only the
			// standard objects set up below.
			public boolean visibleToScripts(String fullClassName) {
				return false;
			}
		});
		Scriptable scope = cx.initStandardObjects(null);

		//parse arguments
		StringBuffer script = new StringBuffer();

        // Each argument value gets one leading space, so the arguments "1+" and "2" become the
        // script " 1+ 2".
        Argument[] args = this.getFunctionContext().getArguments();
        for (int i=0;i<args.length;i++) {
            script.append(" ").append(args[i].Value);
        }

        // "<cmd>" is the source name and 1 is the starting line number that script error messages
        // report.
        String result;
        try {
            Object oResult = cx.evaluateString(scope,script.toString(),"<cmd>",1,null);
            // Converts by JavaScript rules, so a numeric result of 3 comes back as "3".
            result = Context.toString(oResult);
        } finally {
            // Pairs with Context.enter above on the same thread.
            Context.exit();
        }
		return result;
    }
}
