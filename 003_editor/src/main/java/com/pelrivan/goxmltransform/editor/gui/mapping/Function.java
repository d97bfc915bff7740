/*
 * Models a function call as a name plus an array of Parameter objects, where each parameter's
 * Input value may itself hold another Function, so calls nest into trees. A static map shared
 * across the program groups prototype functions by category; lookups compare candidates with
 * equalsPrototype to find a function's category and position. getFullSignature walks the nested
 * calls recursively to build a text form, and isInstance checks that every parameter at every
 * level has a value. clone rebuilds the function through the copy constructor, cloning each
 * parameter.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.util.EditorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class Function implements Cloneable
{
	/**
	 * Maps a category name to an ArrayList of Function prototypes. Every caller of the static
	 * methods shares this one map.
	 */
	private static HashMap functions = new HashMap();
	
	private String name = null;
	private String customFunctionName;
	private Parameter params[] = null;
	private String description = null;
	private String location = null;
	
	public Function(String name, String paramNames[])
	{
		this.setName(name);
		params = new Parameter[paramNames.length];
		for(int n=0; n<params.length; n++)
		{
			params[n] = new Parameter(paramNames[n]);
		}
	}
	
	public Function(String name, String paramNames[], String description)
	{
		this(name, paramNames);
		this.description = description;
	}
	
	/**
	 * Parameters are created with generated names Param1 to ParamN, and location is kept as given.
	 */
	public Function(String name, int numParams, String location)
	{
		this.setName(name);
		this.setNumParams(numParams);
		this.setLocation(location);
	}
	
	public Function(String name, Parameter params[])
	{
		this.setName(name);
		// The array is stored as passed, so later changes to it by the caller show up in this
		// function.
		this.params = params;
	}
	
	/**
	 * Requires func.params to be non-null. Each Parameter is cloned, so parameter values set on
	 * the copy do not reach the source.
	 */
	protected Function(Function func)
	{
		this.name = func.name;
		this.params = new Parameter[func.params.length];
		for(int n=0; n<params.length; n++)
		{
			this.params[n] = (Parameter)func.params[n].clone();
		}
		this.location = func.location;
		this.description = func.description;
		this.customFunctionName = func.customFunctionName;
	}
	
	public Object clone()
	{
		return new Function(this);
	}
	
	public String toString()
	{
		// An empty name yields an empty string even when parameters exist.
		if (this.name.equals(""))
		{
			return "";
		}

		// The parameters' toString results are joined with a comma and a space, for example name f
		// with two parameters gives f(p1, p2).
		StringBuffer sb = new StringBuffer(name);
		sb.append("(");
		for(int n=0; n<params.length; n++)
		{
			if (n > 0)
			{
				sb.append(", ");
			}
			sb.append(params[n].toString());
		}
		sb.append(")");
		return sb.toString();
	}
	
	public String getFullSignature()
	{
		StringBuffer sb = new StringBuffer();
		// Only a call named @IF switches recurseFunction into its space-separated layout.
		this.recurseFunction(this, sb, getName().equals("@IF"));
		return sb.toString();
	}

	private void recurseFunction(Function aFunction, StringBuffer aSb, boolean checkFirstParam)
	{
		aSb.append(aFunction.getName()).append("(");
		for (int n=0; n<aFunction.getParameterCount(); n++)
		{
			if(n>0)
			{
				if (checkFirstParam == true)
				{
					if (n == 1 || n == 2)
					{
						aSb.append(" ");
					} 
					else if (n > 2)
					{
						aSb.append(",");
					}
				} 
				else
				{
					aSb.append(",");
				}
			}
			// A value type not handled below, such as FROM_IWAY_QUERY, contributes nothing, though
			// its separator has already been appended.
			switch(aFunction.getParameter(n).getValue().getSourceType())
			{
				case Input.FROM_INPUT:
					aSb.append(EditorUtils.encodeXMLSafeString(aFunction.getParameter(n).getValue().toString()));
					break;
				case Input.FROM_FUNCTION:
					Function function = aFunction.getParameter(n).getValue().getFunction();
					// The nested call decides @IF mode from its own name, so the layout is chosen
					// separately at each level.
					this.recurseFunction(function, aSb, function.getName().equals("@IF"));
					break;
				case Input.FROM_CONSTANT:
					if (checkFirstParam == true && n == 1)
					{
						aSb.append(EditorUtils.encodeXMLSafeString(aFunction.getParameter(n).getValue().getConstant()));
					} 
					else
					{
						aSb.append("'");
						aSb.append(EditorUtils.encodeXMLSafeString(aFunction.getParameter(n).getValue().getConstant()));
						aSb.append("'");
					}
					break;
				case Input.FROM_EXPRESSION:
					aSb.append("{").append(EditorUtils.encodeXMLSafeString(aFunction.getParameter(n).getValue().getExpression())).append("}");
					break;
				default:
					break;
			}
		}
		aSb.append(")");
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public int getParameterCount()
	{
		return params.length;
	}
	
	public Parameter getParameter(int index)
	{
		return params[index];
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getLocation()
	{
		return location;
	}
	
	public String getLocationInShort()
	{
		if (location == null)
		{
			return location;
		}
		else
		{
			// When there is no separator, lastIndexOf returns -1 and the whole string is kept. For
			// example, on a system that uses / as separator, /a/b/f.xml gives f.xml.
			int sep = location.lastIndexOf(File.separator);
			return location.substring(sep+1);
		}
	}
	
	public void setParameterValue(int index, Input value)
	{
		params[index].setValue(value);
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Replaces every parameter with a fresh one named Param1 upwards, so any values set earlier
	 * are discarded.
	 */
	public void setNumParams(int numParams)
	{
		params = new Parameter[numParams];
		for(int n=0; n<numParams; n++)
		{
			params[n] = new Parameter("Param"+(n+1));
		}
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public void setLocation(String location)
	{
		this.location = location;
	}
	
	/**
	 * Matches when the names are equal, the counts are equal and each parameter pair matches under
	 * Parameter.equalsPrototype, taken in order.
	 */
	public boolean equalsPrototype(Function another)
	{
		if (this.name.equals(another.name) == false)
		{
			return false;
		}
		
		int count = this.params.length;
		if (count != another.params.length)
		{
			return false;
		}
		
		for(int n=0; n<count; n++)
		{
			if (this.params[n].equalsPrototype(another.params[n]) == false)
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns false as soon as a parameter has no value, or a nested function value is itself
	 * incomplete. A function with no parameters counts as complete.
	 */
	public boolean isInstance()
	{
		for(int n=0; n<this.params.length; n++)
		{
			Input value = this.params[n].getValue();
			if (value == null)
			{
				return false;
			}
			else if (value.getSourceType() == Input.FROM_FUNCTION && value.getFunction().isInstance() == false)
			{
				return false;
			}
		}
		return true;
	}
	
	public static void addFunction(String category, Function func)
	{
		// The list for a category is created the first time something is added to it.
		ArrayList list = (ArrayList)functions.get(category);
		if (list == null)
		{
			list = new ArrayList();
			functions.put(category, list);
		}
		list.add(func);
	}
	
	public static void addFunctions(String category, ArrayList funcs)
	{
		// A null or empty list removes the category, so the map never keeps an empty entry through
		// this method. A non-empty list is stored as given.
		if (funcs == null || funcs.size() == 0)
		{
			functions.remove(category);
		}
		else
		{
			functions.put(category, funcs);
		}
	}
	
	public static HashMap getFunctions()
	{
		return functions;
	}
	
	public static ArrayList getFunctions(String category)
	{
		return (ArrayList)functions.get(category);
	}
	
	/**
	 * The category must already be registered and index must lie within its list.
	 */
	public static Function getFunction(String category, int index)
	{
		ArrayList list = (ArrayList)functions.get(category);
		return (Function)list.get(index);
	}
	
	/**
	 * Returns the first match as {category, Integer index}, or null if none matches. HashMap key
	 * order is unspecified, so if several categories hold the same prototype, which one is
	 * returned is undefined.
	 */
	public static Object[] getFunctionCategoryAndIndex(Function func)
	{
		Set setCategory = functions.keySet();
		Object categories[] = setCategory.toArray();
		for(int n=0; n<categories.length; n++)
		{
			ArrayList list = (ArrayList)functions.get(categories[n]);
			int size = list.size();
			for(int m=0; m<size; m++)
			{
				if (((Function)list.get(m)).equalsPrototype(func))
				{
					return new Object[]{categories[n], Integer.valueOf(m)};
				}
			}
		}
		return null;
	}

	/**
	 * Sets the custom function name associated to a custom function.
	 */
	public void setCustomFunctionName(String aValue)
	{
		this.customFunctionName = aValue;
	}

	/**
	 * Returns the custom function name associated to the custom function if it exists, null otherwise.
	 */
	public String getCustomFunctionName()
	{
		return this.customFunctionName;
	}
}
