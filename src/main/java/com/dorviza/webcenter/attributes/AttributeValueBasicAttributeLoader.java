/*
 * Contract for loading attribute values: build the base SQL select on a formatter taken from the
 * context, copy loader-specific columns from each result row into the value object, and add ID
 * filters to that same formatter.
 */
package com.dorviza.webcenter.attributes;

import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface AttributeValueBasicAttributeLoader<T extends BaseAttrValue> {

    public SqlSelectFormatter setupBasicAttributeValueQuery(AppContext ctx);

    public void loadSpecificFields(T result, ResultSet rs) throws SQLException;
    
    public AttributeValueLoaderCriteria getCriteria(SqlSelectFormatter formatter);
}
