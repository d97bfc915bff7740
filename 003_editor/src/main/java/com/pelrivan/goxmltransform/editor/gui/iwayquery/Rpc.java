/*
 * Describes a stored-procedure call as an Sql subclass: the inherited connection and table-name
 * data, plus a list of parameter rows whose accessors read element 0 of each String[] row. Both
 * statement getters return null, and clone goes through the protected copy constructor, so the
 * copy shares the same parameter list object.
 */
package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import java.util.ArrayList;

public class Rpc extends Sql 
{

	/** Each entry is a String[] whose first element is the parameter value. */
	private ArrayList paramInfo = null;

	public Rpc()
	{
    }
    
  public Rpc(String tableName, ArrayList paramInfo)
	{
    	super(tableName);
    	if(paramInfo != null)
    	{
    		this.paramInfo = paramInfo;
    	}
    }

  public Rpc(String tAdapter, String user, String pwd, String agent, String tableName, ArrayList paramInfo)
  {
  	super(tAdapter, user, pwd, agent, tableName);
  	if(paramInfo != null)
  	{
  		this.paramInfo = paramInfo;
  	}
  }
  
  protected Rpc(Rpc rpc)
  {
  	super(rpc);
  	if(rpc.paramInfo != null)
  	{
  		this.paramInfo = rpc.paramInfo;
  	}
  }

  public Object clone()
  {
	return new Rpc(this);
  }
    
  public ArrayList getParamInfo()
  {
  	return paramInfo;
  }

  public String[] getParamValues()
  {
  	// Throws NullPointerException when no list was ever set, since paramInfo starts null and the
  	// constructors keep it null when given null.
  	String[] elem = new String[paramInfo.size()];
  	
  	for(int i =0; i < paramInfo.size(); i++)
  	{
  		elem[i] = ((String[])paramInfo.get(i))[0];
  	}
  	return elem;
  }

  public String getParamValueAt(int index)
  {
  	String[] elem = (String[])paramInfo.get(index);
  	return elem[0];
  }

  public int getParamValuesCount()
  {
  	return paramInfo.size();
  }
  
  public String getSqlStmt()
  {
  	return null;
  }   

  public String getPreviewSqlStmt()
  {
  	return null;
  }

	public void setParamInfo(ArrayList list)
	{
		this.paramInfo = list;
	}
}
