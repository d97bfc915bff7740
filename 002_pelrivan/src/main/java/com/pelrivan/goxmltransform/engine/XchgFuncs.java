package com.pelrivan.goxmltransform.engine;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * This class is the function library of Xchg java translation engine.
 * If adding a function on java translation engine is needed, this class should be maintained.
 * 
 */

public class XchgFuncs implements IXchgFuncs {

	//Placeholder text for functions that are not yet implemented.
  private static String FUNC_UNAVAILABLE= "Not Yet Implemented";

  //Names of the function groups
  public static String GROUP_DATE_TIME = "DATE_TIME";
  public static String GROUP_STRING_CHARACTER = "STRING_CHARACTER";
  public static String GROUP_NUMERIC = "NUMERIC";
  public static String GROUP_PROCESSING = "PROCESSING";
  public static String GROUP_SECURITY = "SECURITY";
  public static final String PARAMETER_ALIAS = "Param";
  private static String[] DATE_TIME = {
    "@ADD_DATE("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2,"+PARAMETER_ALIAS+"3,"+PARAMETER_ALIAS+"4)",
    "@ADD_TIME("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2,"+PARAMETER_ALIAS+"3,"+PARAMETER_ALIAS+"4)",
    "@SOY("+PARAMETER_ALIAS+"1)",
    "@EOM("+PARAMETER_ALIAS+"1)",
    "@DOW("+PARAMETER_ALIAS+"1)",
    "@INTVAL("+PARAMETER_ALIAS+"1)",
    "@DSTR("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2)",
    "@DVAL("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2)",
    "@DATE("+PARAMETER_ALIAS+"1)",
    "@TIME("+PARAMETER_ALIAS+"1)",
    "@DAY("+PARAMETER_ALIAS+"1)",
    "@MONTH("+PARAMETER_ALIAS+"1)",
    "@YEAR("+PARAMETER_ALIAS+"1)",
    "@HOUR(" + PARAMETER_ALIAS + "1)",
    "@MINUTE(" + PARAMETER_ALIAS + "1)",
    "@SECOND(" + PARAMETER_ALIAS + "1)"
  };

  //Constant values for String and chracter functions
  private static String[] STRING_CHARACTER ={
  "@SUBSTR("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2,"+PARAMETER_ALIAS+"3)",
  "@CONCAT("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2)",
  "@CONCAT("+PARAMETER_ALIAS+")",
  "@CONCAT("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2,"+PARAMETER_ALIAS+"3)",
  "@CONCAT("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2,"+PARAMETER_ALIAS+"3,"+PARAMETER_ALIAS+"4)",
  "@HSTR("+PARAMETER_ALIAS+"1)",
  "@HVAL("+PARAMETER_ALIAS+"1)",
  "@MONTH("+PARAMETER_ALIAS+"1)",
  "@DELSTR("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2,"+PARAMETER_ALIAS+"3)",
  "@INSERT("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2,"+PARAMETER_ALIAS+"3,"+PARAMETER_ALIAS+"4)",
  "@INSTR("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2)",
  "@FILL("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2)",
  "@FLIP("+PARAMETER_ALIAS+"1)",
  "@LEFT("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2)",
  "@RIGHT("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2)",
  "@LEN("+PARAMETER_ALIAS+"1)",
  "@LOWER("+PARAMETER_ALIAS+"1)",
  "@UPPER("+PARAMETER_ALIAS+"1)",
  "@LTRIM("+PARAMETER_ALIAS+"1)",
  "@RTRIM("+PARAMETER_ALIAS+"1)",
  "@MID("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2,"+PARAMETER_ALIAS+"3)",
  "@REP("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2,"+PARAMETER_ALIAS+"3,"+PARAMETER_ALIAS+"4)",
  "@STR("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2)",
  "@STRTOKEN("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2,"+PARAMETER_ALIAS+"3)",
  "@QUOTEGEN("+PARAMETER_ALIAS+")"
  };

  //Constant values for Numeric functions
  private static String[] NUMERIC ={
  "@NUM("+PARAMETER_ALIAS+"1)",
  "@VAL("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2)",
  "@RANDOM("+PARAMETER_ALIAS+"1)",
  "@RANGE("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2,"+PARAMETER_ALIAS+"3)",
  "@ROUND("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2,"+PARAMETER_ALIAS+"3)",
  "@COUNT("+PARAMETER_ALIAS+"1)",
  "@ADD("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2)",
  "@SUBTRACT("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2)"
  };

  //Constant values for Data processing functions
  private static String[] PROCESSING = {
  "@PARENT()",
  "@ENDPARENT()",
  "@IF("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2,"+PARAMETER_ALIAS+"3)",
  "@REPLACE("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2)",
  "@NULL()",
  "@INPUT_CONTENT()"
  };

  //constant values for Security functions
  private static String[] SECURITY = {
  "@CHKDGT("+PARAMETER_ALIAS+"1,"+PARAMETER_ALIAS+"2)"
  };

  private Xchg engine;

  /**
   * Shared by the date and time methods of every instance, the static ones included, but DAY and
   * YEAR, which the engine calls and which make their own; each sets the time before reading a field.
   */
  private static Calendar calendar = new GregorianCalendar();
  /**
   * Used only by DATE and TIME, which apply their own pattern before each format.
   */
  private static SimpleDateFormat dateFormatter = new SimpleDateFormat();


  private static Map methodHash = new HashMap();


  /** Empty constructor, creates the library without an engine. */
  public XchgFuncs() {
    log("In XchgFuncs, sb call empty constructor");
  }


  /** Constructor binding the function library to a translation engine. */
  XchgFuncs(Xchg engine) {
    // A null engine is only logged and leaves the field null. REPLACE, INPUT_CONTENT and COMMENT
    // dereference it, so they need the engine passed here.
    if (engine!=null) {
      this.engine=engine;
     log("In XchgFuncs, i got a good engine "+this.engine);
    } else {
      log("In XchgFuncs, sb try to give me a null engine");
    }
  }


  /**
   * This method can return groups of built-in Xchg functions.
   *
   * @param groupName: the name of function group
   * @return the string array of function strings
   */
  public static String[] getFuncGroup(String groupName) {
    // Returns the class's own array, not a copy, so callers must not change its entries. An
    // unknown group name gives null, and a null name throws NullPointerException.
    String[] group = null;
    if(groupName.equals(GROUP_DATE_TIME)) {
      group = XchgFuncs.DATE_TIME;
    } else if(groupName.equals(GROUP_STRING_CHARACTER)) {
      group = XchgFuncs.STRING_CHARACTER;
    } else if(groupName.equals(GROUP_NUMERIC)) {
      group = XchgFuncs.NUMERIC;
    } else if(groupName.equals(GROUP_PROCESSING)) {
      group = XchgFuncs.PROCESSING;
    } else if(groupName.equals(GROUP_SECURITY)) {
      group = XchgFuncs.SECURITY;
    }
    return group;
  }


  /**
   * Adds two numbers and returns the sum, as an integer if both are integers,
   * otherwise as a float
   *
   * @param one... the first number
   * @param two...  the second number
   * @return   The sum of one and two, or "0.0" if they are not numbers
   */
  public String ADD(String one, String two) {
    try {
      // Integer arithmetic is tried first so integer inputs give integer text: "2" and "3" give
      // "5". int addition wraps, so "2147483647" and "1" give "-2147483648".
      Integer integerOne = new Integer(one);
      Integer integerTwo = new Integer(two);

      Integer integer_answer = new Integer(integerOne.intValue() +
                                           integerTwo.intValue());
      return integer_answer.toString();
    }
    catch (NumberFormatException nfe1) {
      // One non-integer operand such as "2.5" makes both floats: "9" and "2.5" give "11.5". A
      // float keeps about seven significant digits.
      try {
        Float floatOne = new Float(one);
        Float floatTwo = new Float(two);
        Float answer = new Float(floatOne.floatValue() + floatTwo.floatValue());
        return answer.toString();
      }
      catch (NumberFormatException nfe2) {
        // Non-numeric input gives "0.0", the same text a real zero sum of floats produces.
        return "0.0";
      }
    }

  }


  /**
  * add X months, X days, and Y years to the date: "MM/dD/yyyy"
  *
  * @param dateString: indicating a date format "MM/dD/yyyy"
  * @param m: how many months to be added
  * @param d: how many days to be added
  * @param y: how many years to be added
  * @exception format: "MM/dD/yyyy" "dateString is null, crash the system"
  *            or "if m, d and y strings  are all pos/neg, then days, months
  *            and years will always be pos/neg"
  * @return new added date
  */
  public static String ADD_DATE(String dateString, String m, String d, String y) {
    // Parsing is lenient, so "13/01/2001" rolls over to January 2002.
    SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yyyy");
    Date myDate = null;
    try{
      myDate = formatter.parse(dateString);
    }catch(ParseException e){
      //%1 is replaced with the value MM/DD/YYYY
         Xchg.log.log(2, new String[] {"MM/DD/YYYY"},"transform.msg.InvalidDateFormat");
         return dateString;
    }
    calendar.setTime(myDate);
    // A value that fails to parse stops the remaining adds and is only logged, so earlier fields
    // stay changed: with d="1" and m="x" only the day is added.
    try {
      // Days are added before months, and months before years, and the order changes results
      // because adding a month clamps the day to that month's length. "01/30/2001" with d=1, m=1
      // goes to 01/31 and then "02/28/2001"; adding the month first would end on 03/01/2001.
      calendar.add(calendar.DAY_OF_MONTH, Integer.parseInt(d));
      calendar.add(calendar.MONTH, Integer.parseInt(m));
      calendar.add(calendar.YEAR, Integer.parseInt(y));

    }
    catch(NumberFormatException nfe) {
      //print to the log file saying "Number Format Error."
      Xchg.log.log(2,
                   new String[] {"Number Format Error"},"transform.msg.loadFunctionError");
    }
    Date date = calendar.getTime();
    String myStr = formatter.format(date);
    return myStr;
  }


  /**
   * Add X hours, X minutes and X seconds to the time “String timeStr”
   * @param timeString: indicating a time format: "HH':'mm':'ss"
   * @param hr: how many hours to be added
   * @param min: how many minutes to be added
   * @param sec: how many seconds to be added
   * @exception stringOut: "HH':'mm':'ss", timeString is null
   * @return new added time
   */
  public static String ADD_TIME(String timeString, String hr, String min, String sec) {

    SimpleDateFormat formatter = new SimpleDateFormat("HH':'mm':'ss");

    Date myTime = null;
    try{
      myTime = formatter.parse(timeString);
    }catch(ParseException e){
      //%1 is replaced with the value HH:MM:SS
         Xchg.log.log(2,
                   new String[] {"HH:MM:SS"},"transform.msg.InvalidTimeFormat");
         return timeString;
    }
    // A time-only parse gives 1 January 1970 at that time. The output keeps only HH:mm:ss, so
    // "23:30:00" plus one hour gives "00:30:00" and the day change is dropped.
    calendar.setTime(myTime);
    try {
      calendar.add(calendar.SECOND, Integer.parseInt(sec));
      calendar.add(calendar.MINUTE, Integer.parseInt(min));
      calendar.add(calendar.HOUR, Integer.parseInt(hr));
    }
    catch(NumberFormatException nfe) {
    //print to the log file saying "Number Format Error."
      Xchg.log.log(2,
                   new String[] {"Number Format Error"},"transform.msg.loadFunctionError");
    }
    Date time = calendar.getTime();
    String myStr = formatter.format(time);
    return myStr;
  }


  /**
   * Checks whether the character at position num of the string is a digit
   * @param str
   * @param num
   * @return   true if the character at that position is a digit else false
   */
  public boolean CHKDGT(String str, String num) throws RuntimeException {
    int number;
    try {
      number = Integer.parseInt(num);
    }
    catch(NumberFormatException nfe) {
      //print to the log file saying "Number Format Error."
      Xchg.log.log(2,
                   new String[] {"Number Format Error"},"transform.msg.loadFunctionError");
      return false;
    }
    // num is a zero-based index: "A1B", 1 gives true. Positions at or past the end give false, and
    // a negative one throws StringIndexOutOfBoundsException.
    if (str.length() <= number) {
      return false;
    }

    return java.lang.Character.isDigit(str.charAt(number));

  }


  /**
   * This method returns a string that is the concatonation of item1 and item2. If
   * item1 is equal to null then an empty string ("") will be substituted for item1. If
   * item2 is equal to null then an empty string ("") will be substituted for item2.
   * In the case where both item1 and item2 are equal to null then an empty
   * string will be returned.
   * @param item1 First String object
   * @param item2 Second String object
   * @return The concatonation of the string object item1 and item2.
   */
  public String CONCAT(String expression){
    // The one-argument form returns its argument as it is, null included.
    return expression;
  }
  public String CONCAT(String item1, String item2){
    // Null parts count as "", so two nulls give "".
    if (item1 == null) {
      item1 = "";
    }
    if (item2 == null) {
      item2 = "";
    }

    String str = item1.concat(item2);
    return str;
  }
   public String CONCAT(String item1, String item2, String item3){
    if (item1 == null) {
      item1 = "";
    }
    if (item2 == null) {
      item2 = "";
    }
    if (item3==null) {
      item3 = "";
    }

    String str = item1.concat(item2).concat(item3);
    return str;
  }

   public String CONCAT(String item1, String item2, String item3, String item4){
    if (item1 == null) {
      item1 = "";
    }
    if (item2 == null) {
      item2 = "";
    }
    if (item3==null) {
      item3 = "";
    }
    if (item4==null) {
      item4 = "";
    }

    String str = item1.concat(item2).concat(item3).concat(item4);
    return str;
  }
  /**
   * Placeholder for the count function.
   * @return an empty string
   */
  public String COUNT() {
    return "";
  }

  /**
   * Placeholder for the count function.
   * @param start
   * @return an empty string
   */
  public String COUNT(String start) {
    return "";
  }

  /**
   * Parse date into string according to given date format
   *
   * @param strMap is string inside the brackets in the DATE Macro
   * @return  string with formatted date
   */

  public String DATE(String strMap)
  {
    if (strMap == null || strMap.length() == 0)
      return "Received empty DATE string";

    StringBuffer strDate = new StringBuffer();
    Date today = new Date();

    // The pattern is the text between the first two single quotes. With no quote, indexOf gives
    // -1, start+1 is 0 and the whole string is used; with one quote, everything after it is used.
    int start = strMap.indexOf("'");
    int end = strMap.indexOf("'", start+1);

    StringBuffer strFormat =null;
    if(end == -1){
      strFormat = new StringBuffer(strMap.substring(start+1));
    }
    else {
      strFormat = new StringBuffer(strMap.substring(start+1, end));
    }


    /*
     * change the Y and D characters to lower case and m to upper case
     * to satisfy the dateformatter of SimpleDateFormat
     */
    for(int i=0 ; i < strFormat.length() ; i ++) {
      // Y becomes y, D becomes d and m becomes M, so "'mm/DD/YYYY'" gives "MM/dd/yyyy"; minutes
      // cannot be written in this pattern.
      if (strFormat.charAt(i)=='Y')
        strFormat.setCharAt(i, 'y');
      else if(strFormat.charAt(i) == 'm')
        strFormat.setCharAt(i, 'M');
      else if(strFormat.charAt(i) == 'D')
        strFormat.setCharAt(i, 'd');
    }

    // The shared formatter's pattern is replaced on every call, so DATE and TIME each set theirs
    // right before formatting.
    dateFormatter.applyPattern(strFormat.toString());
    strDate.append(dateFormatter.format(today));
    return strDate.toString();
  }


  /**
   * Acquires the day from date “MM/DD/YYYY” or “DD/MM/YYYY” returns a number from 1 to 31.
   * @param dateString The date format is "MM/DD/YYYY" or "DD/MM/YYYY"
   * @return integer value of the day
   */
  public int DAY(String dateString)
       throws Exception {
    int dayReturn =0;
    // The Locale.US short style reads month first, so "03/15/2001" gives 15; a four-digit year is
    // read literally.
    DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT,
                                                Locale.US);
    Date date = fmt.parse(dateString);

    Calendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    dayReturn = calendar.get(calendar.DATE);
    return dayReturn;
  }


  /**
   * Deletes “what” characters at “where” in “str” input string with “len” occurrence and
   * returns the string.
   * @param str_input The original string to be modified
   * @param str_where The starting position that the deleting begins
   * @param str_len The length of the string to be deleted
   * @exception StringIndexOutOfBoundsException
   * @return Modified “str_input”
   */
  public String DELSTR(String str_input, String str_where, String str_len)
         throws StringIndexOutOfBoundsException {
    StringBuffer str = new StringBuffer(str_input);
    int where;
    int len;
    StringBuffer returnStr;

    try {
      where = Integer.parseInt(str_where);
      len = Integer.parseInt(str_len);
    }
    catch(NumberFormatException nfe) {
      //print to the log file saying "Number Format Error."
      Xchg.log.log(2, new String[] {"Number Format Error"},"transform.msg.loadFunctionError");
      return str.toString();
    }

    // The condition holds only when where + len - 1 exceeds the length, and then the input comes back
    // unchanged. Otherwise len characters are removed from one-based position where: "abcdef", 2,
    // 3 gives "aef".
    if (where+len-1 >= str.toString().length() &&
                     where+len-1 != str.toString().length())
      returnStr = str;
    else
      returnStr = str.delete(where-1, len+where-1);
    return returnStr.toString();

  }


  /**
   * Return float argument evaluated from a division
   *
   * @param one... the first number
   * @param two...  the second number
   * @return   The float value
   */
  public String DIVIDE(String one, String two) {

    try {

      Float floatOne = new Float(one);
      Float floatTwo = new Float(two);
      // Float division does not throw on zero: "1" by "0" gives "Infinity", "0" by "0" gives
      // "NaN".
      Float answer = new Float(floatOne.floatValue() / floatTwo.floatValue());
      return answer.toString();
    }
    catch (NumberFormatException nfe) {
      return "0.0";
    }
  }


   /**
   * get the DOW from date "MM/dd/yyyy", the return 1 for SUN, 2 MON, 3 TUE .. 7 for SAT
   * @param dateString the date formated as: MM/dd/yyyy
   * @return
   */
  public int DOW(String dateString){
    SimpleDateFormat formatter =new SimpleDateFormat ("MM/dd/yyyy");
    Date myDate = null;
    try{
      myDate = formatter.parse(dateString);
    }catch(ParseException e){
      Xchg.log.log(2, new String[] {dateString, "MM/dd/yyyy"},"transform.msg.invalidDate");
      return 0;
    }
    calendar.setTime(myDate);
    // 1 is Sunday and 7 is Saturday, per Calendar's constants.
    int myDay =   calendar.get(calendar.DAY_OF_WEEK) ;
    return myDay;
  }


   /**
  * Parses the date from form "MM/dd/yyyy" and formats into given pattern;
  * an unparsable date is replaced by the current date
  * @param dateString the date format as "MM/dd/yyyy"
  * @param fmtString then new pattern
  * @return
  */
  public String DSTR(String dateString , String fmtString) throws RuntimeException{
  /*
   * change the Y and D characters to lower case to satisfy the
   * dateformatter of SimpleDateFormat
   */
   fmtString = fmtString.replace('D','d');
   fmtString = fmtString.replace('Y','y');
   // W becomes E, the day-of-week field, which prints names such as "Monday" with four or more
   // letters under the Locale.US formatter.
   fmtString = fmtString.replace('W','E');

   // "##/##/##" is accepted as another way to write "MM/dd/yy".
   if (fmtString.equals("##/##/##")) {
     fmtString = (new StringBuffer(fmtString)).replace(0, fmtString.length(), "MM/dd/yy").toString();
    }

   SimpleDateFormat formatter = new SimpleDateFormat(fmtString, Locale.US);
   Date myDate = null;

   try
   {
        myDate = (new SimpleDateFormat("MM/dd/yyyy")).parse(dateString);
   }
   catch(ParseException pe)
   {
        // An unparsable dateString is formatted as the current date, without a log entry.
        myDate = new Date();
   }

   String myStr = formatter.format(myDate);
   calendar.setTime(myDate);
   int dateDay = calendar.get(calendar.DATE);
   // Nine M's select the full month name, and an ordinal suffix is inserted just before the first
   // comma: "MMMMMMMMM dd, yyyy" on 01/21/2001 gives "January 21st, 2001". Only days 1, 2, 3, 21,
   // 22 and 23 get st, nd or rd; every other day gets th. Such a pattern must contain a comma,
   // since insert at index -1 throws StringIndexOutOfBoundsException.
   if (fmtString.startsWith("MMMMMMMMM"))
   {

        if(dateDay==1 || dateDay==21)
        {
           int index1 = myStr.indexOf(",");
           myStr = (new StringBuffer(myStr)).insert(index1,"st").toString();
        }
        else if (dateDay ==2 || dateDay ==22)
        {
            int index2 = myStr.indexOf(",");
            myStr = (new StringBuffer(myStr)).insert(index2,"nd").toString();
        }
        else if (dateDay ==3 || dateDay ==23)
        {
            int index3 = myStr.indexOf(",");
            myStr = (new StringBuffer(myStr)).insert(index3,"rd").toString();
        }
        else
        {
            int index4 = myStr.indexOf(",");
            myStr = (new StringBuffer(myStr)).insert(index4,"th").toString();
        }
   }
  return myStr;
  }


  /**
  * For the input of a date in the given format, returns a day number, n, computed
  * from the year, the month and the day of the date.
  * @param dateString  the date
  * @param fmtString the format of the date
  * @return  the DVAL number
  */
  public int DVAL(String dateString , String fmtString) throws ParseException{
   SimpleDateFormat formatter = new SimpleDateFormat(fmtString, Locale.US);
   // Parsed with the default locale, and lenient parsing rolls out-of-range fields forward:
   // "02/30/2001" with "MM/dd/yyyy" becomes 1 March 2001.
   Date myDate = new SimpleDateFormat(fmtString).parse(dateString);
   String myStr = formatter.format(myDate);
   // The date is formatted and parsed again with the Locale.US formatter before its fields are
   // read.
   Date date = formatter.parse(myStr);
   calendar.setTime(date);

   int dateDay = calendar.get(calendar.DATE);
   int dateMonth = calendar.get(calendar.MONTH);
   int dateYear = calendar.get(calendar.YEAR);

   int i;
   int numOfLeapYear=0;

   // Counts leap years from year 1 up to, but not including, dateYear. The loop runs once
   // per year, so its cost grows with the year value.
   for (i=1; i<dateYear; i++) {
     // A year is leap when it is divisible by 4 and either divisible by 400 or not by 100, so 2000
     // counts and 1900 does not. The same rule sets daysInFebruary below.
     if (((i%4==0) &&( i%400==0)) || ((i%4==0 )&& (i%400!=0)&&(i%100!=0))) {
       numOfLeapYear++;
     } else {
         continue;
     }
   }
   //check if the year of convertedDate is leap year
   int daysInFebruary;
   if ((dateYear%4)!=0) {
     //non-leap year
     daysInFebruary = 28;
   } else
   if ((dateYear%400)==0){
     //leap year
     daysInFebruary = 29;
   } else
   if ((dateYear%100)==0){
     //non-leap year
     daysInFebruary = 28;
   } else {
     //leap year
     daysInFebruary = 29;
   }

   int daysInMonth=0;
   int daysInYearOfConvertedDate=0;

   // Sums the lengths of the months before the date's month. MONTH is zero-based, so for a March
   // date only indices 0 and 1, January and February, are added.
   for (i=0; i < (dateMonth); i++){
     switch (i) {
      case 0:
        //January, index=0
      case 2:
        //March, index=2
      case 4:
        //May, index=4
      case 6:
        //July, index=6
      case 7:
        //August, index=7
      case 9:
        //October, index=9
      case 11:
       //December, index=11
        daysInMonth = 31;
        daysInYearOfConvertedDate += daysInMonth;
        break;
      case 1:
        //February, index=1
        daysInMonth = daysInFebruary; //28 or 29
        daysInYearOfConvertedDate +=daysInMonth;
        break;
      case 3:
        //April, index=3
      case 5:
        //June, index=5
      case 8:
        //September, index=8
      case 10:
        //November, index=10
        daysInMonth = 30;
        daysInYearOfConvertedDate +=daysInMonth;
        break;
      // MONTH is 0 to 11 and the loop stays below it, so this branch runs only for an index
      // outside that range. It logs and returns 1.
      default:
              Xchg.log.log(2, new String[] {new Integer(i).toString(), "0->11"},"transform.msg.invalidDate");
        return 1;
     }//switch
   }//for loop

  int daysInCurrentMonthOfConvertedDate = dateDay;
  int totalDaysInYearOfConvertedDate = daysInYearOfConvertedDate + daysInCurrentMonthOfConvertedDate;

  int dayNumber;
  // The day number is (Y - 1) * 365, plus the leap years before Y, plus the days of the earlier
  // months, plus the day of the month, where Y is dateYear. For Y = 2001 and 1 March: 2000
  // * 365 + 485 + (31 + 28) + 1 = 730545.
  dayNumber = (dateYear-1)*365 + numOfLeapYear + totalDaysInYearOfConvertedDate;
  return dayNumber;
  }


 /**
  * Placeholder for the end-of-parent processing function
  * @return null
  */
  public String ENDPARENT(){
    return null;
  }


  /**
   * Acquires the end of month date form date “MM/dd/yyyy”
  * @param dateString the date formated as: "MM/dd/yyyy"
  * @return
  */
  public String EOM(String dateString){
     // "yy" parses a four-digit year literally, so "02/10/2004" is year 2004, but formatting
     // writes only two digits.
     SimpleDateFormat formatter = new SimpleDateFormat("MM'/'dd'/'yy");
     Date myDate = null;
     try{
     myDate = formatter.parse(dateString);
     }catch(ParseException e){
         Xchg.log.log(2, new String[] {dateString, "MM'/'dd'/'yy"},"transform.msg.invalidDate");
         return dateString;
     }
     calendar.setTime(myDate);
     // getActualMaximum uses the parsed month and year: "02/10/2004" gives 29 and the output
     // "02/29/04".
     int myDay = calendar.getActualMaximum(calendar.DATE);

     calendar.set(calendar.DATE, myDay);
     Date date = calendar.getTime();
     String myStr = formatter.format(date);
  	 return myStr;

  }


 /**
  * Acquires the end of year date form date “MM/dd/yyyy”
  * @param dateString  The date formated as: "MM/dd/yyyy"
  * @return  the last day of year , in the format of "MM/dd/yyyy"
  */
  public String EOY(String dateString){

     SimpleDateFormat formatter = new SimpleDateFormat("MM'/'dd'/'yy");
     Date myDate = null;
     try{
     myDate = formatter.parse(dateString);
     }catch(ParseException e){
        Xchg.log.log(2, new String[] {dateString, "MM'/'dd'/'yy"},"transform.msg.invalidDate");
        return dateString;
     }
     calendar.setTime(myDate);
     // getMaximum gives the largest value over all months and years, 31 for DATE and 11 for MONTH,
     // not the value for the parsed date.
     int myDay = calendar.getMaximum(calendar.DATE);
     int myMonth = calendar.getMaximum(calendar.MONTH);

     // set only records fields; the date is recomputed at getTime with month 11 and day 31
     // together, so a February input does not roll over before the month changes. The result is 31
     // December of the parsed year.
     calendar.set(calendar.DATE, myDay);
     calendar.set(calendar.MONTH, myMonth);
     Date date = calendar.getTime();
     String myStr = formatter.format(date);
  	 return myStr;
  }


  /** Determine equality
   * @param one The first string to be compared
   * @param two The second string to be compared
   * @return equality status
   */
  public String EQUALS(String one, String two) {
    // A null value gives "false", even when both are null.
    if ((one != null) && (two != null)) {
      return (new Boolean(one.equals(two))).toString();
    }
    return "false";
  }


  /**
   * Check the error status of the macro
   *
   * @param str is the string to be examined for error status
   * @return always "Y"
   */
  public String ERROR_STAT(String str) {
    return "Y";
  }


  /**
   * Fill from left to right of the string “what” length “repeatTime” times and returns the
   * string.
   * @param str The string to be filled
   * @param repeatTime The length of times that the string to be filled
   * @exception IndexOutOfBoundsException
   * @return
   */
  public String FILL(String str, String repeatTime) throws IndexOutOfBoundsException {
    int repeatTime_num;
    try {
      repeatTime_num = Integer.parseInt(repeatTime);
    }
    catch(NumberFormatException nfe) {
      //print to the log file saying "Number Format Error."
      Xchg.log.log(2,
                   new String[] {"Number Format Error"},"transform.msg.loadFunctionError");
      return str;
    }
    // A count below 1 gives the string once, as the FILL function does; otherwise each call lowers
    // it by one until it reaches 1. "ab", 3 gives "ababab", and the call depth equals the count.
    if (repeatTime_num<1)
      return str;
    if (repeatTime_num==1)
      return str;
    else
      return str.concat(FILL(str, Integer.toString(repeatTime_num-1)));

  }


  /*
   * Flips a string from being in order to being in reverse order
   *
   * @param str The string to reverse
   * @return  the flipped string
   */
  public String FLIP(String str) {
    StringBuffer strBuff = new StringBuffer(str);
    String returnStr =strBuff.reverse().toString();
    return returnStr;
  }


  /**
   * Compute if greater than relationship between 2 values
   *
   * @param one
   * @param two
   * @return  result of comparison
   */
  public String GREATER_THAN(String one, String two) {
    if ((one != null) && (two != null)) {
      // Numbers are compared only when both values parse as floats, otherwise as strings: "10"
      // against "9" gives true, but "10a" against "9" gives false because '1' sorts before '9'. A
      // null value always gives "false".
      try {
        return (new Boolean(((new Float(one)).floatValue() > (new Float(two)).floatValue()))).toString();
      }
      catch (NumberFormatException nfe) {
        return (new Boolean(one.compareTo(two) > 0)).toString();
      }
    }
    return (new Boolean(false)).toString();
  }


  /**
   * Compute if greater than equal relationship between 2 values
   *
   * @param one
   * @param two
   * @return  result of comparison
   */
  public String GREATER_THAN_OR_EQUAL_TO(String one, String two) {
    if ((one != null) && (two != null)) {
      // Same numeric-then-string rule as GREATER_THAN.
      try {
        return (new Boolean(((new Float(one)).floatValue() >= (new Float(two)).floatValue()))).toString();
      }
      catch (NumberFormatException nfe) {
        return (new Boolean(one.compareTo(two) >= 0)).toString();
      }
    }
    return (new Boolean(false)).toString();
  }


  /**
   * Return Hexadecimal value
   *
   * @param number_str
   * @return   the Hexadecimal value
   */
  public String HSTR(String number_str) {

    String hexStr;
    int number;
    try {
       number = Integer.parseInt(number_str);
    }
    catch(NumberFormatException nfe) {
     //print to the log file saying "Number Format Error."
      Xchg.log.log(2, new String[] {"Number Format Error"},"transform.msg.loadFunctionError");
      return number_str;
    }

    // Negative numbers come out as 32-bit two's complement, so -1 gives "FFFFFFFF"; letters are
    // uppercase.
    hexStr = Integer.toHexString(number).toUpperCase();

    return hexStr;

  }

    /**
    * @param hexStr HexaDecimalValue
    * @exception NumberFormatException
    * @return an integer representing the value of the Hexadecimal number
    */

  public int HVAL(String hexStr) throws NumberFormatException {

    int decValue = 0;
    // Takes an optional sign and either letter case, so "FF" gives 255. Values above 7FFFFFFF,
    // such as "FFFFFFFF" from HSTR of -1, throw NumberFormatException.
    decValue = Integer.parseInt(hexStr,16);

    return decValue;
  }

 /**
  * Chooses one of two values depending on a condition.
  *
  * @param condition is the condition
  * @param true_option String will be returned if condition is “true” (ignoring case)
  * @param false_option String will be returned otherwise
  * @return
  */
  public String IF(String condition, String true_option, String false_option){
    if (condition == null || condition.length() <1) {
        return false_option;
    }

    boolean result = false;
    try {
    	// Only "true" in any letter case selects true_option; "yes", "1" and "true " with a
    	// trailing space select false_option.
    	result = Boolean.valueOf(condition).booleanValue();
    }
    catch(Exception e) {
      return false_option;
    }

    if(result == true)
       return true_option;
    else
       return false_option;

  }
    /**
    * Insert characters from the string “ins” at position “where” in “str” with “len” occurances
    * @param str_targetStr
    * @param sourceStr
    * @param str_where
    * @param str_len
    * @exception IndexOutOfBoundsException
    * @return (previous) string with inserted characters
    */
   public String INSERT(String  str_targetStr, String  sourceStr, String  str_where, String str_len)
           throws StringIndexOutOfBoundsException{
      StringBuffer returnStr = null;
      StringBuffer targetStr = new StringBuffer(str_targetStr);
      int where;
      int len;

      try {
           where = Integer.parseInt(str_where);
           len = Integer.parseInt(str_len);
      }
      catch(NumberFormatException nfe) {
           //print to the log file saying "Number Format Error."
           Xchg.log.log(2,
                        new String[] {"Number Format Error"},"transform.msg.loadFunctionError");
           // On a bad number sourceStr is returned, not the target.
           return sourceStr;
      }
      // Only the first len characters of sourceStr are inserted; a len above its length throws
      // StringIndexOutOfBoundsException.
      String sourceStr_ = sourceStr.substring(0, len);
      if (where<1 || where > targetStr.length()) {
        //print to the log file
        Xchg.log.log(2, new String[] {"@INSERT", (new Integer(where)).toString(), targetStr.toString()},"transform.msg.invalidIndex");
        returnStr = targetStr;
      }
      else {
        // where is one-based: "abcdef", "XYZ", 3, 2 gives "abXYcdef".
        returnStr = targetStr.insert(where-1, sourceStr_);
      }

      return returnStr.toString();
   }


  /**
   * Converts a string of digits into an integer.
   * @param numericString
   * If the string contains a non-digit character, return 0
   * @return
   * @throws Exception
   */
   public int INTVAL(String numericString)
       throws Exception {
	    int value = 0;

    	java.text.StringCharacterIterator iter = new java.text.StringCharacterIterator(numericString);
	    for (char c = iter.first(); c!= java.text.CharacterIterator.DONE; c=iter.next()) {
	       	char ch = iter.current();
	        // Any non-digit, a sign or decimal point included, makes the result 0. Empty input
	        // skips the loop, and parse then throws ParseException.
	        if (!java.lang.Character.isDigit(ch))
	        {
	            return 0;
	        }
	    }

	    NumberFormat nf = NumberFormat.getInstance();
	    Number num = nf.parse(numericString);
	    value = num.intValue();
	    return value;
    }


  /**
   * Return thr left portion of “what” to “where” in “str”
   * @param str
   * @param str_len
   * @exception IndexOutOfBoundsException
   * @return the Left portion
   */
  public String LEFT(String str, String str_len)
      throws IndexOutOfBoundsException{
    int len;
    try {
       len = Integer.parseInt(str_len);
    }
    catch(NumberFormatException nfe) {
      //print to the log file saying "Number Format Error."
      Xchg.log.log(2,
                   new String[] {"Number Format Error"},"transform.msg.loadFunctionError");
      return str;
    }
    // A len above the length, or below 0, throws StringIndexOutOfBoundsException.
    String returnStr = str.substring(0, len);
    return returnStr;
  }


  /**
   * The number of characters in a specified string.
   * @param str String to be examined, which is a String object
   * @exception NullPointerException
   * @return integer value
   */
  public int LEN(String str) {
    // Counts after trim, so " ab " gives 2.
    int stringLength = str.trim().length();
    return stringLength;
  }


  /**
   * Compute if less than relationship between 2 values
   *
   * @param one
   * @param two
   * @return  result of comparison
   */
  public String LESS_THAN(String one, String two) {
    if ((one != null) && (two != null)) {
      // Same numeric-then-string rule as GREATER_THAN.
      try {
        return (new Boolean((new Float(one)).floatValue() < (new Float(two)).floatValue())).toString();
      }
      catch (NumberFormatException nfe) {
        return (new Boolean(one.compareTo(two) < 0)).toString();
      }
    }
    return (new Boolean(false)).toString();
  }


  /**
   * Compute if less than equal relationship between 2 values
   *
   * @param one
   * @param two
   * @return  result of comparison
   */
  public String LESS_THAN_OR_EQUAL_TO(String one, String two) {
    if ((one != null) && (two != null)) {
      // Same numeric-then-string rule as GREATER_THAN.
      try {
        return (new Boolean(((new Float(one)).floatValue() <= (new Float(two)).floatValue()))).toString();
      }
      catch (NumberFormatException nfe) {
        return (new Boolean(one.compareTo(two) <= 0)).toString();
      }
    }
    return (new Boolean(false)).toString();
  }


  /**
   * Convert “input prompt”   to lowercase and return the string
   * @param str string to be translated to a lowercase string
   * @exception RuntimeException
   * @return String object converted to lowercase
   */
  public String LOWER(String str) {
    String lowerString = str.toLowerCase();
    return lowerString;
  }


  /**
   * remove the white space at the left of “str” maximum “what” times and return“lstrip” string
   * @param input_str
   * @exception RuntimeException
   * @return string that white space at left remove
   */
  public String LTRIM(String input_str)
         throws RuntimeException{
    int i=0;
    String LTRIMString = "";
    StringBuffer str = new StringBuffer(input_str);

    while (i<str.length() && Character.isWhitespace(str.charAt(i))) {
      i++;
    }

    // An empty or all-whitespace input gives "".
    if (i >= str.length())
      LTRIMString = "";
    else {
      str = str.delete(0,i);
      LTRIMString = str.toString();
    }
    return LTRIMString;

  }


  /**
   * Returns a substring of item1 that starts at position start and contains length characters. The first
   * character of item1 is at position 1.
   * @param item String to be searched through which is not null
   * @return The substring of item.
   */
  public String MID(String item, String str_start, String str_length) {
    return this.SUBSTR(item,str_start,str_length);
  }


  /**
    * Acquires the minute in time HH':'MM':'SS and returns a number from 0 to 59.
    *
    * @param timeString the time string in HH':'MM':'SS
    * @return the integer value for the minute, 0 if the string is not 8 characters long
    */
   public int MINUTE(String timeString)
        throws Exception {
    int minuteReturn = 0;


     // Only 8-character input such as "14:05:09" is parsed; others return 0.
     if(timeString.length() == 8) {
       // hh is the 1 to 12 hour, but lenient parsing also accepts 13 to 23, and the minute is read
       // as written.
       SimpleDateFormat sdfmt = new SimpleDateFormat ("hh':'mm':'ss");
       Date date = sdfmt.parse(timeString);
       calendar.setTime(date);
       minuteReturn = calendar.get(calendar.MINUTE);
     }

     return minuteReturn;
   }

  /**
   * Acquires the month from date “MM/DD/YYYY”
   * @param dateString The date format is "MM/DD/YYYY"
   * @return zero-based value of the month, 0 if the string is not 10 characters long
   */
   public int MONTH(String dateString)
        throws Exception {
     int monthReturn = 0;


     // Only 10-character input is parsed, so "3/15/2001" returns 0, the same as January. The month
     // is zero-based: "03/15/2001" gives 2.
     if(dateString.length() == 10) {
       DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT,
           Locale.US);
       Date date = fmt.parse(dateString);

       calendar.setTime(date);
       monthReturn = calendar.get(calendar.MONTH);
     }

     return monthReturn;
   }


  /**
   * Multiplies two numbers and returns the product of the floats
   *
   * @param one... the first input
   * @param two...  the second input
   * @return   the float value multiplied by one and two. eg:1.9*2
   */
  public String MULT(String one, String two) {

    // Identical to MULTIPLY.
    return MULTIPLY(one, two);
  }


  /**
   * Multiplies two numbers and returns the product of the floats
   *
   * @param one... the first input
   * @param two...  the second input
   * @return   the float value multiplied by one and two
   */
  public String MULTIPLY(String one, String two) {

    try {
      Float floatOne = new Float(one);
      Float floatTwo = new Float(two);
      Float answer = new Float(floatOne.floatValue() * floatTwo.floatValue());
      return answer.toString();
    }
    catch (NumberFormatException nfe) {
      return "0.0";
    }
  }


  /**
   * returns null
   * @return
   */
  public String NONE(){
    return null;
  }


  /**
   * Returns true if the two string values not equal to each other
   * @param one first string value
   * @param two second string value
   * @return
   */
  public String NOT_EQUALS(String one, String two) {
    // A null value gives "false", so a pair with a null is neither equal nor unequal.
    if ((one != null) && (two != null)) {
      return (new Boolean(!one.equals(two))).toString();
    }
    return (new Boolean(false)).toString();

  }


  /**  function returns a null string
   *
   */

  public static String NULL() {
    return null;
  }


  /**
   * Return the value of the the first string if it is an integer
   *
   * @param integerStr will indicate a valid number if this is an integer otherwise will throw exception
   * @return   the integer number
   * @exception NumberFormatException
   */
  public int NUM(String integerStr)
      throws NumberFormatException{

    int returnNum = 0;

    java.text.StringCharacterIterator iter = new java.text.StringCharacterIterator(integerStr);

    for (char c = iter.first(); c != java.text.CharacterIterator.DONE; c = iter.next()) {

      if (Character.isDigit(c)) {
        // Parses the whole string, not just this character, and does so again for every digit.
        // "-5" logs the '-' and returns -5. A mix of digits and characters parseInt rejects throws
        // NumberFormatException at the first digit. A string with no digits, or an empty one,
        // returns 0.
        returnNum = Integer.parseInt(integerStr);
      }

      else {
        //print to the log file
        Xchg.log.log(2, new String[] {"@NUM", (new Integer(c)).toString()},"transform.msg.invalidNumber");
      }
    }

    return returnNum;

  }


  /**
   * Converts the str_number of the ASCII table into the equivalent ASCII character
   * @param str_number
   * @return the char converted from the str_number
   */
  public char NUM_CHR(String str_number) {

    char ch = ' ';
    int number;
    try {
      number = Integer.parseInt(str_number);
    }
    catch(NumberFormatException nfe) {
      //print to the log file saying "Number Format Error."
      Xchg.log.log(2, new String[] {"Number Format Error"},"transform.msg.loadFunctionError");
      return ch;
    }

    // Only printable ASCII 32 to 126 is converted, "65" giving 'A'; other values and bad numbers
    // give a space.
    if (number<32 || number >126) {
      //print to the log file
      Xchg.log.log(2, new String[] {"@NUM_CHR", (new Double(number)).toString()},"transform.msg.invalidChar");
    }
    else {
      ch = (char)number;
    }

    return ch;
  }


  /**
   * Placeholder for the parent processing function
   * @return null
   */
  public String PARENT(){
    return null;
  }


  /**
   * generates the random number
   *
   * @param str_startNumber : the seed, -1 for an unseeded generator
   * @exception IllegalArgumentException
   * @return the random number
   */
  public int RANDOM(String str_startNumber)
         throws IllegalArgumentException {
    int startNumber;

    try {
      startNumber = Integer.parseInt(str_startNumber);
    }
    catch(NumberFormatException nfe) {
      //print to the log file saying "Number Format Error."
      Xchg.log.log(2,
                   new String[] {"Number Format Error"},"transform.msg.loadFunctionError");
      return 0;
    }

    int myRandomNum = 0;
    Random myRandom;
    // -1 uses an unseeded generator. Any other value seeds a new generator on each call, so the
    // same seed always returns the same number.
    if (startNumber == -1) {
      myRandom = new Random();
      myRandomNum = myRandom.nextInt();

    }
    else if (startNumber == 0) {
      myRandom = new Random(0);
      myRandomNum = myRandom.nextInt();
      }
    else {
      myRandom = new Random(startNumber);
      myRandomNum = myRandom.nextInt();
    }
    return myRandomNum;
  }



  /**
   * determine whether one string is between two other string
   * checks if the value of sourceValue falls between the values of lowerValue and upperValue
   * @param sourceValue
   * @param lowerValue
   * @param upperValue
   * @return
   */
  public Boolean RANGE(String sourceValue, String lowerValue, String upperValue)
       throws ClassCastException {

    java.text.StringCharacterIterator iter1 = new java.text.StringCharacterIterator(sourceValue);
    java.text.StringCharacterIterator iter2 = new java.text.StringCharacterIterator(lowerValue);
    java.text.StringCharacterIterator iter3 = new java.text.StringCharacterIterator(upperValue);

    // Compares as strings as soon as one letter is found in each of the three values, whatever
    // else they contain, so "b", "a", "c" gives TRUE. The nested loops can visit every combination
    // of characters, so the cost is the product of the three lengths.
    for (char c1 = iter1.first(); c1 != java.text.CharacterIterator.DONE; c1 = iter1.next()) {
      for (char c2 = iter2.first(); c2 != java.text.CharacterIterator.DONE; c2 = iter2.next()) {
        for (char c3 = iter3.first(); c3 != java.text.CharacterIterator.DONE; c3 = iter3.next()) {
          if (java.lang.Character.isLetter(c1) && java.lang.Character.isLetter(c2) && java.lang.Character.isLetter(c3)) {
            if (sourceValue.compareTo(lowerValue) >=0 && sourceValue.compareTo(upperValue)<=0) {
              return Boolean.TRUE;
            } else {
              return Boolean.FALSE;
            }
          }
        }
      }
    }

    // Reached when some value has no letter, including an empty value. All three are then parsed
    // as integers: "15", "10", "20" gives TRUE, and any value that is not an integer throws
    // NumberFormatException.
    if (java.lang.Integer.parseInt(sourceValue) >= java.lang.Integer.parseInt(lowerValue) &&
       java.lang.Integer.parseInt(sourceValue) <= java.lang.Integer.parseInt(upperValue)) {
         return Boolean.TRUE;
    } else {
        return Boolean.FALSE;
    }

  }


  /**
   * Replaces characters in “targetStr” starting at “targetPos” with
   * “originStr” and return the modified “targetStr”
   * @param str_targetStr targeted string
   * @param originStr  string will be used to replace the target string
   * @param str_targetPos target string’s position to be replaced
   * @param str_originLen origin string’s length that will be used to replace
   * @exception StringIndexOutOfBoundsException
   * @return target string that corresponding characters have been replaced by origin string
   */
   public String REP(String  str_targetStr,
                           String  originStr,
                           String  str_targetPos,
                           String str_originLen)
         throws StringIndexOutOfBoundsException{

    StringBuffer targetStr = new StringBuffer(str_targetStr);
    int targetPos;
    int originLen;

    try {
      targetPos = Integer.parseInt(str_targetPos);
      originLen = Integer.parseInt(str_originLen);
    }
    catch(NumberFormatException nfe) {
      //print to the log file saying "Number Format Error."
      Xchg.log.log(2,
                   new String[] {"Number Format Error"},"transform.msg.loadFunctionError");
      // On a bad number the origin string is returned, not the target.
      return originStr;
    }



    // originLen above the length of originStr throws StringIndexOutOfBoundsException.
    String str = originStr.substring(0, originLen);
    // targetPos is one-based, and delete clamps its end to the buffer length, so a replacement
    // that runs past the end lengthens the string. "abcdef", "XYZ", 2, 2 gives "aXYdef"; "abc",
    // "XYZ", 3, 3 gives "abXYZ".
    StringBuffer targetStr_ = targetStr.delete(targetPos-1, targetPos-1+originLen);
    targetStr = targetStr_.insert(targetPos-1, str);

    return targetStr.toString();

  }


  /**
   * Return the right portion of “what” to “where” in “str”
   * @param str
   * @param str_len
   * @exception IndexOutOfBoundsException
   * @return the right portion
   */
  public String RIGHT(String str, String str_len)
      throws IndexOutOfBoundsException {
    int len;
    try {
       len = Integer.parseInt(str_len);
    }
    catch(NumberFormatException nfe) {
      //print to the log file saying "Number Format Error."
      Xchg.log.log(2,
                   new String[] {"Number Format Error"},"transform.msg.loadFunctionError");
      return str;
    }

    // Takes the last len characters: "abcdef", 2 gives "ef".
    String returnStr = str.substring(str.length()-len, str.length());
    return returnStr;
  }


  /**
   * Return the integer representing is the place of the index string
   * @param str
   * @param search
   * @return The integer representing the position of the index string.
   */
  public int INSTR(String str, String search){
    // Returns the one-based position of the first match, 0 when absent and 1 for an empty search.
    return (str.indexOf(search)+1);
  }


  /**
   * Performs a rounding function on a target number. Rounds to the number of places
   * specified by "ExtIntNum" and "ExtDecNum" returns the float of the final number
   *
   * @param str_targetNum The target number to be rounded
   * @param str_extIntNum The extension of "targetNum" before the decimal point
   * @param str_extDecNum The extension of "targetNum" after the decimal point
   * @return returns the rounded number
   */
  public double ROUND(String str_targetNum, String str_extIntNum, String str_extDecNum)
         throws NumberFormatException{
    double targetNum;
    double roundNum = 0;
    int extIntNum;
    int extDecNum;
    int index = 0;

    try {
      targetNum = Double.parseDouble(str_targetNum);
      extIntNum = Integer.parseInt(str_extIntNum);
      extDecNum = Integer.parseInt(str_extDecNum);
    }
    catch(NumberFormatException nfe) {
      //print to the log file saying "Number Format Error."
      Xchg.log.log(2,
                   new String[] {"Number Format Error"},"transform.msg.loadFunctionError");
      return 0;
    }

    // The point is located in Double.toString of the parsed value, not in str_targetNum, and the
    // two can differ: "1.50" becomes "1.5", and large values take exponent form such as "1.0E10".
    java.text.StringCharacterIterator iter = new java.text.StringCharacterIterator(java.lang.Double.toString(targetNum));
    for (char c = iter.first(); c != java.text.CharacterIterator.DONE; c = iter.next()) {
      if (c == '.') {
        index = iter.getIndex();
      }
    }

    // Keeps extIntNum characters before the point and extDecNum after it, then rint rounds to the
    // nearest whole number, ties to even. For "123.456", 2, 2 the point is at index 3,
    // substring(1, 6) is "23.45" and the result is 23.0. A count larger than the characters on
    // either side makes substring throw StringIndexOutOfBoundsException.
    String str = java.lang.Double.toString(targetNum).substring(index-extIntNum,index+extDecNum+1);
    roundNum = java.lang.Math.rint(java.lang.Double.parseDouble(str));
    return roundNum;
  }


  /**
   * Remove the white space to the right of “what”  and return the string
   * @param input_str
   * @exception RuntimeException
   * @return The string that had all white space removed from the right.
   */
  public String RTRIM(String input_str)
         throws RuntimeException{
    int i=0;
    String RTRIMString = "";
    StringBuffer str = new StringBuffer(input_str);

    // Deletes whitespace from the end one character at a time and stops at the first other
    // character; all-whitespace input gives "".
    for (i=str.length()-1; i>=0; i--) {
      if (!Character.isWhitespace(str.charAt(i)))
      {
    	RTRIMString = str.toString();
        break;
      }
      else
        RTRIMString = str.deleteCharAt(i).toString();
    }


    return RTRIMString;
  }


  /**
    * Acquires the second from the time: “HH':'MM':'SS“
    *
    * @param timeString the time format: "HH':'MM':'SS"
    * @return the second value from the time
    */
   public int SECOND(String timeString) throws Exception {
    int secondReturn = 0;

    // There is no length check here; unparsable input throws ParseException.
    SimpleDateFormat sdfmt = new SimpleDateFormat ("hh':'mm':'ss");
    Date date = sdfmt.parse(timeString);       // parse string in buffer
    calendar.setTime(date);
    secondReturn = calendar.get(calendar.SECOND);


    return secondReturn;
   }



   public int HOUR(String timeString) throws Exception {
     int secondReturn = 0;

     SimpleDateFormat sdfmt = new SimpleDateFormat ("HH':'mm':'ss");
     Date date = sdfmt.parse(timeString);       // parse string in buffer
     calendar.setTime(date);
     // HOUR_OF_DAY gives 0 to 23, matching the HH pattern.
     secondReturn = calendar.get(calendar.HOUR_OF_DAY);


     return secondReturn;
    }

  /**
   * Acquires the start of month date from “MM/dd/yyyy”
   * @param dateString the date format (MM/dd/yyyy) to be parsed
   * @return the first day of the month
   */
  public String SOM(String dateString){
     SimpleDateFormat formatter = new SimpleDateFormat("MM'/'dd'/'yy");
     Date myDate = null;
     try{
     myDate = formatter.parse(dateString);
     }catch(ParseException e){
        Xchg.log.log(2, new String[] {dateString, "MM'/'dd'/'yy"},"transform.msg.invalidDate");
        return dateString;
     }
     calendar.setTime(myDate);
     // getActualMinimum for DATE is 1, so the result is the first of the parsed month.
     int myDay = calendar.getActualMinimum(calendar.DATE);

     calendar.set(calendar.DATE, myDay);
     Date date = calendar.getTime();
     String myStr = formatter.format(date);
  	 return myStr;
  }


  /**
   * Acquires the start of year date from “MM/dd/yyyy”
   * @param dateString the date format (MM/dd/yyyy) to be parsed
   * @return  the start of the year date: MM/dd/yyyy
   */
  public String SOY(String dateString){
     SimpleDateFormat formatter = new SimpleDateFormat("MM'/'dd'/'yy");
     Date myDate = null;
     try{
     	myDate = formatter.parse(dateString);
     }catch(ParseException e){
        Xchg.log.log(2, new String[] {dateString, "MM'/'dd'/'yy"},"transform.msg.invalidDate");
        return dateString;
     }
     calendar.setTime(myDate);
     int myDay = calendar.getMinimum(calendar.DATE);
     int myMonth = calendar.getMinimum(calendar.MONTH);

     // Month 0 and day 1 give 1 January of the parsed year, written in the two-digit "yy" form.
     calendar.set(calendar.MONTH, myMonth);
     calendar.set(calendar.DATE, myDay);
     Date date = calendar.getTime();
     String myStr = formatter.format(date);
  	 return myStr;
  }


  /**
  * Formats a number according to the given decimal format pattern
  * @param str_number the number to be formatted
  * @param fmtString the decimal format pattern
  * @return the formatted number
  */
  public String STR(String str_number, String fmtString)
      throws RuntimeException {

    double number;
    DecimalFormat formatter = null;

    try {
      number = Double.parseDouble(str_number);
    }
    catch(NumberFormatException nfe) {
      //print to the log file saying "Number Format Error."
      Xchg.log.log(2,
                   new String[] {"Number Format Error"},"transform.msg.loadFunctionError");
      return str_number;

    }

    try {
      // DecimalFormat takes the default locale's symbols: "1234.5" with "#,##0.00" gives
      // "1,234.50" under a US-style locale.
      formatter  = new DecimalFormat(fmtString);
    }
    catch(IllegalArgumentException iae) {
      //print to the log file
      Xchg.log.log(2, new String[] {"@STR", (new Double(number)).toString(), fmtString},"transform.msg.invalidNumber");
      // An invalid pattern gives "0", while a non-numeric number returns the input as it is.
      return "0";
    }
    String myStr = formatter.format(number);
    return myStr;

  }


  /**
   * Acquires the string. Tries to transform the string into a number and returns the numerical value.
   * @param str_number
   * @param fmtString
   * @return digit string value
   */
  public String VAL(String str_number, String fmtString)
      throws RuntimeException {
    // Identical to STR.
    return STR(str_number, fmtString);
  }


  /**
   * parses the sourceStr, which is separated by delimiters. and returns the tokenIndex token in the sourceStr.
   * @param sourceStr: indicates a String to be parsed
   * @param str_tokenIndex: indicates which token in the sourceStr will be returned
   * @param delim: indicates a String consisting of a set of delimiters
   * @return the tokenIndex token in the sourceStr
   */
  public String STRTOKEN(String sourceStr, String str_tokenIndex, String delim) {
     int tokenIndex;

     try {
       tokenIndex = Integer.parseInt(str_tokenIndex);
     }
     catch(NumberFormatException nfe) {
       //print to the log file saying "Number Format Error."
       Xchg.log.log(2, new String[] {"Number Format Error"},"transform.msg.loadFunctionError");
       return sourceStr;
     }

     StringTokenizer tokenizer = new StringTokenizer(sourceStr, delim);
     int count = 1;
   	 String myStr = "";

     // tokenIndex is one-based: "a,b,c", 2, "," gives "b". An index past the last token returns
     // the last token, and 0 or less returns "". delim is a set of single characters, and adjacent
     // delimiters yield no empty token.
     while (tokenizer.hasMoreTokens() && count<=tokenIndex) {
       try {
            myStr = tokenizer.nextToken();
                       }
       catch (NoSuchElementException nsee) {
         //do nothing
       }
       count++;
     }

   	 return myStr;

   }


  /**
   * Returns a substring of item1 that starts at position start and contains length characters. The first
   * character of item1 is at position 1.
   * @param item String to be searched through which is not null
   * @return The substring of item.
   */
  public String SUBSTR(String item, String str_start, String str_length) {
    int start;
    int length;
    try {
      start = Integer.parseInt(str_start);
      length = Integer.parseInt(str_length);
    }
    catch(NumberFormatException nfe) {
      //print to the log file saying "Number Format Error."
      Xchg.log.log(2, new String[] {"Number Format Error"},"transform.msg.loadFunctionError");
      return item;
    }
    // start is one-based: "abcdef", 2, 3 gives "bcd"; a range outside the string throws
    // StringIndexOutOfBoundsException.
    String str = item.substring(start-1, start-1+length);
    return str;
  }


  /**
   * Subtracts the two numbers x and y and returns their difference
   * @param one
   * @param two
   */
  public String SUBTRACT(String one, String two) {
    try {
      // Same integer-then-float rule as ADD: "5" minus "7" gives "-2", "5" minus "0.5" gives
      // "4.5".
      Integer integerOne = new Integer(one);
      Integer integerTwo = new Integer(two);
      Integer integer_answer = new Integer(integerOne.intValue() - integerTwo.intValue());
      return integer_answer.toString();
    }
    catch (NumberFormatException nfe1) {
      try {
        Float floatOne = new Float(one);
        Float floatTwo = new Float(two);
        Float answer = new Float(floatOne.floatValue() - floatTwo.floatValue());
        return answer.toString();
      }
      catch (NumberFormatException nfe2) {
        return "0.0";
      }
    }

  }


  /**
   * Parse time into string according to given time format
   * @param strMap string containing the time format
   * @return A string formated with the time format
   */
  public String TIME(String strMap)
  {
    if (strMap == null || strMap.length() == 0) return "Received empty TIME string";

    StringBuffer strTime = new StringBuffer();
    Date today = new Date();

    int start = strMap.indexOf("'");
    int end = strMap.indexOf("'", start+1);

    StringBuffer strFormat =null;
    if(end == -1) strFormat = new StringBuffer(strMap.substring(start+1));
    else  strFormat = new StringBuffer(strMap.substring(start+1, end));

    for(int i=0; i < strFormat.length(); i++) {
      // M becomes m and S becomes s, so "HH:MM:SS" gives "HH:mm:ss"; month and millisecond letters
      // are unavailable.
      if (strFormat.charAt(i)=='M') strFormat.setCharAt(i, 'm');
      else if(strFormat.charAt(i) == 'S') strFormat.setCharAt(i, 's');
    }

    dateFormatter.applyPattern(strFormat.toString());
    strTime.append(dateFormatter.format(today));

    return strTime.toString();
  }


  /**
   * Removes all spacing from the beginning and end of str and returns the trimmed string
   * @param str String to be trimmmed
   * @return The trimmmed string
   */
  public String TRIM(String str) {
    // null passes through as null, unlike in LEN, LOWER and UPPER.
    if (str==null) {
      return null;
    }
    String trimmedString = str.trim();
    return trimmedString;
  }


 /**
  * Parses the time from form “HH':'MM':'SS” and formats into given pattern
  * @param timeString the time expressed as "HH':'MM':'SS"
  * @param fmtString the pattern to be used when formatting the time
  * @return the time the string expressed in the given format pattern
  *
  */
  public String TSTR(String timeString, String fmtString){
    // Identical to TVAL.
    return TVAL(timeString, fmtString);
  }


  /**
   * Parses the time with the given pattern and formats it back with the same pattern;
   * a pattern ending in "PM" adds 12 hours and appends " PM"
   * @param timeString
   * @param fmtString, the time format specification
   * @return the time the string expressed in the given format pattern
   */
  public String TVAL(String timeString, String fmtString) {

    boolean pm = false;

    // A trailing "PM" is cut from the pattern and added back to the output after the time is moved
    // 12 hours.
    if (fmtString.endsWith("PM")) {
      int index = fmtString.length();
      fmtString = fmtString.substring(0, index-2).trim();
      pm=true;
    }

    // M and S become m and s, so "HH:MM:SS" reads minutes and seconds; month and millisecond
    // letters cannot be used here.
    fmtString = fmtString.replace('M', 'm');
    fmtString = fmtString.replace('S', 's');
    SimpleDateFormat formatter = null;

    // An empty pattern, including one that held only "PM", falls back to HH:mm:ss.
    if (fmtString.length()==0)
      formatter = new SimpleDateFormat("HH':'mm':'ss");
    else
      formatter = new SimpleDateFormat(fmtString, Locale.US);
    Date myTime = null;

    try{
      myTime = formatter.parse(timeString);
    }catch(ParseException e){
      Xchg.log.log(2,
    		  new String[] {"HH':'mm':'ss",timeString},"transform.msg.InvalidTimeFormat");
      return timeString;
    }

    if (pm) {
      calendar.setTime(myTime);
      // With pattern "hh:MM PM", "03:15" becomes 15:15 and is formatted back through hh as "03:15
      // PM"; with HH it would read "15:15 PM".
      calendar.add(calendar.HOUR,12);
      myTime = calendar.getTime();
    }

    String myStr = formatter.format(myTime);
    myStr = pm? myStr +" PM": myStr;
    return myStr;
  }


  /**
   * Convert “input prompt”   to uppercase and store it in“what” and returns the string
   *
   * @param str String to be converted
   * @return the uppercased string
   */
  public String UPPER(String str) {
    // toUpperCase without a locale follows the default locale.
    String upperString = str.toUpperCase();
    return upperString;
  }


 public String REPLACE(String original, String tableName){
       log("get into public String REPLACE[String original, String tableName]");
       log("original is "+original);
       log("tableName is "+tableName);
       log("engine is "+engine);
       return engine.replaceData(original,tableName);
     }
   /**
   * Acquires the year from date “MM/DD/YYYY”.
   * @param dateString the date "month/day/year"
   * @return the year value, 0 if the string is not 10 characters long
   */
  public static int YEAR(String dateString)
      throws Exception {
    int yearReturn = 0;


    // Only 10-character input is parsed: "03/15/2001" gives 2001, and other lengths return 0.
    if (dateString.length() == 10) {

      DateFormat fmt = DateFormat.getDateInstance(DateFormat.SHORT,
                                                  Locale.US);
      Date date = fmt.parse(dateString);

      Calendar calendar = new GregorianCalendar();
      calendar.setTime(date);
      yearReturn = calendar.get(calendar.YEAR);
    }

    return yearReturn;
  }


  /*
   * debugging hook for this class, currently writes nothing
   * @param str the output to log
   */
  public void log(String str) {
    if(Xchg.isZLog) {
     }
  }


  /*
   * the INPUT_CONTENT() processing function.
   *
   * @return the input content of the engine's active mapping
   */
  public String INPUT_CONTENT() {
    return engine.getActiveMapping().getInputContent();
  }

  public String COMMENT(String name)
  {
    return (String)engine.commentFunctions.get(name);
  }

   public String QUOTEGEN(String input)
    {
        // Anything Float accepts stays unquoted, including "NaN", "Infinity", "1e3", surrounding
        // spaces and a trailing f or d such as "2f"; all else is wrapped in single quotes as it
        // stands.
        try
        {
            // numeric input is returned unquoted
            new Float(input);
            return input;
        }
        catch(NumberFormatException nfe)
        {
            return "'" + input + "'";
        }
    }

   public String AVERAGE(String field)
   {
   	// Returns the field text as it is.
   	return field;
   }
   
   public String SUM(String field)
   {
   	return field;
   }

}
