package com.pelrivan.goxmltransform.engine;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class ExpUtil {

	protected final static int START			=  0;
	protected final static int DONE				=  1;
	protected final static int ERROR			=  2;
	
	protected final static int EQ				=  3;
	protected final static int NOT				=  4;
	protected final static int GT				=  5;
	protected final static int LT				=  6;
	
	protected final static int CONSTANT			=  7;
	protected final static int FUNCTION			=  8;
	protected final static int EXPRESSION       =  9;
	protected final static int FIELD            = 10;
	protected final static int AND              = 11;
	protected final static int OR               = 12;
	protected final static char EOS             = '\u0000';

	public static List tokenize(String input)
	{
		input = input.trim() + EOS;
		List tokens               = new ArrayList();
		StringBuffer curToken     = new StringBuffer();
		int len                   = input.length();
		int pos                   = 0;
		int state                 = START;
		int parenCount            = 0;
		int bParenCount           = 0;
		int singleQuoteCount      = 0;
		
		while (pos < len)
			switch(state)
			{
				case START:
					
					char ch = input.charAt(pos);
					
					switch(ch)
					{
						case EOS :   state=DONE;    pos++; break;
						case '=' :   state=EQ;      pos++; break;
						case '!' :   state=NOT;     pos++; break;
						case '<' :   state=LT;      pos++; break;
						case '>' :   state=GT;      pos++; break;
		
						case '&' :     state=AND;    pos++; break;
						case '|' :     state=OR;     pos++; break;
						case '+' :     state=START;  pos++; tokens.add(Token.PLUS_TOKEN);  break;
						case '-' :     state=START;  pos++; tokens.add(Token.MINUS_TOKEN); break;
						case '*' :     state=START;  pos++; tokens.add(Token.MUL_TOKEN);   break;
						case '~' :     state=START;  pos++; tokens.add(Token.DIV_TOKEN);   break;
						case '(' :     state=START;  pos++; tokens.add(Token.LP_TOKEN);    break;
						case ')' :     state=START;  pos++; tokens.add(Token.RP_TOKEN);    break;
						case ' ' :     state=START;  pos++;                                break;
						case '\t':     state=START;  pos++;                                break;
						case '\n':     state=START;  pos++;                                break;
						case '@' :     state=FUNCTION; curToken.append(ch);  pos++; break;
						case '\'': {  state=CONSTANT; curToken.append(ch);  pos++; break; } 
						
						case '{' :     state=EXPRESSION; bParenCount++;  curToken.append(ch);  pos++; break;
						
						default:       state=FIELD;        curToken.append(ch);  pos++; break;
					}
					break;
				
					
				case DONE:
					break ;
				
				case ERROR:
					tokens.add(Token.ERROR_TOKEN);
					break ;
				
				case  EQ  :
					ch = input.charAt(pos);
					state = START;
					if (ch=='=') { tokens.add(Token.EQ_TOKEN) ; pos++;}
					else tokens.add(Token.ASSIGN_TOKEN);
					break;
				
				case  NOT:
					ch = input.charAt(pos);
					state = START;
					if (ch=='=') 
					{ 
						tokens.add(Token.NE_TOKEN); 
						pos++;
					}
					else tokens.add(Token.NOT_TOKEN); 
					break;
				
				case GT:
					ch = input.charAt(pos);
					state = START;
					if (ch=='=') { tokens.add(Token.GE_TOKEN); pos++;}
					else tokens.add(Token.GT_TOKEN); 
					break;
					
				case LT:
					ch = input.charAt(pos);
					state = START;
					if (ch=='=') { tokens.add(Token.LE_TOKEN); pos++;}
					else tokens.add(Token.LT_TOKEN); 
					break;
					
				case CONSTANT:
					ch = input.charAt(pos);
					curToken.append(ch);
					pos++;
					if (ch=='\'')
					{
						if (input.charAt(pos-2)!= '\\')
						{
							state = START;
							Token t = new Token(Token.CONSTANT,curToken.toString());
							tokens.add(t);
							curToken = new StringBuffer();
						}
						else 
							curToken.deleteCharAt(curToken.length()-2);
					}
					break;
				
				case FUNCTION:
					ch = input.charAt(pos);
					switch(ch)
					{
						case '(' :
							if (singleQuoteCount%2 == 0) parenCount++;
							curToken.append(ch);
							pos++;
							break;
						case ')' :
							if (singleQuoteCount%2 == 0) parenCount--;
							curToken.append(ch);
							pos++;
							if (parenCount==0)
							{
								state = START;
								singleQuoteCount = 0;
								Token t = new Token(Token.FUNCTION,curToken.toString());
								tokens.add(t);
								curToken = new StringBuffer();
							}
							break;
						case '\'' :
							singleQuoteCount++;
							curToken.append(ch);
							pos++;
							break;
						default :
							curToken.append(ch);
							pos++;
							break;
					}
					break;
					
					
				case EXPRESSION:
					ch = input.charAt(pos);
					switch(ch)
					{
						case '{' :
							if (singleQuoteCount%2 == 0) bParenCount++;
							curToken.append(ch);
							pos++;
							break;
						case '}' :
							if (singleQuoteCount%2 == 0) bParenCount--;
							curToken.append(ch);
							pos++;
							if (bParenCount==0)
							{
								state = START;
								singleQuoteCount = 0;
								Token t = new Token(Token.EXPRESSION, curToken.toString());
								tokens.add(t);
								curToken = new StringBuffer();
							}
							break;						
						case '\'' :
							singleQuoteCount++;
							curToken.append(ch);
							pos++;
							break;
						default:
							curToken.append(ch);
							pos++;
							break;
					}
					break;
				

				case FIELD:
					ch = input.charAt(pos);
					if ("=+-*~()&|!'{}<>\u0000 \t\r\n".indexOf(ch) == -1)
					{
						curToken.append(ch);
						pos++;
					}
					else
					{
						state = START;
						Token t = new Token(Token.FIELD,curToken.toString());
						tokens.add(t);
						curToken = new StringBuffer();
					}
					break;
				
				case AND:
					ch = input.charAt(pos);
					state = START;
					if (ch=='&') { tokens.add(Token.AND_TOKEN); pos++;}
					else tokens.add(Token.ERROR_TOKEN);
					break;
				
				case OR:
					ch = input.charAt(pos);
					state = START;
					if (ch=='|') { tokens.add(Token.OR_TOKEN); pos++;}
					else tokens.add(Token.ERROR_TOKEN);
					break;
				
				default:
					tokens.add(Token.ERROR_TOKEN);
					break;
			}
		return tokens;
	}
	
	
	public static List tokenize(String inputString, char ch) 
	{
		ArrayList strTokens = new ArrayList();
		inputString = inputString.trim();
		char[] caMapChars = inputString.toCharArray();
		StringBuffer sbCurToken = new StringBuffer();
		int parenCount = 0, bracketCount = 0, bigPCount = 0;
		int singleQuoteCount = 0, doubleQuoteCount = 0;
		for (int i = 0; i < caMapChars.length; i++) 
		{
			char curCh = caMapChars[i];
			switch (curCh) 
			{
				case '(':
					if (singleQuoteCount%2 == 0 && doubleQuoteCount%2 == 0) parenCount++;
					sbCurToken.append(curCh);
					break;
				case ')':
					if (singleQuoteCount%2 == 0 && doubleQuoteCount%2 == 0) parenCount--;
					sbCurToken.append(curCh);
					break;
				case '[':
					if (singleQuoteCount%2 == 0 && doubleQuoteCount%2 == 0) bracketCount++;
					sbCurToken.append(curCh);
					break;
				case ']':
					if (singleQuoteCount%2 == 0 && doubleQuoteCount%2 == 0) bracketCount--;
					sbCurToken.append(curCh);
					break;
				case '{':
					if (singleQuoteCount%2 == 0 && doubleQuoteCount%2 == 0) bigPCount++;
					sbCurToken.append(curCh);
					break;
				case '}':
					if (singleQuoteCount%2 == 0 && doubleQuoteCount%2 == 0) bigPCount--;
					sbCurToken.append(curCh);
					break;
				case '\'':
					singleQuoteCount++;
					sbCurToken.append(curCh);
					break;
				case '"':
					doubleQuoteCount++;
					sbCurToken.append(curCh);
					break;
				case ',':
					if (ch == ',') 
					{
						if (parenCount == 0 && bracketCount == 0 && bigPCount == 0
								&& singleQuoteCount%2 == 0 && doubleQuoteCount%2 == 0) 
						{
							String tmpStr = sbCurToken.toString().trim();
							if (tmpStr.length() > 0)
								strTokens.add(tmpStr);
							sbCurToken = new StringBuffer();
							parenCount = 0;
							bigPCount = 0;
							bracketCount = 0;
							singleQuoteCount = 0;
							doubleQuoteCount = 0;
						} 
						else sbCurToken.append(curCh);
					} 
					else sbCurToken.append(curCh);
					break;
				case '/':
					if (ch == '/') 
					{
						if (parenCount == 0 && bracketCount == 0 && bigPCount == 0
								&& singleQuoteCount%2 == 0 && doubleQuoteCount%2 == 0) 
						{
							strTokens.add(sbCurToken.toString().trim());
							sbCurToken = new StringBuffer();
							parenCount = 0;
							bigPCount = 0;
							bracketCount = 0;
							singleQuoteCount = 0;
							doubleQuoteCount = 0;
						} 
						else sbCurToken.append(curCh);
					} 
					else sbCurToken.append(curCh);
					break;
				case '+':
					if (ch == '+') 
					{
						if (parenCount == 0 && bracketCount == 0 && bigPCount == 0
								&& singleQuoteCount%2 == 0 && doubleQuoteCount%2 == 0) 
						{
							strTokens.add(sbCurToken.toString().trim());
							sbCurToken = new StringBuffer();
							parenCount = 0;
							bigPCount = 0;
							bracketCount = 0;
							singleQuoteCount = 0;
							doubleQuoteCount = 0;
						} 
						else sbCurToken.append(curCh);
					} 
					else sbCurToken.append(curCh);
					break;
				case ' ':
					if (ch == ' ') 
					{
						if (parenCount == 0 && bracketCount == 0 && bigPCount == 0
								&& singleQuoteCount%2 == 0 && doubleQuoteCount%2 == 0) 
						{
							strTokens.add(sbCurToken.toString().trim());
							sbCurToken = new StringBuffer();
							parenCount = 0;
							bigPCount = 0;
							bracketCount = 0;
							singleQuoteCount = 0;
							doubleQuoteCount = 0;
						} 
						else sbCurToken.append(curCh);
					} 
					else sbCurToken.append(curCh);
					break;
				default:
					sbCurToken.append(curCh);
			}
		}
		if (sbCurToken.length() > 0) strTokens.add(sbCurToken.toString().trim());
		return strTokens;
	}
	
	public static List tokenize2(String input)
	{
		List tokens = tokenize(input);
		if (tokens==null||tokens.size()==0) return null;
		List sb = new ArrayList();
		Iterator it = tokens.iterator();
		while(it.hasNext())
		{
			Token t = (Token)(it.next());
			sb.add(t.content);
		}
		return sb;
	}
	

	public static Field zParseInput(String expression) throws TemplateException 
	{
		List expressionTokens = tokenize(expression);
		if (expressionTokens.size() == 1) 
		{
			Token firstToken = (Token) expressionTokens.get(0);
			return zParseSingleTokenExpr(firstToken);
		} 
		return zParseMultiTokensExpr(expressionTokens);
	}
	
	private static Field zParseSingleTokenExpr(Token expressionToken) throws TemplateException 
	{
		Field result = new Field(Field.EMPTY_FIELD_NAME,Field.EMPTY_FIELD_CONTEXT);
		String content = expressionToken.content;
		switch (expressionToken.type) 
		{
			case Token.FIELD:
				String fieldName = content.substring(content.lastIndexOf("/") + 1);
				Field field = makeField(fieldName, content);
				return field;
			case Token.CONSTANT:
				result.setValue(content.substring(1, content.length() - 1));
				return result;
			case Token.FUNCTION:
				return new Function(content);
			case Token.EXPRESSION:
				return new Expression(tokenize(content.substring(1, content.length() - 1)));
		}
		log("token type is " + expressionToken.type);
		log("token content is "	+ expressionToken.content);
		throw new TemplateException(3, "transform.msg.badExpressionSyntax");
	}
	
	private static Field zParseMultiTokensExpr(List expressionTokens) throws TemplateException 
	{
		return new Expression(expressionTokens);
	}
	
	private static Field makeField(String name, String contextStr) 
	{
		List context = makeContext(contextStr);
		if (context.size() > 0	&& ((XchgElement) context.get(context.size() - 1)).getName().equals(name)) context.remove(context.size() - 1);
		Field field = new Field(name,context);
		return field;
	}
	
	private static List makeContext(String contextString) 
	{
		ArrayList context = new ArrayList();
	
		StringBuffer name = new StringBuffer();
		StringBuffer value = new StringBuffer();
		
		StringBuffer bufToUse = name;
		char[] contextArray = contextString.toCharArray();
		for (int i = 0; i < contextArray.length; i++) 
		{
			if ((contextArray[i] != '/') && (i+1 < contextArray.length) ) 
			{
				if (contextArray[i] == '=') 
					bufToUse = value;
				else 
					bufToUse.append(contextArray[i]);
			} 
			else 
			{
				if (contextArray[i] != '/') bufToUse.append(contextArray[i]);
				
				String curValue = null;
				if (value.length() > 0) 
					curValue = value.toString();
				
				int attrLoc = -1;
				String nameStr = name.toString();
				if ((attrLoc = nameStr.indexOf("@")) != -1) 
					nameStr = nameStr.substring( 0, attrLoc);
				XchgElement nextField = new XchgElement(nameStr, curValue, null);
				
				context.add(nextField);
				name = new StringBuffer();
				value = new StringBuffer();
				bufToUse = name;
			}
		}
		return context;
	}
	
	//This method will validate the parsed result of an expression
	public static void validateExpr(List parsedList) throws ParserException
	{
		Stack operandStack = new Stack();
		try
		{
			Iterator it = parsedList.iterator();
			while(it.hasNext())
			{
				Token token = (Token)it.next();
				if (token.isOperator())
				{
					//try to pop 2 operands from stack
					operandStack.pop();
					operandStack.pop();
					//Then the result is considered as an operand so push into stack again
					operandStack.push(Token.BLANK_TOKEN);
				}
				else
					operandStack.push(token);
			}
		}
		catch(EmptyStackException e)
		{
			throw new ParserException("not valid");
		}
		if (operandStack.size() != 1)
			throw new ParserException("not valid");
	}

	public static void main(String[] args) 
	{
		try
		{
			if (args.length!=2)
			{
				System.out.println("java ExpUtil [token | parse | xchg] sdafasdf");
				return;
			}
			String command = args[0];
			String exp 	   = args[1];
			StringBuffer sb = new StringBuffer();
			if ("token".equals(command))
			{
				List tokens = tokenize(exp);
				if (tokens == null || tokens.size()==0)
					log("Something is wrong...");
				log("There are " + tokens.size() + " tokens ...");
				Iterator it = tokens.iterator();
				while(it.hasNext())
				{
					Token t = (Token)(it.next());
					sb.append("[").append(t.content).append("]");
				}
				log("The result is "+ sb.toString());
			}
			else if ("parse".equals(command))
			{
				sb = new StringBuffer();
				List tokens = tokenize(exp);
				ExpParser p = new ExpParser(tokens);
				List result = p.parse();
				Iterator it = result.iterator();
				while(it.hasNext())
				{
					Token t = (Token)(it.next());
					sb.append("[").append(t.content).append("]");
				}
				log("Parse result is "+ sb.toString());
			}
			else if ("xchg".equals(command))
			{
				Field f = zParseInput(exp);
				log(f.dump());
				if (f instanceof Function)
				{
					Function fun= (Function)f;
					Iterator it = fun.getClientArguments().iterator();
					while(it.hasNext())
					{
						Object obj = it.next();
						if (obj instanceof Field)
							log(((Field)obj).dump());
						else if (obj instanceof Token)
							log(((Token)obj).dump());
					}
				}
			}
			else
				System.out.println("java ExpUtil [token | parse | xchg] sdafasdf");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void log(String str) 
	{
		System.out.println(str);
	}

}
