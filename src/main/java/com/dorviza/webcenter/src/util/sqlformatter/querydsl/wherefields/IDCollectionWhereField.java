/*
 * Validates a collection of ID strings for a collection where condition before the superclass
 * builds the query. Each entry is trimmed, and a null entry becomes an empty string. Any entry
 * that StringUtils.checkForValue accepts must then be in ID format or be "0", otherwise the whole
 * collection is rejected.
 */
package com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.exceptions.WCRSQLInvalidValueException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

/**
 * The Class IDCollectionWhereField.
 *
 */
public class IDCollectionWhereField extends AStringCollectionWhereField {
    /**
     *
     * @param value_
     * @param columnName_
     * @param operator
     */
    public IDCollectionWhereField(final Collection<String> value_, final String columnName_, final ACollectionWhereField.CollectionOperator operator, final int precedenceFunctionID, final short bracketState) {
        super(value_, columnName_, operator, (short) -1, precedenceFunctionID, bracketState);
    }

    @Override
    protected Collection<String> validateValue(final Collection<String> inputValue) {
        // The result holds one entry per input, in input order; blank and null entries stay as
        // empty strings rather than being dropped.
        final Collection<String> sanitizedValue = new ArrayList<String>();
        for (String value : inputValue) {
            if (value != null) {
                value = value.trim();
            } else {
                value = "";
            }
            if (StringUtils.checkForValue(value)) {
                // "0" is exempt from the ID check, so " 0 " trims to "0" and passes, while a
                // trimmed value that isIDFormat rejects throws with the column name.
                if (!Objects.equals("0", value) && !IdGenerator.isIDFormat(value)) {
                    throw new WCRSQLInvalidValueException(columnName, value, "Invalid ID Format");
                }
            }
            sanitizedValue.add(value);
        }
        return sanitizedValue;
    }
}
