/*
 * Single-value ID condition: the value must be in ID format when StringUtils.checkForValue accepts
 * it, and a null or empty value becomes an IS NULL test on the column instead of a comparison.
 */
package com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.exceptions.WCRSQLInvalidValueException;
import com.querydsl.core.types.dsl.BooleanExpression;

/**
 * The Class IDWhereField.
 *
 */
public class IDWhereField extends AStringWhereField {

    public IDWhereField(final String value_, final String columnName_, final short operator, final int nextFieldConnector, final short bracketState)
    {
        super(value_, columnName_, operator, (short) -1, nextFieldConnector, bracketState);
    }

    @Override
    protected String validateValue(final String inputValue) {
        // Unlike the collection variant, the value is not trimmed and "0" has no exemption, so "0"
        // passes only if isIDFormat accepts it.
        String value = inputValue;
        if (StringUtils.checkForValue(value)) {
            if (!IdGenerator.isIDFormat(value)) {
                throw new WCRSQLInvalidValueException(columnName, value, "Invalid ID Format");
            }
        }
        return value;
    }

    @Override
    protected BooleanExpression handleNullValue() {
        return getPath().isNull();
    }

    @Override
    protected BooleanExpression handleEmptyValue() {
        return handleNullValue();
    }
}
