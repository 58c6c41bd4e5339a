/*
 * Records global project-status events in the history. Regular and import-driven changes both
 * build a CustomProjectStatusHistoryComparison through compareWithinTransaction. Regular and
 * import-driven creation both use the util from executewithinTransaction and share
 * appendCreationDetails. Deletion records only the status name.
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusCreatedEvent;
import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusDeletedEvent;
import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllProjectStatusEvents;
import com.dorviza.webcenter.history.compare.CustomProjectStatusHistoryComparison;
import com.dorviza.webcenter.src.root.CustomProjectStatus;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectStatusHistoryListener extends EventBusWatcherAllProjectStatusEvents implements GenericHistoryListener<GlobalProjectStatusEvent, CustomProjectStatus> {

    @Override
    public String getHistoryTypeLabel(GlobalProjectStatusEvent event) {
        return "Project Status";
    }

    @Override
    public void onGlobalProjectStatusChangedEvent(GlobalProjectStatusChangedEvent event) {
        CustomProjectStatus oldProjectStatus = event.getOldProjectStatus();
        CustomProjectStatus newProjectStatus = event.getNewProjectStatus();
        // The two change handlers differ only in the final flag: false here, true in the import
        // handler below.
        compareWithinTransaction(event, ctx -> new CustomProjectStatusHistoryComparison(oldProjectStatus, newProjectStatus, false));
    }

    @Override
    public void onGlobalProjectStatusChangedByImportEvent(GlobalProjectStatusChangedByImportEvent event) {
        CustomProjectStatus oldProjectStatus = event.getOldProjectStatus();
        CustomProjectStatus newProjectStatus = event.getNewProjectStatus();
        compareWithinTransaction(event, ctx -> new CustomProjectStatusHistoryComparison(oldProjectStatus, newProjectStatus, true));
    }

    /**
     * Shared by both creation handlers, so a status created by hand or by import lists the same
     * readable status type line.
     */
    private void appendCreationDetails(CustomProjectStatus projectStatus, HistoryStringBuilder hsb) {
        hsb.addNewLine().append("With Status Type: ").append(projectStatus.getProjectStatusTypeReadable());
    }

    @Override
    public void onGlobalProjectStatusCreatedEvent(GlobalProjectStatusCreatedEvent event) {
        CustomProjectStatus projectStatus = event.getProjectStatus();
        executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(projectStatus.getStatusName(), hsb -> appendCreationDetails(projectStatus, hsb)));
    }

    @Override
    public void onGlobalProjectStatusCreatedByImportEvent(GlobalProjectStatusCreatedByImportEvent event) {
        CustomProjectStatus projectStatus = event.getProjectStatus();
        // Only the util method differs from the regular creation handler; the detail line is
        // identical.
        executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedByImportString(projectStatus.getStatusName(), hsb -> appendCreationDetails(projectStatus, hsb)));
    }

    @Override
    public void onGlobalProjectStatusDeletedEvent(GlobalProjectStatusDeletedEvent event) {
        // Deletion records just the status name, with no status-type details.
        executewithinTransaction(event, (ctx, util) -> util.getGenericDeletedString(event.getProjectStatus().getStatusName()));
    }
}
