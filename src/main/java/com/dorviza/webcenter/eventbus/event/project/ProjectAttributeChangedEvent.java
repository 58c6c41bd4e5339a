/*
 * Event for changed project attributes: it keeps the attribute lists from before and after the
 * change and derives a map of changed attributes from them at construction, using
 * BackEndAttributeUtil.getChangedAttributes. Watchers reach it through the attribute-change
 * handler.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;
import java.util.Map;

public class ProjectAttributeChangedEvent extends ProjectEvent {

    /**
     * Unlike the sibling events, this uses a generated value; changing it stops earlier serialized
     * instances from being read back.
     */
    private static final long serialVersionUID = 7183553388904430929L;

    @Mandatory
    private List<ProjectAttribute> newAttributes;

    @Mandatory
    private List<ProjectAttribute> oldAttributes;

    /**
     * Computed once in the constructor, so it describes the lists as they were passed in.
     */
    @Mandatory
    private Map<String, String> changedAttributes;

    public ProjectAttributeChangedEvent(AppContext ctx, Operator operator, String projectID,
        List<ProjectAttribute> oldAttributes, List<ProjectAttribute> newAttributes) {
        // Shares its event ID with ProjectAttributeCategoryChangedEvent.
        super(ctx, operator, projectID, "00001_0000000005");
        this.oldAttributes = oldAttributes;
        this.newAttributes = newAttributes;
        // Runs only after both lists are stored, and passes the old list first.
        changedAttributes = BackEndAttributeUtil.getChangedAttributes(oldAttributes, newAttributes);
    }

    public List<ProjectAttribute> getNewAttributes() {
        return newAttributes;
    }

    public List<ProjectAttribute> getOldAttributes() {
        return oldAttributes;
    }

    public Map<String, String> getChangedAttributes() {
        return changedAttributes;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onProjectAttributeChangeEvent(this);
    }
}
