package com.pelrivan.goxmltransform.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * the Parser class.
 */
public class ExpParser
{
    /** Store the infix notation expression */
    protected List tokens = null;
    /** The tokens offset. */
    protected int pos = 0;
    /** The current lookahead token. */
    protected Token lookAhead = null;
    /** Store the postfix notation results */
    protected List result = new ArrayList();

    /**
     * Constructs a Parser object.
     * @param l the tokens of the expression in infix order
     */
    public ExpParser(List l)
    {
        // Recursive descent from infix tokens to postfix in result. Each level parses the next
        // tighter level, then handles its own operator types. +, -, * and ~ loop and group from
        // the left ("a - b - c" yields "a b - c -"); the logic and equality levels recurse on
        // themselves and group from the right.
        tokens = l;
    }

    /**
     * Reads the next token into lookAhead.
     * @throws ParserException
     */
    protected void lexan() throws ParserException
    {
        // No bounds check. The end token added by parse stops the grammar before pos passes the
        // end; otherwise tokens.get throws IndexOutOfBoundsException.
        lookAhead = (Token)tokens.get(pos);
        pos++;
    }

    protected void putback() throws ParserException
    {
        pos--;
    }


    public List parse() throws ParserException
    {
        // This adds to the caller's list. pos and result are never reset, so each instance serves
        // one parse.
        tokens.add(Token.DONE_TOKEN); // Sign the end.
        lexan(); // Read the first token.
        // Any tokens left after one expression start another, and its output is appended to the
        // same result.
        while(lookAhead.type != Token.DONE) 
        {
            wholeExpr(); // Begin the parsing.
        }
        return result;
    }

    protected void wholeExpr() throws ParserException
    {

        logicOr();
    }

    protected void logicOr() throws ParserException
    {
        Token t;
        logicAnd();
        switch(lookAhead.type)
        {
            case Token.OR:
                t = lookAhead;
                match(lookAhead);
                logicOr();
                emit(t);
                break;
            default:
                break;
        }
    }

    protected void logicAnd() throws ParserException
    {
        Token t;
        equality();
        switch(lookAhead.type)
        {
            case Token.AND:
                t = lookAhead;
                match(lookAhead);
                logicAnd();
                emit(t);
                break;
            default:
                break;
        }
    }

    protected void equality() throws ParserException
    {
        Token t;
        relational();
        switch(lookAhead.type)
        {
            case Token.EQ:
            case Token.NE:
                t = lookAhead;
                match(lookAhead);
                equality();
                emit(t);
                break;
            default:
                break;
        }
    }


    protected void relational() throws ParserException
    {
        Token t;
        expr();
        switch(lookAhead.type)
        {
            case Token.GT:
            case Token.LT:
            case Token.GE:
            case Token.LE:
                t = lookAhead;
                match(lookAhead);
                // Calls expr, not relational, so these operators do not chain. A second one falls
                // through to factor and is rejected with ILLEGAL_TOKEN.
                expr();
                emit(t);
                break;
            default:
                break;
        }
    }


    protected void expr() throws ParserException
    {
        Token t;
        term();
        while(lookAhead.type == Token.PLUS || lookAhead.type == Token.MINUS)
        {
            t = lookAhead;
            match(lookAhead);
            term();
            emit(t);
        }
    }

    protected void term() throws ParserException
    {
        Token t;
        unary();
        while(lookAhead.type == Token.MUL || lookAhead.type == Token.DIV)
        {
            t = lookAhead;
            match(lookAhead);
            unary();
            emit(t);
        }
    }

    protected void unary() throws ParserException
    {
        Token t;
        switch(lookAhead.type)
        {
            case Token.NOT:
                // A unary operator is written as a binary one with a blank left operand: "op x"
                // gives "BLANK x op". Its operand goes to factor, so "op op x" is rejected.
                emit(Token.BLANK_TOKEN);
                t = lookAhead;
                match(lookAhead);
                factor();
                emit(t);
                break;
            default:
                factor();
                break;
        }
    }

    protected void factor() throws ParserException
    {
        switch(lookAhead.type)
        {
            case Token.FIELD:
            case Token.CONSTANT:
            case Token.FUNCTION:
                // Emitted before match, which replaces lookAhead.
                emit(lookAhead);
                match(lookAhead);
                break;
            case Token.LP:
                // Parentheses only group; neither is emitted.
                match(Token.LP_TOKEN);
                wholeExpr();
                match(Token.RP_TOKEN);
                break;
            default:
                throw ParserException.ILLEGAL_TOKEN;
        }
    }


    protected void match(Token t) throws ParserException
    {
        // Compares only the type, so any token of the expected type is accepted.
        if(lookAhead.type == t.type)
        {
            lexan();
        }
        else
        {
            throw ParserException.ILLEGAL_TOKEN;
        }
    }


    protected void emit(Token t)
    {
        result.add(t);
    }


    protected void error(String s)
    {
        System.out.println(s);
    }
}
