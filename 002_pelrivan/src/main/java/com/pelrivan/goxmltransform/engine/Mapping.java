package com.pelrivan.goxmltransform.engine;

import com.pelrivan.goxmltransform.engine.output.IXchgOutput;
import com.pelrivan.goxmltransform.engine.output.OutputFormatter;
import com.pelrivan.util.TransformUtils;
import com.pelrivan.util.XMLElement;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The <CODE>Mapping</CODE> class provides an implementation of
 * <CODE>FieldStore</CODE> for storage of Fields (both input and output)
 * provided by the template file which configures how the translation is to
 * take place.  The transformation input is communicated to the
 * <CODE>Mapping</CODE> instance through the process() method, and the results
 * of the transformation are written through an <CODE>IXchgOutput</CODE>
 * object.
 */
public class Mapping implements FieldStore {
  /** label for the output format of the target **/
  protected static final String TARGETFORMAT = "TARGET@FORMAT";
  /** label for the target output mode **/
  protected static final String TARGETMODE = "TARGET@MODE";
  /** label for the way to build the target output structure **/
  protected static final String TARGETSTRUCTURE = "TARGET@STRUCTURE";
  /** label for the input source format **/
  protected static final String SOURCEFORMAT = "SOURCE@FORMAT";
  /** label for the target root **/
  protected static final String TARGETROOT = "TARGET@ROOT";
  /** class used for output to a file **/
  protected static final String FILE_OUTPUT_CLASS =
    "com.pelrivan.goxmltransform.engine.output.FileOutput";
  /** Xchg engine **/
  private Xchg engine;
  /** the configuration hashtable for the input from the template **/
  protected Map inputConfigHash;
  /** the configuration hashtable for the output from the template **/
  protected Map outputConfigHash;
  /** <code>String</code> map to condition field's List**/
  private Map conditionMap;
  /** <code>String</code> field is to mark current condition field **/
  private String flagField;
  /** <code>Map</code> pendingListMap to hold input elements **/
  private Map pendingListMap = new HashMap();
  /** <code>List</code> curConditionList is current condition field list**/
  private List curConditionList;
  /** the hash of Field objects by name of the sources from the template **/
  private Map sourceFields;
  /** fields mapped to rules for use by rule based translation **/
  private Map fieldsToRulesHash;
  /** dumps of fields that occur more than once **/
  private List duplicatedFields = new ArrayList();
  /** the Vector of Table objects from the template **/
  private List tables;
  /** the table count**/
  private int tableCount = 0;
  /** the formatter which contains the chosen ouput format data **/
  private OutputFormatter formatter = null;
  private Class formatterClass = null;
  /** the previous parser state allows us to process language correctly. **/
  private int prevParserState = -1;
  /** Class name **/
  private static final String classname = Mapping.class.getName();
  /** every Mapping instance must have an output, for write() **/
  private IXchgOutput output = null;
  /** whether or not this mapping defines a pipeline scheme **/
  protected boolean hasPipeline = false;
  /** whether or not this mapping defines multiple input **/
  protected boolean multipleInput = false;
  /** whether or not input from goxmldb is set true **/
  protected boolean goxmlDBInput = false;
  /** input content including xml content, edi content, and etc..**/
  protected String inputContent = null;
  /** whether or not saving input content**/
  protected boolean saveInputContent = false;
  /** whether new value comes in or not**/
  protected boolean isNewValueComesIn = false;
  /** constructors **/
  public Mapping(XchgTemplateParser parser) throws TemplateException {
    Xchg.log.log(
      0,
      new String[] { classname, "constructor", Xchg.str(parser)},
      null);
    // init must run before parsing, which fills sourceFields and tables.
    init();
    parseTemplate(parser);
  }

  public Mapping() {
    Xchg.log.log(0, new String[] { classname, "constructor"}, null);
    init();
  }

  public Mapping(Xchg engine) {
    this.engine = engine;
    Xchg.log.log(0, new String[] { classname, "constructor"}, null);
    init();
  }

  /** Initialize internal data structures **/
  private void init() {
    sourceFields = new HashMap();
    fieldsToRulesHash = new HashMap();
    tables = new ArrayList();
    tableCount = 0;
    // whichTable is static, so creating any Mapping resets the counter for all Tables.
    Table.whichTable = 0;
  }

  /** <code>FieldStore</code> methods **/
  public void addSourceField(Field newField) {
    List fieldVec = (List) sourceFields.get(newField.getName());
    if (fieldVec == null) {
      fieldVec = new ArrayList();
    }
    // Fields sharing a name are kept in one list in insertion order, so duplicates are retained.
    fieldVec.add(newField);
    sourceFields.put(newField.getName(), fieldVec);
  }

  public Field getFieldWithContext(Field otherField) {
    return getFieldWithContext(otherField.getName(), otherField.getContext());
  }
  // this method returns the Field object requested from the field cache,
  // or null if no field with a matching context and condition is found
  public Field getFieldWithContext(String item, List context) {
    Field fieldToReturn = null;
    if (item != null) {
      List vFields = (List) sourceFields.get(item);

      if (vFields != null) {
        for (int i = 0; i < vFields.size(); i++) {
          // The first field in list order that matches name, context and condition wins.
          if (item.equals((fieldToReturn = (Field) vFields.get(i)).getName())) {
            if (fieldToReturn.matchesContext(context, null, false, false)) {
              if (fieldToReturn.getMatchCondition()) {
                return fieldToReturn;
              }
            }
          }
        }
        return (Field) null;
      }
    }
    return (Field) null;
  }

  /**
   * Never returns null; an unknown name or no match gives an empty list.
   */
  public List getFieldsWithContext(String item, List context) {
    List Fields = new ArrayList();
    Field fieldToReturn = null;
    if (item != null) {
      List vFields = (List) sourceFields.get(item);

      if (vFields != null) {
        for (int i = 0; i < vFields.size(); i++) {
          if (item.equals((fieldToReturn = (Field) vFields.get(i)).getName())) {
            if (fieldToReturn.matchesContext(context, null, false, false)) {
              if (fieldToReturn.getMatchCondition()) {
                Fields.add(fieldToReturn);
              }
            }
          }
        }
        return Fields;
      }
    }
    return Fields;
  }
  /** replaceFieldWithContext will copy the replaceField's value into 
   * the sourceFields Vector's identical field with context**/
  private void replaceFieldWithContext(Field oldField, Field newField) {
    Field fieldToReplace = null;
    if (newField.getName() != null) {
      // The rule list moves from the old key to the new one, so fieldsToRulesHash stays keyed by
      // the Field objects now stored in sourceFields.
      Object ruleVec = fieldsToRulesHash.get(oldField);
      fieldsToRulesHash.remove(oldField);
      fieldsToRulesHash.put(newField, ruleVec);
      List vFields = (List) sourceFields.get(newField.getName());
      if (vFields != null) {
        for (int i = 0; i < vFields.size(); i++) {
          fieldToReplace = (Field) vFields.get(i);
          if (fieldToReplace.equals(newField)) {
            // Equality is decided by Field.equals, so the stored field is swapped even though it
            // is a different object.
            vFields.set(i, newField);
            fieldToReplace =
              getFieldWithContext(newField.getName(), newField.getContext());
          }
        }
      }
    }
  }

  public Field getFieldForLookup(String item, List context) {
    Field fieldToReturn = null;
    if (item != null) {
      List vFields = (List) sourceFields.get(item);
      if (vFields != null) {
        for (int i = 0; i < vFields.size(); i++) {
          fieldToReturn = (Field) vFields.get(i);
          if (fieldToReturn.getName().equals(item)) {
            if (fieldToReturn.matchesLookupContext(context)) {
              // Condition fields are never returned by a lookup.
              if (!(fieldToReturn.getIsCondition())) {
                return fieldToReturn;
              }
            }
          }
        }
        return (Field) null;
      }
    }
    return (Field) null;
  }

  public Field getField(String name, List context) {
    return getFieldForLookup(name, context);
  }
  public boolean storeField(Field field) {
    if ((sourceFields != null) && !(sourceFields.containsValue(field))) {
      addSourceField(field);
      return true;
    }
    return false;
  }

  public Map getInputConfigHash() {
    return inputConfigHash;
  }

  public Map getOutputConfigHash() {
    return outputConfigHash;
  }
  /**
   * Throws if the template set no output FORMAT.
   */
  protected String getOutputFormat() {
    return ((String) outputConfigHash.get("FORMAT")).toUpperCase();
  }

  public void dumpSourceFields() {
    // print every source field to stderr
    Iterator keyIt = sourceFields.keySet().iterator();
    Field nextF;
    Iterator fieldIt;
    while (keyIt.hasNext()) {
      fieldIt = ((List) sourceFields.get(keyIt.next())).iterator();
      while (fieldIt.hasNext()) {
        nextF = (Field) fieldIt.next();
        System.err.println(
          "F :"
            + nextF.stringContext()
            + ", "
            + nextF.getName()
            + ","
            + nextF.getValue()
            + " MatchCondition :"
            + nextF.getMatchCondition()
            + " conditionValue : "
            + nextF.getConditionValue());
      }
    }
  }

  protected String getInputFormat() {
    return ((String) inputConfigHash.get("FORMAT")).toUpperCase();
  }

  /**
    * Returns a class initialized from its name.
    * @throws TransformException for load errors
    */
  private Class loadClass(String clazz) throws TransformException {
    try {
      Class classToLoad = Class.forName(clazz);
      return classToLoad;
    } catch (ClassNotFoundException cnfe) {
      throw new TransformException(
        4,
        "transform.msg.classNotFound",
        new String[] { clazz });
    }
  }
  /**
    * Returns a class initialized from a class instance.
    * For instance construction, a null value is returned
    * and an error is entered into the transformation log
    * file.
    */
  private Object loadInstance(Class classToLoad) {
    // The engine is the only constructor argument, so a loaded class needs a public constructor
    // taking exactly an Xchg.
    Object[] paramArray = { engine };
    return loadInstance(classToLoad, paramArray);
  }

  /**
    * Returns a class instance constructed with the
    * object parameters
    */
  private Object loadInstance(Class classToLoad, Object[] params) {
    try {
      if (params.length < 1) {
        return classToLoad.newInstance();
      } else {
        Class[] paramClasses = new Class[params.length];
        for (int i = 0; i < params.length; i++) {
          // getConstructor needs a constructor declared with exactly these runtime classes. One
          // taking a supertype or interface is not found; the failure is logged and null is
          // returned.
          // A null argument can only be the engine, so it is matched as an Xchg.
          paramClasses[i] = params[i] != null ? params[i].getClass() : Xchg.class;
        }
        // now that we have all the parameter classes we can
        // declare the constructor
        Constructor constructor = classToLoad.getConstructor(paramClasses);
        // now we can construct the instance object
        return constructor.newInstance(params);
      }
    } catch (IllegalAccessException iae) {
      Xchg.log.log(
        2,
        new String[] { classname, "loadInstance", classToLoad.getName()},
        "transform.msg.classNotAccessible");
    } catch (InvocationTargetException ite) {
      Xchg.log.log(
        2,
        new String[] { classname, "loadInstance", classToLoad.getName()},
        "transform.msg.classNotConstructable");
    } catch (InstantiationException ie) {
      Xchg.log.log(
        2,
        new String[] { classname, "loadInstance", classToLoad.getName()},
        "transform.msg.classNotInstantiable");
    }
    catch (NoSuchMethodException nsme) {
      Xchg.log.log(
        2,
        new String[] {
          classname,
          "loadInstance",
          classToLoad.getName(),
          new Integer(params.length).toString()},
        "transform.msg.classNotInstantiable");
    }

    // Every reflective failure ends here, so callers get null instead of an exception.
    return null;
  }
  /**
    * Iterates over all the rules, aggregating a list of input fields
    * which are used for declaration of input compounds.
    *
    * @param vRules the vector to be populated by the list of rules
    * (note that this structure is populated, not returned)
    */
  public void getInputMapFields(List vRules) {
    Iterator table_it = tables.iterator();
    while (table_it.hasNext()) {
      vRules.add(((Table) table_it.next()).getInputMapFields());
    }
  }

  /**
    * Composes a reference string for a field object.
    *
    * @return String containing the reference or null
    */
  private String getReference(Field field) {
    if (field == null)
      return null;
    return field.getClass().getName()
      + "@"
      + Integer.toHexString(field.hashCode());
  }

  /**
    * indexes a rule by field
    */
  protected void addRule(Field field, Rule rule) {

    List subfields = new ArrayList();
    field.addAllFields(subfields);
    Iterator field_it = subfields.iterator();
    Field nextField;
    while (field_it.hasNext()) {
      nextField = (Field) field_it.next();
      TransformUtils.addToVectorInHash(
        nextField,
        rule,
        fieldsToRulesHash,
        false);
    }
  }

  /**
    * <CODE>Mapping</CODE> processing of elements.
    * @throws a transform exception
    */
  void processElement(XchgElement element)
    throws IOException, TransformException {

    Xchg.log.log(
      0,
      new String[] { classname, "process", Xchg.str(element)},
      "transform.msg.genericMsg");
    // Start elements are ignored; work starts at the end element.
    if (element.getIsStart()) {
      return;
    }
    
    Field curField;
    // Elements whose field appears more than once with the same dump are fed to every matching
    // field, not only to the first one getFieldWithContext would return.
    if(duplicatedFields.indexOf(element.dumpWithoutValue()) != -1)
    {
      List curFields = getFieldsWithContext(element.getName(),element.getContext());
      for ( int i = 0; i <  curFields.size() ; i++) 
      {
        Field curField1 = (Field)curFields.get(i);
    		// process element for this Field object
        processElementTrigger(element,curField1);
      }
      
      //copy elemnet's value to these same fields.
      curFields = getFieldsWithContext(element.getName(),element.getContext());
      // Looked up again because the trigger may have swapped these Field objects in sourceFields
      // for new ones. Writing to the earlier references would not reach the stored fields.
      for ( int i = 0; i <  curFields.size() ; i++) 
      {
        Field curField1 = (Field)curFields.get(i);
        log("condition side replaceField is :"+curField1.dumpWithoutValue());
        log("condition side old value is :"+curField1.getValue());
        log("condition side new value is :"+element.getValue());
        curField1.setValue(element.getValue());
        //after copying values, the flag 'isNewValue' should be set true.
        curField1.setIsNewValue(true);
      }
      return;    	
    }
    else
    {
		// look up the field in the Mapping's field cache
		curField =
		getFieldWithContext(element.getName(), element.getContext());
		processElementTrigger(element,curField);
		
		//copy the element's value to these same fields. 
    	curField = getFieldWithContext(element.getName(), element.getContext());
    	// Same fresh lookup as in the duplicated branch. The value is set only after the tables
    	// have seen the element, and the isNewValue flag marks it for the next trigger.
    	if (curField != null ) {
			// reset the replace field's value to the new value
			curField.setValue(element.getValue());
			//after copying values, the flag 'isNewValue' should be set true.
			curField.setIsNewValue(true);
		}
    }
  }
  void processElementTrigger(XchgElement element,Field curField)
    throws IOException, TransformException {
    // nothing to do unless a field matched or a block or the input ended
    if (curField != null
    		|| element.isEndOfBlock()
            || element.isEndOfInput()
            || element.isEndOfEDIBlock()) {
      int i = 0;

      // iterate across the tables, processing input
      Map modifiedRulesHash = new HashMap();
      Iterator table_i = tables.iterator();
      while (table_i.hasNext()) {
        i++;
        Xchg.log.log(
          0,
          new String[] {
            Xchg.str(element),
            new Integer(i).toString()},
          "transform.msg.mappingElement");
        Table table = (Table) table_i.next();
        // Each table adds the fields whose rules it touched to modifiedRulesHash. They are read
        // afterwards in hash order, not table order.
        table.newProcessInput(element, curField, modifiedRulesHash);
      }

      // at the end of input every field's rules are notified
      if (element.isEndOfInput())
        modifiedRulesHash = fieldsToRulesHash;

      // begin the business of notifying rules of field changes
      // get the array of input fields affected
      Field[] allInputFields = new Field[0];
      // At end of input this takes the keys of fieldsToRulesHash itself, so every field with rules
      // is considered.
      allInputFields =
        (Field[]) modifiedRulesHash.keySet().toArray(allInputFields);
      // now, iterate through the array making the appropriate changes
      // to those rules
      for (i = 0; i < allInputFields.length; i++) {
        Field replaceField = allInputFields[i];
        log("replaceField is :"+replaceField.dumpWithoutValue());
        log("replaceField value is :"+replaceField.getValue());
        log("replaceField conditionValue is :"+replaceField.getConditionValue());
        // Only fields flagged as new are replaced. The replacement keeps name, context, condition
        // and condition value but not the value, and is created with the flag cleared.
        if (replaceField.isNewValue()) {
          // construct the new field, using all but the value of the "get"
          // field
          Field withField =
            new Field(
              replaceField.getName(),
              replaceField.getContext(),
              replaceField.getCondition(),
              replaceField.getConditionValue(),
              replaceField.getIsCondition());
          // reset the replace field's value flag to false (by definition
          // there is going to be a new value for this field
          withField.setIsNewValue(false);
          // log the replacement
          Xchg.log.log(
            0,
            new String[] { withField.getName(), withField.getValue()},
            "transform.msg.resetField");
          // walk the rules which depend on this field
          try {
            // A field referenced by no rule gives null here. The resulting NullPointerException is
            // caught below and only logged, and the field is still replaced afterwards.
            Iterator rule_i =
              ((List) modifiedRulesHash.get(replaceField)).iterator();
            while (rule_i.hasNext()) {
              Rule nextRule = (Rule) rule_i.next();
              nextRule.replace(withField);
              // set the changed value on the target for downstream generators
              // that mimic table behavior
              nextRule.setChanged(withField);
              // update related rules when a new value for the referenced field came in
              if (isNewValueComesIn) {
                updateAllRelatedRules(nextRule, element);
              }

            }
          } catch (NullPointerException npe) {
            // we've found a field which is referenced in no rules
            Xchg.log.log(
              0,
              new String[] { "No rules for field " + replaceField.getName()},
              "transform.msg.genericMsg");
          }
          // end of the business of field replacement in rules
          // now we replace the old field (and it's new value) with the
          // new one in the fieldsToRulesHash
          replaceFieldWithContext(replaceField, withField);
        }
        isNewValueComesIn = false;
      }
    }
  }

  protected void updateAllRelatedRules(Rule referRule, XchgElement element) {
    Field srcField = referRule.getSourceField();
    Iterator table_i = tables.iterator();
    while (table_i.hasNext()) {
      Table table = (Table) table_i.next();
      // Rules are looked up by source field name in each table.
      List ruleList = (List) table.rulesHash.get(srcField.getName());
      if (ruleList == null) {
        return;
      }
      Iterator it = ruleList.iterator();
      Rule rule;
      while (it.hasNext()) {
        rule = (Rule) it.next();
        // for rules have the same value and same context
        if (rule != referRule
          && rule.matchesContext(srcField.getContext(), new ArrayList(), false)
          && !rule.isWritten()) {
          // Only source fields whose condition currently matches take the element's value.
          if (rule.getSourceField().getMatchCondition()) {
            rule.getSourceField().setValue(element.getValue());
          }
        }
      }

    }

  }
  /**
    * Mapping reset.
    */
  void reset() {
    // reset clears field state as well as tables; clear() below touches tables only.
    Xchg.log.log(0, new String[] { classname, "reset"}, null);
    Iterator fields_i = sourceFields.values().iterator();
    while (fields_i.hasNext()) {
      List fieldVec = (List) fields_i.next();
      Iterator field_i = fieldVec.iterator();
      while (field_i.hasNext()) {
        Field field = (Field) field_i.next();
        field.reset();
      }
    }

    Iterator tables_i = tables.iterator();
    while (tables_i.hasNext()) {
      Table table = (Table) tables_i.next();
      table.resetAll();
    }
  }

  /**
    * Clears all tables.
    */
  void clear() {
    Iterator tables_i = tables.iterator();
    while (tables_i.hasNext()) {
      Table table = (Table) tables_i.next();
      table.clear();
    }
  }
  /**
    * set the output
    */
  void setOutput(IXchgOutput otherOutput) {
    Xchg.log.log(
      0,
      new String[] { classname, "setOutput", Xchg.str(otherOutput)},
      null);
    output = otherOutput;
  }

  public IXchgOutput getOutput() {
    Xchg.log.log(
      0,
      new String[] { classname, "getOutput", Xchg.str(output)},
      null);
    return output;
  }
  
  public boolean isFieldInRules(Field curField){
  	return fieldsToRulesHash.containsKey(curField);
  }

  /**
    * Sets a file output named after the file name and the output format.
    */
  void setOutput(String fileName) throws TransformException {
    Xchg.log.log(
      0,
      new String[] { classname, "setOutput", fileName},
      null);
    String format = getOutputFormat();

    Class outputClass = loadClass(FILE_OUTPUT_CLASS);
    try {
      // The extension is the upper-cased output format; for example, "orders" with format xml
      // gives the file "orders.XML".
      File outputFile = new File(fileName + "." + format);
      Object[] params = new Object[] { outputFile };

      output = (IXchgOutput) loadInstance(outputClass, params);

    } catch (Exception e) {
      throw new TransformException(
        4,
        "transform.msg.outputFileProblem",
        new String[] { classname, fileName });
    }
  }

  /** this method will load an output formatter to prepare for output
   *  @throws an exception if we cannot find a suitable formatter
   */
  private void loadNewFormatter() throws TransformException {

    // The class is resolved once per Mapping; every call still builds a fresh formatter instance.
    if (formatterClass == null) {
      String format = getOutputFormat();
      String toGoxmldb =
        (String) outputConfigHash.get("GOXMLDB");
      // XML with GOXMLDB set to true (any case) is routed to the GOXMLDB formatter, and
      // IWAYXMLEMBEDDEDREQUEST reuses the XML formatter. TAB's formatter is named TabOutputFormatter.
      if ((format.equals("XML"))
        && (toGoxmldb != null)
        && toGoxmldb.toUpperCase().equals("TRUE")) {
        format = "GOXMLDB";
      } else if (format.equals("IWAYXMLEMBEDDEDREQUEST")) {
        format = "XML";
      } else if (format.equals("TAB")) {
        format = "Tab";
      }

      // Example: FORMAT "csv" loads com.pelrivan.goxmltransform.engine.output.CSVOutputFormatter,
      // so formatter class names must start with the upper-case format.
      StringBuffer formatterName = new StringBuffer(64);
      formatterName.append("com.pelrivan.goxmltransform.engine.output.");
      formatterName.append(format);
      formatterName.append("OutputFormatter");
      formatterClass = loadClass(formatterName.toString());
    }
    formatter = (OutputFormatter) loadInstance(formatterClass);
    if (formatter == null) {
      throw new TransformException(
        4,
        "transform.msg.outputFileProblem");
    }

  }

  /**
    * 
    * Output for the header Pipeline
    * 
    */

  void startWrite() throws TransformException {
    Xchg.log.log(0, new String[] { classname, "write"}, null);

    if (formatter == null) {
      loadNewFormatter();
    }
    try {
      BufferedWriter writer = output.getWriter();
      // The formatter is configured before the header is written. continueWrite and endWrite use
      // it without loading it, so startWrite must come first.
      formatter.configure(outputConfigHash);
      formatter.writeHeader(writer);
    } catch (IOException ioe) {
      throw new TransformException(
        3,
        "transform.msg.mappingWriteException",
        new String[] { ioe.getMessage()});
    }

  }

  /**
    * 
    * 
    * Output for the body Pipeline
    */
  void continueWrite() throws TransformException {
    try {
      Table table;
      BufferedWriter writer = output.getWriter();
      Iterator tables_i = tables.iterator();
      while (tables_i.hasNext()) {
        table = (Table) tables_i.next();
        table.closeTable();
        if (table.getOutputTree().getBuildedTree() != null) {
          formatter.writeTable(table, writer);
          // Flushed after each table so output leaves the writer as each block is completed.
          writer.flush();
        }

        // The builder is reset whether or not anything was written, so the next block starts from
        // an empty tree.
        table.getOutputTree().resetBuilder();

      }

    } catch (IOException ioe) {
      throw new TransformException(
        3,
        "transform.msg.mappingWriteException",
        new String[] { ioe.getMessage()});
    }

  }
  /**
    * 
    * Output for the footer Pipeline.
    * 
    */
  void endWrite() throws TransformException {
    try {
      BufferedWriter writer = output.getWriter();

      formatter.writeFooter(writer);
      writer.flush();
    } catch (IOException ioe) {
      throw new TransformException(
        3,
        "transform.msg.mappingWriteException",
        new String[] { ioe.getMessage()});
    }

  }

  /**
    * 
    * Output mapping results to specified output format.
    * 
    */
  void write() throws TransformException {
    Xchg.log.log(0, new String[] { classname, "write"}, null);

    // close up tables that are still open
    Iterator tables_i = tables.iterator();
    while (tables_i.hasNext()) {
      Table table = (Table) tables_i.next();
      table.closeTable();
    }

    BufferedWriter writer = output.getWriter();

    if (formatter == null) {
      loadNewFormatter();
    }
    // now, ask the formatter to write each table's output tree
    try {
      Table table;
      tables_i = tables.iterator();
      while (tables_i.hasNext()) {
        table = (Table) tables_i.next();
        // pipelined tables are not written here
        if (!table.canPipeline) {
          if (table.getOutputTree().getBuildedTree() != null) {
            formatter.writeTable(table, writer);
          }
        }
        // Reset for every table, pipelined ones included.
        table.getOutputTree().resetBuilder();
      }
      writer.flush();
    } catch (IOException ioe) {
      throw new TransformException(
        3,
        "transform.msg.mappingWriteException",
        new String[] { ioe.getMessage()});
    }
  }
  /**
    * Written mapping results to specified output format.
    */
  void write(IXchgOutput otherOutput) throws TransformException {
    output = otherOutput;
    write();
  }
  /**
    * parse the meta information in the template
    */
  void parseTemplate(XchgTemplateParser parser) throws TemplateException {
    Xchg.log.log(
      0,
      new String[] { classname, "parseTemplate", Xchg.str(parser)},
      null);
    // get the next object (tag or string)
    XMLElement nextElement = null;
    Map currentConfigHash = null;
    try {
      parser.mark();
      while ((nextElement = parser.getNextTag()) != null) {
        // Tag names are upper-cased first, so template tag case does not matter.
        int currentParserState =
          parser.getTagIDForName(nextElement.getTagName().toUpperCase());
        switch (currentParserState) {
          // start of the input configuration
          case XchgTemplateParser.INPUT :
            {
              inputConfigHash = new HashMap();
              String inputFormat = nextElement.getProperty("FORMAT");
              inputConfigHash.put("FORMAT", inputFormat);
              currentConfigHash = inputConfigHash;
              break;
            }
          // a NAME/VALUE parameter of the current configuration
          case XchgTemplateParser.PARAMETER :
            {
              // first we get the NAME attribute
              String name = nextElement.getProperty("NAME");
              String value = nextElement.getProperty("VALUE");
              // Names are upper-cased and values kept as given. A parameter must follow an input
              // or output configuration tag, since currentConfigHash is null before one.
              currentConfigHash.put(name.toUpperCase(), value);
              break;
            }
          // start of the output configuration
          case XchgTemplateParser.OUTPUT :
            {
              outputConfigHash = new HashMap();
              String outputFormat = nextElement.getProperty("FORMAT");
              outputConfigHash.put("FORMAT", outputFormat);
              currentConfigHash = outputConfigHash;
              break;
            }

          case XchgTemplateParser.MAPSTRUCTURE :
            {
              // Both checks read inputConfigHash, so the input configuration must come before this
              // tag.
              checkMultipleInput();
      		  checkGoxmlDBInput();
              break;
            }

          case XchgTemplateParser.TABLE :
            {
              if (!(prevParserState == XchgTemplateParser.MAPSTRUCTURE
                  || prevParserState == XchgTemplateParser.TABLE)) {
              }

              // The Table reads its own part of the template from the same parser.
              Table table = new Table(parser,engine );
              tables.add(table);
              break;
            }
          default :
            break;
        }
        prevParserState = currentParserState;
      }
    } catch (ControlException ce) {
      // this just means we've reached the end of the template
    }
  
   
    // canPipeline and rootWrapper are settled before each table sets up its output tree.
    checkPipeline();
    Table tab;
    Iterator it = tables.iterator();
    while (it.hasNext()){
      tab = (Table) it.next();
      log("Table " +(tab.canPipeline?"can":"can not")+ " pipeline.");
      tab.setOutputTree();
    }
    
    // conditionMap is built only here, and process() reads it, so the template must be parsed
    // before any input arrives.
    setConditionLists();
    if(conditionMap.size()>0)
    {
      // With no conditions duplicatedFields stays empty, so processElement always takes the
      // single-field path.
      setDuplicatedFields();
    }
    
    // log the creation of this mapping
    Xchg.log.log(
      0,
      new String[] { Xchg.str(inputConfigHash), Xchg.str(outputConfigHash)},
      "transform.msg.newMappingComplete");
     

  }

  /** The process(XchgElement element) method receives input elements
   * from the calling application (or any Xchg direct user). 
   * @throws TransformException
   * @throws IOException
   */

  public void process(XchgElement element)
    throws IOException, TransformException {
    try
    {
      // Without condition fields nothing is buffered.
      if (conditionMap.size() <= 0) {
        processElement(element);
      } else {
        Field tag = buildConditionField(element);
        String tagField = getContextNameOfField(tag);
  
        // Reads as (a known condition tag on a start element) or (a block already being buffered).
        // While flagField is set, every element is held back.
        if (conditionMap.containsKey(tagField) && element.getIsStart()
          || flagField != null) {
          List pendingElements;
          // if encounter a new condition
          if (flagField == null) {
            // set the trigger for pending list
            flagField = tagField;
            pendingListMap.put(flagField, new ArrayList());
            curConditionList = (List) conditionMap.get(flagField);
          }
          pendingElements = (List) pendingListMap.get(flagField);
  
          //if condition struts is completed by processing the block tag
          // but ignore the block enclose itself and handle them in recursive calling
          if (tagField.equals(flagField) && element.isEndOfBlock()) {
            pendingElements.add(element);
            //reset trigger to null
            flagField = null;
            // Starts at 1 to skip the buffered start element that opened the block; the closing
            // element added above is replayed last. flagField is already null, so replayed
            // elements go to processElement rather than back into this buffer, unless one of them
            // opens another condition block.
            for (int i = 1; i < pendingElements.size(); i++) {
              XchgElement backElement = (XchgElement) pendingElements.get(i);
              //recursive calling this method to process the condition tag
              process(backElement);
            }
            return;
          }
  
          // a condition field's value is cached before the pending elements
          // are processed
          if (curConditionList.indexOf(
            new Field(element.getName(), element.getContext()))
            != -1
            && (element.getValue() != null)) {
            // Condition values are set as soon as they arrive, before any buffered element is
            // replayed. A condition may therefore appear after the fields it governs within the
            // same block.
            processCondition(element, curConditionList);
          }
          pendingElements.add(element);
  
        } else {
  
          processElement(element);
  
        }
      }
  }

    catch (TransformException e) {
 		// Printed and rethrown unchanged.
 		e.printStackTrace();
    	throw e;
    } 
    catch (IOException e) {
		e.printStackTrace();
    	throw e;
    }
    return;


  }
  
 /** this method is going to process condition fields. 
  *  The conditions' value is cached in the condition list.
  *  
  */
  
  private void processCondition(XchgElement element, List conditionList) {
    Field curField = new Field(element.getName(), element.getContext());
    int n = conditionList.indexOf(curField);
    // The caller has already checked that the field is in the list; an index of -1 would throw
    // here.
    curField = (Field) conditionList.get(n);
    // setting current value to the field so that when transform real fields
    // we can refer this condition to chose target element or target attr
    curField.setValue(element.getValue());
  }
  
  /**	getFormatter will return the formatter of this mapping, which can be used
   *  in stream fashion to get output records in the output format of this mapping
   */
  public OutputFormatter getFormatter() throws TransformException {
    if (formatter == null) {
      loadNewFormatter();
    }
    return formatter;
  }
  
  public List getTablesVector() {
    return tables;
  }
  
  
  public Map getSourceFields() {
    return sourceFields;
  }
  
  
  public void log(String str) {
    if (Xchg.isZLog) {
      System.out.println(str);
    }
  }

  
  
  public List getAllSourceFields() {
    List result = new ArrayList();
    Iterator keyIt = sourceFields.keySet().iterator();
    Field nextF;
    Iterator fieldIt;
    while (keyIt.hasNext()) {
      fieldIt = ((List) sourceFields.get(keyIt.next())).iterator();
      while (fieldIt.hasNext()) {
        nextF = (Field) fieldIt.next();
        result.add(nextF);
      }
    }
    return result;
  }
  /** check if the first table can be written as a pipeline:
  * the input and output formats must allow it, the block attributes
  * must check out and, unless the input is CSV or JDBC, all source
  * fields must be under the same context.
  * */
  private void checkPipeline() {
    // Both FORMAT entries must be present, since the getters upper-case them.
    String inputFormat = getInputFormat();
    String outputFormat = getOutputFormat();
  
    //if input format is EDI, CDF, IDOC or SAP, no pipeline allowed
    if ("EDI".equalsIgnoreCase(inputFormat)
      || "CDF".equalsIgnoreCase(inputFormat)
      || "IDOC".equalsIgnoreCase(inputFormat)
      || "SAP".equalsIgnoreCase(inputFormat)) {
      return;
    }
  
    //if output is EDI, no Pipeline allowed
    if ("EDI".equalsIgnoreCase(outputFormat)) {
      return;
    }
  
    if (("CSV".equalsIgnoreCase(inputFormat))
      || ("JDBC".equalsIgnoreCase(inputFormat))) {
      // CSV and JDBC input skip the same-context check. Only the first table is ever marked for
      // pipelining, and at least one table must exist once the format checks pass.
      Table tab = (Table) tables.get(0);
      if (tab.checkBlockAttributes()) {
        tab.canPipeline = true;
        hasPipeline = true;
        if (!checkRootAttr(tab)) {
          tab.rootWrapper = true;
        }
      }
      return;
    }
  
    Table tab = ((Table) tables.get(0));
  
    // check if all source field have the same context.
    if (!tab.isAllSourceFieldsWithSameContext()) {
      return;
    }
    
    if (tab.checkBlockAttributes()) {
      tab.canPipeline = true;
      hasPipeline = true;
      //if root is wrapper,one rootwrapper will be added in its outouttree.
      if (!checkRootAttr(tab)) {
        tab.rootWrapper = true;
      }
    }
  
  }
  /**check if the first child block of the root has attribute fields
  * @return false if the root is a wrapper.
  */
  protected boolean checkRootAttr(Table tab) {
    // A root without child blocks counts as having attributes, so no wrapper is added.
    List blocks = tab.rootBlock.getZChildBlocks();
    BlockInfo block1 = null;
    if (blocks.size() > 0) {
      block1 = (BlockInfo) blocks.get(0);
      String[] fields = block1.getAllFields();
      String[] attrFields =
        OutputTreeBuilder.getAttributeFields(block1.blockName, fields);
      if (attrFields.length > 0) {
        return true;
      } else {
        return false;
      }
    }
    return true;
  
  }
  
  
  private void checkMultipleInput() {
    String mi = (String) inputConfigHash.get("MULTIPLE");
    if (mi != null) {
      log("Multiple Input is " + mi);
      // Any case of "true" enables multiple input.
      if ("TRUE".equals(mi.toUpperCase()))
        multipleInput = true;
    }
  }
  
  private void checkGoxmlDBInput() {
      String format = (String) inputConfigHash.get("FORMAT");
      String goxmldb = (String) inputConfigHash.get("GOXMLDB"); 
      if("XML".equalsIgnoreCase(format) && "TRUE".equalsIgnoreCase(goxmldb))
	      {
	        log("goxmldb input is true");
	        goxmlDBInput = true;
	      }
    }
  
  public void setInputContent(String content){
       inputContent = content;
  }
  
  public String getInputContent(){
  	return inputContent;
  }
  
  public void setSaveInputContent(boolean b){
  	saveInputContent = b;
  }
  
  public boolean getSaveInputContent(){
  	return saveInputContent;
  }
  
  private void setConditionLists() {
    conditionMap = new HashMap();
    Field curField;
  
    Iterator fields = sourceFields.values().iterator();
  
    while (fields.hasNext()) {
      List fieldList = (List) fields.next();
      for (int i = 0; i < fieldList.size(); i++) {
        curField = (Field) fieldList.get(i);
        if (curField.getIsCondition()) { // if curField is condition  
          setConditionMap(curField, setConditionTags(curField), conditionMap);
        }
      }
    }
  }
  
  /**	set the condition tag name
  * @return String of condition tag name
  */
  
  private String setConditionTags(Field curField) {
    // Builds the key naming the block whose elements must be buffered before the condition can be
    // used. Example: condition context [A, B, C] and field context [A, B, D] share [A, B]; the
    // sizes differ, so B is cut off and the key becomes "A/B". A shared context as long as the
    // field's, with the same tag name, uses the field's own tag; an empty shared context yields
    // "DUMMY".
    Field condition = curField.getCondition();
  
    List commonContext = getCommonContext(condition.getContext(), curField.getContext());
    Field tagField ;
    if (commonContext.size() == 0) {
      tagField = new Field ("DUMMY", commonContext); 
    } else if (commonContext.size() == curField.getContext().size()&&
               //condition field and current field belong to the same tag
               getTagName(condition.getName()).equals(getTagName(curField.getName()))) {
      tagField = buildConditionField(curField);
    } else {
      // cut the last element  
      XchgElement lastOne =
        (XchgElement) commonContext.remove(commonContext.size() - 1);
      tagField = new Field (lastOne.getName(), commonContext);
    }
    return getContextNameOfField(tagField);
  }
  
  private Field buildConditionField(Field curField) {
    // Copied so that cutting the last entry does not change the field's own context. The context
    // must be an ArrayList for the cast.
    List curContext = (List) ((ArrayList) curField.getContext()).clone();
    Field tagField;
    if (isAttribute(curField)) {
      curContext.remove(curContext.size() - 1);
    }
    tagField = new Field(getTagName(curField.getName()), curContext);
    return tagField;
  }
  
  private Field buildConditionField(XchgElement element)
  {
    List curContext = (List) ((ArrayList) element.getContext()).clone();
    Field tagField;
    // Attributes, and end-of-block elements with more than one context entry, drop their last
    // entry. This lets the key built here equal the one from setConditionTags and flagField for
    // the matching block.
    if (isAttribute(new Field(element.getName(),element.getContext()))||(element.isEndOfBlock()&&curContext.size() > 1)) {
      curContext.remove(curContext.size() - 1);
    }
    tagField = new Field(getTagName(element.getName()), curContext);
    return tagField;
  }
  
  //	set tagfield's corresponding list of condition field
  private void setConditionMap(
    Field curField,
    String conditionTag,
    Map conditionMap) {
    List conditionList;
    Field condition =
      new Field(
        curField.getCondition().getName(),
        curField.getCondition().getContext());
    int n;
  
    // All fields under one condition tag that share a condition name and context are pointed at
    // the same Field object. The value processCondition sets on it is therefore seen by each of
    // them.
    if (conditionMap.containsKey(conditionTag)) {
      conditionList = (List) conditionMap.get(conditionTag);
      n = conditionList.indexOf(condition);
      // if can not find this condition in this list then create a new condition
      if (n != -1) {
        curField.setCondition((Field) conditionList.get(n));
      } else {
        curField.setCondition(condition);
        conditionList.add(condition);
      }
    } else {
      conditionList = new ArrayList();
      curField.setCondition(condition);
      conditionList.add(condition);
      conditionMap.put(conditionTag, conditionList);
    }
  }
  
  /**
   * "B@id" gives "B"; a name without "@" is returned unchanged.
   */
  private String getTagName(String oldName) {
    int n = oldName.indexOf("@");
    if (n == -1) {
      return oldName;
    } else {
      return oldName.substring(0, n);
    }
  
  }
  private boolean isAttribute(Field curField) {
    int n = curField.getName().indexOf("@");
    boolean toReturn;
    if (n == -1) {
      toReturn = false;
    } else {
      toReturn = true;
    }
    return toReturn;
  }
  
  /**
   * When the first list is empty, it is filled with the second and returned itself, so the
   * caller's list changes. Otherwise a new list of the leading entries with matching names is
   * returned; for example, [A, B, C] and [A, X] give [A].
   */
  private List getCommonContext(List context1, List context) {
    if (context1.size() == 0) {
      context1.addAll(context);
      return context1;
    }
    int compareSize = 0;
    if (context1.size() <= context.size()) {
      compareSize = context1.size();
    } else {
      compareSize = context.size();
    }
    int i;
    for (i = 0; i < compareSize; i++) {
      XchgElement block = (XchgElement) context1.get(i);
      XchgElement input = (XchgElement) context.get(i);
      if (!block.getName().equals(input.getName()))
        break;
    }
    // Copied out of the subList so later removals do not reach context1.
    List list = context1.subList(0,i);
    context1 = new ArrayList(list);
    return context1;
  }
  
  
  /**
   * Example: context [A, B] and name "C" give "A/B/C".
   */
  private String getContextNameOfField(Field curField) {
    StringBuffer sb = new StringBuffer();
    List context = curField.getContext();
    XchgElement element;
    for (int i = 0; i < context.size(); i++) {
      element = (XchgElement) context.get(i);
      sb.append(element.getName());
      sb.append("/");
    }
    sb.append(curField.getName());
    return sb.toString();
  }
  
  //get duplicated fields' dumps
  private void setDuplicatedFields() {
    Iterator fieldNames = sourceFields.keySet().iterator();
    List fields;
    Field curField;
    String dump;
    List tmpList;
    while (fieldNames.hasNext()) {
      fields = (List) sourceFields.get(fieldNames.next());
      if (fields.size() > 1) {
        tmpList = new ArrayList();
        for (int j = 0; j < fields.size(); j++) {
          curField = (Field) fields.get(j);
          dump = curField.dumpWithoutValue();
          if (tmpList.indexOf(dump) == -1) {
            tmpList.add(dump);
          } else {
            duplicatedFields.add(dump);
          }
        }
      }
    }
  }

}
