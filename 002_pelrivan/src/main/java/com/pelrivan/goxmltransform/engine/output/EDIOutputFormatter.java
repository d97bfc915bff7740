package com.pelrivan.goxmltransform.engine.output;

import com.pelrivan.goxmltransform.engine.OutputElement;
import com.pelrivan.goxmltransform.engine.Table;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jdom.Element;

public class EDIOutputFormatter implements OutputFormatter
{    
    
    public String delimiter     = "*";
    
    private boolean useMergeTemplate = true;
    private final static String classname = EDIOutputFormatter.class.getName();
    private Xchg engine;
    
    private String mapName;

    private boolean lineWritten;

    private final static boolean DEBUG = false;

    private final static String EXPRESSION_SEPARATOR = " ";
    private final static char ESCAPE_CHAR = '\\';
    private final static char CONSTANT_CHAR = '\'';
    private final static String EQUALS_OPERATOR = "==";
    private final static String ASSIGNMENT_OPERATOR = "=";
    private final static String NOT_EQUALS_OPERATOR = "!=";
    private final static String UN_EQUALS_OPERATOR = "<>";
    

    public EDIOutputFormatter(Xchg engine)
    {
      this.engine = engine;
    }

    public void setDelimiter(String newDelim)
    {
        delimiter = newDelim;
    }

    public String getClassname()
    {
        return classname;
    }
    
    public void writeFooter(BufferedWriter writer) throws IOException, TransformException {}
    
    public void writeHeader(BufferedWriter writer) throws IOException, TransformException{
        lineWritten = false;
    }

    /**
     * Without OUTPUTTEMPLATE, tables are written straight from the tree. DELIMITER, when given,
     * replaces the default "*".
     */
    public void configure(Map hm)
    {
      mapName  = (String)hm.get("OUTPUTTEMPLATE");
      if (mapName == null || mapName.length() < 1){
          useMergeTemplate = false;
      }
      String str = (String)hm.get("DELIMITER");
      if(str != null ){
           setDelimiter(str);
      }
    }

    /** 
     * Pipeline blocks are not written by this formatter.
     */
    public void writePipeLineBlock(Table table, OutputElement blockElement, BufferedWriter writer) throws IOException, TransformException{
    
    }

    public void writeTable(Table table, BufferedWriter writer) throws IOException, TransformException {
	    if(!useMergeTemplate) {

          OutputElement tableBlock = table.getOutputTree().getBuildedTree();   
          writeBlock(tableBlock, writer, !lineWritten);
        }else{
          boolean writeHeader = true;
          OutputElement tableBlock = table.getOutputTree().getBuildedTree();   
          table.getOutputTree().resetBuilder();
	      // Only reachable when configure was never called, since useMergeTemplate starts out
	      // true.
	      if(mapName == null){
            throw new TransformException(4, "transform.msg.genericMsg", new String[] {"No output map configured.  An output map AND a template are both required for EDI output."});
	      }
          // The map file is read and parsed again for every table written.
          EDIMapHandler mapHandler = new EDIMapHandler(mapName);
          // The whole tree serves both as the starting block and as the first lookup scope.
          writeTableInternal(tableBlock, writer, mapHandler.process(), tableBlock);
        }
    }
        
    /** writes the leaf elements of the block as EDI segments
     * runs recursivly
     */
    private void writeBlock(OutputElement block, BufferedWriter writer, boolean firstLine) throws IOException
    {
        String currentLabel = null;
        int currentElement = 0;

        Iterator subElements = (((Element)block).getChildren()).iterator();
            
        while(subElements.hasNext())
        {
            
            OutputElement subElement = (OutputElement)subElements.next();
            
            List list = ((Element)subElement).getChildren();
            if (list == null || list.size() < 1)
            {
                String segmentLabel = ((Element)subElement).getName();           
                // Leaf names of three characters or fewer, or without numeric last two characters,
                // are not written.
                if (segmentLabel != null && segmentLabel.length() > 3)
                {
                    int whichElement;
                    try
                    {
                        whichElement = (new Integer(segmentLabel.substring(segmentLabel.length() - 2))).intValue();
                    } catch (NumberFormatException nfe)
                    {
                        continue; //  I guess this really isn't an EDI field then
                    }
                    
                    segmentLabel = segmentLabel.substring(0, segmentLabel.length() - 2);
                    if (!segmentLabel.equals(currentLabel))
                    {
                        if (!firstLine)
                        {
                            writer.newLine();
                        }
                        writer.write(segmentLabel);
                        currentElement = 0;
                        currentLabel = segmentLabel;
                        firstLine = false;
                        lineWritten = true;
                    }
                    
                    // Pads with delimiters up to the element number. A number at or below the
                    // current position adds no delimiter.
                    for (; currentElement < whichElement; currentElement++)
                    {
                        writer.write(delimiter);
                    }
                    
                    writer.write(((Element)subElement).getText());
                }
            }
            else
            {
                writeBlock(subElement, writer, firstLine);
                if (lineWritten)
                {
                    firstLine = false;
                }
            }
        }            
    }
    

   /*
    * looks for the node with the given name at or below scope first,
    * then among the children of the ancestors of scope
    */
   private static OutputElement getNodeForName(String name, OutputElement curNode, OutputElement scope){
    
     debug("Starting search for node "+name+" at "+((Element)curNode).getName());
     // Searches the subtree of scope depth-first, including scope itself, before looking outward.
     OutputElement returnNode = getNodeForNameAtOrBelow(name, scope);
     if (returnNode == null){
       return getNodeForNameAbove(name, scope);
     }
     return returnNode;
   }

   private static OutputElement getNodeForNameAtOrBelow(String name, OutputElement curNode){
    if(((Element)curNode).getName().equals(name)){
      debug("Found below "+name+" with value "+((Element)curNode).getText());
      return curNode;
    }
    debug("Checking below "+((Element)curNode).getName()+" vs. "+name);
	List list = ((Element)curNode).getChildren();
 	Iterator subElements = list.iterator();

 	while(subElements.hasNext()){
   		OutputElement subElement = (OutputElement)subElements.next();
   		OutputElement tmpNode = getNodeForNameAtOrBelow(name, subElement);
   		if(tmpNode != null) return tmpNode;
  	}
    return null;
  } 


  /**
   * Checks only the direct children of each ancestor, nearest ancestor first, not their subtrees.
   */
  private static OutputElement getNodeForNameAbove(String name, OutputElement curNode){
    OutputElement parentNode = (OutputElement)((Element)curNode).getParent();
    while (parentNode != null){
      Iterator i = ((Element)parentNode).getChildren().iterator();
      while(i.hasNext()){
        OutputElement tmpNode = (OutputElement)i.next();
        if(((Element)tmpNode).getName().equals(name)){
        debug("Found above "+name+" with value "+((Element)tmpNode).getText());
          return tmpNode;
        }
        debug("Checking above "+((Element)tmpNode).getName()+" vs. "+name);
      }
      parentNode = (OutputElement)((Element)parentNode).getParent();
    }
    return null;
  }    

  /*
   * [scope] limits the range the method searches
   */
  public void getAllNodesForName(String name, OutputElement scope, Vector nodeList)
  {
    debug("Checking this node "+((Element)scope).getName()+" vs. "+name);
    if(((Element)scope).getName().equals(name))
    {
          nodeList.add(scope); //the nodeList won't be null as we already new it before coming in!
    }
    Iterator subElements = (((Element)scope).getChildren()).iterator();
    while(subElements.hasNext())
    {
      OutputElement subElement = (OutputElement)subElements.next();
      getAllNodesForName(name, subElement, nodeList);
    }
  }

   /*
   *@return OutputElement curBlock which is use for repeat block beginning block
   */
  public OutputElement writeTableInternal(OutputElement curBlock, BufferedWriter writer, Vector processedTemplate, OutputElement scopeOfNodeValue) throws IOException, TransformException {

	  for(Iterator i=processedTemplate.iterator(); i.hasNext(); ){
      // process the next element of the map
     	Object o = i.next();
      EDIMapElement nextElt = (EDIMapElement)o;
      switch (nextElt.getType() ){
				case EDIMapElement.DATA_TYPE:
          writer.write((String)nextElt.getData().elementAt(0));	
          break;
        case EDIMapElement.FIELD_TYPE:
          OutputElement nextBlock = getNodeForName((String)nextElt.getData().elementAt(0), curBlock, scopeOfNodeValue);	
          if (nextBlock == null)	{
            debug("Null block for name "+nextElt.getData().elementAt(0));
            // A field missing from the tree writes nothing, so the surrounding template text stays
            // in place.
            writer.write("");	
          }else{
            writer.write(((Element)nextBlock).getText());
          }
          break;
        case EDIMapElement.IF_TYPE:
          Vector ifArgs = nextElt.getData();
          String condition = (String)ifArgs.elementAt(0);
          // Ifs built by EDIMapHandler always carry three data entries. An if without an else
          // therefore runs an empty false part.
          if(evaluate(condition, scopeOfNodeValue)) //write the true part, otherwise the false part if there is one
          {
            curBlock = writeTableInternal(curBlock, writer, (Vector)ifArgs.elementAt(1), scopeOfNodeValue);
          } 
          else if(ifArgs.size() > 2)
          {  
            curBlock = writeTableInternal(curBlock, writer, (Vector)ifArgs.elementAt(2), scopeOfNodeValue);
          }
          break;
        case EDIMapElement.REPEAT_TYPE:
          Vector repeatArgs = nextElt.getData();
          Vector repeatParents = new Vector();
          // Each match becomes the lookup scope for one pass over the repeat body, in tree order.
          // No match writes nothing.
          getAllNodesForName((String)repeatArgs.elementAt(0), scopeOfNodeValue, repeatParents);
          debug("Found "+repeatParents.size()+" repeat nodes for parent "+repeatArgs.elementAt(0));
          Iterator allFields_it = repeatParents.iterator();
          while(allFields_it.hasNext()){
            writeTableInternal(curBlock, writer, (Vector)repeatArgs.elementAt(1), (OutputElement)allFields_it.next());
		      }
          break;
        case EDIMapElement.COMMENT_TYPE:
		    	//nothing to do
          break;
        default:
          //Something has gone wrong
          Xchg.log.log(3,new String[]{"Why are we here?"},null);
          break;
      }
	  }
    return curBlock;
  }

/*
 * @return next space-separated part from exp starting from first argument
 */
  private static String getNextExpressionPart(String exp, int startLooking){
    int tmpLoc = exp.indexOf(EXPRESSION_SEPARATOR, startLooking); //find the next space.  This is the beginning of the second argument
    if(tmpLoc == -1){ //this means that there is no space so we are only looking at one argument
      return exp;
    } 

    String nextExpressionPart = exp.substring(0,tmpLoc);
    if(nextExpressionPart.charAt(tmpLoc-1) == ESCAPE_CHAR){  // space was escaped, keep looking
      return getNextExpressionPart(exp, tmpLoc + 1);
    }

    return nextExpressionPart;

  }
  /*
   * value of exp could be either name of field or constant argument
   */
  private static String getValueOfExpressionPart(String exp, OutputElement scope){
      String value = null;
      if(exp.charAt(0) == CONSTANT_CHAR) //this is a constant argument
      {
        if(exp.charAt(exp.length()-1) == CONSTANT_CHAR)      
        {
          value = exp.substring(1,exp.length()-1);      
        }
        else{ //there is not second single quote so just read to the end of the expression
          value = exp.substring(1);
        }
      }
      else{    //look up the text of the field's node
        OutputElement field = getNodeForName(exp, scope, scope);
        if (field != null){
          value = ((Element)field).getText();
        } 
      }
      return value;
 }
 /*
  * evaluate the condition within GXif(....);
  * @return whether the condition is met
  * @param expression : either a single argument (true if it has a value) or
  *             argument operator argument, e.g.
  *             1a == 1c
  *             1a != 'cont'
  *             where 1a and 1c are field names in the record
  *             'cont' is the string within single quotes
  */ 
  private boolean evaluate(String expression, OutputElement scope){
    
    //step 1: seperate the two arguments from the expression
    String argOne = getNextExpressionPart(expression, 0);
    // Drops the first argument and any surrounding spaces, leaving the operator and second
    // argument.
    expression = expression.substring(argOne.length()).trim();
    argOne.trim();
    if(expression.length() < 1){ //only one field so logic is that if something is there, then return true
      // A single argument is true when it is a constant or names a field that exists. A field with
      // empty text still counts.
      return (getValueOfExpressionPart(argOne, scope) != null);
    }

    String operator = getNextExpressionPart(expression, 0);
    expression = expression.substring(operator.length()).trim();
    operator.trim();

    if(expression.length() < 1){
       Xchg.log.log(3,new String[]{"Incorrect format for IF condition in template (expecting (field|'const') operator (field|'const')"},null);
    }

    String argTwo = expression.trim();
    
    argOne = getValueOfExpressionPart(argOne, scope); 
    argTwo = getValueOfExpressionPart(argTwo, scope);
    
    debug("Evaluating "+expression+" to get "+argOne+":"+operator+":"+argOne);
    
    // Two missing values compare equal, so two absent fields satisfy "==".
    boolean argsEqual = (argOne == null) ? (argTwo == null) : argOne.equals(argTwo);
    // "=" is accepted as equality and "<>" as inequality.
    if (operator.equals(EQUALS_OPERATOR) || operator.equals(ASSIGNMENT_OPERATOR)){ //equals
      return argsEqual;
    }else if (operator.equals(NOT_EQUALS_OPERATOR) || operator.equals(UN_EQUALS_OPERATOR)){
      return !argsEqual;      
    } 
    // Any other operator makes the condition false.
    return false;
  }

  private static void debug(String message){ if(DEBUG) System.out.println(message + " - EDIOutputFormatter");}
}
