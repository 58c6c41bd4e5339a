package com.dorviza.webcenter.search12.buildquery.utils;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/********************************************************************
 @Description This class does the query translation to lucene query parts with smartname translation.
 *******************************************************************/
public class SearchQuerySmartnameResolver {
    private static final Logger log = LogMgr.getLogger(SearchQuerySmartnameResolver.class);

    private AppContext appContext;
    private SearchFieldFeaturesInfo searchFeatures;
    private SearchSmartNameResolver smartNameResolver;

    public SearchQuerySmartnameResolver(AppContext appContext, SearchExecutionContext searchContext,
            SearchFieldFeaturesInfo searchFeatures) {
        this.appContext = appContext;
        this.searchFeatures = searchFeatures;
        // The resolver and its providers are built once here from the search context, so later
        // context changes are not seen by this instance.
        this.smartNameResolver = new SearchSmartNameResolver(searchContext);
    }

    /**
     * Will check if smartnames can be used and resolves if possible.
     *
     * @param val the value to resolve
     * @return the resolved values
     */
    public String[] resolveSmartnames(SmartnameableString val) {
        // With smart names off, the raw value passes through unchanged as a one-element array, so
        // this path never returns an empty array.
        if (searchFeatures.getUseSmartNames()) {
            return smartNameResolver.resolveSmartnamableString(appContext, val);
        } else {
            return new String[]{val.getValue(false)};
        }
    }

    /**
     * Will check if smartnames can be used and resolves if possible. This provides an alternative where the smartname
     * is inserted directly into the Lucene query instead of providing different possible values.
     * Multiple resolved values are joined with OR: ( value1 ) OR ( value2 )
     *
     * @param val the value to resolve
     * @return the resolved value in Lucene syntax
     */
    public String resolveSmartnamesInFieldWithLuceneSyntax(SmartnameableString val) {
		if (searchFeatures.getUseSmartNames()) {
			return smartNameResolver.resolveSmartnamesInFieldWithLuceneSyntax(appContext, val);
		} else {
            // With smart names off, the value is returned as is, with no OR-joining or
            // parentheses.
            return val.getValue(false);
        }
    }

    /**
     * Will check if smartnames can be used and resolves if possible. This method will make sure that smartnames are
     * properly resolved and return a set of values accordingly the regular way. If one of those cannot be cast to a
     * double it will be omitted.
     *
     * @param value      the value to resolve
     * @return the resolved value
     */
    public double[] resolveSmartnamesDouble(SmartnameableString value) {
        String[] vals = resolveSmartnames(value);
        List<Double> values = new ArrayList<Double>();
        // Values that fail to parse are logged and dropped, so the result can be shorter than the
        // resolved set or even empty.
        for (int i = 0; i < vals.length; i++) {
            String val = vals[i];
            try {
                values.add(Double.parseDouble(val));
            } catch (NumberFormatException nfe) {
                log.log(Level.WARNING, "Could not parse value for numeric lucene field. Value \"" + val + "\" is not a number...");
            }
        }
        // Copies the boxed values into a primitive array in resolved order.
        double[] valuesDouble = new double[values.size()];
        for (int i = 0; i < values.size(); i++) {
            valuesDouble[i] = values.get(i);
        }
        return valuesDouble;
    }

    /**
     * Will check if smartnames can be used and resolves if possible. This method will make sure that smartnames are
     * properly resolved and return a set of values accordingly the regular way. If one of those cannot be cast to a
     * long it will be omitted.
     *
     * @param value      the value to resolve
     * @return the resolved value
     */
    public long[] resolveSmartnamesLong(SmartnameableString value) {
        String[] vals = resolveSmartnames(value);
        List<Long> values = new ArrayList<Long>();
        for (int i = 0; i < vals.length; i++) {
            String val = vals[i];
            try {
                values.add(Long.parseLong(val));
            } catch (NumberFormatException nfe) {
                log.log(Level.WARNING, "Could not parse value for numeric lucene field. Value \"" + val + "\" is not a long...");
            }
        }
        long[] valuesLong = new long[values.size()];
        for (int i = 0; i < values.size(); i++) {
            valuesLong[i] = values.get(i);
        }
        return valuesLong;
    }

    /**
     * This is really using the resolveSmartnames method, but it is checking for the lowest number it can find
     *
     * @return The lowest value or NaN if no answers were found
     */
    public double resolveSmartnamesNumericGetLowestDouble(SmartnameableString value) {
        double[] resolvedValues = resolveSmartnamesDouble(value);
        // Without this check an empty result would return the +Infinity start value instead of
        // NaN.
        if (resolvedValues.length == 0) {
            return Double.NaN;
        }
        // NaN values never win a comparison, so they are skipped. If every value parsed as "NaN",
        // the result stays +Infinity.
        double lowestValue = Double.POSITIVE_INFINITY;
        for (double val : resolvedValues) {
            if (val < lowestValue) {
                lowestValue = val;
            }
        }
        return lowestValue;
    }

    /**
     * This is really using the resolveSmartnames method, but it is checking for the lowest number it can find
     *
     * @return The lowest value or Long.MAX_VALUE if no answers were found
     */
    public long resolveSmartnamesNumericGetLowestLong(SmartnameableString value) {
        long[] resolvedValues = resolveSmartnamesLong(value);
        // There is no empty check, so an empty result returns Long.MAX_VALUE. The caller cannot
        // tell this apart from a real value of Long.MAX_VALUE.
        long lowestValue = Long.MAX_VALUE;
        for (long val : resolvedValues) {
            if (val < lowestValue) {
                lowestValue = val;
            }
        }
        return lowestValue;
    }

    /**
     * This is really using the resolveSmartnames method, but it is checking for the highest number it can find
     *
     * @return The highest value or NaN if no answers were found
     */
    public double resolveSmartnamesNumericGetHighestDouble(SmartnameableString value) {
        double[] resolvedValues = resolveSmartnamesDouble(value);
        if (resolvedValues.length == 0) {
            return Double.NaN;
        }
        // If every value parsed as "NaN", the result stays -Infinity, because NaN never compares
        // greater.
        double highestValue = Double.NEGATIVE_INFINITY;
        for (double val : resolvedValues) {
            if (val > highestValue) {
                highestValue = val;
            }
        }
        return highestValue;
    }

    /**
     * This is really using the resolveSmartnames method, but it is checking for the highest number it can find
     *
     * @return The highest value or Long.MIN_VALUE if no answers were found
     */
    public long resolveSmartnamesNumericGetHighestLong(SmartnameableString value) {
        long[] resolvedValues = resolveSmartnamesLong(value);
        // There is no empty check, so an empty result returns Long.MIN_VALUE, the same as a real
        // value of Long.MIN_VALUE.
        long highestValue = Long.MIN_VALUE;
        for (long val : resolvedValues) {
            if (val > highestValue) {
                highestValue = val;
            }
        }
        return highestValue;
    }
}
