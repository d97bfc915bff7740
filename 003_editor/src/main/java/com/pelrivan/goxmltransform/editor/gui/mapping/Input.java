/*
 * Holds one value source for a mapping parameter: a tree path, a nested Function, a constant
 * string, an expression string or an Sql object. sourceType says which field is meaningful, and
 * each setter changes sourceType as well as storing its value. The other fields are left
 * untouched, so a stale value can outlive a type change. The toString variants and getToolTipText
 * render the value by type; getSetSourceTreePath recurses through nested functions to collect
 * every tree path that the value depends on.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.components.CuteTree;
import com.pelrivan.goxmltransform.editor.gui.iwayquery.Sql;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;

import java.util.HashSet;

import javax.swing.tree.TreePath;

public class Input implements Cloneable
{
	/**
	 * The codes are distinct powers of two, but an instance holds exactly one of them at a time.
	 */
	public static final int FROM_INPUT = 1;
	public static final int FROM_FUNCTION = 2;
	public static final int FROM_CONSTANT = 4;
	public static final int FROM_EXPRESSION = 8;
	public static final int FROM_IWAY_QUERY = 16;
	
	/**
	 * A new Input starts as FROM_INPUT, even before any path is set.
	 */
	private int sourceType = Input.FROM_INPUT;
	private TreePath srcTreePath = null;
	private Function function = null;
	private String constant = "";
	private String expression = "";
	private Sql sql = null;
	
	public Input()
	{
		setSourceTreePath(null);
	}
	
	public Input(TreePath treePath)
	{
		setSourceTreePath(treePath);
	}
	
	public Input(Function function)
	{
		setFunction(function);
	}
	
	public Input(Sql sql)
	{
		setIwayQuery(sql);
	}
	
	/**
	 * Any type other than FROM_CONSTANT or FROM_EXPRESSION leaves the default FROM_INPUT with a
	 * null path.
	 */
	public Input(String string, int type)
	{
		switch(type)
		{
			case Input.FROM_CONSTANT:
				setConstant(string);
				break;
			case Input.FROM_EXPRESSION:
				setExpression(string);
				break;
		}
	}

	protected Input(Input i)
	{
		this.sourceType = i.sourceType;
		if (i.srcTreePath != null)
		{
			// The tree path is shared with the source, while the function and the Sql object are
			// cloned below, so editing the copy's nested call does not affect the original.
			this.srcTreePath = i.srcTreePath;
		}
		this.constant = i.constant;
		this.expression = i.expression;
		if (i.function!=null)
		{
			this.function = (Function)i.function.clone();
		}
		if (i.sql != null)
		{
			this.sql = (Sql)i.sql.clone();
		}
	}
	
	public Object clone()
	{
		return new Input(this);
	}
	
	/**
	 * Values are XML-safe encoded, and true selects Function.getFullSignature over
	 * Function.toString. A FROM_FUNCTION input with no function falls through and returns null.
	 */
	public String toString(boolean aFunctionFullSignature)
	{
		switch(sourceType)
		{
			case FROM_INPUT:
				return EditorUtils.encodeXMLSafeString(CuteTree.getPath(this.srcTreePath, false));
			case FROM_FUNCTION:
				if (this.function != null)
				{
					if (aFunctionFullSignature == true)
					{
						return this.function.getFullSignature();
					}
					else
					{
						return this.function.toString();
					}
				}
				break;
			case FROM_CONSTANT:
				return new StringBuffer().append("'").append(EditorUtils.encodeXMLSafeString(this.constant)).append("'").toString();
			case FROM_EXPRESSION:
				return new StringBuffer().append("{").append(EditorUtils.encodeXMLSafeString(this.expression)).append("}").toString();
			case FROM_IWAY_QUERY:
				return sql.toString();
		}
		
		return null;
	}
	
	/**
	 * Returns the value without encoding or quoting, and shows a function only by its name, for
	 * example f(...).
	 */
	public String toString()
	{
		switch(sourceType)
		{
			case FROM_INPUT:
				return CuteTree.getPath(this.srcTreePath, false);
			case FROM_FUNCTION:
				if (this.function != null)
				{
					return new StringBuffer().append(this.function.getName()).append("(...)").toString();
				}
				break;
			case FROM_CONSTANT:
				return this.constant;
			case FROM_EXPRESSION:
				return this.expression;
			case FROM_IWAY_QUERY:
				return sql.toString();
		}
		
		return null;
	}
	
	public int getSourceType()
	{
		return this.sourceType;
	}
	
	public TreePath getSourceTreePath()
	{
		return this.srcTreePath;
	}
	
	public TreePath[] getSourceTreePaths()
	{
		// Duplicate paths collapse through the set, and the array order is unspecified.
		return (TreePath[])this.getSetSourceTreePath().toArray(new TreePath[0]);
	}
	
	/**
	 * Only FROM_INPUT and FROM_FUNCTION contribute, so constants, expressions and queries yield an
	 * empty set. A FROM_INPUT with no path adds a single null element.
	 */
	protected HashSet getSetSourceTreePath()
	{
		HashSet set = new HashSet();
		if (this.sourceType == Input.FROM_INPUT || this.sourceType == Input.FROM_FUNCTION)
		{
			if (this.sourceType == Input.FROM_INPUT)
			{
				set.add(this.srcTreePath);
			}
			else
			{
				// Requires function to be non-null whenever sourceType is FROM_FUNCTION.
				// Parameters without a value are skipped.
				int count = this.function.getParameterCount();
				for(int n=0; n<count; n++)
				{
					Parameter param = this.function.getParameter(n);
					Input value = param.getValue();
					if (value != null)
					{
						set.addAll(value.getSetSourceTreePath());
					}
				}
			}
		}
		return set;
	}
	
	public Function getFunction()
	{
		return this.function;
	}
	
	public String getConstant()
	{
		return this.constant;
	}
	
	public String getExpression()
	{
		return this.expression;
	}

	
	public Sql getIwayQuery()
	{
		return this.sql;
	}
	
	/**
	 * Shows the tree path in its true-flag form and does no XML-safe encoding. If building the
	 * full signature throws, the short Function.toString form is used instead.
	 */
	public String getToolTipText()
	{
		switch(sourceType)
		{
			case FROM_INPUT:
				return CuteTree.getPath(this.srcTreePath, true);
			case FROM_FUNCTION:
				if (this.function != null)
				{
					try
					{
						return this.function.getFullSignature();
					}
					catch(Exception ex)
					{
						return this.function.toString();
					}
				}
				break;
			case FROM_CONSTANT:
				return new StringBuffer().append("'").append(this.constant).append("'").toString();
			case FROM_EXPRESSION:
				return new StringBuffer().append("{").append(this.expression).append("}").toString();
			case FROM_IWAY_QUERY:
				return sql.toString();
		}
		
		return null;
	}
	
	public void setSourceTreePath(TreePath treePath)
	{
		this.sourceType = Input.FROM_INPUT;
		this.srcTreePath = treePath;
	}
	
	public void setFunction(Function function)
	{
		this.sourceType = Input.FROM_FUNCTION;
		this.function = function;
	}
	
	public void setConstant(String constant)
	{
		this.sourceType = Input.FROM_CONSTANT;
		this.constant = constant;
	}
	
	public void setExpression(String expression)
	{
		this.sourceType = Input.FROM_EXPRESSION;
		this.expression = expression;
	}
	
	public void setIwayQuery(Sql sql)
	{
		this.sourceType = Input.FROM_IWAY_QUERY;
		this.sql = sql;
	}
}
