package com.pelrivan.goxmltransform.engine;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * This is the internal Expression class. An expression is parsed into a list of
 * operands and operators which can then be evaluated. Currently only Java
 * grammar rule is supported for expression parsing.
 */
public class Expression extends Field {
	// symbol types used for expression parsing
	public static final int START            = 0;
	public static final int OPERATOR         = 1;

	public static final char STRING_CONCAT_SEPARATOR = '+';

	public static final int OPERAND          = 2;

	private static final String[] VALID_LANGUAGE_LIST = {"Java"};

	protected List preParseList = null;
	protected List parsedList   = new ArrayList(); // parsed operands and operators of this expression

	protected Stack operandStack = new Stack(); // used to keep intermediate results during evaluation

	protected String originalExpr = null; // the token contents before parsing

	private Xchg engine;
	
	
	/**
	 * Construct Expression from a preparsed token list.
	 */
	protected Expression(List tokens) throws TemplateException {
		super();

		// Only this constructor records the source text. The tokens are joined before parsing, so
		// dump shows the input even though parsedList is rewritten below.
		this.originalExpr = constructOriginalExpr(tokens);

		preParseList = tokens;
		ExpParser p = new ExpParser(tokens);
		try {
			// A ParserException becomes a TemplateException, and the parser's own detail is not
			// carried over.
			parsedList = p.parse();
		} catch (ParserException pe) {
			throw new TemplateException(3,
					"transform.msg.badExpressionSyntax");
		}

		// replace every operand token with a Field object, operators remain Tokens
		for (int i = 0; i < parsedList.size(); i++) {
			Token token = (Token)parsedList.get(i);
			if (!token.isOperator()) {
				Field nextArg = ExpUtil.zParseInput(token.content);
				parsedList.set(i, nextArg);
			}
		}
	}

	/**
	 * Construct Expression by preparsed list and xchg object.
	 */
	protected Expression(List tokens, Xchg engine) throws TemplateException {
		super();

		this.engine = engine;

		ExpParser p = new ExpParser(tokens);
		try {
			parsedList = p.parse();
		} catch (ParserException pe) {
			throw new TemplateException(3,
					"transform.msg.badExpressionSyntax");
		}

		// replace every operand token with a Field object, operators remain Tokens
		for (int i = 0; i < parsedList.size(); i++) {
			Token token = (Token)parsedList.get(i);
			if (!token.isOperator()) {
				// Operands are resolved through the engine against the mapping that is active at
				// construction time, not at evaluation time.
				Field nextArg = engine.createXchgExpression(token.content, engine.getActiveMapping());
				parsedList.set(i, nextArg);
			}
		}
	}

	/**
	 * Construct an Expression from a string enclosed in braces.
	 * 
	 * @param expression The expression string.
	 * @param engine
	 * @throws TemplateException
	 */
	protected Expression(String expression, Xchg engine)
			throws TemplateException {
		super();

		this.engine = engine;

		// After trimming, the string must be non-empty and contain a closing brace; otherwise
		// charAt or substring throws.
		expression = expression.trim();
		log("expression is " + expression);

		char firstChar = expression.charAt(0);
		if (firstChar != '{') {
			result = "Bad expression syntax : " + expression;
		}

		int tmpCloseLoc = expression.lastIndexOf('}');

		// Keeps the text between the first character and the last '}', so "{a + b}" becomes "a +
		// b". Anything after the last '}' is dropped.
		expression = expression.substring(1, tmpCloseLoc);

		// Nested braces are rejected: once the outer pair is stripped, any remaining '{' or '}' is
		// a syntax error.
		int check = expression.indexOf('{');
		if (check != -1) {

			throw new TemplateException(3,
					"transform.msg.badExpressionSyntax", expression);
		}

		check = expression.indexOf('}');
		if (check != -1) {
			throw new TemplateException(3,
					"transform.msg.badExpressionSyntax", expression);
		}

		// tokenize the operands
		List exprTokens = ExpUtil.tokenize(expression, STRING_CONCAT_SEPARATOR);

		// Each '+'-separated piece becomes one operand and no operator tokens are stored, so
		// getValue simply concatenates them.
		Iterator token_it = exprTokens.iterator();
		while (token_it.hasNext()) {
			String arg = (String) token_it.next();
			Field nextArg = engine.createXchgExpression(arg, engine
					.getActiveMapping());
			parsedList.add(nextArg);

		}

	}

	/**
	 * Construct an Expression from an already parsed list.
	 * @param newParsedList
	 * @param engine
	 */
	private Expression(List newParsedList, Xchg engine, boolean safe) {
		// The unused boolean only gives this constructor a signature distinct from (List, Xchg).
		// The list is adopted as is, without parsing.
		super();
		log("get in Expression(list, list, xchg)");
		this.engine = engine;
		this.parsedList = newParsedList;
		Iterator it = parsedList.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof Field) {
				log(((Field) obj).dump());
			}
		}

	}
	
	/**
	 * Copy this expression, resolving its variable operands against the active mapping.
	 */
	public Field safeFunctionCopy() {
		log("get in safeFunctionCopy of expression");
		// Operator tokens and constant operands are shared with this expression. Nested Functions
		// are copied recursively, and other variables are replaced by the active mapping's field
		// for their context. The engine must therefore have an active mapping whenever any operand
		// is variable.
		List newParsedList = new ArrayList();
		Iterator it = parsedList.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof Field) {
				Field tmpField = (Field) obj;
				if (!tmpField.isConstant()) {
					// only copy variable, don't copy data
					if (tmpField instanceof Function) {
						Field f = ((Function) tmpField).safeFunctionCopy();
						tmpField = f;
					}
					else {
						tmpField = engine.getActiveMapping().getFieldWithContext(tmpField);
					}
				}
				newParsedList.add(tmpField);
			}
			else {
				newParsedList.add(obj);
			}
		}
		return new Expression(newParsedList, engine, true);
	}
	
	private String constructOriginalExpr(List tokens) {
		StringBuffer sb = new StringBuffer();

		Iterator it = tokens.iterator();
		while (it.hasNext()) {
			Token nextToken = (Token)it.next();
			// Example: tokens "a ", "+", " b" give "a + b"; the final trim removes the trailing
			// space.
			sb.append(nextToken.content.trim() + " ");
		}

		return sb.toString().trim();
	}

	/**
	 * @return unparsed string
	 */
	public String getOriginalExpr() {
		return originalExpr;
	}

	/**
	 * Computes the value if none is set yet: an expression with operators is evaluated, otherwise
	 * the values of the operands are concatenated.
	 */
	public String getValue() {
		log("Expression try to get value");
		Xchg.log.log(0, new String[] {classname, "getValue",
				this.getName()}, null);

		// Computed once and cached in value; later calls return the cached text until value is
		// cleared.
		if (value == null) {
			StringBuffer sb = new StringBuffer();
			Iterator it = parsedList.iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				if (obj instanceof Token) {
					sb = null;
					break;
				}
				sb.append(((Field) obj).getValue());
			}
			value = (sb == null) ? computeValue() : sb.toString();
		}

		log("The value is " + value);

		return super.getValue();
	}

	/**
	 * Evaluates the parsed list of operands and operators.
	 * 
	 * @return The result in a string format.
	 */
	protected String computeValue() {
		// parsedList is evaluated in postfix order. Operands are pushed, and each operator pops
		// two entries and pushes its result, so "a b -" yields a minus b. Intermediate results
		// stay strings throughout.
		Iterator it = parsedList.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof Field) {
				Field f = (Field)obj;
				String s = f.getValue();
				operandStack.push(s);
			} else if (obj instanceof Token) {
				// The right operand is on top of the stack, so it is popped first.
				String s2 = (String)operandStack.pop();
				String s1 = (String)operandStack.pop();
				String s3 = compute((Token)obj, s1, s2);
				operandStack.push(s3);
			}
		}
		return (String)operandStack.pop();
	}

	/**
	 * @param t The Token involved in the expression.
	 * 
	 * @param s1 The fist string containing a number.
	 * 
	 * @param s2 The second string containing a number.
	 * 
	 * @return The include results like s1+s2, s1*s2, s1/s2 or s1-s2.
	 */
	protected String compute(Token t, String s1, String s2) {
		String ret = null;

		switch (t.type) {
		case Token.EQ:
			if (s1 == null || s2 == null) {
				return "false";
			}
			ret = new Boolean(s1.equals(s2)).toString();
			log("s1 is " + s1);
			log("s2 is " + s2);
			log("ret is " + ret);
			break;
		case Token.NE:
			if (s1 == null || s2 == null) {
				return "false";		// one is null and other is not -- can't be true
			}
			ret = new Boolean(!s1.equals(s2)).toString();
			break;
		case Token.GT:
			if (s1 == null || s2 == null) {
				ret = new Boolean(false).toString();
				break;
			}
			// Numeric comparison comes first, so "10" > "9" holds. If either side is not a number,
			// the lexicographic String.compareTo is used, where "10" sorts before "9".
			try {
				ret = new Boolean(Float.parseFloat(s1) > Float
						.parseFloat(s2)).toString();
			} catch (NumberFormatException nfe) {
				ret = new Boolean(s1.compareTo(s2) > 0).toString();
			}
			break;
		case Token.LT:
			if (s1 == null || s2 == null) {
				ret = new Boolean(false).toString();
				break;
			}
			try {
				ret = new Boolean(Float.parseFloat(s1) < Float
						.parseFloat(s2)).toString();
			} catch (NumberFormatException nfe) {
				ret = new Boolean(s1.compareTo(s2) < 0).toString();
			}
			break;
		case Token.GE:
			if (s1 == null || s2 == null) {
				ret = new Boolean(false).toString();
				break;
			}
			try {
				ret = new Boolean(Float.parseFloat(s1) >= Float
						.parseFloat(s2)).toString();
			} catch (NumberFormatException nfe) {
				ret = new Boolean(s1.compareTo(s2) >= 0).toString();
			}
			break;
		case Token.LE:
			if (s1 == null || s2 == null) {
				ret = new Boolean(false).toString();
				break;
			}
			try {
				ret = new Boolean(Float.parseFloat(s1) <= Float
						.parseFloat(s2)).toString();
			} catch (NumberFormatException nfe) {
				ret = new Boolean(s1.compareTo(s2) <= 0).toString();
			}
			break;
		case Token.PLUS:
			// Tries int, then float, then string joining. Example: "3" and "4" give "7", "1.5" and
			// "2" give "3.5", and "a" and "b" give "ab".
			try {
				Integer i1 = new Integer(s1);
				Integer i2 = new Integer(s2);
				Integer i3 = new Integer(i1.intValue() + i2.intValue());
				ret = i3.toString();
			} catch (NumberFormatException nfe1) {
				try {
					Float f1 = new Float(s1);
					Float f2 = new Float(s2);
					Float f3 = new Float(f1.floatValue() + f2.floatValue());
					ret = f3.toString();
				} catch (NumberFormatException nfe2) {
					ret = s1 + s2;
				} catch (NullPointerException npe) {
					ret = s1 + s2;
				}
			}
			break;
		case Token.MINUS:
			try {
				Integer i1 = new Integer(s1);
				Integer i2 = new Integer(s2);
				Integer i3 = new Integer(i1.intValue() - i2.intValue());
				ret = i3.toString();
			} catch (NumberFormatException nfe1) {
				try {
					Float f1 = new Float(s1);
					Float f2 = new Float(s2);
					Float f3 = new Float(f1.floatValue() - f2.floatValue());
					ret = f3.toString();
				} catch (NumberFormatException nfe2) {
					// Operands that are not numbers yield "0.0" here rather than an error.
					ret = "0.0";
				} catch (NullPointerException npe) {
					ret = "0.0";
				}
			}
			break;
		case Token.MUL:
			try {
				Integer i1 = new Integer(s1);
				Integer i2 = new Integer(s2);
				Integer i3 = new Integer(i1.intValue() * i2.intValue());
				ret = i3.toString();
			} catch (NumberFormatException nfe1) {
				try {
					Float f1 = new Float(s1);
					Float f2 = new Float(s2);
					Float f3 = new Float(f1.floatValue() * f2.floatValue());
					// The float product uses two decimals with grouping, e.g. "1.5" times "1000"
					// gives "1,500.00". Addition and subtraction use Float.toString instead.
					// Symbols follow the default locale.
					ret = new DecimalFormat("#,##0.00").format(f3);
				} catch (NumberFormatException nfe) {
					ret = "0.0";
				} catch (NullPointerException npe) {
					ret = "0.0";
				}
			}
			break;
		case Token.DIV:
			try {
				Integer i1 = new Integer(s1);
				Integer i2 = new Integer(s2);
				// Two integers divide with truncation, so "7" and "2" give "3"; "7.0" and "2", or a
				// zero divisor, take the float path, giving "3.50" or the infinity sign.
				Integer i3 = new Integer(i1.intValue() / i2.intValue());
				ret = i3.toString();
			} catch (NumberFormatException | ArithmeticException nfe1) {
				try {
					Float f1 = new Float(s1);
					Float f2 = new Float(s2);
					Float f3 = new Float(f1.floatValue() / f2.floatValue());
					ret = new DecimalFormat("#,##0.00").format(f3);
				} catch (NumberFormatException nfe) {
					ret = "0.0";
				} catch (NullPointerException npe) {
					ret = "0.0";
				}
			}
			break;
		default:
		}
		// Token types without a case return null.
		return ret;
	}

	/**
	 * Dump the contents in the field.
	 */
	public String dump() {
		return "Expression: [" + getOriginalExpr() + "]";
	}

	/**
	 * Reset the value of this expression and of its operands.
	 */
	void reset() {
		super.reset();

		// Each operand is reset as well; constant operands keep their values.
		Iterator arg_it = parsedList.iterator();
		while (arg_it.hasNext()) {
			Object obj = arg_it.next();
			if (obj instanceof Field) {
				((Field) obj).reset();
			}
		}
	}

	/**
	 * Get the operands defined in the expression.
	 * 
	 * @return Operands in the expression.
	 */
	public List getOperands() {
		// Returns the live list, not a copy; changes to it affect this expression.
		return parsedList;
	}

	/**
	 * Look up all the list to determine whether this expression is a constant
	 * expression.
	 * 
	 * @return A boolean value.If this Expression is constant, return true; if
	 *         not return false.
	 */
	public boolean isConstant() {
		// An expression with no operands counts as constant.
		Iterator arg_it = parsedList.iterator();
		while (arg_it.hasNext()) {
			Field field = (Field) arg_it.next();
			if (!field.isConstant()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Print the string if logging is enabled.
	 * 
	 * @param str
	 */
	public void log(String str) {
		// Output goes to standard output, and only while the engine's global flag is set.
		boolean isZLog = Xchg.isZLog;
		if (isZLog) {
			System.out.println(str);
		}
	}

	/**
	 * This class's own fully qualified name.
	 */
	private static final String classname = Expression.class.getName();

	/**
	 * holds a syntax error message of the input expression
	 */
	private String result;

}
