package com.pelrivan.goxmltransform.engine;

import com.pelrivan.util.XMLElement;

import org.w3c.dom.Element;

/**
 * This is an interface class which various translators need to implement in order
 * to convert the input template to a generic form which can be used by the Engine
 * to process the translate.
 */
public interface XchgTemplateParser {

    /*----------------------------------------------------------------------------*
     ------------------------- TEMPLATE ATTRIBUTE TAGS --------------------------
     *----------------------------------------------------------------------------*/
    public static final String NAME_ATTRIBUTE = "NAME";
    /**
     * Values are upper case because the DOM parser upper-cases attribute names before storing
     * them, so these keys match whatever case the template uses there.
     */
    public static final String MATCH_ATTRIBUTE = "MATCH";
    public static final String REPLACE_ATTRIBUTE = "REPLACE";
    public static final String PARAMSNUM_ATTRIBUTE = "PARAMSNUM";
    public static final String LOCATION_ATTRIBUTE = "LOCATION";
    public static final String VALUE_ATTRIBUTE  = "VALUE";
    public static final String ID_ATTRIBUTE = "ID";
    public static final String FORMAT_ATTRIBUTE = "FORMAT";
    public static final String INSERT_ATTRIBUTE = "INSERT";
    public static final String UPDATE_ATTRIBUTE = "UPDATE";
    public static final String IGNORE_ATTRIBUTE = "IGNORE";
    public static final String OUTPUT_ATTRIBUTE = "OUTPUT";
    public static final String INPUT_ATTRIBUTE = "INPUT";
    public static final String DATAFORMAT_ATTRIBUTE = "DATAFORMAT";
    public static final String SORT_ATTRIBUTE = "SORT";
    public static final String SORTTYPE_ATTRIBUTE = "SORTTYPE";
    public static final String UNIQUE_ATTRIBUTE = "UNIQUE";
    public static final String LOOP_ATTRIBUTE = "LOOP";
    public static final String VISIBLE_ATTRIBUTE = "VISIBLE";
    public static final String BLOCK_ATTRIBUTE = "BLOCK";
    public static final String BLOCK_CONTEXT_ATTRIBUTE = "CONTEXT";
    public static final String CONDITION_ATTRIBUTE = "CONDITION";
    public static final String RECORD_TYPE_ATTRIBUTE = "RECORDTYPE";
    public static final String REPLACE_TYPE_ATTRIBUTE = "REPLACETYPE";
    public static final String STRUCTURE_ATTRIBUTE = "STRUCTURE";
    public static final String VALIDATE_ATTRIBUTE = "VALIDATE";
    public static final String ENCODING_ATTRIBUTE = "ENCODING";
    public static final String URL_ATTRIBUTE = "URL";
    public static final String DRIVER_ATTRIBUTE = "DRIVER";
    public static final String USERNAME_ATTRIBUTE = "USERNAME";
    public static final String PASSWORD_ATTRIBUTE = "PASSWORD";
    public static final String SQL_ATTRIBUTE = "SQL";
    public static final String TABLE_ATTRIBUTE = "TABLE";
    public static final String GOXMLDB_ATTRIBUTE = "GOXMLDB";
    public static final String DBNAME_ATTRIBUTE = "DBNAME";
    public static final String XQL_ATTRIBUTE = "XQL";
    public static final String STYLE_ATTRIBUTE = "STYLE";
    public static final String ROOT_ATTRIBUTE = "ROOT";
    public static final String NULLTAGBEHAVIOR_ATTRIBUTE = "NULLTAGBEHAVIOR";
    public static final String INDENT_ATTRIBUTE = "INDENT";
    public static final String QUOTE_ATTRIBUTE = "QUOTE";
    public static final String LINEFEED_ATTRIBUTE = "LINEFEED";
    public static final String ALIGN_ATTRIBUTE = "ALIGN";
    public static final String PADDING_ATTRIBUTE = "PADDING";
    public static final String MODE_ATTRIBUTE = "MODE";
    public static final String HEADER_ATTRIBUTE = "HEADER";
    public static final String FOOTER_ATTRIBUTE = "FOOTER";
    public static final String DELIMITER_ATTRIBUTE = "DELIMITER";
    public static final String SEGMENT_DELIMITER_ATTRIBUTE = "SEGMENTDELIMITER";
    public static final String DICTIONARY_ATTRIBUTE = "DICTIONARY";
    public static final String TRANSFORM_PER_TRANSACTION = "TRANSFORMPERTRANSACTION";
    /**
     * The constant's name differs from its value: templates must spell this attribute
     * OUTPUTTEMPLATE.
     */
    public static final String MERGE_ATTRIBUTE = "OUTPUTTEMPLATE";
    public static final String FORMACTION_ATTRIBUTE = "FORMACTION";
    public static final String MULTIPLE_ATTRIBUTE = "MULTIPLE";



    /**
     * Returns the tag ID based on the tag name
     * @param tagName
     * @return One of the following <code>
          int UNKNOWN           = -1;
          int TRANSFORMTEMPLATE = 0;
          int TEMPLATEMETADATA  = 1;
          int VERSION           = 2;
          int TITLE             = 3;
          int MODIFIEDDATE      = 4;
          int UNIQUEID          = 5;
          int CUSTOMEREXTENSIONS = 6;
          int REPLACEFUNCTIONS  = 7;
          int REPLACEFUNCTION   = 8;
          int VALUE             = 9;
          int FUNCTIONS         = 10;
          int CUSTOMFUNCTION    = 11;
          int COMMENTS          = 12;
          int COMMENTFUNCTION   = 13;
          int MAPPING           = 14;
          int INPUT             = 15;
          int PARAMETER         = 16;
          int OUTPUT            = 17;
          int MAPSTRUCTURE         = 18;
          int TABLE             = 19;
          int DESCRIPTION       = 20;
          int ACCESS            = 21;
          int RULES             = 22;
          int MAPRULE           = 23;
          int VARS              = 24;
          int VAR               = 25;
     * </code>.
     * If not found, a value of -1 (UNKNOWN) is returned.
     */
    public int getTagIDForName(String tagName);


    /**
     * Returns the name for the specified tag ID
     * @param tagID The ID of the tag to check
     * @return The name of the tag.
     */
    public String getNameForTagID(int tagID);


    /**
     * Returns a value from the Template passed in.  NULL will be returned when no more sub elements are found.
     * @return An {@link XMLElement} representing the next object
     */
    public XMLElement getNextTag() throws ControlException, TemplateException;

    /**
     * This will mark the current position within the document to act as a delimiter to 
     * the various levels of the document.  See {@link #getNextTag} for results.
     */
    public void mark() throws ControlException;



    /**
     * A marked position within the template.
     */
    public class TagMark {
      /**
       * Holds either an XMLElement or a DOM Element, depending on which constructor built the
       * mark.
       */
      Object element = null;
      /**
       * Only the XMLElement constructor sets this, and it stays 0 for DOM marks. The NanoXML
       * walker compares its stack size against it, while the DOM walker compares element identity
       * instead.
       */
      int stackPos   = 0;

      /**
       * position is the size of the iterator stack when the mark is taken. The walk leaves the
       * marked level once the stack shrinks below it.
       */
      public TagMark(XMLElement xmlElement, int position) {
        element  = xmlElement;
        stackPos = position;
      }

      /**
       * DOM marks keep stackPos at 0, because the DOM walker ends the level by reaching this same
       * element again.
       */
      public TagMark(Element domElement) {
        element  = domElement;
      }

      /**
       * Used for ControlException messages. A mark without an element yields "" rather than null.
       */
      public String getTagName() {
        if (element == null) {
          return "";
        }

        if (element instanceof XMLElement) {
          return((XMLElement)element).getTagName();
        } else if (element instanceof Element) {
          return((Element)element).getNodeName();
        }

        // Falls back to toString for any other element type.
        return(element.toString());
      }

      public int stackMarkPos() {
        return stackPos;
      }

      public Object getElement() {
        return element;
      }

    }


      /* TAG CONSTANTS USED BY XchgTemplateParser                  */
      /* BE SURE TO ADD AND DELETE VALUES ONLY TO THE END OF LIST. */
      /* DO NOT INSERT VALUES AS THIS CHANGES THE ORDER.   */
      /* ~~~NOTE: THIS CLASS IS CASE-SENSITIVE~~~~~~~~~~~~~~~~~~~  */  

      public static final int UNKNOWN           = -1;
      /**
       * Each ID is the index of its name in templateTags. Both lookups depend on that position, so
       * inserting a tag shifts every later ID.
       */
      public static final int TRANSFORMTEMPLATE = 0;
      public static final int TEMPLATEMETADATA  = 1;
      public static final int VERSION           = 2;
      public static final int TITLE             = 3;
      public static final int MODIFIEDDATE      = 4;
      public static final int UNIQUEID          = 5;
      public static final int CUSTOMEREXTENSIONS = 6;
      public static final int REPLACEFUNCTIONS  = 7;
      public static final int REPLACEFUNCTION   = 8;
      public static final int VALUE             = 9;
      public static final int FUNCTIONS         = 10;
      public static final int CUSTOMFUNCTION    = 11;
      public static final int COMMENTS          = 12;
      public static final int COMMENTFUNCTION   = 13;
      public static final int MAPPING           = 14;
      public static final int INPUT             = 15;
      public static final int PARAMETER         = 16;
      public static final int OUTPUT            = 17;
      public static final int MAPSTRUCTURE      = 18;
      public static final int TABLE             = 19;
      public static final int DESCRIPTION       = 20;
      public static final int ACCESS            = 21;
      public static final int RULES             = 22;
      public static final int MAPRULE           = 23;
      public static final int VARS              = 24;
      public static final int VAR               = 25;

      /**
       * Must equal templateTags.length - 1 (26 names, last index 25), because getNameForTagID uses
       * it as its upper bound. Appending a tag means raising this too.
       */
      public static final int MAX_TAG           = 25;

      /**
       * Returned by getNameForTagID for any ID outside 0..MAX_TAG.
       */
      public static final String UNKNOWNSTRING     = "UNKNOWN";

      /**
       * Order must match the int constants above. Lookup uses equals, so it is case-sensitive:
       * "var" is not found and maps to UNKNOWN.
       */
      public static String templateTags[] = {
        "TRANSFORMTEMPLATE",
        "TEMPLATEMETADATA",
        "VERSION",
        "TITLE",
        "MODIFIEDDATE",
        "UNIQUEID",
        "CUSTOMEREXTENSIONS",
        "REPLACEFUNCTIONS",
        "REPLACEFUNCTION",
        "VALUE",
        "FUNCTIONS",
        "CUSTOMFUNCTION",
        "COMMENTS",
        "COMMENTFUNCTION",
        "MAPPING",
        "INPUT",
        "PARAMETER",
        "OUTPUT",
        "MAPSTRUCTURE",
        "TABLE",
        "DESCRIPTION",
        "ACCESS",
        "RULES",
        "MAPRULE",
        "VARS",
        "VAR"
      };
}
