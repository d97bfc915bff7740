package com.pelrivan.goxmltransform.editor.util;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * This is a Filter to be used inside a JFileChooser window.
 * 
 */
@SuppressWarnings("unchecked")
public class EditorFileFilter extends FileFilter {
	private String description;
	/**
	 * Matched with contains(), so each entry must equal exactly, case included, what
	 * EditorUtils.getFileExtention returns.
	 */
	private ArrayList extentions;
	
	/**
	 * Constructor for a single extention filter.
	 * 
	 * @param aExtention Single file extension. For example: "doc"
	 * @param aDescription File Filter description. Should include the extension. For example: "(doc) MS Word files"
	 */
	public EditorFileFilter(String aExtention, String aDescription) {
		
		initExtentions();
		extentions.add(aExtention);
		description = aDescription;
	}
	
	/**
	 * Constructor for multiple extension filter.
	 * 
	 * @param aExtentions Array of file extensions. Example: ["doc", "xls", "ppt"]
	 * @param aDescription File Filter description. Should include all extensions. For example: "(doc, xls, ppt) MS Office files"
	 */
	public EditorFileFilter(String[] aExtentions, String aDescription) {
		
		initExtentions();
		// Load extensions into array list
		for (int i = 0; i < aExtentions.length; i++) {	
			
			extentions.add(aExtentions[i]);
		}
		
		description = aDescription;
	}
	
	public boolean accept(File f) {
		
		// Directories are always accepted so the user can still browse into folders in the
		// chooser.
		if (f.isDirectory()) {
			return true;
		}
		
		String fileExt = EditorUtils.getFileExtention(f);
			
		// A file with no extension gives null and is rejected.
		if (fileExt != null && extentions.contains(fileExt)) {
			
			return true;
		} else {
			
			return false;
		}
	}

	public String getDescription() {
		
		return description;
	}
	
	private void initExtentions() {
		
		if (extentions == null) {
			
			extentions = new ArrayList();
		}
	    
	    // Clearing means each constructor starts from an empty list.
	    extentions.clear();
	}
}
