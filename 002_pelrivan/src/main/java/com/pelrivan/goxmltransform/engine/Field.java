package com.pelrivan.goxmltransform.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is the basic Field class. A field consists of a fieldname, a value and a
 * context if any.
 * <p>
 * A field with name = null will be treated as a constant field in the later
 * processing and the value is the value of a constant.
 * <p>
 * If a field is composed with a list of XchgElements this is a quality. To
 * compare two fields with qualities, the contextes will be checked. In one
 * field context is a sub-set of the other's context, these two fields are
 * comparable. Value check are happening in caller side, but the hook is
 * available here by overwritting.
 * 
 */
public class Field implements Cloneable, Comparable {
	/**
	 * A null name marks a constant; isConstant, reset, addAllFields and getSubField all depend on
	 * this.
	 */
	public String name;

	/**
	 * variable to keep if the field is an attribute -- determined once at construction
	 */
	protected boolean isAttribute;

	protected List context; // list of XchgElements

	/**
	 * Value in the field
	 */
	public String value;

	public Field condition;

	/**
	 * Defaults to empty, but the five-argument constructor overwrites it with whatever it is
	 * given.
	 */
	public String conditionValue = "";
	
	/**
	 * This is the fallback answer of getMatchCondition while the condition field has no value.
	 */
	public boolean isMatchCondition = true;
	
	public boolean isCondition = false;

	// Used to determine whether this field has a handwork value or
	// transform-function-value.
	private boolean hasNewValue = false;

	/**
	 * Leaves name, context and value null, so a subclass is a constant until it sets a name.
	 */
	protected Field() {
		; // dummy constructor used by derived classes
	}

	public final static String EMPTY_FIELD_NAME = null;

	public final static List EMPTY_FIELD_CONTEXT = null;

	public final static String EMPTY_FIELD_VALUE = "";

	public Field(String name, List context) {
		Xchg.log.log(0, new String[] {classname, "constructor",
				name, context == null ? null : context.toString()}, null);
		this.name = name;
		this.context = context;
		value = null;

		// Computed once; assigning the public name later does not update it. Example: "@id" is an
		// attribute, "id" is not.
		isAttribute = (name != null && name.indexOf("@") != -1);
	}

	public Field(String name, List context, Field condition,
			String conditionValue, boolean isCondition) {
		Xchg.log.log(0, new String[] {classname, "constructor",
				name, context == null ? null : context.toString()}, null);
		this.name = name;
		this.context = context;
		value = null;

		isAttribute = (name != null && name.indexOf("@") != -1);

		this.condition = condition;
		this.conditionValue = conditionValue;
		this.isCondition = isCondition;
	}

	/**
	 * If the field name is null, then return true.
	 * 
	 * @return A boolean value.
	 */
	public boolean isConstant() {
		return (name == null);
	}

	/**
	 * Check to see if two field objects are identical.
	 */
	public boolean equals(Object o) {
		// Constants compare by value, or by identity when their value is null. Named fields need
		// an equal name and a context matching by the suffix rule of matchesContext. They also
		// need either no condition on both sides, or an equal condition value and an equal
		// condition field.
		if (!(o instanceof Field)) {
			return false;
		}
		Field comField = (Field) o;
		if (name == null) {
			if (value != null) {
				return value.equals(comField.getValue());
			}
			return super.equals(o);
		}

		if (this.condition == null) {
			return (name.equals(comField.getName())
					&& matchesContext(comField.getContext()) && comField
					.getCondition() == null);
		}

		return (name.equals(comField.getName())
				&& matchesContext(comField.getContext())
				&& conditionValue.equals(comField.getConditionValue()) && condition
				.equals(comField.getCondition()));
	}

	/**
	 * Get the current context of this field.This returns a List of
	 * <code>XchgElement</code>
	 * 
	 * @return The current context of this field.
	 */
	public List getContext() {
		return context;
	}

	public String getConditionValue() {
		return conditionValue;
	}
	
	public Field getCondition() {
		return condition;
	}
	
	public boolean getIsCondition() {
		return isCondition;
	}
	
	public void setMatchCondition(String coming) {
		// coming must be non-null.
		if (coming.equals(conditionValue)) {
			isMatchCondition = true;
		}
		else {
			isMatchCondition = false;
		}
	}
	
	public boolean getMatchCondition() {
		// A condition field that has a value is checked live on every call. Only when it has none
		// does the flag from setMatchCondition decide, and that flag defaults to true.
		if (condition != null && condition.getValue() != null) {
			return condition.getValue().equals(conditionValue);
		}
		else {
			return isMatchCondition;
		}
	}

	/**
	 * Get the name of this field.
	 * 
	 * @return The name of this field.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the value of this field.
	 */
	public String getValue() {
		return value;
	}

	public boolean isNewValue() {
		return hasNewValue;
	}

	public void setIsNewValue(boolean nv) {
		hasNewValue = nv;
	}

	/**
	 * Indicate whether the proposed arg should be counted as something that
	 * affects this field. In the default case this is always true.
	 */
	public boolean countsAsChangedArg(Field field) {
		return true;
	}

	public void replace(Field replaceWith) {

	}

	/**
	 * Indicate whether this field represents an XML attribute. If not it
	 * represents an XMLElement. This is based on whether the object's name
	 * contains "@" or not.
	 */
	public boolean isAttribute() {
		return this.isAttribute;
	}

	public boolean matchesLookupContext(List c) {
		// Gives the same result as matchesContext(c): failIfNone is false and different lengths
		// are allowed.
		return matchesContext(c, false);
	}

	/**
	 * Check to see if the context matches this field's context.
	 * 
	 * @param exactOtherContext
	 *            A context to compare.
	 * @return A boolean value.
	 */
	public boolean matchesContext(List exactOtherContext) {
		return matchesContext(exactOtherContext, null, false);
	}

	/**
	 * Check to see if the context matches this field's context.
	 * 
	 * @param exactOtherContext
	 *            Context to match.
	 * @param failIfNone
	 *            If true, an empty context of this field does not match.
	 * @return If match return true, if not return false.
	 */
	public boolean matchesContext(List exactOtherContext, boolean failIfNone) {
		return matchesContext(exactOtherContext, null, failIfNone);
	}

	/**
	 * @param exactOtherContext
	 * @param matchedFields
	 * @param failIfNone
	 * @return
	 */
	public boolean matchesContext(List exactOtherContext,
			List matchedFields,
			boolean failIfNone) {
		return matchesContext(exactOtherContext, matchedFields,
				failIfNone, true);
	}

	/**
	 * Check context for alignment. Return true if the contexts of
	 * <code>this</code> and <code>exactOtherContext</code> are "aligned" which
	 * means that, starting at the back of the two contexts, all corresponding
	 * elements have the same name, and the same value where both values are
	 * not null, i.e. the contexts end the same way.
	 * <p>
	 * The other context may be longer than this field's context only if
	 * <code>allowDifferentLengths</code> is true. On a match this field is
	 * added to <code>matchedFields</code> if that is not null.
	 */
	public boolean matchesContext(List exactOtherContext,
			List matchedFields,
			boolean failIfNone,
			boolean allowDifferentLengths) {
		// Two null contexts match; exactly one null context never does.
		if (context == null && exactOtherContext == null) {
			if (matchedFields != null) {
				matchedFields.add(this);
			}
			return true;
		}

		if (context == null || exactOtherContext == null) {
			return false;
		}

		// When failIfNone is false, an empty own context matches any non-null context, because the
		// loop below compares nothing.
		if (failIfNone && context.size() == 0) {
			return false;
		}

		List larger = exactOtherContext;
		List smaller = context;
		int smallerSize = smaller.size();
		if (smallerSize > larger.size())
			return false;
		// if different lengths are not allowed, then first make sure that context
		// sizes are equal -- if not, no match
		if (!allowDifferentLengths && smallerSize < larger.size()) {
			return false;
		}
		// Elements are aligned from the end. Example: own context [b, c] against [a, b, c]
		// compares b with b and c with c, and matches. Against [a, c] it compares b with a, and
		// fails.
		int lengthDifference = larger.size() - smaller.size();
		for (int i = 0; i < smallerSize; i++) {
			XchgElement one = (XchgElement) smaller.get(i);
			XchgElement two = (XchgElement) larger
					.get(lengthDifference + i);

			// A null value on either side acts as a wildcard: b=1 matches a b that has no value,
			// but b=1 does not match b=2.
			if (!one.getName().equals(two.getName())) {
				return false;
			}

			if (one.getValue() != null // if both values specified, they must match
					&& two.getValue() != null
					&& (!one.getValue().equals(two.getValue()))) {
				return false;
			}
		}

		// Only a successful match adds this field to matchedFields.
		if (matchedFields != null) {
			matchedFields.add(this);
		}

		return true;
	}

	/**
	 * Check contexts for match for the length of the shorter one -- if they are
	 * "equal" for the length of one of them but are not the same length,
	 * consider them equal.
	 */
	public boolean matchesContextFromStart(List otherContext) {
		if (context == null && otherContext == null) {
			return true;
		}

		if (context == null || otherContext == null) {
			return false;
		}

		// Contexts are compared from the front over the shorter length. So [a, b] matches [a, b,
		// c], and an empty context matches any non-null one.
		int smallerSize = this.context.size();

		if (otherContext.size() < smallerSize) {
			smallerSize = otherContext.size();
		}

		for (int i = 0; i < smallerSize; i++) {
			XchgElement one = (XchgElement) this.context.get(i);
			XchgElement two = (XchgElement) otherContext.get(i);

			if (!one.getName().equals(two.getName())) {
				return false;
			}

			if (one.getValue() != null // if both values specified, they must match
					&& two.getValue() != null
					&& (!one.getValue().equals(two.getValue()))) { // values differ
				return false;
			}
		}

		return true;
	}

	/**
	 * Clear the value of a non-constant field.
	 */
	void reset() {
		Xchg.log.log(0, new String[] { classname, "reset",
				this.getName(), this.value }, "transform.msg.resetValue");
		// cannot reset something that isn't a variable
		if (getName() != null) {
			value = null;
		}
	}

	/**
	 * Only logs the reset; the value is kept.
	 */
	void resetFunction() {
		Xchg.log.log(0, new String[] { classname, "resetFunction",
				this.getName(), this.value }, "transform.msg.resetValue");
	}

	/**
	 * Set the value of this field, replacing any existing value.
	 */
	public void setValue(String value) {
		// Logged before the assignment, so the entry carries both the new and the previous value.
		Xchg.log.log(0, new String[] { classname, "setValue",
                value, getName(), getValue() }, "transform.msg.resetValue");
		this.value = value;
	}

	/**
	 * Return all fields referenced by this field, if it's a function field, its
	 * operands.
	 * <p>
	 * Default implementation adds this field if it has a name.
	 */
	public List getAllFields() {
		// Returns a new list on each call.
		List vec = new ArrayList();
		addAllFields(vec);
		return vec;
	}

	/**
	 * Add all fields object contains.
	 * 
	 * @param fieldVec
	 *            A list that receives all the fields.
	 */
	public void addAllFields(List fieldVec) {
		if (name == null) { // cannot contain references to other fields unless
			// has a name
			return;
		}
		fieldVec.add(this);
	}

	/**
	 * The string representation of the field. Overwrite the toString method in
	 * the Object class.
	 */
	public String toString() {
		// May return null, e.g. for a named field that has not been assigned yet.
		return value;
	}

	/**
	 * A customized clone method.
	 */
	public Object clone() {
		try {
			// This is a shallow copy: the clone shares context and condition with this field. The
			// class implements Cloneable, so the catch branch is not expected to run.
			return super.clone();
		} catch (CloneNotSupportedException cnse) {
			return null;
		}
	}

	/**
	 * Return a copy safe for use in a function; a plain field returns itself.
	 * 
	 * @return this field
	 */
	public Field safeFunctionCopy() {
		return this;
	}

	/**
	 * Return this field if it matches the given name and context, or null.
	 */
	public Field getSubField(String otherName, List otherContext) {
		// Constants never match, because a null name fails the first test.
		if (otherName != null && otherName.equals(getName())
				&& matchesContext(otherContext)) {
			return this;
		}
		return null;
	}

	public String stringContext() {
		if (context == null)
			return null;
		Iterator context_it = context.iterator();
		StringBuffer contextString = new StringBuffer();
		while (context_it.hasNext()) {
			XchgElement nextE = (XchgElement) context_it.next();
			// Example: context [a, b=1] gives "::a::b=1".
			contextString.append("::" + nextE.getName());
			// don't print '=' if no qualifier
			if (nextE.getValue() != null)
				contextString.append("=" + nextE.getValue());
		}
		return contextString.toString();
	}

	public int compareTo(Object o) {
		// Returns 0 when this value is null or o is not a Field. Otherwise the other field's value
		// must be non-null, or String.compareTo throws.
		if (o instanceof Field && this.value != null)
			return this.value.compareTo(((Field) o).getValue());
		else
			return 0;
	}

	public String dump() {
		StringBuffer contextStr = new StringBuffer();
		if (context != null) {
			Iterator it = context.iterator();
			while (it.hasNext()) {
				XchgElement c = (XchgElement) it.next();
				// Only element names are shown; context values are omitted.
				contextStr.append("/" + c.getName());
			}
		}

		return "Field : " + contextStr.toString() + "-" + name + ":" + value;
	}

	public void dumpContents() {
		System.err.println(dump());
	}

	public String dumpWithoutValue() {
		// Every Function yields the same text, so isSame reports any two Functions as the same.
		if(this instanceof Function) {
			Function f = (Function)this;
			return "this is a function";
		}
		
		StringBuffer contextStr = new StringBuffer();
		if (context != null) {
			Iterator it = context.iterator();
			while (it.hasNext()) {
				XchgElement c = (XchgElement) it.next();
				contextStr.append("/" + c.getName());
			}
		}

		return "Field : " + contextStr.toString() + "-" + name;
	}

	public boolean isSame(Field f) {
		if(f == null) {
			return false;
		}
			
		// Only name and context element names are compared; context values, the field value and
		// the condition are ignored.
		String fDump = f.dumpWithoutValue();
		String thisDump = this.dumpWithoutValue();
		if(!fDump.equals(thisDump)) {
			return false;
		}
		
		return true;
	}
	
	public void setCondition(Field condition, String value) {
		// Only this overload marks the field as a condition; the one-argument form leaves
		// isCondition and conditionValue unchanged.
		this.condition = condition;
		isCondition = true;
		this.conditionValue = value;
	}
	
	public void setCondition(Field condition) {
		this.condition = condition;
	}
	
	/**
	 * Class name string.
	 */
	private static final String classname = Field.class.getName();

}
