package com.pelrivan.goxmltransform.engine.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.pelrivan.goxmltransform.engine.ExpUtil;
import com.pelrivan.goxmltransform.engine.Function;

/**
 * The functions as a template's rule evaluates them: an engine Function parsed from the
 * expression looks the class up in FunctionFactory and passes each argument field's value.
 * MISSING is an input field without a value.
 */
public class FunctionGroupsTest {

	private Locale locale;

	@Before
	public void usLocale() {
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private static String eval(String expression) throws Exception {
		return new Function(expression).getValue();
	}

	@Test
	public void stringFunctions() throws Exception {
		assertEquals("ABC", eval("@UPPER('abc')"));
		assertEquals("bcd", eval("@SUBSTR('abcdef','2','3')"));
		// a deletion up to the last character, an insert before the first position
		assertEquals("abc", eval("@DELSTR('abcdef','4','3')"));
		assertEquals("abc", eval("@INSERT('abc','X','0','1')"));
		assertEquals("3", eval("@INSTR('abcdef','cd')"));
		assertEquals("2", eval("@LEN(' ab ')"));
		assertEquals("b", eval("@STRTOKEN('a,b,c','2',',')"));
		assertEquals("'abc'", eval("@QUOTEGEN('abc')"));
		// a field without a value reaches the function as null
		assertEquals("ac", eval("@CONCAT('a',MISSING,'c')"));
		assertEquals("false", eval("@EQUALS('a',MISSING)"));
		assertNull(eval("@NULL()"));
	}

	@Test
	public void numberFunctions() throws Exception {
		assertEquals("3.75", eval("@ADD('1.25','2.5')"));
		// numbers whose double text is in exponent form, non-integers in a range, operators left to right
		assertEquals("12345679.5", eval("@ADD('12345678.5','1')"));
		assertEquals("679.0", eval("@ROUND('12345678.9','3','1')"));
		assertEquals("true", eval("@RANGE('1.5','1','2')"));
		assertEquals(eval("@ADD('3','0')"), eval("@ADD('10' - '4' - '3','0')"));
		assertEquals("-3", eval("@SUBTRACT('7','10')"));
		assertEquals("3.5", eval("@DIVIDE('7','2')"));
		assertEquals("1,234.50", eval("@STR('1234.5','#,##0.00')"));
		assertEquals("abc", eval("@VAL('abc','0')"));
		assertEquals("255", eval("@HVAL('ff')"));
		assertEquals("FF", eval("@HSTR('255')"));
		assertEquals("true", eval("@GREATER_THAN('10','9')"));
	}

	@Test
	public void dateFunctions() throws Exception {
		assertEquals("15", eval("@DAY('03/15/2001')"));
		assertEquals("3", eval("@MONTH('03/15/2001')"));
		assertEquals("2001", eval("@YEAR('03/15/2001')"));
		assertEquals("5", eval("@DOW('03/15/2001')"));
		// (date, months, days, years)
		assertEquals("05/04/2002", eval("@ADD_DATE('03/15/2001','1','20','1')"));
		assertEquals("02/29/04", eval("@EOM('02/10/2004')"));
		assertEquals("2001-03-15", eval("@DSTR('03/15/2001','yyyy-MM-dd')"));
		assertEquals("12:06:12", eval("@ADD_TIME('10:15:42','1','50','30')"));
		assertEquals("13:30:00 PM", eval("@TSTR('01:30:00','HH:MM:SS PM')"));
		assertEquals("abc", eval("@TSTR('abc','HH:MM:SS')"));
	}

	/** Every signature the editor offers names a registered class or one the engine evaluates. */
	@Test
	public void everyOfferedFunctionIsRegistered() {
		List byEngine = Arrays.asList(new String[] {"COUNT", "GETVAR", "REPLACE"});
		String[] groups = {FunctionFactory.GROUP_DATE_TIME, FunctionFactory.GROUP_STRING_CHARACTER,
				FunctionFactory.GROUP_NUMERIC, FunctionFactory.GROUP_PROCESSING, FunctionFactory.GROUP_SECURITY};
		FunctionFactory ff = new FunctionFactory();
		for (int g = 0; g < groups.length; g++) {
			String[] signatures = FunctionFactory.getFuncGroup(groups[g]);
			for (int i = 0; i < signatures.length; i++) {
				String name = signatures[i].substring(1, signatures[i].indexOf('('));
				if (!byEngine.contains(name)) {
					AbstractFunction af = ff.getFunctionByName(name);
					assertNotNull(name, af);
					assertEquals(name, af.getName());
				}
			}
		}
	}

	@Test
	public void testFunctionsAndExpUtilPrintTheirResults() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			TestFunctions.main(new String[] {"UPPER", "abc"});
			ExpUtil.main(new String[] {"parse", "(a+b)*c"});
			ExpUtil.main(new String[] {"xchg", "{a+b}"});
		} finally {
			System.setOut(out);
		}
		assertEquals("'ABC'\nParse result is [a][b][+][c][*]\nExpression: [a + b]", buf.toString().trim());
	}
}
