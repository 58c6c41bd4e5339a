/*
 * Holds the criteria for a history query, parsed from request strings: event types and ids, an
 * inclusive date range, operator name, target id, sort and paging. All fields but
 * flexibleAdminRight are final and set in the constructors. flexibleAdminRight is assigned
 * afterwards through its setter. Optional getters return empty where a parameter was absent or
 * blank. limitEventTypes derives a new filter whose event types are narrowed to an allowed set.
 */
package com.dorviza.webcenter.history.filter;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class HistoryFilter implements Serializable
{
   private static final long serialVersionUID = 1796045818694108018L;

   /**
    * Upper bound applied to the requested page size; larger requests are clipped, not rejected.
    */
   private static final int MAX_PAGE_SIZE = 1000;

   private final List<Integer> eventTypes;
   private final String[] eventIDs;
   private final Timestamp fromEventDate;
   private final Timestamp toEventDate;
   private final String operatorLastName;
   private final SortOrderOption sort;
   private final int pageSize;
   private final int pageNumber;
   private final String targetID;
   private FlexibleAdminRight flexibleAdminRight;

   public static HistoryFilter limitEventTypes(HistoryFilter base, Collection<Integer> limitedEventTypes)
   {
      // The base list is copied before retainAll, so the base filter stays unchanged. The result
      // keeps the base order. Example: base [1, 2, 3] limited by {2, 3, 4} gives [2, 3].
      List<Integer> filteredEventTypes = Lists.newArrayList(base.getEventTypes());
      filteredEventTypes.retainAll(limitedEventTypes);
      // An empty intersection is accepted here, because the private constructor skips the
      // non-empty check made by the public one.
      return new HistoryFilter(base, filteredEventTypes);
   }

   private HistoryFilter(HistoryFilter other, List<Integer> eventTypes)
   {
      this.eventTypes = eventTypes;
      // The eventIDs array and the other values are assigned by reference, so both filters share
      // them.
      this.eventIDs = other.eventIDs;
      this.fromEventDate = other.fromEventDate;
      this.toEventDate = other.toEventDate;
      this.operatorLastName = other.operatorLastName;
      this.sort = other.sort;
      this.pageSize = other.pageSize;
      this.pageNumber = other.pageNumber;
      this.targetID = other.targetID;
   }

   public HistoryFilter(String fromDateStrVal,
         String toDateStrVal, String operatorLastName,
         String sortCode, String pageNumber, String pageSize,
         String targetID,
         List<Integer> eventTypes,
         String eventIDs[])
   {
      // Checked before any other parameter is parsed, so a request without event types fails
      // first.
      if (!CollectionUtils.checkForValue(eventTypes))
         throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "EventTypes have to be specified in the request");

      this.eventIDs = eventIDs;
      this.eventTypes = eventTypes;
      // The from date starts at 00:00:00 and the to date below ends at 23:59:59, so both boundary
      // days are included whole.
      if (StringUtils.checkForValue(fromDateStrVal))
         this.fromEventDate = TimestampUtility.composeTimestampFromString(fromDateStrVal, 0, 0, 0);
      else
         this.fromEventDate = null;

      if (StringUtils.checkForValue(toDateStrVal))
         this.toEventDate = TimestampUtility.composeTimestampFromString(toDateStrVal, 23, 59, 59);
      else
         this.toEventDate = null;

      if (StringUtils.checkForValue(operatorLastName))
         this.operatorLastName = operatorLastName;
      else
         this.operatorLastName = null;

      if (StringUtils.checkForValue(targetID))
         this.targetID = targetID;
      else
         this.targetID = null;

      // A blank page number defaults to 0.
      if (StringUtils.checkForValue(pageNumber))
      {
         try
         {
            this.pageNumber = Integer.parseInt(pageNumber);
         }
         catch (NumberFormatException e)
         {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "PageNumber must be a number");
         }
      }
      else
         this.pageNumber = 0;

      if (StringUtils.checkForValue(pageSize))
      {
         try
         {
            int parsed = Integer.parseInt(pageSize);
            // Zero and negative sizes are rejected. Example: "5000" becomes 1000, "20" stays 20
            // and "0" throws.
            if (parsed < 1)
               throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Pagesize must be a positive number");
            this.pageSize = Math.min(parsed, MAX_PAGE_SIZE);
         }
         catch (NumberFormatException e)
         {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Pagesize must be a number");
         }
      }
      else
         this.pageSize = -1;

      // SortOrderOption.of receives sortCode even when it is null or blank.
      sort = SortOrderOption.of(sortCode);
   }

   public Optional<String[]> getEventIDs()
   {
      return Optional.ofNullable(eventIDs);
   }

   public List<Integer> getEventTypes()
   {
      return eventTypes;
   }

   public Optional<Timestamp> getEventDateFrom()
   {
      return Optional.ofNullable(fromEventDate);
   }

   public Optional<Timestamp> getEventDateTo()
   {
      return Optional.ofNullable(toEventDate);
   }

   public Optional<String> getOperatorLastName()
   {
      return Optional.ofNullable(operatorLastName);
   }

   public Optional<String> getTargetID()
   {
      return Optional.ofNullable(targetID);
   }

   public SortOrderOption getSort()
   {
      return sort;
   }

   public int getPageSize()
   {
      return pageSize;
   }

   public int getPageNumber()
   {
      return pageNumber;
   }

   public Optional<FlexibleAdminRight> getFlexibleAdminRight()
   {
      return Optional.ofNullable(flexibleAdminRight);
   }

   /**
    * This is the only field that can change after construction.
    */
   public void setFlexibleAdminRight(FlexibleAdminRight flexibleAdminRight)
   {
      this.flexibleAdminRight = flexibleAdminRight;
   }
}
