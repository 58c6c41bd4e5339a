/*
 * Extends the specification event with the previous version of the specification, for events that
 * describe a change from one version to another. The current version goes to SpecificationEvent,
 * which validates it and derives the target object ID from it. The old version is only stored and
 * returned.
 */
package com.dorviza.webcenter.eventbus.event.specification;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DuoSpecificationEvent extends SpecificationEvent
{
   private static final long serialVersionUID = 1L;

   @Mandatory
   private final Attribute   oldSpecification;

   public DuoSpecificationEvent( AppContext appContext,
       Operator operator,
       String eventTypeID,
       HistoryVersionComment historyComment,
       Attribute oldSpecification,
       Attribute curSpecification )
   {
      // The current version goes to the parent, so getSpecification, the dependency checks and
      // getTargetObjectID all see the new state, never the old one.
      super( appContext, operator, eventTypeID, historyComment, curSpecification );
      this.oldSpecification = oldSpecification;
   }

   public Attribute getOldSpecification()
   {
      return oldSpecification;
   }

}
