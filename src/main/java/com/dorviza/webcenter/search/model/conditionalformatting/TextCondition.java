/*
 * Holds a text comparison rule for one field and evaluates it against the values an EvalContext
 * supplies. eval handles the two emptiness operators first. Otherwise it builds the right-hand
 * side from either the literal value or a second field's values and tests every left/right pair
 * through evalImpl. toValueData and fromValueData write and read the operator, value and static
 * flag under the keys "operator", "value" and "static", and the generator creates an unconfigured
 * instance for a field id.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.util.ArrayList;
import java.util.Collection;

public class TextCondition extends Condition
{
  private static final long serialVersionUID = 1L;

  /**
   * Must be set through setOperator or fromValueData before eval or toValueData, because both
   * dereference it; a null operator fails in the switch in evalImpl or in name().
   */
  private TEXT_OPERATOR operator;

  /**
   * Read as literal text when isStatic is true; otherwise read as the id of another field whose
   * values form the right-hand side.
   */
  private String value;
  private boolean isStatic;

  /**
   * IS_EMPTY and IS_NOT_EMPTY look only at whether the field has values; every other constant
   * compares one left value with one right value in evalImpl.
   */
  public enum TEXT_OPERATOR
  {
    IS_EMPTY,
    IS_NOT_EMPTY,

    IS_EQUAL_TO,
    IS_NOT_EQUAL_TO,
    CONTAINS,
    DOES_NOT_CONTAIN,
    MATCHES,
    DOES_NOT_MATCH,
    BEGINS_WITH,
    ENDS_WITH
  }
  
  public TextCondition(String fieldId)
  {
    super(fieldId);
  }

  
  
  public String getValue()
  {
    return value;
  }
  
  public void setValue(String newValue)
  {
    this.value = newValue;
  }
  
  
  public boolean isStatic()
  {
    return isStatic;
  }

  public void setStatic(boolean newStatic)
  {
    this.isStatic = newStatic;
  }

  public void setOperator(TEXT_OPERATOR newOperator)
  {
    this.operator = newOperator;
  }


  @Override
  public boolean eval(EvalContext evalContext)
  {
    Collection<String> leftFieldValues = evalContext.getFieldValues(getFieldId());
    
    // Emptiness checks return before value is read, so value may be null for these two operators.
    if(operator == TEXT_OPERATOR.IS_EMPTY)
    {
      return(leftFieldValues.isEmpty());
    }
    if(operator == TEXT_OPERATOR.IS_NOT_EMPTY)
    {
      return(!leftFieldValues.isEmpty());
    }
    
    Collection<String> rightFieldValues;
    if(isStatic)
    {
      rightFieldValues = new ArrayList<String>();
      rightFieldValues.add(value);
    }
    else
    {
      rightFieldValues = evalContext.getFieldValues(value);
    }

    // An empty side becomes a single empty string so the comparison still runs; for example, a
    // missing field tested with IS_NOT_EQUAL_TO "x" compares "" with "x" and yields true.
    if(leftFieldValues.isEmpty())
    {
      leftFieldValues.add("");
    }
    if(rightFieldValues.isEmpty())
    {
      rightFieldValues.add("");
    }
    
    // True as soon as any pair satisfies the operator, so a negated operator passes if one pair
    // differs: left {"a","b"} against right "a" is true through "b".
    for(String leftFieldValue : leftFieldValues)
    {
      for(String rightFieldValue : rightFieldValues)
      {
        if(evalImpl(leftFieldValue, rightFieldValue))
        {
          return (true);
        }
      }
    }
    
    return(false);
  }

  private boolean evalImpl(String leftValue, String rightValue)
  {
    switch(this.operator)
    {
      case IS_EQUAL_TO:
        return(StringUtils.equals(leftValue, rightValue));
      case IS_NOT_EQUAL_TO:
        return(!StringUtils.equals(leftValue, rightValue));
      case CONTAINS:
        return(leftValue.contains(rightValue));
      case DOES_NOT_CONTAIN:
        return(!leftValue.contains(rightValue));
      // String.matches needs the whole left value to match the right value as a regular
      // expression: "abc" matches "a.*" but not "b". An invalid pattern throws
      // PatternSyntaxException.
      case MATCHES:
        return leftValue.matches(rightValue);
      case DOES_NOT_MATCH:
        return !leftValue.matches(rightValue);
      case BEGINS_WITH:
        return(leftValue.startsWith(rightValue));
      case ENDS_WITH:
        return(leftValue.endsWith(rightValue));
      default:
        throw new IllegalStateException("Invalid operator " + this.operator);
    }
  }

  
  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
  {
    data.setValue("operator", this.operator.name());
    
    data.setValue("value", this.value);
    data.setValue("static", "" + isStatic);
  }

  @Override
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
  {
    // valueOf throws IllegalArgumentException for an unknown or missing operator name.
    // parseBoolean yields false for anything but a case-insensitive "true", null included.
    this.operator = TEXT_OPERATOR.valueOf(data.getValue("operator"));
    
    this.value = data.getValue("value");
    this.isStatic = Boolean.parseBoolean(data.getValue("static"));
  }

  
  /**
   * Visitor pattern.
   */
  @Override
  public <R,D> R visit(ConditionVisitor<R,D> visitor, D data)
  {
    return(visitor.visitTextCondition(this, data));
  }

  /**
   * Creates a TextCondition with only its field id set; the operator and value still need setting
   * before eval.
   */
  public static final SearchDataEntryGenerator<Condition> generator = new SearchDataEntryGenerator<Condition>()
  {
    @Override
    public Condition make(String fieldid)
    {
      return (new TextCondition(fieldid));
    }
  };
  
}
