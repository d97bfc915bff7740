package com.pelrivan.goxmltransform.engine;

import com.pelrivan.util.XMLElement;

import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Stack;

import org.apache.xerces.framework.XMLParser;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

/**
 * Template parser that reads the template into a DOM tree and walks its elements.
 */
public class XchgTemplateParserDOM implements XchgTemplateParser {
    private Reader   templateReader            = null;
    private String   domParserName             = "org.apache.xerces.parsers.DOMParser";
    private Document domTemplateDocument       = null;
    /**
     * Null until the first getNextTag call, which parses the template and returns the root
     * element.
     */
    private Element  lastElementHandled        = null;
    /**
     * Created during parsing, so mark() requires at least one prior getNextTag call.
     */
    private Stack    markStack                 = null;
    private boolean  lastElementHandledHasChildren = false;

    public static final String classname = XchgTemplateParserDOM.class.getName();

    private XchgTemplateParserDOM() {}


    /**
     * Creates a parser for the template read from the given reader.
     * @param myReader The reader supplying the Template to be parsed.
     */
    public XchgTemplateParserDOM(Reader myReader) {
      templateReader = myReader;
    }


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
          int MAPSTRUCTURE      = 18;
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
    public int getTagIDForName(String tagName) {
      // indexOf returns -1 for a name that is not present, and also for null, which matches
      // UNKNOWN.
      return ((Arrays.asList(XchgTemplateParser.templateTags)).indexOf(tagName));
    }


    /**
     * Returns the name for the specified tag ID
     * @param tagID The ID of the tag to check
     * @return The name of the tag.
     */
    public String getNameForTagID(int tagID) {
      // Only 0..MAX_TAG index the array, e.g. 25 gives "VAR" while 26 or -1 gives "UNKNOWN".
      if (tagID > XchgTemplateParser.UNKNOWN &&
          tagID <= XchgTemplateParser.MAX_TAG) {
        return(XchgTemplateParser.templateTags[tagID]);
      }
      return(XchgTemplateParser.UNKNOWNSTRING);
    }

    /**
     * Returns a value from the Template passed in.  NULL will be returned when no more sub elements are found.
     * @return An {@link XMLElement} representing the next object
     */
    public XMLElement getNextTag() throws ControlException, TemplateException {

      if (lastElementHandled != null) {
        Node nextNode      = lastElementHandled.getFirstChild();
        Node parentNode    = lastElementHandled;
        TagMark checkCurrentLocation = null;
        // Only the innermost mark is checked, so marks end in the reverse order they were taken.
        if (markStack.size() > 0) {
          checkCurrentLocation = (TagMark)markStack.peek();
        }

        // Depth-first walk: first child, else next sibling, else climb to the parent's sibling
        while (true) {
          // Skips text, comment and other non-element siblings.
          while ((nextNode != null) && (!(nextNode instanceof Element))) {
            nextNode      =  nextNode.getNextSibling();
          }

          // Climbing out of parentNode means its subtree is exhausted. If that subtree is the
          // marked one, the mark is popped and the caller gets ControlException instead of the
          // next element. lastElementHandled is left unchanged, so the next call repeats the climb
          // without that mark.
          while (nextNode == null && parentNode != null) {
            nextNode   =  parentNode.getNextSibling();
            if (checkCurrentLocation != null &&
                parentNode.equals(checkCurrentLocation.getElement())) {
              markStack.pop();
              throw new ControlException(ControlException.END_OF_TAG, 
                                                 checkCurrentLocation.getTagName());
            }
            parentNode =  parentNode.getParentNode();
          }

          // A non-element sibling found while climbing loops back so the skip above handles it. A
          // null result at the document node means the walk is finished and null is returned.
          if (nextNode == null || nextNode instanceof Element) {
            break;
          }
        }
        lastElementHandled = (Element)nextNode;
      } else {
        // Parse errors are only printed, which leaves the document null and leads to the
        // TemplateException below.
        parseTemplate();
        if (domTemplateDocument == null) {
          throw new TemplateException(4, 
                                             "transform.msg.nullTemplate",
                                      new String[] {"DOM"});
        }
        lastElementHandled  = domTemplateDocument.getDocumentElement();
      }

      return(translateElementToXMLElement(lastElementHandled));
    }


   /**
    * This will mark the current position within the document to act as a delimiter to 
    * the various levels of the document.  See {@link #getNextTag} for results.
    */
   public void mark() throws ControlException {
     // Unlike the NanoXML walker, this accepts an element without children. A leaf mark ends at
     // the very next call.
     markStack.push(new TagMark(lastElementHandled));
   }



    /**
     * Attribute names are upper-cased so the *_ATTRIBUTE keys match, and values are kept as they
     * are. Content is the concatenation of direct Text children only, so CDATA is included but
     * text inside nested elements is not. An element with no child nodes never gets setContent.
     */
    private XMLElement translateElementToXMLElement(Element element) {

      if (element == null) {
        return(null);
      }

      XMLElement xmlElement = new XMLElement();

      xmlElement.setTagName(element.getNodeName());

      NamedNodeMap attributes = element.getAttributes();

      for (int i=0; i < attributes.getLength(); i++) {
        Node attr = attributes.item(i);
        xmlElement.addProperty(attr.getNodeName().toUpperCase(), attr.getNodeValue());
      }

      NodeList childElements = element.getChildNodes();

      if (childElements.getLength() > 0) {
        StringBuffer textBuffer = new StringBuffer();
        for (int i=0; i<childElements.getLength();i++) {
          Node childNode = childElements.item(i);

          if (childNode instanceof Text) {
            textBuffer.append(((Text)childNode).getData());
          }
        }

        xmlElement.setContent(textBuffer.toString());
      }

      return(xmlElement);
    }


    private void parseTemplate() {
      parseTemplate(templateReader);
    }


    private void parseTemplate(Reader myReader) {

      Xchg.log.log (0, new String [0], "transform.msg.readTemplate");

      templateReader       = myReader;

      // A second parse keeps the existing document and does nothing else.
      if (domTemplateDocument != null) {
        // Already initialized
        Xchg.log.log (2, new String [0], "transform.msg.duplicateTemplate");
        return;
      }

      markStack = new Stack<TagMark>();

        boolean  useValidatingParser = false;
        boolean  schemaSupport = true;
        boolean  nameSpaces = true;
        boolean  useDeferredDOM = true;

        try {
          // Loaded by name, but the result is later cast to DOMParser, so domParserName must name
          // that class or a subclass.
          XMLParser     parser = (XMLParser) Class.forName(domParserName).newInstance();

          long start = System.currentTimeMillis();

          parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", useDeferredDOM);
          parser.setFeature("http://xml.org/sax/features/validation",                  useValidatingParser);
          parser.setFeature("http://xml.org/sax/features/namespaces",                  nameSpaces);
          parser.setFeature("http://apache.org/xml/features/validation/schema",        schemaSupport);
          // Every external entity or DTD resolves to empty input, so nothing outside the template
          // is read during parsing.
          parser.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
              return new InputSource(new StringReader(""));
            }
          });

          // On any failure below, domTemplateDocument stays null and getNextTag reports a null
          // template.
          parser.parse(new InputSource(templateReader));

          // get the DOM tree
          domTemplateDocument = ((DOMParser)parser).getDocument();
          long stop = System.currentTimeMillis();

          System.err.println("DOM Parsing took "+(stop-start)+" millis.");

        } catch (org.xml.sax.SAXParseException spe) { spe.printStackTrace();
        } catch (SAXNotRecognizedException ex) { ex.printStackTrace();
        } catch (SAXNotSupportedException ex) { ex.printStackTrace();
        } catch (org.xml.sax.SAXException se) {
          if (se.getException() != null) {
            se.getException().printStackTrace(System.err);
          } else {
            se.printStackTrace(System.err);
          }
        } catch (ClassNotFoundException cnfe) { cnfe.printStackTrace();
        } catch (InstantiationException ie) { ie.printStackTrace();
        } catch (IllegalAccessException iae) { iae.printStackTrace();
        } catch (Exception e) { e.printStackTrace(System.err);
        }
    }


   /**
    * Converts the checked ClassNotFoundException into the unchecked NoClassDefFoundError.
    */
   static Class class$(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }    
    }

}
