/*
 * Holds one manager-to-group visibility row together with the user's and group's display fields
 * that the listing view supplies. Every setter marks the object modified; fillFromUserAndGroup
 * copies values in from a User and a Group through those setters, and getGroup turns the stored
 * group fields back into an unmodified Group. clear resets all fields after the base state, so a
 * reused instance carries nothing over.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * That a manager (User_ID) sees a group (Group_ID). The user's names and the group's name, visibility type and role flag come with it from Managers_Group_VisibilityQ.
 */
public class MgrGroupVis extends BaseObject implements Serializable
{
   private static final long serialVersionUID = 1L;

   protected String _UserID = "";
   protected String _GroupID = "";
   protected String _UserName = "";
   protected String _FirstName = "";
   protected String _LastName = "";
   protected String _GroupName = "";
   protected int _VisType = 0;
   protected boolean _Role = false;

   @Override
   public void clear()
   {
      // The base state is cleared first, then each field goes back to the same default it is
      // declared with.
      super.clear();
      _UserID = "";
      _GroupID = "";
      _UserName = "";
      _FirstName = "";
      _LastName = "";
      _GroupName = "";
      _VisType = 0;
      _Role = false;
   }

   public String getUserID()
   {
      return _UserID;
   }

   public void setUserID(String value)
   {
      _UserID = value;
      // Each setter flags the row as modified even when the value is unchanged, so any assignment
      // counts as an edit.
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

   public String getGroupName()
   {
      return _GroupName;
   }

   public void setGroupName(String value)
   {
      _GroupName = value;
      _Modified = true;
   }

   public int getVisType()
   {
      return _VisType;
   }

   public void setVisType(int value)
   {
      _VisType = value;
      _Modified = true;
   }

   public boolean isRole()
   {
      return _Role;
   }

   public void setRole(boolean value)
   {
      _Role = value;
      _Modified = true;
   }

   /** Takes the IDs and names of user (none when null) and group. */
   public void fillFromUserAndGroup(User user, Group group)
   {
      // A null user leaves the user fields as they were instead of blanking them; the same holds
      // for a null group below, so passing one null argument updates only the other half.
      if (null != user) {
         setUserID(user.getObjectID());
         setUserName(user.getName());
         setFirstName(user.getFirstName());
         setLastName(user.getLastName());
      }
      if (null != group) {
         setGroupID(group.getObjectID());
         setGroupName(group.getName());
         setVisType(group.getVisType());
         setRole(group.isRole());
      }
   }

   /** The group this row names, with its name, visibility type and role flag; marked loaded when loaded is set. */
   public Group getGroup(boolean loaded)
   {
      Group group = new Group();
      group.setObjectID(_GroupID);
      group.setName(_GroupName);
      group.setVisType(_VisType);
      group.setIsRole(_Role);
      group.setLoaded(loaded);
      // The flag is cleared after the setters run, so the new Group reads as unmodified; it is a
      // fresh object on each call, and edits to it do not reach this row.
      group.setModified(false);
      return group;
   }
}
