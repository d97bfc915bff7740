package com.pelrivan.goxmltransform.editor.gui.mapping;

import java.util.ArrayList;

/**
 * This class represent one Replace node of a Custom Function.
 */

/**
 * How it works:
 * - collect the properties necessary for run-time - name and pairs
 * - keep track of all the Replace functions
 */

public class ReplaceFunction {
	/**
	 * Static, so one list is shared by every instance and kept in insertion order; removeAll
	 * empties it for all callers.
	 */
	private static ArrayList functions = new ArrayList();
	private String name = null;
	private ArrayList pairs = null;

	/**
	 * Constructs a new instance with the string name.
	 */
	public ReplaceFunction(String name) {
		this.name = name;
		// pairs starts empty, so getPairs returns null only after setPairs(null).
		pairs = new ArrayList();
	}

	/**
	 * Returns the name of the Replace Node.
	 */
	public String getName() { return name; }
	
	/**
	 * Returns the array of pairs from the Replace Node.
	 */
	public ArrayList getPairs() { return pairs; }
	
	/**
	 * Sets the name of the Replace Node.
	 */
	public void setName(String name) { this.name = name; }
	
	/**
	 * Sets the array of pairs of the Replace Node.
	 */
	public void setPairs(ArrayList pairs) { this.pairs = pairs; }
	
	/**
	 * Returns the array of all Replace Nodes.
	 */
	public static ArrayList getFunctions() { return functions; }
	
	/**
	 * Add one Replace Node to the array.
	 */
	public static void addFunction(ReplaceFunction func) {
		functions.add(func);
	}
	
	/**
	 * Add one Replace Node to the array in specified position.
	 */
	public static void addFunction(int index, ReplaceFunction func) {
		// index must be from 0 to the current size, or ArrayList throws IndexOutOfBoundsException.
		functions.add(index, func);
	}
	
	/**
	 * Removes the Replace Node from the array.
	 */
	public static void removeFunction(ReplaceFunction func) {
		// Removes only the first element equal to func; equals is not overridden, so this means
		// the same instance.
		functions.remove(func);
	}
	
	/**
	 * Removes all Replace Nodes from the array.
	 */
	public static void removeAll() {
		functions.clear();
	}
}
