/*
 * Event for a change of a project's attribute category; the constructor takes only the project,
 * and the new category is supplied afterwards through the setter.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectAttributeCategoryChangedEvent extends ProjectEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Null until setNewAttributeCategory is called.
     */
    @Optional
    private Category newAttributeCategory;

    public ProjectAttributeCategoryChangedEvent(AppContext ctx, Operator operator, String projectID) {
        // Same event ID as ProjectAttributeChangedEvent, so the watcher method is what tells the
        // two apart.
        super(ctx, operator, projectID, "00001_0000000005");
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onProjectAttributeCategoryChangedEvent(this);
    }

    public void setNewAttributeCategory(Category newAttributeCategory) {
        this.newAttributeCategory = newAttributeCategory;
    }

    /**
     * Returns the field set by setNewAttributeCategory, even though the getter's name drops "new".
     */
    public Category getAttributeCategory() {
        return newAttributeCategory;
    }
}
