package com.valvonex.jdf;

/**
 * Utility class for some common tasks on JDF related issues
 * 
 */
public class JDFUtil {

    /**
     * Formats a value object by replacing null values with an empty
     * string.
     * @param obj value object
     * @return formated value object
     */
    public static String formatValue(Object obj) {
	// Null maps to an empty string; anything else goes through String.valueOf.
	if (obj == null)
	    return "";
	return String.valueOf(obj);
    }
    
}
