/*
 * Holds global debug switches, a cache age, a shared log stream and the property tag names, and
 * inherits every IConstants value so callers can reach those through Constants.
 */
package com.pelrivan.goxmltransform.integration.common;

import java.io.PrintStream;
import java.util.ArrayList;

public class Constants implements IConstants {
	public static ArrayList propertyTagNames = new ArrayList();
	static {
		propertyTagNames.add("ElementName");
		propertyTagNames.add("Label");
		propertyTagNames.add("Description");
	}
	public static boolean CLIENT_DEBUG = false;
	public static boolean CLIENT_DEBUG_SERIOUS = false;
	public static boolean SERVLET_DEBUG = false;
	public static int CACHE_AGE_MILLISECONDS = 60000;	// 	one minute
	public static PrintStream log;

	static {
		if (CLIENT_DEBUG_SERIOUS) {
			CLIENT_DEBUG = true;
		}
	}
}
