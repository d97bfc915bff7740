/*
 * Declares a store that finds Field objects by name and context, and saves them.
 */
package com.pelrivan.goxmltransform.engine;

import java.util.List;

public interface FieldStore {
	Field getField(String fieldName, List context);

	boolean storeField(Field value);

}
