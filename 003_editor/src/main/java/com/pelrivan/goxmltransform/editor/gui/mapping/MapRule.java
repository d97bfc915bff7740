/*
 * A rule of the target tree, held in DefaultMutableTreeNode objects: output name, Input value,
 * type, fixed level, condition filter and AtParent properties. setType creates the AtParent when a
 * rule first becomes a parent. The copy constructor behind clone copies the Input and the
 * AtParent, and getMapping builds the tooltip from the input.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One node of the target tree: the output name, the value it takes (an <code>Input</code>), its
 * type (see <code>Data</code>), how fixed it is, its condition and, for a parent, its
 * <code>AtParent</code> properties.
 */
public class MapRule implements Data, Cloneable
{
	private String output = null;
	private Input input = null;
	/**
	 * Set through setType in the constructors, so a parent rule gets its AtParent.
	 */
	private int type = ELEMENT;
	/**
	 * 0 free; 1 fixed: not renamed, moved, deleted or given properties (embedded request nodes
	 * such as query and password); 2 not deleted.
	 */
	private int fixed = 0;
	/**
	 * Starts empty rather than null, so a rule with no condition still returns a string.
	 */
	private String filter = "";
	/**
	 * Every parent rule has one from the moment it is made a parent; other types keep whatever
	 * they had, so a rule turned back into a parent gets its old properties again.
	 */
	private AtParent atParent = null;
	private boolean root = false;
	/**
	 * The node that made this rule, for the nodes of an embedded request.
	 */
	private DefaultMutableTreeNode owner = null;

	public MapRule(String output, Input input, int type)
	{
		this(output, input, type, false);
	}

	/**
	 * A root parent does not loop (see <code>AtParent(boolean)</code>).
	 */
	public MapRule(String output, Input input, int type, boolean root)
	{
		this.output = output;
		this.input = input;
		// Must be set before setType, which hands root to a new AtParent.
		this.root = root;
		setType(type);
	}

	public MapRule(String output, Input input, int type, int fixed, DefaultMutableTreeNode owner)
	{
		this(output, input, type);
		// Assigned after the chained constructor, which leaves fixed at 0 and owner null.
		this.fixed = fixed;
		this.owner = owner;
	}

	/**
	 * The input and the parent properties are cloned so edits to the copy stay separate.
	 */
	protected MapRule(MapRule mr)
	{
		this.output = mr.output;
		if (mr.input != null)
		{
			this.input = (Input)mr.input.clone();
		}
		this.type = mr.type;
		this.fixed = mr.fixed;
		this.filter = mr.filter;
		if (mr.atParent != null)
		{
			this.atParent = (AtParent)mr.atParent.clone();
		}
		this.root = mr.root;
		// The owner reference is assigned as it is, so the copy points at the same node.
		this.owner = mr.owner;
	}

	public Object clone()
	{
		return new MapRule(this);
	}

	/**
	 * Trees show a rule by its output name.
	 */
	public String toString()
	{
		return output;
	}

	public String getOutput()
	{
		return output;
	}

	public void setOutput(String output)
	{
		this.output = output;
	}

	public Input getInput()
	{
		return input;
	}

	public void setInput(Input input)
	{
		this.input = input;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
		// Only a missing AtParent is created; it is built with the root flag.
		if (type == PARENT && atParent == null)
		{
			atParent = new AtParent(root);
		}
	}

	public int getFixed()
	{
		return fixed;
	}

	public AtParent getAtParent()
	{
		return atParent;
	}

	/**
	 * The condition of an element or attribute, written as condition="..." in the template.
	 */
	public String getFilter()
	{
		return filter;
	}

	public void setFilter(String filter)
	{
		this.filter = filter;
	}

	/**
	 * Tooltip shown while the mapping lines are on: what this rule reads. A parent reads the path
	 * it loops over. Null when the rule reads nothing yet.
	 */
	public String getMapping()
	{
		if (input == null)
		{
			return null;
		}
		String mapping = input.getToolTipText();
		// For example, output "total" with tooltip text "price" gives "total = price", while an
		// empty tooltip gives null.
		return (mapping == null || mapping.length() == 0) ? null : output + " = " + mapping;
	}
}
