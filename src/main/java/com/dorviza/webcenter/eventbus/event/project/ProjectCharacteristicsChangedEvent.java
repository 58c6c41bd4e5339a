/*
 * Event for changed project characteristics. The constructor records only the project ID and the
 * event ID; the project and the old and new characteristic lists are all attached afterwards
 * through setters. Watchers reach it through the characteristics handler.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class ProjectCharacteristicsChangedEvent extends ProjectEvent {
    private static final long serialVersionUID = 1L;

    /**
     * Null until setProject is called, since no constructor sets it.
     */
    @Mandatory
    private Project project;

    /**
     * Both lists are null until their setters run; they are stored as passed, and no comparison is
     * made between them.
     */
    @Optional
    private List<Characteristic> oldCharacteristics;

    @Optional
    private List<Characteristic> newCharacteristics;

    public ProjectCharacteristicsChangedEvent(AppContext ctx, Operator operator, String projectID) {
        // Shares its event ID with ProjectBaseInfoChangedEvent's shorter constructor.
        super(ctx, operator, projectID, "00001_0000000027");
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onProjectCharacteristicsChangedEvent(this);
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public List<Characteristic> getOldCharacteristics() {
        return oldCharacteristics;
    }

    public void setOldCharacteristics(List<Characteristic> oldCharacteristics) {
        this.oldCharacteristics = oldCharacteristics;
    }

    public List<Characteristic> getNewCharacteristics() {
        return newCharacteristics;
    }

    public void setNewCharacteristics(List<Characteristic> newCharacteristics) {
        this.newCharacteristics = newCharacteristics;
    }
}
