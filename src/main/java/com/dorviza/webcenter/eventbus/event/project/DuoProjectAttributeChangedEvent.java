/*
 * Abstract project event holding a project's attribute list before and after a change. It also
 * holds a map of changed values, keyed by string, that BackEndAttributeUtil derives from the two
 * lists when the event is built. Subclasses supply the event identifier, and the getters hand back
 * the stored references.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.audittrail.OldNewValueContainer;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;
import java.util.Map;

public abstract class DuoProjectAttributeChangedEvent extends ProjectEvent {

   @Mandatory
   private List<ProjectAttribute> newAttributes;
   @Mandatory
   private List<ProjectAttribute> oldAttributes;
   @Mandatory
   private Map<String, OldNewValueContainer> changedAttributes;

   public DuoProjectAttributeChangedEvent(final AppContext appContext, final Operator operator, final String projectId,
         final String eventId, final List<ProjectAttribute> oldAttributes, final List<ProjectAttribute> newAttributes) {

      super(appContext, operator, projectId, eventId);

      // Both lists are kept as the references passed in, not copied.
      this.oldAttributes = oldAttributes;
      this.newAttributes = newAttributes;

      // The map is computed once, in the constructor, and no later call recomputes it from the
      // lists.
      changedAttributes = BackEndAttributeUtil.getChangedAttributeValues(oldAttributes, newAttributes);
   }

   public List<ProjectAttribute> getNewAttributes() {
      return newAttributes;
   }

   public List<ProjectAttribute> getOldAttributes() {
      return oldAttributes;
   }

   public Map<String, OldNewValueContainer> getChangedAttributes() {
      return changedAttributes;
   }
}
