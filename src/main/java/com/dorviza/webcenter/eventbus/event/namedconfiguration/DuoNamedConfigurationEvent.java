/*
 * Extends the base named-configuration event with the prior version of the configuration, for
 * events that describe a move from an old version to a new one.
 */
package com.dorviza.webcenter.eventbus.event.namedconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Intermediate class to make a distinction between these 'old and new configuration' vs 'only new configuration' events
 */
public abstract class DuoNamedConfigurationEvent extends NamedConfigurationEvent {
    private static final long serialVersionUID = 1L;

    @Mandatory
    private final NamedConfiguration oldNamedConfiguration;
    
    public DuoNamedConfigurationEvent(AppContext appCtx, Operator operator, String activityID, HistoryVersionComment versionComment, NamedConfiguration oldNamedConfiguration, NamedConfiguration newNamedConfiguration) {
        // Only the new configuration goes to the base class, so the inherited getTargetObjectID
        // and getNamedConfiguration both report the new version; the old one is reachable only
        // through getOldNamedConfiguration.
        super(appCtx, operator, activityID, versionComment, newNamedConfiguration);
        this.oldNamedConfiguration = oldNamedConfiguration;
    }

    public NamedConfiguration getOldNamedConfiguration() {
        return oldNamedConfiguration;
    }

}
