package com.dorviza.webcenter.src.util.sqlformatter;

import java.io.Serializable;

/**
 * Contains text based and number based functions to be applied to a simple select field name.
 * 
 */
public class SqlServerSimpleField extends SimpleField implements Serializable {
    public SqlServerSimpleField() {
        funcConcatenation = "+";
        funcContainsAll = "*";
        funcLength = "LEN";
        funcSubstring = "SUBSTRING";
        funcUpper = "UPPER";
        funcConvertToChar = "CONVERT(varchar(255),";
        funcConvertToInt = "CONVERT(int,";
        funcConvertToFloat = "CONVERT(float,";
        funcCount = "COUNT";
        funcDistinctCount = "COUNT(DISTINCT ";
        funcMax = "MAX";
        funcMin = "MIN";
        funcSum = "SUM";
    }
}
