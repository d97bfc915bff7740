/*
 * Builds a JDOM element tree from a DTD, with one element for each declaration reachable from the
 * root and each declared attribute set to the value "none". A parse call creates a
 * RootCandidateDTDParser, then createXMLTree reads the DTD, records an ElementInfo for each
 * declared element in elemInfoHash, links each info to the infos of its child names starting from
 * the root, and copies that linked graph into JDOM elements. The stack doneElements holds the
 * current path so that a cycle ends the build with a DTDException. main runs this on a file and
 * writes the tree as indented XML, listing the root candidates when no single root can be chosen.
 */
package com.pelrivan.util;

import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDChoice;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDException;
import com.wutka.dtd.DTDItem;
import com.wutka.dtd.DTDMixed;
import com.wutka.dtd.DTDName;
import com.wutka.dtd.DTDParser;
import com.wutka.dtd.RootCandidateDTDParser;
import com.wutka.dtd.DTDSequence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * This is a simple way to create predefined xml schema from a dtd file.
 * Recursive references between elements are reported as a DTDException.
 * 
 */
public class DTDUtil
{
	
    /**
     * Element table of the last parsed DTD, keyed by element name; set in createXMLTree.
     */
    private Map elemHash;
    private Stack context;
    private String elemName;

    /**
     * One ElementInfo per element name, filled by createElemInfoList and linked by
     * createElemInfoTree; it is not cleared between parses on the same instance, so an entry with
     * the same name is replaced.
     */
    private Map elemInfoHash;
    /**
     * Info of the element the output tree starts from, chosen by name or by the parser.
     */
    private ElementInfo elemInfoRoot;
    
    // DTD Parser Object
    private RootCandidateDTDParser parser;
    
    // elements on the current path, used to detect recursive references
    private Stack doneElements;

    public static void main( String[] args )
    {
        // Expects exactly two arguments, the DTD path and the output file path; anything else
        // prints usage and exits.
        if( args.length != 2 )
        {
            System.out.println( "java DTDUtil dtdfile output" );
            return;
        }
        String dtdFile = args[0];
        String fn = args[1];
        
        try
        {
            DTDUtil test = new DTDUtil();
            Element root = null;
            try
            {
                root = test.parse( new FileReader( new File(dtdFile) ) );
            }
            catch( DTDException exc )
            {
                // The root errors are matched by reference against the constants DTDException
                // provides, so only those shared instances trigger the candidate listing.
                if( exc == DTDException.MANY_ROOTS )
                {
                    log( "there are more than one root" );
                    // The parser has already been created by parse, so its root candidates can be
                    // listed after the failure.
                    List roots = test.getRootCandidates();
                    Iterator it = roots.iterator();
                    while( it.hasNext() )
                    {
                        log( (String)it.next() );
                    }
                }
                else if( exc == DTDException.NO_ROOT )
                {
                    log( "there is no root" );
                    List roots = test.getRootCandidates();
                    Iterator it = roots.iterator();
                    while( it.hasNext() )
                    {
                        log( (String)it.next() );
                    }
                }
                else
                {
                    log( exc.getMessage() );
                }
                // On any DTD error nothing is written.
                return;
            }
            test.writeOut( fn, root );
        }
        catch( Exception exc )
        {
            exc.printStackTrace( System.out );
        }
    }
    
    /**
     * Only valid after a parse call, because parser stays null until then.
     */
    public List getRootCandidates()
    {
        return this.parser.getRootCandidates();
    }
    
	/**
	 * Method writeOut.
	 * @param fn
	 * @param root
	 * @throws Exception
	 */
	public void writeOut( String fn, Element root ) throws Exception
    {
        // Four-space indent, with new lines enabled, so the output file is readable XML.
        XMLOutputter xo = new XMLOutputter( "    ", true );
        FileOutputStream fos = new FileOutputStream( fn );
        
        // The root must have no parent to start a new Document, which createXMLTree ensures by
        // detaching it.
        Document doc = new Document( root );
        
        xo.output( doc, fos );
        fos.flush();
        fos.close();
    }
    
    /**
     * Constructor for DTDUtil.
     */
    public DTDUtil()
    {
    	elemHash = null;
        context = new Stack();
        elemName = null;
        elemInfoHash = new HashMap();
        elemInfoRoot = null;
        parser = null;
        doneElements = new Stack();

    }
    
	/**
	 * Method parse.
	 * @param dtdFile
	 * @return Element
	 * @throws DTDException
	 */
	public Element parse( String dtdFile ) throws DTDException
    {
        // A null root name lets the parser choose the root itself.
        return parse( dtdFile, null );
    }
    
	/**
	 * Method parse.
	 * @param dtdFile
	 * @param rootName
	 * @return Element
	 * @throws DTDException
	 */
	public Element parse( String dtdFile, String rootName )
        throws DTDException
    {
        try
        {
            parser = new RootCandidateDTDParser( new File(dtdFile), false );
            
            return createXMLTree( rootName );
        }
        catch( IOException ioe )
        {
            // IO failures while opening the file are reported as DTDException, so callers only
            // handle one exception type.
            throw new DTDException( "Can not parser dtd file : " + ioe.getMessage() );
        }
    }
    
	/**
	 * Method parse.
	 * @param dtdReader
	 * @return Element
	 * @throws DTDException
	 */
	public Element parse( Reader dtdReader ) throws DTDException
    {
        return parse( dtdReader, null );
    }
    
	/**
	 * Method parse.
	 * @param dtdReader
	 * @param rootName
	 * @return Element
	 * @throws DTDException
	 */
	public Element parse( Reader dtdReader, String rootName )
        throws DTDException
    {
        parser = new RootCandidateDTDParser( dtdReader, false );
        
        return createXMLTree( rootName );
    }
    
    /**
     * Method createXMLTree. 
     * It's an inner routine for parser. Create
     * The XML Schema Tree and return it for outside routine
     * to get result.
     *
     * @param rootName
     * @return Element
     * @throws DTDException
     */
    private Element createXMLTree( String rootName )
        throws DTDException
    {	
		try
        {
        	// check for rootName for dtd parser mode: StrictMode or NoStrictMode
            DTD dtd;
            DTDElement root;
            
            // A blank or null name lets the parser find the root (parse(true)); otherwise the
            // named element is looked up, e.g. rootName "book" uses dtd.elements.get("book") and
            // fails if no such element is declared.
            if( rootName == null || rootName.trim().length() == 0 )
            {	
	            dtd = parser.parse( true );
	            root = dtd.rootElement;
            }
            else
       	    {
				dtd = parser.parse( false );
	            root = (DTDElement)dtd.elements.get( rootName );
	            if( root == null )
	            {
                    throw new DTDException( "Root element isn't found." );                	
	            }
            }           
            
            // enumeration all DTD elements
            Enumeration enumeration = dtd.elements.elements();
            // Infos must exist for every declared element before linking, since createElemInfoTree
            // looks children up by name.
            createElemInfoList( enumeration );
            elemHash = dtd.elements;
            
            elemInfoRoot = (ElementInfo)elemInfoHash.get( root.name );
            createElemInfoTree( elemInfoRoot );

            // The recursive dump always adds to a parent, so a temporary wrapper receives the root
            // element, which is then detached to return it without that parent.
            Element myRoot = new Element( "MyRoot" );
            dumpElemInfoTree4( myRoot, elemInfoRoot );
            
            return ((Element)(myRoot.getChildren().get( 0 ))).detach();
        }
        catch( IOException ioe )
        {
            throw new DTDException( "Can not parser dtd file : " + ioe.getMessage() );
        }
    }
    
    /**
     * Copies the linked ElementInfo graph into JDOM elements depth first; an info reached from two
     * parents is written under each, e.g. a with children (b, c) where c also contains b yields b
     * under a and again under c.
     */
    private void dumpElemInfoTree4( Element parent, ElementInfo info )
    {
        Element el = new Element( info.name );
        
        Iterator it = info.attrNameList.iterator();
        while( it.hasNext() )
        {
            // Every attribute gets the placeholder value "none", whatever the DTD declares.
            el.addAttribute( (String)(it.next()), "none" );
        }
        parent.addContent( el );
        
        it = info.childElementList.iterator();
        while( it.hasNext() )
        {
            ElementInfo ei = (ElementInfo)(it.next());
            dumpElemInfoTree4( el, ei );
        }
    }

    /**
     * Method createElemInfoTree. 
     * Links every ElementInfo to the ElementInfo objects of its child
     * elements, starting from the given element.
     * 
     * @param curElemInfo
     * @throws DTDException
     */
    private void createElemInfoTree( ElementInfo curElemInfo )
        throws DTDException
    {
        // Recursive Reference Check
        if( doneElements.contains(curElemInfo) )
        {
        	// The stack holds only the current path, so a repeat here is a cycle: for a containing
        	// b containing a, the stack is [a, b] and the message names b and a; the popped
        	// element is the one last pushed.
        	throw new DTDException("Recursive reference happened at [" + ((ElementInfo)doneElements.pop()).name + "] when process [" + curElemInfo.name + "]" );
		}
        
        doneElements.push( curElemInfo );
    
        // for every child Element
        Iterator it = curElemInfo.childElementNameList.iterator();
        while( it.hasNext() )
        {
            // Names can repeat, e.g. content (b, b), so childElementList skips the duplicate link,
            // yet the recursion below still runs once for each occurrence.
            String curName = (String)(it.next());
            ElementInfo tempInfo = (ElementInfo)elemInfoHash.get( curName );
            if( tempInfo == null )
            {
                throw new DTDException( "Parse DTD error: can not find " + curName );
            }
            if( !curElemInfo.childElementList.contains(tempInfo) )
            {
                curElemInfo.childElementList.add( tempInfo );
            }
            // An element reached through two different parents is visited twice without error,
            // since only the current path is checked.
            createElemInfoTree( tempInfo );
        }
        
        // Removes this element from the path once all its children are done, so sibling branches
        // can reuse it.
        if( !doneElements.empty() )
        {
            doneElements.pop();
        }
    }
    
    /**
     * Method createElemInfoList. 
     * Visits the DTD Parser's element list and puts the name, the attribute
     * names and the child element names of every element into a hashtable,
     * keyed by the element name.
     * 
     * @param e
     */
    private void createElemInfoList( Enumeration e )
    {
        while( e.hasMoreElements() )
        {
            DTDElement elem = (DTDElement)e.nextElement();
            ElementInfo ei = new ElementInfo();
            ei.name = elem.name;
            // Attribute names are recorded in the order the parser's attribute table enumerates
            // them.
            if( elem.attributes.size() > 0 )
            {
                Enumeration attrs = elem.attributes.elements();
                while( attrs.hasMoreElements() )
                {
                    DTDAttribute attr = (DTDAttribute)(attrs.nextElement());
                    ei.attrNameList.add( attr.name );
                }
            }
            
            // Child names come from the whole content model, so optional or alternative children
            // are all included.
            extractElemName( ei.childElementNameList, elem.content );

            // Keyed by element name, which createElemInfoTree uses to resolve child names.
            elemInfoHash.put( ei.name, ei );
        }

        Iterator it = elemInfoHash.values().iterator();
        ElementInfo ei;
        while( it.hasNext() )
        {
            ei = (ElementInfo)(it.next());
        }
    }
    
    /**
     * Method extractElemName. 
     * This is an internal method for getting child element's name.
     * It walks names, choices, sequences and mixed content recursively.
     * 
     * @param nameList
     * @param item
     */
    private void extractElemName( List nameList, DTDItem item )
    {
        if( item == null )
        { 
            return; 
        }
        
        // Only DTDName items contribute names; choices, sequences and mixed content are walked
        // recursively, and items of any other type add nothing. For (a, (b | c)*) the list becomes
        // [a, b, c].
        if( item instanceof DTDName )
        {
            nameList.add( ((DTDName)item).value );
        }
        else if( item instanceof DTDChoice )
        {
            DTDItem[] items = ((DTDChoice)item).getItems();
            for( int i = 0; i < items.length; i ++ )
            {
                extractElemName( nameList, items[i] );
            }
        }
        else if( item instanceof DTDSequence )
        {
            DTDItem[] items = ((DTDSequence)item).getItems();
            for( int i = 0; i < items.length; i ++ )
            {
                extractElemName( nameList, items[i] );
            }
        }
        else if( item instanceof DTDMixed )
        {
            DTDItem[] items = ((DTDMixed)item).getItems();
            for( int i = 0; i < items.length; i ++ )
            {
                extractElemName( nameList, items[i] );
            }
        }
    }
    
    /**
     * Method log.
     * @param str
     */
    private static void log( String str )
    {
        System.out.println( str );
    }
    
    /**
     * Per-element record: its name, its child names as listed in the DTD, the linked child infos
     * without duplicates, and its attribute names.
     */
    protected class ElementInfo
    {
        protected String name;
        protected List childElementNameList;
        protected List childElementList;
    	protected List attrNameList;
        protected ElementInfo()
        {
	    	name = null;
    	    childElementNameList = new ArrayList();
    	    childElementList = new ArrayList();
    	    attrNameList = new ArrayList();
        }

        /**
         * Builds a text listing of the name, child names and attribute names, one per line.
         */
        public String dump()
        {
            StringBuffer sb = new StringBuffer();
            sb.append( "Element - name: " + name + "\n" );
            Iterator it1 = childElementNameList.iterator();
            while( it1.hasNext() )
            {
                sb.append( "  Child Element: " + (String)(it1.next()) + "\n" );
            }
            Iterator it2 = attrNameList.iterator();
            while( it2.hasNext() )
            {
                sb.append( "  Attribute: " + (String)(it2.next()) + "\n" );
            }
            return sb.toString();
        }
        
        public boolean equals( Object obj )
        {
            if( obj instanceof ElementInfo )
            {
                ElementInfo to = (ElementInfo)obj;
                // Names are compared with ==, so two infos are equal only when they hold the same
                // String object; doneElements.contains and childElementList.contains rely on this
                // test.
                if( this.name == to.name )
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
    }
}
