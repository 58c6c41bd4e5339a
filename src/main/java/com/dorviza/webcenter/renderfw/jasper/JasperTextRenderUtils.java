/*
 * Holds per-user rendering settings for text report output: the unit system, the time zone and a
 * table of unit conversion factors. The setters must run before loadPreferences, which turns the
 * unit choice into the unit location and loads every conversion into a lookup keyed by (from, to)
 * unit names. Renderers then call applyUnitConversion, applyUserTimezone and removeNewLine while
 * building cell values, and applyUnitConversion needs loadPreferences to have run first.
 */
package com.dorviza.webcenter.renderfw.jasper;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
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

public class JasperTextRenderUtils {

    private TimeZone userTimeZone = null;
    /**
     * Stays "metric" unless setUserUnitsConfiguration is called with another accepted value.
     */
    private String userUnitsConfiguration = "metric";
    private SearchFieldUnit.UseLocation actualUnits;
    /**
     * Maps a (from unit, to unit) name pair to the factor that converts a value in the first unit
     * into the second; it is filled by loadPreferences.
     */
    private Map<Pair<String, String>, Number> unitConversionsOneWayMap;

    public void setUserUnitsConfiguration(String userUnits) {
        // Only the two exact strings are accepted; any other value, null included, throws and
        // leaves the earlier setting unchanged.
        if ("metric".equals(userUnits) || "imperial".equals(userUnits)) {
            userUnitsConfiguration = userUnits;
        } else {
            throw new IllegalArgumentException("Invalid parameter passed to setUserUnits.");
        }
    }

    public void setUserTimezone(TimeZone userTimeZone) {
        this.userTimeZone = userTimeZone;
    }


    public void loadPreferences() throws IOException {
        // Reads userUnitsConfiguration, so a later call to setUserUnitsConfiguration has no effect
        // until this method runs again.
        actualUnits = "metric".equals(userUnitsConfiguration) ? SearchFieldUnit.UseLocation.UNIT_USER_METRIC : SearchFieldUnit.UseLocation.UNIT_USER_IMPERIAL;
        
        // Get all unit conversions from the conversion manager
        ConversionManagerTMBean conversionManagerTMBean = LocalBeanFinder.find(ConversionManagerTMBean.class);
        Vector<Conversion> unitConversionsData = conversionManagerTMBean.getConversions();
        // A fresh map on each call, so conversions from an earlier load are dropped.
        unitConversionsOneWayMap = new HashMap<>();
        for (Conversion conversion : unitConversionsData) {
            unitConversionsOneWayMap.put(new Pair<String, String>(conversion.getFromName(), conversion.getToName()), conversion.getFactor());
        }
    }

    public String removeNewLine(String text) {
        // Each run of carriage returns and line feeds becomes one space, so "a\r\n\r\nb" gives "a
        // b".
        return text.replaceAll("(\\r|\\n|\\r\\n)+", " ");
    }

    public SearchFieldUnit.UseLocation getActualUnitsToUse() {
        return actualUnits;
    }

    /**
     * Converts from the unit the field is indexed in to the unit for the user's system: the direct
     * factor is tried first, then the reciprocal of the reverse factor, and otherwise the value is
     * left as it is. For example, if only (in, cm) = 2.54 is stored and the field is indexed in cm
     * while the user unit is in, 10 becomes 10 × (1/2.54) ≈ 3.937. A null units object also
     * returns the value unchanged.
     */
    public double applyUnitConversion(double value, SearchFieldUnit units) {
        if (units != null) {
            String fromUnit = units.getUnit(SearchFieldUnit.UseLocation.UNIT_INDEX);
            String toUnit = units.getUnit(actualUnits);
            Number factor = unitConversionsOneWayMap.get(new Pair<>(fromUnit, toUnit));
            if (factor == null) {
                // try to find the opposite:
                Number inverseFactor = unitConversionsOneWayMap.get(new Pair<>(toUnit, fromUnit));
                if (inverseFactor != null) {
                    factor = 1/inverseFactor.doubleValue();
                }
            }
            if (factor == null) {
                factor = 1;
            }
            value = value * factor.doubleValue();
        }
        return value;
    }

    public Calendar applyUserTimezone(final Date date) {
        // An epoch value of zero counts as no date, and the caller gets null instead of a
        // calendar.
        if (date.getTime()==0) {
            return null;
        }
        //  Create the calendar to display the date with the timezone set to the user's timezone
        Calendar result = Calendar.getInstance(userTimeZone);
        result.setTimeInMillis(date.getTime());
        return result;
    }
}
