/*
 * Represents one lexical piece of an expression as a type code plus its text, and at construction
 * derives from the type whether the piece is an operator and which group it falls into: logic,
 * math or common. Shared instances for the fixed operators and markers let a tokenizer hand out
 * the same object each time, and reservedCharList lists the characters that end an ordinary word.
 */
package com.pelrivan.goxmltransform.engine;

public class Token
{
	// Token categories
	public static final int	FIELD = 0;
	public static final int	CONSTANT = 1;
	public static final int	FUNCTION = 2;
 	public static final int	EXPRESSION = 3;
 	public static final int	EQ = 4;
	public static final int	NOT = 5;
 	public static final int	GT = 6;			
	public static final int	LT = 7;			
	public static final int	GE = 8;			
	public static final int	LE = 9;	
 	public static final int	PLUS = 10;
 	public static final int	MINUS = 11;
 	public static final int	MUL = 12;
 	public static final int	DIV = 13;
	public static final int	ASSIGN = 14;
	public static final int	ERROR = 15;
	public static final int	NE = 16;
	public static final int	DONE = 17;
	public static final int	LP = 18;	// left paren
	public static final int	RP = 19;	// right paren
	public static final int	AND = 20;
	public static final int	OR = 21;
	public static final int  BLANK = 22; 
	
	/**
	 * Operator groups start at 100 so they can never be confused with the type codes 0 to 22
	 * above; UNKNOWN marks any type the constructor does not place in a group.
	 */
	public static final int MATH = 100; 
	public static final int LOGIC = 101; 
	public static final int COMMON = 102; 
	public static final int UNKNOWN = 199; // for non-operators
	
	
	// Predefined tokens
	public final static Token BLANK_TOKEN = new Token(BLANK, " ");
	public final static Token ERROR_TOKEN = new Token(ERROR, "error");
	
	public final static Token EQ_TOKEN = new Token(EQ, "==");
	public final static Token NOT_TOKEN = new Token(NOT, "!");
	public final static Token GT_TOKEN = new Token(GT, ">");
	public final static Token LT_TOKEN = new Token(LT, "<");
	public final static Token GE_TOKEN = new Token(GE, ">=");
	public final static Token LE_TOKEN = new Token(LE, "<=");
	public final static Token PLUS_TOKEN = new Token(PLUS, "+");
	public final static Token MINUS_TOKEN = new Token(MINUS, "-");
	public final static Token MUL_TOKEN = new Token(MUL, "*");
	/**
	 * Division is written with a tilde, and reservedCharList contains the tilde and no slash, so a
	 * slash stays part of an ordinary word.
	 */
	public final static Token DIV_TOKEN = new Token(DIV, "~");
	public final static Token ASSIGN_TOKEN = new Token(ASSIGN, "=");
	public final static Token NE_TOKEN = new Token(NE, "!=");
	public final static Token DONE_TOKEN = new Token(DONE, "done");
	public final static Token LP_TOKEN = new Token(LP, "(");
	public final static Token RP_TOKEN = new Token(RP, ")");
	public final static Token AND_TOKEN = new Token(AND, "&&");
	public final static Token OR_TOKEN = new Token(OR, "||");

	// reserved characters, that is, the special separator chars
	//  other chars are part of normal words
	public final static String reservedCharList = "=+-*~()&|!'{}\0 \t\r\n";
	
	protected int type;
	protected String content;
	protected boolean isOperator = false;
	protected int operatorType = UNKNOWN;
	
	/**
	 * The text is not checked against the type, so new Token(GT, "abc") is still a LOGIC operator;
	 * new Token(PLUS, "+") gets isOperator true and operatorType 100, while new Token(FIELD, "x")
	 * falls to the default and gets false and 199.
	 */
	public Token( int t, String c )
	{
		this.type = t;
		switch(type)
		{
			case EQ:
			case NOT:
			case GT:			
			case LT:			
			case GE:			
			case LE:
			case NE:
			case AND:
			case OR:
				isOperator=true;
				operatorType = LOGIC;
				break;
				
			case PLUS:
			case MINUS:
			case MUL:
			case DIV:
				isOperator=true;
				operatorType = MATH;
				break;
				
			case ASSIGN:
			case LP:	// left paren
			case RP:	// right paren
				isOperator = true;
				operatorType = COMMON;
				break;
				
				
			default:
				isOperator=false;
				operatorType = UNKNOWN;
				break;
		}
		
		content = c;
	}
	

	public void setIsOperator(boolean b)
	{
		isOperator = b;
	}
	
	public boolean isOperator()
	{
		return isOperator;
	}
	
	public void setOperatorType( int t )
	{
		operatorType = t;
	}
	
	public int getOperatorType()
	{
		return operatorType;
	}
	
	public String dump()
	{
		return "Token: " + content;
	}


}
