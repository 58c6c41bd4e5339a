package com.dorviza.webcenter.search.jasper;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchFieldUnit.UseLocation;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Conversion;
import com.dorviza.webcenter.src.root.ConversionManagerTMBean;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

/**
 * This class provides functions which work on user server preferences.
 * The preferences are set by an a loadPreferences function.
 *
 * All the functions of this class are used by the TextRenderer classes.
 */
public class JasperTextRenderUtils {
	/**
	 * User's selected time zone - used to convert dates to this timezone for display.
	 */
	private TimeZone userTimeZone = null;

	/**
	 * Current selected units -- this is a string to hold the initial setting
	 */
	private String userUnitsConfiguration = "metric";

	/**
	 * Current selected units -- this is a enum holding the actual selected units to be used
	 */
	private UseLocation actualUnits;

	/**
	 * One Way Units Conversion Map --- private member.
	 */
	private Map<Pair<String, String>, Number> unitConversionsOneWayMap;

	/**
	 * Only "metric" or "imperial" is accepted. Anything else, including null, throws and keeps the
	 * previous setting. The change takes effect at the next loadPreferences, since actualUnits is
	 * derived there.
	 */
	public void setUserUnitsConfiguration(String userUnits) {
		if (!"metric".equals(userUnits) && !"imperial".equals(userUnits)) {
			throw new IllegalArgumentException("Invalid parameter passed to setUserUnits.");
		}
		this.userUnitsConfiguration = userUnits;
	}

	/**
	 * Read by applyUserTimezone, so set it before dates are rendered.
	 */
	public void setUserTimezone(TimeZone userTimeZone) {
		this.userTimeZone = userTimeZone;
	}

	/**
	 * Reads user preferences from the server BeanLocal to set user time display preference
	 * and unit conversion data.
	 */
	public void loadPreferences() throws IOException {
		//Set actual units from the initial global units configuration --- metric or imperial.
		actualUnits = "metric".equals(userUnitsConfiguration) ? UseLocation.UNIT_USER_METRIC : UseLocation.UNIT_USER_IMPERIAL;

		// The map is rebuilt on every call. loadPreferences must run before applyUnitConversion,
		// which reads both actualUnits and this map.
		ConversionManagerTMBean conversionManagerTMBean = LocalBeanFinder.find(ConversionManagerTMBean.class);
		Vector<Conversion> unitConversionsData = conversionManagerTMBean.getConversions();
		unitConversionsOneWayMap = new HashMap<Pair<String,String>, Number>();
		for (Conversion conversion : unitConversionsData) {
			// Keyed by the (from, to) unit pair. For a duplicate pair, the last factor wins.
			unitConversionsOneWayMap.put(new Pair(conversion.getFromName(), conversion.getToName()), conversion.getFactor());
		}
	}

	/**
	 * This function removes the new line characters, there are many occurrences in a datalist string 
	 * where there is a single or two new lines between the key-value data (CN*\n\r*SONATA) and the jasper layout
	 * does show them in the pdf layout -- to avoid that, I already remove here in the datalist between 
	 * key-value seperators as well as the new lines between value-value seperators.
	 * @param str
	 * @return string without newline characters.
	 */
	public String removeNewLine(String str) {
		// Each run of CR/LF characters becomes one space, so "CN\r\n\r\nSONATA" becomes "CN
		// SONATA".
		return str.replaceAll("(\\r|\\n|\\r\\n)+", " ");
	}

	/**
	 * getter for actual use units.
	 * @return actualUnits.
	 */
	public UseLocation getActualUnitsToUse() {
		return actualUnits;
	}

	/**
	 * This function converts the value to the unit selected by the user.
		The units of the field give the index unit and the unit to convert to.

	 * @param value
	 * @param units
	 * @return converted value.
	 */
	public double applyUnitConversion(double value, SearchFieldUnit units) {
		if (units != null) {
			String fromUnit = units.getUnit(UseLocation.UNIT_INDEX);
			String toUnit = units.getUnit(actualUnits);

			// Lookup order is the direct factor, then the reciprocal of the reverse factor, else 1
			// (value unchanged). With only ("a","b")=4 stored, converting 8 from "b" to "a" gives
			// 8 * 1/4 = 2.
			Number factor = unitConversionsOneWayMap.get(new Pair<String, String>(fromUnit, toUnit));
			if (factor == null) {
				Number inverseFactor = unitConversionsOneWayMap.get(new Pair<String, String>(toUnit, fromUnit));
				if (inverseFactor != null)
					factor = 1.0 / inverseFactor.doubleValue();
			}

			if (factor == null)
				factor = 1;

			return value * factor.doubleValue();
		} else
			return value;
	}

	/**
	 * Converts the given date into a calendar in the user's time zone.
	 * Returns null for a zero timestamp.
	 *
	 * @param date Date object before conversion.
	 * @return Calendar object in already computed time zone of display.
	 */
	public Calendar applyUserTimezone(Date date) {
		// A zero epoch timestamp means "no date" and yields null, which callers render as empty.
		if (date.getTime() == 0)
			return null;

		// Same instant, only viewed in the user's time zone.
		Calendar result = Calendar.getInstance(userTimeZone);
		result.setTimeInMillis(date.getTime());
		return result;
	}
}
