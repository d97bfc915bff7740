package com.pelrivan.goxmltransform.editor.gui.iwayquery;

/**
 * <b>Fields</b> is the interface defining all of the common fields used by
 * components other than the basic editor.
 */
public interface Fields {
    public static final int MAXIMUM_ROW_SIZE_FOR_MAPPING_TABLE = 1000;

     // root output field defaults
    public static final String IWAY_OUTPUT_FIELD_ROOT = "eda";

    // iWay DTD defaults
    public static final String INPUT_IWAY_RESPONSE_DTD = "doc/iWayResponse.dtd";

    public static final String OUTPUT_IWAY_REQUEST_DTD = "doc/iWayRequest.dtd";

    // the column headers for Database Fields
    public static final String DATABASE_FIELDS_COLUMN_HEADER = "Database Fields";

    // the column name for Database Fields
    public static final int DATABASE_FIELDS_COLUMN_ID = 0;

    // the column headers for AND or OR
    public static final String AND_OR_COLUMN_HEADER = "AND/OR";

    // the column headers for Operator
    public static final String OPERATOR_COLUMN_HEADER = "Operator";

    // the column headers for Values
    public static final String VALUES_COLUMN_HEADER = "Values";

    /**
     * These arrays are in display order. Their order here sets the order the user sees.
     */
    public static final String[] AND_OR_COMBO_VALUES = {"AND", "OR"};
    public static final String[] OPERATOR_COMBO_VALUES = {"=", "<", ">", "<=", ">="};

    // the column header for New Values
    public static final String NEW_VALUES_COLUMN_HEADER = "New Values";

    // the column name for New Values
    public static final int NEW_VALUES_COLUMN_ID = 1;

    // the column name for Values
    public static final int VALUES_COLUMN_ID = 0;
}
