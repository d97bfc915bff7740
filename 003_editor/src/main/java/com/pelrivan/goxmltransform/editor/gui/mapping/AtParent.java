/*
 * Holds the editable settings of a mapping parent: record type, access mode, sort columns and
 * direction, unique columns, loop mode, visibility, conditional block and context. String setters
 * match input ignoring case and store the class's own constants, so stored values always use one
 * spelling. Sort and unique lists can also be set from and turned into comma-separated text
 * through EditorUtils. A conditional block is written and read in an
 * "@IF(condition,'show','hide')" form by getBlockValue and setBlockValue. clone goes through the
 * copy constructor, which gives the copy its own sort and unique lists.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.util.EditorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Content of a <code>Parent</code>. Contains properties like <code>type</code>, <code>access</code>, <code>sort</code>,
 * <code>unique</code>, <code>loop</code>, etc.
 *  
 */
public class AtParent implements Cloneable {

	/**
	 * No sort.
	 */
	public static final int NONE = 0;

	/**
	 * Sort ascend.
	 */
	public static final int ASCEND = 1;

	/**
	 * Sort descend.
	 */
	public static final int DESCEND = 2;

	/**
	 * <code>None</code> sort.
	 */
	public static final String SORT_TYPE_NONE = "None";

	/**
	 * <code>Ascend</code> sort.
	 */
	public static final String SORT_TYPE_ASCEND = "Ascend";

	/**
	 * <code>Descend</code> sort.
	 */
	public static final String SORT_TYPE_DESCEND = "Descend";

	/**
	 * Sort types array.
	 */
	public static final String[] SORT_TYPE = { SORT_TYPE_NONE, SORT_TYPE_ASCEND,
			SORT_TYPE_DESCEND };

	/**
	 * JDBC <code>Insert</code> access.
	 */
	public static final String JDBC_ACCESS_INSERT = "INSERT";

	/**
	 * JDBC <code>Update</code> access.
	 */
	public static final String JDBC_ACCESS_UPDATE = "UPDATE";

	/**
	 * JDBC <code>Ignore</code> access.
	 */
	public static final String JDBC_ACCESS_IGNORE = "IGNORE";

	/**
	 * JDBC access array.
	 */
	public static final String[] ACCESS_JDBC = { JDBC_ACCESS_INSERT,
			JDBC_ACCESS_UPDATE, JDBC_ACCESS_IGNORE };

	/**
	 * SQL access array.
	 */
	public static final String[] ACCESS_SQL = { JDBC_ACCESS_INSERT,
			JDBC_ACCESS_UPDATE };

	/**
	 * <code>Loop</code> true.
	 */
	public static final String LOOP_TRUE = "True";

	/**
	 * <code>Loop</code> false.
	 */
	public static final String LOOP_FALSE = "False";

	/**
	 * <code>Loop</code> Agg.
	 */
	public static final String LOOP_AGG = "Agg";

	/**
	 * <code>Loop</code> array.
	 */
	public static final String[] LOOP = { LOOP_TRUE, LOOP_FALSE, LOOP_AGG };

	private String recordType = null;

	/**
	 * Read from the target configuration when the instance is built; a null here makes the access
	 * initializer below throw NullPointerException.
	 */
	private String type = TargetConfigurationDialog.getDataType();

	/**
	 * This depends on type, so type must be declared above it. JDBC targets default to IGNORE and
	 * all other targets to INSERT.
	 */
	private String access = (type.equals("JDBC")) ? JDBC_ACCESS_IGNORE
			: JDBC_ACCESS_INSERT;

	private ArrayList sort = null;

	private int sortType = NONE;

	private ArrayList unique = null;

	/**
	 * Null means no loop mode is set; the root constructor and setLoop change it.
	 */
	private String loop = null;

	private boolean visible = true;

	private boolean block = false;

	private String condition = "";

	private boolean hideSubtree = false;

	private String context = "";

	public AtParent() {
	}

	/**
	 * Creates a parent; a root parent does not loop.
	 *  
	 */
	public AtParent(boolean root) {
		if (root) loop = LOOP_FALSE;
	}

	/**
	 * type is not copied, so the copy reads the current target data type again. access is then
	 * overwritten with the source's value.
	 */
	protected AtParent(AtParent other) {
		this.recordType = other.recordType;
		this.access = other.access;
		// ArrayList.clone is shallow: the copy gets its own list, but the element objects are
		// shared.
		if (other.sort != null) this.sort = (ArrayList)other.sort.clone();
		this.sortType = other.sortType;
		if (other.unique != null) this.unique = (ArrayList)other.unique.clone();
		this.loop = other.loop;
		this.visible = other.visible;
		this.block = other.block;
		this.condition = other.condition;
		this.hideSubtree = other.hideSubtree;
		this.context = other.context;
	}

	public Object clone() {
		return new AtParent(this);
	}

	public String toString() {
		return null;
	}

	public boolean isVisible() {
		return visible;
	}

	public String getLoop() {
		return loop;
	}

	public String getRecordType() {
		return recordType;
	}

	public String getAccess() {
		return access;
	}

	public List getUnique() {
		return unique;
	}

	public List getSort() {
		return sort;
	}

	public int getSortType() {
		return sortType;
	}

	public boolean getBlock() {
		return block;
	}

	public String getBlockValue() {
		if (block) {
			StringBuffer sb = new StringBuffer();
			sb.append("@IF").append("(").append(condition).append(",").append("'")
					.append(!hideSubtree).append("'").append(",").append("'").append(
							hideSubtree).append("'").append(")");
			return sb.toString();
		}
		return null;
	}

	public String getCondition() {
		return condition;
	}

	public boolean getHideSubtree() {
		return hideSubtree;
	}

	public String getContext() {
		return context;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Null is kept as null. "true" and "AGG" in any case map to their constants, and any other
	 * text, such as "yes", becomes "False".
	 */
	public void setLoop(String loop) {
		if (loop != null) {
			if (loop.equalsIgnoreCase(AtParent.LOOP_TRUE))
				this.loop = AtParent.LOOP_TRUE;
			else if (loop.equalsIgnoreCase(AtParent.LOOP_AGG))
				this.loop = AtParent.LOOP_AGG;
			else this.loop = AtParent.LOOP_FALSE;
		} else this.loop = loop;
	}

	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}

	/**
	 * "update" maps to UPDATE. Any value that is not INSERT or UPDATE, including "IGNORE", becomes
	 * IGNORE only for JDBC targets and INSERT otherwise. A null argument throws
	 * NullPointerException.
	 */
	public void setAccess(String access) {
		if (access.equalsIgnoreCase(JDBC_ACCESS_INSERT))
			this.access = JDBC_ACCESS_INSERT;
		else if (access.equalsIgnoreCase(JDBC_ACCESS_UPDATE))
			this.access = JDBC_ACCESS_UPDATE;
		else if (type.equals("JDBC"))
			this.access = JDBC_ACCESS_IGNORE;
		else this.access = JDBC_ACCESS_INSERT;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	/**
	 * The List is cast, so a List that is not an ArrayList throws ClassCastException. The caller's
	 * list is stored as is, not copied.
	 */
	public void setUnique(List unique) {
		this.unique = (ArrayList)unique;
	}

	public void setSort(List sort) {
		this.sort = (ArrayList)sort;
	}

	public String sortToString() {
		return EditorUtils.parseList(sort, ",").toString();
	}

	public String uniqueToString() {
		return EditorUtils.parseList(unique, ",").toString();
	}

	/**
	 * Any sortType other than ASCEND or DESCEND, including out-of-range numbers, reports "None".
	 */
	public String sortTypeToString() {
		switch (sortType) {
			case ASCEND:
				return SORT_TYPE_ASCEND;
			case DESCEND:
				return SORT_TYPE_DESCEND;
			default:
				return SORT_TYPE_NONE;
		}
	}

	public void setUnique(String unique) {
		this.unique = (ArrayList)EditorUtils.parseString(unique, ",");
	}

	public void setSort(String sort) {
		this.sort = (ArrayList)EditorUtils.parseString(sort, ",");
	}

	public void setSortType(String sortType) {
		if (sortType.equalsIgnoreCase(SORT_TYPE_ASCEND))
			this.sortType = ASCEND;
		else if (sortType.equalsIgnoreCase(SORT_TYPE_DESCEND))
			this.sortType = DESCEND;
		else this.sortType = NONE;
	}

	public void setBlockValue(String aValue) {
		if (aValue.toUpperCase().startsWith("@IF")) {
			String ifParams = aValue.substring(aValue.indexOf("(") + 1,
					aValue.indexOf(")"));

			StringTokenizer st = new StringTokenizer(ifParams, ",");
			if (st.countTokens() == 3) {
				int tokenCnt = 0;
				while (st.hasMoreTokens()) {
					String nextToken = st.nextToken();
					switch (tokenCnt) {
						case 0:
							condition = nextToken;
							break;
						case 1:
							// Boolean(String) is true only for "true" in any case, so any other
							// quoted text hides the subtree.
							boolean b = new Boolean(nextToken.substring(1,
									nextToken.length() - 1)).booleanValue();
							hideSubtree = !b;
					}
					tokenCnt++;
				}
				block = true;
			} else block = false;
		} else block = false;
	}

	public void setBlock(boolean block) {
		this.block = block;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public void setHideSubtree(boolean hideSubtree) {
		this.hideSubtree = hideSubtree;
	}

	public void setContext(String context) {
		this.context = context;
	}

}
