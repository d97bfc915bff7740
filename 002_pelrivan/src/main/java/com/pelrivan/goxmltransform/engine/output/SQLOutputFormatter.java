/*
 * Turns blocks of the engine's output tree into SQL text: each block element becomes one INSERT
 * statement, or one UPDATE statement when the table's access mode is exactly "UPDATE". Both write
 * methods first copy the table's unique fields, access mode and table name into fields, and only
 * then call the private builders, which read those fields. Each builder appends into a
 * StringBuffer whose text is written, followed by a blank line. Values are single-quoted; header,
 * footer and configure write nothing.
 */
package com.pelrivan.goxmltransform.engine.output;

import com.pelrivan.goxmltransform.engine.OutputElement;
import com.pelrivan.goxmltransform.engine.Table;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * The formatter to output to generate an insert or update SQL streams
 */
public class SQLOutputFormatter implements OutputFormatter {
  private Xchg engine;
  /**
   * Per-call state: tableName, access and uniqueFields are overwritten by each write method before
   * a builder runs, so they hold values for the current call only.
   */
  private String tableName;
  private String access;
  private String[] uniqueFields;
  private static final String UPDATE = "UPDATE";
  private static final String INSERT = "INSERT";
  private static final String classname = SQLOutputFormatter.class.getName();

  public String getClassname() {
    return classname;
  }

  public static final String DELIMITER = ",";
  public static final boolean DEBUG = false;

  public void configure(Map hm) {
  }

  public SQLOutputFormatter(Xchg engine) {
    Xchg.log.log(0, new String[]{classname, "constructor"}, null);
    this.engine = engine;
    tableName = null;
  }

  /**
   * Writes an INSERT or UPDATE statement for the given block element,
   * depending on the access mode of the table.
   */
  public void writePipeLineBlock(Table table, OutputElement blockElement, BufferedWriter writer)
      throws IOException, TransformException {
    uniqueFields = table.getUniqueFields();
    access = table.getAccess();
    if (blockElement != null) {
      // The element's own name is used as the table name; a null block keeps the previous name and
      // writes nothing.
      tableName = ((Element) blockElement).getName();
    }
    if (blockElement != null) {
      StringBuffer sbSQLStmt = new StringBuffer(4096);
      // Only the exact, case-sensitive string UPDATE selects an update; any other access mode
      // gives an INSERT.
      if (!access.equals(UPDATE)) { // default is Insert
        buildInsertSQL(blockElement, sbSQLStmt);
        writer.write(sbSQLStmt.toString());
        writer.newLine();
        writer.newLine();
      } else { // Update
        buildUpdateSQL(blockElement, sbSQLStmt);
        writer.write(sbSQLStmt.toString());
        writer.newLine();
        writer.newLine();
      }
      debug(sbSQLStmt.toString());
    }
  }

  public void writeTable(Table table, BufferedWriter writer)
      throws IOException, TransformException {
    OutputElement tableBlock = table.getOutputTree().getBuildedTree();
    // The tree is fetched before the builder is reset, so the next call starts from an empty tree.
    table.getOutputTree().resetBuilder(); // clear the content of the builder

    uniqueFields = table.getUniqueFields();
    access = table.getAccess();
    // The first child's name serves as the table name for every row in this block.
    tableName = ((OutputElement) ((Element) tableBlock).getChildren().get(0)).getName();

    Iterator subElements = ((Element) tableBlock).getChildren().iterator();
    while (subElements.hasNext()) {
      StringBuffer sbSQLStmt = new StringBuffer(4096);
      OutputElement subElement = (OutputElement) subElements.next();
      if (!access.equals(UPDATE)) { // default is Insert
        buildInsertSQL(subElement, sbSQLStmt);
        writer.write(sbSQLStmt.toString());
        writer.newLine();
        writer.newLine();
      } else { // Update
        buildUpdateSQL(subElement, sbSQLStmt);
        writer.write(sbSQLStmt.toString());
        writer.newLine();
        writer.newLine();
      }
      debug(sbSQLStmt.toString());
    }
  }

  public void writeHeader(BufferedWriter writer)
      throws IOException, TransformException {
  }

  public void writeFooter(BufferedWriter writer)
      throws IOException, TransformException {
  }

  /**
   * Lists the column names, then the values in the same child order, comma-separated; for children
   * name=O'Neil and age=3 under t it builds INSERT INTO t (name,age) VALUES ('O''Neil','3');
   */
  private void buildInsertSQL(OutputElement blockElement, StringBuffer sbSQLStmt) {
    sbSQLStmt.append("INSERT INTO ");
    sbSQLStmt.append(tableName);
    sbSQLStmt.append(" (");

    List list = ((Element) blockElement).getChildren();

    OutputElement columnElement;
    for (int i = 0; i < list.size(); i++) {
      columnElement = (OutputElement) list.get(i);
      sbSQLStmt.append(((Element) columnElement).getName());
      if (i < list.size() - 1) {
        sbSQLStmt.append(DELIMITER);
      }
    }

    sbSQLStmt.append(") VALUES (");
    for (int i = 0; i < list.size(); i++) {
      columnElement = (OutputElement) list.get(i);
      sbSQLStmt.append(quoteValue(((Element) columnElement).getText()));
      if (i < list.size() - 1) {
        sbSQLStmt.append(DELIMITER);
      }
    }

    sbSQLStmt.append(");");

  }

  private void buildUpdateSQL(OutputElement blockElement, StringBuffer sbSQLStmt) {

    HashMap valueMap = new HashMap();
    boolean needUnique = false;
    if (uniqueFields != null && uniqueFields.length > 0) {
      needUnique = true;
      // binarySearch below needs a sorted array; sorting happens in place and also sets the order
      // of the WHERE terms.
      Arrays.sort(uniqueFields);
    }

    sbSQLStmt.append("UPDATE ");
    sbSQLStmt.append(tableName);
    sbSQLStmt.append(" SET ");

    List list = ((Element) blockElement).getChildren();

    boolean firstSet = true;
    for (int i = 0; i < list.size(); i++) {
      OutputElement columnElement = (OutputElement) list.get(i);
      // Unique columns go to the WHERE clause instead of SET, their text kept in valueMap; with
      // children a=1 and id=7 and unique field id on table t the result is UPDATE t SET a = '1'
      // WHERE id = '7';
      if (needUnique &&
          Arrays.binarySearch(uniqueFields, ((Element) columnElement).getName()) >= 0) {
        valueMap.put(((Element) columnElement).getName(), ((Element) columnElement).getText());
      } else {
        if (!firstSet) {
          sbSQLStmt.append(DELIMITER);
        }
        firstSet = false;
        sbSQLStmt.append(((Element) columnElement).getName());
        sbSQLStmt.append(" = ");
        sbSQLStmt.append(quoteValue(((Element) columnElement).getText()));
      }
    }

    if (needUnique) {
      sbSQLStmt.append(" WHERE ");
      for (int k = 0; k < uniqueFields.length; k++) {
        String fieldName = uniqueFields[k];
        sbSQLStmt.append(fieldName);
        sbSQLStmt.append(" = ");
        // A unique field with no matching child gets null from the map and is written as 'null'.
        sbSQLStmt.append(quoteValue((String) valueMap.get(fieldName)));
        if (k < uniqueFields.length - 1) {
          sbSQLStmt.append(" AND ");
        }
      }

    }
    sbSQLStmt.append(";");
  }

  // Wraps a value in single quotes, doubling any quotes inside it
  private static String quoteValue(String value) {
    // String concatenation turns null into the quoted text 'null', not an SQL NULL.
    if (value == null) {
      return "'" + value + "'";
    }
    return "'" + value.replace("'", "''") + "'";
  }

  private void debug(String message) {
  }
}
