/*
 * Declares twelve callbacks for the events around setting up a new project: initial status, due
 * date and attributes, three project-created event types, the end of creation, and initial
 * document attributes. The interface is package-private, so only types in this package can
 * implement or refer to it, and it extends EventBusWatcher, so implementers also take on whatever
 * that type declares. Each callback takes one event type and has no default body.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.document.InitialDocumentAttributesByImportEvent;
import com.dorviza.webcenter.eventbus.event.document.InitialDocumentAttributesEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectAttributeByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectAttributeEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectDueDateByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectDueDateEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectStatusByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectStatusEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedByWFEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreationEndedEvent;

interface EBAllProjectInitialEvents extends EventBusWatcher {

    void onInitialProjectStatusEvent(InitialProjectStatusEvent event);

    void onInitialProjectStatusByImportEvent(InitialProjectStatusByImportEvent event);

    /**
     * Unlike the other methods, this name and its import twin below omit the Event suffix, so
     * search for them as written.
     */
    void onInitialProjectDueDate(InitialProjectDueDateEvent event);

    void onInitialProjectDueDateByImport(InitialProjectDueDateByImportEvent event);

    void onInitialProjectAttributeEvent(InitialProjectAttributeEvent event);

    void onInitialProjectAttributeByImportEvent(InitialProjectAttributeByImportEvent event);

    void onProjectCreatedByWFEvent(ProjectCreatedByWFEvent event);

    void onProjectCreatedEvent(ProjectCreatedEvent event);

    void onProjectCreatedByImportEvent(ProjectCreatedByImportEvent event);

    void onProjectCreationEndedEvent(ProjectCreationEndedEvent event);

    void onInitialDocumentAttributesEvent(InitialDocumentAttributesEvent event);

    void onInitialDocumentAttributesByImportEvent(InitialDocumentAttributesByImportEvent event);
}
