/*
 * Holds one registry row: a UID value, an output value, an output tag and a list of component
 * properties, each a name, a value and an optional list id. A caller first picks one property by
 * name through set(4, name). After that, get(3) and get(4) read that property's value and name,
 * and getCompProperty returns it. Columns 0 to 2 come straight from the constructor arguments, and
 * the update flag is only stored and returned.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import java.util.ArrayList;

public class RegistryData {
	public static final String PROPERTY_ERROR_NAME = "ERROR";
	public static final String PROPERTY_ERROR_VALUE = "UID not found";

	private String uidValue = null;
	private String outputValue = null;
	private String outputTag = null;
	private String compValue = null;
	/**
	 * Position in compProperties of the property chosen by set(4, ...), or -1 when none is chosen;
	 * get(3), get(4) and getCompProperty all read it.
	 */
	private int index = -1;
	private ArrayList compProperties;
	private boolean update = false;
	
	public RegistryData(String uidValue, String outputValue, String outputTag) {
		this.uidValue = uidValue;
		this.outputValue = outputValue;
		this.outputTag = outputTag;
		compProperties = new ArrayList();
	}

	public void addComponentProperty(String name, String value, String listId) {
		compProperties.add(new CompProperty(name, value, listId));
	}

	public void addComponentProperty(String name, String value) {
		compProperties.add(new CompProperty(name, value, null));
	}

	public ArrayList getCompProperties() {
		if(compProperties == null)
			compProperties = new ArrayList();
		return compProperties;
	}

	public ArrayList getCompPropertiesNames() {
		ArrayList list = new ArrayList();
		for(int i = 0; i < compProperties.size(); i++)
			list.add(((CompProperty)compProperties.get(i)).getName());
		return list;
	}

	public ArrayList getCompPropertiesValues() {
		ArrayList list = new ArrayList();
		for(int i = 0; i < compProperties.size(); i++)
			list.add(((CompProperty)compProperties.get(i)).getValue());
		return list;
	}

	/**
	 * Only column 4 is handled; other columns are ignored. It searches by exact name, and with
	 * duplicate names the first one wins. If no name matches, index is reset to -1, so a later
	 * get(3) or get(4) returns "".
	 */
	public void set(int col, String value) {
		switch(col) {
			case 4 : 
				index = -1;
				int n = 0;
				while(n < compProperties.size()) {
					if(((CompProperty)compProperties.get(n)).getName().equals(value)) {
						index = n;
						break;
					}
					n++;
				}
				break;
		}
	}

	public String get(int col) {
		// Starts as "" so an unknown column, or column 3 or 4 with no chosen property, yields an
		// empty string; columns 0 to 2 return the stored field, which may be null.
		String temp = "";
		switch(col) {
			case 0 :
				temp = uidValue;
				break;
			case 1 :
				temp = outputValue;
				break;
			case 2 :
				temp = outputTag;
				break;
			case 3 :
				if(index != -1)
					temp = ((CompProperty)compProperties.get(index)).getValue();
				break;
			case 4 :
				if(index != -1)
					temp = ((CompProperty)compProperties.get(index)).getName();
				break;
		}
		return temp;
	}
	
	/**
	 * Needs a prior successful set(4, name); with index still -1, ArrayList.get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	public CompProperty getCompProperty() {
		return (CompProperty)compProperties.get(index);
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public boolean getUpdate() {
		return update;
	}

	public class CompProperty {
		String name;
		String value;
		String listId;

		public CompProperty(String name, String value, String listId) {
			this.name = name;
			this.value = value;
			this.listId = listId;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public String getListId() {
			return listId;
		}

	}
	
}
