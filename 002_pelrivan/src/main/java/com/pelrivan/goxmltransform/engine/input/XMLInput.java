package com.pelrivan.goxmltransform.engine.input;

import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDException;
import com.wutka.dtd.DTDParser;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.goxmltransform.engine.XchgElement;
import com.pelrivan.util.TransformUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xerces.framework.XMLParser;
import org.apache.xerces.parsers.DOMParser;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * <p>Title: GoXmlTransform</p>
 * <p>Description: Implementation of IXchgInput for XML input</p>
 */
public class XMLInput
    extends DefaultHandler implements IXchgInput {
  /** The name of the default SAX Driver. */
  private static final String DEFAULT_SAX_DRIVER_CLASS =
      "org.apache.xerces.parsers.SAXParser";
    /** The name of the SAX Driver to use */
    private String saxDriverClass = DEFAULT_SAX_DRIVER_CLASS;
    /** The JDOM SAX Builder to use */
    private SAXBuilder builder;

    /**
   * The input XML file or string.
   */
  protected BufferedReader XMLFile = null;

  /**
     * The raw XML document.
     */
    private String inputContent = null;

    /**
   * The engine for that provides event access.
   */
  private Xchg engine = null;

  /**
   * The current element being processed.
   */
  private XchgElement xchgElem = null;

  /**
   * The name of the input file, for debugging and tracking.
   */
  private String fileName = null;

  /**
   * Flags whether or not the parser should validate or
   * check whether the document is well formed only.
   */
  private boolean useValidatingParser = false;

  /** The validating dtd file name */
  private String validatingDTD = null;

  /**
   * Flags whether or not the parser should handle namespaces.
   */
  private boolean nameSpaces = true;

  /**
   * Flags whether or not the parser should be schema-aware.
   */
  private boolean schemaSupport = true;

  /**
   * String name constant for the parser to create.  This defaults
   * to the Apache Xerces parser, although any JAXP compliant,
   * valid, and well-formed SAX Parser can be used.
   */
  private static final String parserName =
      "org.apache.xerces.parsers.SAXParser";

  /**
   * The changing context of the current element types as the document is parsed.
   */
  private List attrContext = null;

  /**
   * A StringBuffer to hold the content of elements, since the parser 'samples'
   * portions of the content of an element via the characters() method call.
   */
  private StringBuffer textSoFar = null;

  /**
   * The tag representing a declaration of DTD validation
   */
  private static final String VALIDATION_TAG = "";

  /**
   * Resolves every external entity of the input document to empty content,
   * so that no external resource is read while parsing.
   */
  private static final EntityResolver EMPTY_ENTITY_RESOLVER =
      new EntityResolver() {
        // A new StringReader is built on every call, because a Reader can be read only once and
        // each entity needs its own empty source.
        public InputSource resolveEntity(String publicId, String systemId) {
          return new InputSource(new StringReader(""));
        }
      };

  /** The fully qualified name of this class, used in log messages. */
  public final static String classname = classForName(
          "com.pelrivan.goxmltransform.engine.input.XMLInput").getName();

  /**
   * A Map that expands the low-numbered Xml node-type to a more grokable
   * name.
   */
  public static Map xmlNodeTypes = new HashMap();

    static {
    // Keys are the org.w3c.dom.Node type constants 1 through 12. parseDocumentDOM looks up the
    // names here for top-level nodes it skips.
    xmlNodeTypes.put(new Integer(1), "ELEMENT_NODE");
    xmlNodeTypes.put(new Integer(2), "ATTRIBUTE_NODE");
    xmlNodeTypes.put(new Integer(3), "TEXT_NODE");
    xmlNodeTypes.put(new Integer(4), "CDATA_SECTION_NODE");
    xmlNodeTypes.put(new Integer(5), "ENTITY_REFERENCE_NODE");
    xmlNodeTypes.put(new Integer(6), "ENTITY_NODE");
    xmlNodeTypes.put(new Integer(7), "PROCESSING_INSTRUCTION_NODE");
    xmlNodeTypes.put(new Integer(8), "COMMENT_NODE");
    xmlNodeTypes.put(new Integer(9), "DOCUMENT_NODE");
    xmlNodeTypes.put(new Integer(10), "DOCUMENT_TYPE_NODE");
    xmlNodeTypes.put(new Integer(11), "DOCUMENT_FRAGMENT_NODE");
    xmlNodeTypes.put(new Integer(12), "NOTATION_NODE");
  }

  public XMLInput() {
  }

  /**
   * Constructor for use by Factory that creates IXchgInput implementers.
   *
   * @param xmlFile  an XML string to convert/transform
   *
   */
  public XMLInput(String xmlFile) {
        Xchg.log.log(0, new String[] {classname, "constructor", xmlFile},
                null);
    // The string is kept twice. The parser consumes XMLFile, and configure() validates
    // inputContent, so validation never uses up the parse reader.
    XMLFile = new BufferedReader(new StringReader(xmlFile));
        this.inputContent = xmlFile;
    fileName = "XML String input";
  }

  /**
   * Constructor for use by Factory that creates IXchgInput implementers.
   *
   * @param xmlFile  an XML file to convert/transform
   *
   */
  public XMLInput(File xmlFile) throws TransformException {
        Xchg.log.log(0,
                new String[] {classname, "constructor", xmlFile.getName()}, null);

    try {

      // The file is opened twice. One Reader is for parsing, and one stream is read into
      // inputContent for DTD validation. A FileNotFoundException from either open becomes a
      // TransformException at level 3.
      fileName = xmlFile.getName();
      XMLFile = new BufferedReader(new FileReader(xmlFile));
            this.inputContent = getString(new FileInputStream(xmlFile));
    }
    catch (FileNotFoundException fnfe) {
      throw new TransformException(3,
                                   "transform.msg.fileLoadProblem",
                                   new String[] {"XML", xmlFile.getName(),
                                   fnfe.getMessage()});
    }
  }

  /**
   * Constructor for use by Factory that creates IXchgInput implementers.
   *
   * @param XMLFile  a Reader over the XML to convert/transform
   *
   */
  public XMLInput(BufferedReader XMLFile) throws TransformException {
        Xchg.log.log(0,
                new String[] {classname, "constructor", XMLFile.toString()}, null);

    // Reader input leaves inputContent null, so configure() never validates it.
    fileName = "XML Reader input";
    try {
      this.XMLFile = XMLFile;
    }
    catch (NullPointerException ne) {
      throw new TransformException(3,
                                   "transform.msg.nullInput");
    }
  }

  /**
   * SAX handler method; this handles character content information as it's sampled
   * from an element's content in the document. Since the characters may come in chunks,
   * they are accumulated into the instance variable textSoFar, from where they are
   * processed from endElement().
   *
   * @param ch       the character buffer
   * @param start    the starting offset of the content of interest
   * @param length   the length of content to process
   */
  public void characters(char[] ch,
                         int start,
                         int length) throws SAXException {
        Xchg.log.log(0,
                new String[] {classname, "characters",
                (new String(ch, start, length))}, null);

    if (textSoFar == null) {
      textSoFar = new StringBuffer(length);
      textSoFar.append(ch, start, length);
    }
    else {
      textSoFar.append(ch, start, length);
    }
  }

  /**
   * Close the underlying Reader.
   */
  public void close() throws java.io.IOException {
        // With XMLFile null, a later parseDocumentSAX or parseDocumentDOM returns without parsing.
        Xchg.log.log(0, new String[] {classname, "close"}, null);
    XMLFile.close();
    XMLFile = null;
  }

  /**
   * Configures the input processor.
   *
   * @param inputConfig a Map that contains (name, value) pairs to be used
   *
   * to configure the input
   *
   */
  public void configure(Map inputConfig) throws TransformException {
        // VALIDATE follows Boolean's string rule: only "true", in any case, turns validation on.
        // Any other text, or no value at all, means no validation.
        String validation = (String) inputConfig.get("VALIDATE");
        String dtdFileName = (String) inputConfig.get("STRUCTURE");
        boolean needValidate = false;
        if (validation != null && validation.length() > 0) {
            needValidate = new Boolean(validation).booleanValue();
        }

        // Validation runs only when all four conditions hold. Otherwise configure does nothing and
        // reports nothing.
        if (needValidate && dtdFileName != null && dtdFileName.length() > 0 &&
                inputContent != null && inputContent.length() > 0) {
            try {
                // The DTD file is read twice: once by the DTD parser to find the root name, and
                // once line by line into the inline DOCTYPE.
                BufferedReader dtdReader = new BufferedReader(
                        new FileReader(new File(dtdFileName)));
                String root = getRootElement(new File(dtdFileName));
                validate(root, inputContent, dtdReader);
            } catch (FileNotFoundException fnfe) {
                throw new TransformException(3,
                                    "transform.msg.ValidateInputError", fnfe.toString());
            }
        }
    }

  /**
   * SAX event handler method that's called when the parser encounters
   * the end tag of an element in the XML document.
   *
   * @param namespaceURI
   * @param localName
   * @param qName
   * @throws org.xml.sax.SAXException
   */
  public void endElement(String namespaceURI,
                         String localName,
                         String qName) throws SAXException {
    // Every exception is logged at level 3 rather than thrown, so a failure on one element does
    // not stop the SAX parse.
    try {
      Xchg.log.log( 0,
              new String[] {classname, "endElement", namespaceURI, localName, qName},
               "transform.msg.genericMsg");
      // The last entry of attrContext is the innermost open element. An end tag with no open
      // element makes get(-1) throw, and the outer catch logs that.
      String lastElementName = ( (XchgElement) attrContext.get(attrContext.size() -
          1)).getName();
      // This snapshot is taken before the pop, so the end-of-block element's context still
      // includes the closing element. The text element's context, cloned after the pop, does not.
      // For <a><b>x</b></a>, at </b> the text ("b","x") gets [a] and the end block gets [a,b].
      List scopeContextClone = (List) ( (ArrayList) attrContext).clone();
      // On a mismatched end tag the stack is left as it was, and the mismatch is logged at level
      // 2.
      if (qName.equals(lastElementName)) {
        attrContext.remove(attrContext.size() - 1);
      }
      else {
        Xchg.log.log( 2, new String[] {qName, lastElementName}, "transform.msg.incorrectXml");
      }

      List contextClone = (List) ( (ArrayList) attrContext).clone();

      // if we still had content to send to the Xchg
      // then send it out in a XchgElement instance
      if (textSoFar != null) {
        Xchg.log.log( 0,
                new String[] {classname, "endElement() text", qName, textSoFar.toString()},
                 "transform.msg.inputProcessValue");

        xchgElem = new XchgElement(qName, textSoFar.toString(), contextClone);
        try {
          engine.processElement(xchgElem);
        }
        catch (IOException ioe) {
          Xchg.log.log( 3, new String[] {xchgElem.toString(), ioe.getMessage()},
                   "transform.msg.dataInputException");
        }
      }
      // Cleared so this text is not sent again with the enclosing element.
      textSoFar = null;

      try {
        // now send the 'endElementTag' indicator according to the Xchg
        xchgElem = new XchgElement(qName, null, scopeContextClone);
        xchgElem.setEndOfBlock(true);
        engine.processElement(xchgElem);
      }
      catch (IOException ioe) {
        Xchg.log.log( 3, new String[] {xchgElem.toString(), ioe.getMessage()},
                 "transform.msg.dataInputException");
      }
    }
    catch (Exception e) {
        Xchg.log.log(3, new String[]{e.toString(), e.getMessage()},
                "transform.msg.dataInputException");
    }
  }

  /**
   * This method is invoked when the document has been completely processed.
   * It sends a final end-of-block Xchg element to the engine.
   *
   * @throws org.xml.sax.SAXException
   */
  public void endDocument() throws SAXException {

    try {
      // The empty context sets this end block apart from element end blocks, whose context always
      // holds at least the closing element.
      xchgElem = new XchgElement("DUMMY", null, new ArrayList());
      xchgElem.setEndOfBlock(true);
      engine.processElement(xchgElem);
    }

    catch (Exception e) {
        Xchg.log.log(3, new String[]{e.toString(), e.getMessage()},
                "transform.msg.dataInputException");
    }
  }

  /**
   * Return a name for this input file.
   *
   * @return  a String naming the current input
   *
   */
  public String getName() {
    Xchg.log.log(0, new String[] {classname, "getName", String.valueOf(XMLFile)}, null);
    return fileName;
  }

  /**
   * SAX handler method for ignoring whitespace; simply calls the characters handler.
   *
   * @param ch       the character buffer
   * @param start    the starting offset of the content of interest
   * @param length   the length of content to process
   */
  public void ignorableWhitespace(char[] ch,
                                  int start,
                                  int length) throws SAXException {
    // Whitespace is treated as content, so it collects into textSoFar like any other text.
    characters(ch, start, length);
  }

  /**
   * Configures and invokes the parsing of the document.
   *
   * @throws  TransformException  if the parser cannot be created or parsing fails
   */
  public void parseDocumentSAX() throws TransformException {

    XMLReader parser = null;

    // 'set' the parser event handler
    try {
      // Any failure here, including a missing class or one that is not an XMLReader, is reported
      // as parserCreationProblem.
      parser = (XMLReader) Class.forName(DEFAULT_SAX_DRIVER_CLASS).
          newInstance();
      parser.setContentHandler(this);
      parser.setErrorHandler(this);
      // Set before parse() so that DOCTYPE references and external entities read as empty content.
      parser.setEntityResolver(EMPTY_ENTITY_RESOLVER);

      // check to make sure the engine is still active
      if (engine == null || XMLFile == null) {
        // Returns without parsing and without error; process() still returns true.
        return;
      }

      // delegate 'properties'/'features' to the SAXReader
      try {
        // A rejected feature is only logged, and parsing goes on with the parser's own setting for
        // it.
        parser.setFeature("http://xml.org/sax/features/validation",
                          useValidatingParser);
        parser.setFeature("http://xml.org/sax/features/namespaces",
                          nameSpaces);
        parser.setFeature("http://apache.org/xml/features/validation/schema",
                          schemaSupport);
      }
      catch (Exception e) {
          Xchg.log.log(3, new String[]{DEFAULT_SAX_DRIVER_CLASS, e.getMessage()},
                  "transform.msg.parserFeatureProblem");
      }
    }
    catch (Exception ce) {
        throw new TransformException(3,
                                     "transform.msg.parserCreationProblem",
                                     new String[]{DEFAULT_SAX_DRIVER_CLASS,
                                     ce.getMessage()});
    }

    // now parse the document
    try {
        // Because a character stream is supplied, the encoding named in the XML declaration is not
        // used for decoding. All handler callbacks run on this thread, inside this call.
        parser.parse(new InputSource(XMLFile));
    }
    catch (Exception pe) {
        throw new TransformException(3,
                                     "transform.msg.dataInputException",
                                     new String[]{pe.getMessage()});
    }
  }

  /**
   * Process input using the SAX strategy.
   *
   * @return         true if successfully processed
   *
   * @throws  TransformException  if a transform error occurs
   * @throws  IOException  if an Input error occurs
   *
   */
  public boolean process() throws TransformException, IOException {
    Xchg.log.log(0, new String[] {classname, "process", "SAX"}, null);
    parseDocumentSAX();
    return true;
  }

  /**
   * Set the engine that's in use.
   *
   * @param engine  an Xchg instance to which stream events are sent
   *
   */
  public void setEngine(Xchg engine) {
    Xchg.log.log(0,
            new String[] {classname, "setEngine", engine.toString()}, null);
    this.engine = engine;
  }

  /**
   * SAX handler method that's called when the parser encounters
   * the start tag of an element in the XML document.
   *
   * @param namespaceURI
   * @param localName
   * @param qName
   * @param atts
   * @throws org.xml.sax.SAXException
   */
  public void startElement(String namespaceURI, String localName,
                           String qName, Attributes atts) throws
      SAXException {
    try {

      Xchg.log.log( 0,
              new String[] {classname, "startElement", namespaceURI, localName, qName},
               null);

      // Text collected before this start tag is dropped. In mixed content, therefore, only text
      // after the last child's end tag reaches the engine.
      xchgElem = null;
      textSoFar = null;
      if (attrContext == null)
        attrContext = new ArrayList();

      // The start event's context excludes the element itself: for <a><b>, the start of b gets
      // [a].
      List contextClone1 = (List) ( (ArrayList) attrContext).clone();
      XchgElement startElement = new XchgElement(qName, null, contextClone1);

      // identify this as a Start Element Tag
      startElement.setIsStart(true);

      try {
        engine.processElement(startElement);
      }
      catch (TransformException te) {
        Xchg.log.log( 3, new String[] {startElement.toString(), te.getMessage()},
                 "transform.msg.dataInputException");
      }

      // Stack entries carry only the name; their value and context are null.
      attrContext.add(new XchgElement(qName, null, null));

      // process attributes
      for (int j = 0; j < atts.getLength(); j++) {

        String attrName = atts.getLocalName(j);
        String attrValue = atts.getValue(j);
        StringBuffer elemName = new StringBuffer(qName);
        elemName.append("@");
        elemName.append(attrName);

        List contextClone = (List) ( (ArrayList) attrContext).clone();
        xchgElem = new XchgElement(elemName.toString(), attrValue,
                                   contextClone);

        Xchg.log.log( 0,
                new String[] {elemName.toString() + ":" + xchgElem.stringContext(), attrValue,
                "processElement", (new Integer(j)).toString()},
                 "transform.msg.inputProcessValue");

        try {
          engine.processElement(xchgElem);
        }

        catch (TransformException te) {
          Xchg.log.log( 3, new String[] {xchgElem.toString(), te.getMessage()},
                   "transform.msg.dataInputException");
        }
      }
    }

    catch (Exception e) {
        // Any failure becomes SAXException("start"), which ends the parse. parseDocumentSAX then
        // reports it as dataInputException with the message "start".
        e.printStackTrace();
        throw new SAXException("start");
    }
  }

  /**
   * Parses the document into a DOM tree and sends its elements to the engine.
   * Errors are logged, not thrown.
   */
  public void parseDocumentDOM() {
    InputSource inputSource = null;
    DOMParser parser = null;
    Document inputDoc = null;
    NodeList elements = null;

    Element currentElement = null;

    // check to make sure the engine is still active
    if (engine != null && XMLFile != null) {
      try {
        inputSource = new InputSource(XMLFile);
        parser = new DOMParser();
        parser.setEntityResolver(EMPTY_ENTITY_RESOLVER);
        ( (XMLParser) parser).parse(inputSource);
        inputDoc = parser.getDocument();
        elements = inputDoc.getChildNodes();
        // Only direct children of the document are walked here. Deeper elements are reached
        // through processDOMElement's recursion.
        for (int i = 0; i < elements.getLength(); i++) {
          Node currentNode = elements.item(i);

          Xchg.log.log( 0,
                  new String[] {"process", (new Integer(i)).toString(), currentNode.toString()},
                   null);

          // 1 is ELEMENT_NODE and 7 is PROCESSING_INSTRUCTION_NODE.
          switch (currentNode.getNodeType()) {
            case 1: {
              currentElement = (Element) currentNode;
              processDOMElement(currentElement);
              break;
            }
            case 7: {
              // we've a processing instruction; don't do anything
              // for now
              break;
            }
            // Other top-level nodes, such as a comment or the DOCTYPE, are only logged by type
            // name.
            default: {
                Xchg.log.log( 0,
                        new String[] {currentNode.getNodeName(),
                        xmlNodeTypes.get(new Integer(currentNode.
                                getNodeType())).toString()},
                        "transform.msg.ignoreInputXmlTag");
            }

          }

        }
      }
      catch (Exception e) {
          // Failures are logged at level 0 and not rethrown, so callers get no signal that parsing
          // failed.
          Xchg.log.log( 0, new String[] {e.getMessage()},
                   "transform.msg.dataInputException");
      }
    }
  }

  /**
   * Sends each direct Text child of e as its own event, including CDATA, which is a Text. It then
   * sends the attributes, then recurses into child elements. No start or end events are made, and
   * text events carry a null context. <item id="7">a<b/>c</item> sends ("item","a"), ("item","c"),
   * then ("ITEM@ID","7",[ITEM@ID]), then b.
   */
  void processDOMElement(Element e) throws IOException {

    Node curr;

    Element currentElement;

    Xchg.log.log(0, new String[] {classname, "processDOMElement",
            e.toString()}, null);
    xchgElem = null;

    NodeList texts = e.getChildNodes();
    for (int j = 0; j < texts.getLength(); j++) {
      curr = texts.item(j);
      if (curr instanceof Text) {
          Xchg.log.log(0,
                  new String[] {classname, "processDOMElement text",
                  e.getNodeName(), ((Text) curr).getData()},
                  "transform.msg.inputProcessValue");
        xchgElem = new XchgElement(e.getNodeName(), ( (Text) curr).getData(),
                                   null);
        try {
          engine.processElement(xchgElem);
        }
        catch (TransformException te) {
          Xchg.log.log( 3, new String[] {xchgElem.toString(), te.getMessage()},
                   "transform.msg.dataInputException");
        }
      }
    }
    NamedNodeMap attributes = e.getAttributes();
    for (int j = 0; j < attributes.getLength(); j++) {
      curr = attributes.item(j);
      // Unlike the SAX path, both names are upper-cased here. The context holds only the attribute
      // entry itself.
      StringBuffer elemName = new StringBuffer(e.getNodeName().
                                               toUpperCase());
      elemName.append("@");
      elemName.append(curr.getNodeName().toUpperCase());
      Xchg.log.log(0,
              new String[] {classname, "processDOMElement attr", elemName.toString(),
              curr.getNodeValue()}, "transform.msg.inputProcessValue");
      ArrayList context = new ArrayList();
      context.add(new XchgElement(elemName.toString(), curr.getNodeValue(),
                                  null));
      xchgElem = new XchgElement(elemName.toString(), curr.getNodeValue(),
                                 context);
      try {
        engine.processElement(xchgElem);
      }
      catch (TransformException te) {
        Xchg.log.log( 3, new String[] {xchgElem.toString(), te.getMessage()},
                 "transform.msg.dataInputException");
      }
    }

    NodeList elements = e.getChildNodes();
    for (int j = 0; j < elements.getLength(); j++) {
      curr = elements.item(j);
      if (curr instanceof Element) {
        currentElement = (Element) curr;
        processDOMElement(currentElement);
      }
    }

  }

  /**
   * Prints one node name per line, with indent growing by increment at each level. With 0 and 2,
   * the document is at column 0, the root at 2 and its children at 4. Text nodes print their DOM
   * name "#text", not their data.
   */
  public static void printDOMTree(Node node, PrintWriter out, int indent,
                                   int increment) {
    for (int i = 0; i < indent; i++)
      out.print(" ");

    switch (node.getNodeType()) {

      case Node.DOCUMENT_NODE:
      case Node.ELEMENT_NODE:
      case Node.TEXT_NODE:
      case Node.CDATA_SECTION_NODE:
        out.println(node.getNodeName());
        break;
      case Node.COMMENT_NODE:
        out.println("<!--" + node.getNodeValue() + "-->");
        break;
      case Node.PROCESSING_INSTRUCTION_NODE:
        out.println("<?" + node.getNodeName() + "...?>");
        break;
      case Node.ENTITY_REFERENCE_NODE:
        out.println("&" + node.getNodeName() + ";");
        break;
      case Node.DOCUMENT_TYPE_NODE:
        out.println("DOCTYPE " + node.getNodeName());
        break;
      case Node.ENTITY_NODE:
        out.println("ENTITY " + node.getNodeName());
        break;
      default:
        out.println("? " + node.getNodeName());
    }

    Node child = node.getFirstChild();
    while (child != null) {
        printDOMTree(child, out, indent + increment, increment);
      child = child.getNextSibling();
    }
  }

    /**
     * Attempts to validate the input using the DTD.
     *
     * @param root    The root element of the xml data.
     * @param inputContent the xml data
     * @param dtdReader input character stream for the dtd data
     * @throws TransformException if validation fails
     */
    private void validate(String root, String inputContent, BufferedReader dtdReader)
            throws TransformException {
        StringBuffer sb = new StringBuffer(4096);
        String s = null;
        String temp = null;

        // The second argument makes the builder validate against the DOCTYPE built below.
        builder = new SAXBuilder(saxDriverClass, true);
        try {
            // Builds one document: an XML declaration, the DTD text as an internal DOCTYPE subset,
            // then the input. The input is thus checked against the DTD without declaring one
            // itself. Root "order" gives "<!DOCTYPE order [" ... "]>".
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
            sb.append("<!DOCTYPE ").append(root).append(" [");
            sb.append("\n");
            while ((s = dtdReader.readLine()) != null) {
                temp = s.trim();

                // strip off the <?xml...> and <?
                if (temp.startsWith("<?") || temp.endsWith("?>")) {
                    continue;
                } else {
                    sb.append(s);
                    sb.append("\n");
                }
            }
            sb.append("]>");
            sb.append("\n");
            sb.append(TransformUtils.filterXML(inputContent));
            builder.build(new StringReader(sb.toString()));
        } catch (IOException ioe) {
            throw new TransformException(3,
                                        "transform.msg.ValidateInputError", ioe.getMessage());
        } catch (JDOMException je) {
            throw new TransformException(3,
                                        "transform.msg.ValidateInputError",
                                        TransformUtils.splitString(je.getMessage()));
        }
    }

    /**
     * Returns the xml as a string.
     *
     * @param is   an InputStream representing the xml content
     * @return String The xml as a string.
     * @throws TransformException if reading fails
     */
    private String getString(InputStream is) throws TransformException {
        BufferedInputStream bis = new BufferedInputStream(is);
        try {
            int count = bis.available();
            byte[] byteArray = new byte[count];
            bis.read(byteArray, 0, count);
            bis.close();
            // The bytes are decoded with the platform default charset.
            return new String(byteArray);
        } catch (Exception e) {
            throw new TransformException(3,
                                        "transform.msg.ValidateInputError", e.toString());
        }
    }

    /**
     * Gets the root element from the dtd using the WUTKA Parser.
     *
     * @param dtdFile The DTD file.
     * @return String The root element of the xml document.
     * @throws TransformException if the DTD cannot be read or parsed
     */
    private String getRootElement(File dtdFile) throws TransformException {
        try {
            DTDParser dtdParser = new DTDParser(dtdFile, false);
            DTD dtd = dtdParser.parse(true);
            if (dtd.rootElement != null) {
                return dtd.rootElement.name;
            } else {
                // Returned when the DTD parser finds no root element.
                return null;
            }
        } catch (IOException ioe) {
            throw new TransformException(3,
                                        "transform.msg.ValidateInputError", ioe.getMessage());
        } catch (DTDException de) {
            throw new TransformException(3, "transform.msg.ValidateInputError",
                                        de.getMessage());
        }
  }

  /**
   * Looks up the class object for the given name;
   * wraps failures in a NoClassDefFoundError.
   *
   * @param className
   * @return Class
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException notFound){
        // Rethrown as an Error so that this can be called from a static field initializer, which
        // cannot throw checked exceptions.
        throw new NoClassDefFoundError( notFound.getMessage());
    }
  }
}
