/*
 * Writes transformed output as fixed-width text lines whose column positions come from a structure
 * file. writeHeader must run first: it reads the file named by the STRUCTURE output setting into
 * the header column list and a map of detail column lists keyed by record type. Both writeTable
 * and writePipeLineBlock then map each output block's element name to a record type through the
 * table. A HEADER block becomes one line and every other known type becomes a detail line. In
 * pipeline mode, blocks that arrive before the header are held back until the header has been
 * written.
 */
package com.pelrivan.goxmltransform.engine.output;

import com.pelrivan.goxmltransform.engine.ControlException;
import com.pelrivan.goxmltransform.engine.OutputElement;
import com.pelrivan.goxmltransform.engine.Table;
import com.pelrivan.goxmltransform.engine.TemplateException;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.goxmltransform.engine.XchgElement;
import com.pelrivan.goxmltransform.engine.input.CDFStructureParser;
import com.pelrivan.goxmltransform.engine.input.CDFStructureParserSAX;
import com.pelrivan.util.XMLElement;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Class that breaks output into CDF structured format.
 */
public class CDFOutputFormatter implements OutputFormatter {
    private XchgElement xchgElem = null;
    private Xchg engine = null;

    private String structureFileName = null;
    /**
     * Maps a record type from the structure file to its column list. Index 0 of each list is the
     * record's own type column; the named columns follow in file order.
     */
    private Map recordDetails = null;
    /**
     * Columns of the header line, in structure-file order. Only lines under a RECORDHEADER section
     * add to this list.
     */
    private List recordHeader = null;
    private int prevParserState = -1;
    private String align = null;
    /**
     * Detail blocks received in pipeline mode before a header block in the same section; they are
     * written right after that header.
     */
    private List blockList = new ArrayList();
    /**
     * True until a header line has been written in the current pipeline section. A null block sets
     * it back to true.
     */
    private boolean writeHeader = true;
    private static final boolean DEBUG = false;
    private static final int[] VALUE = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9
    };
    /**
     * Indexes 0–9 give the character for a trailing digit 0–9 of a positive value. Indexes 10–19
     * give the character for the same digit of a value that starts with '-'.
     */
    private static final char[] CHARACTER = {
        '{', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', '}', 'J', 'K', 'L', 'M',
        'N', 'O', 'P', 'Q', 'R'
    };

    private static final String classname = CDFOutputFormatter.class.getName();
    private static final String HEADER_TYPE = "HEADER";
    private static final String ALIGN_LEFT = "LEFT";
    private static final String ALIGN_RIGHT = "RIGHT";
    private static final char DEFAULT_PADDING = ' ';
    /**
     * The fill character for unused field positions. It is only written when it differs from the
     * space that every new line already holds.
     */
    private char padding = DEFAULT_PADDING;

    /** Creates a CDF output formatter with Xchg Engine Instance.
     *
     * @param engine - Handle to gateway transformation engine
     */
    public CDFOutputFormatter(Xchg engine) {
        Xchg.log.log(0, new String[] { classname, "constructor" }, null);
        this.engine = engine;
        recordHeader = new ArrayList();
        recordDetails = new HashMap();
    }
    /**
     * Getter of classname field
     * @return - returns classname value
     */
    public String getClassname() {
        return classname;
    }
    /**
     * Receives configuration parameters
     * @param  hm       a map with tag and value
     */
    public void configure(Map hm) {
        String padStr = null;
        // Only RIGHT changes the layout; any other value, or none, gives left alignment. The value
        // is uppercased so the check ignores case.
        align = (String) hm.get("ALIGN");
        align = (align != null) ? align.toUpperCase() : align;

        // Only the first character of PADDING is used. A missing or empty value keeps the space.
        padStr = (String)hm.get("PADDING");
        if (padStr != null && padStr.length()>0 )
            padding = padStr.charAt(0);
    }

    /**
     * Writes the footer for this formatter if any.
     * @param writer Stream to write output to
     */
    public void writeFooter(BufferedWriter writer) throws IOException, TransformException {
        // For CDF, no footer exists
    }

    /**
     * Writes the header for this formatter if any.
     * @param writer Stream to write output to
     */
    public void writeHeader(BufferedWriter writer) throws IOException, TransformException {
        //
        //look up the structure file from the output configuration
        structureFileName = (String)engine.getActiveMapping().getOutputConfigHash().get("STRUCTURE");

        // Without a structure file no column positions are known, so output stops here with an
        // error.
        if( structureFileName != null ){
            try {
                // A file that cannot be opened maps to fileNotFound. Any parse failure, including
                // a bad or missing number, maps to parserCreationProblem.
                this.parseStructure(new CDFStructureParserSAX(new FileReader(new File(structureFileName))));
            } catch (FileNotFoundException fnf) {
                throw new TransformException(3, "transform.msg.fileNotFound", new String[] { "Structure", structureFileName } );
            } catch (TemplateException te) {
                throw new TransformException(3, "transform.msg.parserCreationProblem" );
            }
        } else {
            //need a structure file!
            throw new TransformException(3, "transform.msg.fileNotFound", new String[] { "Structure" } );
        }
    }

    public void writePipeLineBlock(Table table, OutputElement blockElement, BufferedWriter writer) throws IOException, TransformException {
        String recordType;

        Map recordTypes = table.getRecordTypes();
        //
        //if first block is null, nothing will be written
        if ( blockElement != null) {
            // Blocks whose element name has no record type in the table are dropped silently.
            recordType = (String)recordTypes.get(((Element) blockElement).getName());
            if( recordType == null )  return;    //if no value found, we return
        }
        else {
            // A null block marks a section boundary, so the next section must again begin with a
            // header.
            writeHeader = true;    //indicates the end of part of XML, now resets!
            return;
        }

        //
        //when true, the header line has not been written yet
        if ( writeHeader ) {
            // Detail blocks are buffered until a header block arrives. A header line is then
            // followed by the held details in their arrival order.
            if ( recordType.equalsIgnoreCase(HEADER_TYPE) ) {
                this.writeHeaderLine(blockElement, writer);

                //now write out all detail lines that may exist
                if (blockList.size() > 0) {
                    Iterator it = blockList.iterator();
                    while(it.hasNext()) {
                        OutputElement subElement = (OutputElement)it.next();
                        String type = (String)recordTypes.get(((Element) subElement).getName());
                        writeDetailLine(subElement, type, writer);
                    }
                    // A new list replaces the old one, so details already written are not written
                    // again at the next header.
                    blockList = new ArrayList();    //reset
                }
                writeHeader = false;
            }
            else {
                //if we receive a record, write it out only when we know what the header is
                blockList.add(blockElement);
            }
        }
        else {
            //
            //if the element was already written and now is a header, skip it
            if(!recordType.equalsIgnoreCase(HEADER_TYPE)){
                // Once the header is out, later details are written straight away. A second header
                // in the same section is ignored.
                writeDetailLine(blockElement, recordType, writer);
            }
        }
    }

    public void writeTable(Table table, BufferedWriter writer) throws IOException, TransformException {
        // The built tree is taken before resetBuilder is called, so this call still holds the
        // complete table.
        OutputElement tableBlock = table.getOutputTree().getBuildedTree();
        String recordType;
        Iterator subElements;

        table.getOutputTree().resetBuilder();
        Map recordTypes = table.getRecordTypes();

        //find the first header element and write it out
        subElements = ((Element) tableBlock).getChildren().iterator();
        // First pass: only the first child whose type is HEADER is written, so the header line
        // comes first in the output whatever its position among the children.
        while(subElements.hasNext()){
            OutputElement subElement = (OutputElement)subElements.next();
            recordType = (String)recordTypes.get(((Element) subElement).getName());
            if( recordType != null ) {
                //the header must be written out first!
                if ( recordType.equalsIgnoreCase(HEADER_TYPE) ) {
                    this.writeHeaderLine(subElement, writer);
                    break;
                }
            }
        }

        //now write out all detail lines that may exist
        subElements = ((Element) tableBlock).getChildren().iterator();
        // Second pass, in child order: every child with a known non-header type becomes a detail
        // line. Children with no type are skipped.
        while(subElements.hasNext()){
            OutputElement subElement = (OutputElement)subElements.next();
            recordType = (String)recordTypes.get(((Element) subElement).getName());
            if( recordType != null ) {
                //skip if it is a header
                if(!recordType.equalsIgnoreCase(HEADER_TYPE)){
                    this.writeDetailLine(subElement, recordType, writer);
                }
            }
        }
    }


    ///////////////////////////////////////////////////////////////////
    // PRIVATE CLASS METHODS
    ///////////////////////////////////////////////////////////////////
    private void parseStructure(CDFStructureParser parser) throws TemplateException {
        // Reads the structure file into recordHeader and recordDetails. TRANSFORMCDFLAYOUT must
        // appear somewhere or the file is rejected. RECORDHEADER and RECORDDETAILS choose whether
        // later column tags go to the header or to the current record.
        Xchg.log.log(0, new String[] { classname, "parse CDF Structure", Xchg.str(parser) }, null);
        XMLElement nextElement = null;
        int currentParserState = -1;
        boolean isHeader = false;
        String columnName = null;
        String type = null;
        List record = null;
        boolean foundCorrectStructureFile = false;

        try {
            while((nextElement = parser.getNextTag()) != null) {

                // Tag names are uppercased before the ID lookup, so structure-file tags match in
                // any case.
                currentParserState = parser.getTagIDForName(nextElement.getTagName().toUpperCase());

                switch(currentParserState){

                    case CDFStructureParser.TRANSFORMCDFLAYOUT:    //filter header
                        foundCorrectStructureFile = true;
                        break;
                    case CDFStructureParser.RECORDHEADER:    //record description header begins
                        isHeader = true;
                        break;
                    case CDFStructureParser.RECORDDETAILS:    //record description detail begins
                        isHeader = false;
                        break;
                    case CDFStructureParser.RECORDLAYOUT:    //record header begins
                        // A record's columns are only stored when the next RECORDLAYOUT starts or
                        // the loop ends. If a type appears twice, the later record replaces the
                        // earlier one in the map.
                        if ( (type != null) && (record != null) ) {
                            recordDetails.put(type, record);
                        }

                        //reset
                        type = null;
                        record = null;
                        record = new ArrayList();
                        // The TYPE, STARTOFFSET and LENGTH attributes are read through
                        // parser.getNameForTagID. If an offset or length is missing or not a
                        // number, parseInt throws NumberFormatException, which becomes a
                        // cdfParseError.
                        type = nextElement.getProperty(parser.getNameForTagID(CDFStructureParser.TYPE));
                        //add record type at head
                        int start_offset = Integer.parseInt(nextElement.getProperty(parser.getNameForTagID(CDFStructureParser.STARTOFFSET)));
                        int length = Integer.parseInt(nextElement.getProperty(parser.getNameForTagID(CDFStructureParser.LENGTH)));
                        // The type column carries a null name, so a lookup by a non-null element
                        // name never matches it.
                        record.add(0, new Column(null, start_offset, length));
                        break;
                    case CDFStructureParser.COLUMN:    //column header begins
                        // The section last opened (RECORDHEADER or RECORDDETAILS) decides where
                        // the column goes. Columns that come before either section count as
                        // details.
                        if (isHeader) {
                            //save off column info in record header
                            columnName = nextElement.getProperty(parser.getNameForTagID(CDFStructureParser.NAME));
                            start_offset = Integer.parseInt(nextElement.getProperty(parser.getNameForTagID(CDFStructureParser.STARTOFFSET)));
                            length = Integer.parseInt(nextElement.getProperty(parser.getNameForTagID(CDFStructureParser.LENGTH)));
                            recordHeader.add(new Column(columnName, start_offset, length));
                        }
                        else {
                            //save off column info for this record detail
                            columnName = nextElement.getProperty(parser.getNameForTagID(CDFStructureParser.NAME));
                            start_offset = Integer.parseInt(nextElement.getProperty(parser.getNameForTagID(CDFStructureParser.STARTOFFSET)));
                            length = Integer.parseInt(nextElement.getProperty(parser.getNameForTagID(CDFStructureParser.LENGTH)));
                            record.add(new Column(columnName, start_offset, length));
                        }
                        break;

                } // switch

                prevParserState = currentParserState;
            }

            //add last parts
            if ( (type != null) && (record != null) ) {
                recordDetails.put(type, record);
            }
        }  catch (ControlException ce) {
            throw new TemplateException(3, "transform.msg.cdfParseError");
        }  catch (NumberFormatException nfe) {
            throw new TemplateException(3, "transform.msg.cdfParseError");
        }

        // This check runs after a parse that otherwise succeeded, so a file with no
        // TRANSFORMCDFLAYOUT tag anywhere is still rejected.
        if (!foundCorrectStructureFile)  throw new TemplateException(3, "transform.msg.cdfParseError");
    }

    //
    //replaces the trailing digit with its signed (overpunch) character
    private String ASCII2EBCDIC(String str){
        // Rewrites the last digit as a character from CHARACTER and drops any leading '-'. For
        // example, "123" becomes "12C" and "-123" becomes "12L", since index 10+3 holds 'L'. A
        // one-character string, or one that does not end in a digit, is returned unchanged.
        String retval = str;

        if ( str.length() > 1) {
            char signedChar = str.charAt(str.length() - 1);

            if( Character.isDigit(signedChar) ) {
                if ( str.charAt(0) == '-' ) {
                    // For a negative value both the '-' and the last digit are replaced, so the
                    // result is one character shorter than the input: "-5" becomes "N".
                    retval = str.substring(1,str.length()-1) + CHARACTER[10 + Integer.parseInt(new Character(signedChar).toString())];
                }
                else {
                    retval = str.substring(0,str.length() - 1) + CHARACTER[Integer.parseInt(new Character(signedChar).toString())];
                }
            }
        }

        return retval;
    }


    private void writeHeaderLine(OutputElement subElement, BufferedWriter writer) throws IOException, TransformException{
        // Lines start at 128 spaces and grow as columns need. The written line is therefore never
        // shorter than 128 characters.
        char[] outputLine = new char[128];
        initCharArray(outputLine);

        List list = ((Element) subElement).getChildren();
        for(int i=0; i< list.size(); i++){
            OutputElement columnElement = (OutputElement)list.get(i);
            int loc;

            // Column.equals compares names only, so this finds the header column whose name
            // matches the child element. Children with no matching column are skipped.
            if((loc = recordHeader.indexOf(new Column(((Element) columnElement).getName(), 0, 0))) != -1) {
                Column column = (Column)recordHeader.get(loc);

                //extend length if needed
                int max_length = column.getStartOffset() + column.getLength();
                // When a field ends past the buffer, the buffer grows to exactly
                // startOffset+length and the text already placed is copied over. For example,
                // offset 120 with length 20 gives 139 characters.
                if (outputLine.length < max_length) {
                    char[] tempLine = outputLine;
                    outputLine = new char[max_length];
                    initCharArray(outputLine);
                    for (int j = 0; j < tempLine.length; j++) outputLine[j] = tempLine[j];
                }

                // Offsets in the structure file are 1-based. A column at offset 5 with length 3
                // fills indexes 4–6.
                int offset = column.getStartOffset() - 1; //since zero-based
                int fieldLength = column.getLength();

                // A value longer than its field throws an error naming the column and both
                // lengths, rather than being cut to fit.
                String value = ((Element) columnElement).getText();

                //check value length vs field length
                if ( value.length() > fieldLength ) throw new TransformException(2, "transform.msg.CDFOutputFieldOutofBoundError", new String[]{column.getName(),
                                                                                 String.valueOf(value.length()), String.valueOf(fieldLength)});

                if( align != null && align.equals(ALIGN_RIGHT) ) {
                    //
                    //align right
                    int k = value.length()-1;
                    // Fills from the field's right end backwards, so padding lands on the left.
                    // With length 3 and value "ab", index 6 gets 'b', index 5 gets 'a' and index 4
                    // gets the padding.
                    for (int j = fieldLength -1; j > -1; j--) {
                        if (k > -1) outputLine[offset + j] = value.charAt(k);
                            else {
                                //fill space and pad if needed
                                if (padding != DEFAULT_PADDING) outputLine[offset + j] = padding;
                            }
                        k--;
                    }
                }
                else{
                    // Left alignment writes the value from the field start. With length 3 and
                    // "ab", index 6 gets the padding or keeps its space.
                    for (int j = 0; j < fieldLength; j++) {
                        if(j<value.length()) outputLine[offset+j] = value.charAt(j);
                            else {
                                //fill space and pad if needed
                                if (padding != DEFAULT_PADDING) outputLine[offset+j] = padding;
                            }
                    }
                }
            }
        }

        // The header line is written even if no child matched a column, in which case it holds
        // only spaces.
        writer.write(new String(outputLine));
        writer.newLine();
    }

    /**
     * Builds one detail line from the column list of the given record type. If the type has no
     * list, or no child matches a column, nothing is written.
     */
    private void writeDetailLine(OutputElement subElement, String recordType, BufferedWriter writer) throws IOException, TransformException{
        char[] outputLine = new char[128];
        boolean writeDetail = false;
        initCharArray(outputLine);

        List records = (List)recordDetails.get(recordType);
        if ( records != null) {
            List list = ((Element) subElement).getChildren();
            for(int i=0; i< list.size(); i++){
                OutputElement columnElement = (OutputElement)list.get(i);
                int loc;

                // The type column at index 0 has a null name, so only the named detail columns can
                // be matched here.
                if((loc = records.indexOf(new Column(((Element) columnElement).getName(), 0, 0))) != -1) {
                    writeDetail = true;

                    Column column = (Column)records.get(loc);

                    //extend length if needed
                    int max_length = column.getStartOffset() + column.getLength();
                    // Same buffer growth as for the header line: the buffer becomes
                    // startOffset+length long and keeps the earlier content.
                    if (outputLine.length < max_length) {
                        char[] tempLine = outputLine;
                        outputLine = new char[max_length];
                        initCharArray(outputLine);
                        for (int j = 0; j < tempLine.length; j++) outputLine[j] = tempLine[j];
                    }

                    int offset = column.getStartOffset() - 1; //since zero-based
                    int fieldLength = column.getLength();

                    // Signing applies to a field that starts between 72 and 89 inclusive and ends
                    // past 89. For example, start 80 with length 10 (80+10=90) is signed, but
                    // start 72 with length 5 is not. It happens before the length check, so "-123"
                    // fits a length-3 field as "12L".
                    String value = ((Element) columnElement).getText();

                    //
                    //fields spanning columns 72 to 89 get their last digit converted to signed format
                    if( (column.getStartOffset() >= 72) && (((column.getStartOffset() + column.getLength()) > 89)) && column.getStartOffset() <= 89 ) {
                        debug("Original value: " + value);
                        value = ASCII2EBCDIC(value);
                        debug("ASCII2EBCDIC value: " + value);
                    }

                    //check value length vs field length
                    if ( value.length() > fieldLength ) throw new TransformException(2, "transform.msg.CDFOutputFieldOutofBoundError", new String[]{column.getName(),
                                                                                String.valueOf(value.length()), String.valueOf(fieldLength)});

                    if( align != null && align.equals(ALIGN_RIGHT) ) {
                        //
                        //align right
                        int k = value.length()-1;
                        for (int j = fieldLength -1; j > -1; j--) {
                            if (k > -1) outputLine[offset + j] = value.charAt(k);
                                else {
                                    //fill space and pad if needed
                                    if (padding != DEFAULT_PADDING) outputLine[offset + j] = padding;
                                }
                            k--;
                        }
                    }
                    else{
                        for (int j = 0; j < fieldLength; j++) {
                            if(j<value.length()) outputLine[offset+j] = value.charAt(j);
                                else {
                                    //fill space and pad if needed
                                    if (padding != DEFAULT_PADDING) outputLine[offset+j] = padding;
                                }
                        }
                    }
                }
            }
        }

        // Set only when at least one child matched a column, so blocks with no matching children
        // produce no empty lines.
        if (writeDetail) {
            writer.write(new String(outputLine));
            writer.newLine();
        }
    }

    /**
     * Blanks the whole line with spaces, which is why the padding loops only write non-space
     * padding.
     */
    private void initCharArray(char[] line) {
        for (int i=0; i< line.length; i++) line[i] = DEFAULT_PADDING;
    }

    private void debug(String str) {
        // DEBUG is a compile-time false, so this prints nothing.
        if (DEBUG) System.out.println(str);
    }

    private void debug(int number) {
        if (DEBUG) System.out.println(number);
    }

    /**
     * Position and width of one fixed-width field. startOffset is 1-based.
     */
    class Column {
        private String name;
        private int startOffset;
        private int length;

        Column() {
        }

        Column(String name, int startOffset, int length) {
            this.name = name;
            this.startOffset = startOffset;
            this.length = length;
        }

        ///////////////////////////////////////////////////////////////////////////////////////////
        // ACCESSORS/MUTATORS
        ///////////////////////////////////////////////////////////////////////////////////////////
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getStartOffset() {
            return startOffset;
        }

        public void setStartOffset(int startOffset) {
            this.startOffset = startOffset;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        ///////////////////////////////////////////////////////////////////////////////////////////
        // PUBLIC METHODS
        ///////////////////////////////////////////////////////////////////////////////////////////
        public boolean equals(Object o) {
            if (o instanceof Column) {
                Column column = (Column)o;
                // Equality depends only on the name, so lookups with new Column(name, 0, 0) find a
                // column whatever its offset or length. The probe's name must not be null.
                return name.equals(column.getName());
            }

            return super.equals(o);
        }
    }
}
