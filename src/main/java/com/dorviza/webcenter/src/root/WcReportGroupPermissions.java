/*
 * Holds one pairing of a report ID and a group ID, both starting and reset as empty strings; each
 * setter marks the object modified.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * That the members of a group may run a report.
 */
public class WcReportGroupPermissions extends BaseObject implements Serializable
{
   private static final long serialVersionUID = 1L;

   protected String _ReportID = "";
   protected String _GroupID = "";

   @Override
   public void clear()
   {
      super.clear();
      _ReportID = "";
      _GroupID = "";
   }

   public String getReportID()
   {
      return _ReportID;
   }

   public void setReportID(String value)
   {
      _ReportID = value;
      _Modified = true;
   }

   public String getGroupID()
   {
      return _GroupID;
   }

   public void setGroupID(String value)
   {
      _GroupID = value;
      _Modified = true;
   }
}
