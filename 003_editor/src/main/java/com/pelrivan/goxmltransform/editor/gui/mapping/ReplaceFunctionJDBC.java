package com.pelrivan.goxmltransform.editor.gui.mapping;

import java.util.ArrayList;

/**
 * This class represent one Replace JDBC node for the Custom Function.
 */

/**
 * How it works:
 * - collect the properties necessary for run-time - name, url, driver, username, password, radio, ...
 * - keep track of all the Replace JDBC functions
 */

public class ReplaceFunctionJDBC {
	/**
	 * Values for radio. TABLE means radioString holds a table name and SQL means it holds a query;
	 * any other value makes getTable and getSQL both return null.
	 */
	public static final int TABLE = 0;
	public static final int SQL = 1;
	
	/**
	 * Static, so all Replace JDBC nodes share one list, kept in insertion order.
	 */
	private static ArrayList functions = new ArrayList();
	private String name = null;
	private String url = "";
	/**
	 * Left null until setDriver is called, so getDriver can supply the default. url, userName and
	 * password start as "" so their getters never return null until set otherwise.
	 */
	private String driver = null;
	private String userName = "";
	private String password = "";
	private String match = "";
	private String replace = "";
	/**
	 * New nodes start in table mode.
	 */
	private int radio = TABLE;
	/**
	 * radioString is kept whichever mode is chosen; changing radio reinterprets the same text as a
	 * table name or as SQL.
	 */
	private String radioString = "";
		
	/**
	 * Constructs a new instance with the string name.
	 */
	public ReplaceFunctionJDBC(String name) {
		this.name = name;
	}

	/**
	 * Returns the name of the Replace JDBC Node.
	 */
	public String getName() { return name; }
	
	/**
	 * Returns the url from the Replace JDBC Node.
	 */
	public String getUrl() { return url; }
	
	/**
	 * Returns the driver from the Replace JDBC Node.
	 */
	public String getDriver() { 
		// Falls back to the first entry of SourceConfigurationDialog.drivers, which must hold at
		// least one element.
		if(driver == null)
			// get the default one - the first one
			return SourceConfigurationDialog.drivers[0];
		// else
		return driver; 
	}
	
	/**
	 * Returns the username from the Replace JDBC Node.
	 */
	public String getUserName() { return userName; }
	
	/**
	 * Returns the password from the Replace JDBC Node.
	 */
	public String getPassword() { return password; }
	
	/**
	 * Returns the match column from the Replace JDBC Node.
	 */
	public String getMatch() { return match; }
	
	/**
	 * Returns the replace column from the Replace JDBC Node.
	 */
	public String getReplace() { return replace; }
	
	/**
	 * Returns the table from the Replace JDBC Node.
	 * If the radio is not TABLE return null.
	 */
	public String getTable() { 
		// Returns radioString only in table mode; getSQL is the mirror case for SQL mode.
		if(radio == TABLE)
			return radioString;
		// else
		return null;
	}
	
	/**
	 * Returns the SQL from the Replace JDBC Node.
	 * If the radio is not SQL return null.
	 */
	public String getSQL() { 
		if(radio == SQL)
			return radioString;
		// else
		return null;
	}
	
	/**
	 * Returns the radio button 3rd pane string from the Replace JDBC Node.
	 */
	public String getRadioString() { return radioString; }
	
	/**
	 * Returns the radio button from the Replace JDBC Node.
	 */
	public int getRadio() { return radio; }
	
	/**
	 * Sets the name of the Replace JDBC Node.
	 */
	public void setName(String name) { this.name = name; }
	
	/**
	 * Sets the URL of the Replace JDBC Node.
	 */
	public void setUrl(String url) { this.url = url; }
	
	/**
	 * Sets the driver of the Replace JDBC Node.
	 */
	public void setDriver(String driver) { this.driver = driver; }
	
	/**
	 * Sets the username of the Replace JDBC Node.
	 */
	public void setUserName(String userName) { this.userName = userName; }
	
	/**
	 * Sets the password of the Replace JDBC Node.
	 */
	public void setPassword(String password) { this.password = password; }
	
	/**
	 * Sets the match of the Replace JDBC Node.
	 */
	public void setMatch(String match) { this.match = match; } 
		
	/**
	 * Sets the replace column of the Replace JDBC Node.
	 */
	public void setReplace(String replace) { this.replace = replace; } 
		
	/**
	 * Sets the radio button of the Replace JDBC Node.
	 */
	public void setRadio(int radio) { this.radio = radio; }
	
	/**
	 * Sets the radio button 3rd pane string of the Replace JDBC Node.
	 */
	public void setRadioString(String radioString) { this.radioString = radioString; }
	
	/**
	 * Returns the array of all Replace JDBC Nodes.
	 */
	public static ArrayList getFunctions() { return functions; }
	
	/**
	 * Add one Replace JDBC Node to the array.
	 */
	public static void addFunction(ReplaceFunctionJDBC func) { functions.add(func); }
	
	/**
	 * Add one Replace JDBC Node to the array in specified position.
	 */
	public static void addFunction(int index, ReplaceFunctionJDBC func) { functions.add(index, func); }
	
	/**
	 * Removes the Replace JDBC Node from the array.
	 */
	public static void removeFunction(ReplaceFunctionJDBC func) { functions.remove(func); }
	
	/**
	 * Removes all Replace JDBC Nodes from the array.
	 */
	public static void removeAll() { functions.clear(); }
}
