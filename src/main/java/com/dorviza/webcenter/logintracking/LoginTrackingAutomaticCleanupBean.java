/*
 * Supplies the login-tracking hooks for the inherited automatic-cleanup scheduling: a logger, a
 * task name prefix, a scheduling gate tied to the offloading feature flag, freshly loaded
 * properties, and an execution step. That step turns a minimum age in days into a cutoff request
 * and hands it to LoginTrackingCleanupTMBean. Clients can also read the stored cron schedule and
 * minimum age, or replace them. A replacement saves the new values, publishes an event carrying
 * both the old and new values, and then reschedules the automatic cleanup.
 */
package com.dorviza.webcenter.logintracking;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.cleanup.AAutomaticCleanupBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.LoginTrackingAutomatedCleanupMinimumAgeDaysChangedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.time.TimezoneService;
import com.dorviza.webcenter.typeaware.CleanupProperties;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Singleton;
import jakarta.inject.Inject;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * Provides automatic cleaning of logintracking-data; the execution itself is delegated to {@link LoginTrackingCleanupTMBean} and this bean just adds
 * updating/reloading of the API properties.
 */
@Singleton(name = "LoginTrackingAutomaticCleanup")
@LocalBean
@Remote(LoginTrackingAutomaticCleanup.class)
public class LoginTrackingAutomaticCleanupBean extends AAutomaticCleanupBean implements LoginTrackingAutomaticCleanup {
    private static final Logger _logger = LogMgr.getLogger(LoginTrackingAutomaticCleanupBean.class);
    @Inject
    private LoginTrackingCleanupTMBean cleanupBean;
    @Inject
    private EventBusBean eventbus;
    @Inject
    private AppContext ctx;

    @Override
    protected Logger getLogger() {
        return _logger;
    }

    @Override
    protected String getTaskNamePrefix() {
        return "automated_cleanuptask";
    }

    @Override
    protected boolean shouldSchedule() {
        // Scheduling follows the same flag that scheduleCleanup checks, so while offloading is
        // disabled no automatic run is set up that would be rejected there.
        return ProfileDefaultFeatureFlags.WC_OFFLOADING_ENABLED.value();
    }

    @Override
    protected CleanupProperties loadCleanupProperties() {
        // A new object is filled from the stored profile defaults on each call, so edits saved by
        // setAutomaticOffloadProperties are seen on the next load.
        LoginTrackingAutomatedCleanupProperties properties = new LoginTrackingAutomatedCleanupProperties();
        profileDefaultTMBean.loadLocal(properties);
        return properties;
    }

    @Override
    protected void executeCleanup(int minimumAgeDays, String executionDate) {
        LoginTrackingCleanupRequest request = new LoginTrackingCleanupRequest();
        // Duration of days counts fixed 24-hour days; with minimumAgeDays 30 and now at epoch
        // millis N, the cutoff is N minus 2,592,000,000.
        Instant cutoff = Instant.now().minus(Duration.of(minimumAgeDays, ChronoUnit.DAYS));
        // Sent as epoch millis; the cleanup bean turns it back into a Timestamp for its record
        // queries.
        request.setTimestamp(cutoff.toEpochMilli());
        request.setVersionComment("Automated cleanup on " + executionDate);
        // scheduleCleanup only queues the work and returns; if another cleanup already holds the
        // running slot, this request is dropped, and the response is ignored here.
        cleanupBean.scheduleCleanup(request);
    }

    @Override
    public LoginTrackingAutomatedCleanupPropertiesResponse getAutomaticOffloadingProperties() {
        LoginTrackingAutomatedCleanupProperties automatedCleanupProperties = new LoginTrackingAutomatedCleanupProperties();
        profileDefaultTMBean.loadLocal(automatedCleanupProperties);
        // An absent cron schedule, or a null next run date (which map turns into empty), ends in
        // the "Invalid cron schedule" error below.
        Optional<Date> nextCleanupDate = loadCleanupProperties().cronScheduleValue().map(cronSchedule -> getNextRunDate(cronSchedule));
        Long nextCleanup = nextCleanupDate.map(date -> date.toInstant().toEpochMilli())
                .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Invalid cron schedule"));
        // The GMT offset of the server's default zone is sent with the epoch-millis next run so a
        // client can show that time in server terms.
        return new LoginTrackingAutomatedCleanupPropertiesResponse(automatedCleanupProperties.cronScheduleValue().get(),
                automatedCleanupProperties.minimumAgeDaysValue(), nextCleanup, TimezoneService.getGMTOffset(ZoneId.systemDefault()));
    }

    @Override
    public void setAutomaticOffloadProperties(LoginTrackingAutomatedCleanupUpdateRequest properties, String userIdentity) throws WebCenterRemoteException {
        // The previous values are loaded before saving so the change event can carry both old and
        // new state.
        LoginTrackingAutomatedCleanupProperties automatedCleanupProperties = new LoginTrackingAutomatedCleanupProperties();
        profileDefaultTMBean.loadLocal(automatedCleanupProperties);

        // Built only from the request, not merged with the stored values, so both fields are
        // replaced together.
        LoginTrackingAutomatedCleanupProperties newAutomatedCleanupProperties = new LoginTrackingAutomatedCleanupProperties();
        newAutomatedCleanupProperties.setCronSchedule(properties.cronSchedule());
        newAutomatedCleanupProperties.setMinimumAgeDays(properties.minimumAgeDays());
        profileDefaultTMBean.save(userIdentity, newAutomatedCleanupProperties);

        HistoryVersionComment comment = new HistoryVersionComment(properties.versionComment());
        eventbus.submitEvent(new LoginTrackingAutomatedCleanupMinimumAgeDaysChangedEvent(ctx,
                AccessControlMgr.getInstance().getOperator(userIdentity), comment,
                automatedCleanupProperties, newAutomatedCleanupProperties));

        // Rescheduling happens last, after the save, so the next run reads the new cron schedule
        // and minimum age.
        LocalBeanFinder.find(LoginTrackingAutomaticCleanupBean.class).scheduleAutomaticCleanup();
    }
}
