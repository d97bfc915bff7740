package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.ParserException;

import java.util.Arrays;
import java.util.HashMap;

/**
 * A factory class for instantiating function objects.
 *
 */
public class FunctionFactory {

    public static final String GROUP_DATE_TIME = "DATE_TIME";
    public static final String GROUP_STRING_CHARACTER = "STRING_CHARACTER";
    public static final String GROUP_NUMERIC = "NUMERIC";
    public static final String GROUP_PROCESSING = "PROCESSING";
    public static final String GROUP_SECURITY = "SECURITY";
    public static final String PARAMETER_ALIAS = "Param";

    private static final String[] DATE_TIME = {
        "@ADD_DATE(Param1,Param2,Param3,Param4)",
        "@ADD_TIME(Param1,Param2,Param3,Param4)",
        "@SOY(Param1)",
        "@SOM(Param1)",
        "@EOM(Param1)",
        "@EOY(Param1)",
        "@DOW(Param1)",
        "@DSTR(Param1,Param2)",
        "@DVAL(Param1,Param2)",
        "@DATE(Param1)",
        "@TSTR(Param1,Param2)",
        "@TVAL(Param1,Param2)",
        "@TIME(Param1)",
        "@DAY(Param1)",
        "@MONTH(Param1)",
        "@YEAR(Param1)",
        "@HOUR(Param1)",
        "@MINUTE(Param1)",
        "@SECOND(Param1)",};

    private static final String[] STRING_CHARACTER = {
        "@SUBSTR(Param1,Param2,Param3)",
        "@CONCAT(Param1,Param2)",
        "@CONCAT(Param1)",
        "@CONCAT(Param1,Param2,Param3)",
        "@CONCAT(Param1,Param2,Param3,Param4)",
        "@HSTR(Param1)",
        "@HVAL(Param1)",
        "@DELSTR(Param1,Param2,Param3)",
        "@INSERT(Param1,Param2,Param3,Param4)",
        "@INSTR(Param1,Param2)",
        "@FILL(Param1,Param2)",
        "@EQUALS(Param1,Param2)",
        "@NOT_EQUALS(Param1,Param2)",
        "@FLIP(Param1)",
        "@LEFT(Param1,Param2)",
        "@RIGHT(Param1,Param2)",
        "@LEN(Param1)",
        "@LOWER(Param1)",
        "@UPPER(Param1)",
        "@LTRIM(Param1)",
        "@TRIM(Param1)",
        "@RTRIM(Param1)",
        "@MID(Param1,Param2,Param3)",
        "@REP(Param1,Param2,Param3,Param4)",
        "@STR(Param1,Param2)",
        "@STRTOKEN(Param1,Param2,Param3)",
        "@QUOTEGEN(Param1)",};

    private static final String[] NUMERIC = {
        "@NUM_CHR(Param1)",
        "@NUM(Param1)",
        "@COUNT()",
        "@VAL(Param1,Param2)",
        "@INTVAL(Param1)",
        "@RANDOM(Param1)",
        "@RANGE(Param1,Param2,Param3)",
        "@ROUND(Param1,Param2,Param3)",
        "@ADD(Param1,Param2)",
        "@MULT(Param1,Param2)",
        "@MULTIPLY(Param1,Param2)",
        "@DIVIDE(Param1,Param2)",
        "@SUBTRACT(Param1,Param2)",
        "@AVERAGE(Param1)",
        "@SUM(Param1)",
        "@GETVAR(Param1)"
    };

    private static final String[] PROCESSING = {
        "@PARENT()",
        "@ENDPARENT()",
        "@IF(Param1,Param2,Param3,Param4,Param5)",
        "@REPLACE(Param1,Param2)",
        "@REGISTRYREPLACE(Param1,Param2,Param3,Param4)",
        "@NULL()",
        "@INPUT_CONTENT()",
        "@COMMENT(Param1)",};

    private static final String[] SECURITY = {
        "@CHKDGT(Param1,Param2)",};

    /**
     * Only classes listed here are registered at class load. This list is independent of the group
     * signature arrays, so GREATER_THAN can be looked up although no group lists it.
     */
    private static Class[] functionList = {ADD.class, ADD_DATE.class,
        ADD_TIME.class, CHKDGT.class, COMMENT.class, CONCAT.class,
        DATE.class, DAY.class, DELSTR.class, DIVIDE.class, DOW.class,
        DSTR.class, DVAL.class, ENDPARENT.class, EOM.class,
        EOY.class, EQUALS.class, ERROR_STAT.class, FILL.class,
        FLIP.class, GREATER_THAN.class, GREATER_THAN_OR_EQUAL_TO.class,
        HOUR.class, HSTR.class, HVAL.class, IF.class,
        INPUT_CONTENT.class, INSERT.class, INSTR.class, INTVAL.class,
        LEFT.class, LEN.class, LESS_THAN.class,
        LESS_THAN_OR_EQUAL_TO.class, LOWER.class, LTRIM.class,
        MID.class, MINUTE.class, MONTH.class, MULT.class,
        MULTIPLY.class, NONE.class, NOT_EQUALS.class, NULL.class, NUM.class,
        NUM_CHR.class, PARENT.class, QUOTEGEN.class, RANDOM.class, RANGE.class,
        REP.class, RIGHT.class, ROUND.class, RTRIM.class,
        SECOND.class, SOM.class, SOY.class, STR.class,
        STRTOKEN.class, SUBSTR.class, SUBTRACT.class, TIME.class,
        TRIM.class, TSTR.class, TVAL.class, UPPER.class,
        VAL.class, YEAR.class, AVERAGE.class, SUM.class, REGISTRYREPLACE.class};

    /**
     * Shared by all instances. A later class with the same name or description overwrites the
     * earlier entry.
     */
    private static HashMap nameMap = new HashMap();
    private static HashMap descripMap = new HashMap();

    static {
        // Register each function class under its name and its description.
        for (int i = 0; i < functionList.length; i++) {
            try {
                // Each class needs an accessible no-argument constructor, because an instance is
                // the only way to read its name and description.
                AbstractFunction af =
                    (AbstractFunction) functionList[i].newInstance();
                nameMap.put(af.getName(), functionList[i]);
                descripMap.put(af.getDescription(), functionList[i]);
            } catch (InstantiationException e) {
                // A class that fails to instantiate is printed and skipped, so it stays absent
                // from both maps and lookups for it return null.
                System.out.println(e);
            } catch (IllegalAccessException e) {
                System.out.println(e);
            }
        }
    }

    /**
     * Get a fresh new instance of the function object identified by the name.
     * For example, getFunctionByName("@ADD")
     * @param name A String representing the name of the function to be created.
     * @return An AbstractFunction object fully qualified with the name;
     * otherwise, returns null.
     */
    public AbstractFunction getFunctionByName(String name) {
        AbstractFunction fun = null;
        Class cl = (Class) nameMap.get(name);
        if (cl != null) {
            try {
                // A new object on every call, so callers never share function state.
                fun = (AbstractFunction) cl.newInstance();
            } catch (InstantiationException e) {
                System.out.println(e);
            } catch (IllegalAccessException e) {
                System.out.println(e);
            }
        }
        // Null both for an unknown name and for a failed instantiation.
        return fun;
    }

    /**
     * Get a fresh new instance of the function object identified by the
     * description.
     * @param descrip A string representing the description of the function to be created.
     * @return An AbstractFunction object matching the description;
     * otherwise, returns null.
     */
    public AbstractFunction getFunctionByDescription(String descrip) {
        AbstractFunction fun = null;
        Class cl = (Class) descripMap.get(descrip);
        if (cl != null) {
            try {
                // Keys are exact description strings as returned by getDescription().
                fun = (AbstractFunction) cl.newInstance();
            } catch (InstantiationException e) {
                System.out.println(e);
            } catch (IllegalAccessException e) {
                System.out.println(e);
            }
        }
        return fun;
    }

    /**
     * Add reference to a newly implemented function class in the filter library.
     * @param name The name of the function.
     * @param location The full path of the class in the filter library.
     * @throws ParserException The error encountered in the operation.
     */
    public void addFunction(String name, String location)
        throws ParserException {
        AbstractFunction af = null;
        try {
            // Nothing is registered unless loading and instantiation both succeed. A class that is
            // not an AbstractFunction fails the cast with an unchecked ClassCastException.
            Class afClass = Class.forName(location);
            af = (AbstractFunction) afClass.newInstance();
            // The caller's name is the key, not af.getName(), and an existing entry with the same
            // name or description is replaced. Both maps are static, so the change is seen by
            // every FunctionFactory instance.
            nameMap.put(name, afClass);
            descripMap.put(af.getDescription(), afClass);
        } catch (InstantiationException e) {
            throw ParserException.INSTANTIATION_ERROR;
        } catch (IllegalAccessException e) {
            throw ParserException.ILLEGAL_ACCESS;
        } catch (ClassNotFoundException e) {
            throw ParserException.CLASS_NOT_FOUND;
        }
    }

    /**
     * Returns a string array containing the list of functions in a group.
     * @param groupName The group of functions required; one of the GROUP_
     * constants (GROUP_DATE_TIME, GROUP_STRING_CHARACTER, GROUP_NUMERIC,
     * GROUP_PROCESSING or GROUP_SECURITY).
     * @return The sorted array of function signatures in that group.
     */
    public static String[] getFuncGroup(String groupName) {
        String[] group = null;
        // Matching is exact and case-sensitive, and a null groupName throws NullPointerException
        // here.
        if (groupName.equals(GROUP_DATE_TIME)) {
            group = FunctionFactory.DATE_TIME;
        } else if (groupName.equals(GROUP_STRING_CHARACTER)) {
            group = FunctionFactory.STRING_CHARACTER;
        } else if (groupName.equals(GROUP_NUMERIC)) {
            group = FunctionFactory.NUMERIC;
        } else if (groupName.equals(GROUP_PROCESSING)) {
            group = FunctionFactory.PROCESSING;
        } else if (groupName.equals(GROUP_SECURITY)) {
            group = FunctionFactory.SECURITY;
        }

        // Sorts the group's own static array in place and returns that array rather than a copy.
        // After the first call the stored order is alphabetical, and an unknown group name leaves
        // group null, so the sort throws NullPointerException.
        Arrays.sort(group);

        return group;
    }
}
