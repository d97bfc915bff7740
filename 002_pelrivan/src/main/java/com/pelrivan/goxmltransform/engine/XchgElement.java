package com.pelrivan.goxmltransform.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * StandardTemplate element class. A StandardTemplate element is what gets returned when
 * a StandardTemplate element is requested. This class also provides methods for
 * manipulating that element by providing access to its contents, context, and
 * structure.
 * 
 * @see com.pelrivan.goxmltransform.engine.Xchg
 */
public class XchgElement {
    
    private String name;
    private String value;
    private List context;
    private boolean isEndOfBlock = false;
    private boolean isEndOfEDIBlock = false;
    private boolean isEndOfInput = false;
    private boolean isStart = false;
    
    /**
     * release does not reset isStart, so a pooled element keeps its previous value until this is
     * called again.
     */
    public void setIsStart(boolean isStart){
        this.isStart = isStart;
    }
    public boolean getIsStart(){
        return this.isStart;
    }
    
    /* pool of reusable elements handed out by getInstance */
    private static List elemPool = new ArrayList(12);
    static{
        // The pool starts with 10 empty elements. It grows without bound as elements are released.
        XchgElement one;
        for (int i = 0; i < 10; i++) {
            one = new XchgElement(null, null, null);
            elemPool.add(one);
        }
    }
    
    /**
     * Constructor
     * 
     * @param name
     *            a String specifying the name of the StandardTemplate element to
     *            create.
     * @param value
     *            a String specifying the content of the StandardTemplate element to create
     *               
     * @param context
     *            a List specifying the path to the StandardTemplate element to create.
     *            The path can be used by the data parser to find the specific
     *            location of field in the tree.
     */
    public XchgElement(String name, String value, List context) {
        this.name = name;
        this.value = value;
        this.context = context;
    }
    
    /**
     * Synchronized because the pool is static and shared. An element is taken from the end of the
     * list so removal shifts nothing. A new element is made only when the pool is empty.
     */
    static public synchronized XchgElement getInstance(String name, String value, List context){
        XchgElement one=null;
        
        if (elemPool.isEmpty()) {
            one= new XchgElement(name, value, context);
        } else {
            // A reused element has its end flags false, since release clears them.
            one=(XchgElement) elemPool.remove(elemPool.size() - 1);
            one.name = name;
            one.value=value;
            one.context=context;
        }
        return one;
    }
    
    /**
     * After release the caller must not keep using elem, because the next getInstance may hand it
     * out with new contents. Releasing the same element twice puts it in the pool twice.
     */
    static public synchronized void release(XchgElement elem){
        elem.name=null;
        elem.value=null;
        elem.context=null;
        elem.isEndOfBlock=false;
        elem.isEndOfEDIBlock=false;
        elem.isEndOfInput=false;
        
        elemPool.add(elem);
    }
    
    /**
     * Sets the status of this Element. This status is used to notify the
     * transformation engine that it is currently in the middle of the
     * transformation. In such a case the Element is considered as end of
     * current block.
     * 
     * @param newValue
     *            A boolean value indicating true if this element is the last
     *            one in the current block otherwise false.
     */
    public void setEndOfBlock(boolean newValue) {
        isEndOfBlock = newValue;
    }
    
    /**
     * Sets the status of this Element. This status is used to notify the
     * transformation engine that it is currently in the middle of the
     * transformation. In such a case the Element is considered as end of
     * current EDI block.
     * 
     * @param newValue
     *            A boolean value indicating true if this element is the last
     *            one in the current EDI block otherwise false.
     */
    public void setEndOfEDIBlock(boolean newValue) {
        isEndOfEDIBlock = newValue;
    }
    
    /**
     * Gets the status of this transformation. If the parser finished reading
     * the current block then this will be true
     * 
     * @return A boolean value indicating true if the parser finished reading
     *         the current block otherwise returns false.
     */
    public boolean isEndOfBlock() {
        return isEndOfBlock;
    }
    
    /**
     * Gets the status of this transformation. If the parser finished reading
     * the current EDI block then this will be true
     * 
     * @return A boolean value indicating true if the parser finished reading
     *         the current EDI block otherwise returns false.
     */
    public boolean isEndOfEDIBlock() {
        return isEndOfEDIBlock;
    }
    
    /**
     * @param newValue
     *            boolean value indicating true if this is the last element
     *            from the input. Otherwise the value should be false.
     */
    public void setEndOfInput(boolean newValue) {
        isEndOfInput = newValue;
    }
    
    /**
     * @return boolean value indicating true if this is the last element from
     *         the input. Otherwise the value should be false.
     */
    public boolean isEndOfInput() {
        return isEndOfInput;
    }
    
    /**
     * Get the context as list for this StandardTemplate.
     * 
     */
    public List getContext() {
        return context;
    }
    
    public void setContext(List newC) {
        context = newC;
    }
    
    /**
     * @return the name of the StandardTemplate element
     * 
     */
    public String getName() {
        return name;
    }
    
    /**
     * @return the value of the StandardTemplate element. This will be null for StandardTemplate
     *         nodes and will be either text or null for StandardTemplate leaves.
     * 
     */
    public String getValue() {
        return value;
    }
    
    /**
     * @return a String containing the name of the StandardTemplate element.
     */
    public String toString() {
        return name;
    }
    
    /**
     * Return context in string. This method should not be used for performance
     * reasons.
     * 
     */
    public String stringContext() {
        // A null context gives null here, while stringVectorContext gives an empty list.
        if (context == null) {
            return null;
        }
        // Context entries must be XchgElement. For example, [A with null value, B with value "1"]
        // gives "::A::B=1".
        Iterator context_it = context.iterator();
        StringBuffer contextString = new StringBuffer();
        while (context_it.hasNext()) {
            XchgElement nextE = (XchgElement) context_it.next();
            contextString.append("::");
            contextString.append(nextE.getName());
            if (nextE.getValue() != null) {
                contextString.append("=");
                contextString.append(nextE.getValue());
            }
            
        }
        return contextString.toString();
    }
    
    
    /**
     * Return a Field with only the name and context (value is ignored)
     */
    public Field makeField() {
        // The value is not carried into the Field.
        return new Field(this.name,this.context);
    }
    
    /**
     * Compare this object with any other one. This method will work for
     * XchgElement and Field object comparison.
     */
    public boolean equals(Object other) {
        // Names must match. A null value on either side matches any value, so (N,"1") equals
        // (N,null) and (N,null) equals (N,"2"), yet (N,"1") does not equal (N,"2").
        if (other instanceof XchgElement) {
            XchgElement xo = (XchgElement) other;
            if (getName().equals(xo.getName())) {
                if ((getValue() == null) || (xo.getValue() == null)
                || (getValue().equals(xo.getValue())))
                    return true;
            }
        } else if (other instanceof Field) {
            // Against a Field, only this element's null value acts as a wildcard.
            Field fo = (Field) other;
            if (getName().equals(fo.getName())) {
                if ((getValue() == null)
                || (getValue().equals(fo.getValue())))
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Return context in string vector. This method should not be used for
     * performance reasons.
     * 
     */
    public List stringVectorContext() {
        List result = new ArrayList();
        if (context == null) {
            return result;
        }
        Iterator context_it = context.iterator();
        while (context_it.hasNext()) {
            result.add(((XchgElement) context_it.next()).getName());
        }
        return result;
    }
    
    public void dump(){
        log("Element name is "+name);
        log("Element value is "+value);
        log("Element context is "+stringContext());
    }
    
    /*  Output debug info to System.out if debug mode is on */
    public void log(String str) {
        // Output appears only when Xchg.isZLog is set.
        if(Xchg.isZLog)
            System.out.println(str);
    }

    /**
     * @return a String with the context path and name of this element,
     *         without its value
     */
    public String dumpWithoutValue() {
        // For example, context [A, B] and name C give "Field : /A/B-C".
        StringBuffer contextStr = new StringBuffer();
        if(context!=null){
            Iterator it=context.iterator();
            while (it.hasNext()) {
                XchgElement c=(XchgElement) it.next();
                contextStr.append("/"+c.getName());
            }
        }
        return "Field : "+contextStr.toString()+"-"+this.name;
    }
}
