/*
 * Parses a mapping template into rules and a tree of nested blocks, then, for each input event,
 * works out which blocks must be written and passes their output elements to an OutputTreeBuilder.
 * The constructor parses the template. Parsing fills rulesVector and rulesHash and ends by storing
 * every block in tableStructure, children before parents with the root last. setOutputTree must
 * then be called before newProcessInput or closeTable, because both write to the builder it
 * creates. Each triggered block becomes an OutputElement whose children are copies of its rules'
 * source fields, and those rules are then marked as written.
 */
package com.pelrivan.goxmltransform.engine;

import com.pelrivan.util.TransformUtils;
import com.pelrivan.util.XMLElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jdom.Element;

/**
 * This class represents an Xchg mapping.
 *
 */
public class Table implements FieldStore {
    /**
     * Input values starting with BLOCK_OPEN or BLOCK_CLOSE open or close a nested block in the
     * template. TABLE_NAME_START prefixes the generated table name.
     */
    private static final String 
        BLOCK_OPEN = "@PARENT", 
        BLOCK_CLOSE = "@ENDPARENT",
        TABLE_NAME_START = "Table";

    /**
     * Rules whose destination is named FUNCION_ARGMENT_SIGN only link a function or expression
     * argument to its block, and makeOutputElement writes no element for them.
     * BLOCK_IF_FUNCION_SIGN names the destination of a block's BLOCK condition rule. AGGREGATE is
     * the LOOP attribute value that marks an aggregate block.
     */
    public static final String
        FUNCION_ARGMENT_SIGN = "##args##", 
        BLOCK_IF_FUNCION_SIGN = "##block_if##",
        AGGREGATE = "AGG";

    // we use this block context for root block 
    private static final String ROOT_BLOCK_CONTEXT = "&&root_block_context&&";

    // we need this char for parse constant
    private static final char   CONSTANT_SEPERATOR = '\'';

    //used for table naming
    protected static int whichTable = 0;

    /**
     * Used during parsing to turn expression strings into Fields and to reach the active Mapping
     * that every new rule is also registered with.
     */
    private Xchg engine;
	private String description = null;

    // The following field variable defines
    // the access policy for those transforms
    // that update databases
    private String databaseAccessPolicy = null;

    // used in Tables functions to uniquely name tables
    private String tableName = TABLE_NAME_START + (whichTable++);

    /**
     * Searched by getOutputField and lookupOutputField. It is created in the constructor, so
     * storeField always finds it non-null.
     */
    private List    outputFields;

    /**
     * Every rule in creation order. reset(Rule) depends on this order to decide which rules come
     * after a given one.
     */
    protected List rulesVector;
    /**
     * Maps a source field name to the List of rules with a source of that name. It is filled by
     * newAddRuleToHash and read when checking for duplicates and when handling a plain field
     * input.
     */
    protected Map  rulesHash;
    
    // all blocks of this table, children before their parents
    private List    tableStructure = new ArrayList();

    /**
     * Stays null until setOutputTree is called.
     */
    private OutputTreeBuilder outtree;

  /**
   * Tag ID of the previously parsed tag, updated at the end of each loop pass in newParseTemplate.
   */
  private int prevParserState = -1;

    public static final String classname = Table.class.getName();

    // store all blocks in table
    private Map blocks = new HashMap();

    // store root block, the blockName of root block is table name
    protected BlockInfo rootBlock = null;

    /**
     * Handed to the OutputTreeBuilder in setOutputTree. Nothing in this class assigns it.
     */
    protected boolean canPipeline = false;
    
    // if attached pool/table as a child of target root, then this
    // field is true.
    protected boolean rootWrapper = false;


    /**
     * Map to store the record types for each named output field.
     */
    private Map recordTypes = new HashMap();

    /**
     * Array to store unique fields from @UNIQUE attribute in the map parsing.
     */
    private String[] uniqueFieldsArray;

    /**Construct a Table object by parsing the mapping template.
     *
     * @param parser XchgTemplateParser to read table document
     * @param engine The Xchg engine 
     */

    Table( XchgTemplateParser parser, 
           Xchg engine )
        throws TemplateException {
        // Table names come from the static whichTable counter, so the first Table built is
        // "Table0", the second "Table1", and so on.
        Xchg.log.log(0, 
                new String[] {classname, "constructor", Xchg.str(parser), tableName}, 
                null);
        // engine must be set before parsing, because newParseTemplate calls getActiveMapping and
        // createXchgExpression on it.
        this.engine = engine;

        // These collections must exist before newParseTemplate runs, because addRule writes rules
        // into them.
        rulesVector = new ArrayList();
        rulesHash   = new HashMap();
        outputFields = new ArrayList();
        newParseTemplate(parser);
    }
    
    /**
     * Matches on both the name and the context. The first match in list order wins.
     */
    Field getOutputField(String name, List context) {
        return searchVectorForField(outputFields, name, context);
    }

    /**
     * Builds a string of the form "class@hexHash", using the field's own hashCode. A null field
     * gives null.
     */
    private String getReference (Field field) {
        if (field == null)
            return null;
        else
            return field.getClass().getName() + "@" + Integer.toHexString(field.hashCode());
    }

    /**Searches a Vector of Fields for a particular name/context
     * @param  fields  VectorFields to be searched
     * @param  name    String name to look for
     * @param  context XchgElementVector context to look for
     * @return a Field or null if none found
    */
    Field searchVectorForField(List fields, String name, List context) {
		// Linear scan that returns the first field whose name equals name and whose matchesContext
		// accepts context. Fields with a null name are skipped, and an empty list or no match
		// gives null.
		Field fieldToReturn = null;
		for (int i=0; i<fields.size(); i++) {
			fieldToReturn = (Field)fields.get(i);
			if (fieldToReturn.getName()!=null)
           		if (fieldToReturn.getName().equals(name))
					if (fieldToReturn.matchesContext(context))
						return fieldToReturn;
		}
        return null;
	}

    /**
     * Same as getOutputField, except that the context test is matchesLookupContext.
     */
    Field lookupOutputField(String name, List context) {
        return searchVectorForFieldLookup(outputFields, name, context);
    }
    
    /**
     * Unlike searchVectorForField, this scan calls getName() without a null check, so every field
     * in the list must have a name.
     */
    Field searchVectorForFieldLookup(List fields, String name, List context) {
		Field fieldToReturn = null;
		for (int i=0; i<fields.size(); i++) {
			fieldToReturn = (Field)fields.get(i);
           if (fieldToReturn.getName().equals(name))
               if (fieldToReturn.matchesLookupContext(context))
                   return fieldToReturn;
	    }
        return null;
	}
    
    
    /**
     * Null until setOutputTree has been called.
     */
    public OutputTreeBuilder getOutputTree() {
        return outtree;
    }

    /**
     * Must run after parsing, because tableStructure only holds the finished block list once
     * newParseTemplate has ended.
     */
    public void setOutputTree() {
        outtree = new OutputTreeBuilder(tableStructure,this,canPipeline);
    }


    /**Return the description of this table
     */
    public String getDescription() {
        return description;
    }
    
    /**Return a List of all input fields from the mapping rules of this table.
     * @return List of input fields
     */
    public List getInputMapFields(){
        // Collects, in rule order, whatever each rule's source field adds to the list through
        // addAllFields. No duplicates are removed here.
        List returnInfo=new ArrayList();
        Iterator rule_it=rulesVector.iterator();
        while (rule_it.hasNext()) {
            Rule nextRule=(Rule)rule_it.next();
            nextRule.getSourceField().addAllFields(returnInfo);
        }
        return returnInfo;
    }

  /**
   * FieldStore lookup. It resolves output names against the table's output fields, for example
   * when a map's output attribute is parsed with this table as the store.
   */
  public Field getField(String name, List context) {
          return getOutputField(name, context);
  }
    
  /**
   * Returns true whenever outputFields has been created, which the constructor always does. The
   * field argument is not examined here.
   */
  public boolean storeField(Field field) {
          if (outputFields==null) return false;
          return true;
  }
    
  protected java.util.List getRulesVector() {
      return rulesVector;
  }

  protected java.util.Map getRulesHash() {
      return rulesHash;
  }
  public void dumpSelf() {
    System.out.println("-----"); 
    System.out.println("not implemented");  
    System.out.println("-----");
  }
  

    /**
     * Needs a parsed rules tag, because rootBlock is read at once, and an earlier setOutputTree
     * call. It writes the root block's element and then lets the builder process the tree.
     */
    public void closeTable()throws TransformException {
        log ("Closing table...and "
             + "root block is " + rootBlock.getBlockName());
        
        OutputElement tableElement = makeOutputElement(rootBlock);
        if (tableElement!=null)
            outtree.addBlock(tableElement);

        // Runs after the root element is added, so the builder sees the complete table before it
        // processes.
        outtree.process();    
    }
  
  /**Set all rules to not-done state starting with ruleToReset
   * @param ruleToReset Rule to reset from
   */
  void reset(Rule ruleToReset) {
    // Resets ruleToReset and every rule after it in rulesVector, and leaves earlier rules alone.
    // With rules [A, B, C], reset(B) resets B and C. If the rule is not in the list, nothing is
    // reset.
    Xchg.log.log(0,
            new String[] {classname,"reset",Xchg.str(ruleToReset)},null);
    boolean bFound = false;   
    for (int i=0; i<rulesVector.size(); i++) {
      Rule nextRule = (Rule)rulesVector.get(i);
      if (bFound || nextRule==ruleToReset) {
        nextRule.reset();     
      }
      if (nextRule==ruleToReset)
        bFound = true;
    }
  }
  
  /**Clears each rule (see Rule.reset())
   */
  void resetAll() {
    // Unlike reset(Rule), this resets every rule, whatever its position.
    Xchg.log.log(0,
            new String[] {classname,"resetAll"},null);
    for (int i=0; i<rulesVector.size(); i++)
      ((Rule)rulesVector.get(i)).reset();
  }
  
  void clear() {
  }
  
  /**
   * Walks the template tags once and builds rules and blocks. curBlockInfo is the block that new
   * maps go into. outputContext holds the output names of the open blocks, and blockLevel is their
   * depth. All three change together when a block opens or closes.
   */
  public void newParseTemplate(XchgTemplateParser parser) 
      throws TemplateException {
      Xchg.log.log(0, 
              new String[] {classname, "parseTemplate", Xchg.str(parser)}, 
              null);
      
      XMLElement nextElement = null;
      
      try {
          // reset parser
          parser.mark();
          
          BlockInfo curBlockInfo = null;
          Stack outputContext = new Stack();
          int blockLevel = 0;
          
          // Parsing ends when getNextTag returns null. A ControlException also ends it quietly,
          // and the block list is still built afterwards.
          while ((nextElement = parser.getNextTag()) != null) {
              // Tag names are upper-cased before the lookup, so tag matching does not depend on
              // letter case.
              int currentParserState = 
                  parser.getTagIDForName(nextElement.getTagName().toUpperCase());
              
              switch (currentParserState) {
              case XchgTemplateParser.DESCRIPTION: // description
                  description = nextElement.getContents();
                  break;

              case XchgTemplateParser.ACCESS: // database access policy
                  // Stored upper-cased, and getAccess upper-cases it again.
                  databaseAccessPolicy = nextElement.getContents().toUpperCase();
                  break;
                  
              case XchgTemplateParser.RULES: // rules
                  // The root block is named after the table, and only the root is built with true
                  // as the last BlockInfo argument. A second RULES tag would replace both
                  // rootBlock and the current block.
                  curBlockInfo = 
                      new BlockInfo(tableName, false, false, true);
                  rootBlock = curBlockInfo;
                  break;
              
              case XchgTemplateParser.MAPRULE: // map
                  // A map tag opens a block, closes a block, or maps a single field. Opening a
                  // block requires curBlockInfo, so a rules tag must come before the first
                  // block-opening map.
                  if (prevParserState != XchgTemplateParser.RULES) {
                  }
                  
                  
                  // The attribute names for output and input are looked up through the parser's
                  // tag table, not written as literals.
                  String output = nextElement.getProperty(parser.getNameForTagID(XchgTemplateParser.OUTPUT));
                  
                  String input = nextElement.getProperty(parser.getNameForTagID(XchgTemplateParser.INPUT));
                  
                  // entering a new block
                  if (input != null && input.startsWith(BLOCK_OPEN)) {
                      log("********************** BLOCK_OPEN ****************");
                      // Record types are keyed by the block's own output name, not its full path,
                      // so two blocks with the same output name share one entry and the later one
                      // wins.
                      String recordType = nextElement.getProperty("RECORDTYPE");
		      if (recordType != null) {
                          recordTypes.put(output, recordType);
                      }

                      // get block attributes
                      String sortFields = nextElement.getProperty("SORT");
                      String uniqueFields = nextElement.getProperty("UNIQUE");
                      String sortType = nextElement.getProperty("SORTTYPE");
                      String loop = nextElement.getProperty("LOOP");
                      String visible = nextElement.getProperty("VISIBLE");
                      String blockAttr = nextElement.getProperty("BLOCK");
                      String blockContext = nextElement.getProperty("CONTEXT");
                      
                      // Joins the open block names with "/" and appends the new output. Example:
                      // with Order and Line open and output "Item", fullOutput becomes
                      // "Order/Line/Item", because a Stack iterates from bottom to top.
                      String fullOutput = "";

                      if (!outputContext.empty()) {
                          Iterator it = outputContext.iterator();
                          while (it.hasNext()) {
                              String outCxt = (String) it.next();
                              fullOutput = 
                                  fullOutput + outCxt + "/";
                          }
                      }
                      fullOutput = fullOutput + output;

                      // Pushed only after fullOutput is built, so the new name is not added to its
                      // own path twice.
                      outputContext.push(output);
                      // The first nested block gets level 1, and checkBlockAttributes relies on
                      // that numbering.
                      blockLevel ++;

                      log("output is " + output);
                      log("fullOutput is " + fullOutput);

                      // The sort and unique flags are true only when the SORT or UNIQUE attribute
                      // holds non-blank text.
                      BlockInfo tmpBlockInfo = 
                          new BlockInfo(fullOutput, 
                                        (sortFields != null && sortFields.trim().length() > 0),
                                        (uniqueFields != null && uniqueFields.trim().length() > 0), 
                                        false);
                      
                      tmpBlockInfo.setBlockLevel(blockLevel);
                      tmpBlockInfo.setSortFields(getSortFields(sortFields));
                      tmpBlockInfo.setUniqueFields(getUniqueFields(uniqueFields));
                      // Overwritten at each block opening, so getUniqueFields() returns the UNIQUE
                      // list of the last block parsed, or null if that block had none.
                      uniqueFieldsArray = getUniqueFields(uniqueFields);
                      // A SORT list without a recognised SORTTYPE still clears needSort. For
                      // example, SORT="a,b" with no SORTTYPE yields a block that is not sorted.
                      int sortInfo = getSortType(sortType); 
                      if (sortInfo != BlockInfo.NO_SORT_FLAG) {
                          tmpBlockInfo.setSortType(sortInfo);
                      }
                      else {
                          tmpBlockInfo.setNeedSort(false);
                      }
                      // Only the value "false", in any case, hides the block. A blank or other
                      // value leaves it visible.
                      if (visible !=null && visible.trim().length() > 0 &&
                          "FALSE".equals(visible.toUpperCase()))
                          tmpBlockInfo.isNone = true;
                      
                      // LOOP="false" sets attachSingleParent, "true" sets attachSingleChild and
                      // "AGG" sets aggregate, in any case. Any other value is ignored.
                      if (loop != null && loop.trim().length() > 0) {
                          if ("FALSE".equalsIgnoreCase(loop))
                              tmpBlockInfo.attachSingleParent = true;
                          else if ("TRUE".equalsIgnoreCase(loop))
                              tmpBlockInfo.attachSingleChild = true;
                          else if (AGGREGATE.equalsIgnoreCase(loop))
                              tmpBlockInfo.setAggregate(true);
                      }

                      Mapping currentMapping = engine.getActiveMapping();
                      // A BLOCK attribute becomes an expression rule with destination
                      // BLOCK_IF_FUNCION_SIGN, attached to the new block and to the active
                      // mapping. createRuleFromFunction then adds rules for its non-constant
                      // arguments.
                      if (blockAttr != null && blockAttr.trim().length() > 0) {
                          tmpBlockInfo.setBlockIf(true);
                          Field sourceField = 
                              engine.createXchgExpression(blockAttr, currentMapping);
                          Field destField = new Field(BLOCK_IF_FUNCION_SIGN, null);

                          Xchg.log.log(0,
                                       new String[] {classname, "parseTemplate", destField.getName()},
                                       "transform.msg.newOutputField");

                          // attach rule
                          Rule newRule = addRule(sourceField, destField, tmpBlockInfo);
                          currentMapping.addRule(sourceField, newRule);
                          createRuleFromFunction(currentMapping, sourceField, tmpBlockInfo);
                      }
                      
                      //Take care user specified block context
                      if (blockContext !=null && blockContext.trim().length() > 0) {
                          log("Take care blockContext: " + blockContext);  
                          
                          // If a single element block context is specified
                          // explicitly, the mapping builder counts the leaf node.
                          // Appending the xpath '/anything' makes the mapping
                          // builder ignore leaves.
                          blockContext = blockContext + "/anything";
                          
                          // The expression is built with no mapping, and only its context is kept.
                          // That context becomes the block's user-defined context, which
                          // matchBlockContext later tests input against.
                          Field tmpField = 
                              engine.createXchgExpression(blockContext, null);
                          tmpBlockInfo.blockContext = tmpField.context;
                          tmpBlockInfo.userDefineBlockContext = true;
                      }

                      // The BLOCK_CLOSE branch later returns to this block through
                      // getZParentBlock, so the link made here is what lets blocks close in order.
                      curBlockInfo.addZChildBlock(tmpBlockInfo);

                      // A sorted or unique block sets attachSingleParent on its parent and every
                      // ancestor above it, through setLoopFalse.
                      if (tmpBlockInfo.needSortOrUnique()) {
                          log("setLoopFalse(tmpBlockInfo.zParentBlock)");
                          if (tmpBlockInfo.zParentBlock != null)
                              setLoopFalse(tmpBlockInfo.zParentBlock);
                      }
                      
                      // Later maps, until the matching BLOCK_CLOSE, go into this block.
                      curBlockInfo = tmpBlockInfo;
                  } // end of if (BLOCK_OPEN)

                  // leaving a block
                  else if (input != null && input.startsWith(BLOCK_CLOSE)) {
                      log("********************** BLOCK_CLOSE ****************");
                      // Moves back to the parent block. An extra close with an empty stack is
                      // ignored by the pop, but blockLevel is still decremented.
                      curBlockInfo = curBlockInfo.getZParentBlock();
                      try {
                          outputContext.pop();
                      }catch (EmptyStackException ese) {}
                      blockLevel--;
                  }
                  // process a field mapping
                  else {
                      String condition = nextElement.getProperty("CONDITION");
                      
                      Mapping currentMapping = engine.getActiveMapping();
                      // A blank or missing input becomes the empty quoted constant, so the output
                      // element still exists.
                      if (input == null || input.trim().length() == 0) {
                          input = "''";
                      }
                      
                      Field sourceField = 
                          engine.createXchgExpression(input, currentMapping);
                      // Resolves the output name against this table. If no field exists, a new
                      // Field is made with a one-element context holding the output name.
                      // Otherwise it is cloned, so each rule gets its own destination object.
                      Field destField =
                          engine.createXchgExpression(output, this);
                      if(destField == null) {
                          List context = new ArrayList();
                          context.add(new XchgElement(output, null, null));
                          destField = new Field(output, context);
                      } else {
                          destField = (Field) destField.clone();
                      }

                      Xchg.log.log(0,
                              new String[] {classname, "parseTemplate", destField.getName()},
                              "transform.msg.newOutputField");

                      // set condition for source field
                      if (condition != null) {
                          // Example: the condition "qty=='5'" yields the field name "qty" and the
                          // value "5".
                          String conditionFieldName = getConditionFieldName(condition);
                          String conditionValue = getConditionValue(condition);
                          Field conditionField = 
                              engine.createXchgExpression(conditionFieldName, currentMapping);
                          // The condition is set on a cloned source, either when the source is the
                          // condition field itself or when it is a plain field already used in
                          // rules. This keeps setCondition off an object that other rules or the
                          // condition share, and the clone is registered with the mapping.
                          if (sourceField == conditionField) {
                              sourceField = (Field) conditionField.clone();
                              currentMapping.addSourceField(sourceField);
                          }
                          else if (!(sourceField instanceof Function)
                                   && currentMapping.isFieldInRules(sourceField)) {
                              Field temField = 
                                  currentMapping.getFieldWithContext(sourceField);
                              sourceField = (Field) temField.clone();
                              currentMapping.addSourceField(sourceField);
                          }
                          sourceField.setCondition(conditionField, conditionValue);
                      }
                      
                      // attach rule
                      Rule newRule = addRule(sourceField, destField, curBlockInfo);
                      currentMapping.addRule(sourceField, newRule);
                      createRuleFromFunction(currentMapping, sourceField, curBlockInfo);
                  } // end of process a field mapping

                  break;
              } // end of switch

              // Updated for every tag, including tags that match no case.
              prevParserState = currentParserState;
          } // end of while get next tag
      } catch (ControlException ce) {
      }

      // Lists the blocks children before parents, with the root last. Example: root T with
      // children A (which holds A1) and B gives [A1, A, B, T]. Each block is filled up just before
      // it is added.
      List tables = new ArrayList();
      createBlockInfo(tables, rootBlock);

      // get ROOT_BLOCK matched context
      List rootContext = new ArrayList();
      // The root block's context is a single element named ROOT_BLOCK_CONTEXT and is not derived
      // from any input element.
      rootContext.add(new XchgElement(ROOT_BLOCK_CONTEXT, null, null));
      rootBlock.setBlockContext(rootContext);
      // Replaces the initial empty list, so getTableBlockInfos and setOutputTree only see blocks
      // after parsing.
      tableStructure = tables;

      log("****************** Dana Output ****************");
      Iterator it = tables.iterator();
      while (it.hasNext()) {
          BlockInfo b = (BlockInfo) it.next();
          b.dump();
      }
      log("****************** Dana Output ****************");
  }


    /**
     * Sets attachSingleParent on the given block and then on each ancestor up to the top. Example:
     * for block C inside B inside root T, called on B it marks B and T.
     */
    protected void setLoopFalse(BlockInfo child)
    {
        child.attachSingleParent = true;
        BlockInfo parent = child.zParentBlock;
        if (parent != null)
            setLoopFalse(parent);
    }

  /** This method returns the name of the input field
   * for a given condition.
   * <p>
   * The format is:  "inputField=='conditionValue'"
   * This method returns the trimmed text before "==".
   * 
   * @param condition the full condition statement.
   * @return the input field name for the condition.
   * @throws TemplateException on parsing error.
   */
  private String getConditionFieldName(String condition) throws TemplateException{
      // Returns the trimmed text before the first "==", so "qty == '5'" gives "qty". A condition
      // without "==" makes substring fail, and that failure becomes a TemplateException.
      String stringToReturn = null;
      try {
          int n = condition.indexOf("==");
          stringToReturn = condition.substring(0, n).trim();
      } catch (Exception e) {
          throw new TemplateException(3,
                                      "transform.msg.conditonParseError",
                                      condition);
      }
      return stringToReturn;
  }

  /**This method returns the value of the condition from a given condition
   * statement.
   * <p>
   * The format is:  "inputField=='conditionValue'"
   * This method returns conditionValue.
   * 
   * @param condition the full condition statement
   * @return the value of the condition (for sub setting)
   * @throws TemplateException on parsing errors.
   */
  private String getConditionValue(String condition) throws TemplateException {
      // Takes the trimmed text after the first "==". A quoted value such as "'5'" loses its quotes
      // and becomes "5". A value with a quote at neither end, such as "5", gives null.
      String roughValue = null;
      try {
          int n = condition.indexOf("==");
          roughValue = condition.substring(n + 2).trim();
      } catch (Exception e) {
          throw new TemplateException(3,
                  "transform.msg.conditonParseError",
                  condition);
      }
      if (roughValue.charAt(0) != CONSTANT_SEPERATOR
          && roughValue.charAt(roughValue.length() - 1) != CONSTANT_SEPERATOR)
          return null;
      else
          return roughValue.substring(1, roughValue.length()-1);
  }

    
    /**Process the supplied input
     * @param element XchgElement containing the new source data
     * @param oldField Field specifying object being replaced
     * @param rulesToProcess Map of rules that should be re-evaluated
     */
    public void newProcessInput(XchgElement element, 
                                Field oldField, 
                                Map rulesToProcess)
        throws TransformException {
        // Decides which blocks this input triggers, depending on whether the element ends the
        // input, ends a block, ends an EDI block, or is a plain field. Rules to re-evaluate are
        // queued in rulesToProcess, keyed by source field. All triggered blocks are then sorted
        // and each one is written to the tree.
        Xchg.log.log(0, 
                new String[] { classname, "processInput", Xchg.str(element)},
                "transform.msg.genericMsg");

        // The distinct blocks to write for this input. Every branch checks contains before adding,
        // except the end-of-block branch, which visits each block only once.
        List uniqueBlocks = new ArrayList();
        
        // if end of input
        if (element.isEndOfInput()) {
            log("#################### isEndOfInput ###################");

            // At end of input, the block of each unwritten rule whose source has a new value is
            // triggered once.
            for (int i=0; i<rulesVector.size(); i++) {
                Rule nextRule = (Rule)rulesVector.get(i);
                
                if (!nextRule.isWritten() &&
                    nextRule.getSourceField().isNewValue() && 
                    !uniqueBlocks.contains(nextRule.getBlockInfo()))
                {
                    nextRule.getBlockInfo().setTrigger(true);
                    uniqueBlocks.add(nextRule.getBlockInfo());
                }
            } // end of for
            Xchg.log.log(0,new String[] { classname,"processInput", "End scope for rules:"},"transform.msg.genericMsg");
        }
        // if it's the end of a block
        else if (element.isEndOfBlock()) {
            log("=================== isEndOfBlock =======================");
            // Every block whose context matches the closing element is triggered. Its plain source
            // fields, not functions or expressions, that lie within the block context are flagged
            // as new and queued.
            Iterator it = tableStructure.iterator();
            while (it.hasNext()) {
                BlockInfo block = (BlockInfo) it.next();
                if (block.matchBlockContext(element)) 
                {
                    List rules = block.getZRules();
                    Iterator it2 = rules.iterator();
                    while (it2.hasNext()) {
                        Rule rule = (Rule) it2.next();
                        if ((! (rule.getSourceField() instanceof Function)) && 
                            (! (rule.getSourceField() instanceof Expression)) && 
                            rule.withinBlockContext) 
                        {
                            rule.getSourceField().setIsNewValue(true);
                            TransformUtils.addToVectorInHash(rule.getSourceField(),
                                                             rule, 
                                                             rulesToProcess,
                                                             false);
                        }
                    }
                    block.setTrigger(true);
                    uniqueBlocks.add(block);
                    log("============= Trigger block " + block.getBlockName() +
                        " ===== by " + element.getName());

                }
            }
            log("@uniqueBlocks len is " + uniqueBlocks.size());
        }
        // if it's the end of an EDI block
        else if (element.isEndOfEDIBlock()) {
            log("=================== isEndOfEDIBlock =======================");
            // Each rule whose context matches queues the fields it matched. Its block is triggered
            // only if the rule has not been written yet.
            for (int i=0; i<rulesVector.size(); i++) {

                Rule nextRule = (Rule)rulesVector.get(i);
                
                ArrayList fieldVec = new ArrayList();
                
                if (nextRule.matchesContext(element.getContext(), fieldVec, false)) 
                {
                    // go through matched fields and add them to appropriate rulesToProcess
                    for (Iterator iter = fieldVec.iterator();iter.hasNext();) 
                    {
                       Field nextField=(Field)iter.next();
                       TransformUtils.addToVectorInHash(nextField, nextRule,
                                                        rulesToProcess, false);
                    }

                    BlockInfo block = nextRule.getBlockInfo();
                    if (!nextRule.isWritten()
                        && (!uniqueBlocks.contains(block)))
                    {
                        block.setTrigger(true);
                        uniqueBlocks.add(block);
                        log("============= Trigger block " + block.getBlockName() +
                            " ================");
                    }
                }
            }

            // An element with no context also adds the table's root block, which is the last entry
            // of tableStructure. The root is added without setting its trigger.
            if (element.getContext() == null || 
                element.getContext().size() < 1) 
            {
                BlockInfo tableBlock = 
                    (BlockInfo) tableStructure.get(tableStructure.size() - 1);

                if (!uniqueBlocks.contains(tableBlock))
                {
                    log("adding table " + tableBlock.blockName);
                    uniqueBlocks.add(tableBlock);
                }
            }
            
            //Add child blocks
            List ubClone = new ArrayList();
            ubClone.addAll(uniqueBlocks);
            for (Iterator ubi = ubClone.iterator(); ubi.hasNext();) {
                BlockInfo nextBlock = (BlockInfo)ubi.next();
                addChildBlocks(nextBlock, uniqueBlocks);
            }
            
            log("@uniqueBlocks len is " + uniqueBlocks.size());
        }
        // just field
        else {
            log("@@@@@@@@@@@@@@@@@@@@@ just field @@@@@@@@@@@@@@@@@@@@@@@@" + element.getName());
            // Plain fields are only handled when a field is being replaced. Candidate rules are
            // found by the element's name in rulesHash.
            if (oldField != null) {
                List ruleVector = (List) rulesHash.get(element.getName());
               
                for (int i = 0; ruleVector != null && i < ruleVector.size(); i++) {
                    Rule rule = (Rule) ruleVector.get(i);
                    List fieldVec = new ArrayList();
                    // A rule applies only if its context matches the element and its source
                    // field's condition matches.
                    if (rule != null
                         && rule.matchesContext(element.getContext(), fieldVec, false) 
                        && (rule.getSourceField().getMatchCondition())) 
                    {
                        // An unwritten rule with a new value triggers its block and is queued. An
                        // already written rule is queued again but triggers nothing.
                        if ((!rule.isWritten()) && 
                            rule.getSourceField().isNewValue()) {

                            Xchg.log.log(0,
                                  new String[] { classname, "processInput", Xchg.str(element), Xchg.str(rule), Xchg.str(rule.getSourceField()), Xchg.str(rule.getDestField())},
                                  "transform.msg.keyRuleInProgress");
                            log(rule.dump());
                
                            BlockInfo triggerBlock = rule.getBlockInfo();
                            if (!uniqueBlocks.contains(triggerBlock)) {
                                triggerBlock.setTrigger(true);
                                uniqueBlocks.add(triggerBlock);
                            }
                  
                            Field srcField = rule.getSourceField();

                            TransformUtils.addToVectorInHash(srcField, rule, 
                                                             rulesToProcess,
                                                             false);
                        }
                        else if (rule.isWritten()) {
                            Field srcField = rule.getSourceField();

                            TransformUtils.addToVectorInHash(srcField, rule, 
                                                             rulesToProcess,
                                                             false);
                        }

                        // Tells the active mapping that new data arrived whenever a matching
                        // rule's source has a new value, whether or not a block was triggered.
                        if (rule.getSourceField().isNewValue())
                            engine.getActiveMapping().isNewValueComesIn = true;
                    }
                } // end of for
            }
            
        }
        
        // sort these blocks
        Collections.sort(uniqueBlocks);
        log("uniqueBlocks len is " + uniqueBlocks.size());

        // Blocks are written in the order produced by BlockInfo's natural sort just before this
        // loop.
        Iterator blocks_i = uniqueBlocks.iterator();
        while (blocks_i.hasNext()) {
            addBlockToTree((BlockInfo) blocks_i.next());
        }
    }

    /**
     * Depth-first over descendants, so the deepest blocks are considered first. A child is added
     * and triggered if it is not already listed and needsToWrite accepts it.
     */
    private void addChildBlocks(BlockInfo block,List uniqueBlocks)  {
        for (Iterator bci=block.getZChildBlocks().iterator(); bci.hasNext();) 
        {
            BlockInfo nextChild=(BlockInfo)bci.next();
            addChildBlocks(nextChild, uniqueBlocks);
            if ( (!uniqueBlocks.contains(nextChild)) && needsToWrite(nextChild))
            {            
                nextChild.setTrigger(true);
                uniqueBlocks.add(nextChild);
                log("============= Trigger child block " + 
                    nextChild.getBlockName() + " ================");
            }            
        }
    }
    
    /**
     * A block with no rules always counts as needing a write. Otherwise it needs one only if some
     * rule is unwritten and has a new source value.
     */
    private boolean needsToWrite(BlockInfo block)  
    {
        
       //Should I write this block?
       //Yes if it has no rules, or if one of its rules is unwritten
       //and has a new value
       Iterator bri=block.getZRules().iterator();
       if (!bri.hasNext())
           return true;
       for (; bri.hasNext();) {
           Rule nextRule = (Rule)bri.next();
           log("Checking rule " + nextRule.getSourceField().getName()
               + " vs. " + nextRule.isWritten()
               + nextRule.getSourceField().isNewValue());
           if (!nextRule.isWritten() && 
               nextRule.getSourceField().isNewValue()) 
           {
               return true;
           }
       }

       return false;
    }

    /**
     * Children first: each untriggered descendant, and then the block itself if untriggered, gets
     * its element added to the tree and is marked triggered. Example: a triggered block P with an
     * untriggered child C adds C's element only.
     */
    private void checkChildBlock(BlockInfo block) throws TransformException {
        List children = block.getZChildBlocks();
        for (int i = 0; i < children.size(); i++) {
            BlockInfo child = (BlockInfo) children.get(i);
            if (!child.isTriggered())
                checkChildBlock(child);
        }
        
        if (!block.isTriggered()) 
        {
            OutputElement outE = makeOutputElement(block);
            outtree.addBlock(outE);
            block.setTrigger(true);
            log("Add checked block to tree " + ((Element)outE).getName());
        }
    }

    /**
     * First writes any untriggered descendants, then clears the triggers of all descendants so the
     * next input starts fresh, and finally writes this block. The block's own trigger is not
     * cleared here.
     */
    private void addBlockToTree(BlockInfo block)throws TransformException {
        checkChildBlock(block);
        resetChildTrigger(block);
        OutputElement outE = makeOutputElement(block);
        outtree.addBlock(outE);
        log("Add block to tree " + ((Element)outE).getName());
    }

    /**
     * Clears descendants only, never the block passed in.
     */
    private void resetChildTrigger(BlockInfo block) {
        List children = block.getZChildBlocks();
        for (int i = 0; i < children.size(); i++) {
            BlockInfo child = (BlockInfo) children.get(i);
            child.setTrigger(false);
            resetChildTrigger(child);
        }
    }

    /**
     * Recurses through function arguments and expression operands, innermost first. Each non-null,
     * non-constant one gets a FUNCION_ARGMENT_SIGN rule in the current block, unless an equal rule
     * exists. Example: for f(a, g(b)) it links a, then b, then g(b).
     */
    private void createRuleFromFunction(Mapping curMapping, Field sourceField, BlockInfo curBlock)
    {
        if (sourceField instanceof Function) {
            Function f = (Function) sourceField;
            List args = f.getArguments();
            
            for (Iterator it = args.iterator(); it.hasNext(); ) {
                Field arg = (Field) it.next();
                createRuleFromFunction(curMapping, arg, curBlock);
                
                // create a rule linking each non-constant argument
                if (arg != null && arg.isConstant() != true) { 
                    Field dest = new Field(FUNCION_ARGMENT_SIGN, null);
                    // Without this check, a field used as an argument twice in one block would get
                    // repeated linking rules.
                    if (! checkDuplicateRule(arg, dest)) {
                        Rule newRule = addRule(arg, dest, curBlock);
                        curMapping.addRule(arg, newRule);
                    }
                }
            }
        }
        
        else if (sourceField instanceof Expression) {
            Expression e = (Expression) sourceField;
            List args = e.getOperands();
            
            for (Iterator it = args.iterator(); it.hasNext(); ) {
                Field arg = (Field) it.next();
                createRuleFromFunction(curMapping, arg, curBlock);
                
                // create a rule linking each non-constant operand
                if (arg != null && arg.isConstant() != true) { 
                    Field dest = new Field(FUNCION_ARGMENT_SIGN, null);
                    if (! checkDuplicateRule(arg, dest)) {
                        Rule newRule = addRule(arg, dest, curBlock);
                        curMapping.addRule(arg, newRule);
                    }
                }
            }
        }
    }

    /**
     * Splits a comma-separated SORT list, so "a,b" gives ["a", "b"]. Null or empty input gives
     * null.
     */
    public String[] getSortFields(String sortNames) {
        if (sortNames != null && sortNames.length() > 0) {
            List sortFieldNames = 
                TransformUtils.split(sortNames, ",");

            String[] nameArray = new String[sortFieldNames.size()];
            sortFieldNames.toArray(nameArray);
            
            return nameArray;
        }
        else return null;
    }

    /**
     * Same comma split as getSortFields, applied to the UNIQUE attribute.
     */
    public String[] getUniqueFields(String uniqueNames) {
        if (uniqueNames != null && uniqueNames.length() > 0) {
            List uniqueFieldNames = 
                TransformUtils.split(uniqueNames, ",");

            String[] nameArray = new String[uniqueFieldNames.size()];
            uniqueFieldNames.toArray(nameArray);

            return nameArray;
        }
        else return null;
    }

    /**
     * Returns BlockInfo.ASCEND or BlockInfo.DESCEND, matching the upper-cased value against
     * BlockInfo's lists. A blank or unrecognised value returns NO_SORT_FLAG.
     */
    public int getSortType(String sortType) {

        if (sortType != null && sortType.trim().length() > 0) {
            sortType = sortType.toUpperCase();
            if (BlockInfo.ascendSorts.contains(sortType))
                return BlockInfo.ASCEND; // ascending
            else if (BlockInfo.descendSorts.contains(sortType))
                return BlockInfo.DESCEND; // descending
        }

        return BlockInfo.NO_SORT_FLAG;
    }

    /**
     * Post-order walk: all children are appended before the current block. This is why the root
     * ends up last in tableStructure.
     */
    private void createBlockInfo(List infoList, BlockInfo curBlock) {
        List children = curBlock.getZChildBlocks();

        for (int i = 0; i < children.size(); i++) {
            BlockInfo child = (BlockInfo) children.get(i);
            createBlockInfo(infoList, child);
        }

        curBlock.fillBlockUp();
        infoList.add(curBlock);
    }


    /**
     * Looks only at rules with the same source name, then requires both source and destination to
     * be equal by equals. If no rule has that name, the result is false.
     */
    private boolean checkDuplicateRule(Field sourceField, Field destField) {
        String sourceName;
        Field src, dest;
        Rule rule;
        List ruleVec;
        
        sourceName = sourceField.getName();
        
        if ((ruleVec = (List)rulesHash.get(sourceName)) != null) {
            for (Iterator it = ruleVec.iterator(); it.hasNext(); ) {
                rule = (Rule) it.next();

                src = rule.getSourceField();
                dest = rule.getDestField();
                if (src.equals(sourceField) && dest.equals(destField))
                    return true;
            }
            return false;
        }
        else
            return false;
    }

    /**Create a new Rule 
     * @param sourceField Field to new rule's source
     * @param destField Field to new rule's destination
     * @return created Rule.
     */
    private Rule addRule(Field sourceField, Field destField, BlockInfo block) {
        // Registers the rule in four places: rulesHash by source name, rulesVector in creation
        // order, the block's rule list, and the rule's back-reference to its block.
        Xchg.log.log(0,
                     new String[] {classname, "addRule", sourceField.getName(), destField.getName()}, null);
        Rule rule = new Rule(sourceField, destField);
        newAddRuleToHash(sourceField, rule);
        rulesVector.add(rule);
        block.addRule(rule);
        rule.setBlockInfo(block);
        return rule;
    }

    /**
     * Builds one element named after the block, in the order given by getRulesAndBlocks. A rule
     * adds a child named after its destination that holds a safeFunctionCopy of its source. A
     * nested block adds an empty element with the block's name. Every rule is marked written,
     * including argument-link rules that add no element.
     */
    private OutputElement makeOutputElement(BlockInfo block)throws TransformException {
        OutputElement parent=new OutputElement(block.getBlockName());
        OutputElement childElement=null;
        
    
        for (Iterator it=block.getRulesAndBlocks().iterator(); it.hasNext();){
            Object obj=it.next();
            // if it's a rule 
            if (obj instanceof Rule) {
                Rule nextRule = (Rule) obj;
                String nextName = nextRule.getDestField().getName();
                if (! nextName.equals(FUNCION_ARGMENT_SIGN)) {
                    childElement = new OutputElement(nextName);
                    Field newField = nextRule.getSourceField().safeFunctionCopy();
                    childElement.addContent(newField);
                    ((Element)parent).addContent(childElement);
                    log("add child " + ((Element)childElement).getName() + " to " + ((Element)parent).getName());
                }
                nextRule.setAllWritten();
            }
            // if it's a block
            else if (obj instanceof BlockInfo){
                BlockInfo nextBlock = (BlockInfo)obj;
                childElement = new OutputElement(nextBlock.getBlockName());
                ((Element)parent).addContent(childElement);
                log("add block " + nextBlock.getBlockName() + " to " + ((Element)parent).getName());
            }
        }
        
        return parent;
    }

    /**
     * Prints only when Xchg.isZLog is set, and goes straight to standard output.
     */
    public void log(String str) {
        if (Xchg.isZLog)
            System.out.println(str);
    }
    
    /**
     * Appends to the existing list for the source name, or starts a new list of capacity one. The
     * put is harmless when the list already exists.
     */
    private void newAddRuleToHash(Field field, Rule rule) {
        try {
            String sourceName = field.getName();
            List ruleVec;
            if ((ruleVec = (List) rulesHash.get(sourceName)) == null)
                ruleVec = new ArrayList(1);

            ruleVec.add(rule);
            rulesHash.put(sourceName, ruleVec);
        }catch (NullPointerException npe) {}
    }

    public Xchg getEngine() {
        return engine;
    }

    /**
     * Compares each non-function source's context with the first one found. With no non-function
     * sources the result is true.
     */
    public boolean isAllSourceFieldsWithSameContext() {
        List initContext = null;
        for (Iterator it = rulesVector.iterator(); it.hasNext(); ) {
            Rule rule = (Rule) it.next();
            Field src = rule.getSourceField();
            if (!(src instanceof Function)) {
                if (initContext == null)
                    initContext = src.getContext();
                else if (BlockInfo.compareContext(initContext, src.getContext()) == false)
                    return false;
            }
        }
        return true;
    }

    /**
     * Returns false if any block sorts, is unique, aggregates or attaches single children, or if a
     * block other than a first-level one attaches a single parent. Example: LOOP="false" on a
     * level-2 block makes it false.
     */
    public boolean checkBlockAttributes() {
        BlockInfo block = null;
        for (Iterator it = tableStructure.iterator(); it.hasNext(); ) {
            block = (BlockInfo) it.next();
            if (block.needSort ||
                block.needUnique ||
                block.aggregate ||
                block.attachSingleChild)
                return false;
            if (block.attachSingleParent && block.blockLevel != 1)
                return false;
        }
        return true;
    }

    /**Returns the rootWrapper.
     * @return boolean rootWrapper.
     */
    public boolean getRootWrapper() {
        return rootWrapper;
    }

    /**
     * Get the map of recortypes (output fields to recordtypes).
     * @return recordTypes
     */
    public Map getRecordTypes() {
        // Returns the live map, keyed by block output name as filled during parsing.
        return recordTypes;
    }

    /**
     * Holds only the UNIQUE list of the last block that was opened.
     */
    public String[] getUniqueFields() {
        return uniqueFieldsArray;
    }

    /**
     * Gives an empty string when the template had no ACCESS tag.
     */
    public String getAccess() {
        return (databaseAccessPolicy != null)?
                databaseAccessPolicy.toUpperCase():"";
    }

    /**
     * Children come before parents, with the root last. Before parsing completes this is an empty
     * list.
     */
    public List getTableBlockInfos() {
        return this.tableStructure;
    }
}
