/*
 * Base for the specification events: holds the specification an event is about, reports its object
 * ID as the event's target, and validates it in performExtraDependencyChecks before deferring to
 * SystemEvent. Subclasses fix the event type ID and may override the check. The overrides in the
 * created events skip this one.
 */
package com.dorviza.webcenter.eventbus.event.specification;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.exceptions.EventBusErrorTags;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Generic base event for Specification Attributes
 */
public abstract class SpecificationEvent extends SystemEvent
{
   private static final long serialVersionUID = 1L;

   /**
    * The checks and getTargetObjectID dereference this field directly, so it must be non-null once
    * the event is built; a null fails with NullPointerException at the first such call.
    */
   @Mandatory
   private final Attribute   specification;

   public SpecificationEvent( AppContext appContext,
       Operator operator,
       String eventTypeID,
       HistoryVersionComment historyComment,
       Attribute specification )
   {
      super( appContext, operator, eventTypeID, historyComment );
      this.specification = specification;
   }

   public Attribute getSpecification()
   {
      return specification;
   }

   @Override
   protected boolean performExtraDependencyChecks()
   {
      // A specification must be a task attribute, and it is refused if it is both a doc and a
      // project attribute. For example, task plus doc passes, while task plus doc plus project
      // fails the second test.
      boolean isSpecification = specification.isTaskAttribute();
      boolean isAttribute = specification.isDocAttribute() && specification.isProjectAttribute();
      if ( !isSpecification )
         throw new WebCenterRemoteException( EventBusErrorTags.FATAL_DEPENDENCY_ERROR, "The parameter is not a specification" );
      if ( isAttribute )
         throw new WebCenterRemoteException( EventBusErrorTags.FATAL_DEPENDENCY_ERROR, "The parameter is not only a specification" );
      // Both failures throw WebCenterRemoteException tagged FATAL_DEPENDENCY_ERROR; only when both
      // tests pass does the result of SystemEvent's checks decide.
      return super.performExtraDependencyChecks();
   }

   /**
    * For changed events this is the object ID of the current version, since that is the one stored
    * here.
    */
   @Override
   public String getTargetObjectID()
   {
      return specification.getObjectID();
   }

}
