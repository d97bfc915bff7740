/*
 * Reads fixed-column text records and passes each field to the Xchg engine as an XchgElement.
 * parseStructure first reads an XML structure file into a list of header columns and a map from
 * record-type code to its columns. processCDFLines then treats the first input line as the header
 * and tests every later line against each record type's type column, emitting the fields of each
 * type that matches. It ends with a DUMMY end-of-block element. Callers set the engine with
 * setEngine and the STRUCTURE path with configure before process, then call close.
 */
package com.pelrivan.goxmltransform.engine.input;

import com.pelrivan.goxmltransform.engine.ControlException;
import com.pelrivan.goxmltransform.engine.TemplateException;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.goxmltransform.engine.XchgElement;
import com.pelrivan.util.XMLElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CDFInput implements IXchgInput {

    /**
     * Receives every element produced by processCDFLines; process dereferences it, so setEngine
     * must come first.
     */
    private Xchg        engine        = null;

    private XchgElement xchgElem      = null;

    private String      fileName      = null;

    /**
     * Opened by a constructor, read once through by processCDFLines, then closed and set to null
     * by close.
     */
    private BufferedReader cdfFile       = null;

    private String      structureFileName = null;

    /**
     * Keyed by record-type code; each value is a list of Column whose entry 0 holds the type
     * code's own position and length, with a null name. A later RECORDLAYOUT with the same type
     * replaces the earlier one.
     */
    private Map         recordDetails = null;

    /**
     * Header columns in structure-file order, applied only to the first input line.
     */
    private List        recordHeader  = null;

    /**
     * Names of header and detail columns, in the order they were parsed. It is never cleared, so
     * each parseStructure call appends to it.
     */
    private List columnNameList = new ArrayList();

    private int         prevParserState = -1;
    // Constants
    private final static boolean DEBUG = false;

    /**
     * Parallel to CHARACTER: VALUE[i] is the digit written in place of CHARACTER[i]. Indexes 0 to
     * 9 give an unsigned digit and indexes 10 to 19 give a negative one.
     */
    private static final int VALUE[]  = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 1, 2,
            3, 4, 5, 6, 7, 8, 9 };

    private static final char CHARACTER[] = { '{', 'A', 'B', 'C', 'D', 'E', 'F',
            'G', 'H', 'I', '}', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R' };

    /**
     * The name of this class, used in logging.
     */
    private static final String classname = com.pelrivan.goxmltransform.engine.input.CDFInput.class.getName();

    /**
     * Constructor for CDF Input
     */
    public CDFInput() {
        // Leaves cdfFile null, so this instance can only parse structures (as main does) and not
        // run process.
        recordHeader = new ArrayList();
        recordDetails = new HashMap();
        fileName = "";
    }

    public CDFInput( String cdfFileContent ) {
        Xchg.log.log(0, new String[] { classname, "constructor", cdfFileContent }, null);
        
        recordHeader = new ArrayList();
        recordDetails = new HashMap();
        fileName = "CDF String input";
        
        // A null string becomes an empty reader, so process then reads no lines and emits nothing.
        if( cdfFileContent != null ) {
            cdfFile = new BufferedReader(new StringReader( cdfFileContent));
        }
        else {
            Xchg.log.log(0, new String[] { classname, "input String for CDF was NULL"}, null);
            cdfFile = new BufferedReader(new StringReader( ""));
        }
        
    }

    /**
     * Constructor for CDF File Input
     * 
     * @param cdfFileHandle
     */
    public CDFInput( File cdfFileHandle) throws TransformException
    {
        Xchg.log.log(0, new String[] { classname, "constructor", cdfFileHandle.toString() }, null);

        recordHeader = new ArrayList();
        recordDetails = new HashMap();

        // Only the bare file name is kept for getName, not the full path.
        fileName = cdfFileHandle.getName();

        try {
            cdfFile = new BufferedReader( new FileReader( cdfFileHandle));
        } 
        catch( FileNotFoundException fnfe) {
            throw new TransformException( 3, "transform.msg.fileLoadProblem", 
                                                  new String[] {"CDF", cdfFileHandle.toString(), fnfe.getMessage()});
        }
    }

    /**
     * This constructor will take as parameter a file Reader. This file Reader
     * will handle everything to do with the object serving as the CDF file
     * input to a transformation engine.
     * 
     * @param inputReader
     *            file Reader to be read to access CDF files.
     */
    public CDFInput( Reader inputReader ) {
        Xchg.log.log(0, new String[] { classname, "constructor", String.valueOf(inputReader) }, null);
         
        recordHeader = new ArrayList();
        recordDetails = new HashMap();
        fileName = "CDF Reader Input";

        // A null Reader is replaced by an empty one, as in the String constructor.
        if( inputReader != null) {
            cdfFile = new BufferedReader(inputReader);
        }
        else {
                        Xchg.log.log(3,new String[] { classname, " input Reader for CDF was NULL" }, null);
            cdfFile = new BufferedReader(new StringReader( ""));
        }
    }

    /**
     * Implementation for the IXchgInput method close. Closes cdfFile.
     * 
     * @throws IOException
     */
    public void close() throws IOException {
        // Nulling the field makes a second close a no-op.
        if (cdfFile != null) {
            cdfFile.close();
            cdfFile = null;
        }
        
        Xchg.log.log(0, new String[] { classname, "close" }, null);
    }

    /**
     * Implementation of IXChgInput method getName. Gets the name of the CDF
     * input.
     * 
     * @return String The name of the current file.
     */
    public String getName() {
        return fileName;
    }

    /**
     * Implementation of IXChgInput method configure. Reads the name of the
     * structure file needed for parsing the CDF file.
     * 
     * @param inputConfig
     *            Map containing configuration specifics.
     */
    public void configure( Map inputConfig ) {
        // Only the STRUCTURE key is read; process fails if it was never set.
        structureFileName = (String) inputConfig.get( "STRUCTURE");
    }

    /**
     * Implementation of IXchgInput method process.
     * 
     * @return boolean If CDF process was successful.
     * @throws IOException
     */
    public boolean process() throws IOException, TransformException {
       	// Parses the structure before reading any data line, since processCDFLines needs
       	// recordHeader and recordDetails to be filled.
       	if( structureFileName != null) {
       		try {
	            parseStructure( new CDFStructureParserSAX( new FileReader( new File( structureFileName))));
	            processCDFLines();
	            return true;
	        } 
       		catch( FileNotFoundException fnf) {
       			throw new TransformException( 3, "transform.msg.fileNotFound",
       				    new String[] {"Structure", structureFileName});
            }
       		catch( TemplateException te) {
       			// Any TemplateException from parseStructure, including a bad number or a missing
       			// root tag, is reported under this single message.
       			throw new TransformException( 3, "transform.msg.parserCreationProblem");
            }
        }
       	else {
       		throw new TransformException( 3, "transform.msg.fileNotFound",
       			                          new String[] {"Structure"});
       	}
    }

    /**
     * Parses the structure file with the given parser.
     * 
     * @param parser
     *            CDFStructureParser instance to do the parsing.
     * @throws TemplateException
     */
    public void parseStructure( CDFStructureParser parser ) throws TemplateException {
    	Xchg.log.log(0, new String[] { classname, "parse CDF Structure", Xchg.str(parser) }, null);

        XMLElement nextElement = null;
        boolean isHeader = false;
        String columnName = null;
        String type = null;
        List record = null;
        int currentParserState ;

        boolean foundCorrectStructureFile = false;
        
        // Acts as a small state machine: RECORDHEADER and RECORDDETAILS switch where COLUMN tags
        // go, and each RECORDLAYOUT starts a new record. Tag names are uppercased before lookup,
        // so their case does not matter; unknown tags get -1 and match no case.
        try {
            while ((nextElement = parser.getNextTag()) != null )
            {
                currentParserState = parser.getTagIDForName( nextElement.getTagName().toUpperCase());

                switch (currentParserState) {
                case CDFStructureParser.TRANSFORMCDFLAYOUT:
                    {
                        // Unless the root layout tag appears somewhere, parsing ends with a
                        // cdfParseError.
                        foundCorrectStructureFile = true;
                        break;
                    }

                case CDFStructureParser.RECORDHEADER:
                    {
                        isHeader = true;

                        break;
                    }

                case CDFStructureParser.RECORDDETAILS:
                {
                    isHeader = false;

                    break;
                }

                case CDFStructureParser.RECORDLAYOUT:
                    {
                        // A new layout saves the record built so far under its type before
                        // starting the next one.
                        if (type != null && record != null) {
                            recordDetails.put( type, record);
                        }

                        record = new ArrayList();

                        type = nextElement.getProperty( parser.getNameForTagID( CDFStructureParser.TYPE));

                        // These two attributes locate the type code in a data line. For example,
                        // STARTOFFSET 1 and LENGTH 2 mean the first two characters.
                        int sOffset = Integer.parseInt(nextElement.getProperty(parser.getNameForTagID(CDFStructureParser.STARTOFFSET)));
                        int len = Integer.parseInt(nextElement.getProperty(parser.getNameForTagID(CDFStructureParser.LENGTH)));

                        // the first element list is always reserved for the
                        // record type
                        record.add( 0, new Column( null, sOffset, len));

                        break;
                    }

                    case CDFStructureParser.COLUMN:
                    {
                        if (isHeader) {
                            columnName = nextElement.getProperty( parser.getNameForTagID(CDFStructureParser.NAME));
                            int startOffset = Integer.parseInt(nextElement.getProperty(parser.getNameForTagID(CDFStructureParser.STARTOFFSET)));
                            int length = Integer.parseInt(nextElement.getProperty(parser.getNameForTagID(CDFStructureParser.LENGTH)));

                            recordHeader.add( new Column( columnName, startOffset, length));
                        }
                        else {
                            columnName = nextElement.getProperty( parser.getNameForTagID(CDFStructureParser.NAME));
                            
                            int startOffset = Integer.parseInt(nextElement.getProperty(parser.getNameForTagID(CDFStructureParser.STARTOFFSET)));
                            int length = Integer.parseInt(nextElement.getProperty(parser.getNameForTagID(CDFStructureParser.LENGTH)));

                            record.add(new Column(columnName, startOffset, length));
                        }

                        columnNameList.add(columnName);
                        break;
                    }
                }

                prevParserState = currentParserState;
            }

            // The last record has no following RECORDLAYOUT to save it, so it is saved here.
            if (type != null && record != null) {
                recordDetails.put( type, record);
            }
        } catch (ControlException ce) {
        		throw new TemplateException( 3, "transform.msg.cdfParseError");
        } catch (NumberFormatException nfe) {
        		// A non-numeric STARTOFFSET or LENGTH ends parsing with the same error as a
        		// structural one.
        		throw new TemplateException( 3, "transform.msg.cdfParseError");
        }
        
        if (!foundCorrectStructureFile) {
        		throw new TemplateException( 3, "transform.msg.cdfParseError");
        }
    }

    /**
     * Process the CDF file
     * 
     * @throws IOException
     * @throws TransformException
     */
    private void processCDFLines() throws IOException, TransformException {
        String nextLine;
        ArrayList context = null;
        
        // The first line is always taken as the header. On empty input nothing is emitted, not
        // even the end-of-block element.
        if ((nextLine = cdfFile.readLine()) != null) {
            debug("Record Header ....................");
            debug(nextLine);
            
        	Xchg.log.log(0, new String[] { "Now processing CDF file header" }, null);
            
            for (int i = 0; i < recordHeader.size(); i++) {
                Column col = (Column) recordHeader.get( i);
                String tag = col.getName();
                // Offsets are 1-based. Start 5 and length 3 give substring(4, 7), which is
                // characters 5 to 7. A line too short for a column throws
                // StringIndexOutOfBoundsException.
                String value = nextLine.substring( col.getStartOffset() - 1, col.getStartOffset() + col.getLength() - 1);

                // Each element gets its own empty context list.
                context = new ArrayList();

                XchgElement xchgElem = new XchgElement( tag, value, context);

                engine.processElement( xchgElem);
            }

            while ((nextLine = cdfFile.readLine()) != null) {
                debug( nextLine);

                // process for each possible type
                Iterator types = recordDetails.keySet().iterator();

                while (types.hasNext()) {
                    String type = (String) types.next();

                    ArrayList record = (ArrayList) recordDetails.get(type);

                    Column typeColumn = (Column)record.get(0);
                    
                    // The type code is cut from the line at the type's own position, so different
                    // types may keep their code in different places.
                    String recordType = nextLine.substring(typeColumn.getStartOffset()-1, 
                            									typeColumn.getStartOffset() + typeColumn.getLength()-1);

                    // process only its type matches
                    if (recordType.equals(type)) {
                        debug("...........Type=" + type + "............");

                        // Starts at 1 because entry 0 is the type column, which is not emitted.
                        for (int i = 1; i < record.size(); i++) {
                            Column col = (Column) record.get(i);
                            String tag = col.getName();
                            String value = nextLine.substring(col.getStartOffset()-1, 
                            								  col.getStartOffset()-1 + col.getLength());

                            // Applies to a column starting at position 72 to 89 that runs past
                            // position 89. Its part up to position 89 goes through EBCDIC2ASCII,
                            // and the rest is appended unchanged. For example, start 80 and length
                            // 15 give convert(substring(79, 89)) + substring(89, 94).
                            if (col.getStartOffset() >= 72 
                            		&& ((col.getStartOffset() + col.getLength()) > 89)
                                    && col.getStartOffset() <= 89) {
                                value = EBCDIC2ASCII(nextLine.substring(col.getStartOffset() - 1, 89)) + nextLine.substring(89,col.getStartOffset() - 1 + col.getLength());
                                debug("EBCDIC2ASCII value: " + value);
                            }

                            context = new ArrayList();

                            XchgElement xchgElem = new XchgElement( tag, value, context);

                            engine.processElement( xchgElem);

                            debug("Name=" + col.getName() + "||StartOffset="+ col.getStartOffset() 
                            							  + "||Length=" + col.getLength());
                        }
                        
                		Xchg.log.log(0, 
                			new String[] { "Now processing CDF file record","record type-" + type }, null);
                    }
                }
            }

            // send a dummy end-of-transform signal to the Xchg instance.
            XchgElement xchgElem = new XchgElement( "DUMMY", null, new ArrayList());
            // The end-of-block flag tells the engine no more elements follow.
            xchgElem.setEndOfBlock( true);

            engine.processElement( xchgElem);
        }
    }

    /**
     * Set the transformation engine
     */
    public void setEngine( Xchg engine ) {
    	Xchg.log.log(0, new String[] { classname, "setEngine", engine.toString() }, null);
        this.engine = engine;
    }

    /**
     * Converts a trailing signed (overpunched) digit into a plain digit,
     * prefixing '-' when the sign character marks a negative value.
     * 
     * @param str
     * @return converted string
     */
    private String EBCDIC2ASCII( String str ) {
        // Only the last character is examined. The linear scan leaves i equal to CHARACTER.length
        // when that character is not in the table, and the string is then returned unchanged.
        char signedChar = str.charAt(str.length() - 1);
        String retval = str;
        int i;

        for (i = 0; (i < CHARACTER.length) && (signedChar != CHARACTER[i]); i++)
            ;

        if (i < CHARACTER.length) {
            // Example: "12B" matches index 2, in the first half, giving "122". "012J" matches
            // index 11, giving "-" + "012" + 1 = "-0121".
            if (i < CHARACTER.length / 2) {
                retval = str.substring(0, str.length() - 1) + VALUE[i];
            } else {
                retval = "-" + str.substring(0, str.length() - 1) + VALUE[i];
            }
        }

        return retval;
    }

    public List getColumnNameList(){
        return columnNameList;
    }
    
    /**
     * Parses the given structure file and maps each record type, plus
     * "HEADER", to its list of column names.
     * 
     * @param cdfStrFileName
     * @return map of record type to column names
     */
    
    public Map getCDFStructureMap( String cdfStrFileName )
    	throws FileNotFoundException, TemplateException {
    	
    	// Parses into this instance's own fields, so on an instance that already parsed a
    	// structure, header columns and types from both files are combined.
    	Map retMap = new HashMap();
        parseStructure( new CDFStructureParserSAX( 
            new FileReader( new File(cdfStrFileName ) ) ) );

        Iterator key = recordDetails.keySet().iterator();

        while ( key.hasNext() ){
    		    
    		    String keyName = (String)key.next();
    		    List columns = (List)recordDetails.get( keyName );
    		    
    		    List nameList = new ArrayList();

    		    Iterator it = columns.iterator();
    		    while( it.hasNext() ){
    		    		String columnName = ((Column)it.next()).getName();
    		    		// Skips each record's entry 0, the type column, whose name is null.
    		    		if( columnName != null ){
    		    			nameList.add(columnName);
    		    		}
    		    }

    		    retMap.put(keyName, nameList);
    		    
    	}
    	
    	List nameList = new ArrayList();
    	String columnName;

    	Iterator it = recordHeader.iterator();
	    while( it.hasNext() ){
	    		columnName = ((Column)it.next()).getName();
	    		nameList.add(columnName);
	    }
	    
	    // Header names are stored under the fixed key "HEADER", next to the record-type keys.
	    retMap.put("HEADER", nameList);
    	return retMap;
    	
    }
    
    /**
     * Print Debug information
     * 
     * @param str
     */
    private void debug( String str ) {
        if (DEBUG) {
            System.out.println( str);
        }
    }

    /**
     * Prints the column names of each record type in a structure file.
     */
    
    public static void main( String args[] ){
    	
    	// Takes exactly one argument, the structure file path. Any failure is printed as a stack
    	// trace instead of being rethrown.
    	if ( args.length == 1 ){
    		try {
				CDFInput cdf = new CDFInput();
				
				Map structure = cdf.getCDFStructureMap(args[0]);
				
				Iterator key = structure.keySet().iterator();

			    while ( key.hasNext() ){
			    		String keyName = (String)key.next();
			    		System.out.println("Type: "+keyName);
			    		
			    		List nameList = (List)structure.get( keyName );
			    		Iterator it = nameList.iterator();
					    while( it.hasNext() ){
					    		String columnName = (String)it.next();
					    		System.out.println("    Column: "+columnName);
					    }
					    
					    System.out.print("\n");
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	else{
    		System.out.println( "Usage: java " +
    					"com.pelrivan.goxmltransform.engine.input.CDFInput CDFStructureFilePath" );
    	}
    		
    }
    
    /**
     * Column inner class
     * 
     */

    class Column {
        /**
         * Null only for the type column at entry 0 of each detail record.
         */
        private String name;

        /**
         * 1-based position in the line; processCDFLines subtracts 1 before taking a substring.
         */
        private int    startOffset;

        private int    length;

        Column() {

        }

        Column( String name, int startOffset, int length ) {
            this.name = name;
            this.startOffset = startOffset;
            this.length = length;
        }

        public String getName() {
            return name;
        }

        public void setName( String name ) {
            this.name = name;
        }

        public int getStartOffset() {
            return startOffset;
        }

        public void setStartOffset( int startOffset ) {
            this.startOffset = startOffset;
        }

        public int getLength() {
            return length;
        }

        public void setLength( int length ) {
            this.length = length;
        }
    }
}
