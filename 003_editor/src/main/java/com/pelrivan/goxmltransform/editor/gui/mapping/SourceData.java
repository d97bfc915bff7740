package com.pelrivan.goxmltransform.editor.gui.mapping;

/**
 * A piece of source data with its type and an optional value.
 */

public class SourceData implements Data, Cloneable {

	// the data
	private String data = null;
	// the type of data
	private int type = 1;
	// the value of data; can be null
	private String value = null;

	/**
	 * Constructor with data and type.
	 * 
	 * @param data
	 *            The data.
	 * @param type
	 *            The type.
	 */
	public SourceData(String data, int type) {
		this(data, type, null);
	}

	/**
	 * Constructor with data, type, and value.
	 * 
	 * @param data
	 *            The data.
	 * @param type
	 *            The type.
	 * @param value
	 *            The value.
	 */
	public SourceData(String data, int type, String value) {
		this.data = data;
		this.type = type;
		this.value = value;
	}

	/**
	 * Clone this source data. The value is not copied.
	 * 
	 * @return A clone of this source data.
	 */
	public Object clone() {
		// The value is dropped in the clone. This matches equals(), which ignores it.
		return new SourceData(this.data, this.type);
	}

	/**
	 * Two source data are equal when their types are equal and their data
	 * match; the value is not compared.
	 * 
	 * @param obj
	 *            The object.
	 * @return True if this is the same source data.
	 */
	public boolean equals(Object obj) {
		return obj != null && (obj instanceof SourceData) && ((SourceData) obj).type == this.type
				&& dataEquals(((SourceData) obj).data, this.data);
	}

	/**
	 * Compare two source data.
	 * 
	 * @param data1
	 *            The data 1.
	 * @param data2
	 *            The data 2.
	 * @return True if two input data are the same.
	 */
	private boolean dataEquals(String data1, String data2) {
		// The result depends on the source type currently set in the configuration dialog, so the
		// same two objects may compare differently after that changes.
		String sourceType = SourceConfigurationDialog.getDataType();
		if (sourceType.equals("EDIFACT")
				|| sourceType.equals("EDI X12")
				|| sourceType.equals("EDI HIPAA")
				|| sourceType.equals("IDOC")) {
			// for EDI and IDOC sources, data where one is a prefix of the
			// other are treated as the same
			return data1.startsWith(data2) || data2.startsWith(data1) || data1.equals(data2);
		}
		return data1.equals(data2);
	}

	/**
	 * The String of the data.
	 * 
	 * @return The String of the data.
	 */
	public String toString() {
		return data;
	}

	/**
	 * Return the data.
	 * 
	 * @return The data.
	 */
	public String getData() {
		return data;
	}

	/**
	 * Return the type.
	 * 
	 * @return The type.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Return the value.
	 * 
	 * @return The value.
	 */
	public String getValue() {
		return value;
	}
}
