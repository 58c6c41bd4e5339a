/*
 * Converts between Date values and strings in the pattern yyyy-MM-dd'T'HH:mm'Z', to minute
 * precision, for JAXB. A null date, a string for which checkForValue is false, or any exception
 * while formatting or parsing gives null instead of an error.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.util.StringUtils;

import java.util.Date;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

public class DateAdapter extends XmlAdapter<String, Date> {

    /**
     * The Z is quoted, so it is written and expected as a literal character.
     */
    private final String pattern = "yyyy-MM-dd'T'HH:mm'Z'";


    @Override
    public String marshal(final Date v) {
        try {
            if (null == v) {
                return null;
            }
            return DateFormatUtils.format(v, pattern);
        } catch (final Exception e) {
            return null;
        }
    }

    @Override
    public Date unmarshal(final String v) {
        try {
            if (!StringUtils.checkForValue(v)) {
                return null;
            }

            return DateUtils.parseDate(v, pattern);
        } catch (final Exception e) {
            return null;
        }
    }
}
