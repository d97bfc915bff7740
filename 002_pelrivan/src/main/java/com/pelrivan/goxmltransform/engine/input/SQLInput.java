/*
 * Reads a file of SQL statements one line at a time and turns each single-line INSERT or UPDATE
 * into value elements for the engine. process checks each line longer than 16 characters against
 * the full INSERT pattern and then the full UPDATE pattern. The matching parser cuts out the table
 * name and the column name/value pairs. Every column becomes an element named after the column and
 * holding its value, with the table as its only context. Each statement ends with a DUMMY
 * end-of-block element in that table's context, and after the last line a final DUMMY end-of-block
 * with an empty context is sent.
 */
package com.pelrivan.goxmltransform.engine.input;

import com.pelrivan.goxmltransform.engine.ExpUtil;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.goxmltransform.engine.XchgElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Input for SQL Xchg Files
 */
public class SQLInput implements IXchgInput {

    /**
     * Kept so that close can release the file stream as well as the reader.
     */
    private FileInputStream fis = null;
    private BufferedReader br = null;
    private Xchg engine = null;
    /**
     * Returned by getName; the String constructor keeps the path as given, while the File
     * constructor keeps only the file's name.
     */
    private String fileName = null;
    private static final String classname =
        SQLInput.class.getName();
    /**
     * Shared by every match and parse method and recompiled on each call; the matcher likewise
     * keeps the result of its last search, which getMatch reads.
     */
    private Pattern pattern = null;
    private Perl5Compiler compiler = new Perl5Compiler();
    private Perl5Matcher matcher = new Perl5Matcher();

    /**
     * Whole-line test: insert, a parenthesised column list, the word values, and a parenthesised
     * value list.
     */
    private static final String INSERT_PATTERN =
                                 " *insert .*\\(.+\\) values.*\\(.+\\).*";
    /**
     * Prefix up to and including the word values; whatever follows it is taken as the value list.
     */
    private static final String INSERT_HEAD_PATTERN =
                                 " *insert .*\\(.+\\) values";
    /**
     * Whole-line test: update, a table name starting with a letter, set, then the assignments.
     */
    private static final String UPDATE_PATTERN =
                                 " *update +[a-zA-Z][0-9a-zA-Z]* +set .+";
    private static final String UPDATE_HEAD_PATTERN =
                                 " *update +[a-zA-Z][0-9a-zA-Z]* +";

    /**
     * Lines of this length or shorter are skipped without any matching.
     */
    private static final int LEAST_SQL_LENGTH = 16;

    /**
     * @param fileName is the name of the SQL file
     * @throws TransformException
     */
    public SQLInput(String fileName) throws TransformException {
        try {
            this.fileName = fileName;
            fis = new FileInputStream(fileName);
            br = new BufferedReader(new InputStreamReader(fis));
        } catch (IOException e) {
            // An open failure becomes a TransformException carrying the file name and the cause's
            // message.
            throw new TransformException(3,
                                         "transform.msg.fileLoadProblem",
                                         new String[] {fileName,
                                                       e.getMessage()}
                                        );
        }
    }

    /**
     * @param file is the file object containing SQL data
     * @throws TransformException
     */
    public SQLInput(File file) throws TransformException {
        try {
           this.fileName = file.getName();
           fis = new FileInputStream(file);
           br = new BufferedReader(new InputStreamReader(fis));
        } catch (IOException e) {
           throw new TransformException(3,
                                         "transform.msg.fileLoadProblem",
                                         new String[] { "SQL",
                                                        file.getName(),
                                                        e.getMessage()}
                                        );
        }
    }

    /**
     * @throws IOException if it is not able to close the connection
     */
    public void close() throws IOException {
        if (br != null) {
            br.close();
        }
        if (fis  != null) {
            fis.close();
        }
    }

    /**
     * @see com.pelrivan.goxmltransform.engine.input.IXchgInput#getName()
     */
    public String getName() {
        return fileName;
    }

    /**
     * @param inputConfig
     */
    public void configure(Map inputConfig){
    }

    /**
     * @see com.pelrivan.goxmltransform.engine.input.IXchgInput#process()
     */
    public boolean process() throws IOException, TransformException {

        try {
            XchgElement xchgElem = null;
            String sql = null;
            Iterator it = null;

            while ((sql = getLine()) != null) {
                if (sql.length() > LEAST_SQL_LENGTH) {
                    // A line that matches neither pattern leaves it on the previous, already
                    // exhausted iterator, so nothing is sent for that line.
                    if (matchInsert(sql)) {
                        it = parseInsert(sql).iterator();
                    } else if (matchUpdate(sql)) {
                        it = parseUpdate(sql).iterator();
                    } else {
                        log("It is not a INSERT or UPDATE.");
                    }
                    while (it != null && it.hasNext()) {
                        engine.processElement((XchgElement) it.next());
                    }
                }
            }
            // Flush last records
            xchgElem =
                new XchgElement("DUMMY", null, new ArrayList());
            // The closing DUMMY has an empty context and carries the end-of-block flag.
            xchgElem.setEndOfBlock(true);
            engine.processElement(xchgElem);
        } catch (Exception e) {
            // Any failure during reading or parsing is reported as a parser problem with code 3,
            // and the cause is not kept.
            throw new TransformException(3,
                                        "transform.msg.parserCreationProblem");
        }
        return true;
    }

    private ArrayList parseInsert(String content) throws Exception {
        ArrayList elements = new ArrayList();
        XchgElement xchgElem = null;
        String tableName = null;

        pattern = compiler.compile(INSERT_HEAD_PATTERN,
                                   Perl5Compiler.CASE_INSENSITIVE_MASK);
        // contains finds the head within the line; for insert into T (a,b) values ('x',2) the
        // match is insert into T (a,b) values.
        if (matcher.contains(content, pattern)) {
            String result = matcher.getMatch().toString();
            int openParenLoc = result.indexOf('(');
            // The last space-separated token before the first '(' is taken as the table name, T in
            // the example.
            String tmpStr = result.substring(0, openParenLoc);
            List tokens1 = ExpUtil.tokenize(tmpStr, ' ');
            tableName = (String) tokens1.get(tokens1.size() - 1);

            int closeParenLoc = result.lastIndexOf(')');
            // Column names lie between the first '(' and the last ')' of the head, which gives
            // a,b.
            tmpStr = result.substring(openParenLoc + 1, closeParenLoc);
            List tokens2 = ExpUtil.tokenize(tmpStr, ',');

            int len = result.length();
            // The value list is cut from the text after the head, between its first '(' and its
            // last ')', which gives 'x',2.
            tmpStr = content.substring(len);
            openParenLoc = tmpStr.indexOf('(');
            closeParenLoc = tmpStr.lastIndexOf(')');
            tmpStr = tmpStr.substring(openParenLoc + 1, closeParenLoc);
            List tokens3 = ExpUtil.tokenize(tmpStr, ',');

            // Names and values are paired in order only when their counts agree; otherwise no
            // column elements are made for the line.
            if (tokens2.size() == tokens3.size()) {
                Iterator it1 = tokens2.iterator();
                Iterator it2 = tokens3.iterator();

                while (it1.hasNext()) {
                    String colName = (String) it1.next();
                    String colValue = (String) it2.next();
                    char first = colValue.charAt(0);
                    // Single or double quotes around a value are removed, so 'x' becomes x.
                    if (first == '\'' || first == '"') {
                        colValue = colValue.substring(1);
                    }
                    char last = colValue.charAt(colValue.length() - 1);
                    if (last == '\'' || first == '"') {
                        colValue = colValue.substring(0, colValue.length() - 1);
                    }

                    log("Column name is "+tableName+"/"+colName +" and value is "+colValue);

                    ArrayList context = new ArrayList();
                    context.add(new XchgElement(tableName, null, null));
                    xchgElem = new XchgElement(colName, colValue, context);
                    elements.add(xchgElem);
                }
            } else {
                log("name - value pair does not match");
            }
        }
        // Insert a dummy line to close the block.
        ArrayList context = new ArrayList();
        context.add(new XchgElement(tableName, null, null));
        xchgElem = new XchgElement("DUMMY", null, context);
        xchgElem.setEndOfBlock(true);
        elements.add(xchgElem);

        return elements;
    }

    private ArrayList parseUpdate(String content) throws Exception {
        ArrayList elements = new ArrayList();

        pattern = compiler.compile(UPDATE_HEAD_PATTERN,
                                   Perl5Compiler.CASE_INSENSITIVE_MASK);
        if (matcher.contains(content, pattern)) {
            String result = matcher.getMatch().toString();
            // Table name is after substring "update "
            String tableName = result.trim().substring(6).trim();

            int len = result.length();
            // For update T set a=1,b='x'; the head is update T, and the rest after trimming is set
            // a=1,b='x'; which the next step cuts down to a=1,b='x'.
            String tmpStr = content.substring(len).trim();
            // Remove the leading "set " and the last character.
            tmpStr = tmpStr.substring(4,tmpStr.length()-1);

            // Each comma-separated assignment is split at its first '=', so a value may itself
            // contain '='.
            List tokens = ExpUtil.tokenize(tmpStr, ',');
            Iterator it = tokens.iterator();

            while (it.hasNext()) {
                String nameValuePair = (String) it.next();
                // get the first '='
                int equalSignLoc = nameValuePair.indexOf('=');
                String colName = nameValuePair.substring(0,equalSignLoc).trim();
                String colValue = nameValuePair.substring(equalSignLoc+1).trim();
                char first = colValue.charAt(0);
                // Surrounding quotes are removed in the same way as in parseInsert.
                if (first == '\'' || first == '"') {
                    colValue = colValue.substring(1);
                }
                char last = colValue.charAt(colValue.length() - 1);
                if (last == '\'' || first == '"') {
                    colValue = colValue.substring(0, colValue.length() - 1);
                }

                log("Column name is "+colName +" and value is "+colValue);

                ArrayList context = new ArrayList();
                context.add(new XchgElement(tableName, null, null));
                XchgElement xchgElem = new XchgElement(colName, colValue, context);
                elements.add(xchgElem);
            }
        }

        // A DUMMY element in the table's context closes the block, as for an insert.
        XchgElement lastElem = (XchgElement)elements.get(elements.size()-1);
        // The closing DUMMY reuses the context list of the last column element, which names the
        // table.
        XchgElement endElem = new XchgElement("DUMMY", null, lastElem.getContext());
        endElem.setEndOfBlock(true);
        elements.add(endElem);
        return elements;
    }

    private boolean matchInsert(String content) {
        try {
            if (content == null) {
                return false;
            }
            // matches requires the whole line to fit the pattern, ignoring case; an exception from
            // compiling or matching counts as no match.
            pattern = compiler.compile(INSERT_PATTERN,
                                   Perl5Compiler.CASE_INSENSITIVE_MASK);
            return matcher.matches(content, pattern);
        } catch (Exception e) {
            return false;
       }
    }

    private boolean matchUpdate(String content) {
        try {
            if (content == null) {
                return false;
            }
            // The same whole-line, case-insensitive test is applied with the UPDATE pattern.
            pattern = compiler.compile(UPDATE_PATTERN,
                                   Perl5Compiler.CASE_INSENSITIVE_MASK);
            return matcher.matches(content, pattern);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @see com.pelrivan.goxmltransform.engine.input.IXchgInput#setEngine(Xchg)
     */
    public void setEngine(Xchg engine) {
        // Receiver of every element; it must be set before process runs.
        this.engine = engine;
    }

    private String getLine() throws Exception {
        return br.readLine();
    }

    private void log(String str)
    {
        // Prints only when the engine's isZLog flag is on.
        if (Xchg.isZLog)
            System.out.println(str);
    }

}
