package com.pelrivan.goxmltransform.editor.gui.mapping;

/**
 * This class represents parameter for a custom function used in the element or
 * attribute mapping.
 */
public class Parameter implements Cloneable {
    /**
     * Name of the parameter.
     */
    private String name = null;
    /**
     * Parameter value.
     */
    private Input value = null;
    /**
     * Bit mask for supported parameter value types: input (1), function (2),
     * constant (4), expression (8), IWay query (16) or their combinations.
     */
    private int mask = 31;
    
    /**
     * Constructs with name <code>name</code>.
     */
    public Parameter(String name) {
        this.name = name;
    }

    /**
     * Copy constructor. Constructs a deep copy of <code>param</code> except for
     * <code>name</code> which is always shallow.
     */
    protected Parameter(Parameter param) {
        name = param.name; //String--> shallow
        if (param.value != null) {
            // The Input is cloned so changing the copy's value leaves the original untouched. A
            // null value stays null.
            value = (Input) param.value.clone(); //deep
        }
        mask = param.mask;
    }
    
    /**
     * Implementation of <code>Cloneable</code>. See copy constructor for details.
     */
    public Object clone() {
        // Built through the copy constructor rather than Object.clone. A subclass therefore gets a
        // plain Parameter back unless it overrides this method.
        return new Parameter(this);
    }
    
    /**
     * Returns <code>name</code>.
     */
    public String toString() {
        return name;
    }
    
    /**
     * Returns name of this object.
     */
    public String getName() {
        return name;
    }
    
    /**
     * Returns value of this object.
     */
    public Input getValue() {
        return value;
    }
    
    /**
     * Returns mask defining this parameter.
     */
    public int getMask() {
        return mask;
    }
    
    /**
     * Returns <code>true</code> if this parameter can be used as the specified
     * <code>type</code>.
     */
    public boolean accept(int type) {
        // True only if every bit of type is set in mask. For example, mask 5 accepts 1, 4 and 5
        // but not 3, and type 0 is always accepted.
        return (mask & type) == type;
    }
    
    /**
     * Returns <code>true</code> if this parameter accepts input.
     */
    public boolean isInputSupported() {
        return (mask & 1) == 1;
    }
    
    /**
     * Returns <code>true</code> if this parameter accepts function.
     */
    public boolean isFunctionSupported() {
        return (mask & 2) == 2;
    }
    
    /**
     * Returns <code>true</code> if this parameter accepts constant.
     */
    public boolean isConstantSupported() {
        return (mask & 4) == 4;
    }
    
    /**
     * Returns <code>true</code> if this parameter accepts expression.
     */
    public boolean isExpressionSupported() {
        return (mask & 8) == 8;
    }

    /**
     * Returns <code>true</code> if this parameter accepts IWay query.
     */
    public boolean isIWayQuerySupported()
    {
    	// 0x10 is 16, the IWay query bit.
    	return (mask & 0x10) == 16;
    }

    
    /**
     * Sets the new value.
     */
    public void setValue(Input value) {
        this.value = value;
    }
    
    /**
     * Sets mask defining this parameter.
     */
    public void setMask(int mask) {
        this.mask = mask;
    }
    
    /**
     * Returns <code>true</code> if this parameter is the same as <code>another</code>.
     */
    public boolean equalsPrototype(Parameter another) {
        // Compares names only and ignores value and mask. This object's name must be non-null.
        return name.equals(another.name);
    }
}
