/*
 * Checks a row's field values against a single expected value for conditional formatting. eval
 * reads the values through EvalContext and applies one of four operators. The operator and the
 * value are stored as strings under fixed keys and restored from them, and the generator builds
 * instances by field id.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.util.Collection;

public class EnumCondition
    extends Condition
{
    private static final long serialVersionUID = 1L;
    private ENUM_OPERATOR operator;
    private String value;

    private static enum ENUM_OPERATOR {
        IS_EMPTY,
        IS_NOT_EMPTY,
        IS,
        IS_NOT
    }

    EnumCondition(String fieldId)
    {
        super(fieldId);
    }

    public String getValue() { return value; }

    public void setValue(String newValue) {
        this.value = newValue;
    }
    
    @SuppressWarnings("incomplete-switch")
    @Override
    public boolean eval(EvalContext evalContext)
    {
        Collection<String> leftFieldValues = evalContext.getFieldValues(getFieldId(), getOverruleKey());
        boolean isEmpty = isEmptyValue(leftFieldValues);
        
        // For IS and IS_NOT an empty value list falls through the loop and returns false.
        switch (operator) {
            case IS_EMPTY:
                return isEmpty;
            case IS_NOT_EMPTY:
                return !isEmpty;
            // True as soon as any one of the field's values equals value.
            case IS: 
                for ( String leftFieldValue : leftFieldValues )
                {
                    if (StringUtils.equals(leftFieldValue, value) )
                    {
                        return true;
                    }
                }
                
                return false;
            // True if any single value differs from value, so for values "a" and "b" with value
            // "a" the result is true.
            case IS_NOT: 
                for ( String leftFieldValue : leftFieldValues )
                {
                    if (!StringUtils.equals(leftFieldValue, value) )
                    {
                        return true;
                    }
                }
                
                return false;
        }
        
        throw new IllegalStateException("Invalid operator " + operator);
    }

    @Override
    public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
    {
        data.setValue("operator", operator.name());
        data.setValue("value", value);
    }

    @Override
    public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
    {
        try
        {
            // If the operator name is missing or unknown, value is not read and both fields fall
            // back to IS with an empty value.
            operator = ENUM_OPERATOR.valueOf(data.getValue("operator"));
            value = data.getValue("value");
        }
        catch (Exception e)
        {
            operator = ENUM_OPERATOR.IS;
            value = "";
        }
    }

    @Override
    public <R, D> R visit(ConditionVisitor<R, D> visitor, D data) {
        return visitor.visitEnumCondition(this, data);
    }

    /**
     * The constructor is package-private, so this factory is how instances are made from a field
     * id.
     */
    public static final SearchDataEntryGenerator<Condition> generator = new SearchDataEntryGenerator<Condition>() {
        @Override
        public Condition make(String fieldid) {
            return new EnumCondition(fieldid);
        }
    };
}
