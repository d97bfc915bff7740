package com.pelrivan.goxmltransform.engine;

/**
 * Class that represents a symbol in the symbol table. Obviously, not all
 * symbols are equals.
 * 
 */
public class XchgSymbol {
    
    /** unique name of the symbol */
    protected String name;
    
    /** value of the symbol. It can be a varying value or constant. */
    protected String value;
    
    
    /**
     * Each call makes a new symbol; the constructors are private, so these factories are the only
     * way to create one.
     */
    public static XchgSymbol getInstance(String name){
        return new XchgSymbol(name);
    }
    
    public static XchgSymbol getInstance(String name, String value){
        return new XchgSymbol(name,value);
    }
    
    
    /**
     * Constructor
     * 
     * @param name
     *            the String containing the name of this symbol
     */
    private XchgSymbol(String name) {
        // The value stays null until setValue is called.
        this.name = name;
    }
    
    /**
     * Constructor
     * 
     * @param name
     *            the String containing the name of this symbol
     * @param value
     *            the String containing the value of this symbol
     */
    private XchgSymbol(String name, String value) {
        this.name = name;
        this.value = value;
    }
    
    /**
     * Sets the value represented by this symbol
     * 
     * @param str
     *            the String that represents the value of this symbol
     */
    public void setValue(String str) {
        // XchgSymbolTable.insert with replace uses this to update the stored symbol in place.
        this.value = str;
    }
    
    /**
     * Gets the name or unique identifier of this symbol
     * 
     * @return the name of the symbol
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * Gets the value represented by this symbol
     * 
     * @return the String representation of the value
     */
    public String getValue() {
        return this.value;
    }
    
}
