package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Same as ProjectInformationChangedEvent, except is only sent when the sales
 * person changed in the Project info pane
 **/
public class SalesPersonChangedEvent extends ProjectBaseInfoChangedEvent {
    private static final long serialVersionUID = 1L;

    public SalesPersonChangedEvent(AppContext appContext, Operator operator, String projectId,
            Project oldProject, Project newProject) {
        super(appContext, operator, projectId, oldProject, newProject);
    }

    /**
     * Dispatches only to onSalesPersonChangedEvent. The five-argument base constructor is used, so
     * no event code is passed here.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onSalesPersonChangedEvent(this);
    }

}
