/*
 * Event recording a change to security settings as an old and a new profile default, an old and a
 * new download link setting, and an import flag. The convenience constructor unpacks two
 * SecuritySettings objects into the main constructor and then sets the flag. Before dispatch,
 * performExtraDependencyChecks rejects the event when the old profile default's configuration
 * version comment setting is "1" and no version comment text is present.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.document.DownloadLinkSettingsConfig;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.exceptions.EventBusErrorTags;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.SecuritySettings;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Objects;

public class SecuritySettingsChangedEvent extends SystemEvent {
    private static final long serialVersionUID = 1L;

    @Mandatory
    private final ProfileDefault oldDefault;
    @Mandatory
    private final ProfileDefault newDefault;
    @Mandatory
    private final DownloadLinkSettingsConfig oldDownloadLinkSettings;
    @Mandatory
    private final DownloadLinkSettingsConfig newDownloadLinkSettings;

    /**
     * Not final and not assigned by the four-setting constructor, so it stays false there. Only
     * the SecuritySettings constructor sets it.
     */
    private boolean isImport;

    public SecuritySettingsChangedEvent(AppContext appCtx, Operator operator, HistoryVersionComment versionComment,
            ProfileDefault oldDefault, ProfileDefault newDefault,
            DownloadLinkSettingsConfig oldDownloadLinkSettings, DownloadLinkSettingsConfig newDownloadLinkSettings
    ) {
        super(appCtx, operator, "00001_0000000097", versionComment);
        this.oldDefault = oldDefault;
        this.newDefault = newDefault;
        this.oldDownloadLinkSettings = oldDownloadLinkSettings;
        this.newDownloadLinkSettings = newDownloadLinkSettings;
    }

    /**
     * Both SecuritySettings arguments are dereferenced while the arguments to this(...) are
     * evaluated, so null for either one throws a NullPointerException before any field is set.
     */
    public SecuritySettingsChangedEvent(AppContext appCtx, Operator operator, HistoryVersionComment versionComment,
            SecuritySettings oldSettings, SecuritySettings newSettings, boolean isImport) {
        this(
                appCtx,
                operator,
                versionComment,
                oldSettings.getProfileDefault(),
                newSettings.getProfileDefault(),
                oldSettings.getLinkSettings(),
                newSettings.getLinkSettings()
        );

        // Assigned after delegation because a this(...) call must be the first statement in a Java
        // constructor.
        this.isImport = isImport;
    }

    @Override
    public String getTargetObjectID() {
        return null;
    }

    public ProfileDefault getOldDefault() {
        return oldDefault;
    }

    public ProfileDefault getNewDefault() {
        return newDefault;
    }

    public DownloadLinkSettingsConfig getNewDownloadLinkSettingsConfig() {
        return newDownloadLinkSettings;
    }

    public DownloadLinkSettingsConfig getOldDownloadLinkSettingsConfig() {
        return oldDownloadLinkSettings;
    }

    public boolean isImport() {
        return isImport;
    }

    @Override
    protected boolean performExtraDependencyChecks() {
        // oldDefault is dereferenced, so it must be non-null here. Objects.equals accepts a null
        // setting and treats it as not "1". Example: with the setting "1" and an empty comment,
        // the event throws FATAL_DEPENDENCY_ERROR; with null or any other string, it passes
        // whatever the comment is.
        if (Objects.equals("1", oldDefault.getConfigurationVersionComment()) && !versionComment.getComment().isPresent()) {
            throw new WebCenterRemoteException(EventBusErrorTags.FATAL_DEPENDENCY_ERROR,
                    "The versioncomment cannot have an empty value in the current configuration");
        }
        // Reached whenever the rule holds, because this override never returns false.
        return true;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onSecuritySettingsChangedEvent(this);
    }
}
