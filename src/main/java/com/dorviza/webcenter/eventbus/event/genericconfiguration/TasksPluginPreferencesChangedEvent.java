/*
 * Event pairing the previous and the updated TasksPluginPreferencesData for a preference change.
 * Both references are stored as given and returned unchanged by the getters. The event passes a
 * fixed identifier string to SystemEvent, reports a null target object id and dispatches to the
 * watcher's tasks-plugin handler.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.tasksplugin.TasksPluginPreferencesData;

public class TasksPluginPreferencesChangedEvent extends SystemEvent {
    private static final long serialVersionUID = 1L;

    @Mandatory
    private final TasksPluginPreferencesData oldPreferences;

    @Mandatory
    private final TasksPluginPreferencesData newPreferences;

    public TasksPluginPreferencesChangedEvent(AppContext appCtx, Operator operator, HistoryVersionComment versionComment,
            TasksPluginPreferencesData oldPreferences, TasksPluginPreferencesData newPreferences) {
        super(appCtx, operator, "00001_0000000241", versionComment);
        this.oldPreferences = oldPreferences;
        this.newPreferences = newPreferences;
    }

    @Override
    public String getTargetObjectID() {
        return null;
    }

    public TasksPluginPreferencesData getOldPreferences() {
        return this.oldPreferences;
    }

    public TasksPluginPreferencesData getNewPreferences() {
        return this.newPreferences;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        // Double dispatch to the handler for this event type.
        eventBusWatcher.onTasksPluginPreferencesChangedEvent(this);
    }
}
