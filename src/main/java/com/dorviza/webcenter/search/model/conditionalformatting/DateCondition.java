/*
 * Decides whether a date field of one result row meets a comparison, for conditional formatting.
 * eval reads the row's values through EvalContext, settles the two emptiness operators at once,
 * and otherwise parses each value as epoch milliseconds and compares it with every value on the
 * right side. The right side is either a static keyword or another field's values, optionally
 * moved by an offset. toValueData and fromValueData store the operator, value, static flag and
 * offset as strings under fixed keys, and the generator builds instances by field id.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.src.util.TimestampUtility;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;

public class DateCondition
    extends Condition
{
    private static final long serialVersionUID = 1L;
    private DATE_OPERATOR operator;
    private String value;
    /**
     * When true, value is a keyword resolved by getStaticValues; when false, value is the id of
     * another field whose values are read from the same EvalContext.
     */
    private boolean isStatic;
    /**
     * Zero leaves right-side values unshifted; any other value is multiplied by 1000 and handed to
     * TimestampUtility together with the client time zone's raw offset.
     */
    private long offset;

    private static enum DATE_OPERATOR {
        IS_EMPTY,
        IS_NOT_EMPTY,
        IS_BEFORE,
        IS_AFTER,
        IS_DATE_BEFORE,
        IS_DATE_AFTER
    }

    DateCondition(String fieldId)
    {
        super(fieldId);
    }

    public String getValue() { return value; }

    public void setValue(String newValue) {
        this.value = newValue;
    }
    public boolean isStatic() { return isStatic; }

    @SuppressWarnings("incomplete-switch")
    @Override
    public boolean eval(EvalContext evalContext)
    {
        Collection<String> leftFieldValues = evalContext.getFieldValues(getFieldId(), getOverruleKey());
        boolean isEmpty = isEmptyValue(leftFieldValues);
        
        // The emptiness operators are answered before any parsing, so they never depend on value,
        // isStatic or offset.
        if ( operator == DATE_OPERATOR.IS_EMPTY ) {
            return isEmpty;
        }
        if ( operator == DATE_OPERATOR.IS_NOT_EMPTY ) {
            return !isEmpty;
        }

        // With no left values, every comparison operator yields false.
        if (! leftFieldValues.isEmpty() )
        {
            Collection<String> rightFieldValues;
            if ( isStatic )
            {
                // A blank static value gives an empty right side, so no pair is compared and eval
                // returns false; an unsupported keyword throws out of eval.
                rightFieldValues = StringUtils.checkForValue(value) ? getStaticValues(value) : new ArrayList<String>();
            }
            else
            {
                rightFieldValues = evalContext.getFieldValues(value);
            }

            for ( String leftFieldValue : leftFieldValues )
            {
                if ( StringUtils.checkForValue(leftFieldValue))
                {
                    // Each non-blank value must be a decimal long, read as epoch milliseconds;
                    // anything else throws NumberFormatException out of eval.
                    long leftValue = Long.parseLong(leftFieldValue);
                    if (operator == DATE_OPERATOR.IS_DATE_BEFORE
                        || operator == DATE_OPERATOR.IS_DATE_AFTER) 
                    {
                        // For the day-level operators, both sides are cut back to midnight in the
                        // client time zone, so 15:30 and 09:00 on the same local day become equal
                        // and IS_DATE_BEFORE is false for them.
                        Calendar left = new GregorianCalendar(evalContext.getClientTimezone());
                        left.setTimeInMillis(leftValue);
                        left.set(Calendar.HOUR_OF_DAY, 0);
                        left.set(Calendar.MINUTE, 0);
                        left.set(Calendar.SECOND, 0);
                        left.set(Calendar.MILLISECOND, 0);
                        leftValue = left.getTimeInMillis();
                    }
                    
                    // The condition holds if any pair of a left and a right value satisfies it;
                    // the right values are parsed again for each left value.
                    for ( String rightFieldValue : rightFieldValues)
                    {
                        if ( StringUtils.checkForValue(rightFieldValue))
                        {
                            long rightValue = Long.parseLong(rightFieldValue);
                            if (operator == DATE_OPERATOR.IS_DATE_BEFORE
                                || operator == DATE_OPERATOR.IS_DATE_AFTER) 
                            {
                                Calendar right = new GregorianCalendar(evalContext.getClientTimezone());
                                right.setTimeInMillis(rightValue);
                                right.set(Calendar.HOUR_OF_DAY, 0);
                                right.set(Calendar.MINUTE, 0);
                                right.set(Calendar.SECOND, 0);
                                right.set(Calendar.MILLISECOND, 0);
                                rightValue = right.getTimeInMillis();
                            }
                            
                            // The offset is applied after truncation, so a day-level comparison is
                            // made against the shifted midnight value.
                            if ( offset != 0 ) {
                                rightValue = TimestampUtility.generateNDaysMHoursFromTimestamp(new Timestamp(rightValue), evalContext.getClientTimezone().getRawOffset()+"", offset * 1000, true);
                            }
                            if ( evalImpl(leftValue, rightValue) ) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The comparisons are strict, so equal timestamps satisfy neither direction. The date
     * operators use the same comparisons as the plain ones and differ only by the truncation done
     * in eval.
     */
    private boolean evalImpl(long leftValue, long rightValue)
    {
        switch (operator)
        {
        case IS_BEFORE:
            return leftValue < rightValue;
        case IS_AFTER:
            return leftValue > rightValue;
            
            case IS_DATE_BEFORE:
                return leftValue < rightValue;
            case IS_DATE_AFTER:
                return leftValue > rightValue;
            default:
                throw new IllegalStateException("Invalid operator " + operator);
        }
    }

    /**
     * DATE_NOW is the only keyword and yields the current time in milliseconds, read each time
     * eval runs; any other keyword throws IllegalArgumentException.
     */
    private Collection<String> getStaticValues(String value)
    {
        switch (value)
        {
        case "DATE_NOW":
            Collection<String> result = new ArrayList<>();
            result.add(System.currentTimeMillis() + "");
            return result;
        }
        throw new IllegalArgumentException("Not supported static value " + value);
    }

    @Override
    @Deprecated
    public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
    {
        // Delegates with no SearchInformationProvider, which the four-argument version does not
        // use.
        toValueData(data, features, origin, null);
    }

    @Override
    public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin, SearchInformationProvider info)
    {
        // These four string keys are exactly the ones fromValueData reads back.
        data.setValue("operator", operator.name());
        data.setValue("value", value);
        data.setValue("static", isStatic+"");
        data.setValue("offset", offset+"");
    }

    @Override
    public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
    {
        // Any failure, such as a missing or unknown operator name or a non-numeric offset, resets
        // all four fields to IS_BEFORE, an empty static value and no offset.
        try
        {
            value = data.getValue("value");
            isStatic = Boolean.parseBoolean(data.getValue("static"));
            String offsetString = data.getValue("offset");
            // A blank or missing offset leaves the offset field unchanged rather than setting it
            // to zero.
            if ( StringUtils.checkForValue(offsetString)) {
                offset = Long.parseLong(offsetString);
            }
            // The operator is parsed last, so a bad operator name discards the fields already read
            // through the reset in the catch block.
            operator = DATE_OPERATOR.valueOf(data.getValue("operator"));
        }
        catch (Exception e)
        {
            operator = DATE_OPERATOR.IS_BEFORE;
            value = "";
            isStatic = true;
            offset = 0;
        }
    }

    @Override
    public <R, D> R visit(ConditionVisitor<R, D> visitor, D data) {
        return visitor.visitDateCondition(this, data);
    }

    /**
     * The constructor is package-private, so code outside this package creates instances through
     * this factory, passing only the field id.
     */
    public static final SearchDataEntryGenerator<Condition> generator = new SearchDataEntryGenerator<Condition>() {
        @Override
        public Condition make(String fieldid) {
            return new DateCondition(fieldid);
        }
    };
}
