/*
 * Project-tree item for a template, built from three child items: a file system name, a web
 * service id and a type. Each child wraps one string that serves as both its label and its
 * tooltip, and each shows its own icon. The setters replace the wrapper objects instead of
 * changing them. The template itself always shows the fixed label "Template", has no tooltip, and
 * switches its icon when expanded.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;

import javax.swing.Icon;

public class Template implements ProjectItem {

	public static final String NAME = "Template";
	public static final String TYPE_CONNECTOR = ">";

	/**
	 * All three are null after the no-argument constructor until their setters run; the
	 * three-argument constructor fills them all.
	 */
	private FileSystemName fileSystemName = null;
	private WebServiceId webServiceId = null;
	private Type type = null;
	
	// *************************************** CONSTRUCTORS ******************
	
	public Template() { }
	
	public Template(String fileSysName, String webServiceId, String type) {
		setFileSystemName(fileSysName);
		setWebServiceId(webServiceId);
		setType(type);
	}
	
	// *************************************** METHODS **********************
	
	public FileSystemName getFileSystemName() {
		return fileSystemName;
	}
	
	public WebServiceId getWebServiceId() {
		return webServiceId;
	}

	public Type getType() {
		return type;
	}
	
	/**
	 * Each setter creates a new wrapper, so a wrapper fetched earlier keeps the old string.
	 */
	public void setType(String t) {
		 type = new Type(t);
	}

	public void setFileSystemName(String f) {
		 fileSystemName = new FileSystemName(f);
	}

	public void setWebServiceId(String w) {
		 webServiceId = new WebServiceId(w);
	}
	
	public String toString() {
		return NAME;
	}

	// *************************************** Inner Class **********************

	public class FileSystemName implements ProjectItem {
		
		private String fileSystemName = null;
		
		/**
		 * These are non-static inner classes, so creating one needs an enclosing Template, which
		 * the setters provide.
		 */
		public FileSystemName(String fileSystemName) {
			this.fileSystemName = fileSystemName;
		}

		public String toString() {
			return fileSystemName;
		}
		
		public Icon getIcon(boolean expanded) {
			return GUIConsts.ICON_TEMPLATE_FILE;
		}

		public String getToolTip() {
			return fileSystemName;
		}
	}
	
	// *************************************** Inner Class **********************

	public class WebServiceId implements ProjectItem {
		
		private String webServiceId = null;
		
		public WebServiceId(String webServiceId) {
			this.webServiceId = webServiceId;
		}
		
		public String toString() {
			return webServiceId;
		}
		
		public Icon getIcon(boolean expanded) {
			return GUIConsts.ICON_TEMPLATE_WEB;
		}
		
		public String getToolTip() {
			return webServiceId;
		}
	}

	// *************************************** Inner Class **********************

	public class Type implements ProjectItem {
		
		private String type = null;
		
		public Type(String type) {
			this.type = type;
		}
		
		public String toString() {
			return type;
		}
		
		public Icon getIcon(boolean expanded) {
			return GUIConsts.ICON_TEMPLATE_TYPE;
		}
		
		public String getToolTip() {
			return type;
		}
	}
	
	// *************************************** Overwrites ***************************
	
	public Icon getIcon(boolean expanded) {
		// The expanded flag selects between the open and closed template icons.
		return (expanded) ? GUIConsts.ICON_TEMPLATE_EXPAND : GUIConsts.ICON_TEMPLATE;
	}

	public String getToolTip() {
		return null;
	}
}
