package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * That a manager (User_ID) sees the users of a location (Location_ID); a row without a location stands for the users with no location. The user's names and the location's name and company come with it from Managers_Company_VisibilityQ.
 */
public class MgrCompanyVis extends BaseObject implements Serializable
{
   private static final long serialVersionUID = 1L;

   protected String _UserID = "";
   protected String _LocationID = "";
   protected String _UserName = "";
   protected String _FirstName = "";
   protected String _LastName = "";
   protected String _LocationName = "";
   protected String _CompanyID = "";

   @Override
   public void clear()
   {
      super.clear();
      _UserID = "";
      _LocationID = "";
      _UserName = "";
      _FirstName = "";
      _LastName = "";
      _LocationName = "";
      _CompanyID = "";
   }

   public String getUserID()
   {
      return _UserID;
   }

   public void setUserID(String value)
   {
      _UserID = value;
      _Modified = true;
   }

   public String getLocationID()
   {
      return _LocationID;
   }

   public void setLocationID(String value)
   {
      _LocationID = value;
      _Modified = true;
   }

   public String getUserName()
   {
      return _UserName;
   }

   public void setUserName(String value)
   {
      _UserName = value;
      _Modified = true;
   }

   public String getFirstName()
   {
      return _FirstName;
   }

   public void setFirstName(String value)
   {
      _FirstName = value;
      _Modified = true;
   }

   public String getLastName()
   {
      return _LastName;
   }

   public void setLastName(String value)
   {
      _LastName = value;
      _Modified = true;
   }

   public String getLocationName()
   {
      return _LocationName;
   }

   public void setLocationName(String value)
   {
      _LocationName = value;
      _Modified = true;
   }

   public String getCompanyID()
   {
      return _CompanyID;
   }

   public void setCompanyID(String value)
   {
      _CompanyID = value;
      _Modified = true;
   }

   /** True when locationID names no location: the users without one. */
   public static boolean isEmptyLocationID(String locationID)
   {
      return null == locationID || 0 == locationID.trim().length();
   }

   /** True when this row covers the users with no location. */
   public boolean hasEmptyLocation()
   {
      return isEmptyLocationID(_LocationID);
   }
}
