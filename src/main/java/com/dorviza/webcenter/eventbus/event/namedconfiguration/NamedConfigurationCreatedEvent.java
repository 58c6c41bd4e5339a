/*
 * Describes a newly created named configuration with its entity references grouped by entity type,
 * built without a caller-supplied comment, and dispatches to the watcher's create handler.
 */
package com.dorviza.webcenter.eventbus.event.namedconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;
import java.util.Map;

public class NamedConfigurationCreatedEvent extends NamedConfigurationEvent {
    private static final long serialVersionUID = 1L;

    @Mandatory
    private Map<EntityType,List<EntityReference>> newNamedConfigurationReferences;

    public NamedConfigurationCreatedEvent(AppContext appCtx, Operator operator, NamedConfiguration newNamedConfiguration, Map<EntityType,List<EntityReference>> newConfigurationReferences) {
        // A fresh HistoryVersionComment is created here because the constructor takes no comment
        // argument; the activity ID matches the create-by-import event.
        super(appCtx, operator,"00001_0000000205", new HistoryVersionComment(), newNamedConfiguration);
        this.newNamedConfigurationReferences = newConfigurationReferences;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onNamedConfigurationCreatedEvent(this);
    }

    /**
     * Overrides the inherited hook to answer true; among the events here only this class overrides
     * it, so the others keep whatever the base class returns.
     */
    @Override
    protected boolean performExtraDependencyChecks() {
        return true;
    }

    public Map<EntityType,List<EntityReference>> getNewNamedConfigurationReferences() {
        return newNamedConfigurationReferences;
    }

}
