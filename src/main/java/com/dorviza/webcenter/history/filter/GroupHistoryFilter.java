/*
 * Passes the shared history filter values unchanged to HistoryFilter and adds one final flag, read
 * through isRole, that selects a role history rather than a group history.
 */
package com.dorviza.webcenter.history.filter;

import java.util.List;

/**
 * A history filter for group management histories, either of groups or of roles.
 */
public class GroupHistoryFilter extends HistoryFilter
{
   private static final long serialVersionUID = 1L;

   /**
    * Set once in the constructor and never changed afterwards.
    */
   private final boolean role;

   public GroupHistoryFilter(String fromDateStrVal, String toDateStrVal, String operatorLastName, String sortCode,
         String pageNumber, String pageSize, String targetID, List<Integer> eventTypes, String eventIDs[],
         boolean role)
   {
      super(fromDateStrVal, toDateStrVal, operatorLastName, sortCode, pageNumber, pageSize, targetID, eventTypes, eventIDs);
      this.role = role;
   }

   public boolean isRole()
   {
      return role;
   }
}
