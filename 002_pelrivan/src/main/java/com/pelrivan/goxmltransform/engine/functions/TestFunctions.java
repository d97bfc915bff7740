/*
 * Runs one engine function from the command line. The first argument names the function, the rest
 * become its string arguments named arg0, arg1 and so on, and the returned value is printed.
 */
package com.pelrivan.goxmltransform.engine.functions;

public class TestFunctions{

	public static void main(String[] argv){
		if( argv.length == 0){
			System.out.println("TestFunctions function param1 param2 ...");
			return;
		}
		try{
			FunctionFactory ff = new FunctionFactory();
			AbstractFunction af = ff.getFunctionByName(argv[0]);
			if( af == null){
				String pk = "com.pelrivan.goxmltransform.engine.functions.";
				System.out.println("try to add "+pk + argv[0]);
				// A name the factory does not know is registered as the class of that name in this
				// package, then looked up again.
				ff.addFunction(argv[0], pk + argv[0]);
				af = ff.getFunctionByName(argv[0]);
			}
			if( af != null ){
				FunctionContext fc = new FunctionContext();
				Argument[] args = new Argument[argv.length-1];
				for( int i = 0 ; i < argv.length-1; i++){
					Argument argument = new Argument();
					argument.Type = Argument.STRING;
					argument.Value = argv[i+1];
					argument.Name = new String("arg"+i);
					args[i] = argument;
				}
				fc.setArguments(args);
				af.setFunctionContext(fc);
				Object ret = af.execute();

				// Strings print inside single quotes, so "TestFunctions SUBTRACT 10 3" prints '7'.
				// Any type other than the five listed prints a fixed notice.
				if( ret instanceof String) System.out.println( "'" + (String)ret + "'");
				else if( ret instanceof Boolean) System.out.println( (Boolean)ret);
				else if( ret instanceof Integer) System.out.println( (Integer)ret);
				else if( ret instanceof Character) System.out.println( (Character)ret);
				else if( ret instanceof Double) System.out.println( (Double)ret);
				else  System.out.println( "Unknown return type");

			}else System.out.println("function not found");

		}catch(Exception e){
			// Any exception from lookup, registration or execute ends here with its stack trace
			// printed.
			e.printStackTrace();
		}
	}
}
