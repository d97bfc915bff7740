package com.pelrivan.goxmltransform.engine;

import java.util.HashMap;

/**
 * Class that manages the symbol table. The symbol table is implemented as a
 * HashMap of Symbol objects.
 * 
 */
public class XchgSymbolTable {
    
    /**
     * Maps a symbol's name to its symbol. The map is not synchronized.
     */
    protected HashMap table = new HashMap();
    
    public static XchgSymbolTable getInstance(){
        return new XchgSymbolTable();
    }
    
    private XchgSymbolTable(){
    }
    
    
    /**
     * Insert a symbol to the symbol table.
     * 
     * @param symbol
     *            the Symbol object to insert into the table
     * @throws ParserException
     *             threw when error occurs, either symbol already exists, or it
     *             has not name
     */
    public void insert(XchgSymbol symbol) throws ParserException {
        // Inserting a name that is already present is an error here.
        insert(symbol, false);
    }
    
    /**
     * Insert a symbol to the symbol table, overwrites existing one if
     * specified.
     * 
     * @param symbol
     *            the Symbol to insert into the symbol table
     * @param replace
     *            true to overwrite the value of an existing symbol
     * @throws ParserException
     *             threw when error occurs, either symbol already exists, or it
     *             has not name
     */
    public void insert(XchgSymbol symbol, boolean replace) throws ParserException {
        XchgSymbol s;
        String name;
        
        name = symbol.getName();
        
        // A null or empty name is refused with a shared exception instance.
        if ((name == null) || (name.length() == 0))
            throw ParserException.EMPTY_SYMBOL_NAME;
        else {
            if (!search(name))
                table.put(name, symbol);
            else {
                // get the old one
                if (!replace)
                    throw ParserException.SYMBOL_ALREADY_EXIST;
                else {
                    // The object first inserted stays in the table, and only its value is copied.
                    // The symbol passed in is not stored, and holders of the original see the new
                    // value.
                    s = (XchgSymbol) table.get(name);
                    s.setValue(symbol.getValue());
                }
            }
        }
    }
    
    /**
     * Search symbol in table by symbol name.
     * 
     * @param name
     *            the symbol name
     * @return true if symbol name exists in table, false otherwise
     */
    public boolean search(String name) {
        // Null or empty names return false without a lookup.
        boolean ret = false;
        try {
            if (name != null && name.length() > 0)
                ret = table.containsKey(name);
        } catch (Exception e) {
        }
        return (ret);
    }
    
    /**
     * Retrieve symbol from the table
     * 
     * @param name
     *            the String containing the name of the symbol
     * @return the Symbol object if found, else null
     */
    public XchgSymbol get(String name) {
        XchgSymbol ret = null;
        try {
            if (name != null && name.length() > 0)
                ret = (XchgSymbol) (table.get(name));
        } catch (Exception e) {
        }
        
        return (ret);
    }
    
    /**
     * Retrieve the value of the symbol in string format
     * 
     * @param name
     *            the String containing the name of the symbol
     * @return the String string representation of variable
     */
    public String getStrValue(String name) {
        // An unknown name leaves s null, and the exception is caught, so null means either
        // "missing" or "value is null".
        String ret = null;
        XchgSymbol s;
        try {
            if (name != null && name.length() > 0) {
                s = (XchgSymbol) table.get(name);
                ret = s.getValue();
            }
        } catch (Exception e) {
        }
        
        return (ret);
    }
}
