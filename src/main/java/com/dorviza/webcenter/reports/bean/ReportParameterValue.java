/*
 * A serializable holder for one parameter value, with its type name and an optional nested type
 * name. The type string decides how ReportParameterUtil converts and compares the value.
 */
package com.dorviza.webcenter.reports.bean;

import com.dorviza.util.StringUtils;

import java.io.Serializable;

public class ReportParameterValue implements Serializable {

  protected String  type;
  protected String nestedTypeName;
  protected Object value;

  public ReportParameterValue() {
  }
  public ReportParameterValue(String type,String nestedTypeName,Object value) {
    this.type            = type;
    this.nestedTypeName  = nestedTypeName;
    this.value           = value;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public void setNestedTypeName(String nestedTypeName) {
    this.nestedTypeName = nestedTypeName;
  }

  public String getNestedTypeName() {
    return nestedTypeName;
  }

  /**
   * Type names match ignoring case, and false is returned when this object's type is unset. Nested
   * names are compared only when this object has one, so the check is one-sided: a value without a
   * nested name matches any param of the same type, whatever that param's nested name.
   */
  public Boolean isSameType(ReportParameterValue param) {
    Boolean ret=false;
    if (StringUtils.checkForValue(type)) {
      ret=type.compareToIgnoreCase(param.getType())==0;
      if (ret) {
        if (StringUtils.checkForValue(nestedTypeName)) // if the nested type is set then compare the nested types
          ret=nestedTypeName.compareToIgnoreCase(param.getNestedTypeName())==0;
      }
    }
    return ret;
  }

}
