package com.pelrivan.goxmltransform.engine;

import com.pelrivan.util.XMLElement;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

/**
 * Template parser that reads the template with NanoXML and walks its elements
 * using a stack of child iterators.
 */
public class XchgTemplateParserNanoXML  implements XchgTemplateParser{
    private Reader   templateReader            = null;
    /**
     * Holds one iterator per pending level, with the deepest level on top. Its size is the depth
     * that mark() records.
     */
    private Stack    currentPositionStack      = null;
    private XMLElement  lastElementHandled        = null;
    private Stack    markStack                 = null;
    private boolean  lastElementHandledHasChildren = false;

    public static final String classname = XchgTemplateParserNanoXML.class.getName();

    private XchgTemplateParserNanoXML() {}


    /**
     * Creates a parser for the template read from the given reader.
     * @param myReader The reader supplying the Template to be parsed.
     */
    public XchgTemplateParserNanoXML(Reader myReader) {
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
      return ((Arrays.asList(XchgTemplateParser.templateTags)).indexOf(tagName));
    }


    /**
     * Returns the name for the specified tag ID
     * @param tagID The ID of the tag to check
     * @return The name of the tag.
     */
    public String getNameForTagID(int tagID) {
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
      // The first call parses. An IOException leaves the stack empty, which is reported as a null
      // template.
      if (currentPositionStack == null) {
        parseTemplate();
        if (currentPositionStack == null ||
            currentPositionStack.size() <  1) {
          throw new TemplateException(4, 
                                             "transform.msg.nullTemplate",
                                      new String[] {"NanoXML"});
        }
      }

      if (markStack.size() > 0) {
        TagMark checkCurrentLocation = (TagMark)markStack.peek();
        // The stack drops below the recorded size once every descendant of the marked element has
        // been returned. For example, marking the root right after it is returned records 1; after
        // its last descendant the stack size is 0, and 0 < 1.
        if (currentPositionStack.size() < checkCurrentLocation.stackMarkPos()) {
          markStack.pop();
          throw new ControlException(ControlException.END_OF_TAG, 
                                     checkCurrentLocation.getTagName());
        }
      }

      XMLElement currentElement = null;
      try {
        // The current level's iterator is pushed back only if it has more siblings, and then the
        // children's iterator goes on top. This gives depth-first pre-order.
        Object currentObj = currentPositionStack.pop();
        Iterator currentIterator = (Iterator)currentObj;

        if (currentIterator != null) {
          currentElement = (XMLElement)currentIterator.next();

          if (currentIterator.hasNext()) {
            currentPositionStack.push(currentIterator);
          }

          Vector  currentChildren = currentElement.getChildren();
          if (currentChildren != null && currentChildren.size() > 0) {
            lastElementHandledHasChildren = true;
            currentPositionStack.push(currentChildren.iterator()); 
          } else {
            lastElementHandledHasChildren = false;
          }
        }
        lastElementHandled = currentElement;
      } catch (EmptyStackException ese) {}


      return(currentElement);
    }

   /**
    * This will mark the current position within the document to act as a delimiter to 
    * the various levels of the document.  See {@link #getNextTag} for results.
    */
   public void mark() throws ControlException {
     // Only an element with children can be marked, because the children iterator must be on the
     // stack. Marking a leaf throws at once.
     if (lastElementHandledHasChildren) {
       markStack.push(new TagMark(lastElementHandled, currentPositionStack.size()));
     } else {
       throw new ControlException(ControlException.END_OF_TAG, 
                                           lastElementHandled.getTagName());
     }
        
   }


    private void parseTemplate() {
      parseTemplate(templateReader);
    }


    private void parseTemplate(Reader myReader) {

      Xchg.log.log (0, new String [0], "transform.msg.readTemplate");

      templateReader       = myReader;

      if (currentPositionStack != null) {
        Xchg.log.log (2, new String [0], "transform.msg.duplicateTemplate");
      }

      currentPositionStack = new Stack<Object>();
      markStack            = new Stack<TagMark>();

      templateReader = myReader;

      XMLElement  rootNode;
      rootNode                   = new XMLElement();

      try {
        // The root is wrapped in a one-element iterator so the first getNextTag returns it the
        // same way it returns any child.
        rootNode.parseFromReader(templateReader);
        Vector tmpElementVector = new Vector<XMLElement>(1);
        tmpElementVector.add(rootNode);
        currentPositionStack.push(tmpElementVector.iterator());
      } catch (IOException ioe) {}

    }

   static Class class$(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }    
    }

}
