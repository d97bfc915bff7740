/*
 * Represents one function call or binary operator inside a transform expression, parsed from text
 * such as "@NAME(a, b)" or built from an operator and two fields, with each argument held as a
 * Field. getValue evaluates lazily: COUNT, REPLACE, INPUT_CONTENT, COMMENT and GETVAR are handled
 * here, and any other name goes through callMethod to a FunctionFactory or an engine-registered
 * function. The result is cached in the inherited value until resetFunction clears it and the
 * arguments recursively. safeFunctionCopy builds a fresh Function for each use, binding
 * non-constant arguments to the active context and advancing counter.
 */
package com.pelrivan.goxmltransform.engine;

import com.pelrivan.goxmltransform.engine.functions.AbstractFunction;
import com.pelrivan.goxmltransform.engine.functions.Argument;
import com.pelrivan.goxmltransform.engine.functions.FunctionContext;
import com.pelrivan.goxmltransform.engine.functions.FunctionFactory;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Function extends Field {

	private static final String IF_METHOD_NAME = "IF";
	private static final String COUNT_METHOD_NAME = "COUNT";
	private static final String INPUT_CONTENT_NAME = "INPUT_CONTENT";
	private static final String REPLACE_METHOD_NAME = "REPLACE";
	private static final String COMMENT_METHOD_NAME = "COMMENT";
	private static final String GETVAR_METHOD_NAME = "GETVAR";
	private static final String[] VALID_LANGUAGE_LIST = {"Java"
	                                              };
	/**
	 * Maps operator symbols to the function names used as name by the operator constructor; "<>"
	 * and "!=" both map to NOT_EQUALS.
	 */
	private static final Map operatorHash = new HashMap();

	static {
		operatorHash.put("+", "ADD");
		operatorHash.put("-", "SUBTRACT");
		operatorHash.put("*", "MULT");
		operatorHash.put("/", "DIVIDE");
		operatorHash.put("==", "EQUALS");
		operatorHash.put("<>", "NOT_EQUALS");
		operatorHash.put("!=", "NOT_EQUALS");
		operatorHash.put("<", "LESS_THAN");
		operatorHash.put(">", "GREATER_THAN");
		operatorHash.put("<=", "LESS_THAN_OR_EQUAL_TO");
		operatorHash.put(">=", "GREATER_THAN_OR_EQUAL_TO");
	}


	private boolean	userDefined = false;
	private List arguments = new ArrayList();
	private StringBuffer	argumentDebugString = new StringBuffer();
	private Xchg engine;
	private String result;
	/**
	 * Running count for COUNT; getValue reports it without changing it, while safeFunctionCopy and
	 * the COUNT methods advance it.
	 */
	protected int counter = 0;
	private static final String classname = Function.class.getName();

	Function( String expression, Xchg engine )
	  throws TemplateException
	{
		this.engine = engine;
		Xchg.log.log(0, new String[] { classname, "constructor", expression }, null);
		arguments = new ArrayList();
		expression = expression.trim();
		// Parsing still goes on after this, and substring(1) below drops the first character
		// whether or not it is '@'.
		if(expression.charAt(0)!='@'){
		    result = "Bad function syntax : " + expression;
		}
		int tmpOpenLoc = expression.indexOf('(');
		if( tmpOpenLoc != -1 )
		{
			name = expression.substring(1,tmpOpenLoc);
			expression = expression.substring(tmpOpenLoc+1);	//after open paren
			// lastIndexOf keeps nested calls whole: "@F(G(x), y)" leaves "G(x), y" for the comma
			// split.
			int tmpCloseLoc = expression.lastIndexOf(')');
			if( tmpCloseLoc != -1 )
			{
				expression = expression.substring(0,tmpCloseLoc);
			}
			ArrayList functionArgumentTokens = engine.tokenizeXchgExpression(expression, ',');

			// An IF condition must split on spaces into exactly three tokens, as in "a == b";
			// "a==b" gives one token and throws.
			if(name.equalsIgnoreCase(IF_METHOD_NAME)){
			    List tmp = ExpUtil.tokenize((String)functionArgumentTokens.get(0),' ');
			    if(tmp.size()!=3){
  				throw new TemplateException( 3, "transform.msg.badExpressionSyntax", expression );			    			
			    }
			}
			
			Iterator token_it    = functionArgumentTokens.iterator();
			while( token_it.hasNext() )
			{
			    String	arg = (String)token_it.next();
			    Field nextArg = engine.createXchgExpression(arg, engine.getActiveMapping());
				arguments.add( nextArg );
				argumentDebugString.append( nextArg.toString() );
				argumentDebugString.append("::");
			}
		}
		else
		{
			name = expression.substring(1);
		}
		
		// Tells the active mapping to keep the input text, which getValue later reads back for
		// this function.
		if(INPUT_CONTENT_NAME.equals(this.name)){
		    this.engine.getActiveMapping().saveInputContent = true;
		}

		
	}

	
	/************************************************
	 * <P> Constructor for a binary operator applied to two fields.</P>
	 ***********************************************/
	Function( String operator, Field firstArg, Field secondArg, Xchg engine )
	  throws TemplateException
	{
		this.engine = engine;
		if(!isOperator(operator))
			return;
		arguments = new ArrayList();
		arguments.add(firstArg);
		argumentDebugString.append( firstArg );
		argumentDebugString.append("::");
		arguments.add(secondArg);
		argumentDebugString.append( secondArg );
		argumentDebugString.append("::");
		
		// The symbol is stored as its mapped name, so "+" becomes ADD and is evaluated through the
		// function factory.
		name = (String)operatorHash.get(operator);
	}
	
	/**
	 * Engine-free form: arguments are split with ExpUtil.tokenize and parsed by
	 * ExpUtil.zParseInput, and engine stays null.
	 */
	public Function( String expression )
	  throws TemplateException
	{
        Xchg.log.log(0, new String[] { classname, "constructor", expression }, null);

		arguments = new ArrayList();
		expression = expression.trim();
		if(expression.charAt(0)!='@'){
		    result = "Bad function syntax : " + expression;
		}
		int tmpOpenLoc = expression.indexOf('(');
		if( tmpOpenLoc != -1 )
		{
			name = expression.substring(1,tmpOpenLoc);
			expression = expression.substring(tmpOpenLoc+1);	//after open paren
			int tmpCloseLoc = expression.lastIndexOf(')');
			if( tmpCloseLoc != -1 )
			{
				expression = expression.substring(0,tmpCloseLoc);
			}
			List functionArgumentTokens = ExpUtil.tokenize(expression,',');
			Iterator token_it    = functionArgumentTokens.iterator();
			while( token_it.hasNext() )
			{
			    String	arg = (String)token_it.next();
			    Field nextArg = ExpUtil.zParseInput(arg);
				arguments.add( nextArg );
			}
		}
		else
		{
			name = expression.substring(1);
		}

		
	}
	// Constructor used internally
	private Function( String name, List arguments, Xchg engine, int curCounter )
	{
		this.engine = engine;
        Xchg.log.log(0, new String[] { classname, "constructor"}, null);

		this.name = name;
		log("Print out arguments before call initFunction");
		
		log("Function name is "+name);
		Iterator it = arguments.iterator();
		while(it.hasNext()){
		    Field f = (Field) it.next();
            log("arg is " +f.dump());
		}
		
		this.arguments = arguments;
		// Only a COUNT copy takes the passed counter; every other copy starts at zero.
		if(COUNT_METHOD_NAME.equalsIgnoreCase(name)){
		    this.counter = curCounter;
		}
	}	
	
	/**
	 * Constant arguments are shared as they are; nested functions and expressions are copied
	 * recursively, and plain fields are replaced by their counterpart in the active mapping's
	 * context.
	 */
	public Field safeFunctionCopy(){
	    log("get in safeFunctionCopy of "+ this.name+" ======");
		List argumentList    = new ArrayList();
		Iterator arg_i = this.arguments.iterator();
		while(arg_i.hasNext()){
		    Field tmpField = (Field) arg_i.next();
			if(!tmpField.isConstant()){
		        if(tmpField instanceof Function){
			        Function f = (Function) tmpField;
			        tmpField = f.safeFunctionCopy();
			        
			    }else if(tmpField instanceof Expression){
			        this.log("SafeCopy Expression");
			        Expression f = (Expression) tmpField;
			        
			        tmpField= f.safeFunctionCopy();

				}else if(tmpField instanceof Field){				    
				    tmpField = engine.getActiveMapping().getFieldWithContext(tmpField);
				}
		    }
			argumentList.add(tmpField);
		}

		// The pre-increment advances this function's own counter too, so successive copies of a
		// COUNT starting at 0 carry 1, 2, 3 and so on.
		return new Function(this.name, argumentList, this.engine, ++this.counter);
    }
		
	public static boolean isOperator( String	testString )
	{
		if( (testString != null) && (testString.length() > 0) )
		{
			return operatorHash.containsKey(testString);
		}
		return false;
	}
	
	/**
	 * True when every argument is constant; a null argument ends the scan with true, and an empty
	 * list also gives true.
	 */
	public boolean isConstant()
	{
	    if(arguments!=null){
	        Iterator arg_it = arguments.iterator();
		    while(arg_it.hasNext()){
		        Field field = (Field)arg_it.next();
		        if(field==null){
		            return true;
		        }
		        if(!field.isConstant()){
		            return false;
		        }
		    }	        
	    }
	    return true;
	}
	
	/**
	 * Swaps in replaceWith for the first argument with the same non-null name and a matching
	 * context; later matches are left alone.
	 */
	public void replace(Field replaceWith){
	    for(int i=0; i<this.arguments.size(); i++){
		    Field nextField = (Field)arguments.get(i);
		    if(nextField.getName()!=null &&
		            nextField.getName().equals(replaceWith.getName()) &&
		            nextField.matchesContext(replaceWith.getContext()) ){
		        this.arguments.set(i, replaceWith);
		        break;
		    }
		}
	}
	
	/**
	 * Any function other than IF always counts; an IF counts only when its condition, argument 0,
	 * matches the field's context.
	 */
	public boolean countsAsChangedArg(Field field){
	    if(!IF_METHOD_NAME.equals(this.getName())){
	        return true;
	    }

		if(this.arguments.size()<1){
		    return false;
		}
		if(!((Field)arguments.get(0)).matchesContext(field.getContext())){
			return false;
		}
		
		return true;
	}
	
	public boolean matchesLookupContext(List context)
	{
		return false;
	}
	
	public boolean matchesContext( List exactOtherContext )
	{
		return matchesContext( exactOtherContext, null );
	}
	
	/**
	 * True as soon as any one argument matches the context; false when none does or there are no
	 * arguments.
	 */
	public boolean matchesContext( List exactOtherContext, List matchedFields )
	{
	    for(int i=0; i<this.arguments.size(); i++){
	        Field nextField = (Field)arguments.get(i); 
    	    boolean result = nextField.matchesContext(exactOtherContext, matchedFields, false);
			if( result ){
			    return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Builds "name(ctx-ctx-)" with a dash after each argument, so ADD with two arguments gives
	 * "ADD(a-b-)".
	 */
	public String stringContext()
	{
		StringBuffer			contextSoFar = new StringBuffer(this.name);
		
	    contextSoFar.append("(");
	    	    
	    Iterator arg_it = arguments.iterator();
        while(arg_it.hasNext()){
            Field field = (Field)arg_it.next();
            contextSoFar.append(field.stringContext()).append("-");
        }
        
	    contextSoFar.append(")");

		return contextSoFar.toString();
	}
	
	/**
	 * Looks in a fresh factory first, then calls a Java method loaded from a folder or jar, then
	 * loads the class the location registered in engine.hFunctions names.
	 * Failures come back as the returned text, not as exceptions. Every argument is passed as a
	 * STRING named arg0, arg1, and so on.
	 */
	public  String callMethod()
    	{
	    try{
		FunctionFactory ff = new FunctionFactory();
		
		AbstractFunction af = ff.getFunctionByName(this.name) ;
		if(af==null){  // not known to the factory yet, try the engine's registered functions
			if( this.engine.hFunctions.get(this.name) instanceof Method ) { // from a folder or jar
				Method method = (Method) this.engine.hFunctions.get(this.name);
				Object[] values = new Object[this.arguments.size()];
				for( int i = 0; i<values.length; i++){
					values[i] = ((Field)arguments.get(i)).getValue();
				}
				// A static method is called with no target; otherwise a new instance is made
				// through the no-argument constructor for every call.
				Object ret = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : method.getDeclaringClass().newInstance(), values);
				return (ret == null) ? null : ret.toString();
			}
			if( this.engine.hFunctions.containsKey(this.name) ) {
				String location = (String) (this.engine.hFunctions.get(this.name));
				try {
					// The location is loaded into this fresh factory only, so the load runs again
					// on every call.
					ff.addFunction(this.name, location);
				} catch (ParserException pe) {
					return pe.getMessage();
				}	
				af = ff.getFunctionByName(this.name) ;
			}
			else { // not registered with the engine either
				return "no such a function";
			}
		}

		FunctionContext fc = new FunctionContext();
		Argument[] args = new Argument[this.arguments.size()];
		for( int i = 0; i<this.arguments.size(); i++){
			Field field = (Field)arguments.get(i);
			Argument a = new Argument();
			a.Type = Argument.STRING;
			a.Value = field.getValue();
			a.Name = new String("arg"+i);
			args[i] = a;
		}
		fc.setArguments(args);
		af.setFunctionContext(fc);
		
		
			Object ret = af.execute();
			// NULL and NONE give null: the field then has no value.
			return (ret == null) ? null : ret.toString();
	    }catch(Exception e){
	        return "exception: " +e.getMessage();
	    }
		
    	}
	    
	/**
	 * The value is worked out once and cached in the inherited value field; later calls reuse it
	 * until resetFunction clears it.
	 */
	public String getValue()
	{
		
	    String fnName = this.getName();
	    
	    this.log(fnName+" try to get value");
	    
		Xchg.log.log(0, new String[] { classname, "getValue",fnName }, null);

		// COUNT always reports the current counter
		if(COUNT_METHOD_NAME.equalsIgnoreCase(fnName)){
		    value = Integer.toString(counter);
		} 
		else if(value == null){
		    // REPLACE takes the text from argument 0 and the replace table's name from argument 1.
		    if(REPLACE_METHOD_NAME.equalsIgnoreCase(fnName)){
		        Field field = (Field)arguments.get(0);
		        String incoming = field.getValue();
		        field = (Field)arguments.get(1);
		        String rfnName = field.getValue();
		        
		        value = replaceFn(incoming, rfnName); 
		    }
		    else if(INPUT_CONTENT_NAME.equalsIgnoreCase(fnName)){
		        // Returns straight away without caching, so every call reads the mapping's current
		        // input content.
		        return engine.getActiveMapping().getInputContent();
		    }
		    else if(COMMENT_METHOD_NAME.equalsIgnoreCase(fnName)){
		        Field field = (Field)arguments.get(0);
		        // The text comes from commentFunctions keyed by the comment's name, the argument.
		        value = (String) engine.commentFunctions.get( field.getValue() ); 
		        
		    }
		    else if(GETVAR_METHOD_NAME.equalsIgnoreCase(fnName)){
		        Field field = (Field)arguments.get(0);
		        String varName = field.getValue();
		        value = engine.globalVars.getStrValue(varName);
		    }
		    // everything else goes through the function factory
		    else {
		        value = this.callMethod();
		    }
		}
		
		this.log("The value is " + value);
		// value is already set at this point, so the returned text comes from Field's getValue.
		return super.getValue();
	}
	
	/**
	 * Table names are matched in upper case, so "codes" and "CODES" find the same replaceFunctions
	 * entry.
	 */
	protected String replaceFn(String incoming, String rfnName){
	    rfnName = rfnName.toUpperCase();
	    Map repFn = (HashMap) this.engine.replaceFunctions.get(rfnName) ;
	    if(repFn==null){
		   return "Replace function "+rfnName+ " is not defined.";
		}
		
		// An empty table is filled from JDBC into the same map object, so the database is queried
		// only until a query returns rows.
		if(repFn.size()==0){
		    Map config = (Map) engine.jdbcReplaceConfigHash.get(rfnName) ;
		    if(config==null){
			    return "Replace function "+rfnName+ " is not defined correctly.";
			}
			JdbcReplace j = new JdbcReplace();
			Map data = (Map) engine.replaceFunctions.get(rfnName) ;
			try{
			    j.getReplaceData(config, data);
			}catch(Exception e){
			    return "JDBC replace function "+rfnName+ " is not defined correctly.";
			}	
		}
		
		// Failures above come back as message text instead of exceptions, and that text becomes
		// the field's value.
		return engine.replaceData(incoming, rfnName);
	    
	}
	
	public void dumpContents()
	{
		System.err.print("Function :" + name + "(");
		Iterator arg_it = arguments.iterator();
		while( arg_it.hasNext() )
		{
            Field field = (Field)arg_it.next();
			field.dumpContents();
		}
		System.err.println(")");
	}
	
	/**
	 * reset goes through Field.reset on this function and each argument, while resetFunction below
	 * clears only cached function values.
	 */
	void reset()
	{
		super.reset();
		Iterator arg_it = arguments.iterator();
		while( arg_it.hasNext() )
		{
            Field field = (Field)arg_it.next();
			field.reset();
		}
	}

	void resetFunction()
	{
		// Clearing the cache lets the next getValue work the value out again.
		Xchg.log.log(0, new String[] { classname, "resetFunction",getName(),value }, "transform.msg.resetValue" );

		value = null;
		
		Iterator arg_it = arguments.iterator();
		while( arg_it.hasNext() )
		{
            Field field = (Field)arg_it.next();
            if(field!=null){
                field.resetFunction();
            }
		}
		
		

	}
	public List getArguments(){
	    return this.arguments;
	}
	
	/**
	 * Reorders IF for callers: with arguments [cond, x, y], where cond's parsedList holds items 0,
	 * 1 and 2, the list becomes [item 0, operator field holding item 2's content, item 1, x, y].
	 */
	public List getClientArguments(){
        
        // IF(a op b, ...) is expanded into a, op, b, ...
	    if(this.name.equalsIgnoreCase(IF_METHOD_NAME)){
	        Expression exp = (Expression)this.arguments.get(0);
	        // The stored list itself is changed in place, so getArguments returns the expanded
	        // form afterwards too.
	        this.arguments.set(0, exp.parsedList.get(0));
	        Field op = new Field(null, null);
	        op.setValue(((Token)exp.parsedList.get(2)).content);
	        this.arguments.add(1, op);
	        this.arguments.add(2, exp.parsedList.get(1));
	    }
	    
	    
	    return this.arguments;
	};
	
	public void addAllFields(ArrayList fieldVec)
	{
		Iterator arg_it = arguments.iterator();
		while( arg_it.hasNext() )
		{
            Field field = (Field)arg_it.next();
			if(field!=null){
                field.addAllFields(fieldVec);
			}
		}
	}
	
	public static String[] getValidLanguages()
	{
		return VALID_LANGUAGE_LIST;
	}
	
	public static boolean isValidLanguage( String	testLanguage )
	{
		for(int i=0; i<VALID_LANGUAGE_LIST.length; i++)
		{
			if( (VALID_LANGUAGE_LIST[i]).equals(testLanguage) )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first non-null match found by searching the arguments in order, or null.
	 */
	public Field getSubField( String otherName, ArrayList otherContext )
	{
		ArrayList			fieldVec = new ArrayList();
		
		Iterator arg_i = arguments.iterator();
		Field tmpField = null;
		while(arg_i.hasNext()){
		    tmpField = ((Field)arg_i.next()).getSubField( otherName, otherContext );
			if(tmpField!=null){
                return tmpField;
			}
		}
		
		return null;
	}
	
	public String dump()
	{
	    StringBuffer sb = new StringBuffer();
	    
	    sb.append("Function :" + name + "(");

		Iterator arg_it = arguments.iterator();
		while( arg_it.hasNext() )
		{
            Field field = (Field)arg_it.next();
		    if(field!=null){
		        sb.append(field.dump()).append(", ");
		    }
		}
		sb.append(")");
		return sb.toString();
	}
	
	public void log(String str){
	    if(Xchg.isZLog){
	    	System.out.println(str);
	    }
	}
	
	/**
	 * Pre-increments the counter, so the first call on a fresh function returns "1".
	 */
	protected String COUNT(){
	    return Integer.toString(++counter);
	}
	
	/**
	 * If start is not a number, the error is logged and the counter is returned without being
	 * advanced.
	 */
	protected String COUNT(String start){
	    int start_num = 0;
	    try{
	        start_num = Integer.parseInt(start);
	    }catch (NumberFormatException nfe){
	        Xchg.log.log(2, new String[] { "Number Format Error" }, "transform.msg.loadFunctionError" );
	        
	        return Integer.toString(counter);
	    }
	    
	    
	    // Raises the counter to start only when it is below start: with counter 0, "5" returns "5"
	    // and the next call returns "6".
	    if(counter<start_num){
	        counter = start_num -1;
	    }
	    
	    return Integer.toString(++counter);
	    
	    
	}
}
