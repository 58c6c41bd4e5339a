/*
 * Converts report parameter values between the Java class named by a parameter's type string and
 * plain text, and sorts parameters into UI categories. Type strings are full class names such as
 * "java.lang.Integer", compared ignoring case. The setters convert an incoming Timestamp or String
 * and store it with setValue. The getters read the stored value, falling back to a default when it
 * is null, and return it as a Timestamp or a String. Dates, times and timestamps travel as epoch
 * milliseconds in text, so getParamValueAsString and setParamValueFromString mirror each other,
 * and conversion exceptions are caught and logged. Other helpers find the project ID parameter and
 * copy stored values onto a list of report parameters.
 */
package com.dorviza.webcenter.reports.bean;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReportParameterUtil {

    /**
     * These are the exact class names a type string is matched against, ignoring case;
     * getExactTypeName maps a match back to this spelling so Class.forName can load it.
     */
    private static final String TYPE_JAVA_BOOL="java.lang.Boolean";
    private static final String TYPE_JAVA_SHORT="java.lang.Short";
    private static final String TYPE_JAVA_INT="java.lang.Integer";
    private static final String TYPE_JAVA_LONG="java.lang.Long";
    private static final String TYPE_JAVA_FLOAT="java.lang.Float";
    private static final String TYPE_JAVA_DOUBLE="java.lang.Double";
    private static final String TYPE_JAVA_STRING="java.lang.String";
    private static final String TYPE_UTIL_DATE="java.util.Date";
    private static final String TYPE_SQL_TIMESTAMP="java.sql.Timestamp";
    private static final String TYPE_SQL_TIME="java.sql.Time";

    /**
     * Labels returned by getGuiType. Several Java types share a label: Short, Integer and Long all
     * give "Integer", and Float and Double both give "Float".
     */
    public class GuiType {
      public static final String GUI_BOOL="Boolean";
      public static final String GUI_SHORT="Integer";
      public static final String GUI_INT="Integer";
      public static final String GUI_LONG="Integer";
      public static final String GUI_FLOAT="Float";
      public static final String GUI_DOUBLE="Float";
      public static final String GUI_STRING="Text";
      public static final String GUI_DATE="DateTime";
      public static final String GUI_ID="Id";
      public static final String GUI_ATTR="Attr";
      public static final String GUI_UNKNOWN="Unknown";
    }
  private static final Logger _logger=LogMgr.getLogger(ReportParameterUtil.class);

  /**
   * Sets the value of ReportParameterValue object from a timestamp object
   * @param obj the object with parameter value and the correct type is set
   * @param newValue new value
   * @return true if the parameter was set properly
   */
    static public Boolean setParamValueFromTimestamp(ReportParameterValue obj, Timestamp newValue) {
        // Only the three date-like types and String accept a timestamp. With a null obj, a null
        // newValue, an unset type or any other type, the value is left untouched and false is
        // returned.
        Boolean ret=false;
        if (obj!=null) {
          String paramType=obj.getType();
          if ((newValue!=null)&&(StringUtils.checkForValue(paramType))) {
            try {
              if (paramType.compareToIgnoreCase(TYPE_SQL_TIMESTAMP)==0) {
                // The same Timestamp object is stored. Time and Date get new objects that carry
                // the same millisecond value.
                obj.setValue(newValue);
                ret=true;
              }
              else
                if (paramType.compareToIgnoreCase(TYPE_SQL_TIME)==0) {
                  obj.setValue(new Time(newValue.getTime()));
                  ret=true;
                }
                else
                  if (paramType.compareToIgnoreCase(TYPE_UTIL_DATE)==0) {
                    obj.setValue(new Date(newValue.getTime()));
                    ret=true;
                  }
                  else
                    if (paramType.compareToIgnoreCase(TYPE_JAVA_STRING)==0) {
                      // A String parameter gets the millisecond count as text, e.g. a Timestamp
                      // 1500 ms after the epoch becomes "1500". This is the form
                      // getParamValueAsString produces for date types.
                      Long val=newValue.getTime();
                      obj.setValue(val.toString());
                      ret=true;
                    }
            }
            catch(Exception ex) {
              _logger.logp(Level.SEVERE,null,"setParamValueFromTimestamp",ex.getMessage());
            }
          }
        }
        return ret;
    }

    /**
   * Sets the value of ReportParameterValue object from a string
   * @param obj the object with parameter value and the correct type is set
   * @param newValue new value
   * @return true if the parameter was set properly
   */
    static public Boolean setParamValueFromString(ReportParameterValue obj, String newValue) {
        Boolean ret=false;
        // obj must not be null, because its type is read before any check.
        String paramType=obj.getType();
        if ((StringUtils.checkForValue(newValue))&&(StringUtils.checkForValue(paramType))) {
          try {
            if (paramType.compareToIgnoreCase(TYPE_SQL_TIMESTAMP)==0) {
              // The three date-like types expect epoch milliseconds, e.g. "86400000" gives one day
              // after the epoch. Text in a date format throws NumberFormatException, which is
              // caught and logged, and false is returned.
              Long timestamp = new Long(newValue);
              obj.setValue(new Timestamp(timestamp.longValue()));
              ret=true;
            }
            else
              if (paramType.compareToIgnoreCase(TYPE_SQL_TIME)==0) {
                Long timestamp = new Long(newValue);
                obj.setValue(new Time(timestamp.longValue()));
                ret=true;
              }
              else
                if (paramType.compareToIgnoreCase(TYPE_UTIL_DATE)==0) {
                  Long timestamp = new Long(newValue);
                  obj.setValue(new Date(timestamp.longValue()));
                  ret=true;
                }
                else
                  if (paramType.compareToIgnoreCase(TYPE_JAVA_SHORT)==0) {
                    // Text outside the type's range, such as "70000" for a Short, throws and is
                    // caught, so the value is not changed and false is returned.
                    Short value=Short.parseShort(newValue);
                    obj.setValue(value);
                    ret=true;
                  }
                  else
                    if (paramType.compareToIgnoreCase(TYPE_JAVA_INT)==0) {
                      Integer value=Integer.parseInt(newValue);
                      obj.setValue(value);
                      ret=true;
                    }
                    else
                      if (paramType.compareToIgnoreCase(TYPE_JAVA_LONG)==0) {
                        Long value=Long.parseLong(newValue);
                        obj.setValue(value);
                        ret=true;
                      }
                      else
                        if (paramType.compareToIgnoreCase(TYPE_JAVA_FLOAT)==0) {
                          Float value=Float.parseFloat(newValue);
                          obj.setValue(value);
                          ret=true;
                        }
                        else
                          if (paramType.compareToIgnoreCase(TYPE_JAVA_DOUBLE)==0) {
                            Double value=Double.parseDouble(newValue);
                            obj.setValue(value);
                            ret=true;
                          }
                          else
                            if (paramType.compareToIgnoreCase(TYPE_JAVA_BOOL)==0) {
                              // parseBoolean never throws: only "true" in any case gives true.
                              // Text like "yes" or "1" is stored as false, and ret is still true.
                              Boolean value=Boolean.parseBoolean(newValue);
                              obj.setValue(value);
                              ret=true;
                            }
                            else
                              if (paramType.compareToIgnoreCase(TYPE_JAVA_STRING)==0) {
                                obj.setValue(newValue);
                                ret=true;
                              }
                              else
                                _logger.logp(Level.WARNING,null,"setParamValueFromString","Unknown type: "+paramType);
          }
          catch (Exception ex) {
            _logger.logp(Level.SEVERE,null,"setParamValueFromString",newValue+ex.getMessage());
          }
        }
        return ret;
    }

    /**
   * Returns the param value as java.sql.Timestamp
   * @param obj the report parameter
   * @return the value as java.sql.Timestamp
   */
  static public Timestamp getParamValueAsTimestamp(ReportParameter obj) {
      // Uses the parameter's own default value as the fallback. getDefaultValue is called before
      // the null check in the two-argument overload, so obj must not be null here.
      return getParamValueAsTimestamp(obj,obj.getDefaultValue());
  }
    

    /**
   * Returns the param value as java.sql.Timestamp
   * @param obj the report parameter
   * @return the value as java.sql.Timestamp
   */
  static public Timestamp getParamValueAsTimestamp(ReportParameterValue obj,Object defaultValue) {
      if (obj!=null) {
        // A stored value always wins; defaultValue is used only when the stored value is null.
        Object paramValue=obj.getValue()==null ? defaultValue:obj.getValue();
        String  paramType=obj.getType();
        if ((paramValue!=null)&&(StringUtils.checkForValue(paramType))) {
          try {
            // The stored Timestamp is returned as is, not copied, so changes made through the
            // result show in the parameter.
            if (paramType.compareToIgnoreCase(TYPE_SQL_TIMESTAMP)==0)
              return (Timestamp) paramValue;
            else
              if (paramType.compareToIgnoreCase(TYPE_SQL_TIME)==0) {
                // If the object does not match its declared type, e.g. type Time with a String
                // value, the cast throws; the exception is logged and null is returned. Non-date
                // types such as Integer return null without logging.
                long timestamp=((Time) paramValue).getTime();
                return new Timestamp(timestamp);
              }
              else
                if (paramType.compareToIgnoreCase(TYPE_UTIL_DATE)==0) {
                  long timestamp=((Date) paramValue).getTime();
                  return new Timestamp(timestamp);
                }
          }
          catch(Exception ex) {
            _logger.logp(Level.SEVERE,null,"getParamValueAsTimestamp",ex.getMessage());
          }

        }
      }
      return null;
  }

  /**
   * Returns the parameter value as String
   * @param obj the report parameter
   * @return the string value f the parameter
   */
  static public String getParamValueAsString(ReportParameter obj) {
      // Falls back to the parameter's default value. As with the Timestamp overload, obj must not
      // be null.
      return getParamValueAsString(obj,obj.getDefaultValue());
  }

  /**
   * Returns the parameter value as String
   * @param obj the report parameter
   * @return the string value f the parameter
   */
  static public String getParamValueAsString(ReportParameterValue obj,Object defaultValue) {
    if (obj!=null) {
      Object paramValue=obj.getValue()==null ? defaultValue:obj.getValue();
      String paramType =obj.getType();
      if ((paramValue!=null)&&(StringUtils.checkForValue(paramType))) {
        try {
          // Date-like values become their epoch milliseconds, e.g. a Date 86400000 ms after the
          // epoch gives "86400000", which setParamValueFromString parses back into the same type.
          if (paramType.compareToIgnoreCase(TYPE_SQL_TIMESTAMP)==0) {
            long timestamp=((Timestamp) paramValue).getTime();
            return Long.toString(timestamp);
          }
          else
            if (paramType.compareToIgnoreCase(TYPE_SQL_TIME)==0) {
              long timestamp=((Time) paramValue).getTime();
              return Long.toString(timestamp);
            }
            else
              if (paramType.compareToIgnoreCase(TYPE_UTIL_DATE)==0) {
                long timestamp=((Date) paramValue).getTime();
                return Long.toString(timestamp);
              }
              else
                if ((paramType.compareToIgnoreCase(TYPE_JAVA_SHORT)==0)||
                    (paramType.compareToIgnoreCase(TYPE_JAVA_INT)==0)||
                    (paramType.compareToIgnoreCase(TYPE_JAVA_LONG)==0)||
                    (paramType.compareToIgnoreCase(TYPE_JAVA_FLOAT)==0)||
                    (paramType.compareToIgnoreCase(TYPE_JAVA_DOUBLE)==0)||
                    (paramType.compareToIgnoreCase(TYPE_JAVA_BOOL)==0)||
                    (paramType.compareToIgnoreCase(TYPE_JAVA_STRING)==0)) {
                  // The class is loaded by the exact-case name of the matching type, and cast fails
                  // if the stored object is of another class. Throws are caught and give an empty string.
                  Class paramClass=Class.forName(getExactTypeName(paramType));
                  // For scalar types the text is the value's toString, e.g. Integer 42 gives "42",
                  // Double 1.5 gives "1.5" and Boolean true gives "true".
                  return paramClass.cast(paramValue).toString();
                }
                  else
                    _logger.logp(Level.WARNING,null,"getParamValueAsString","Unsupported type: "+paramType);
        }
        catch(Exception ex) {
          _logger.logp(Level.SEVERE,null,"getParamValueAsString",ex.getMessage());
        }
      }
    }
    return "";
  }

  /**
   * Searches the seven scalar names linearly, e.g. "JAVA.LANG.INTEGER" returns
   * "java.lang.Integer". Unmatched text comes back unchanged. The date types are not listed
   * because getParamValueAsString handles them before calling this.
   */
  private static String getExactTypeName(String paramType) {
    for (String name : new String[]{TYPE_JAVA_SHORT,TYPE_JAVA_INT,TYPE_JAVA_LONG,TYPE_JAVA_FLOAT,
                                    TYPE_JAVA_DOUBLE,TYPE_JAVA_BOOL,TYPE_JAVA_STRING})
      if (paramType.compareToIgnoreCase(name)==0)
        return name;
    return paramType;
  }

    /**
     * True for the Timestamp, Time or Date class names in any case. False for a null obj or an
     * unset type.
     */
    static public Boolean isTypeDate(ReportParameterValue obj) {
        if ((obj!=null)&&(StringUtils.checkForValue(obj.getType()))) {
          // We use the selected object to find its type
          String  paramType=obj.getType();
          if ((paramType.compareToIgnoreCase(TYPE_SQL_TIMESTAMP)==0)||
              (paramType.compareToIgnoreCase(TYPE_SQL_TIME)==0)||
              (paramType.compareToIgnoreCase(TYPE_UTIL_DATE)==0)) {
            return true;
          }
        }
        return false;
    }

    /**
     * True only for the Boolean class name, in any case.
     */
    static public Boolean isTypeBoolean(ReportParameterValue obj) {
        if ((obj!=null)&&(StringUtils.checkForValue(obj.getType()))) {
          // We use the selected object to find its type
          String  paramType=obj.getType();
          if (paramType.compareToIgnoreCase(TYPE_JAVA_BOOL)==0) {
            return true;
          }
        }
        return false;
    }

    /**
     * Date types are checked first, through isTypeDate. A String parameter is split by its UI
     * hints: uiTypeId wins over the two attribute hints. For example, a String with only
     * uiTypeAttrName set gives "Attr", and one with no hints gives "Text". An unknown type is
     * logged; a null obj or unset type returns "Unknown" without logging.
     */
    static public String getGuiType(ReportParameter obj) {
        if ((obj!=null)&&(StringUtils.checkForValue(obj.getType()))) {
          // We use the selecte object to find its type
          String paramType=obj.getType();
          if (isTypeDate(obj))
            return GuiType.GUI_DATE;
          else
            if (paramType.compareToIgnoreCase(TYPE_JAVA_BOOL)==0) {
          
              return GuiType.GUI_BOOL;
            }
            else
              if(paramType.compareToIgnoreCase(TYPE_JAVA_SHORT)==0)
                return GuiType.GUI_SHORT;
              else
                if(paramType.compareToIgnoreCase(TYPE_JAVA_INT)==0)
                   return GuiType.GUI_INT;
                else
                  if(paramType.compareToIgnoreCase(TYPE_JAVA_LONG)==0)
                    return GuiType.GUI_LONG;
                  else
                    if(paramType.compareToIgnoreCase(TYPE_JAVA_FLOAT)==0)
                      return GuiType.GUI_FLOAT;
                    else
                      if(paramType.compareToIgnoreCase(TYPE_JAVA_DOUBLE)==0)
                        return GuiType.GUI_DOUBLE;
                      else
                        if(paramType.compareToIgnoreCase(TYPE_JAVA_STRING)==0) {
                          if (StringUtils.checkForValue(obj.getUiTypeId()))
                            return GuiType.GUI_ID;
                          else
                            if ((StringUtils.checkForValue(obj.getUiTypeAttrName())) ||
                                (StringUtils.checkForValue(obj.getUiTypeAttrId())))
                              return GuiType.GUI_ATTR;
                          else
                              return GuiType.GUI_STRING;
                        }
                        else
                          _logger.logp(Level.WARNING,null,"getGuiType","Unsupported type: "+paramType);
        }
        return GuiType.GUI_UNKNOWN;
    }

    /**
     * Both conditions are needed: the type must be String and uiTypeId must be "PROJECT" ignoring
     * case. For example, type java.lang.String with uiTypeId "project" is true, but type
     * java.lang.Integer with uiTypeId "PROJECT" is false.
     */
    static public boolean isProjectIDParam(ReportParameter obj) {
      boolean ret=false;
      if ((obj!=null)&&(StringUtils.checkForValue(obj.getType()))) {
        if (obj.getType().compareToIgnoreCase(TYPE_JAVA_STRING)==0) {
          ret=StringUtils.checkForValue(obj.getUiTypeId());
          // The case-insensitive compare runs only when uiTypeId passed the check above.
          ret =ret ? (obj.getUiTypeId().compareToIgnoreCase("PROJECT")==0):false;
        }
      }
      return ret;
    }

    /**
     * Returns the string value of the first project parameter in list order, and "" when there is
     * none. It also gives "" when that parameter's value and default are both null.
     */
    static public String getProjectIDParam(List<ReportParameter> paramList) {
      String ret="";
      for (ReportParameter param:paramList)
        if (isProjectIDParam(param)) {
          ret=getParamValueAsString(param);
          break;
        }
      return ret;
    }

    /**
     * Returns the first parameter with the given name, or null if there is none.
     */
    static public ReportParameter getParamByName(List<ReportParameter> paramList, String name) {
      // The name match is exact and case-sensitive, unlike the type comparisons in this class.
      for (ReportParameter param:paramList)
        if (name.equals(param.getName()))
          return param;
      return null;
    }

    /**
     * Stops at the first project parameter; an empty list gives false.
     */
    static public boolean containsProjectIDParam(List<ReportParameter> paramList) {
      boolean ret=false;
      for (ReportParameter param:paramList)
        if (isProjectIDParam(param)) {
          ret=true;
          break;
        }
      return ret;
    }

    /**
     * Changes the given parameters in place and returns the same list. projectID is applied only
     * when it passes checkForValue; the remaining values come from paramsValueXml when it is not
     * null.
     */
    static public List<ReportParameter> processReportParameters(List<ReportParameter> rptParameters,ReportParameterValueXml paramsValueXml,String projectID) {
      ReportParameterValue paramValue=null;
      boolean handleProjectParam=StringUtils.checkForValue(projectID);
      for(ReportParameter rptParam : rptParameters)
      {
        // Only the first project parameter gets projectID. That parameter skips the XML lookup, so
        // projectID overrides any stored value for it. Clearing the flag sends any later project
        // parameters through the XML path.
        if (handleProjectParam && isProjectIDParam(rptParam)) {
          rptParam.setValue(projectID);
          handleProjectParam = false;
        }
        else {
          // With no XML values, parameters other than the injected project parameter keep their
          // current values.
          if (paramsValueXml!=null) {
            paramValue=paramsValueXml.getReportParameterValue(rptParam);
            if (paramValue!=null) {
              // isSameType is called on the stored value, so that value's nested type name decides
              // whether nested names are compared. On a mismatch the parameter keeps its current
              // value.
              if (paramValue.isSameType(rptParam))
                rptParam.setValue(paramValue.getValue());
              else
                _logger.logp(Level.WARNING,null,"processReportParameters","Wrong type of the report parameter value for "+rptParam.getName());
            }
            else
            {
              // A missing value is only logged, at WARNING for a required parameter and FINEST
              // otherwise, and the parameter's value is left as it was.
              if (rptParam.isRequired())
                _logger.logp(Level.WARNING,null,"processReportParameters","Mandatory report parameter value not found for "+rptParam.getName());
              else
                _logger.logp(Level.FINEST,null,"processReportParameters","Report parameter value not found for "+rptParam.getName());
            }
          }

        }
      }
      return rptParameters;
    }
}
