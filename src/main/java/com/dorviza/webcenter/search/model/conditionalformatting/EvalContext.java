/*
 * Gives conditions access to one result row's field values and the client time zone.
 * getFieldValues looks the field up through the SearchInformationProvider, reads each data value
 * of the row's cell under the field's value key or an overrule key, and turns it into strings
 * according to the field's rule type. Pipe-split types yield several strings per data value, user
 * fields add assignee values, and HTML is reduced to plain text. A blank field id, an unknown
 * field or a cell with no values yields an empty collection.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.util.HTMLUtil;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

public class EvalContext
{
    private final RFDataRow itemInfo;
    private final SearchInformationProvider info;
    private final TimeZone clientTimezone;

    public EvalContext(RFDataRow itemInfo, SearchInformationProvider info, TimeZone clientTimezone)
    {
        this.itemInfo = itemInfo;
        this.info = info;
        this.clientTimezone = clientTimezone;
    }

    public Collection<String> getFieldValues(String fieldId)
    {
        return getFieldValues(fieldId, null);
    }

    /**
     * Returns a new mutable list each call; data values whose string under the key is null are
     * skipped.
     */
    public Collection<String> getFieldValues(String fieldId, String overruleKey)
    {
        Collection<String> fieldValues = new ArrayList<>();
        if (StringUtils.checkForValue(fieldId))
        {
            SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
            if (field != null)
            {
                // The cell is looked up by fieldId; a null value list ends the method with the
                // empty result.
                List<RFDataValue> leftFieldValueDatas = this.itemInfo.getDataCell(fieldId).getValues();
                if (leftFieldValueDatas == null)
                {
                    return fieldValues;
                }
                for (RFDataValue valueData : leftFieldValueDatas)
                {
                    String valueKey = field.getValueKey();
                    // A non-blank overrule key replaces the field's own value key for every data
                    // value of the cell.
                    if (StringUtils.checkForValue(overruleKey))
                    {
                        valueKey = overruleKey;
                    }
                    String fieldValue = valueData.getString(valueKey);

                    if (fieldValue != null)
                    {
                        Collection<String> values;
                        if (field.getRuleType() == ConditionType.TEXT_SPLITBYPIPE
                            || field.getRuleType() == ConditionType.ENUM_SPLITBYPIPE) {
                            // Splits only on a pipe with one whitespace character on each side, so
                            // "a | b" gives "a" and "b" while "a|b" stays one value.
                            String[] multiValues = fieldValue.split("\\s\\|\\s");
                            values = Arrays.asList(multiValues);
                        } else if (field.getRuleType() == ConditionType.TEXT_USER) {                            
                            values = new ArrayList<>();
                            values.add(fieldValue);
                            List<RFDataValue> subValueDatas = valueData.getSubList("assignee");
                            if (subValueDatas != null) {
                                for (RFDataValue subValueData : subValueDatas) { 
                                    RFDataValue subsubValueData = subValueData.getObject("userassignee");
                                    if (subsubValueData != null) {
                                        String value = subsubValueData.getString(valueKey);
                                        if (StringUtils.checkForValue(value)) {
                                            values.add(value);
                                        }
                                    }

                                    String value = subValueData.getString(valueKey);
                                    if (StringUtils.checkForValue(value)) {
                                        values.add(value);                                        
                                    }
                                }
                            }                                
                        } else if (field.getRuleType() == ConditionType.HTML) {                            
                            values = new ArrayList<>();
                            values.add(HTMLUtil.getPlainTextFromHTML2(fieldValue));                                                  
                        } else {                            
                            values = new ArrayList<>();
                            values.add(fieldValue);                            
                        }
                        fieldValues.addAll(values);
                    }
                }
            }
        }
        return fieldValues;
    }

    public TimeZone getClientTimezone()
    {
        return clientTimezone;
    }
}
