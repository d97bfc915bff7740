package com.pelrivan.goxmltransform.engine;

import com.pelrivan.util.XMLElement;

import java.io.Reader;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Xchg Template Parser that uses SAX to parse the template into an XMLElement tree
 * and hands out the tags one at a time.
 *  
 * This class depends on the SAX parser class: org.apache.xerces.parsers.SAXParser
 *
 */
public class XchgTemplateParserSAX implements XchgTemplateParser {
    /** The input template to process. */
    private Reader templateReader = null;
    private String saxParserName = "org.apache.xerces.parsers.SAXParser";
    private XMLReader saxParser= null;
    private boolean useValidatingParser = false;
    
    //Stack of iterators over the parsed template elements. 
    private Stack currentPositionStack = null;
    
    // Last element handled is the "mark" position.
    private XMLElement lastElementHandled = null;
    // Stack of marks that have been processed.
    private Stack markStack = null;
    // Does the last element we got have children.
    private boolean lastElementHandledHasChildren = false;
    
	/** The full class name of the XchgTemplateParserSAX class. */
	public static final String classname = XchgTemplateParserSAX.class.getName();

    /**
     * Empty constructor for this class.
     */
	public XchgTemplateParserSAX(){
	}

	public XchgTemplateParserSAX(Reader myReader){
		this.templateReader = myReader;
	}
    
	/**
	 * Returns the index of tagName in templateTags, or -1 when the name is not listed.
	 */
	public int getTagIDForName(String tagName) {
		return Arrays.asList(XchgTemplateParser.templateTags).indexOf(tagName);
	}
    
	/**
	 * Get the corresponding tag name given the tag ID.
	 * 
	 * @param tagID number of the tag to retrieve.
	 * 
	 * @return the name of the tag given the tag ID.
	 */
	public String getNameForTagID(int tagID) {
		// Only IDs 0 through 25 are looked up; any other ID gives "UNKNOWN" rather than an array
		// index error.
		if ((tagID > -1) && (tagID <= 25)) {
			return XchgTemplateParser.templateTags[tagID];
		}
    
		return "UNKNOWN";
	}

    /**
     * Walks the tree depth-first, parent before children, one element per call. The template is
     * parsed on the first call, and null is returned once every element has been handed out.
     */
    public XMLElement getNextTag() throws ControlException, TemplateException {
    	//Parse the template if this is the first one issued.
        if(currentPositionStack == null){
        	parseTemplate();
    		// Parse failures are printed, not thrown, so an empty stack here is the only sign that
    		// no root element was built.
    		if ((currentPositionStack == null) || (currentPositionStack.size() < 1)) {
    			throw new TemplateException(4, "transform.msg.nullTemplate", new String[] {"SAX"});
    		}
        }

        // Check marks and throw exception is needed.
    	if(markStack.size() > 0){
    		// A mark records the stack depth just after its element's children were pushed.
    		TagMark checkCurrentLocation = (TagMark) markStack.peek();
    		// A depth below the recorded one means all of the marked element's children have been
    		// returned. The mark is dropped and the end of the block is reported. Nothing is
    		// popped first, so the next call resumes at the following element.
    		if(currentPositionStack.size() < checkCurrentLocation.stackMarkPos()){
    			markStack.pop();
    			throw new ControlException(ControlException.END_OF_TAG, checkCurrentLocation.getTagName());
    		}
    	}
    	
        // Return the next tag if there is any on the currentPosition stack.
    	XMLElement currentElement = null;
    	try{
	    	//get the current position iterator off of the top of the current position stack
	    	Iterator currentIterator = (Iterator)currentPositionStack.pop();
		    /*if there is a current iterator then get the next XMLElement off of it and check if there
		    * are more.  If there are more then put the current iterator back on the stack.
		    * If there are no more then don't push it back because we don't want an empty iterator
		    */
	    	if (currentIterator != null){
	    		//get a reference to the current element, it is returned to the caller.
	    		currentElement = (XMLElement) currentIterator.next();
	    		// An iterator goes back on the stack only if it has more siblings, so the stack
	    		// never holds an exhausted iterator.
	    		if (currentIterator.hasNext()){
		    		currentPositionStack.push(currentIterator);
		    	}
		        // Now get all of the children of the element just returned and push a new iterator.
		    	Vector currentChildren = currentElement.getChildren();
			    if((currentChildren != null) && (currentChildren.size() > 0)){
			    	lastElementHandledHasChildren = true;
			    	// The children iterator goes above the sibling iterator, so the children are
			    	// returned before the remaining siblings.
			    	currentPositionStack.push(currentChildren.iterator());
			    }
			    else {
			    	lastElementHandledHasChildren = false;
			    }
	    	}
	    	// Recorded for mark(), which needs the element and whether it has children.
	    	lastElementHandled = currentElement;
    	}
    	catch(EmptyStackException ese){
    		//No more tags on the stack; null is returned.
    	}
        // Null when the stack is empty, because the EmptyStackException above is swallowed.
        return currentElement;
    }

	/**
	 * Mark the last element handled, so that leaving its children is reported
	 * by a ControlException from getNextTag. <p/>
	 * 
	 * @exception ControlException if the last element handled has no children to be
	 * 			repeated.
	 */
	public void mark() throws ControlException {
        // Ensure there are children from the last element handled otherwise throw an exception.
		if(!lastElementHandledHasChildren){
			// Uses the same exception code that getNextTag uses when leaving a marked element.
			throw new ControlException(ControlException.END_OF_TAG, lastElementHandled.getTagName());
		}
        // Place the marks on the stack.
        markStack.push(new TagMark(lastElementHandled, currentPositionStack.size()));

	}
	
	/**
	 * Parse the template from the reader given at construction into an element tree.
	 */
	private void parseTemplate() {
		// With the empty constructor this reader is null.
		parseTemplate(this.templateReader);
	} 
    
	/**
	 * Parse the template read from the given Reader into an XMLElement tree.
	 * 
	 * @param myReader a Reader to read the template from.
	 */
	private void parseTemplate(Reader myReader) {
		Xchg.log.log(0, new String[] {}, "transform.msg.readTemplate");

        templateReader = myReader;

        // A non-null stack means a parse has already run, so a second call only logs and keeps the
        // existing tree.
        if (currentPositionStack != null) {
            Xchg.log.log(2, new String[] {}, "transform.msg.duplicateTemplate");
            return;
        } else {
        	// Initialize the stacks that will contain all of the info. about the template.
            currentPositionStack = new Stack();
            // markStack is created only here, so getNextTag must call parseTemplate before it
            // touches markStack.
            markStack = new Stack();

            templateReader = myReader;
            try {
       			// The parser is loaded by name. If loading fails, the error is printed and the
       			// stacks stay empty, which getNextTag then reports as a TemplateException.
       			saxParser = (XMLReader)Class.forName(saxParserName).newInstance();
       			// The same handler serves as the error handler.
       			XchgTemplateParserSAXHandler saxHandler = new XchgTemplateParserSAXHandler(this, currentPositionStack);
        		saxParser.setContentHandler(saxHandler);
        		saxParser.setErrorHandler(saxHandler);

                boolean schemaSupport = true;
                boolean nameSpaces = true;

                try {
                    // If one setFeature call throws, the later features in this block are not set,
                    // so their order matters.
                    saxParser.setFeature ("http://xml.org/sax/features/validation", useValidatingParser);
                    saxParser.setFeature ("http://xml.org/sax/features/namespaces", nameSpaces);
                    saxParser.setFeature ("http://apache.org/xml/features/validation/schema", schemaSupport);
                    // Do not resolve external entities.
                    saxParser.setFeature ("http://xml.org/sax/features/external-general-entities", false);
                    saxParser.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (SAXNotRecognizedException snre) {
                    snre.printStackTrace();
                }
                catch (SAXNotSupportedException snse) {
                    snse.printStackTrace();
                }
        		try{
        			System.currentTimeMillis();
        			// Parse errors are printed and not rethrown; a parse error clears the
        			// elements built before it, so no partial tree is handed out.
        			saxParser.parse(new InputSource(this.templateReader));
        			System.currentTimeMillis();
        			}
        		catch(SAXParseException spe){
        			currentPositionStack.clear();
        			spe.printStackTrace(System.err);
        			System.err.println("SAX Parse Exception msg:" + spe.getMessage());
        		}            
        		catch(SAXException se){
        			se.printStackTrace(System.err);
        			System.err.println("SAX Exception msg:" + se.getMessage());
        		}
        		catch(Exception e){
        			e.printStackTrace(System.err);
        		}
            }
            catch (ClassNotFoundException cnfe) {
            	cnfe.printStackTrace();
            }
            catch (InstantiationException ie) {
            	ie.printStackTrace();
            }
            catch (IllegalAccessException iae) {
            	iae.printStackTrace();
            }

        }
	} 

	/**
	 * A SAX handler that builds the XMLElement tree of the template. 
	 */	
	private static class XchgTemplateParserSAXHandler extends DefaultHandler{

		private StringBuffer textSoFar;
		private Stack iteratorStack;
		private Stack curElementStack;
        // The parser that owns this handler.
        private final XchgTemplateParserSAX outer;
		/**
		 * Holds the owning parser and the shared iterator stack.
		 */
		public XchgTemplateParserSAXHandler(XchgTemplateParserSAX parser, Stack stack){
            this.outer = parser;
            
			this.textSoFar = null;
			this.iteratorStack = null;
			this.curElementStack = null;
			
			//Initialize the stacks.
			this.iteratorStack = stack;
			// The stack of open elements; its top is the parent of the next start tag.
			this.curElementStack = new Stack();
		}
	
		public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts)
    	throws SAXException
    	{
	    	XMLElement curNode = new XMLElement();
			try{
				// An empty stack means this start tag is the root element.
				XMLElement tmpParentNode = (XMLElement) this.curElementStack.peek();
				tmpParentNode.addChild(curNode);
			}
			catch(EmptyStackException ese){
				//This is the root element since there are no elements on the stack. 
				//So add it to a vector and get the iterator.
				Vector rootElementVector = new Vector(1);
				rootElementVector.add(curNode);
				// The root is wrapped in a one-element Vector so getNextTag can treat it like any
				// list of siblings.
				this.iteratorStack.push(rootElementVector.iterator());
			}
			// The qualified name is kept, prefix included.
			curNode.setTagName(qName);		
			//Iterate through the Attributes and add them to the node
			for(int i = 0; i < atts.getLength(); i++) {
				// Attributes are stored under their local name, so any prefix is dropped.
				String attrName = atts.getLocalName(i);
				String attrValue = atts.getValue(i);
				curNode.addProperty(attrName, attrValue);
			}
			// Clearing the text here means text seen before a child's start tag is not kept.
			this.textSoFar = null;
			//Push the current element to the element stack.
			this.curElementStack.push(curNode);
			
	    }
	
    	public void characters(char[] ch, int start, int length)
	    throws SAXException {
    		//This will normally get called more than once so we must collect 
    		//the text so far and then return it all when the endElement is called
    		if(this.textSoFar == null){
    			// SAX may split one text run over several calls, so the chunks are gathered until
    			// endElement.
    			this.textSoFar = new StringBuffer(length);
    			this.textSoFar.append(ch,start,length);
    		}
    		else{
    			this.textSoFar.append(ch,start,length);    			
    		}
	    }

    	/**
    	 * Whitespace is kept as content, like any other text.
    	 */
    	public void ignorableWhitespace(char[] ch, int start, int length)
	    throws SAXException {
    		//Ignorable whitespace is collected like any other text.
    		characters(ch, start, length);
	    }
	
    	public void endElement(String namespaceURI, String localName, String qName)
	    throws SAXException
	    {
    		try{
    			XMLElement curNode = (XMLElement) this.curElementStack.pop();
    			// Content is set only when some text was seen; an element without text keeps
    			// XMLElement's default content.
    			if(this.textSoFar != null){
    				curNode.setContent(this.textSoFar.toString());
    			}
    			this.textSoFar = null;
			}
			catch(EmptyStackException ese){
				//No open element for this end tag; ignore it.
			}
	    }
	  }

    /**
     * Loads the named class.
     * @param className name of the class to load
     * @return the loaded Class.
     */
    static Class loadClass(String className) {
        try {
            // Turns the checked ClassNotFoundException into an unchecked error.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
