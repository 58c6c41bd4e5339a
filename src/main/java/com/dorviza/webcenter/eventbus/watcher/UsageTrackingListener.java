/*
 * Turns usage events into usage-tracking records for the cloud usage tracking service. Each
 * handler picks a builder from UsageTrackingUtil that makes a JsonObject from the event, and hands
 * the builder and the event to one of two helpers. Both helpers do nothing unless the tracking
 * service is active. Otherwise they open an application context, build the JSON, wrap its string
 * form in UsageTrackingData and insert it through the submitter's usage tracking DB in that same
 * context. The helpers differ only in whether the builder is also given the context: user count
 * events need it, and the rest build from the event alone.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalCycleFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalRejectedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStartedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedByWFEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskCompletedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskCreatedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.ConversionCompletedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.LoginEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.OBGEPreviewCompletedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UsageTrackingCloudSubmitter;
import com.dorviza.webcenter.eventbus.event.usagetracking.UsageTrackingUtil;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserCreatedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserDeactivatedActiveUntilTimestampChangedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserDeactivatedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserDeletedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserPasswordBlockedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserPasswordUnblockedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserReactivatedActiveUntilTimestampRemovedEvent;
import com.dorviza.webcenter.eventbus.event.usagetracking.UserReactivatedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.dam.eskocloud.EskoCloudUsageTrackingService;
import com.dorviza.webcenter.src.root.WcEvent;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.structuredcontent.FontoEditorConcurrentSessionExceededEvent;
import com.dorviza.webcenter.structuredcontent.FontoEditorSessionCreatedEvent;
import com.dorviza.webcenter.usagetracking.UsageTrackingData;
import com.google.gson.JsonObject;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bean-managed transactions, so no container transaction wraps a handler.
 */
@Stateless
@LocalBean
@TransactionManagement(value = TransactionManagementType.BEAN)
public class UsageTrackingListener extends EventBusWatcherAllUsageTrackingEvents {

    private static final Logger logger = LogMgr.getLogger(UsageTrackingListener.class.getName());

    /**
     * User lifecycle events all use the count builder with context, since that builder takes an
     * AppContext as well as the event; the deleted, deactivated, reactivated, active-until and
     * password block handlers below use the same pair.
     */
    @Override
    public void onUserCreatedEvent(UserCreatedEvent event) {
        addToEskoCloudUsageTrackingWithContext(UsageTrackingUtil::getUserCountsChangedUsageTrackingData, event);
    }

    @Override
    public void onUserDeletedEvent(UserDeletedEvent event) {
        addToEskoCloudUsageTrackingWithContext(UsageTrackingUtil::getUserCountsChangedUsageTrackingData, event);
    }

    /**
     * Login data is built from the event alone, so the helper without context is used; that helper
     * still opens a context for the insert.
     */
    @Override
    public void onLoginEvent(LoginEvent event) {
        addToEskoCloudUsageTrackingWithoutContext(UsageTrackingUtil::getLoginUsageTrackingData, event);
    }

    /**
     * Conversion, preview, approval, project and task completed events share the standard builder,
     * which needs only the event.
     */
    @Override
    public void onConversionCompletedEvent(ConversionCompletedEvent event) {
        addToEskoCloudUsageTrackingWithoutContext(UsageTrackingUtil::getStandardUsageTrackingData, event);
    }

    @Override
    public void onOBGEPreviewCompletedEvent(OBGEPreviewCompletedEvent event) {
        addToEskoCloudUsageTrackingWithoutContext(UsageTrackingUtil::getStandardUsageTrackingData, event);
    }

    @Override
    public void onUserDeactivatedEvent(UserDeactivatedEvent event) {
        addToEskoCloudUsageTrackingWithContext(UsageTrackingUtil::getUserCountsChangedUsageTrackingData, event);
    }

    @Override
    public void onUserReactivatedEvent(UserReactivatedEvent event) {
        addToEskoCloudUsageTrackingWithContext(UsageTrackingUtil::getUserCountsChangedUsageTrackingData, event);
    }

    @Override
    public void onUserActiveUntilTimestampChangedEvent(UserDeactivatedActiveUntilTimestampChangedEvent event) {
        addToEskoCloudUsageTrackingWithContext(UsageTrackingUtil::getUserCountsChangedUsageTrackingData, event);
    }

    @Override
    public void onUserActiveUntilTimestampRemovedEvent(UserReactivatedActiveUntilTimestampRemovedEvent event) {
        addToEskoCloudUsageTrackingWithContext(UsageTrackingUtil::getUserCountsChangedUsageTrackingData, event);
    }

    @Override
    public void onUserPasswordUnblockedEvent(UserPasswordUnblockedEvent event) {
        addToEskoCloudUsageTrackingWithContext(UsageTrackingUtil::getUserCountsChangedUsageTrackingData, event);
    }

    @Override
    public void onUserPasswordBlockedEvent(UserPasswordBlockedEvent event) {
        addToEskoCloudUsageTrackingWithContext(UsageTrackingUtil::getUserCountsChangedUsageTrackingData, event);
    }

    @Override
    public void onApprovalCycleFinishedEvent(ApprovalCycleFinishedEvent event) {
        addToEskoCloudUsageTrackingWithoutContext(UsageTrackingUtil::getStandardUsageTrackingData, event);
    }

    @Override
    public void onApprovalRejectedEvent(ApprovalRejectedEvent event) {
        addToEskoCloudUsageTrackingWithoutContext(UsageTrackingUtil::getStandardUsageTrackingData, event);
    }

    @Override
    public void onApprovalStartedEvent(ApprovalStartedEvent event) {
        addToEskoCloudUsageTrackingWithoutContext(UsageTrackingUtil::getStandardUsageTrackingData, event);
    }

    @Override
    public void onProjectCreatedEvent(ProjectCreatedEvent event) {
        addToEskoCloudUsageTrackingWithoutContext(UsageTrackingUtil::getStandardUsageTrackingData, event);
    }

    @Override
    public void onProjectCreatedByImportEvent(ProjectCreatedByImportEvent event) {
        addToEskoCloudUsageTrackingWithoutContext(UsageTrackingUtil::getStandardUsageTrackingData, event);
    }

    @Override
    public void onProjectCreatedByWFEvent(ProjectCreatedByWFEvent event) {
        addToEskoCloudUsageTrackingWithoutContext(UsageTrackingUtil::getStandardUsageTrackingData, event);
    }

    /**
     * Task creation, by hand or by import, has its own builder rather than the standard one.
     */
    @Override
    public void onTaskCreatedEvent(TaskCreatedEvent event) {
        addToEskoCloudUsageTrackingWithoutContext(UsageTrackingUtil::getTaskCreatedUsageTrackingData, event);
    }

    @Override
    public void onTaskCreatedByImportEvent(TaskCreatedByImportEvent event) {
        addToEskoCloudUsageTrackingWithoutContext(UsageTrackingUtil::getTaskCreatedUsageTrackingData, event);
    }

    @Override
    public void onTaskCompletedEvent(TaskCompletedEvent event) {
        addToEskoCloudUsageTrackingWithoutContext(UsageTrackingUtil::getStandardUsageTrackingData, event);
    }

    /**
     * Editor session events use dedicated builders; like the other events without context, each
     * still ends in one insert.
     */
    @Override
    public void onFontoEditorConcurrentSessionExceededEvent(FontoEditorConcurrentSessionExceededEvent event) {
        addToEskoCloudUsageTrackingWithoutContext(UsageTrackingUtil::getFontoEditorConcurrentSessionExceededUsageTrackingData, event);
    }

    @Override
    public void onFontoEditorSessionCreatedEvent(FontoEditorSessionCreatedEvent event) {
        addToEskoCloudUsageTrackingWithoutContext(UsageTrackingUtil::getFontoEditorSessionCreatedUsageTracking, event);
    }

    /**
     * provideEventData must accept the same event type T that is passed in, so a handler cannot
     * pair an event with a builder for another type. isActive is checked first: when it is false,
     * nothing is built and no context is opened. Example: for a UserCreatedEvent the lambda calls
     * getUserCountsChangedUsageTrackingData(event, ctx), turns the JsonObject into its string and
     * inserts one UsageTrackingData record with ctx.
     */
    private <T extends EBEvent> void addToEskoCloudUsageTrackingWithContext(BiFunction<T, AppContext, JsonObject> provideEventData, T event) {
        if (EskoCloudUsageTrackingService.isActive()) {
            try {
                EjbSetup.withContextNoReturn(ctx -> UsageTrackingCloudSubmitter.getUsageTrackingDB().insert(
                        ctx,
                        "",
                        new UsageTrackingData(provideEventData.apply(event, ctx).toString())
                ));
            } catch (Exception e) {
                // The catch covers failures of the context setup, the builder and the insert. The
                // event is named through WcEvent.getEventName from its id, and the error is logged
                // instead of rethrown, so the handler returns normally without a record.
                logger.log(Level.SEVERE, String.format("Failed to process event: %s", WcEvent.getEventName(event.getEventId())), e);
            }
        }
    }

    /**
     * Same flow as the helper above, except that the builder receives only the event; the JSON is
     * still built inside the context lambda, so a builder failure lands in the same catch.
     */
    private <T extends EBEvent> void addToEskoCloudUsageTrackingWithoutContext(Function<T, JsonObject> provideEventData, T event) {
        if (EskoCloudUsageTrackingService.isActive()) {
            try {
                EjbSetup.withContextNoReturn(ctx -> UsageTrackingCloudSubmitter.getUsageTrackingDB().insert(
                        ctx,
                        "",
                        new UsageTrackingData(provideEventData.apply(event).toString())
                ));
            } catch (Exception e) {
                // Logged the same way as in the other helper, so failures from both paths look
                // alike in the log.
                logger.log(Level.SEVERE, String.format("Failed to process event: %s", WcEvent.getEventName(event.getEventId())), e);
            }
        }
    }
}
