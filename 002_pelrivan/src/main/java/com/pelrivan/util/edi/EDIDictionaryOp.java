package com.pelrivan.util.edi;

/**
 * Interface that defines a validation entity with a single-method
 *
 * @see EDIDictionaryCondition
 * @see EDIDictionaryExpression
 * @see EDIXMLElement
 * @see EDIXMLReader
 */
public interface EDIDictionaryOp
{

	/**
   *  Executes Expression based on data contained or then context implied
	 *
   *
   * @return	boolean representing whether expression passes evaluation
   */
  public boolean evaluate();

  /**
   *  Returns String representing logical expression (i.e., print out dictionary definition)
   *
   * @return	String of argument(s) and operator;
   */
  public String toString();
}
