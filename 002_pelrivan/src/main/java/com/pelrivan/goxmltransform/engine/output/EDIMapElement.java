/*
 * Holds one parsed map node as a type code plus a data Vector. The constructors fill the Vector in
 * a fixed order: first the literal text or instruction argument, then the true part or repeat
 * body, then the false part.
 */
package com.pelrivan.goxmltransform.engine.output;

import java.util.Vector;

public class EDIMapElement{
  public static final int UNKNOWN_TYPE = -1;
  public static final int DATA_TYPE = 0;
  public static final int FIELD_TYPE = 1;
  public static final int IF_TYPE = 2;
  public static final int REPEAT_TYPE = 3;
  public static final int COMMENT_TYPE = 4;

  private Vector data = new Vector();
  private Vector false_part = new Vector();
  private int type = 0; //data type
  public EDIMapElement(int newType, String newData){
    data.add(newData); 
    type = newType;
  }
  public EDIMapElement(int newType, String argument, Vector newData){
    data.add(argument); 
    data.add(newData); 
    type = newType;
  }
  /**
   * Used for IF elements; the two branch Vectors go into data at indexes 1 and 2.
   */
  public EDIMapElement(int newType, String argument, Vector true_part, Vector false_part){
    data.add(argument); 
    data.add(true_part); 
    data.add(false_part); 
    type = newType;
  }
  public Vector getData(){
    return data;
  }
  public Vector getFalsePart(){
    return false_part;
  }
  public int getType(){
    return type;
  }
 
}
