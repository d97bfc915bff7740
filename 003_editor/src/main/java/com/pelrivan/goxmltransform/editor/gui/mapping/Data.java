package com.pelrivan.goxmltransform.editor.gui.mapping;

/**
 * Every tree leaf has to implement this interface.
 *  
 */
public interface Data {

	/**
	 * Values returned by getType; each leaf kind has its own code.
	 */
	public static final int PARENT = 0;

	public static final int ELEMENT = 1;

	public static final int ATTRIBUTE = 2;

	public static final int COMMENT = 3;

	public static final int CONTENT = 4;

	public static final String COMMENT_STRING = "COMMENT";

	public static final String CONTENT_STRING = "CONTENT";

	/**
	 * Returns tree leaf type.
	 */
	public int getType();
}
